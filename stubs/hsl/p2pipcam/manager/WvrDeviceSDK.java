/*
 * Stand-in for the WVR recorder SDK (a native library that cannot be had here). This is not the
 * SDK: it takes the calls and keeps the callback object; the simulated recorders are served by
 * the DeviceSDK stand-in.
 */
package hsl.p2pipcam.manager;

public class WvrDeviceSDK {
	private static volatile Object callback;

	public static int initializeWvr(String param) {
		return 0;
	}

	public static int setWvrCallback(Object cb) {
		callback = cb;
		return 0;
	}

	public static int NetworkDetect() {
		return 0;
	}

	public static int unInitLibWvr() {
		callback = null;
		return 0;
	}
}
