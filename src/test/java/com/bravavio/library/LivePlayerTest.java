/*
 * Tests live songs, where each camera streams from the song's URL with the camera's number,
 * counted from 1, put before '@'. Camera 0 plays cam1 and camera 1 plays cam2. Playback uses the
 * live-streaming renderer and hides the seek bar. A camera change is expected to finish on the new
 * stream's first frame, and a stream error or a stream that can't be opened closes the player.
 */
package com.bravavio.library;

import static com.bravavio.library.Player.source;
import static com.bravavio.library.Player.url;
import static com.bravavio.library.Player.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.bravavio.library.renderer.MTGLRendererLiveStreaming;
import com.bravavio.library.song.MTSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    private static final String URL = "http://live.example/stage/cam@stream.m3u8";

    @Test
    public void liveStreamsTheCameraAroundTheAtSwitchesCameraAndEndsOnAnError() {
        Player.media("http://live.example/stage/cam1@stream.m3u8", "http://live.example/stage/cam2@stream.m3u8");
        MTSong song = Player.song(URL, 2, true);
        // The test expects the change to camera 1 to turn the view to this yaw.
        song.getAngleForCamera(1).x = 45;
        MTThreesixtyActivity player = Player.start(song).get();

        assertTrue(Player.renderer(player) instanceof MTGLRendererLiveStreaming);
        assertEquals(url("http://live.example/stage/cam1@stream.m3u8"), source(video(player)));
        assertEquals(State.STARTED, shadowOf(video(player)).getState());
        assertEquals(View.GONE, player.findViewById(R.id.threesixty_seekbar).getVisibility());

        Player.tapCamera(player, 1);
        assertEquals(url("http://live.example/stage/cam2@stream.m3u8"), source(video(player)));
        // 200 ms covers the 100 ms the stream takes to be ready, after which it is expected to be
        // playing.
        Player.idle(200);
        assertEquals(State.STARTED, shadowOf(video(player)).getState());
        // the change completes with the new stream's first frame
        Player.frame(player);
        assertEquals(45f, Player.renderer(player).getAngle().x, 0.01f);
        assertEquals("C2", Player.highlighted(player));
        assertFalse(Player.renderer(player).isChangingCam());

        // An error from the video player is expected to close the player once the main looper
        // runs.
        shadowOf(video(player)).invokeErrorListener(1, -1004);
        Player.idle(0);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aCameraWhoseStreamCantBeOpenedEndsThePlayer() {
        Player.media("http://live.example/stage/cam1@stream.m3u8");
        // Only the first camera's stream is registered, and opening the second throws, so the tap
        // to camera 1 is expected to close the player.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://live.example/stage/cam2@stream.m3u8"), new IOException("no stream"));
        MTThreesixtyActivity player = Player.start(Player.song(URL, 2, true)).get();

        Player.tapCamera(player, 1);
        Player.idle(0);
        assertTrue(player.isFinishing());
    }
}
