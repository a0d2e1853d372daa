/*
 * Helpers shared by the player tests. They build songs, register media with Robolectric's
 * MediaPlayer shadow and start MTThreesixtyActivity from an intent. They also play the GL thread's
 * part by calling the renderer's surface and draw callbacks directly. Private fields of the
 * activity and renderer are read by reflection. The main looper's clock is advanced by hand, so
 * media preparation and posted work run only when a test calls idle or frame.
 */
package com.bravavio.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravavio.library.objects.MTVector;
import com.bravavio.library.renderer.MTGLRendererBase;
import com.bravavio.library.song.MTSong;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** Test helpers for the player: songs as VLModel builds them, media for their URLs, and the GL thread's part. */
public final class Player {
    /**
     * One minute in milliseconds. It is the length of each media registered by media, and the
     * tests use it to turn seek-bar progress into time.
     */
    public static final int DURATION = 60000;

    /** A song as VLModel.pushBravavioViewController builds it. */
    public static MTSong song(String url, int cameras, boolean live) {
        MTSong song = new MTSong();
        song.setCameraCount(cameras);
        song.setVideoURL(url);
        song.setLIVE(live);
        song.setVOD(!live);
        // Eight angles, one for each camera up to eight, each with yaw 90.
        ArrayList<MTVector> angles = new ArrayList<MTVector>();
        for (int i = 0; i < 8; i++) {
            angles.add(new MTVector(90, 0, 0));
        }
        song.setAngles(angles);
        return song;
    }

    /** Registers a minute of media, ready after 100 ms, for each URL. */
    public static void media(String... urls) {
        for (String url : urls) {
            // The media lasts DURATION, and the 100 is the delay in milliseconds before it reports
            // being prepared.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION, 100));
        }
    }

    /** Starts the player with the song as VLModel does, and plays the GL thread's start on its renderer. */
    public static ActivityController<MTThreesixtyActivity> start(MTSong song) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTThreesixtyActivity.class);
        // The song is passed as a Parcelable under this key.
        intent.putExtra("com.bravavio.library.song", (Parcelable) song);
        // setup takes the activity through create, start, post-create, resume and becoming
        // visible.
        ActivityController<MTThreesixtyActivity> player = Robolectric.buildActivity(MTThreesixtyActivity.class, intent).setup();
        MTGLRendererBase renderer = renderer(player.get());
        // The surface callbacks give the renderer an 800 by 480 surface. The 500 ms idle then lets
        // the media, ready after 100 ms, be prepared and started.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        idle(500);
        return player;
    }

    public static MTGLRendererBase renderer(MTThreesixtyActivity activity) {
        return ReflectionHelpers.getField(activity, "mRenderer");
    }

    public static MediaPlayer audio(MTThreesixtyActivity activity) {
        return ReflectionHelpers.getField(renderer(activity), "mMediaPlayerAudio");
    }

    public static MediaPlayer video(MTThreesixtyActivity activity) {
        return ReflectionHelpers.getField(renderer(activity), "mMediaPlayerVideo");
    }

    public static DataSource source(MediaPlayer player) {
        return shadowOf(player).getDataSource();
    }

    public static DataSource url(String url) {
        return DataSource.toDataSource(url);
    }

    /** A decoded frame reaches the surface texture, then the GL thread draws. */
    public static void frame(MTThreesixtyActivity activity) {
        MTGLRendererBase renderer = renderer(activity);
        // onFrameAvailable is called only once the renderer has made its surface texture, so
        // before that a frame is a draw alone.
        SurfaceTexture texture = ReflectionHelpers.getField(renderer, "mSurfaceTexture");
        if (texture != null) {
            renderer.onFrameAvailable(texture);
        }
        renderer.onDrawFrame(null);
        // Runs any main-thread work the draw posted.
        idle(0);
    }

    public static void idle(int millis) {
        // Advances the paused main looper's clock, running the tasks and delayed callbacks that
        // fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The label of the highlighted camera button. */
    public static String highlighted(MTThreesixtyActivity activity) {
        LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.threesixty_camera_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            // The highlighted button is the one whose text is opaque black; the method returns
            // null when no button is.
            if (button.getCurrentTextColor() == 0xFF000000) {
                return button.getText().toString();
            }
        }
        return null;
    }

    public static void tapCamera(MTThreesixtyActivity activity, int index) {
        ((LinearLayout) activity.findViewById(R.id.threesixty_camera_buttons)).getChildAt(index).performClick();
    }
}
