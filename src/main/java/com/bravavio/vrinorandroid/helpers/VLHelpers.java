/*
 * Static helpers that read from the application context: conversion between dp and pixels using
 * the display density, a long, centred toast shown on an Activity's UI thread, and a network
 * reachability check.
 */
package com.bravavio.vrinorandroid.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.bravavio.vrinorandroid.VlippApplication;

public class VLHelpers {
	private static final String TAG = "VLHelpers";

	public static int pixelsForDP(int dips) {
		DisplayMetrics displayMetrics = VlippApplication.getContext().getResources().getDisplayMetrics();	
		// Rounds to the nearest pixel, e.g. 66 dp at density 1.5 gives 99, and 10 dp at 2.75 gives
		// 27.5, rounded to 28.
		return Math.round(dips * displayMetrics.density);        
	}

	public static float dpForPixel(float pixels){
		DisplayMetrics displayMetrics = VlippApplication.getContext().getResources().getDisplayMetrics();
		
		// Math.round returns a whole number, so the float result never has a fraction, e.g. 45 px
		// at density 2.0 gives 22.5, returned as 23.0.
		return Math.round(pixels / displayMetrics.density);  
	}

	public static void toast(final Activity context, final String message) {
		// Posting to the UI thread lets this be called from any thread.
		context.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/** isReachable
	 *
	 * Checks if internet is present and returns true or false based on that criteria
	 *
	 * @return	True if reachable, else false
	 */
	public static final boolean isReachable() {
		boolean result = false;

		Context context = VlippApplication.getContext();

		// Without an application context the check logs an error and reports false.
		if(context != null) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Counts as reachable only if an active network exists and is both available and
			// connected.
			if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
				result = true;
			}
		} else {
			Log.e(TAG, "no context to check reachability!");
		}

		return result;
	}
}
