/*
 * Declares the contract for an OpenGL video renderer that also listens for new SurfaceTexture
 * frames. An implementation exposes the Surface that MP4FrameExtractor decodes into, receives each
 * decoded timestamp through decodeWaitNewImage, handles seeking, pausing, view angle, field of
 * view and camera switches, and reports back through OnMTGLRendererEvent.
 */
package com.bravavio.library.renderer;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.bravavio.library.objects.MTVector;
import com.bravavio.library.recorderplayback.MovementRecorderAndPlayback;

public interface IMTGLRendererBase extends SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {

    public float BASESCALE = 90;
    float getFOV();
    MTVector getAngle();
    long getCurrentPosition(boolean force);
    int getCamera();
    int getHeight();
    int getWidth();
    Surface getSurface();
    boolean isInitialized();

    void init();

    /**
     * Fields in an interface are implicitly public, static and final, so these are constants even
     * without final.
     */
    public static boolean ALIGN = false;
    public static int HOTSPOT_FOUNT = -100;
    public static int TIMEOUT_MS = 2500;
    public static int TIMEOUT_MS_ONE_FRAME = 40;
    /**
     * Derived from the 40 ms frame: half is 20 and a quarter is 10.
     */
    public static int TIMEOUT_MS_HALF_FRAME = TIMEOUT_MS_ONE_FRAME/2;
    public static int TIMEOUT_MS_QUART_FRAME = TIMEOUT_MS_HALF_FRAME/2;
    /**
     * 40 × 4 × 1000 = 160000; EIGHTFRAMES below is 40 × 8 × 1000 = 320000.
     */
    public static int FOURFRAMES = TIMEOUT_MS_ONE_FRAME * 4 * 1000;
    public static int EIGHTFRAMES = TIMEOUT_MS_ONE_FRAME * 8 * 1000;
    void seekToTime(int time);


    void setAngle(MTVector inputAngle);
    void seekToProgress(float progress);
    void prepareFrame();
    void drawFrame();
    void decodeWaitNewImage(final long sampleTime);

    void setOnMTGLRendererEvent(OnMTGLRendererEvent event);
    /**
     * Callbacks an implementation fires toward its host, registered through
     * setOnMTGLRendererEvent.
     */
    public static interface OnMTGLRendererEvent {
        public void onSeeked();
        public void onHotspotHitSuccesfully(int which);
        public void onSeekBarUpdate(float progress, float duration);
        public void disableSeekBar();
        public void onCompletedPlaying();
        public void onCameraChanged(int camera);
        void onCameraChanging();
    }
    public void playPause(boolean pause);

    boolean isChangingCam();

    void setIs3D(boolean view3D);
    void setFOV(float degree);

    void setSeeking(boolean isSeeking);

    void testCollision(float screenX, float screenY);


    void changeToCamera(final int cam);
    void gotonextcam();

    void gotopreviouscam();

    void viewMustEnd();
    void changeToCameraFromTouch(final int cam);
    void changeToCameraComplete(final int origincam);
    boolean isPaused();

    void playDirectorsCut(MovementRecorderAndPlayback recording);
    void setTouching(boolean touching);

}
