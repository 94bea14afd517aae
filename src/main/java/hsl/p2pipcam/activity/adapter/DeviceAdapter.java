package hsl.p2pipcam.activity.adapter;

import android.content.Context;

import hsl.p2pipcam.manager.Device;

import java.util.List;

/**
 * The device list's rows: the same type icon, status text, name and picture as the message tab's
 * device list.
 */
public class DeviceAdapter extends MsgDeviceAdapter {

	public DeviceAdapter(Context context, List<Device> objects) {
		super(context, objects);
	}
}
