/*
 * Draws a list of textured planes with OpenGL ES 2.0 around a view angle, either full-screen or as
 * two side-by-side eye viewports, and tracks playback time from an audio or video MediaPlayer.
 * onSurfaceCreated runs init and then builds the camera-switch and song hotspot planes. Each
 * onDrawFrame prepares the frame, reports seek-bar progress every 21 frames, runs any pending tap
 * collision test, updates the gaze dwell timers and draws. Taps arrive through testCollision,
 * which stores the point under a lock for the GL thread to test on the next frame. A Timer replays
 * a recorded director's cut of angles, zoom and camera changes until the user touches.
 */
package com.bravavio.library.renderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.bravavio.library.R;
import com.bravavio.library.misc.ImageOperations;
import com.bravavio.library.objects.MTBaseObject;
import com.bravavio.library.objects.MTHotspot;
import com.bravavio.library.objects.MTPlane;
import com.bravavio.library.objects.MTVector;
import com.bravavio.library.recorderplayback.MovementRecorderAndPlayback;
import com.bravavio.library.song.MTSong;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MTGLRendererBase implements IMTGLRendererBase {

    /**
     * Limit in degrees for the y angle in setAngle, keeping it within -90..90.
     */
    private static final float	MOVEMENT_LIMIT		= 90.0f;

    //***************************************************************************************************************************
    //*************************************************Generic Vars**************************************************************
    //***************************************************************************************************************************

    protected OnMTGLRendererEvent mOnMTGLRendererEvent;

    protected Context					mContext;
    protected SurfaceTexture			mSurfaceTexture;
    protected Surface					mSurface;
    /**
     * View angle handed to every plane before it is prepared; setAngle wraps x into 0..360 and
     * clamps y.
     */
    protected MTVector					angleCurrent			= new MTVector();
    protected MTVector					anglePrevious			= new MTVector();
    protected MediaPlayer mMediaPlayerVideo;
    protected MediaPlayer mMediaPlayerAudio;
    private float						mFOV					= 90.0f;
    protected int						mCurrentVideo			= 0;
    protected boolean					mIs3D;

    protected boolean					ending					= false;
    protected boolean					paused					= false;

    /**
     * mChangingCamera starts true, so seek-bar reports, frame-time accumulation and director's cut
     * steps stay off until it is cleared.
     */
    protected boolean					mChangedCamera			= true;
    protected boolean					mChangingCamera			= true;

    protected boolean					mSeeking				= false;
    protected boolean					mResetCamera			= false;

    protected final float[]				mSurfaceMatrix			= new float[16];

    protected boolean					mStarted				= false;

    protected boolean					mChangeCameraRotationFlag	= true;
    private static final String TAG = "MTGLRenderBase";
    protected MTSong mSong;
    protected static final boolean VERBOSE = false;
    protected boolean inited = false;
    /**
     * -100 means the duration has not been read yet; prepareFrame fills it once from the audio
     * player.
     */
    int clipDuration = -100;
    int CHANGE_LAG = 0;

    @Override
    public void setOnMTGLRendererEvent(OnMTGLRendererEvent listener) {
        mOnMTGLRendererEvent = listener;
    }
    @Override
    public MTVector getAngle() {
        return angleCurrent;
    }

    @Override
    public void setAngle(MTVector newangle) {
        // The passed vector is clamped and wrapped in place, e.g. (370, 95) becomes (10, 90); an x
        // of exactly 360 is left as is.
        if(newangle.y >= MOVEMENT_LIMIT) {
            newangle.y = MOVEMENT_LIMIT;
        } else if(newangle.y <= -MOVEMENT_LIMIT) {
            newangle.y = -MOVEMENT_LIMIT;
        }

        while(newangle.x > 360)
            newangle.x -= 360;
        while(newangle.x < 0)
            newangle.x += 360;

        // The caller's object itself is stored, so later changes to it move the view.
        angleCurrent = newangle;
    }

    @Override
    public float getFOV() {
        return mFOV;
    }

    @Override
    public void setFOV(float newfovin) {
        float newfov = newfovin;

        // Zoom range check, e.g. 130 becomes 116.99999; init writes 120 straight into mFOV for 3D,
        // skipping this clamp.
        if(newfov >= 116.99999f) {
            newfov = 116.99999f;
        } else if(newfov <= 69.230774f) {
            newfov = 69.230774f;
        }

        mFOV = newfov;
        calcProjectionMatrix();
    }

    private void calcProjectionMatrix() {
        // In 3D each eye gets half the width, e.g. 1920x1080 gives 0.889 instead of 1.778.
        float ratio = mIs3D ? width / 2f / height : width / (float) height;

        for (MTBaseObject obj : objects) {
            // Each object gets its own new array with near plane 0.1 and far plane 100.
            float[] proj = new float[16];
            Matrix.perspectiveM(proj, 0, mFOV, ratio, 0.1f, 100f);
            obj.setProjectionMatrix(proj);
        }
    }

    public int width = 0, height = 0;

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Both calls read mSong, so the song must be set before the GL surface is created.
        init();
        initializeHotspots();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        prepareFrame();
        updateSeekBar();
        drawFrame();
    }

    int seekCounter = 0;
    private void updateSeekBar() {
        // The counter also grows while reporting is blocked, so the first frame after the block
        // lifts reports at once; otherwise one report is sent every 21 frames, with position and
        // duration converted from ms to seconds.
        if(mOnMTGLRendererEvent != null && !mSeeking && !ending && seekCounter >= 20 && !mChangingCamera
                && (mMediaPlayerVideo != null || mMediaPlayerAudio != null)) {
            mOnMTGLRendererEvent.onSeekBarUpdate(getCurrentPosition(false) / 1000f, clipDuration / 1000f);
            seekCounter = 0;
        } else {
            seekCounter++;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        this.width = width;
        this.height = height;

        // In 3D the per-eye viewports are set in drawFrame on every frame instead.
        if(!mIs3D) {
            GLES20.glViewport(0, 0, width, height);
            calcProjectionMatrix();
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setIs3D(boolean is3D) {
        mIs3D = is3D;
    }

    private void checkPrevNextHotspot() {
        // Gaze dwell: only in 3D, an x in (243, 277) and y in (-57, -23) counts one frame and
        // redraws the progress ring, e.g. 30 frames show 0.4 of 75. The == test fires once per
        // dwell; staying longer counts past 75 without firing again until the gaze leaves and
        // resets.
        if (angleCurrent.x > kHOTSPOT_1_X - kHOTSPOT_TOLERANCE && angleCurrent.x < kHOTSPOT_1_X + kHOTSPOT_TOLERANCE
                && angleCurrent.y < kHOTSPOT_1_Y + kHOTSPOT_TOLERANCE && angleCurrent.y > kHOTSPOT_1_Y - kHOTSPOT_TOLERANCE && mIs3D) {
            nextcamtimer += 1;
            nextCamTimerPlane.setIdentifier(kRENDER);
            nextCamTimerPlane.loadTexture(mContext, ImageOperations.ProgressBitmap(Color.parseColor("#a6a6a6"),
                    Color.parseColor("#474747"), Color.parseColor("#474747"), 128, 128, ((float) nextcamtimer / (float) changeCamMax), 90));

            if (nextcamtimer == changeCamMax) {
                nextCamTimerPlane.setIdentifier(kNO_RENDER);
                gotonextcam();
            }
        } else {
            nextcamtimer = 0;
            nextCamTimerPlane.setIdentifier(kNO_RENDER);
        }

        // Same dwell for the previous camera, centred on x 80, with the ring drawn at -90 instead
        // of 90.
        if (angleCurrent.x > kHOTSPOT_2_X - kHOTSPOT_TOLERANCE && angleCurrent.x < kHOTSPOT_2_X + kHOTSPOT_TOLERANCE
                && angleCurrent.y < kHOTSPOT_2_Y + kHOTSPOT_TOLERANCE && angleCurrent.y > kHOTSPOT_2_Y - kHOTSPOT_TOLERANCE && mIs3D) {
            prevcamtimer += 1;
            prevCamTimerPlane.setIdentifier(kRENDER);
            prevCamTimerPlane.loadTexture(mContext, ImageOperations.ProgressBitmap(Color.parseColor("#a6a6a6"),
                    Color.parseColor("#474747"), Color.parseColor("#474747"), 128, 128, ((float) prevcamtimer / (float) changeCamMax), -90));

            if (prevcamtimer == changeCamMax) {
                gotopreviouscam();
                prevCamTimerPlane.setIdentifier(kNO_RENDER);
            }
        } else {
            prevcamtimer = 0;
            prevCamTimerPlane.setIdentifier(kNO_RENDER);
        }
    }

    @Override
    public void gotonextcam() {
    }

    @Override
    public void gotopreviouscam() {
    }

    @Override
    public void drawFrame() {
        // The collision test runs before the clear below, so its single-plane renders are wiped
        // before the visible frame is drawn.
        if (collisionTesting && !ending) {
            hotspotCollisionTest();
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        if (!ending) {
            checkPrevNextHotspot();
            // In 3D the left eye is drawn here and the right-eye viewport is then left set for the
            // shared drawObjects call below; both eyes use the same angle and projection.
            if (mIs3D) {
                GLES20.glViewport(0, 0, width / 2, height);
                GLES20.glScissor(0, 0, width / 2, height);
                calcProjectionMatrix();
                drawObjects();
                GLES20.glViewport(width / 2, 0, width / 2, height);
                GLES20.glScissor(width / 2, 0, width / 2, height);
                calcProjectionMatrix();
            } else {
                GLES20.glViewport(0, 0, width, height);
                GLES20.glScissor(0, 0, width, height);
                calcProjectionMatrix();
            }

            drawObjects();
        }
    }

    private void drawObjects() {
        // Every object is prepared, but only negative identifiers are drawn, plus kRENDER planes
        // in 3D when the song has more than one camera; song hotspots (1..n) and kNO_RENDER planes
        // are not drawn here.
        for (MTBaseObject obj : objects) {
            obj.setViewAngle(angleCurrent);
            obj.prepare(mSurfaceMatrix);

            if (obj.getIdentifier() < 0) {
                obj.draw(false);
            } else if(mIs3D && obj.getIdentifier() == kRENDER) {
                if(mSong.getCameraCount() > 1) {
                    obj.draw(false);
                }
            }
        }
    }

    public void resetSphereOrientation(int videoIndex) {
        // Replaces the angle with the song's stored one for that camera without the setAngle
        // clamp.
        angleCurrent = mSong.getAngleForCamera(videoIndex);
    }

    public void resetSphereOrientation() {
        resetSphereOrientation(mCurrentVideo);
    }


    //***************************************************************************************************************************
    //*************************************Handling Hotspots*********************************************************************
    //***************************************************************************************************************************

    private void initializeHotspots() {
        // Blending lets the textured planes' alpha show the frame behind them.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Planes are drawn in list order, so each timer plane, added after its icon, lands on top
        // of it; timer planes start hidden until a dwell begins.
        MTPlane prevCam = new MTPlane(mContext, 0, kRENDER);

        prevCam.setPosition(new MTVector());
        prevCam.setRotation(new MTVector(0, -1, 0, true));
        prevCam.setScale(new MTVector(0.5f, 0.5f, 0.5f));
        prevCam.setViewAngle(angleCurrent);
        prevCam.loadTexture(mContext, R.drawable.hotspot);

        objects.add(prevCam);

        prevCamTimerPlane = new MTPlane(mContext, 0, kNO_RENDER);
        prevCamTimerPlane.setPosition(new MTVector());
        prevCamTimerPlane.setRotation(new MTVector(0, -1, 0, true));
        prevCamTimerPlane.setScale(new MTVector(0.05f, 0.4f, 1.0f));
        prevCamTimerPlane.setViewAngle(angleCurrent);

        objects.add(prevCamTimerPlane);

        MTPlane nextCam = new MTPlane(mContext, 0, kRENDER);

        nextCam.setPosition(new MTVector());
        nextCam.setRotation(new MTVector(0, 1, 0, true));
        nextCam.setScale(new MTVector(0.5f, 0.5f, 0.5f));
        nextCam.setViewAngle(angleCurrent);
        nextCam.loadTexture(mContext, R.drawable.hotspot_left);

        objects.add(nextCam);

        nextCamTimerPlane = new MTPlane(mContext, 0, kNO_RENDER);
        nextCamTimerPlane.setPosition(new MTVector());
        nextCamTimerPlane.setRotation(new MTVector(0, 1, 0, true));
        nextCamTimerPlane.setScale(new MTVector(0.05f, 0.4f, 1.0f));
        nextCamTimerPlane.setViewAngle(angleCurrent);

        objects.add(nextCamTimerPlane);

        // Song hotspot planes get identifiers 1..count so a hit maps back to hotspot index
        // identifier - 1; hotspotEnabled is only set when at least one exists, which gates
        // testCollision.
        if (mSong.getHotspotCount() > 0) {
            for (int i = 0; i < mSong.getHotspotCount(); i++) {
                MTPlane plane = new MTPlane(mContext, 0, i + 1);
                MTHotspot s = mSong.getHotspot(i);

                plane.setPosition(s.getPosition());
                plane.setRotation(s.getRotation());
                plane.setScale(s.getScale());
                plane.setViewAngle(angleCurrent);

                objects.add(plane);
            }

            hotspotEnabled = true;
        }
    }

    /**
     * Gaze targets and tolerance, in the same degrees as angleCurrent.
     */
    final float kHOTSPOT_1_X = 260, kHOTSPOT_1_Y = -40, kHOTSPOT_2_X = 80, kHOTSPOT_2_Y = -40, kHOTSPOT_TOLERANCE = 17;
    private MTPlane prevCamTimerPlane, nextCamTimerPlane;

    // Frames spent looking at the next/previous camera hotspot
    int nextcamtimer = 0, prevcamtimer = 0;
    final int changeCamMax = 75;
    // Plane identifiers: rendered in 3D mode / not rendered
    final int kRENDER = 101, kNO_RENDER = 102;

    private boolean isTouching = true;
    private boolean disabledDirectorsCut = false;
    final static boolean RENDER_HOTSPOTS = false;
    protected boolean hotspotEnabled = false;
    protected boolean collisionTesting = false;
    int mX = 0, mY = 0;
    /**
     * Lock shared by testCollision and hotspotCollisionTest over collisionTesting, mX and mY.
     */
    private final Object mCollisionTestObject = new Object();

    protected ArrayList<MTBaseObject>	objects	= new ArrayList<MTBaseObject>();

    @Override
    public synchronized void testCollision(float X, float Y) {
        synchronized(mCollisionTestObject) {
            if(hotspotEnabled) {
                collisionTesting = true;
                mX = (int) X;
                mY = (int) Y;
            }
        }
    }

    // draws each of the song's hotspot planes alone in the collision colour and reads the tapped pixel
    private void hotspotCollisionTest() {
        synchronized(mCollisionTestObject) {
            // Cleared first so one tap is tested on one frame only.
            collisionTesting = false;
            // In 3D only the left-eye viewport is used for the test.
            GLES20.glViewport(0, 0, mIs3D ? width / 2 : width, height);
            calcProjectionMatrix();
            for (MTBaseObject obj : objects) {
                if (obj.getIdentifier() > 0 && obj.getIdentifier() <= mSong.getHotspotCount()) {
                    // Clearing before each plane makes the read pixel reflect that plane alone;
                    // the first hit ends the loop, so earlier planes win where they overlap.
                    GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                    obj.setViewAngle(angleCurrent);
                    obj.prepare(mSurfaceMatrix);
                    obj.draw(true);
                    if (hotspotTouchTest()) {
                        mOnMTGLRendererEvent.onHotspotHitSuccesfully(obj.getIdentifier() - 1);
                        break;
                    }
                }
            }
        }
    }

    protected boolean hotspotTouchTest() {
        // Reads one RGBA pixel; GL rows count from the bottom, so with height 1080 a tap at y 100
        // reads row 980, and in 3D a tap at x 1200 reads column 600 of the left eye.
        ByteBuffer buffer = ByteBuffer.allocateDirect(1 * 1 * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(mIs3D ? mX / 2 : mX, height - mY, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        // A hit needs red, green and blue all at 255; alpha is ignored.
        return buffer.get(0) == (byte)0xFF && buffer.get(1) == (byte)0xFF && buffer.get(2) == (byte)0xFF;
    }

    @Override
    public void playPause(boolean pause) {

    }

    @Override
    public void init() {
        // VOD songs get 4000, others 250.
        CHANGE_LAG = mSong.getVOD() ? 4000 : 250;

        if(mIs3D) {
            mFOV = 120.0f;
        }
    }

    /**
     * Held in nanoseconds: a player position of 2500 ms becomes 2,500,000,000 and
     * getCurrentPosition divides back to 2500, which lets SurfaceTexture nanosecond timestamp
     * deltas be added directly.
     */
    long mCurrentPosition = 0;
    final long POSITION_NOT_SET = -1000000;
    long positionOffset = POSITION_NOT_SET;
    long startTime = 0, previousPosition = 0;
    boolean mGaveCurrentPositionForFrame = false;
    boolean mHasCamChanged = false;

    @Override
    public void prepareFrame() {
        // Clears the per-frame cache only when a player exists and the view is neither seeking nor
        // ending, so otherwise the last position keeps being returned.
        if ((mMediaPlayerAudio != null || mMediaPlayerVideo != null) && !mSeeking && !ending) {
            if(inited) {
                if(clipDuration == -100 && mMediaPlayerAudio != null)
                    clipDuration = mMediaPlayerAudio.getDuration();
                mGaveCurrentPositionForFrame = false;
            }
        }
    }

    @Override
    public long getCurrentPosition(boolean force) {
        // Within one frame the cached value is reused unless force is set; a live song with a
        // video player reads the video clock, otherwise the audio player is used, and with neither
        // the old value is returned.
        if(mGaveCurrentPositionForFrame && !force) {
            //Do nothing
        } else {
            if(mMediaPlayerVideo != null && mSong.getLIVE()) {
                mCurrentPosition = (((long)mMediaPlayerVideo.getCurrentPosition()) * 1000) * 1000;
            } else if(mMediaPlayerAudio != null) {
                mCurrentPosition = (((long)mMediaPlayerAudio.getCurrentPosition()) * 1000) * 1000;
            }

            mGaveCurrentPositionForFrame = true;
        }
        return mCurrentPosition / 1000 / 1000;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Advances the position by frame timestamp deltas; once previousPosition is set and no
        // offset exists, the audio position becomes the offset, and with previousPosition at zero
        // and an offset present the position is re-read from the player.
        if (mMediaPlayerAudio != null && !mChangingCamera && !mSeeking) {
            long temp = surfaceTexture.getTimestamp() - previousPosition;

            if(previousPosition > 0 && positionOffset == POSITION_NOT_SET) {
                positionOffset = (((long)mMediaPlayerAudio.getCurrentPosition()) * 1000) * 1000;
                mCurrentPosition += positionOffset;
            } else if(previousPosition == 0 && positionOffset > 0) {
                getCurrentPosition(true);
            }

            if (previousPosition > 0)
                mCurrentPosition += temp;
        }
    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public void setSeeking(boolean seeking) {
        mSeeking = seeking;
    }
    @Override
    public void seekToProgress(float progress) {
        // Marking seeking halts seek-bar reports, position updates and director's cut steps;
        // zeroing previousPosition makes onFrameAvailable re-read the player.
        mSeeking = true;
        previousPosition = 0;
    }

    @Override
    public void seekToTime(int time) {
        // Converts ms to a fraction of the clip, e.g. 30000 of 120000 gives 0.25.
        seekToProgress((float)time / (float)clipDuration);
    }

    @Override
    public void decodeWaitNewImage(long timeStamp) {

    }

    @Override
    public void changeToCameraFromTouch(int cam) {
        changeToCamera(cam);
    }

    @Override
    public void changeToCamera(int cameraNo) {
        // Only notifies the listener at this level.
        mOnMTGLRendererEvent.onCameraChanging();
    }

    @Override
    public void changeToCameraComplete(int cam) {
        mOnMTGLRendererEvent.onCameraChanged(cam);
        // A startTime recorded within the last 3000 ms is cleared; older or unset ones stay.
        long dif = System.currentTimeMillis() - startTime;
        if(dif >= 0 && dif <= 3000 && startTime != 0)
            startTime = 0;
    }
    @Override
    public void viewMustEnd() {
        // Once set, frames are only cleared to black and seek-bar reports, collision tests and
        // director's cut steps stop.
        ending = true;
    }

    Timer directorsTimer;

    @Override
    public void playDirectorsCut(final MovementRecorderAndPlayback recording) {
        // Any running replay is cancelled so only one Timer drives it; the new one starts at once
        // and repeats every TIMEOUT_MS_ONE_FRAME ms on the Timer thread, not the GL thread.
        isTouching = false;
        if (directorsTimer != null) {
            directorsTimer.cancel();
        }
        directorsTimer = new Timer();
        directorsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                followDirectorsCut(recording);
            }
        }, 0, TIMEOUT_MS_ONE_FRAME);
    }

    // the view and the camera follow the recording along the playback time, until the user touches the view
    private void followDirectorsCut(MovementRecorderAndPlayback recording) {
        // setTouching(true) sets disabledDirectorsCut and nothing here clears it, so after a touch
        // any replay stops on its next tick.
        if (isTouching || disabledDirectorsCut || ending) {
            directorsTimer.cancel();
            return;
        }
        if (!inited || mChangingCamera || mSeeking) {
            return;
        }
        // Forced read so the recording is looked up at the live position in seconds.
        float time = getCurrentPosition(true) / 1000f;
        MovementRecorderAndPlayback.MovementPoint point = recording.getMovementPointForTime(time);
        setAngle(new MTVector(point.getX(), point.getY(), 0));
        // A larger recorded scale gives a narrower field of view, then setFOV clamps it.
        setFOV(BASESCALE / point.getScale());
        int camera = recording.getCameraChangeForTime(time, MovementRecorderAndPlayback.CURRENT_CAMERA_CHANGE).getCamera();
        // A camera change is requested only when the recording's camera differs from the current
        // one.
        if (camera != mCurrentVideo) {
            changeToCamera(camera);
        }
    }

    @Override
    public void setTouching(boolean touching) {
        isTouching = touching;
        if (touching) {
            disabledDirectorsCut = true;
        }
    }

    @Override
    public int getCamera() {
        return mCurrentVideo;
    }

    public void release() {
        // Each resource is nulled after release so a repeated call skips it; cancelling the Timer
        // again has no effect.
        if (mMediaPlayerAudio != null) {
            mMediaPlayerAudio.reset();
            mMediaPlayerAudio.release();
            mMediaPlayerAudio = null;
        }
        if (mMediaPlayerVideo != null) {
            mMediaPlayerVideo.reset();
            mMediaPlayerVideo.release();
            mMediaPlayerVideo = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (directorsTimer != null) {
            directorsTimer.cancel();
        }
    }

    @Override
    public boolean isInitialized() {
        return inited;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isChangingCam() {
        return mChangingCamera;
    }
}
