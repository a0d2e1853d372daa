/*
 * Tests touch control of the view. A helper builds multi-finger events and sends them to the
 * surface view, and a pinch uses one fixed finger and a second that moves in ten steps. The test
 * checks drag turning and the pitch limit, the zoom limits, that lifting one finger of a pinch
 * doesn't jump the view, and that the 3D button sets the renderer's 3D flag.
 */
package com.bravavio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravavio.library.objects.MTVector;
import com.bravavio.library.renderer.IMTGLRendererBase;
import com.bravavio.library.renderer.MTGLRendererBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    private static final String URL = "http://videos.example/song402";

    /**
     * Coordinates come as x, y pairs, one pair per finger, with pointer ids 0, 1 and so on in
     * order; each event is followed by 20 ms of main-looper time.
     */
    private static void touch(View view, int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        Player.idle(20);
    }

    /** Two fingers from span to span, along x. */
    private static void pinch(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, 400, 240);
        // The pointer index shifted into the action marks the second finger, index 1, as the one
        // going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 240, 400 + from, 240);
        for (int step = 1; step <= 10; step++) {
            touch(view, MotionEvent.ACTION_MOVE, 400, 240, 400 + from + (to - from) * step / 10, 240);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 240, 400 + to, 240);
        touch(view, MotionEvent.ACTION_UP, 400, 240);
    }

    @Test
    public void dragTurnsTheViewPinchZoomsWithinLimitsAnd3DSplitsTheView() {
        Player.media(URL + "_C0.mp3", URL + "_C1.mp4");
        MTThreesixtyActivity player = Player.start(Player.song(URL, 1, false)).get();
        MTGLRendererBase renderer = Player.renderer(player);
        View view = player.findViewById(R.id.threesixty_surface_view);
        renderer.setAngle(new MTVector(10, 0, 0));

        // dragging right by 100 px turns the yaw back 20 degrees, wrapped into 0-360
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 200, 100);
        // From yaw 10, a drag of 100 px to the right gives 10 - 20 = -10, which wraps to 350.
        assertEquals(350f, renderer.getAngle().x, 0.01f);
        // the pitch is held at 90
        touch(view, MotionEvent.ACTION_MOVE, 200, 900);
        touch(view, MotionEvent.ACTION_UP, 200, 900);
        assertEquals(90f, renderer.getAngle().y, 0.01f);

        // spreading the fingers zooms in, down to BASESCALE / 1.3; pinching zooms out, up to BASESCALE * 1.3
        pinch(view, 100, 400);
        // The span grows fourfold, from 100 to 400 px, and the field of view is expected to stop
        // at BASESCALE / 1.3.
        assertEquals(IMTGLRendererBase.BASESCALE / 1.3f, renderer.getFOV(), 0.01f);
        pinch(view, 400, 300);
        assertTrue(renderer.getFOV() > IMTGLRendererBase.BASESCALE / 1.3f && renderer.getFOV() < IMTGLRendererBase.BASESCALE);
        // Closing from 400 to 50 px is expected to reach the other limit.
        pinch(view, 400, 50);
        assertEquals(IMTGLRendererBase.BASESCALE * 1.3f, renderer.getFOV(), 0.01f);

        // after a pinch, the finger that stays turns the view by its own movement only
        touch(view, MotionEvent.ACTION_DOWN, 400, 240);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 240, 500, 240);
        touch(view, MotionEvent.ACTION_MOVE, 400, 240, 600, 300);
        touch(view, MotionEvent.ACTION_POINTER_UP, 400, 240, 600, 300);
        // One finger moves on, from x 600 to 605. Those 5 px turn the yaw back one degree, from
        // 350 to 349, so neither the pinches nor the lift moved it.
        touch(view, MotionEvent.ACTION_MOVE, 605, 300);
        assertEquals(349f, renderer.getAngle().x, 0.01f);

        player.findViewById(R.id.threesixty_3d).performClick();
        // The 3D button is expected to set the renderer's mIs3D, and the draw that follows then
        // runs with the view split.
        assertTrue((Boolean) ReflectionHelpers.getField(renderer, "mIs3D"));
        renderer.onDrawFrame(null);
    }
}
