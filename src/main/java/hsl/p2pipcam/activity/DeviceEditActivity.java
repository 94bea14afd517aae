/*
 * Keeps listData as a copy of DeviceManager's device list, reloaded on every resume and after a
 * delete, and shows it through DeviceAdapter. A tap opens a four-item dialog whose index picks
 * either a settings screen, started with the device's did, or a delete confirmation. RESULT_OK is
 * set before a settings screen opens or after a delete, and is reported whenever this screen
 * finishes.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.adapter.DeviceAdapter;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices, each with its settings: a tap offers alias, Wi-Fi and user settings (opened with
 * the device's "did") and delete (after a confirmation). The screen returns RESULT_OK once
 * something may have changed.
 */
public class DeviceEditActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView deviceListView;
	private DeviceAdapter deviceAdapter;
	/**
	 * The same list object is given to the adapter, so refreshList refills it in place instead of
	 * replacing it.
	 */
	private List<Device> listData = new ArrayList<Device>();
	private DeviceManager deviceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_edit_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		initHeaderView();
		setTitleText(getStringText(R.string.device_edit_title));
		setBackText(getStringText(R.string.back));
		hideFunction();

		deviceListView = (ListView) findViewById(R.id.device_edit_list);
		deviceAdapter = new DeviceAdapter(this, listData);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A settings screen may have renamed a device, so the rows are read again.
		refreshList();
	}

	private void refreshList() {
		// Clearing first replaces the rows instead of adding to them; an empty device list leaves
		// an empty screen.
		listData.clear();
		listData.addAll(deviceManager.getDeviceList());
		deviceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Device device = (Device) parent.getItemAtPosition(position);
		// The switch below matches these positions (0 alias, 1 Wi-Fi, 2 user, 3 delete), so an
		// added, removed or reordered item must be changed in both places.
		String[] items = new String[] { getStringText(R.string.alias_setting_title),
				getStringText(R.string.setting_wifi), getStringText(R.string.setting_user_title),
				getStringText(R.string.device_delete) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(device.getDeviceModel().getDevName());
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openSetting(SettingAliasActivity.class, device);
					break;
				case 1:
					openSetting(SettingWifiActivity.class, device);
					break;
				case 2:
					openSetting(SettingUserActivity.class, device);
					break;
				case 3:
					showDeleteDialog(device);
					break;
				// Four items only give which 0 to 3, so this branch does nothing.
				default:
					break;
				}
			}
		});
		// A null listener only closes the dialog.
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	private void openSetting(Class<?> cls, Device device) {
		// The device list shows the name, which the alias and user screens may change.
		setResult(RESULT_OK);
		Intent intent = new Intent(this, cls);
		// Each settings screen finds its device again by this id.
		intent.putExtra("did", device.getDeviceModel().getDevID());
		startActivity(intent);
	}

	private void showDeleteDialog(final Device device) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.device_delete_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The device is deleted before refreshList, so the list read again no longer holds
				// it and its row disappears.
				deviceManager.deleteDevice(device);
				setResult(RESULT_OK);
				refreshList();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
}
