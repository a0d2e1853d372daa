/*
 * Wraps a public list of VLEvent nodes and treats two wrappers as equal when their non-null lists
 * have the same length and match element by element in order. Failed comparisons are logged.
 */
package com.bravavio.vrinorandroid.model.objects.wrappers;

import android.util.Log;

import com.bravavio.vrinorandroid.model.objects.VLEvent;

import java.util.List;

public class VLEventWrapper {

	private static final String TAG = "VLEventWrapper";
	
	public List<VLEvent> nodes;

	/**
	 * Hash follows List.hashCode, which depends on element order; a null list hashes to 0.
	 */
	@Override
	public int hashCode() {
		return nodes == null ? 0 : nodes.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this.nodes == null) {
			Log.i(TAG, "no nodes");
			return false;
		}
		// A foreign type or a null list on the other side returns false without logging.
		if (!(o instanceof VLEventWrapper) || ((VLEventWrapper) o).nodes == null) {
			return false;
		}
		final VLEventWrapper other = (VLEventWrapper) o;
		if (nodes.size() != other.nodes.size()) {	
			Log.i(TAG, "nodes size not same");
			return false;
		}
		for (int i = 0; i < nodes.size(); i++) {
			final VLEvent node = nodes.get(i);
			final VLEvent other_node = other.nodes.get(i);
			if (node.equals(other_node) == false) {		
					Log.i(TAG, "not equal " + node + " - " + other_node);
					return false;
			}
		}
		return true;
	}
}
