/*
 * Carries a public list of VLChannel nodes and defines equality as an ordered, element-wise match
 * of two non-null lists of the same length. Each failed check is logged with TAG before equals
 * returns false.
 */
package com.bravavio.vrinorandroid.model.objects.wrappers;

import android.util.Log;

import com.bravavio.vrinorandroid.model.objects.VLChannel;

import java.util.List;

public class VLChannelWrapper {

	private static final String TAG = "VLChannelWrapper";
	
	public List<VLChannel> nodes;
	
	/**
	 * The list hash depends on element order, matching the positional comparison in equals; a null
	 * list gives 0.
	 */
	@Override
	public int hashCode() {
		return nodes == null ? 0 : nodes.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (nodes == null) {
			Log.i(TAG, "no nodes");
			return false;
		}
		if (!(o instanceof VLChannelWrapper) || ((VLChannelWrapper) o).nodes == null) {
			return false;
		}
		final VLChannelWrapper other = (VLChannelWrapper) o;
		if (nodes.size() != other.nodes.size()) {	
			Log.i(TAG, "nodes size not same");
			return false;
		}
		// Index i pairs the nodes of both lists, so reordered channels compare unequal.
		for (int i = 0; i < nodes.size(); i++) {
			final VLChannel node = nodes.get(i);
			final VLChannel other_node = other.nodes.get(i);
			if (node.equals(other_node) == false) {		
					Log.i(TAG, "not equal " + node + " - " + other_node);
					return false;
			}
		}
		return true;
	}
}
