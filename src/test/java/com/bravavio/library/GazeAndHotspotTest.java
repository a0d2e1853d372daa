/*
 * Tests hotspot picking, which reads a pixel back from GL. PixelGLES20 replaces GLES20 so that a
 * read pixel is white when it falls in the screen box of the last draw in white. The first test
 * turns on 3D and holds the view on a yaw for a count of draws to change camera by gaze. The
 * second taps hotspots placed left and right of the centre and expects the matching camera. Taps
 * use screen coordinates on the 800 by 480 surface that Player.start gives the renderer.
 */
package com.bravavio.library;

import static com.bravavio.library.Player.frame;
import static com.bravavio.library.Player.source;
import static com.bravavio.library.Player.url;
import static com.bravavio.library.Player.video;
import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravavio.library.objects.MTHotspot;
import com.bravavio.library.objects.MTVector;
import com.bravavio.library.renderer.MTGLRendererBase;
import com.bravavio.library.song.MTSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GazeAndHotspotTest.PixelGLES20.class)
public class GazeAndHotspotTest {
    private static final String URL = "http://videos.example/song402";

    /**
     * glReadPixels reads nothing here; this stands in for the pixel: a pixel is white when the
     * last draw in the collision colour (glUniform4f 1,1,1,1) covers it, its vertices (from
     * glVertexAttribPointer) projected by its matrix (glUniformMatrix4fv) into the viewport.
     */
    @Implements(GLES20.class)
    public static class PixelGLES20 extends ShadowGLES20 {
        /**
         * State shared by the shadow calls: the last matrix, the viewport, the position buffer,
         * whether the colour is white, and the box covered by the last white draw, which is null
         * when there is none.
         */
        private static final float[] sMatrix = new float[16];
        private static final int[] sViewport = new int[4];
        private static FloatBuffer sVertices;
        private static boolean sWhite;
        private static float[] sCovered;

        @Implementation
        protected static void glViewport(int x, int y, int width, int height) {
            sViewport[0] = x;
            sViewport[1] = y;
            sViewport[2] = width;
            sViewport[3] = height;
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            System.arraycopy(value, offset, sMatrix, 0, 16);
        }

        @Implementation
        protected static void glUniform4f(int location, float x, float y, float z, float w) {
            // Only the exact colour 1,1,1,1 counts as white; any other colour makes the draws
            // after it cover nothing.
            sWhite = x == 1 && y == 1 && z == 1 && w == 1;
        }

        @Implementation
        protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer pointer) {
            // Only a buffer at position 0 is kept, so an attribute set from a later position in
            // the same buffer doesn't replace the vertices; duplicate gives the copy its own
            // position and limit.
            if (pointer.position() == 0) {
                sVertices = ((FloatBuffer) pointer).duplicate();
            }
        }

        @Implementation
        protected static void glClear(int mask) {
            // A clear forgets the covered box, so a read after a frame without a white draw finds
            // nothing.
            sCovered = null;
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            if (!sWhite) {
                return;
            }
            float[] box = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
            float[] clip = new float[4];
            // Every fifth float starts a vertex, and its first three are taken as x, y and z; the
            // check i + 2 < limit keeps those three reads inside the buffer.
            for (int i = 0; i + 2 < sVertices.limit(); i += 5) {
                Matrix.multiplyMV(clip, 0, sMatrix, 0, new float[] { sVertices.get(i), sVertices.get(i + 1), sVertices.get(i + 2), 1 }, 0);
                // A vertex with w at or below zero is at or behind the eye. The whole draw is then
                // dropped without touching sCovered, so any earlier box stays.
                if (clip[3] <= 0) {
                    return;
                }
                // Normalized device coordinates from -1 to 1 map onto the viewport: with x at 0, a
                // width of 800 and an x offset of 0, the vertex lands at pixel 400.
                float x = sViewport[0] + (clip[0] / clip[3] + 1) / 2 * sViewport[2];
                float y = sViewport[1] + (clip[1] / clip[3] + 1) / 2 * sViewport[3];
                box = new float[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
            }
            sCovered = box;
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            // Only x and y are checked. A hit writes 0xFF to the first four bytes, and a miss
            // leaves the buffer as the caller filled it.
            if (sCovered != null && x >= sCovered[0] && x <= sCovered[2] && y >= sCovered[1] && y <= sCovered[3]) {
                ((ByteBuffer) pixels).put(0, (byte) 0xFF).put(1, (byte) 0xFF).put(2, (byte) 0xFF).put(3, (byte) 0xFF);
            }
        }
    }

    /**
     * The angle is set again before each draw, and each onDrawFrame call counts as one frame of
     * looking.
     */
    private static void look(MTGLRendererBase renderer, float yaw, float pitch, int frames) {
        for (int i = 0; i < frames; i++) {
            renderer.setAngle(new MTVector(yaw, pitch, 0));
            renderer.onDrawFrame(null);
        }
    }

    @Test
    public void lookingAtTheNextOrPreviousHotspotIn3DChangesCamera() {
        Player.media(URL + "_C0.mp3", URL + "_C1.mp4", URL + "_C2.mp4", URL + "_C3.mp4");
        MTThreesixtyActivity player = Player.start(Player.song(URL, 3, false)).get();
        MTGLRendererBase renderer = Player.renderer(player);
        frame(player);
        // Gaze changes are tested with 3D turned on.
        player.findViewById(R.id.threesixty_3d).performClick();

        // Two runs of 74 draws at yaw 260, with one draw away between them, leave camera 0, so
        // looking away restarts the count. The 75th unbroken draw then changes to camera 1, the
        // next camera, which plays _C2.
        look(renderer, 260, -40, 74);
        look(renderer, 0, 0, 1);
        look(renderer, 260, -40, 74);
        assertEquals(0, renderer.getCamera());
        look(renderer, 260, -40, 1);
        assertEquals(1, renderer.getCamera());
        assertEquals(url(URL + "_C2.mp4"), source(video(player)));

        // The new camera's media takes 100 ms to be ready, so the looper is advanced that far
        // before drawing again.
        Player.idle(100);
        frame(player);
        // From camera 1, 75 draws at yaw 80 lead back to the previous camera, 0, which plays _C1.
        look(renderer, 80, -40, 75);
        assertEquals(0, renderer.getCamera());
        assertEquals(url(URL + "_C1.mp4"), source(video(player)));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingAHotspotReportsItsIndexAndThePlayerChangesToThatCamera() {
        Player.media(URL + "_C0.mp3", URL + "_C1.mp4", URL + "_C2.mp4");
        MTSong song = Player.song(URL, 2, false);
        // two planes facing the viewer, one right and one left of the centre of the view
        song.addHotspot(new MTHotspot(new MTVector(0.6f, 0, 0), new MTVector(90, 0, 0), new MTVector(1, 1, 1)));
        song.addHotspot(new MTHotspot(new MTVector(-0.6f, 0, 0), new MTVector(90, 0, 0), new MTVector(1, 1, 1)));
        MTThreesixtyActivity player = Player.start(song).get();
        MTGLRendererBase renderer = Player.renderer(player);
        View view = player.findViewById(R.id.threesixty_surface_view);
        frame(player);
        renderer.setAngle(new MTVector(0, 0, 0));

        // Near the top middle of the 800 by 480 view neither plane is hit, so the camera stays at
        // 0.
        tap(view, 400, 60);
        renderer.onDrawFrame(null);
        assertEquals(0, renderer.getCamera());

        // Left of centre lies the second hotspot, at x -0.6, so index 1 is reported and camera 1
        // plays _C2; the pick is expected on the draw after the tap.
        tap(view, 240, 240);
        renderer.onDrawFrame(null);
        assertEquals(1, renderer.getCamera());
        assertEquals(url(URL + "_C2.mp4"), source(video(player)));

        Player.idle(100);
        frame(player);
        // The view is faced to yaw 0 again after the change so the planes lie where the earlier
        // taps found them; the right one, index 0, then gives camera 0.
        renderer.setAngle(new MTVector(0, 0, 0));
        tap(view, 560, 240);
        renderer.onDrawFrame(null);
        assertEquals(0, renderer.getCamera());
    }
}
