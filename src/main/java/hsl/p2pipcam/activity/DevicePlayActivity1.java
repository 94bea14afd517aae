package hsl.p2pipcam.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.PlayListener;

/**
 * Live picture of a camera ("did" extra). The stream runs while the screen is in front; every
 * BGRA frame from callBack_RGB is shown in the image view, and smart alarm texts are shown for 3 s.
 */
public class DevicePlayActivity1 extends BaseActivity implements PlayListener {

	private DeviceManager deviceManager;
	private Device device;
	private ImageView videoItem;
	private TextView alarmItem;
	/**
	 * True between onResume and onPause, so a reconnect restarts the stream only while shown.
	 */
	private boolean isShowing = false;

	/**
	 * what 0: a new frame (obj is the Bitmap). what 1: an alarm text (obj), hidden again by what 2
	 * three seconds later. what 3: the device is back online, the stream is started again.
	 */
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				videoItem.setImageBitmap((Bitmap) msg.obj);
				break;
			case 1:
				alarmItem.setText((String) msg.obj);
				alarmItem.setVisibility(View.VISIBLE);
				removeMessages(2);
				sendEmptyMessageDelayed(2, 3000);
				break;
			case 2:
				alarmItem.setVisibility(View.GONE);
				break;
			case 3:
				if (isShowing) {
					device.startPlayStream(0);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_play_screen);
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
		videoItem = (ImageView) findViewById(R.id.video_item);
		alarmItem = (TextView) findViewById(R.id.alarm_item);

		device.setPlaying(true);
		deviceManager.setPlayListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device != null) {
			isShowing = true;
			device.startPlayStream(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (device != null) {
			isShowing = false;
			device.stopPlayStream();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		playHandler.removeCallbacksAndMessages(null);
		if (device != null) {
			device.setPlaying(false);
			deviceManager.setPlayListener(null);
		}
	}

	@Override
	public void receiveDeviceStatus(long userid, int status, int dType) {
		if (userid == device.getUserid() && status == 100) {
			playHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public void cameraGetParamsResult(long userid, String cameraParams) {

	}

	@Override
	public void callBackVideoData(long userID, byte[] data, int frameType, int size) {

	}

	/**
	 * Called on the SDK's thread; the picture is posted to the UI thread.
	 */
	@Override
	public void callBack_RGB(long userID, byte[] data, int width, int height, int type) {
		if (userID == device.getUserid()) {
			Bitmap bitmap = Device360PlayActivity.createMyBitmap(data, width, height);
			if (bitmap != null) {
				playHandler.obtainMessage(0, bitmap).sendToTarget();
			}
		}
	}

	@Override
	public void callBackAudioData(long nUserID, byte[] pcm, int size) {

	}

	@Override
	public void smartAlarmNotify(long userid, String message) {
		if (userid == device.getUserid()) {
			playHandler.obtainMessage(1, message).sendToTarget();
		}
	}

	@Override
	public void smartAlarmCodeGetParamsResult(long userid, String params) {

	}
}
