package com.bravavio.vrinorandroid.model.objects.wrappers;

import android.util.Log;

import com.bravavio.vrinorandroid.model.objects.VLImagePreload;

import java.util.List;

/**
 * Holds a public list of VLImagePreload nodes and gives wrappers list-based equality. Both lists
 * must be non-null, the same size and equal at every index; the cause of any mismatch is logged
 * under TAG.
 */
public class VLImagesPreloadWrapper {

	private static final String TAG = "VLImagesPreloadWrapper";

	public List<VLImagePreload> nodes;

	/**
	 * Order-sensitive list hash, so two wrappers that equals accepts always hash alike; a null
	 * list hashes to 0.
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
		if (!(o instanceof VLImagesPreloadWrapper) || ((VLImagesPreloadWrapper) o).nodes == null) {
			return false;
		}
		final VLImagesPreloadWrapper other = (VLImagesPreloadWrapper) o;
		// A size check before the loop keeps other.nodes.get(i) within bounds for every i.
		if (nodes.size() != other.nodes.size()) {	
			Log.i(TAG, "nodes size not same");
			return false;
		}
		for (int i = 0; i < nodes.size(); i++) {
			final VLImagePreload node = nodes.get(i);
			final VLImagePreload other_node = other.nodes.get(i);
			if (node.equals(other_node) == false) {		
					Log.i(TAG, "not equal " + node + " - " + other_node);
					return false;
			}
		}
		return true;
	}
}
