/*
 * Plays a multi-camera song by decoding one camera's video into a SurfaceTexture bound to a
 * sphere's texture, while a second MediaPlayer plays the audio. init builds the scene objects and
 * prepares the video asynchronously. The video's prepared callback prepares the audio, and the
 * audio's prepared callback starts both players, or marks playback paused when the view is in the
 * background. onFrameAvailable counts decoded frames; prepareFrame consumes that count on the
 * render side, finishes camera switches and pauses whichever player runs ahead. Camera, quality
 * and seek changes all go through changeToCamera, which reloads the video player and seeks it into
 * place.
 */
package com.bravavio.library.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.bravavio.library.ErrorHandler;
import com.bravavio.library.OpenGLSurfaceView;
import com.bravavio.library.objects.MTBaseObject;
import com.bravavio.library.objects.MTFootprint;
import com.bravavio.library.objects.MTSphere;
import com.bravavio.library.song.MTSong;

import java.io.IOException;

public class MTGLRendererMediaPlayers extends MTGLRendererBase {

    public static final String TAG = "MTGLRendMediaPlayers";
	/**
	 * Seconds that buffer readings must stay below 20% or above 60% before the quality is changed.
	 */
	static final int kFOUR_SECONDS = 4;
	/**
	 * Lock for mDrawFrameQueue, which onFrameAvailable increments and prepareFrame decrements,
	 * possibly on different threads.
	 */
	private final Object mDrawFrameQueueSyncObject = new Object();
	/**
	 * Number of frames reported available but not yet latched with updateTexImage.
	 */
	private int mDrawFrameQueue = 0;

	/**
	 * Set when the audio finished preparing while OpenGLSurfaceView.isPaused was true; playPause
	 * then reloads the camera on resume.
	 */
	private boolean initedwheninbackground = false;
	private boolean shouldStartAudio = false;
	private boolean resyncing = false;
	final int MAX_DELAY = 100; //ms - delay entre audio y video al cual no me importa

	public MTGLRendererMediaPlayers(Context context, MTSong song, boolean is3D) {
		super();
		this.mSong = song;
		this.mContext = context;
		this.mIs3D = is3D;
		// A quality of -1 means URLs are requested without a quality argument, and bufferPercent
		// does nothing.
		mCurrentQuality = mSong.getmDefaultQuality();
	}
	
	@Override
	public void init() {
		super.init();

		MTSphere sph = null;


        // With a footprint, the footprint object is added before a sphere built with the true
        // flag; otherwise only the sphere is added.
        if (mSong.getFootprint() > 0) {
            sph = new MTSphere(-1, true);
            MTFootprint footprint = new MTFootprint(mContext, mSong.getFootprint(), -1, false);
            objects.add(footprint);
            objects.add(sph);
        } else {
		    sph = new MTSphere(-1, false);
		    objects.add(sph);
        }

		Surface surface = null;

		mMediaPlayerVideo = new MediaPlayer();

		mMediaPlayerVideo.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercent(percent);
			}
		});
		mMediaPlayerVideo.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});

		try {
			if (!mSong.getVOD() ) {

				// Video cameras are looked up at mCurrentVideo + 1; index 0 is what prepareAudio
				// loads locally. A zipped asset is tried first, then a local Uri, and with neither
				// the view ends.
				AssetFileDescriptor afd  = mSong.getZipAssetFileDescriptorForCamera(mCurrentVideo + 1,mContext);
				if (afd != null) {
					mMediaPlayerVideo.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				} else {
					Uri uri = mSong.getUriForLocalCamera(mCurrentVideo + 1,mContext);
					if (uri == null) {
						viewMustEnd();
						return;
					}
					mMediaPlayerVideo.setDataSource(mContext,	uri);
				}

			}else{

				String url;
				if(mCurrentQuality == -1) {
					url = mSong.getURLForCamera(mCurrentVideo + 1, true);
				}else {
					url = mSong.getURLForCamera(mCurrentVideo + 1, true,mCurrentQuality);
				}
				mMediaPlayerVideo.setDataSource(mContext, Uri.parse(url));
			}
			// Decoded frames go to the sphere's texture, and this renderer is told when each one
			// arrives.
			mSurfaceTexture = new SurfaceTexture(sph.getmTextureID());
			mSurfaceTexture.setOnFrameAvailableListener(this);
			surface = new Surface(mSurfaceTexture);
			mMediaPlayerVideo.setSurface(surface);

			surface.release();

			// Audio is prepared only after the video is ready, so both can be started together
			// from the audio's callback.
			mMediaPlayerVideo.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepareAudio();
				}
			});
			// prepareAsync returns at once, so init returns before anything can play.
			mMediaPlayerVideo.prepareAsync();
			
			
		} catch (IOException e) {
			e.printStackTrace();
			ErrorHandler.handleError("Video prepare: "+e);
			viewMustEnd();
		}
	}

	long bufferEventsTime = 0;
	long bufferPrevEvent = 0;
	/**
	 * Time is only accumulated while readings stay out of the 20–60 band; a reading inside it
	 * resets the timers. Example: readings below 20 at 0 s, 1 s, 2 s, 3 s and 4 s add deltas of 0,
	 * 1, 1, 1 and 1, reaching 4 s, so quality drops and both timers reset. The first reading adds
	 * 0 because bufferPrevEvent is 0.
	 */
	private void bufferPercent(int percent) {
		if(mCurrentQuality != -1) {

			if (percent < 20) {
				long delta = bufferPrevEvent == 0 ? 0
						: System.nanoTime() - bufferPrevEvent;
				bufferPrevEvent = System.nanoTime();
				bufferEventsTime += delta;
				float seconds = bufferEventsTime / 1000000000.0f;

				if (seconds >= kFOUR_SECONDS) {
					bufferEventsTime = 0;
					bufferPrevEvent = 0;
					switchQualityDown();
				}
			} else if (percent > 60) {

				long delta = bufferPrevEvent == 0 ? 0 : System.nanoTime() - bufferPrevEvent;
				bufferPrevEvent = System.nanoTime();
				bufferEventsTime += delta;
				float seconds = bufferEventsTime / 1000000000.0f;
				if (seconds >= kFOUR_SECONDS) {
					bufferEventsTime = 0;
					bufferPrevEvent = 0;
					switchQualityUp();
				}
			} else {
				bufferEventsTime = 0;
				bufferPrevEvent = 0;
			}
		}
	}

	/**
	 * Set by switchQuality and cleared in prepareFrame once the reloaded video plays; while set,
	 * no further quality switch starts.
	 */
	boolean mQualitySwitching = false;
	boolean mBuffering = false;
	int mCurrentQuality;

	/**
	 * Switching up jumps directly to the entry at index 1 of the quality list unless that entry is
	 * already current; a one-entry list never switches up. Switching down moves one index lower.
	 * Example: current at index 2 goes to index 1. If the current quality is not in the list,
	 * currentId stays 0 and down does nothing.
	 */
	private void switchQuality(boolean bigger) {

		if(mQualitySwitching || mChangingCamera)
			return;

		int currentId = 0;

		for (Integer quality: mSong.getmQualities()) {
			if(quality == mCurrentQuality){
				currentId = mSong.getmQualities().indexOf(quality);
				break;
			}
		}

		if(bigger && mSong.getmQualities().size() > 1 ){// switch up
			if(mSong.getmQualities().get(1) == mCurrentQuality)
				return; //ya estamos en el tope

            mCurrentQuality = mSong.getmQualities().get(1);
            mQualitySwitching = true;

            changeToCamera(mCurrentVideo, true);
        } else if (!bigger && currentId > 0) {// switch down
            mCurrentQuality = mSong.getmQualities().get(currentId - 1);
            mQualitySwitching = true;

            changeToCamera(mCurrentVideo, true);
        }

	}
	
	private void switchQualityDown(){
		switchQuality(false);
	}

	private void switchQualityUp (){
		switchQuality(true);
	}

	/**
	 * The audio player is prepared synchronously on the thread that delivered the video's prepared
	 * callback. inited, checked by seekToProgress, is set at the end.
	 */
	private void prepareAudio() {
		try {
			
			mMediaPlayerAudio = new MediaPlayer();
		    mMediaPlayerAudio.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
			
					return false;
				}
			});
		    if(!mSong.getVOD() ){
			    AssetFileDescriptor afd  = mSong.getZipAssetFileDescriptorForCamera(0,mContext);
				if (afd != null) {
					mMediaPlayerAudio.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}else{
			       mMediaPlayerAudio.setDataSource(mContext, mSong.getUriForLocalCamera(0, mContext));}
		    } else{
				String url = mSong.getURLForCamera(mCurrentVideo , true);
		        mMediaPlayerAudio.setDataSource(mContext, Uri.parse(url));
		    }
		    mMediaPlayerAudio.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The video is muted so only the audio player is heard. Both prepared
					// listeners are cleared so they do not fire again.
					mMediaPlayerVideo.setVolume(0, 0);
					mMediaPlayerAudio.setOnPreparedListener(null);
					mMediaPlayerVideo.setOnPreparedListener(null);
					if(!OpenGLSurfaceView.isPaused){
						mMediaPlayerAudio.start();
						mMediaPlayerVideo.start();
					}else{
						initedwheninbackground = true;
						paused = true;
					}
				}
			});
		    // The audio's completion ends the view, so the audio length sets when the song ends.
		    mMediaPlayerAudio.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					viewMustEnd();
				}
			});
		    try {
				mMediaPlayerAudio.prepare();
			} catch (IllegalArgumentException e) {
				ErrorHandler.handleError("Audio prepare: "+e);
				viewMustEnd();
			}

		} catch (IOException e) {
			ErrorHandler.handleError("Error opening sound url: "+e);
			viewMustEnd();
		}
		
		inited = true;
	}
	
	@Override
	public void gotonextcam() {
		super.gotonextcam();
		int cam = mCurrentVideo + 1;
		if (cam >= mSong.getCameraCount()) {
			cam = 0;
		}
		changeToCamera(cam);
	}
	
	@Override
	public void gotopreviouscam() {
		super.gotopreviouscam();
		// Wraps below 0 to the last camera. Example: with 3 cameras, camera 0 moves to 2.
		int cam = mCurrentVideo - 1;
		if (cam < 0) {
			cam = mSong.getCameraCount() -1;
		}
		changeToCamera(cam);
	}
	
	@Override
	public void prepareFrame() {
		super.prepareFrame();
		if (ending)
			return;


		// Drains every pending frame, latching one image per iteration so the queue count matches
		// the frames actually consumed.
		while (mDrawFrameQueue > 0) {

			if (shouldStartAudio) {
				mMediaPlayerAudio.start();
				shouldStartAudio = false;
			}
			mSurfaceTexture.updateTexImage();
			mSurfaceTexture.getTransformMatrix(mSurfaceMatrix);
			// Flips the vertical texture axis. Example: a y scale of 1 and offset of 0 become -1
			// and 1, mapping t to 1 - t.
			mSurfaceMatrix[5] = -mSurfaceMatrix[5];
			mSurfaceMatrix[13] = 1.0f - mSurfaceMatrix[13];
			// A switch completes only after the video seek callback set mChangedCamera and the
			// video is playing. Orientation is not reset for seeks or quality switches.
			if (mChangedCamera && mChangingCamera && mMediaPlayerVideo.isPlaying()) {
				if (!mSeeking && !mQualitySwitching) {
					resetSphereOrientation();
				}
				changeToCameraComplete(mCurrentVideo);
				mChangingCamera = false;
				mSeeking = false;
				mChangedCamera = false;
				mQualitySwitching = false;
			}
			synchronized (mDrawFrameQueueSyncObject) {
				mDrawFrameQueue--;
			}
		}


		// keep audio and video positions in sync by pausing whichever one runs ahead
		if (mMediaPlayerAudio != null && mMediaPlayerVideo != null &&
				!mChangingCamera && !paused && !ending) {
			// Example: audio at 5000 ms and video at 5150 ms gives -150, below -100, so the video
			// pauses until audio catches up. Once the gap is within ±50, the paused one restarts.
			// Between 50 and 100 nothing changes, which avoids toggling on small jitter.
			int delaybetweenthem = mMediaPlayerAudio.getCurrentPosition() -
					mMediaPlayerVideo.getCurrentPosition();

			if (delaybetweenthem < -MAX_DELAY) {
				mBuffering = true;
				mMediaPlayerVideo.pause();

				if (!mMediaPlayerAudio.isPlaying()) {
					if (mMediaPlayerAudio != null) {
						mMediaPlayerAudio.start();
					}
				}

			} else if (delaybetweenthem > MAX_DELAY) {
				mBuffering = true;
				mMediaPlayerAudio.pause();

				if (!mMediaPlayerVideo.isPlaying()) {
					if (mMediaPlayerVideo != null) {
						mMediaPlayerVideo.start();
					}
				}

			} else if (delaybetweenthem < 50 && delaybetweenthem > -50) {
				if ((mMediaPlayerVideo != null && !mMediaPlayerVideo.isPlaying()) ) {
					mBuffering = false;
					mMediaPlayerVideo.start();
				} else if ((mMediaPlayerAudio != null && !mMediaPlayerAudio.isPlaying())
					 ) {
					mBuffering = false;
					mMediaPlayerAudio.start();
				}
			}

		}

	}

	@Override
	public synchronized void onFrameAvailable(SurfaceTexture surface) {
		super.onFrameAvailable(surface);
		synchronized (mDrawFrameQueueSyncObject) {
			decodeWaitNewImage(surface.getTimestamp()/1000);
			mDrawFrameQueue++;

		}
	}
	
	@Override
	public void decodeWaitNewImage(long sampleTime) {
		super.decodeWaitNewImage(sampleTime);
	}

	@Override
	public void seekToProgress(float progress) {
		super.seekToProgress(progress);
		// Only the audio is seeked here. When that seek finishes, changeToCamera with
		// isSourceChanged reloads the video and positions it against the audio.
		if (mMediaPlayerAudio != null && inited) {
			
			// Example: a duration of 200000 ms at progress 0.25 seeks to 50000 ms.
			int audioSeek = Math.round(mMediaPlayerAudio.getDuration() * progress);
			
			mMediaPlayerAudio.pause();

			mMediaPlayerAudio.setOnSeekCompleteListener(new OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							changeToCamera(mCurrentVideo, true);
						}
			});
			mMediaPlayerAudio.seekTo(audioSeek);
		}
	}

	@Override
	public void changeToCamera(int cameraToChange) {
		super.changeToCamera(cameraToChange);
		changeToCamera(cameraToChange, false);
	}

	/**
	 * Ignored while a change is in progress. An index past the end clamps to the last camera, or
	 * to 0 when the count is not positive. The same camera without a source change completes at
	 * once.
	 */
	public void changeToCamera(int cameraToChange, boolean isSourceChanged) {
		if (!mChangingCamera) {
			if (cameraToChange >= mSong.getCameraCount()) {
				if (cameraToChange <= 0 ){
					cameraToChange = 0;
				}else{
					cameraToChange = mSong.getCameraCount() - 1;
				}
			}
			if (mCurrentVideo == cameraToChange && !isSourceChanged) {
				changeToCameraComplete(cameraToChange);
				
			} else {

				// For video URLs containing "EYES", every object switches its top projection on
				// only for camera 1.
				if(mSong.getVideoURL().contains("EYES")){
					Log.i(TAG, "eyes cam: " + cameraToChange);
					for (MTBaseObject object : objects) {
						object.switchTopProjection(cameraToChange == 1);
					}
				}

				startTime = System.currentTimeMillis();
				mCurrentVideo = cameraToChange;
				mChangingCamera = true;
				mChangedCamera = false;
				mBuffering = false;
				try {
					// stop and reset return the player to its idle state, where a new data source
					// can be set.
					mMediaPlayerVideo.stop();
					mMediaPlayerVideo.reset();							
					
					if (!mSong.getVOD() ) {
						 AssetFileDescriptor afd  = mSong.getZipAssetFileDescriptorForCamera(mCurrentVideo +1,mContext);
							if (afd != null) {
								mMediaPlayerVideo.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
								afd.close();
							}else{
						mMediaPlayerVideo.setDataSource(mContext, mSong.getUriForLocalCamera(mCurrentVideo + 1, mContext));}
		        } else{
					String url;

					if(mCurrentQuality == -1) {
						url = mSong.getURLForCamera(mCurrentVideo + 1, true);
					}else {
						url = mSong.getURLForCamera(mCurrentVideo + 1, true,mCurrentQuality);
					}
		            mMediaPlayerVideo.setDataSource(url);
		        }

					
					Surface surface = new Surface(mSurfaceTexture);
					
					mMediaPlayerVideo.setSurface(surface);
					surface.release();

					// prepared off the calling (UI or GL) thread, then started at the audio's place
					mMediaPlayerVideo.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mMediaPlayerVideo.start();
							// Once the video's seek finishes, mChangedCamera lets prepareFrame
							// complete the switch, and the audio is restarted.
							int currentVideoTime = (int) getCurrentPosition(true) + CHANGE_LAG;

							mMediaPlayerVideo.setOnSeekCompleteListener(new OnSeekCompleteListener() {
								@Override
								public void onSeekComplete(MediaPlayer mp) {
									mChangedCamera = true;
									mMediaPlayerAudio.start();
								}
							});
							mMediaPlayerVideo.seekTo(currentVideoTime);
						}
					});
					mMediaPlayerVideo.prepareAsync();
					


				} catch (IOException e) {
					ErrorHandler.handleError("Change cam: "+e);
					viewMustEnd();
				}
				
				
			}
		}
	}

	@Override
	public void playPause(boolean forcePause) {
		if (mMediaPlayerAudio != null && mMediaPlayerVideo != null &&
				(!mChangingCamera || initedwheninbackground)) {
			if (paused && !forcePause) {
				mMediaPlayerAudio.start();
				mMediaPlayerVideo.start();
				if(initedwheninbackground){
					// After a background initialisation, the video is reloaded on resume so it
					// realigns with the audio.
					changeToCamera(mCurrentVideo, true);
					initedwheninbackground = false;
				}
				paused = false;
			} else {
				mMediaPlayerAudio.pause();
				mMediaPlayerVideo.pause();
				paused = true;
			}
		}
	}
	
	@Override
	public void viewMustEnd() {
		super.viewMustEnd();
		
		
		// Players are released before the listener is told playback has completed.
		release();
		
		if (mOnMTGLRendererEvent != null) {
			mOnMTGLRendererEvent.onCompletedPlaying();
		}
	}

}
