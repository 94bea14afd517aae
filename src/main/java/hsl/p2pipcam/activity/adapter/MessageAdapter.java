/*
 * Shows a list of messages whose rows use one of three layouts chosen by the message type. Each
 * row shows a formatted time, the device name and a picture that opens a viewer or player when
 * tapped. getItemViewType hands the message type to the list, so a recycled row only comes back
 * for a message of the same kind. getView fills the MsgHolder cached in that row's tag. isEdit is
 * read when a row is bound, while deviceType is read only when an alarm picture is tapped.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.DevicePlayRecordActivity;
import hsl.p2pipcam.activity.PictureViewActivity;
import hsl.p2pipcam.activity.PictureViewfor360Activity;
import hsl.p2pipcam.activity.WvrDevicePlayRecordActivity;
import hsl.p2pipcam.bean.MessageModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageModel> {

	private LayoutInflater inflater;
	private Context context;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * When true, each bound row shows its selection check box; showSelectedView reads it on every
	 * bind.
	 */
	private boolean isEdit = false;
	/**
	 * Adapter-wide device type, separate from each message's own device type; only the alarm
	 * picture click reads it, and 21 picks PictureViewfor360Activity over PictureViewActivity.
	 */
	private int deviceType = 0;

	public MessageAdapter(Context context, List<MessageModel> objects) {
		super(context, 0, objects);

		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	@Override
	public int getItemViewType(int position) {
		MessageModel model = getItem(position);
		return model.getMsgType();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageModel model = getItem(position);
		MsgHolder holder;
		// The stored time is taken as milliseconds for Date and printed in the device's default
		// time zone in the yyyy-MM-dd HH:mm:ss pattern.
		String title = format.format(new Date(model.getTime()));
		
		int msgType = getItemViewType(position);

		// 3 = alarm, 1 = image, 2 = video
		if (msgType == 3) {
			// A null convertView means no row of this type is free for reuse, so one is inflated
			// and its holder kept in the tag; otherwise the tag already holds a holder for this
			// same layout, because the list only recycles rows of a matching view type.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg_item_alarm, null);
				holder = new MsgHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MsgHolder) convertView.getTag();
			}

			holder.title.setText(title);
			holder.name.setText(model.getDeviceName());
			holder.content.setText(model.getMessage());

			if (model.getBitmap() != null) {
				holder.pic.setImageBitmap(model.getBitmap());
				// A new listener replaces the old one on every bind, so a tap always opens the
				// path of the message the row now shows.
				holder.pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(deviceType == 21){
							Intent intent = new Intent(context, PictureViewfor360Activity.class);
							intent.putExtra("filePath", model.getPath());
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(context, PictureViewActivity.class);
							intent.putExtra("filePath", model.getPath());
							context.startActivity(intent);
						}
					}
				});
			} else {
				// Clearing both the image and the listener stops a recycled row from showing or
				// opening the previous message's picture.
				holder.pic.setImageDrawable(null);
				holder.pic.setOnClickListener(null);
			}
			showSelectedView(holder.selectedItem, model);

		} else if (msgType == 1) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg_item_image, null);
				holder = new MsgHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MsgHolder) convertView.getTag();
			}

			holder.title.setText(title);
			holder.name.setText(model.getDeviceName());

			if (model.getBitmap() != null) {
				holder.pic.setImageBitmap(model.getBitmap());
				holder.pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, PictureViewActivity.class);
						intent.putExtra("filePath", model.getPath());
						context.startActivity(intent);
					}
				});
			} else {
				holder.pic.setImageDrawable(null);
				holder.pic.setOnClickListener(null);
			}
			showSelectedView(holder.selectedItem, model);
		} else if (msgType == 2) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg_item_video, null);
				holder = new MsgHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MsgHolder) convertView.getTag();
			}
			holder.title.setText(title);
			holder.name.setText(model.getDeviceName());
			// source is null when the inflated layout has no source_item view, since findViewById
			// then returns null; video type 0 gets the lc_video label and any other value gets
			// tf_video.
			if (holder.source != null) {
				if (model.getVideoType() == 0) {
					holder.source.setText(R.string.lc_video);
				} else {
					holder.source.setText(R.string.tf_video);
				}
			}

			// Unlike the picture branches, this listener is set whether or not a bitmap exists; it
			// is replaced on each bind, so it always acts on the current message.
			holder.pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (model.getVideoType() == 0) {
						String path = "file://" + model.getPath();
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(path);
						it.setDataAndType(uri, "video/avi");
						context.startActivity(it);
					} else {
						Intent intent;
						if(model.getDeviceType() == 1){
						  intent = new Intent(context, WvrDevicePlayRecordActivity.class);
						}else{
						  intent = new Intent(context, DevicePlayRecordActivity.class);
						}
						
						intent.putExtra("filePath", model.getPath());
						intent.putExtra("size", model.getVideoSize());
						intent.putExtra("did", model.getDid());
						context.startActivity(intent);

					}
				}
			});
			showSelectedView(holder.selectedItem, model);
		}

		return convertView;
	}

	/**
	 * Shows or hides the row's check box according to isEdit. In edit mode the box mirrors the
	 * model's selected flag, and ticking it writes straight back to that model, so selections live
	 * in the data and survive row recycling.
	 */
	private void showSelectedView(CheckBox checkBox, final MessageModel model) {
		if (isEdit) {
			checkBox.setVisibility(View.VISIBLE);
			// A recycled row still has the listener of its former message; it must not see this change.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(model.isSelected());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					model.setSelected(arg1);
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the row's child views once per inflated row so rebinding skips findViewById; any
	 * field whose id is absent from the layout stays null.
	 */
	private class MsgHolder {

		public TextView title, name, content, source;
		public ImageView pic;
		public CheckBox selectedItem;

		public MsgHolder(View view) {
			selectedItem = (CheckBox) view.findViewById(R.id.selected_icon);
			title = (TextView) view.findViewById(R.id.title);
			name = (TextView) view.findViewById(R.id.device_name);
			content = (TextView) view.findViewById(R.id.content);
			source = (TextView) view.findViewById(R.id.source_item);
			pic = (ImageView) view.findViewById(R.id.image_pic);
		}

	}

}
