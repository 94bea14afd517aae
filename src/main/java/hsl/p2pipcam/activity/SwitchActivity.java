/*
 * Finds the device by its did, marks it playing and registers this screen as DeviceManager's
 * switch listener for as long as the screen exists; onDestroy undoes both. The name and status are
 * written on every resume, so changes made on other screens show when the user comes back.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.adapter.MsgDeviceAdapter;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.SwitchListener;

/**
 * Screen of a switch device ("did" extra): its name and connection status.
 */
public class SwitchActivity extends BaseActivity implements SwitchListener {

	private DeviceManager deviceManager;
	private Device device;
	private TextView nameItem;
	private TextView statusItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_screen);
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
		nameItem = (TextView) findViewById(R.id.switch_name_item);
		statusItem = (TextView) findViewById(R.id.switch_status_item);
		device.setPlaying(true);
		deviceManager.setSwitchListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device != null) {
			nameItem.setText(device.getDeviceModel().getDevName());
			// The status is read once per resume; nothing in this screen updates it while it stays
			// in front.
			MsgDeviceAdapter.showStatus(statusItem, device.getStatus());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// device is null when onCreate finished early, and then nothing was registered.
		if (device != null) {
			device.setPlaying(false);
			deviceManager.setSwitchListener(null);
		}
	}
}
