/*
 * Writes each reported error string to the Android error log under one fixed tag.
 */
package com.bravavio.library;

import android.util.Log;

public class ErrorHandler {
	private static final String TAG = "ErrorHandler";

	public static void handleError(String error) {
		Log.e(TAG, error);
	}
}
