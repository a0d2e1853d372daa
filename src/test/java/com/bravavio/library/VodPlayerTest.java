/*
 * These Robolectric tests drive the 360 player activity through the Player test helpers, which
 * register media URLs, start the activity for a song and read back each MediaPlayer and the
 * renderer. Each test then checks the URL each player was given and its shadow state. The first
 * test is one session in a fixed order (start, camera change, seek, pause and resume, end), so
 * each step relies on the state the step before left. The third test calls the buffering listener
 * by hand with real Thread.sleep gaps between calls, so it depends on wall-clock time. Media names
 * append a suffix to URL, such as _C0.mp3 for the audio and _C1.mp4 for the first camera.
 */
package com.bravavio.library;

import static com.bravavio.library.Player.audio;
import static com.bravavio.library.Player.frame;
import static com.bravavio.library.Player.source;
import static com.bravavio.library.Player.url;
import static com.bravavio.library.Player.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;

import com.bravavio.library.renderer.MTGLRendererMediaPlayers;
import com.bravavio.library.song.MTSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {
    /**
     * Base of every media URL. The tests show the camera index runs one below the file number:
     * index 0 plays _C1.mp4 and index 1 plays _C2.mp4.
     */
    private static final String URL = "http://videos.example/song401";

    @Test
    public void playsAudioAndCameraChangesCameraSeeksPausesAndEnds() {
        Player.media(URL + "_C0.mp3", URL + "_C1.mp4", URL + "_C2.mp4");
        ActivityController<MTThreesixtyActivity> controller = Player.start(Player.song(URL, 3, false));
        MTThreesixtyActivity player = controller.get();

        // Audio and video are separate files here, and the test expects the renderer that works
        // with MediaPlayers.
        assertTrue(Player.renderer(player) instanceof MTGLRendererMediaPlayers);
        assertEquals(url(URL + "_C0.mp3"), source(audio(player)));
        assertEquals(url(URL + "_C1.mp4"), source(video(player)));
        assertEquals(State.STARTED, shadowOf(audio(player)).getState());
        assertEquals(State.STARTED, shadowOf(video(player)).getState());
        // The highlighted camera is only asserted after frame has run, both here and after the
        // camera change.
        frame(player);
        assertEquals("C1", Player.highlighted(player));

        // a camera button: changing, the new camera's video prepared off the UI thread, changed
        Player.tapCamera(player, 1);
        // Straight after the tap the video player is expected to be preparing, before any queued
        // work has run.
        assertEquals(State.PREPARING, shadowOf(video(player)).getState());
        // Running pending work without moving the clock is expected to show the progress bar and
        // already point the video at _C2.mp4. Only after 100 more ms and a frame do the bar hide
        // and the highlight move to C2.
        Player.idle(0);
        assertEquals(View.VISIBLE, player.findViewById(R.id.threesixty_progressbar).getVisibility());
        assertEquals(url(URL + "_C2.mp4"), source(video(player)));
        Player.idle(100);
        frame(player);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.threesixty_progressbar).getVisibility());
        assertEquals("C2", Player.highlighted(player));
        // Camera index 1 plays the file numbered C2.
        assertEquals(1, Player.renderer(player).getCamera());

        // seeking seeks the audio, then restarts the camera at the audio's position
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.threesixty_seekbar);
        // The test expects progress 500 to land at least halfway through Player.DURATION.
        seekBar.setProgress(500);
        // setProgress alone does not call onStopTrackingTouch. It is called by reflection so the
        // seek runs as it would when the thumb is released.
        ReflectionHelpers.callInstanceMethod(seekBar, "onStopTrackingTouch");
        Player.idle(100);
        int audioPosition = audio(player).getCurrentPosition();
        assertTrue(audioPosition >= Player.DURATION / 2);
        // The video is expected within 500 ms of the audio position plus 4000. For example, audio
        // at 30000 puts the video between 33501 and 34499.
        assertTrue(Math.abs(video(player).getCurrentPosition() - (audioPosition + 4000)) < 500);
        frame(player);

        // the activity pauses and resumes both players
        controller.pause();
        assertEquals(State.PAUSED, shadowOf(audio(player)).getState());
        assertEquals(State.PAUSED, shadowOf(video(player)).getState());
        controller.resume();
        assertEquals(State.STARTED, shadowOf(audio(player)).getState());
        assertEquals(State.STARTED, shadowOf(video(player)).getState());

        // the end of the audio ends playback and closes the player
        Player.idle(Player.DURATION);
        assertTrue(player.isFinishing());
    }

    @Test
    public void nextCameraWrapsToTheFirst() {
        Player.media(URL + "_C0.mp3", URL + "_C1.mp4", URL + "_C2.mp4");
        MTThreesixtyActivity player = Player.start(Player.song(URL, 2, false)).get();
        frame(player);
        Player.tapCamera(player, 1);
        Player.idle(100);
        frame(player);

        // From camera 1 of a two-camera song, the next camera wraps to 0, and the video goes back
        // to _C1.mp4.
        Player.renderer(player).gotonextcam();
        assertEquals(0, Player.renderer(player).getCamera());
        assertEquals(url(URL + "_C1.mp4"), source(video(player)));
    }

    @Test
    public void steadyBufferingSwitchesToTheHigherQualityAndLowBufferingBack() throws Exception {
        // Quality URLs put _360 or _720 before the camera suffix.
        Player.media(URL + "_C0.mp3", URL + "_360_C1.mp4", URL + "_720_C1.mp4");
        MTSong song = Player.song(URL, 2, false);
        song.addQuality(360);
        song.addQuality(720);
        song.setmDefaultQuality(360);
        MTThreesixtyActivity player = Player.start(song).get();
        assertEquals(url(URL + "_360_C1.mp4"), source(video(player)));
        frame(player);

        // The listener is read from MediaPlayer's private field so the test can report buffering
        // percentages directly.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(video(player), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(video(player), 70);
        Thread.sleep(2000);
        // Two 70% reports about 2 s apart are expected to keep the 360 file.
        buffering.onBufferingUpdate(video(player), 70);
        assertEquals(url(URL + "_360_C1.mp4"), source(video(player)));
        Thread.sleep(2100);
        // A third 70% report, about 4.1 s after the first, is expected to switch to the 720 file
        // without closing the player.
        buffering.onBufferingUpdate(video(player), 70);
        assertEquals(url(URL + "_720_C1.mp4"), source(video(player)));
        assertFalse(player.isFinishing());

        Player.idle(100);
        frame(player);
        // Two 10% reports about 4.1 s apart are expected to bring the video back to the 360 file.
        buffering.onBufferingUpdate(video(player), 10);
        Thread.sleep(4100);
        buffering.onBufferingUpdate(video(player), 10);
        assertEquals(url(URL + "_360_C1.mp4"), source(video(player)));
    }
}
