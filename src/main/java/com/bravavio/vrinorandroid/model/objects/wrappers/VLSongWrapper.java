/*
 * Holds a public list of VLSong nodes and defines wrapper equality as an in-order, element-wise
 * match of two non-null lists of the same size. Each failed check is logged with TAG.
 */
package com.bravavio.vrinorandroid.model.objects.wrappers;

import android.util.Log;

import com.bravavio.vrinorandroid.model.objects.VLSong;

import java.util.List;

public class VLSongWrapper {

	private static final String TAG = "VLSongWrapper";
	
	public List<VLSong> nodes;
	
	/**
	 * Delegates to the list's order-sensitive hash, consistent with equals; a null list hashes to
	 * 0.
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
		if (!(o instanceof VLSongWrapper) || ((VLSongWrapper) o).nodes == null) {
			return false;
		}
		final VLSongWrapper other = (VLSongWrapper) o;
		// Different lengths fail at once, before any song is compared.
		if (nodes.size() != other.nodes.size()) {	
			Log.i(TAG, "nodes size not same");
			return false;
		}
		for (int i = 0; i < nodes.size(); i++) {
			final VLSong node = nodes.get(i);
			final VLSong other_node = other.nodes.get(i);
			if (node.equals(other_node) == false) {		
					Log.i(TAG, "not equal " + node + " - " + other_node);
					return false;
			}
		}
		return true;
	}
}
