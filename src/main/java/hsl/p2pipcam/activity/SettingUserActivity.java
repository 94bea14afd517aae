package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

/**
 * The user name and password of a device ("did"). Saving writes them to the camera and the stored
 * model through DeviceManager.updateDeviceUserNameAndPasswd.
 */
public class SettingUserActivity extends BaseActivity {

	private Device device;
	private DeviceManager deviceManager;
	private EditText userItem, pwdItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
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
	protected void function() {
		String user = userItem.getText().toString().trim();
		String pwd = pwdItem.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			showToast(getStringText(R.string.setting_user_empty));
			return;
		}
		deviceManager.updateDeviceUserNameAndPasswd(device, user, pwd);
		showToast(getStringText(R.string.setting_user_success));
		finish();
	}
}
