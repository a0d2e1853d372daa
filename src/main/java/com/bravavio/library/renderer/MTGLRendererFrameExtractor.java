/*
 * Plays a song as video on a sphere. An MP4FrameExtractor decodes frames into a SurfaceTexture
 * bound to the sphere's texture, and a separate MediaPlayer plays the audio and acts as the clock.
 * init builds the scene objects, the extractor with a main-thread Handler for its messages, and
 * the audio player, then starts the audio before the extractor thread. decodeWaitNewImage holds
 * each decoded frame back against the audio position and then raises mDrawFrame; prepareFrame
 * latches that frame and clears the flag, so frames pass between the two threads one at a time
 * through mFrameSyncObject. Camera changes and seeks call shouldEnd(true) on the extractor, and
 * when it posts its CHANGED message the handler reopens the source at the current audio position.
 */
package com.bravavio.library.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.bravavio.library.ErrorHandler;
import com.bravavio.library.objects.MTFootprint;
import com.bravavio.library.objects.MTSphere;
import com.bravavio.library.song.MTSong;

import java.io.IOException;

public class MTGLRendererFrameExtractor extends MTGLRendererBase {
	private final Object mFrameSyncObject = new Object(); // guards mFrameAvailable
	private boolean mFrameAvailable;
	/**
	 * Set by decodeWaitNewImage when a frame waits to be shown and cleared by prepareFrame once it
	 * is latched; volatile because the thread calling decodeWaitNewImage and the one calling
	 * prepareFrame both read it.
	 */
	private volatile boolean mDrawFrame = false;

	/**
	 * Private and never notified in this class, so waiting on it only pauses for the timeout that
	 * decodeWaitNewImage picks.
	 */
	private final Object mAudioSyncObject = new Object();

	private MP4FrameExtractor mFrameExtractor;

	public MTGLRendererFrameExtractor(final Context ctx, final MTSong song, boolean is3D) {
		mSong = song;
		mContext = ctx;
		mIs3D = is3D;
	}

	@Override
	public void init() {
		super.init();
		MTSphere sph = new MTSphere(-1, false);
		MTFootprint video = new MTFootprint(mContext, mSong.getFootprint(), -1, false);

		objects.add(video);
		objects.add(sph);

		// Frames sent to mSurface land in the sphere's texture, and onFrameAvailable is called for
		// each one.
		mSurfaceTexture = new SurfaceTexture(sph.getmTextureID());
		mSurfaceTexture.setOnFrameAvailableListener(this);
		mSurface = new Surface(mSurfaceTexture);

		try {
			// Built on the main looper, so extractor messages run on the main thread, not on the
			// thread that posts them.
			Handler h = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message inputMessage) {
					// messages posted by the extractor thread
					switch (inputMessage.what) {
					case MP4FrameExtractor.EXTRACTOR_MESSAGE_CHANGED: // extractor ready for a camera change
						extractorPreparedChangeToCamera();
						mChangingCamera = false;
						mSeeking = false;
						break;
					case MP4FrameExtractor.EXTRACTOR_MESSAGE_EXIT: // playback ended
						endPlaying();
						break;
					}
					super.handleMessage(inputMessage);
				}
			};
			mFrameExtractor = new MP4FrameExtractor(mSong, mContext, h, this);
			// The extractor numbers cameras from 1, hence mCurrentVideo + 1.
			mFrameExtractor.setSource(-1, mCurrentVideo + 1);
		} catch (Throwable e) {
			ErrorHandler.handleError("frameExtractor: " + e);
			endPlaying();
			return;
		}

		try {
			mMediaPlayerAudio = new MediaPlayer();
			if (!mSong.getVOD()) {
				// trying to open a song on local file system
				AssetFileDescriptor afd = mSong.getZipAssetFileDescriptorForCamera(0, mContext);

				// A descriptor inside the song's zip is preferred, with a local Uri as fallback;
				// the descriptor is closed once the player has its data source.
				if (afd != null) {
					mMediaPlayerAudio.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				} else {
					mMediaPlayerAudio.setDataSource(mContext, mSong.getUriForLocalCamera(0, mContext));
				}

			} else {
				// trying to retrieve song online
				String url = mSong.getURLForCamera(0, false);
				if (url == null) {
					// fall back to the alternative URL
					url = mSong.getURLForCamera(0, true);
				}
				mMediaPlayerAudio.setDataSource(mContext, Uri.parse(url));
			}
			mMediaPlayerAudio.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
			});
			mMediaPlayerAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The audio's end ends the whole view, since the audio is the clock the frames
					// follow.
					viewMustEnd();
				}
			});
			// prepare is synchronous, so for online songs init blocks until the stream is ready;
			// an IllegalArgumentException is only reported and start is still attempted.
			try {
				// Prepare Media Player and Listener
				mMediaPlayerAudio.prepare();
			} catch (IllegalArgumentException e) {
				ErrorHandler.handleError("Audio prepare: " + e);
			}

		} catch (IOException e) {
			ErrorHandler.handleError("Error opening sound url: " + e);
			endPlaying();
			return;
		}

		mMediaPlayerAudio.start();

		// start the extractor thread only now: without the audio its frames would not wait for it
		new Thread(mFrameExtractor, "extractor thread").start();

		// resume the extractor thread
		mFrameExtractor.resumeThread();

		inited = true;
	}

	@Override
	public void prepareFrame() {
		super.prepareFrame();

		// mDrawFrame is set by decodeWaitNewImage once a decoded frame is ready to be shown
		if (!ending && mDrawFrame) {
			// updateTexImage latches the newest frame into the sphere's texture.
			mSurfaceTexture.updateTexImage();

			mSurfaceTexture.getTransformMatrix(mSurfaceMatrix);
			// Flips texture v: with an identity matrix, [5] becomes -1 and [13] becomes 1, so v
			// maps to 1 - v.
			mSurfaceMatrix[5] *= -1;
			mSurfaceMatrix[13] = 1.0f - mSurfaceMatrix[13];

			long timeTookToRender = System.nanoTime() - startWhen;

			// Clearing mDrawFrame and notifying ends the wait loop in decodeWaitNewImage, so the
			// next frame can be handed over.
			synchronized (mFrameSyncObject) {
				// frame consumed, let the decoder continue
				mDrawFrame = false;
				mFrameSyncObject.notifyAll();
			}

			// reset sphereOrientation
			if (mResetCamera || (mChangedCamera && !mFrameExtractor.getPaused())) {
				// Runs only after a frame has been drawn, so the orientation resets on a frame
				// from the new camera, and for a camera change only once the extractor is not
				// paused.
				resetSphereOrientation();
				changeToCameraComplete(mCurrentVideo);
				mChangedCamera = false;
				mChangingCamera = false;
				mResetCamera = false;
			}
		}
	}

	/**
	 * While averageStepping stays 0, decodeWaitNewImage uses the raw audio position with no
	 * extrapolation.
	 */
	private int[] avgStep = new int[10];
	private int step = 0;
	private int averageStepping = 0;
	private int audioDelay = 0;
	private int renderStep = 0;
	private int currentAudio = 0;

	private void checkSync() {
		if (currentAudio != 0 && mMediaPlayerAudio.getCurrentPosition() == currentAudio
				|| (mMediaPlayerAudio.getCurrentPosition() == 0) || paused) {
			renderStep++;
			return;
		}
		final int STEP_SAMPLE = 10; // number of samples averaged
		int avg = avgStep[step];
		avgStep[++step >= STEP_SAMPLE ? step = 0 : step] = (renderStep + avg) / 2;
		if (step == 9) {
			boolean stable = true;
			int avgRenderStep = 0;
			for (int z = 0; z < STEP_SAMPLE; z++) {
				avgRenderStep += avgStep[z];
				if (z != 0 && avgStep[z - 1] != avgStep[z]) {
					stable = false;
					break;
				}
			}
			if (stable) {
				if (averageStepping != avgRenderStep / STEP_SAMPLE) {
					averageStepping = avgRenderStep / STEP_SAMPLE;
					audioDelay = mMediaPlayerAudio.getCurrentPosition() - currentAudio;
				}
			}
		}

		currentAudio = mMediaPlayerAudio.getCurrentPosition();
		renderStep = 0;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		super.onFrameAvailable(surfaceTexture);

		// calls every frame
		synchronized (mFrameSyncObject) {
			mFrameAvailable = true;
			mFrameSyncObject.notifyAll();
		}
	}

	@Override
	public void decodeWaitNewImage(long pts) {
		super.decodeWaitNewImage(pts);
		// Without an audio player there is no clock, so the frame is neither paced nor flagged for
		// drawing.
		if (mMediaPlayerAudio == null) {
			return;
		}

		int audioPosition = mMediaPlayerAudio.getCurrentPosition();
		if (averageStepping != 0) {

			// Extrapolates between audio position updates; e.g. audioDelay 40, renderStep 1,
			// averageStepping 2 adds 20 ms.
			audioPosition += Math.round(audioDelay * ((float) renderStep / averageStepping));
		}

		// first frame defines the offset between audio and video
		if (LAG == -100) {
			// LAG is static and starts at the -100 marker, so the first frame's pts, turned from
			// µs to ms, sets it once for all instances; e.g. pts 40000 gives 40.
			LAG = (int) (pts / 1000);
		}

		// microseconds
		long difUs = (audioPosition + LAG) * 1000L - pts;
		// How far the audio clock leads the frame picks the pause: below FOURFRAMES, below
		// EIGHTFRAMES, or beyond; e.g. audio 1000 ms, LAG 40 and pts 1000000 give difUs 40000.
		int timeout;
		if (difUs < FOURFRAMES) {
			timeout = TIMEOUT_MS_ONE_FRAME;
		} else if (difUs < EIGHTFRAMES) {
			timeout = TIMEOUT_MS_HALF_FRAME;
		} else {
			timeout = TIMEOUT_MS_QUART_FRAME;
		}

		synchronized (mAudioSyncObject) {
			try {
				// An interrupt during the pause is rethrown unchecked.
				mAudioSyncObject.wait(timeout);
			} catch (InterruptedException ie) {
				throw new RuntimeException(ie);
			}

		}
		synchronized (mFrameSyncObject) {
			// Loops while the previous frame is still flagged and no new one has arrived, and
			// exits once prepareFrame clears mDrawFrame or onFrameAvailable sets mFrameAvailable;
			// each wait is capped at TIMEOUT_MS and rechecked.
			while (!mFrameAvailable && (mDrawFrame)) {
				try {
					// Wait for onFrameAvailable() to signal us. Use a timeout to avoid stalling if it doesn't arrive.
					mFrameSyncObject.wait(TIMEOUT_MS);
				} catch (InterruptedException ie) {
					// shouldn't happen
					throw new RuntimeException(ie);
				}
			}
			mFrameAvailable = false;
		}

		// startWhen marks when the frame was handed to the renderer.
		startWhen = System.nanoTime();
		mDrawFrame = true;
	}

	static int LAG = -100;
	long startWhen;

	@Override
	public void seekToProgress(float progress) {
		super.seekToProgress(progress);
		// progress is a fraction of the duration in ms; e.g. 0.25 of 200000 ms seeks the audio to
		// 50000.
		int proportion = Math.round(mMediaPlayerAudio.getDuration() * progress);
		mMediaPlayerAudio.seekTo(proportion);
		// The extractor is told to end its source only after the audio seek completes, so the
		// CHANGED handler reopens the video at the audio's new position.
		mMediaPlayerAudio.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				mChangingCamera = true;
				mFrameExtractor.shouldEnd(true);
			}
		});
	}

	@Override
	public void changeToCamera(int cam) {
		super.changeToCamera(cam);
		// Indices at or past the camera count clamp to the last camera, e.g. 5 with 3 cameras
		// becomes 2; 0 is used only when the count is 0 or less.
		if (cam >= mSong.getCameraCount()) {
			if (cam <= 0) {
				cam = 0;
			} else {
				cam = mSong.getCameraCount() - 1;
			}
		}
		if (mCurrentVideo == cam) {
			// already in correct camera
			changeToCameraComplete(cam);
		} else {
			// switch to a different camera
			mCurrentVideo = cam;
			mChangingCamera = true;
			// mChangedCamera makes prepareFrame reset the orientation and report completion after
			// a frame from the new source is drawn.
			mChangedCamera = true;
			mFrameExtractor.shouldEnd(true);
		}
	}

	private void extractorPreparedChangeToCamera() {
		try {
			renderStep = 0;
			// get the current video position from Audio to Sync Video Position,
			// seeking further ahead for online (VOD) songs
			int vodDif = 500;
			if (mSong.getVOD()) {
				vodDif = 2000;
			}
			// Reopens the video ahead of audio plus LAG; e.g. audio 30000 ms, LAG 40 and a local
			// song give 30540, and online songs get a larger lead.
			mFrameExtractor.setSource(mMediaPlayerAudio.getCurrentPosition() + LAG + vodDif, mCurrentVideo + 1);
		} catch (IOException e) {
			ErrorHandler.handleError("Error changing cams: " + e);
			endPlaying();
		}
	}

	// the end of playback, also when a source can't be opened
	private void endPlaying() {
		// viewMustEnd runs first because it uses mFrameExtractor, which release sets to null.
		viewMustEnd();
		release();
		mOnMTGLRendererEvent.onCompletedPlaying();
	}

	@Override
	public void playPause(boolean pause) {
		if (mMediaPlayerAudio == null || mFrameExtractor == null) {
			return;
		}

		// Pauses whenever playback is running, whatever the argument, and resumes only when paused
		// and pause is false; audio and extractor always change together.
		if (!paused || pause) {
			mMediaPlayerAudio.pause();
			mFrameExtractor.pauseThread();
			paused = true;
		} else {
			mMediaPlayerAudio.start();
			mFrameExtractor.resumeThread();
			paused = false;
		}
	}

	@Override
	public void viewMustEnd() {
		super.viewMustEnd();
		// A paused extractor and the audio are resumed first, then the extractor is told to end
		// with false, unlike the true that camera changes pass.
		if (paused) {
			playPause(false);
		}
		if (mFrameExtractor != null) {
			mFrameExtractor.shouldEnd(false);
		}

	}

	@Override
	public void release() {
		super.release();
		// Once the extractor reference is dropped, later playPause and viewMustEnd calls skip it.
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		mFrameExtractor = null;
	}
}
