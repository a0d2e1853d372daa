/*
 * Checks playback of a recorded view path. A JSON recording of moves and camera changes is written
 * where the player reads it, and a song is started with media for its sound and two cameras. The
 * GL thread's draws are then stepped until the renderer's yaw and camera match. The first test
 * follows the recording, seeks, then touches the view and expects later seeks to leave it alone;
 * the second reads points and changes straight from MovementRecorderAndPlayback.
 */
package com.bravavio.library;

import static com.bravavio.library.Player.frame;
import static com.bravavio.library.Player.source;
import static com.bravavio.library.Player.url;
import static com.bravavio.library.Player.video;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.bravavio.library.recorderplayback.MovementRecorderAndPlayback;
import com.bravavio.library.renderer.IMTGLRendererBase;
import com.bravavio.library.renderer.MTGLRendererBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DirectorsCutTest {
    private static final String SONG = "song701";

    private static void record(String song, String recording) throws Exception {
        // The file sits in a folder named by the app's package on external storage, is named after
        // the song with a .json suffix, and is written as UTF-16.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + RuntimeEnvironment.getApplication().getPackageName(), song + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), recording.getBytes(StandardCharsets.UTF_16));
    }

    /** Plays until the view has the yaw on the camera, not changing (or for 5 s): the recording's timer runs, the GL thread draws. */
    private static void playUntil(MTThreesixtyActivity player, float yaw, int camera) throws Exception {
        MTGLRendererBase renderer = Player.renderer(player);
        // At most 100 passes of 50 ms, about 5 s. The loop goes on while the yaw is more than 0.01
        // off, the camera differs or a change is under way; it asserts nothing and leaves that to
        // the caller.
        for (int i = 0; i < 100 && (Math.abs(renderer.getAngle().x - yaw) > 0.01f || renderer.getCamera() != camera || renderer.isChangingCam()); i++) {
            Thread.sleep(50);
            frame(player);
        }
    }

    @Test
    public void theViewAndCameraFollowTheRecordingUntilTheUserTouchesTheView() throws Exception {
        // points are recorded as (y, x) and turned; the last point and change only close the recording
        String recording = "{\"MovesKey\": ["
                + "{\"time\": 0, \"x\": 20, \"y\": -10, \"scale\": 1.0},"
                + "{\"time\": 30, \"x\": 30, \"y\": -100, \"scale\": 1.25},"
                + "{\"time\": 1000, \"x\": 0, \"y\": 0, \"scale\": 1.0}],"
                + "\"ChangesKey\": [{\"time\": 0, \"camera\": 0}, {\"time\": 20, \"camera\": 1},"
                + "{\"time\": 1000, \"camera\": 0}, {\"time\": 2000, \"camera\": 0}]}";
        record(SONG, recording);
        Player.media(SONG + "_C0.mp3", SONG + "_C1.mp4", SONG + "_C2.mp4");
        MTThreesixtyActivity player = Player.start(Player.song(SONG, 2, false)).get();
        MTGLRendererBase renderer = Player.renderer(player);
        frame(player);

        // The first point, x 20 and y -10, is expected to give yaw 10 and pitch -20, so yaw is the
        // negated y and pitch the negated x; its scale of 1.0 leaves the field of view at
        // BASESCALE.
        playUntil(player, 10, 0);
        assertEquals(10f, renderer.getAngle().x, 0.01f);
        assertEquals(-20f, renderer.getAngle().y, 0.01f);
        assertEquals(IMTGLRendererBase.BASESCALE, renderer.getFOV(), 0.01f);
        assertEquals(0, renderer.getCamera());

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.threesixty_seekbar);
        // Progress is scaled from milliseconds, here 31000 of the 60000 ms duration; the test
        // expects this place to select the point at time 30 and the change to camera 1 at time 20.
        seekBar.setProgress(31000 * seekBar.getMax() / Player.DURATION);
        ReflectionHelpers.callInstanceMethod(seekBar, "onStopTrackingTouch");
        Player.idle(100);
        frame(player);
        playUntil(player, 100, 1);
        assertEquals(100f, renderer.getAngle().x, 0.01f);
        assertEquals(-30f, renderer.getAngle().y, 0.01f);
        // A scale of 1.25 narrows the field of view to BASESCALE / 1.25.
        assertEquals(IMTGLRendererBase.BASESCALE / 1.25f, renderer.getFOV(), 0.01f);
        assertEquals(1, renderer.getCamera());
        // Camera 1 plays the file suffixed _C2, since _C0 holds the sound.
        assertEquals(url(SONG + "_C2.mp4"), source(video(player)));

        // a touch hands the view to the user: a seek back no longer moves it
        long now = SystemClock.uptimeMillis();
        player.findViewById(R.id.threesixty_surface_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        seekBar.setProgress(0);
        ReflectionHelpers.callInstanceMethod(seekBar, "onStopTrackingTouch");
        Player.idle(100);
        // Six draws give the recording time to act; yaw and camera must still hold the values from
        // before the touch.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            frame(player);
        }
        assertEquals(100f, renderer.getAngle().x, 0.01f);
        assertEquals(1, renderer.getCamera());
    }

    @Test
    public void theRecordingGivesThePointAndCameraOfTheTimeUpToTheLast() throws Exception {
        // Time 15 lies past the last point at 10, and 31 and 41 fall after the changes at 20 and
        // 40, so each lookup is expected to return the latest entry at or before its time; the
        // point's x, 20, is the recorded y negated.
        record("song702", "{\"MovesKey\": [{\"time\": 0, \"x\": 0, \"y\": -10, \"scale\": 1.0},"
                + "{\"time\": 10, \"x\": 0, \"y\": -20, \"scale\": 1.0}],"
                + "\"ChangesKey\": [{\"time\": 0, \"camera\": 0}, {\"time\": 20, \"camera\": 1}, {\"time\": 40, \"camera\": 2}]}");
        MovementRecorderAndPlayback recording = new MovementRecorderAndPlayback(Robolectric.buildActivity(Activity.class).get(), Player.song("song702", 2, false));

        assertEquals(20f, recording.getMovementPointForTime(15).getX(), 0.01f);
        assertEquals(1, recording.getCameraChangeForTime(31, MovementRecorderAndPlayback.CURRENT_CAMERA_CHANGE).getCamera());
        assertEquals(2, recording.getCameraChangeForTime(41, MovementRecorderAndPlayback.CURRENT_CAMERA_CHANGE).getCamera());
    }
}
