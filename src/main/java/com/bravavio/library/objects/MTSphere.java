/*
 * Generates a UV sphere of 41 by 41 vertices (40 latitude and 40 longitude steps) with texture
 * coordinates, optionally leaving out the top nine latitude bands. Each frame it orients the
 * sphere with the view angles before applying position, scale and projection. createSphere fills
 * the vertex and index arrays, which are passed to setVertices and uploaded by initBuffers, both
 * at construction and whenever switchTopProjection is called. The stored radius lets that rebuild
 * keep the constructor's size.
 */
package com.bravavio.library.objects;

import android.opengl.Matrix;

/**
* Displays sphere with a texture on it.
*/
public class MTSphere extends MTBaseObject {

    // Number of divisions along latitude and longitude
    private final int segments = 40;

    private final int mPositionSize = 3;
    private final int mIndexSize = 3;
    private final int mTexCoordinateSize = 2;

    /**
     * 41 x 41 vertices of five floats (x, y, z, u, v) gives 8405. The uncropped mesh has 40 single
     * triangles in each pole band and 38 x 40 x 2 in between, which is 3120 triangles or 9360
     * indices.
     */
    private float[] vertices = new float[8405];
    private short[] indices = new short[9360];

    private final float mRadius;

    public MTSphere(int index, boolean topProjection) {
        // Defaults are video render surface on and radius 10.
        this(index, topProjection, true, 10.0f);
    }

    /**
     * @param index object identifier
     * @param topProjection crop the top rings of the sphere
     * @param enableVideo use video stream render surface or not
     * @param radius sphere radius
     */
    public MTSphere(int index, boolean topProjection, boolean enableVideo, float radius) {
        super(enableVideo);

        // Unit scale, so scaleM in prepare keeps the mesh at the size given by radius.
        setScale(new MTVector(1f, 1f, 1f));
        setIdentifier(index);

        mRadius = radius;
        createSphere(radius, segments, topProjection);
        setVertices(vertices, indices);

        initBuffers();
        initShaders();
    }

    @Override
    public void switchTopProjection(boolean topProjection) {
        // Reuses the radius from construction so only the cropping changes.
        createSphere(mRadius, segments, topProjection);

        setVertices(vertices, indices);
        initBuffers();
    }

    @Override
    public void prepare(float[] viewProjection) {
        // Unlike the planar objects, this one passes viewProjection on to the base class.
        super.prepare(viewProjection);

        mModelMatrix = new float[16];
        Matrix.setIdentityM(mModelMatrix, 0);

        float[] rotationMatrix = new float[16];

        Matrix.setRotateM(rotationMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(rotationMatrix, 0, -mAngle.y, 1.0f, 0.0f, 0.0f);

        Matrix.rotateM(rotationMatrix, 0, mAngle.x, 0.0f, 0.0f, 1.0f);
        Matrix.rotateM(rotationMatrix, 0, -mAngle.z, 0.0f, 1.0f, 0.0f);

        // The rotation is applied to a fresh identity, so the translate and scale that follow act
        // inside the rotated frame.
        Matrix.multiplyMM(mModelMatrix, 0, rotationMatrix, 0, mModelMatrix.clone(), 0);

        Matrix.translateM(mModelMatrix, 0, mPosition.x, mPosition.y, mPosition.z);
        Matrix.scaleM(mModelMatrix, 0, mScale.x, mScale.y, mScale.z);

        Matrix.multiplyMM(mModelMatrix, 0, mProjectionMatrix, 0, mModelMatrix.clone(), 0);
    }

    private void createSphere(float radius, int segments, boolean topProjection) {
        int iIndex = 0;
        int vIndex = 0;

        // rings left out at the top and bottom of the sphere
        int hStart = topProjection ? 9 : 0;
        int cropFromBottom = 0;
        int hEnd = segments - cropFromBottom;

        int a, b, c, d;

        // sphere space x,y - horizontal rotation, z - height
        for (int m = 0; m <= segments; m++) {
            // m walks latitude from 0 to PI. Ring 0 sits at z = +radius and ring 40 at z =
            // -radius, and p1h is the ring's horizontal radius, 0 at both poles.
            float v1 = (float) Math.PI * m / segments;
            float p1z = radius * (float) Math.cos(v1);
            float p1h = radius * (float) Math.sin(v1);

            for (int n = 0; n <= segments; n++) {
                // n walks longitude over a full turn. n = 0 and n = 40 give the same position but
                // different u, so the texture seam can jump from 1 back to 0.
                float v2 = 2f * (float) Math.PI * n / segments;
                float p2x = p1h * (float) Math.cos(v2);
                float p2y = p1h * (float) Math.sin(v2);

                // vertex coordinates
                vertices[vIndex++] = p2x;
                vertices[vIndex++] = p2y;
                vertices[vIndex++] = p1z;

                // triangle indexes
                if (n > 0 && m > 0 && m > hStart && m <= hEnd) {
                    // Vertex n of ring m sits at index (segments + 1) * m + n. For m = 1, n = 1
                    // this gives a = 42, b = 41, c = 0, d = 1; the largest index is 1680, well
                    // within short range.
                    a = (segments + 1) * m + n;
                    b = (segments + 1) * m + n - 1;
                    c = (segments + 1) * (m - 1) + n - 1;
                    d = (segments + 1) * (m - 1) + n;

                    // In the last band a and b lie on the bottom pole, and in the first band c and
                    // d lie on the top pole, so each of those quads collapses into one triangle.
                    if (m == segments) {
                        indices[iIndex++] = (short) a;
                        indices[iIndex++] = (short) c;
                        indices[iIndex++] = (short) d;
                    } else if (m == 1) {
                        indices[iIndex++] = (short) a;
                        indices[iIndex++] = (short) b;
                        indices[iIndex++] = (short) c;
                    } else {
                        indices[iIndex++] = (short) a;
                        indices[iIndex++] = (short) b;
                        indices[iIndex++] = (short) c;

                        indices[iIndex++] = (short) a;
                        indices[iIndex++] = (short) c;
                        indices[iIndex++] = (short) d;

                    }
                }

                // texture coordinates: x - longitude, y - latitude stretched over the visible rings
                vertices[vIndex++] = (float) n / segments;
                // v runs from 1 at ring hStart to 0 at ring hEnd, spreading the whole texture over
                // the drawn rings. With hStart = 9, ring 25 gets (25 - 40) / (9 - 40), about 0.48.
                vertices[vIndex++] = (float) (m - hEnd) / (hStart - hEnd);
            }
        }
    }

}
