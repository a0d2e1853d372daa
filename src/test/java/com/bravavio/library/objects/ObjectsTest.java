/*
 * Checks that MTSphere.prepare stores a real surface transform given after an earlier null one.
 */
package com.bravavio.library.objects;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {

    @Test
    public void aSurfaceTransformAfterNoneIsTaken() {
        MTSphere sphere = new MTSphere(-1, false);
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        // android.opengl.Matrix is column-major, so index 12 is the x translation.
        transform[12] = 0.5f;

        // The null call comes first; the stored matrix must equal the transform from the second
        // call.
        sphere.prepare(null);
        sphere.prepare(transform);
        assertArrayEquals(transform, sphere.mSurfaceMatrix, 0f);
    }
}
