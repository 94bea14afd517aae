/*
 * Edits a device's alias. onCreate asks the device for its current alias, shows a progress dialog
 * and arms a 5 s fallback. The reply or the fallback fills the text field, using the device name
 * when no alias came back. function() sends the typed text as {"alias": name}. The result callback
 * posts to freshHandler, which on success stores the name in DeviceManager and closes the screen.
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
import hsl.p2pipcam.manager.listener.AliasListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAliasActivity extends BaseActivity implements
		AliasListener {

	private Device device;
	private EditText aliasItem;
	private DeviceManager deviceManager;
	/**
	 * Holds the fetched alias, then the name last sent, which the success branch stores.
	 */
	private String aliasName = "";
	/**
	 * what 0 means the alias arrived, and 1 means the 5 s timeout expired. Both fall back to the
	 * device name when the alias is empty; what 0 drops the pending timeout. For what 2, arg1 1 means
	 * success: the sent name is stored as the device's name and the screen closes.
	 */
	private Handler freshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				removeMessages(1);
				hideProgressDialog();
				if (TextUtils.isEmpty(aliasName))
					aliasName = device.getDeviceModel().getDevName();
				aliasItem.setText(aliasName);
			} else if (msg.what == 1) {
				hideProgressDialog();
				if (TextUtils.isEmpty(aliasName))
					aliasName = device.getDeviceModel().getDevName();
				aliasItem.setText(aliasName);

			} else if (msg.what == 2) {
				if (msg.arg1 == 0) {
					showToast(getResources().getString(
							R.string.alias_setting_failes));
				} else if (msg.arg1 == 1) {
					device.getDeviceModel().setDevName(aliasName);
					deviceManager.updateDevice(device);
					showToast(getResources().getString(
							R.string.alias_setting_success));
					finish();
				}

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_camera_alias_screen);
		initView();
		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager
				.getDeviceManager(getApplicationContext());
		deviceManager.setAliasListener(this);
		device = deviceManager.getDevice(did);
		// The answer arrives through aliasGetParamsResult, as this activity is the registered
		// alias listener.
		device.getAliasParam();
		showProgressDialog(getResources().getString(
				R.string.having_get_alias_info));
		// Fallback for when no alias reply arrives; what 0 cancels it.
		freshHandler.sendEmptyMessageDelayed(1, 5000);

	}

	private void initView() {
		initHeaderView();// 初始化头部的控件
		setTitleText(getResources().getString(R.string.alias_setting_title));
		setBackText(getResources().getString(R.string.back));

		aliasItem = (EditText) findViewById(R.id.camera_alias_edt);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so that the manager stops calling back into a destroyed activity.
		deviceManager.setAliasListener(null);
	}

	@Override
	protected void function() {
		// The text is sent as typed, including an empty string.
		String name = aliasItem.getText().toString();
		try {
			JSONObject obj = new JSONObject();
			obj.put("alias", name);
			device.setAliasParam(obj.toString(), this, name);
			// The local name is changed and stored when setAliasParamsResult reports success.
			aliasName = name;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void aliasGetParamsResult(long userid, String params) {
		// Results for other devices are skipped by comparing user ids.
		if (userid == device.getUserid()) {
			try {
				// A reply without "alias" throws, sends no message, and leaves the 5 s fallback to
				// fill the field.
				aliasName = new JSONObject(params).getString("alias");
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setAliasParamsResult(long userid, long nType, int nResult) {
		if (userid == device.getUserid()) {
			// nResult becomes arg1, which handleMessage reads; nType is not passed on.
			Message msg = freshHandler.obtainMessage(2, nResult, 0);
			freshHandler.sendMessage(msg);
		}
	}
}
