package hsl.p2pipcam.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import hsl.p2pipcam.manager.DeviceManager;

/**
 * Start of the device side. The first start creates the DeviceManager and initializes it: the
 * saved devices are loaded, the camera SDKs start and every device is opened. Later starts (the
 * main screen sends one on every resume) change nothing. Stopping the service releases the
 * devices and the SDKs.
 */
public class BridgeService extends Service {

	private DeviceManager deviceManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (deviceManager == null) {
			deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
			deviceManager.initialize();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (deviceManager != null) {
			deviceManager.destory();
			deviceManager = null;
		}
		super.onDestroy();
	}
}
