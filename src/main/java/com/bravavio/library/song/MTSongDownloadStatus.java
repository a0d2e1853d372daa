/*
 * Holds one song's download progress: the percent of the current file, the index of the file being
 * fetched, an overall byte total and a state code. MTSong reads these values to compute byte
 * counts. MTSong also writes and reads this object inside its own parcel, right after its other
 * fields.
 */
package com.bravavio.library.song;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

class MTSongDownloadStatus implements Parcelable, Serializable {


    /**
     * Percent of the current file on a 0..DOWNLOAD_MAX_PERCENT scale; MTSong divides by that
     * constant.
     */
    private int downloadPercent = 0;
    /**
     * A value of 0 or less makes MTSong.getTotalDownloadSize fall back to summing per-camera
     * sizes.
     */
    private int totalDownloadSize = 0;
    /**
     * Starts at the value of DOWNLOAD_UNKNOWN (-1); the other state codes are 0, 1 and 2.
     */
    private int downloadState = -1;
    /**
     * Camera index being downloaded; MTSong.getDownloadedSize counts files with a lower index as
     * complete.
     */
    private int currentFileDownload = 0;

    public final static int DOWNLOAD_MAX_PERCENT = 100;


    public final static int DOWNLOAD_STARTED = 0;
    public final static int DOWNLOAD_PENDING_NEXT_SONG = DOWNLOAD_STARTED + 1;
    public final static int DOWNLOAD_CANCELED = DOWNLOAD_PENDING_NEXT_SONG + 1;
    public final static int DOWNLOAD_UNKNOWN = -1;

    public MTSongDownloadStatus() {

    	
    }
    
    /**
     * Reads the four ints in the order writeToParcel writes them.
     */
    private MTSongDownloadStatus(Parcel in) {
    	
    	downloadPercent = in.readInt();
        totalDownloadSize = in.readInt();
        downloadState = in.readInt();
        currentFileDownload = in.readInt();
    }

    public int getCurrentFileDownload() {
        return currentFileDownload;
    }

    public void setCurrentFileDownload(int currentFileDownload) {
        this.currentFileDownload = currentFileDownload;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * Writes the same field as setDownloadPercent.
     */
    public void setCurrentDownloadPercent(int percent){
        this.downloadPercent = percent;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public int getTotalDownloadSize() {
        return totalDownloadSize;
    }

    public void setTotalDownloadSize(int totalDownloadSize) {
        this.totalDownloadSize = totalDownloadSize;
    }

    @Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(downloadPercent);
		dest.writeInt(totalDownloadSize);
		dest.writeInt(downloadState);
		dest.writeInt(currentFileDownload);
	}
	public static Parcelable.Creator<MTSongDownloadStatus> CREATOR = new Parcelable.Creator<MTSongDownloadStatus>() {
        public MTSongDownloadStatus createFromParcel(Parcel in) {
            return new MTSongDownloadStatus(in);
        }

        public MTSongDownloadStatus[] newArray(int size) {
            return new MTSongDownloadStatus[size];
        }
    };

}
