/*
 * Stand-in for the fisheye OpenGL renderer library's native interface (native code that cannot be
 * had here). This is not the library: it takes the calls and keeps the last values it was given.
 */
package com.jzfish;

public class NativeFisheye {
	public static volatile float lastCoordX, lastCoordY;
	public static volatile int lastTouchType;
	public static volatile float lastRatio;
	public static volatile float lastDeltaX, lastDeltaY, lastVelocityX, lastVelocityY;
	public static volatile int lastClickButtonType;

	public static void nativeGetCoords(float x, float y) {
		lastCoordX = x;
		lastCoordY = y;
	}

	public static void nativeGetTouchTypeAndRatio(int touchType, float ratio) {
		lastTouchType = touchType;
		lastRatio = ratio;
	}

	public static void nativeGetTouchcoor(int touchType, float deltaX, float deltaY, float velocityX,
			float velocityY, float x, float y) {
		lastTouchType = touchType;
		lastDeltaX = deltaX;
		lastDeltaY = deltaY;
		lastVelocityX = velocityX;
		lastVelocityY = velocityY;
		lastCoordX = x;
		lastCoordY = y;
	}

	public static void nativeGetClickButtonType(int clickButtonType) {
		lastClickButtonType = clickButtonType;
	}
}
