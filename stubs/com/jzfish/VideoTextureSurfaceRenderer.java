/*
 * Stand-in for the fisheye OpenGL renderer library's video renderer (OpenGL and native code that
 * cannot be had here). This is not the library: it is the plain renderer of TextureSurfaceRenderer.
 */
package com.jzfish;

import android.content.Context;
import android.graphics.SurfaceTexture;

public class VideoTextureSurfaceRenderer extends TextureSurfaceRenderer {
	public VideoTextureSurfaceRenderer(Context context, SurfaceTexture texture, int width, int height) {
		super(context, texture, width, height);
	}
}
