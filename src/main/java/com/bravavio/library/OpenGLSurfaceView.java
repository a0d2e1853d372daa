package com.bravavio.library;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GLSurfaceView the 360 player draws on. isPaused tells the renderers whether the
 * player is in the background, so that media prepared meanwhile waits to be started.
 */
public class OpenGLSurfaceView extends GLSurfaceView {

	public static boolean isPaused = false;

	public OpenGLSurfaceView(Context context) {
		this(context, null);
	}

	public OpenGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
	}

	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		isPaused = false;
		super.onResume();
	}
}
