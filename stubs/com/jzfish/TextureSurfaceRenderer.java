/*
 * Stand-in for the fisheye OpenGL renderer library's renderer base class (OpenGL and native code
 * that cannot be had here). This is not the library: it draws nothing, keeps the last frame it was
 * given and counts the frames, and gives a SurfaceTexture of its own.
 */
package com.jzfish;

import android.content.Context;
import android.graphics.SurfaceTexture;

public abstract class TextureSurfaceRenderer {
	protected final Context context;
	/** The surface the picture would be drawn on. */
	protected final SurfaceTexture texture;
	protected final int width, height;

	private SurfaceTexture surfaceTexture;
	private byte[] lastY, lastU, lastV;
	private int lastWidth, lastHeight;
	private int frameCount;
	private boolean paused;

	public TextureSurfaceRenderer(Context context, SurfaceTexture texture, int width, int height) {
		this.context = context;
		this.texture = texture;
		this.width = width;
		this.height = height;
	}

	/** The renderer's own input texture, made on the first call. */
	public synchronized SurfaceTexture getSurfaceTexture() {
		if (surfaceTexture == null) {
			surfaceTexture = new SurfaceTexture(0);
		}
		return surfaceTexture;
	}

	public synchronized void onPause() {
		paused = true;
	}

	/** One I420 frame: its Y, U and V planes. */
	public synchronized void updateNewData(byte[] y, byte[] u, byte[] v, int w, int h) {
		lastY = y;
		lastU = u;
		lastV = v;
		lastWidth = w;
		lastHeight = h;
		frameCount++;
	}

	public synchronized byte[] getLastY() {
		return lastY;
	}

	public synchronized byte[] getLastU() {
		return lastU;
	}

	public synchronized byte[] getLastV() {
		return lastV;
	}

	public synchronized int getLastWidth() {
		return lastWidth;
	}

	public synchronized int getLastHeight() {
		return lastHeight;
	}

	public synchronized int getFrameCount() {
		return frameCount;
	}

	public synchronized boolean isPaused() {
		return paused;
	}
}
