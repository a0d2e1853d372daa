/*
 * Builds one textured quad, 1.2 units square, on the plane z = 1 or, when the top projection flag
 * is set, on z = -1. Each frame it gets a model matrix that only tilts it by the vertical view
 * angle before the projection is applied. The constructor and switchTopProjection both refill the
 * shared vertices and indices arrays through createFootprint, pass them to setVertices and rebuild
 * the buffers. Only the constructor also sets up shaders and loads the texture.
 */
package com.bravavio.library.objects;

import android.content.Context;
import android.opengl.Matrix;

/**
* Footprint marker drawn on the image.
*/
public class MTFootprint extends MTBaseObject{

    /**
     * Four vertices of five floats each: x, y, z, then texture u, v.
     */
    private float[] vertices = new float[5 * 4];
    /**
     * Two triangles of three indices over the four vertices.
     */
    private short[] indices = new short[6];

    public MTFootprint(Context context, int textureResource, int index, boolean topProjection) {
        super(false);

        setIdentifier(index);

        createFootprint(0.6f, 1.0f, topProjection);
        setVertices(vertices, indices);

        initBuffers();
        initShaders();
        loadTexture(context, textureResource);
    }

    @Override
    public void switchTopProjection(boolean topProjection) {
        // Refills the same arrays in place and uploads them again; the shaders and texture from
        // construction are kept.
        createFootprint(0.6f, 1.0f, topProjection);
        setVertices(vertices, indices);
        initBuffers();
    }

    @Override
    public void prepare(float[] viewProjection) {
        super.prepare(null);

        // Rebuilt each call: the 90-degree X rotation stands the quad up, then the negated
        // vertical angle mAngle.y tilts it; the other angles, position and scale are not used
        // here.
        mModelMatrix = new float[16];
        Matrix.setIdentityM(mModelMatrix, 0);

        Matrix.setRotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(mModelMatrix, 0, -mAngle.y, 1.0f, 0.0f, 0.0f);

        // multiplyMM must not write into one of its own inputs, so the model matrix is cloned
        // before the projection is multiplied in.
        Matrix.multiplyMM(mModelMatrix, 0, mProjectionMatrix, 0, mModelMatrix.clone(), 0);
    }

    void createFootprint(float size, float radius, boolean inverse) {
        int vIndex = 0;

        int iIndex = 0;
        int a = 0;
        int b = 1;
        int c = 2;
        int d = 3;

        // Flipping z moves the quad to the other side of the origin, e.g. top right becomes (0.6,
        // 0.6, -1.0) instead of (0.6, 0.6, 1.0).
        if (inverse)
            radius = -radius;

        // top right
        vertices[vIndex++] = size;
        vertices[vIndex++] = size;
        vertices[vIndex++] = radius;

        // On the flipped side the v coordinate is mirrored, top edge v = 0 instead of 1, so
        // texture rows run the opposite way.
        if (inverse) {
            vertices[vIndex++] = 1.0f;
            vertices[vIndex++] = 0.0f;
        } else {
            vertices[vIndex++] = 1.0f;
            vertices[vIndex++] = 1.0f;
        }

        // top left
        vertices[vIndex++] = -size;
        vertices[vIndex++] = size;
        vertices[vIndex++] = radius;
        if (inverse) {
            vertices[vIndex++] = 0.0f;
            vertices[vIndex++] = 0.0f;
        } else {
            vertices[vIndex++] = 0.0f;
            vertices[vIndex++] = 1.0f;
        }

        // bottom left
        vertices[vIndex++] = -size;
        vertices[vIndex++] = -size;
        vertices[vIndex++] = radius;
        if (inverse) {
            vertices[vIndex++] = 0.0f;
            vertices[vIndex++] = 1.0f;
        } else {
            vertices[vIndex++] = 0.0f;
            vertices[vIndex++] = 0.0f;
        }

        // bottom right
        vertices[vIndex++] = size;
        vertices[vIndex++] = -size;
        vertices[vIndex++] = radius;
        if (inverse) {
            vertices[vIndex++] = 1.0f;
            vertices[vIndex++] = 1.0f;
        } else {
            vertices[vIndex++] = 1.0f;
            vertices[vIndex++] = 0.0f;
        }

        // Unflipped: triangles 2-1-0 and 0-3-2. Flipped: 0-1-2 and 2-3-0. This keeps both
        // counter-clockwise as seen from the origin after the quad changes side.
        if (!inverse) {
            indices[iIndex++] = (short) c;
            indices[iIndex++] = (short) b;
            indices[iIndex++] = (short) a;

            indices[iIndex++] = (short) a;
            indices[iIndex++] = (short) d;
            indices[iIndex++] = (short) c;
        } else {
            indices[iIndex++] = (short) a;
            indices[iIndex++] = (short) b;
            indices[iIndex++] = (short) c;

            indices[iIndex++] = (short) c;
            indices[iIndex++] = (short) d;
            indices[iIndex++] = (short) a;
        }
    }

}
