/*
 * Holds a public list of VLBanner nodes and gives the wrapper value equality over that list. Two
 * wrappers are equal only when both lists are non-null, the same size, and equal element by
 * element in order. Each reason for a mismatch is logged under TAG.
 */
package com.bravavio.vrinorandroid.model.objects.wrappers;

import android.util.Log;

import com.bravavio.vrinorandroid.model.objects.VLBanner;

import java.util.List;

public class VLBannerWrapper {

	private static final String TAG = "VLBannerWrapper";
	
	public List<VLBanner> nodes;
	
	/**
	 * Delegates to List.hashCode, which combines the element hashes in list order, so equal
	 * wrappers get equal hashes. A null list hashes to 0.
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
		if (!(o instanceof VLBannerWrapper) || ((VLBannerWrapper) o).nodes == null) {
			return false;
		}
		final VLBannerWrapper other = (VLBannerWrapper) o;
		if (nodes.size() != other.nodes.size()) {	
			Log.i(TAG, "nodes size not same");
			return false;
		}
		// Comparison is by position, so the same banners in a different order make the wrappers
		// unequal.
		for (int i = 0; i < nodes.size(); i++) {
			final VLBanner node = nodes.get(i);
			final VLBanner other_node = other.nodes.get(i);
			if (node.equals(other_node) == false) {		
					Log.i(TAG, "not equal " + node + " - " + other_node);
					return false;
			}
		}
		return true;
	}
}
