/*
 * Describes one playable multi-camera title and finds its media files. The base videoURL plus a
 * camera index gives each file name: camera 0 is an .mp3 and the other cameras are .mp4. Those
 * names drive lookups in the app's data folder on primary external storage, in an SD card folder
 * and in the zip expansion (obb) files. Per-camera SD and HD byte sizes let the local checks
 * reject and delete a file whose length is wrong. The same sizes, combined with the nested
 * MTSongDownloadStatus, turn download progress into byte counts. The object is written to a
 * Parcel, and rebuilt from one, in a single fixed field order.
 */
package com.bravavio.library.song;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.bravavio.library.misc.ExpansionFiles;
import com.bravavio.library.misc.MTMiscFunctions;
import com.bravavio.library.misc.SDCardMountPoint;
import com.bravavio.library.objects.MTHotspot;
import com.bravavio.library.objects.MTVector;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Parcelable for passing between Android components and also Serializable, so the
 * MTSongDownloadStatus field must be both too.
 */
public class MTSong implements Parcelable, Serializable {

    /**
     * Local storage folders are built as a root directory, then this prefix, then the package
     * name, then FOLDER_TO_SAVE_TO_SUFIX, e.g. root/Android/data/<package>/files/.
     */
    public static final String FOLDER_TO_SAVE_TO_PREFIX = "/Android/data/";
    public static final String FOLDER_TO_SAVE_TO_SUFIX = "/files/";

	private static final String TAG = "MTSong";

    /**
     * When true, getSizeForCamera takes the SD size even on devices that report a 1080p camcorder
     * profile.
     */
    private static final boolean FORCE_SD_VIDEOS = false;


	/**
	 * Rebuilds instances through the private Parcel constructor, so that constructor's read order
	 * must match writeToParcel.
	 */
	public static Parcelable.Creator<MTSong> CREATOR = new Parcelable.Creator<MTSong>() {
        public MTSong createFromParcel(Parcel in) {
            return new MTSong(in);
        }

        public MTSong[] newArray(int size) {
            return new MTSong[size];
        }
    };

    private String mTitleEN = "";
    private String mType = "";
    /**
     * Quality values added one at a time by addQuality and carried through the parcel.
     */
    private ArrayList<Integer> mQualities;
    /**
     * Starts at -1 in both constructors until setmDefaultQuality changes it.
     */
    private int mDefaultQuality;
    /**
     * Base location without camera tag or extension; getURLForCamera appends "_C<cam>" and the
     * extension, while getLIVEURLForCamera splits it at "@".
     */
    private String videoURL = "";
    private String iap = "";


    private int footprint = 0;
    /**
     * Loops here run from 0 to cameraCount inclusive, so a value of 3 covers four files, cameras 0
     * to 3.
     */
    private int cameraCount;
    /**
     * For VOD songs checkSongValidity returns true without looking for any local file.
     */
    private boolean VOD;
    private boolean LIVE;

    private MTSongDownloadStatus downloadStatus;
    
    private ArrayList<MTVector> angles = new ArrayList<MTVector>();
    /**
     * Byte size of each camera's file at SD and HD quality, indexed by camera; a size of 0 or less
     * turns off the length checks on stored files.
     */
    private ArrayList<Integer> sizesSD = new ArrayList<Integer>();
    private ArrayList<Integer> sizesHD = new ArrayList<Integer>();
    private ArrayList<MTHotspot> hotspots = new ArrayList<MTHotspot>();

    private ArrayList<String> chapterTitles = new ArrayList<String>();
    private ArrayList<String> chapterTimecodes = new ArrayList<String>();


    private ArrayList<String> sphereResetTimecodes = new ArrayList<String>();
    private ArrayList<String> sphereTopResetTimecodes = new ArrayList<String>();


    /**
     * Leaves every list empty and mDefaultQuality at -1, with a fresh download status.
     */
    public MTSong() {
        super();
        mQualities = new ArrayList<Integer>();
        mDefaultQuality = -1;
        downloadStatus = new MTSongDownloadStatus();
        cameraCount = 0;
        VOD = false;
        LIVE = false;
    }

    // from parcel
    private MTSong(Parcel in) {
        // Resets every field first, so the instance is complete before the reads; the reads below
        // must follow writeToParcel's order exactly and end with the nested download status.
        mTitleEN = "";
        mType = "";
        videoURL = "";
        iap = "";
        footprint = 0;
        angles = new ArrayList<MTVector>();
        sizesSD = new ArrayList<Integer>();
        sizesHD = new ArrayList<Integer>();
        hotspots = new ArrayList<MTHotspot>();
        chapterTitles = new ArrayList<String>();
        chapterTimecodes = new ArrayList<String>();
        sphereResetTimecodes = new ArrayList<String>();
        sphereTopResetTimecodes = new ArrayList<String>();
        mQualities = new ArrayList<Integer>();
        mDefaultQuality = -1;
        downloadStatus = new MTSongDownloadStatus();
        cameraCount = 0;
        VOD = false;
        LIVE = false;

        mTitleEN = in.readString();
        mType = in.readString();
        mDefaultQuality = in.readInt();
        // Integers and strings are read with a null class loader; angles and hotspots pass their
        // own classes' loaders.
        in.readList(mQualities, null);
        videoURL = in.readString();
        iap = in.readString();
        cameraCount = in.readInt();
        VOD = in.readByte() != 0;
        LIVE = in.readByte() != 0;


        angles = new ArrayList<MTVector>();
        in.readList(angles, MTVector.class.getClassLoader());
        in.readList(hotspots, MTHotspot.class.getClassLoader());


        in.readList(chapterTitles, null);
        in.readList(chapterTimecodes, null);

        in.readList(sphereResetTimecodes, null);
        in.readList(sphereTopResetTimecodes, null);

        footprint = in.readInt();

        in.readList(sizesSD, null);
        in.readList(sizesHD, null);
        // Reads the download status's four ints from the same parcel, right after sizesHD.
        downloadStatus = MTSongDownloadStatus.CREATOR.createFromParcel(in);
    }


    /**
     * Sets the core fields on top of the no-arg defaults; the given angle list is stored as the
     * same object, not copied.
     */
    public MTSong(String url, String title, String iapname, ArrayList<MTVector> vec, int cam, boolean vod) {
        this();
        videoURL = url;
        mTitleEN = title;
        iap = iapname;
        angles = vec;
        cameraCount = cam;
        VOD = vod;
    }

    /**
     * Constructors chain from widest to narrowest: this one adds LIVE, the next adds footprint,
     * the next adds hotspots, and each delegates to the shorter form first.
     */
    public MTSong(String url, String title, String iapname, ArrayList<MTVector> vec, int cam, boolean vod, boolean live, ArrayList<MTHotspot> hotsp, int fp) {
        this(url, title, iapname, vec, cam, vod, hotsp, fp);
        LIVE = live;
    }

    public MTSong(String url, String title, String iapname, ArrayList<MTVector> vec, int cam, boolean vod, ArrayList<MTHotspot> hotsp, int fp) {
        this(url, title, iapname, vec, cam, vod , hotsp);
        footprint = fp;
    }

    public MTSong(String url, String title, String iapname, ArrayList<MTVector> vec, int cam, boolean vod, ArrayList<MTHotspot> hotsp) {
        this(url, title, iapname, vec, cam, vod);
        // A null hotspot list keeps the empty default, so the list is never null on this path.
        if(hotsp != null)
            this.hotspots = hotsp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor field by field; a new field has to go at the same position
     * in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {


        dest.writeString(mTitleEN);
        dest.writeString(mType);
        dest.writeInt(mDefaultQuality);
        dest.writeList(mQualities);
        dest.writeString(videoURL);
        dest.writeString(iap);

        dest.writeInt(cameraCount);
        dest.writeByte((byte) (VOD ? 1 : 0));
        dest.writeByte((byte) (LIVE ? 1 : 0));

        dest.writeList(angles);
        dest.writeList(hotspots);

        dest.writeList(chapterTitles);
        dest.writeList(chapterTimecodes);

        dest.writeList(sphereResetTimecodes);
        dest.writeList(sphereTopResetTimecodes);

        dest.writeInt(footprint);

        dest.writeList(sizesSD);
        dest.writeList(sizesHD);
        downloadStatus.writeToParcel(dest, flags);
    }

    /**
     * Builds a camera file URL from videoURL: for "base/song", cam 0 gives "base/song_C0.mp3" and
     * cam 2 gives "base/song_C2.mp4".
     */
    public String getURLForCamera(int cam, boolean forceHD) {
        boolean deviceSupportsHD = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P);
        // the "_SD" suffix is never used
        boolean forcingSD = true;

        if(cam == 0) {
            return videoURL + ((deviceSupportsHD || forcingSD ? "" : "_SD")) + "_C" + cam + ".mp3";
        } else {
            return videoURL + ((deviceSupportsHD || forcingSD ? "" : "_SD")) + "_C" + cam + ".mp4";
        }
    }

    /**
     * Like the two-argument form, but video cameras carry the quality before the camera tag:
     * quality 720 with cam 2 gives "base/song_720_C2.mp4"; camera 0 ignores the quality.
     */
    public String getURLForCamera(int cam, boolean forceHD, int quality) {
        boolean deviceSupportsHD = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P);
        // the "_SD" suffix is never used
        boolean forcingSD = true;

        if(cam == 0) {
            return videoURL + ((deviceSupportsHD || forcingSD ? "" : "_SD")) + "_C" + cam + ".mp3";
        } else {
            return videoURL + ((deviceSupportsHD || forcingSD ? "" : "_SD")) + "_" + quality + "_C" + cam + ".mp4";
        }
    }

    /**
     * Keeps only the text after the last "/", e.g. "song_720_C2.mp4"; with no "/", lastIndexOf
     * gives -1 and the whole URL comes back.
     */
    public String getVideoNameForCamera(int cam, boolean forceHD, int quality) {
        String url = getURLForCamera(cam, forceHD, quality);
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    /**
     * Name without a quality, the form used by every storage and expansion lookup here, such as
     * "song_C2.mp4".
     */
    public String getVideoNameForCamera(int cam, boolean forceHD) {
        String url = getURLForCamera(cam, forceHD);
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    /**
     * videoURL must contain "@", and the camera number is inserted before it. With "stream@host"
     * and cam 0, cam is raised to 1 and the result is "stream1@host"; text after a second "@" is
     * dropped.
     */
    public String getLIVEURLForCamera(int cam) {
        cam = cam <= 0 ? 1 : cam;
        String[] urlSplit = videoURL.split("@");
        return urlSplit[0] + cam + "@" + urlSplit[1];
    }
    
    /**
     * Probes only camera 0's file and closes the descriptor, so the check leaves no file open.
     */
    public boolean isInExpansionFile(Context context) {
        AssetFileDescriptor afd = getZipAssetFileDescriptorForCamera(0, context);
        Log.i(TAG,"is in exp: " + (afd != null));
        if(afd != null) {
            try {
                afd.close();
            } catch (IOException e) {
                Log.d(TAG, "error closing " + e);
            }
        }
    	return afd != null;
    }

    /**
     * Tries the name built with forceHD false, then with true; returns null when the expansion
     * lookup finds neither.
     */
    public AssetFileDescriptor getZipAssetFileDescriptorForCamera(int cam, Context context) {
        AssetFileDescriptor afd = ExpansionFiles.SharedSingleton().getZipAssetFileDescriptorForFile(getVideoNameForCamera(cam, false), context);
        if(afd == null) {
            afd = ExpansionFiles.SharedSingleton().getZipAssetFileDescriptorForFile(getVideoNameForCamera(cam, true), context);
        }
        return afd;
    }

    /**
     * Looks first in the app data folder on primary external storage, then in the SD card folder,
     * each time with forceHD false before true. Returns null if nothing matches or no SD mount
     * point exists. Each check may delete a wrong-sized file as a side effect.
     */
    public Uri getUriForLocalCamera(int cam, Context context) {
        Uri res = null;
        if(checkInternalStorageForFile(context,getVideoNameForCamera(cam, false))) { //check in application folder, sd
            res = Uri.parse(Environment.getExternalStorageDirectory() + FOLDER_TO_SAVE_TO_PREFIX + context.getPackageName() + MTSong.FOLDER_TO_SAVE_TO_SUFIX + getVideoNameForCamera(cam, false));
        } else if(checkInternalStorageForFile(context,getVideoNameForCamera(cam, true))) { //check in application folder, sd
            res = Uri.parse(Environment.getExternalStorageDirectory() + FOLDER_TO_SAVE_TO_PREFIX + context.getPackageName() + MTSong.FOLDER_TO_SAVE_TO_SUFIX + getVideoNameForCamera(cam, true));
        } else if(checkExternalStorageForFile(context, getVideoNameForCamera(cam, false))) {
            String path = SDCardMountPoint.getSDCardMountPoint();
            if(path != null) {
                res = Uri.parse(path + FOLDER_TO_SAVE_TO_PREFIX + context.getPackageName() + MTSong.FOLDER_TO_SAVE_TO_SUFIX + getVideoNameForCamera(cam, false));
            }
        } else if(checkExternalStorageForFile(context,getVideoNameForCamera(cam, true))) {
            String path = SDCardMountPoint.getSDCardMountPoint();
            if(path != null) {
                res = Uri.parse(path + FOLDER_TO_SAVE_TO_PREFIX + context.getPackageName() + MTSong.FOLDER_TO_SAVE_TO_SUFIX + getVideoNameForCamera(cam, true));
            }
        }
        return res;
    
    }

    /**
     * Returns true at the first expansion file whose zip holds an entry with this name; a missing
     * expansion name, unreadable zip or missing entry moves on to the next file.
     */
    private boolean checkZipExpansionForFile(Context context, String name) {
    	
    	boolean res = false;
    	for(ExpansionFiles.ExpansionFile file : ExpansionFiles.SharedSingleton().getExpansionFilesArray()) {
    		
    		String expFilename = ExpansionFiles.SharedSingleton().getExpansionFilename(file.mIsMain, context);
    		if(expFilename == null) {
    			Log.d(TAG, "no correct expansion name");
    			continue;
    		}
    		
    		// Expansion files are looked for under root/Android/obb/<package>/ with the name
    		// ExpansionFiles gives.
    		String expansionPath = Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName() +"/" + expFilename;
    		Log.i(TAG, "check file: " + expansionPath);
    		

    		ZipResourceFile zipFile = null;
    		try {
                zipFile = new ZipResourceFile(expansionPath);
        		File f = new File(expansionPath);
        		if(zipFile == null || !f.exists()) {
      			  Log.d(TAG, "error opening zip file");
      			  continue;
      		  	}
      		  	AssetFileDescriptor afd = zipFile.getAssetFileDescriptor(name);

      		  	if(afd == null) {
		  			Log.d(TAG, "zip can't open file: " + name + " in location: " + expansionPath);
		  			continue;
		  		}
		  		// The descriptor only proves that the entry exists, so it is closed at once.
		  		afd.close();

    		} catch (IOException e) {
    			Log.d(TAG, "error opening zip " + e);
				continue;
			}

    		Log.w(TAG, "found file in zip");
    		res = true;
    		break;
    	}

    	return res;
    }

    /**
     * Accepts the file only if it exists and either no size is known (0 or less) or its length
     * equals that size. Example: an expected size of 1000 and a 600-byte file fails, and the file
     * is deleted; with no size known, nothing is deleted.
     */
    private boolean checkInternalStorageForFile(Context context, String name) {
    	boolean resultOk = false;

        File f = new File(Environment.getExternalStorageDirectory() + MTSong.FOLDER_TO_SAVE_TO_PREFIX + context.getPackageName() + MTSong.FOLDER_TO_SAVE_TO_SUFIX , name); // check in application folder, sd

        int size = getSizeForCamera(name);

        // The trailing exists() check makes a missing file fail even when the size is 0 or less.
        if((f.exists() && f.length() == size || size <= 0) && f.exists()) {
            resultOk = true;
        }
        else {
            if(size > 0) f.delete();
            resultOk = false;
        }
        return resultOk;
    }

    /**
     * Same rule as checkInternalStorageForFile, but under the SD card mount point; with no mount
     * point it returns false and touches no file.
     */
    private boolean checkExternalStorageForFile(Context context, String name) {
    	boolean resultOk = false;
        String path = SDCardMountPoint.getSDCardMountPoint(context);
        if(path != null) { // check external files folder
            File f = new File(path + MTSong.FOLDER_TO_SAVE_TO_PREFIX + context.getPackageName() + MTSong.FOLDER_TO_SAVE_TO_SUFIX, name);

            int size = getSizeForCamera(name);

            if(f.length() == size || size <= 0) {
                if(f.exists()) {
                	resultOk = true;
                }
            }
            else {
                if(size > 0) f.delete();
            }
        }
        return resultOk;
    }

    /**
     * A non-VOD song is valid when at least one location holds every camera file 0..cameraCount. A
     * location's flag turns false at its first miss, and that location is not checked again. The
     * storage checks can delete wrong-sized files while scanning.
     */
    public boolean checkSongValidity(Context context) {

        boolean result = false;
        if(!VOD) {
        	
        	// Each flag starts true and means that every file so far was found in that location.
        	boolean foundInExp = true;
        	boolean foundInInternalStorage = true;
        	boolean foundInExternalStorage = true;

        	for(int i = 0; i <= getCameraCount(); i++) {
                String name = getVideoNameForCamera(i, false);

                if(foundInExp) {
                	foundInExp = checkZipExpansionForFile(context, name);
                }
                if(foundInInternalStorage) {
                	foundInInternalStorage = checkInternalStorageForFile(context, name);
                }
                if(foundInExternalStorage) {
                	foundInExternalStorage = checkExternalStorageForFile(context, name);
                }

            }

            // The second pass, with forceHD true, runs only when no location passed the first pass
            // completely.
            if(!foundInExp && !foundInInternalStorage && !foundInExternalStorage) {
            	foundInExp = true;
            	foundInInternalStorage = true;
            	foundInExternalStorage = true;

                for(int i = 0; i <= getCameraCount(); i++) {
                    String name = getVideoNameForCamera(i, true);

                    if(foundInExp) {
                    	foundInExp = checkZipExpansionForFile(context, name);
                    }
                    if(foundInInternalStorage) {
                    	foundInInternalStorage = checkInternalStorageForFile(context, name);
                    }
                    if(foundInExternalStorage) {
                    	foundInExternalStorage = checkExternalStorageForFile(context, name);
                    }

                }
            }

            if(!foundInExp && !foundInInternalStorage && !foundInExternalStorage) {
            	result = false;
            }
            else {
            	result = true;
            }


        } else {
        	// VOD songs need no local files here and are always reported valid.
        	result = true;
        }

        return result;
    }

    public void deleteLocalStoredFiles(Context context){
        // the files are stored where getUriForLocalCamera finds them (app storage and SD card), not in FileOperations' folder
        deleteCameraFiles(new File(Environment.getExternalStorageDirectory() + FOLDER_TO_SAVE_TO_PREFIX + context.getPackageName() + FOLDER_TO_SAVE_TO_SUFIX));
        String path = SDCardMountPoint.getSDCardMountPoint(context);
        if(path != null) {
            deleteCameraFiles(new File(path + FOLDER_TO_SAVE_TO_PREFIX + context.getPackageName() + FOLDER_TO_SAVE_TO_SUFIX));
        }
    }

    /**
     * Removes both name forms for cameras 0..cameraCount in the given folder; File.delete on a
     * missing file just returns false.
     */
    private void deleteCameraFiles(File folder) {
        for(int i = 0; i <= cameraCount; i++) {
            new File(folder, getVideoNameForCamera(i, true)).delete();
            new File(folder, getVideoNameForCamera(i, false)).delete();
        }
    }


    /**
     * Uses the stored total when it is positive; otherwise sums getSizeForCamera over cameras
     * 0..cameraCount. Example: no stored total, sizes 100, 200 and 300, and cameraCount 2 give
     * 600.
     */
    public int getTotalDownloadSize(){
        int total = downloadStatus.getTotalDownloadSize();
        if(total <= 0) {
            for (int i = 0; i <= cameraCount; i++) {
                total += getSizeForCamera(i);
            }
        }

        return total;
    }

    /**
     * Adds the full size of every camera file before the current one to the finished share of the
     * current file. Example: sizes 100, 200 and 300, with file 2 at 50 percent, give 100 + 200 +
     * round(300 * 0.5) = 450.
     */
    public int getDownloadedSize(){
    	
    	float dlPercent = downloadStatus.getDownloadPercent();
    	int dlFileNumber = downloadStatus.getCurrentFileDownload();

    	int currentDlSize = 0;
        if(dlPercent > 0) {
            // dlPercent is a float, so dividing by DOWNLOAD_MAX_PERCENT keeps the fraction instead
            // of truncating it to 0.
            currentDlSize = Math.round(getSizeForCamera(dlFileNumber) * (dlPercent / MTSongDownloadStatus.DOWNLOAD_MAX_PERCENT ) );
        }

    	for(int i = 0; i < dlFileNumber; i++) {
    		currentDlSize += getSizeForCamera(i);
    	}

    	return currentDlSize;
    }

    
    /**
     * When both lists cover the index, prefers HD sizes on devices with a 1080p camcorder profile;
     * otherwise takes whichever list covers it. Returns 0 when neither does, and the storage
     * checks then skip the length test.
     */
    public int getSizeForCamera(int cam) {

    	if(sizesHD != null && sizesHD.size() > cam && sizesSD != null && sizesSD.size() > cam)
    		return (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P) && !FORCE_SD_VIDEOS) ? sizesHD.get(cam) : sizesSD.get(cam);
    	else if(sizesHD != null && sizesHD.size() > cam)
    		return  sizesHD.get(cam);
    	else if(sizesSD != null && sizesSD.size() > cam)
    		return sizesSD.get(cam);
    	return 0;
    }

    /**
     * Parses the camera index from a file name: "song_720_C2.mp4" gives "_C2.mp4", then "2.mp4",
     * then "2", so the size of camera 2 is returned. The name must contain "_C" followed by the
     * number, or substring or parseInt throws.
     */
    public int getSizeForCamera(String name) {
        int index = name.lastIndexOf("_C");
        index = Integer.parseInt(name.substring(index).split("_C")[1].split(".mp")[0]);
        return getSizeForCamera(index);
    }
    
    public String getmTitleEN() {
		return mTitleEN;
	}
	public String getIap() {
		return iap;
	}
	public int getCameraCount() {
		return cameraCount;
	}
	public boolean getVOD() {
		return VOD;
	}
    public boolean getLIVE() {
        return LIVE;
    }
	public String getVideoURL() {
		return videoURL;
	}
	public MTVector getAngleForCamera(int cam) {
		// An out-of-range camera gets a new default MTVector instead of an exception.
		return cam < angles.size() ? angles.get(cam) : new MTVector();
	}
	public void setmTitleEN(String mTitleEN) {
		this.mTitleEN = mTitleEN;
	}
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}
	public void setIap(String iap) {
		this.iap = iap;
	}
    public void setAngles(ArrayList<MTVector> angles) {
        this.angles = angles;
    }
    public void setHotspots(ArrayList<MTHotspot> hotspots) {
        this.hotspots = hotspots;
    }
	public void addAngle(MTVector vec) {
		angles.add(vec);

	}
	public void addSizeSD(int size) {
		sizesSD.add(size);
	}
	
	public void addSizeHD(int size) {
		sizesHD.add(size);
	}
    public void addHotspot(MTHotspot hotspot) {
        hotspots.add(hotspot);
    }
    
    /**
     * Indexes hotspots by position; ArrayList.get throws IndexOutOfBoundsException at or past
     * getHotspotCount.
     */
    public MTHotspot getHotspot(int cam) {
    	return hotspots.get(cam);
    }
    public int getHotspotCount() {
        return hotspots.size();
    }
	public void setCameraCount(int cameraCount) {
		this.cameraCount = cameraCount;
	}
	public void setVOD(boolean vOD) {
		VOD = vOD;
	}

    public void setLIVE(boolean LIVE) {
        this.LIVE = LIVE;
    }

    public int getFootprint() {
        return footprint;
    }

    public void setFootprint(int footprint) {
        this.footprint = footprint;
    }


    public MTSongDownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public ArrayList<String> getChapterTitles() {
        return chapterTitles;
    }

    public void setChapterTitles(ArrayList<String> chapterTitles) {
        this.chapterTitles = chapterTitles;
    }

    /**
     * The array overloads convert through MTMiscFunctions; the list overloads store the caller's
     * list itself, so later changes to that list show here.
     */
    public void setChapterTitles(String[] chapterTitles) {
        this.chapterTitles = MTMiscFunctions.stringArrayToArrayList(chapterTitles);

    }


    public ArrayList<String> getChapterTimecodes() {
        return chapterTimecodes;
    }

    public void setChapterTimecodes(ArrayList<String> chapterTimecodes) {
        this.chapterTimecodes = chapterTimecodes;
    }

    public void setChapterTimecodes(String[] chapterTimecodes) {
        this.chapterTimecodes = MTMiscFunctions.stringArrayToArrayList(chapterTimecodes);
    }

    public ArrayList<String> getSphereResetTimecodes() {
        return sphereResetTimecodes;
    }

    public void setSphereResetTimecodes(ArrayList<String> sphereResetTimecodes) {
        this.sphereResetTimecodes = sphereResetTimecodes;
    }
    public void setSphereResetTimecodes(String[] sphereResetTimecodes) {
        this.sphereResetTimecodes = MTMiscFunctions.stringArrayToArrayList(sphereResetTimecodes);
    }


    public ArrayList<String> getSphereTopResetTimecodes() {
        return sphereTopResetTimecodes;
    }

    public void setSphereTopResetTimecodes(ArrayList<String> sphereTopResetTimecodes) {
        this.sphereTopResetTimecodes = sphereTopResetTimecodes;
    }

    public void setSphereTopResetTimecodes(String[] sphereTopResetTimecodes) {
        this.sphereTopResetTimecodes = MTMiscFunctions.stringArrayToArrayList(sphereTopResetTimecodes);
    }

    public ArrayList<Integer> getmQualities() {
        return mQualities;
    }

    public void addQuality(int quality){
        this.mQualities.add(quality);
    }

    public Integer getmDefaultQuality() {
        return mDefaultQuality;
    }

    /**
     * The Integer parameter is unboxed into an int field, so passing null throws
     * NullPointerException.
     */
    public void setmDefaultQuality(Integer mDefaultQuality) {
        this.mDefaultQuality = mDefaultQuality;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }
}
