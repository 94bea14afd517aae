/*
 * Lists devices, each row showing a type icon, the device name, connection status text and a
 * preview image set as the background. getView reuses the DeviceHolder stored in each row's tag,
 * then fills the icon, status, name and preview in that order. showStatus is public and static, so
 * it needs no adapter instance.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.manager.Device;

import java.util.List;

public class MsgDeviceAdapter extends ArrayAdapter<Device> {

	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private Context context;

	public MsgDeviceAdapter(Context context, List<Device> objects) {
		super(context, 0, objects);

		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msg_device_list_item, null);
			holder = new DeviceHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DeviceHolder) convertView.getTag();
		}

		// Device types 0, 1, 2, 3, 9 and 21 each pick their own icon; any other value falls back
		// to the same icon as type 0.
		Device model = getItem(position);		
		 if (model.getDeviceModel().getDeviceType() == 0) {
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_ipc);
		} else if (model.getDeviceModel().getDeviceType() == 1) {
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_wvr);
		} else if (model.getDeviceModel().getDeviceType() == 3){
			holder.deviceTypeItem.setImageResource(R.drawable.index_smart_icon_ipc);
		} else if (model.getDeviceModel().getDeviceType() == 9){
			holder.deviceTypeItem.setImageResource(R.drawable.index_doorbell);
		} else if (model.getDeviceModel().getDeviceType() == 2){
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_switch);
		} 
		 else if (model.getDeviceModel().getDeviceType() == 21){
				holder.deviceTypeItem.setImageResource(R.drawable.index_icon_qj);
		 }else {
			holder.deviceTypeItem.setImageResource(R.drawable.index_icon_ipc);
		}
		showStatus(holder.deviceStatusItem, model.getStatus());
		holder.deviceNameItem.setText(model.getDeviceModel().getDevName());
		showImage(holder.deviceImgItem, model);

		return convertView;
	}

	/**
	 * Sets the view's background, not its image source. Type 1 devices always get a fixed picture.
	 * Other devices get their stored bitmap wrapped in a BitmapDrawable, or a default picture when
	 * none is stored, so a recycled row never keeps an earlier device's preview.
	 */
	private void showImage(ImageView imgItem, Device device) {
		if (device.getDeviceModel().getDeviceType() == 1) {
			   imgItem.setBackgroundResource(R.drawable.index_wvr_icon);
		} else {
			if (device.getBitmap() != null) {
				Drawable drawable = new BitmapDrawable(device.getBitmap());		
				imgItem.setBackgroundDrawable(drawable);

			} else {
				imgItem.setBackgroundResource(R.drawable.vidicon);
			}
		}
	}

	/**
	 * Maps a connection status code to a string resource and sets it on the view. For example, 100
	 * shows online, 0 and 12 both show connecting, and any code not listed, such as 7, shows the
	 * unknown text.
	 */
	public static void showStatus(TextView statusItem, int status) {
		int rid;
		switch (status) {
		case 0:
			rid = R.string.pppp_status_connecting;
			break;
		case 1:
			rid = R.string.pppp_status_connect_log_errer;
			break;
		case 5:
			rid = R.string.pppp_status_invalid_id;
			break;
		case 9:
			rid = R.string.device_not_on_line;
			break;
		case 10:
			rid = R.string.pppp_status_connect_timeout;
			break;
		case 11:
			rid = R.string.pppp_status_disconnect;
			break;
		case 12:
			rid = R.string.pppp_status_connecting;
			break;
		case 100:
			rid = R.string.pppp_status_online;
			break;
		case 101:
			rid = R.string.pppp_status_connect_failed;
			break;
		default:
			rid = R.string.pppp_status_unknown;
			break;
		}

		statusItem.setText(rid);
	}

	/**
	 * Caches the row's child views once per inflated row so rebinding avoids repeated findViewById
	 * lookups.
	 */
	private class DeviceHolder {
		private ImageView deviceTypeItem;
		private TextView deviceNameItem;
		private TextView deviceStatusItem;
		private ImageView deviceSettingItem;
		public ImageView deviceImgItem;
		public DeviceHolder(View view) {
			deviceImgItem = (ImageView) view.findViewById(R.id.device_img_item);
			deviceNameItem = (TextView) view.findViewById(R.id.device_name_item);
			deviceTypeItem = (ImageView) view.findViewById(R.id.device_type_item);
			deviceStatusItem = (TextView) view.findViewById(R.id.device_status_item);
			deviceSettingItem = (ImageView) view.findViewById(R.id.device_setting_item);
		}

	}

}
