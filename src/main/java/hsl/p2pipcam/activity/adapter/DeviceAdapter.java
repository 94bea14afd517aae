package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.manager.Device;

import java.util.List;

/**
 * Device list rows: type icon, name, connection status text and the last picture.
 */
public class DeviceAdapter extends ArrayAdapter<Device> {

	private LayoutInflater inflater;
	private Context context;

	public DeviceAdapter(Context context, List<Device> objects) {
		super(context, 0, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msg_device_list_item, parent, false);
			holder = new DeviceHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DeviceHolder) convertView.getTag();
		}

		Device device = getItem(position);
		holder.deviceTypeItem.setImageResource(typeIcon(device.getDeviceModel().getDeviceType()));
		holder.deviceStatusItem.setText(statusText(device.getStatus()));
		holder.deviceNameItem.setText(device.getDeviceModel().getDevName());
		showImage(holder.deviceImgItem, device);
		return convertView;
	}

	private int typeIcon(int deviceType) {
		switch (deviceType) {
		case 1:
			return R.drawable.index_icon_wvr;
		case 2:
			return R.drawable.index_icon_switch;
		case 3:
			return R.drawable.index_smart_icon_ipc;
		case 9:
			return R.drawable.index_doorbell;
		case 21:
			return R.drawable.index_icon_qj;
		default:
			return R.drawable.index_icon_ipc;
		}
	}

	private void showImage(ImageView imgItem, Device device) {
		if (device.getDeviceModel().getDeviceType() == 1) {
			imgItem.setBackgroundResource(R.drawable.index_wvr_icon);
		} else if (device.getBitmap() != null) {
			imgItem.setBackgroundDrawable(new BitmapDrawable(context.getResources(), device
					.getBitmap()));
		} else {
			imgItem.setBackgroundResource(R.drawable.vidicon);
		}
	}

	private int statusText(int status) {
		switch (status) {
		case 0:
		case 12:
			return R.string.pppp_status_connecting;
		case 1:
			return R.string.pppp_status_connect_log_errer;
		case 5:
			return R.string.pppp_status_invalid_id;
		case 9:
			return R.string.device_not_on_line;
		case 10:
			return R.string.pppp_status_connect_timeout;
		case 11:
			return R.string.pppp_status_disconnect;
		case 100:
			return R.string.pppp_status_online;
		case 101:
			return R.string.pppp_status_connect_failed;
		default:
			return R.string.pppp_status_unknown;
		}
	}

	private class DeviceHolder {
		private ImageView deviceTypeItem;
		private TextView deviceNameItem;
		private TextView deviceStatusItem;
		private ImageView deviceImgItem;

		public DeviceHolder(View view) {
			deviceImgItem = (ImageView) view.findViewById(R.id.device_img_item);
			deviceNameItem = (TextView) view.findViewById(R.id.device_name_item);
			deviceTypeItem = (ImageView) view.findViewById(R.id.device_type_item);
			deviceStatusItem = (TextView) view.findViewById(R.id.device_status_item);
		}
	}
}
