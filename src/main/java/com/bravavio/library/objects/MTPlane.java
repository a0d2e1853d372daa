/*
 * Builds a flat textured rectangle at z = 0.9 whose half-width and half-height come from the
 * constructor. Each frame it composes a model matrix from the base object's view angles, its own
 * rotation, position and scale, and then the projection. The three constructors all end in the
 * first one, which fills the vertices and indices arrays, uploads them and optionally loads a
 * texture.
 */
package com.bravavio.library.objects;

import android.content.Context;
import android.opengl.Matrix;

/**
* Displays a plane with a texture.
* Vertices are initialized in Z axis positive direction.
*/
public class MTPlane extends MTBaseObject {

	/**
	 * Four vertices of x, y, z, u, v.
	 */
	private float[] vertices = new float[5 * 4];
	private short[] indices = new short[6];

	/**
	* @param resourceId texture resource identifier to be loaded, or 0 to load no texture
	* @param width sizing value on x axis
	* @param height sizing value on y axis
	*/
	public MTPlane(Context context, int resourceId, int index, float width, float height) {
		super(false);

		setIdentifier(index);

		// Arguments follow createPlane's own order, height then width. Each is a half-extent, so
		// the default 0.3 gives a 0.6 by 0.6 quad.
		createPlane(height, width, 0.9f, false);
		setVertices(vertices, indices);

		initBuffers();
		initShaders();

		// Only a positive resource id loads a texture; 0 leaves the plane untextured.
		if (resourceId > 0)
			loadTexture(context, resourceId);
	}

	public MTPlane(Context context, float width, float height) {
		// No texture and identifier 0.
		this(context, 0, 0, width, height);
	}

	public MTPlane(Context context, int resourceId, int index) {
		this(context, resourceId, index, 0.3f, 0.3f);
	}

	@Override
	public void prepare(float[] viewProjection) {
		super.prepare(null);

		mModelMatrix = new float[16];
		Matrix.setIdentityM(mModelMatrix, 0);

		// rotateM, translateM and scaleM each multiply on the right, so vertices feel these steps
		// in reverse order. Scale comes first, then translation, then the object's own rotations,
		// and last the view angles and the fixed 90-degree tilt.
		Matrix.setRotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(mModelMatrix, 0, -mAngle.y, 1.0f, 0.0f, 0.0f);

		Matrix.rotateM(mModelMatrix, 0, mAngle.x, 0.0f, 0.0f, 1.0f);
		Matrix.rotateM(mModelMatrix, 0, -mAngle.z, 0.0f, 1.0f, 0.0f);
		Matrix.rotateM(mModelMatrix, 0, mRotation.x, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(mModelMatrix, 0, mRotation.z, 0.0f, 0.0f, 1.0f);
		Matrix.rotateM(mModelMatrix, 0, mRotation.y, 0.0f, 1.0f, 0.0f);

		Matrix.translateM(mModelMatrix, 0, mPosition.x, mPosition.y, mPosition.z);
		Matrix.scaleM(mModelMatrix, 0, mScale.x, mScale.y, mScale.z);

		// Cloned because multiplyMM must not write into one of its own inputs.
		Matrix.multiplyMM(mModelMatrix, 0, mProjectionMatrix, 0, mModelMatrix.clone(), 0);
	}

	void createPlane(float height, float width, float radius, boolean inverse) {
		int vIndex = 0;

		int iIndex = 0;
		int a = 0;
		int b = 1;
		int c = 2;
		int d = 3;

		// The constructors always pass false, so the plane sits at z = +0.9 with triangles 2-1-0
		// and 0-3-2.
		if (inverse)
			radius = -radius;

		// top right
		vertices[vIndex++] = width;
		vertices[vIndex++] = height;
		vertices[vIndex++] = radius;
		vertices[vIndex++] = 1.0f;
		vertices[vIndex++] = 1.0f;

		// top left
		vertices[vIndex++] = -width;
		vertices[vIndex++] = height;
		vertices[vIndex++] = radius;
		vertices[vIndex++] = 0.0f;
		vertices[vIndex++] = 1.0f;

		// bottom left
		vertices[vIndex++] = -width;
		vertices[vIndex++] = -height;
		vertices[vIndex++] = radius;
		vertices[vIndex++] = 0.0f;
		vertices[vIndex++] = 0.0f;

		// bottom right
		vertices[vIndex++] = width;
		vertices[vIndex++] = -height;
		vertices[vIndex++] = radius;
		vertices[vIndex++] = 1.0f;
		vertices[vIndex++] = 0.0f;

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
