/*
 * Keeps an app-wide list of registered expansion files (main or non-main flag, version, expected
 * size) and matches them against the files on shared storage. Callers register entries with
 * addExpansionFile, then look up a file name, open the matching zip, or fetch a single asset
 * descriptor. Each lookup walks the list in registration order and returns the first hit, or null.
 */
package com.bravavio.library.misc;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ExpansionFiles {
	private final static String TAG = "ExpansionFiles";
	
	/**
	 * Created on first request; the list below is static, so every instance shares the same
	 * registry.
	 */
	private static ExpansionFiles shared = null;

	private static ArrayList<ExpansionFile> expansionFiles = new ArrayList<ExpansionFile>();
	
	public static class ExpansionFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;
		
		public ExpansionFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}
	
    public static ExpansionFiles SharedSingleton() {
        if( shared == null ) {
        	shared = new ExpansionFiles();
        }
        return shared;
    }

	protected ExpansionFiles() {
	}
	
	
	public void addExpansionFile(ExpansionFile f) {
		expansionFiles.add(f);
	}
	
	public ExpansionFile getExpansionFileForPosition(int position) {
		// Positions at or past the end give null, but a negative position still reaches get and
		// throws IndexOutOfBoundsException.
		return position < expansionFiles.size() ? expansionFiles.get(position) : null;
	}
	
    public AssetFileDescriptor getZipAssetFileDescriptorForFile(String filename, Context context) {
        AssetFileDescriptor afd = null;
        for (ExpansionFile ef : expansionFiles) {
        	// Each entry opens the first existing archive that has its main flag, so the archive
        	// of whichever kind was registered first is searched first.
        	ZipResourceFile zipfile = getZipExpansionFile(ef.mIsMain, context);
	    	if (zipfile != null) { 
	    	    afd = zipfile.getAssetFileDescriptor(filename);
	    	    if (afd != null) {
	    	    	Log.i(TAG,"Got asset for: " + filename);
	    	    	return afd;
	    	    }
		    	Log.e(TAG,"No zip asset for: " + filename);
	    	}
        }
	    return null;
    }
    
    public ZipResourceFile getZipExpansionFile(Boolean isMainPackage, Context context) {
    	for (ExpansionFile ef : expansionFiles) {
    		// Keeps entries whose flag equals isMainPackage; a null Boolean throws
    		// NullPointerException when unboxed here.
    		if ((ef.mIsMain && isMainPackage) || (!ef.mIsMain && !isMainPackage)) {
				String filepath = Helpers.getExpansionAPKFileName(context, ef.mIsMain, ef.mFileVersion);
				// A null name ends the whole search rather than moving on to the next matching
				// entry.
				if (filepath == null) {
						
					Log.e(TAG,"no correct expansion file");
					return null;
				}
				
			    // For a package com.example.app the path becomes <external
			    // storage>/Android/obb/com.example.app/<expansion name>.
			    filepath = Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName() + "/" + filepath;
	
				// File exits or not
				File file = new File( filepath );
				// A missing file, or an IOException while opening it, moves the loop on to the
				// next matching entry.
				if (file.exists()) {
					try 
					{
							ZipResourceFile resourceFile = new ZipResourceFile(filepath);
							Log.v(TAG,"Expansion file not ok: " + filepath );
							return resourceFile;
					} 
					catch (IOException e) 
					{
							Log.e(TAG, "error loading zip resourcefile " + e);
							e.printStackTrace();
					}
				}
    		}
    	}
    	return null;
    }
    
	public String getExpansionFilename(boolean useMainExpansion, Context context) {
		for (ExpansionFile xf : expansionFiles) {
			if (useMainExpansion != xf.mIsMain) {
				continue;
			}
			String fileName = Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
			// Accepts the name only if the file exists with the recorded size; otherwise it logs
			// and tries the next entry of the same kind.
			if (Helpers.doesFileExist(context, fileName,
					xf.mFileSize, false)) {
				return fileName;
			} else {
				Log.v(TAG, "Expansion file not ok: " + fileName );
			}
		}
		return null;
	}

	public ArrayList<ExpansionFile> getExpansionFilesArray() {
		// Returns the live static list, so changes made by the caller alter what every lookup
		// sees.
		return expansionFiles;
	}
	
}
