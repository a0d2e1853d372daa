/*
 * Plays a live stream for the current camera through one MediaPlayer that renders straight into a
 * SurfaceTexture bound to the sphere's texture, with no separate audio clock. onFrameAvailable
 * counts arriving frames under mDrawFrameQueueSyncObject, and prepareFrame drains that count,
 * latching the texture for each. Cameras are numbered from 1 internally: init increments
 * mCurrentVideo, changeToCamera adds 1 to its argument, and callbacks report mCurrentVideo - 1. A
 * camera switch stops and resets the player, loads the new URL and prepares it asynchronously;
 * onPrepared then marks the change so prepareFrame finishes it on a later frame.
 */
package com.bravavio.library.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.bravavio.library.OpenGLSurfaceView;
import com.bravavio.library.objects.MTFootprint;
import com.bravavio.library.objects.MTSphere;
import com.bravavio.library.song.MTSong;

import java.io.IOException;

public class MTGLRendererLiveStreaming extends MTGLRendererBase {
	private static final String TAG = "MTGLRendererLiveStre";
	private final Object mDrawFrameQueueSyncObject = new Object();
	private int mDrawFrameQueue = 0;

	public MTGLRendererLiveStreaming(Context context, MTSong song, boolean is3D) {
		Log.e(TAG, "LIVE STREAM!");
		mSong = song;
		mContext = context;
		mIs3D = is3D;
	}

	@Override
	public void init() {
		super.init();
		MTSphere sph = new MTSphere(-1, false);
		MTFootprint video = new MTFootprint(mContext, mSong.getFootprint(), -1, false);

		objects.add(video);
		objects.add(sph);

		// The seek bar is turned off since this renderer plays a live stream.
		if (mOnMTGLRendererEvent != null) {
			mOnMTGLRendererEvent.disableSeekBar();
		}
		// Shifts mCurrentVideo to the 1-based numbering this class passes to getLIVEURLForCamera.
		mCurrentVideo++;

		mMediaPlayerVideo = new MediaPlayer();

		mMediaPlayerVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "error in media player: " + what + " e: " + extra);
				viewMustEnd();
				// Returning false lets MediaPlayer also call the completion listener after the
				// view has been ended.
				return false;
			}
		});
		mMediaPlayerVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i(TAG, "prepared");
				// In the background the stream stays prepared but unstarted and paused is set, so
				// a later playPause(false) starts it.
				if (!OpenGLSurfaceView.isPaused) {
					Log.i(TAG, "live prepared, start mothafucka is in foreground");
					mMediaPlayerVideo.start();
				} else {
					paused = true;
					Log.i(TAG, "live prepared,not foreground");
				}
				inited = true;
				// Setting mChangedCamera here lets prepareFrame finish a pending camera change.
				mChangedCamera = true;
			}
		});
		mMediaPlayerVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "completed");
				if (mOnMTGLRendererEvent != null) {
					mOnMTGLRendererEvent.onCompletedPlaying();
				}
			}
		});

		try {
			String url = mSong.getLIVEURLForCamera(mCurrentVideo);

			Log.i(TAG, "url: " + url);
			mMediaPlayerVideo.setDataSource(url);
			Log.i(TAG, "data source set");

			mSurfaceTexture = new SurfaceTexture(sph.getmTextureID());
			mSurfaceTexture.setOnFrameAvailableListener(this);
			Surface surface = new Surface(mSurfaceTexture);
			mMediaPlayerVideo.setSurface(surface);
			surface.release();

			// prepareAsync returns at once; inited is set only in onPrepared, so playPause ignores
			// calls until then.
			mMediaPlayerVideo.prepareAsync();
		} catch (IOException t) {
			Log.e(TAG, "data source e: " + t);
			viewMustEnd();
		}
	}

	@Override
	public void prepareFrame() {
		super.prepareFrame();
		// consume every frame signalled through onFrameAvailable
		if (!ending) {
			// Each count from onFrameAvailable is consumed by one updateTexImage, so frames that
			// arrived between draws are all latched.
			while (mDrawFrameQueue > 0) {
				mSurfaceTexture.updateTexImage();
				mSurfaceTexture.getTransformMatrix(mSurfaceMatrix);
				// Flips texture v: the y scale is negated and the y offset mirrored to 1 - t.
				mSurfaceMatrix[5] *= -1;
				mSurfaceMatrix[13] = 1.0f - mSurfaceMatrix[13];

				// A camera change finishes only when a switch was requested, the new stream is
				// prepared and the player is playing; the camera's angle is applied unless a seek
				// is in progress.
				if (mChangedCamera && mChangingCamera && mMediaPlayerVideo.isPlaying()) {

					if (!mSeeking) {
						angleCurrent = mSong.getAngleForCamera(mCurrentVideo);
					}
					if (mOnMTGLRendererEvent != null) {
						mOnMTGLRendererEvent.onCameraChanged(mCurrentVideo - 1);
						resetSphereOrientation(mCurrentVideo - 1);
					}
					mChangingCamera = false;
					mSeeking = false;
					mChangedCamera = false;
				}
				synchronized (mDrawFrameQueueSyncObject) {
					mDrawFrameQueue--;
				}
			}
		}
	}

	@Override
	public void gotonextcam() {
		super.gotonextcam();
		// Toggles between two internal cameras: internal 2 passes argument 0 (internal 1),
		// anything else passes 1 (internal 2); gotopreviouscam does the same.
		changeToCamera(mCurrentVideo == 2 ? 0 : 1);
	}

	@Override
	public void gotopreviouscam() {
		super.gotopreviouscam();
		changeToCamera(mCurrentVideo == 2 ? 0 : 1);
	}

	@Override
	public synchronized void onFrameAvailable(SurfaceTexture surface) {
		super.onFrameAvailable(surface);
		synchronized (mDrawFrameQueueSyncObject) {
			mDrawFrameQueue++;
		}
	}

	@Override
	public void changeToCamera(int cam) {
		// Turns the 0-based argument into the internal 1-based index; e.g. with 2 cameras,
		// argument 5 becomes 6, exceeds 2 and clamps to 1.
		cam += 1;
		if (cam > mSong.getCameraCount()) {
			if (cam <= 0) {
				cam = 0;
			} else {
				cam = mSong.getCameraCount() - 1;
			}
		}
		if (mCurrentVideo == cam) {
			// already in correct camera
			if (mOnMTGLRendererEvent != null) {
				mOnMTGLRendererEvent.onCameraChanged(cam - 1);
			}
		} else {
			// switch the stream to a different camera
			mCurrentVideo = cam;
			mChangingCamera = true;
			// mChangedCamera stays false until onPrepared, so prepareFrame does not finish the
			// change on frames from the old stream.
			mChangedCamera = false;
			try {
				// stop and reset return the player to its idle state, which setDataSource
				// requires.
				mMediaPlayerVideo.stop();
				mMediaPlayerVideo.reset();

				mMediaPlayerVideo.setDataSource(mSong.getLIVEURLForCamera(cam));

				Surface surface = new Surface(mSurfaceTexture);
				mMediaPlayerVideo.setSurface(surface);
				surface.release();
				mMediaPlayerVideo.prepareAsync();

			} catch (IOException e) {
				Log.e(TAG, "data source e: " + e);
				viewMustEnd();
			}
		}
	}

	/*
	 * Pause/Start mediaplayer
	 */
	@Override
	public void playPause(boolean pause) {
		// Ignored with no player, before onPrepared, or when pausing an already paused stream;
		// pause=false always calls start, even while playing.
		if (mMediaPlayerVideo == null || !inited || (pause && paused)) {
			return;
		}
		if (pause && !paused) {
			mMediaPlayerVideo.pause();
			paused = true;
		} else {
			mMediaPlayerVideo.start();
			paused = false;
		}
	}

	@Override
	public void viewMustEnd() {
		// Video has ended
		ending = true;
		release();
		if (mOnMTGLRendererEvent != null) {
			mOnMTGLRendererEvent.onCompletedPlaying();
		}
	}

}
