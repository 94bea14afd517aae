package hsl.p2pipcam.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AlarmNotityListener;

/**
 * Shows an alarm that DeviceManager.showNotification raised (extras "did", "time", "message", and
 * for a WVR device "channel" and "type"). The alarm picture arrives later through
 * callBack_SnapShot.
 */
public class AlarmNotifytionActivity extends BaseActivity implements AlarmNotityListener {

	/**
	 * The newest alarm screen. A new alarm starts a new screen before the old one is destroyed, so
	 * only the newest one takes its listener away again.
	 */
	private static AlarmNotifytionActivity current;

	private DeviceManager deviceManager;
	private ImageView alarmImage;

	/**
	 * what 0: the alarm picture (obj).
	 */
	private Handler snapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			alarmImage.setImageBitmap((Bitmap) msg.obj);
			alarmImage.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_notify_screen);
		String did = getIntent().getStringExtra("did");
		String time = getIntent().getStringExtra("time");
		String message = getIntent().getStringExtra("message");
		int channel = getIntent().getIntExtra("channel", -1);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		Device device = deviceManager.getDevice(did);

		initHeaderView();
		hideFunction();
		setBackText(getStringText(R.string.back));
		if (device != null) {
			setTitleText(device.getDeviceModel().getDevName());
		} else {
			setTitleText(getStringText(R.string.app_name));
		}
		if (channel >= 0) {
			message = getResources().getString(R.string.wvr_alarm_channel, channel, message);
		}
		((TextView) findViewById(R.id.alarm_message_item)).setText(message);
		((TextView) findViewById(R.id.alarm_time_item)).setText(time);
		alarmImage = (ImageView) findViewById(R.id.alarm_image);
		// The camera's answer may come before this screen: DeviceManager set it on the device.
		if (device != null && device.getBitmap() != null) {
			alarmImage.setImageBitmap(device.getBitmap());
			alarmImage.setVisibility(View.VISIBLE);
		}
		Button okButton = (Button) findViewById(R.id.alarm_ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		current = this;
		deviceManager.setAlarmNotityListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		snapHandler.removeCallbacksAndMessages(null);
		if (current == this) {
			current = null;
			deviceManager.setAlarmNotityListener(null);
		}
	}

	/**
	 * Called on the SDK's thread; the picture is posted to the UI thread.
	 */
	@Override
	public void callBack_SnapShot(Bitmap bitmap) {
		if (bitmap != null) {
			snapHandler.obtainMessage(0, bitmap).sendToTarget();
		}
	}
}
