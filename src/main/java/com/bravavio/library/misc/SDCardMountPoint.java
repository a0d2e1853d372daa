/*
 * Probes a fixed list of common removable-storage paths in order and returns the first that exists
 * as a directory, or null when none does.
 */
package com.bravavio.library.misc;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class SDCardMountPoint {

	private static final String TAG = "SDCardMountPoint";
	
	// known external storage mount points
    private static String[] mount_points = { "/storage/extSdCard", "/storage/external_sd", "/storage/sdcard", "/storage/sdcard1", "/storage/external_SD" };
	
	public static String getSDCardMountPoint() {
		for (String p : mount_points) {
			File f = new File(p);
			if (f.exists() && f.isDirectory()) {
				Log.d(TAG, "external at " + f.getAbsolutePath());
				return p;
			}
		}
		return null; 
	}
	
	public static String getSDCardMountPoint(Context context) {
		// The context is ignored, so both overloads give the same result.
		return getSDCardMountPoint();
	}
}
