/*
 * Plays the 360-degree video of the MTSong passed in EXTRA_SONG. It picks a live-stream,
 * media-player or frame-extractor renderer and draws it on an OpenGLSurfaceView. A one-finger drag
 * turns the view angle, a pinch changes the field of view, and a release with no movement asks the
 * renderer to test the touched point. The renderer reports back through the OnMTGLRendererEvent
 * callbacks, which update the seek bar and camera buttons or close the activity. Playback pauses
 * with the view in onPause and resumes in onResume.
 */
package com.bravavio.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.bravavio.library.objects.MTVector;
import com.bravavio.library.recorderplayback.MovementRecorderAndPlayback;
import com.bravavio.library.renderer.IMTGLRendererBase;
import com.bravavio.library.renderer.MTGLRendererFrameExtractor;
import com.bravavio.library.renderer.MTGLRendererLiveStreaming;
import com.bravavio.library.renderer.MTGLRendererMediaPlayers;
import com.bravavio.library.song.MTSong;
import com.bravavio.library.ui.CameraButtons;

import java.util.concurrent.Callable;

public class MTThreesixtyActivity extends Activity implements IMTGLRendererBase.OnMTGLRendererEvent {

	public static final String EXTRA_SONG = "com.bravavio.library.song";

	// pinch limits: the field of view stays between BASESCALE / 1.3 and BASESCALE * 1.3
	private static final float MAX_SCALE = 1.3f;
	/**
	 * Each pixel of drag turns the view by 0.2 degrees, so a 100-pixel swipe to the right lowers
	 * angle.x by 20.
	 */
	private static final float DEGREES_PER_PIXEL = 0.2f;

	private MTSong mSong;
	private IMTGLRendererBase mRenderer;
	private OpenGLSurfaceView mSurfaceView;
	private CameraButtons mCameraButtons;
	private SeekBar mSeekBar;
	private ScaleGestureDetector mScaleDetector;

	private boolean mIs3D = false;
	private float mScale = 1f;
	private float mTouchX, mTouchY;
	/**
	 * True once the current touch has moved or pinched, so that lifting the finger is then not
	 * treated as a tap.
	 */
	private boolean mDragged;

	/**
	 * Callable given to CameraButtons that switches the renderer to the camera last set with
	 * setCam; if setCam was never called, it asks for camera 0.
	 */
	public class ChangeCam implements Callable<Void> {
		private int mCam;

		public void setCam(int cam) {
			mCam = cam;
		}

		@Override
		public Void call() {
			mRenderer.changeToCameraFromTouch(mCam);
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.threesixty);

		mSong = getIntent().getParcelableExtra(EXTRA_SONG);

		// LIVE is checked before VOD, so a song flagged as both gets the streaming renderer; a
		// song flagged as neither gets the frame extractor.
		if (mSong.getLIVE()) {
			mRenderer = new MTGLRendererLiveStreaming(this, mSong, mIs3D);
		} else if (mSong.getVOD()) {
			mRenderer = new MTGLRendererMediaPlayers(this, mSong, mIs3D);
		} else {
			mRenderer = new MTGLRendererFrameExtractor(this, mSong, mIs3D);
		}
		mRenderer.setOnMTGLRendererEvent(this);

		// The director's cut plays only when the recorder reports OK for this song.
		MovementRecorderAndPlayback recording = new MovementRecorderAndPlayback(this, mSong);
		if (recording.OK) {
			mRenderer.playDirectorsCut(recording);
		}

		mSurfaceView = (OpenGLSurfaceView) findViewById(R.id.threesixty_surface_view);
		mSurfaceView.setRenderer(mRenderer);

		mCameraButtons = new CameraButtons(mSong.getCameraCount(), (LinearLayout) findViewById(R.id.threesixty_camera_buttons),
				(ProgressBar) findViewById(R.id.threesixty_progressbar), new ChangeCam(), this);

		mSeekBar = (SeekBar) findViewById(R.id.threesixty_seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the user lets go, passing the thumb position as a fraction of
				// the bar: progress 250 of max 1000 seeks to 0.25.
				mRenderer.seekToProgress(seekBar.getProgress() / (float) seekBar.getMax());
			}
		});

		findViewById(R.id.threesixty_playpause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRenderer.playPause(!mRenderer.isPaused());
			}
		});

		findViewById(R.id.threesixty_3d).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIs3D = !mIs3D;
				mRenderer.setIs3D(mIs3D);
			}
		});

		mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies the running zoom by the gesture's factor and clamps it. For example,
				// a zoom of 1.2 with a factor of 1.2 gives 1.44, which is held at 1.3. The field
				// of view is BASESCALE divided by this zoom, so zooming in narrows it.
				mScale = Math.max(1 / MAX_SCALE, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
				mRenderer.setFOV(IMTGLRendererBase.BASESCALE / mScale);
				mDragged = true;
				return true;
			}
		});

		mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mScaleDetector.onTouchEvent(event);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mTouchX = event.getX();
					mTouchY = event.getY();
					mDragged = false;
					mRenderer.setTouching(true);
					break;
				case MotionEvent.ACTION_MOVE:
					// The scale detector sees each event first, so isInProgress is already current
					// here; a pinch or any multi-finger move never drags the view.
					if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
						MTVector angle = mRenderer.getAngle();
						// The drag is measured from the previous event, not from ACTION_DOWN,
						// because mTouchX and mTouchY are updated after each move; z is left as it
						// was.
						mRenderer.setAngle(new MTVector(angle.x - (event.getX() - mTouchX) * DEGREES_PER_PIXEL,
								angle.y + (event.getY() - mTouchY) * DEGREES_PER_PIXEL, angle.z));
						mDragged = mDragged || event.getX() != mTouchX || event.getY() != mTouchY;
						mTouchX = event.getX();
						mTouchY = event.getY();
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// the finger that stays goes on from where it is
					int stays = event.getActionIndex() == 0 ? 1 : 0;
					mTouchX = event.getX(stays);
					mTouchY = event.getY(stays);
					break;
				case MotionEvent.ACTION_UP:
					mRenderer.setTouching(false);
					if (!mDragged) {
						mRenderer.testCollision(event.getX(), event.getY());
					}
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSurfaceView.onResume();
		// Resumes only a paused renderer, and onPause pauses only a playing one, so playPause is
		// never called with the state the renderer already has.
		if (mRenderer.isPaused()) {
			mRenderer.playPause(false);
		}
	}

	@Override
	protected void onPause() {
		mSurfaceView.onPause();
		if (!mRenderer.isPaused()) {
			mRenderer.playPause(true);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mRenderer.viewMustEnd();
		super.onDestroy();
	}

	@Override
	public void onSeeked() {
	}

	@Override
	public void onHotspotHitSuccesfully(int which) {
		mRenderer.changeToCameraFromTouch(which);
	}

	@Override
	public void onSeekBarUpdate(final float progress, final float duration) {
		// These callbacks post their view changes with runOnUiThread, since Android views may only
		// be changed on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// A duration of zero or less leaves the bar unchanged; progress 30 of 120 with max
				// 1000 sets the bar to 250.
				if (duration > 0) {
					mSeekBar.setProgress(Math.round(progress / duration * mSeekBar.getMax()));
				}
			}
		});
	}

	@Override
	public void disableSeekBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				mSeekBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onCompletedPlaying() {
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	@Override
	public void onCameraChanged(int camera) {
		mCameraButtons.cameraChanged(camera);
	}

	@Override
	public void onCameraChanging() {
		mCameraButtons.cameraChanging();
	}
}
