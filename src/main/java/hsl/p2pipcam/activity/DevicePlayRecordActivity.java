/*
 * onCreate finds the device, registers this screen as DeviceManager's play and recorder listener,
 * and only then starts playback of filePath. Callbacks for any other userid are dropped; frames
 * become Bitmaps and positions go into arg1, and both are posted to playHandler, which updates the
 * views on the UI thread. onDestroy clears pending messages, stops playback and removes both
 * listeners.
 */
package hsl.p2pipcam.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.PlayListener;
import hsl.p2pipcam.manager.listener.RecorderListener;

/**
 * Plays a recording from the camera's card (extras "filePath", "size", "did"). The frames come
 * through callBack_RGB like the live stream, the position (0..100) through callBack_RecordPlayPos.
 */
public class DevicePlayRecordActivity extends BaseActivity implements PlayListener, RecorderListener {

	private DeviceManager deviceManager;
	/**
	 * Null when the did is not stored; onCreate then finishes early, and onDestroy checks for it.
	 */
	private Device device;
	private ImageView videoItem;
	private ProgressBar posProgress;
	private TextView posItem;

	/**
	 * what 0: a new frame (obj is the Bitmap). what 1: the play position in arg1.
	 */
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				videoItem.setImageBitmap((Bitmap) msg.obj);
			} else if (msg.what == 1) {
				// For example, pos 37 sets the bar to 37 and the text to "37%".
				posProgress.setProgress(msg.arg1);
				posItem.setText(msg.arg1 + "%");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_record_screen);
		String filePath = getIntent().getStringExtra("filePath");
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		device = deviceManager.getDevice(did);
		// onDestroy still runs after this early finish, which is why it checks device for null.
		if (device == null) {
			finish();
			return;
		}
		initHeaderView();
		hideFunction();
		setBackText(getStringText(R.string.back));
		setTitleText(filePath);
		videoItem = (ImageView) findViewById(R.id.video_item);
		posProgress = (ProgressBar) findViewById(R.id.record_progress);
		posItem = (TextView) findViewById(R.id.record_pos_item);

		// Both listeners are set before startPlayRecord, so the first frames and positions already
		// reach this screen.
		deviceManager.setPlayListener(this);
		deviceManager.setRecorderListener(this);
		device.startPlayRecord(filePath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frames or positions still queued would otherwise update views of a destroyed screen.
		playHandler.removeCallbacksAndMessages(null);
		if (device != null) {
			// Playback is stopped before the listeners are removed.
			device.stopPlayRecord();
			deviceManager.setPlayListener(null);
			deviceManager.setRecorderListener(null);
		}
	}

	@Override
	public void callBack_RecordPlayPos(long userid, int pos) {
		if (userid == device.getUserid()) {
			// The position goes in arg1; arg2 is unused.
			playHandler.obtainMessage(1, pos, 0).sendToTarget();
		}
	}

	/**
	 * Called on the SDK's thread; the picture is posted to the UI thread. type is the frame's bits:
	 * 12 for the I420 frames of a 360 camera (type 21), else BGRA.
	 */
	@Override
	public void callBack_RGB(long userID, byte[] data, int width, int height, int type) {
		if (userID == device.getUserid()) {
			Bitmap bitmap = type == 12 ? Device.i420ToBitmap(data, width, height)
					: Device360PlayActivity.createMyBitmap(data, width, height);
			// A frame that cannot be converted is dropped, and the last picture stays on screen.
			if (bitmap != null) {
				playHandler.obtainMessage(0, bitmap).sendToTarget();
			}
		}
	}

	/**
	 * Needed by PlayListener; this screen ignores audio, device status, camera parameters, raw
	 * video data and smart alarms.
	 */
	@Override
	public void callBackAudioData(long userid, byte[] pcm, int len) {

	}

	@Override
	public void receiveDeviceStatus(long userid, int status, int dType) {

	}

	@Override
	public void cameraGetParamsResult(long userid, String cameraParams) {

	}

	@Override
	public void callBackVideoData(long userID, byte[] data, int frameType, int size) {

	}

	@Override
	public void smartAlarmNotify(long userid, String message) {

	}

	@Override
	public void smartAlarmCodeGetParamsResult(long userid, String params) {

	}
}
