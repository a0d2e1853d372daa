/*
 * Small helpers that keep single booleans either as serialized streams in the app's private file
 * area or as keys in the SharedPreferences named after the package, plus an existence check and a
 * delete on shared external storage. Each read falls back to false, so a missing value and a
 * stored false look the same.
 */
package com.bravavio.library.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileOperations {
	
	public static void deleteFile(String filename, Context context) {

		// Resolves under <external storage>/<package name>/, not the private file area the stream
		// helpers use; a file that is not there is left alone.
		File file = new File(Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/", filename);

		if (file.exists()) {
			file.delete();
		}
	}
			
	public static void writeBooleanToFile(Context context, String fileName, Boolean data) {
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			// A null Boolean throws NullPointerException on unboxing, and I/O errors are
			// swallowed, so the caller gets no sign that a write failed.
			os.writeBoolean(data);
			os.close();
		}
		catch (FileNotFoundException ex) {
			
		}
		catch (IOException ex) {
			
		}
	}
	
	public static boolean readBooleanFromFile(Context context, String fileName) {
		try {
			FileInputStream fis = context.openFileInput (fileName);
			ObjectInputStream is = new ObjectInputStream(fis);
			boolean ret = is.readBoolean();
			is.close();
			return ret;
		}
		catch (FileNotFoundException ex) {
			
		}
		catch (IOException ex) {
			
		}
		return false;
	}
	
	public static void writeBooleanToPrefs(Context context, String fileName, Boolean data) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName()	, Context.MODE_PRIVATE);
		// fileName serves only as the preference key; commit writes synchronously before
		// returning.
		prefs.edit().putBoolean(fileName, data).commit();
	}
	
	
	public static boolean readBooleanFromPrefs(Context context , String fileName) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getBoolean(fileName, false);
	}
	
	public static boolean checkFileExists(Context context, String fileName) {
		try {
			FileInputStream fis = context.openFileInput (fileName);
			if (fis != null) {
				// Building the stream reads its header, so a file that exists but was not written
				// by ObjectOutputStream raises an IOException and yields false.
				ObjectInputStream is = new ObjectInputStream(fis);
				if (is != null) {
					is.close();
					return true;
				}
			}
		}
		catch (FileNotFoundException ex) {
			// no file found
		}
		catch (IOException ex) {
			
		}
		return false;
	}
	
}
