package com.dorvenia.hxhy.ar.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The camera view: an OpenGL ES 2.0 surface the video renderer draws on.
 */
public final class VideoSurfaceView extends GLSurfaceView {
	public VideoSurfaceView(Context context) {
		super(context);
	}

	public final void init(boolean translucent) {
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, translucent ? 8 : 0, 16, 0);
	}
}
