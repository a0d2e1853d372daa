/*
 * Wraps a public list of VLLink nodes and compares wrappers by the list's contents. Equality
 * requires two non-null lists of equal length whose links match pairwise in order. Mismatches are
 * logged.
 */
package com.bravavio.vrinorandroid.model.objects.wrappers;

import android.util.Log;

import com.bravavio.vrinorandroid.model.objects.VLLink;

import java.util.List;

public class VLLinkWrapper {

	private static final String TAG = "VLLinkWrapper";
	
	public List<VLLink> nodes;
	
	/**
	 * Reuses the list's order-dependent hash to stay in step with equals; a null list gives 0.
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
		if (!(o instanceof VLLinkWrapper) || ((VLLinkWrapper) o).nodes == null) {
			return false;
		}
		final VLLinkWrapper other = (VLLinkWrapper) o;
		if (nodes.size() != other.nodes.size()) {	
			Log.i(TAG, "nodes size not same");
			return false;
		}
		// Links are compared by index, so the same links in another order do not match.
		for (int i = 0; i < nodes.size(); i++) {
			final VLLink node = nodes.get(i);
			final VLLink other_node = other.nodes.get(i);
			if (node.equals(other_node) == false) {		
					Log.i(TAG, "not equal " + node + " - " + other_node);
					return false;
			}
		}
		return true;
	}
}
