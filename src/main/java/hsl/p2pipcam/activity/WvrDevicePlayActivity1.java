package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WvrDevicePlayListener;

/**
 * Screen of a WVR recorder ("did" extra). While it is open the device is playing, so DeviceManager
 * sends the recorder's alarms here (with their channel) instead of the notification bar.
 */
public class WvrDevicePlayActivity1 extends BaseActivity implements WvrDevicePlayListener {

	private DeviceManager deviceManager;
	private Device device;
	private TextView alarmItem;

	/**
	 * what 0: an alarm text (obj), already joined with its channel.
	 */
	private Handler alarmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			alarmItem.setText((String) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_play_screen);
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		device = deviceManager.getDevice(did);
		if (device == null) {
			finish();
			return;
		}
		initHeaderView();
		hideFunction();
		setBackText(getStringText(R.string.back));
		setTitleText(device.getDeviceModel().getDevName());
		alarmItem = (TextView) findViewById(R.id.alarm_item);

		device.setPlaying(true);
		deviceManager.setWvrDevicePlayListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		alarmHandler.removeCallbacksAndMessages(null);
		if (device != null) {
			device.setPlaying(false);
			deviceManager.setWvrDevicePlayListener(null);
		}
	}

	/**
	 * Called on the SDK's thread; the text is posted to the UI thread.
	 */
	@Override
	public void smartAlarmNotify(long userid, String message, int channel, int alarmType) {
		if (userid == device.getUserid()) {
			String text = getResources().getString(R.string.wvr_alarm_channel, channel, message);
			alarmHandler.obtainMessage(0, text).sendToTarget();
		}
	}
}
