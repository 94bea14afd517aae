/*
 * Stand-in for the WVR recorder SDK (a native library that cannot be had here). This is not the
 * SDK: it takes the calls and keeps the callback object (a WvrDeviceManager). The simulated
 * recorders are served by the DeviceSDK stand-in; their channels (the "channels" group of the
 * recorder in stubs/cameras.json) are answered to 8474 through the callback object, on the
 * stand-in's callback thread. A recorder alarm is raised by calling the callback object's
 * CallBack_AlarmMessage as the SDK would.
 */
package hsl.p2pipcam.manager;

public class WvrDeviceSDK {
	private static volatile WvrDeviceManager callback;

	public static int initializeWvr(String param) {
		return 0;
	}

	public static int setWvrCallback(Object cb) {
		callback = (WvrDeviceManager) cb;
		return 0;
	}

	public static int NetworkDetect() {
		return 0;
	}

	/** 8474: the mounted cameras of the connected recorder of this handle, as CallBack_GetParam. */
	public static int getDeviceParam(final long userid, final int paramType) {
		final String json = paramType == 8474 ? DeviceSDK.group(userid, "channels") : null;
		if (json == null) {
			return -1;
		}
		DeviceSDK.post(new Runnable() {
			public void run() {
				WvrDeviceManager cb = callback;
				if (cb != null) {
					cb.CallBack_GetParam(userid, paramType, json);
				}
			}
		});
		return 0;
	}

	public static int unInitLibWvr() {
		callback = null;
		return 0;
	}
}
