/*
 * onCreate registers this screen as DeviceManager's user listener and fills both fields from the
 * stored model. The header's function item calls function(), which checks the password and sends
 * both values; the camera's answer comes back through userSetParamsResult, which posts nResult in
 * arg1 to resultHandler. onDestroy removes the listener again.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.UserListener;

/**
 * The user name and password of a device ("did"). Saving writes them to the camera and the stored
 * model through DeviceManager.updateDeviceUserNameAndPasswd; the camera's answer is shown.
 */
public class SettingUserActivity extends BaseActivity implements UserListener {

	private Device device;
	private DeviceManager deviceManager;
	private EditText userItem, pwdItem;
	/**
	 * arg1 is the camera's answer: 1 means success and closes the screen.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any value other than 1 shows the failure toast and leaves the screen open, so the
			// user can try again.
			if (msg.arg1 == 1) {
				showToast(getStringText(R.string.setting_user_success));
				finish();
			} else {
				showToast(getStringText(R.string.setting_user_failed));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setUserListener(this);
		// The did must name a stored device, since the model is read from it right below.
		device = deviceManager.getDevice(getIntent().getStringExtra("did"));
		initHeaderView();
		setTitleText(getStringText(R.string.setting_user_title));
		setBackText(getStringText(R.string.back));

		userItem = (EditText) findViewById(R.id.user_edt);
		pwdItem = (EditText) findViewById(R.id.pwd_edt);
		userItem.setText(device.getDeviceModel().getUsername());
		pwdItem.setText(device.getDeviceModel().getPassword());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deviceManager.setUserListener(null);
	}

	@Override
	protected void function() {
		String user = userItem.getText().toString().trim();
		// Unlike the user name, the password is not trimmed, so leading or trailing spaces stay
		// part of it.
		String pwd = pwdItem.getText().toString();
		// Only the password is checked: an empty user name is sent, and so is a password made only
		// of spaces.
		if (TextUtils.isEmpty(pwd)) {
			showToast(getStringText(R.string.setting_user_empty));
			return;
		}
		deviceManager.updateDeviceUserNameAndPasswd(device, user, pwd);
	}

	@Override
	public void userSetParamsResult(long userid, long nType, int nResult) {
		// Answers for other devices are ignored.
		if (userid == device.getUserid()) {
			resultHandler.obtainMessage(0, nResult, 0).sendToTarget();
		}
	}

	/**
	 * The other UserListener callbacks are not used by this screen.
	 */
	@Override
	public void networkGetParamsResult(long userid, String params) {
	}

	@Override
	public void userGetParamsResult(long userid, String params) {
	}

	@Override
	public void networkSetParamsResult(long userid, long nType, int nResult) {
	}
}
