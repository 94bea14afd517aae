/*
 * Shows every message in one shared row layout, with a type label joined to the formatted time, a
 * labelled device name and a picture or video icon. In edit mode each row also has a selection
 * check box. getView reuses the MsgHolder kept in the row's tag, and showSelectedView ties the
 * check box to the message's selected flag. These rows set no click handlers.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.bean.MessageModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter1 extends ArrayAdapter<MessageModel> {

	private LayoutInflater inflater;
	private Context context;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private boolean isEdit = false;

	public MessageAdapter1(Context context, List<MessageModel> objects) {
		super(context, 0, objects);

		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageModel model = getItem(position);
		MsgHolder holder;
		// The time is read as milliseconds and formatted in the default time zone as yyyy-MM-dd
		// HH:mm:ss.
		String title = format.format(new Date(model.getTime()));

		// Only one layout is used, so any recycled row can be rebound whatever its message type.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msg_item, null);
			holder = new MsgHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MsgHolder) convertView.getTag();
		}

		String eventTitle = "";//拼接事件
		String nameTitle = context.getResources().getString(R.string.msg_device_lable);
		// 3 = alarm, 1 = image, 2 = video
		if (model.getMsgType() == 3) {			
			eventTitle = context.getResources().getString(R.string.msg_alarm_lable);
		} else if(model.getMsgType() == 1) {
			eventTitle = context.getResources().getString(R.string.msg_picture_lable);
		}else if(model.getMsgType() == 2) {
			eventTitle = context.getResources().getString(R.string.msg_video_lable);
		}
		
		holder.event_item.setText(eventTitle + title);
		// The label and the name are joined with no separator, so any spacing must come from the
		// string resource.
		holder.name.setText(nameTitle +model.getDeviceName());

		// Video messages always get the fixed video icon even when a bitmap exists; for other
		// types a missing bitmap clears the image, so a recycled row drops the previous picture.
		if(model.getMsgType() == 2){
			holder.pic.setImageResource(R.drawable.msg_video_icon);
		}else if (model.getBitmap() != null) {
			holder.pic.setImageBitmap(model.getBitmap());		
		}else{
			holder.pic.setImageDrawable(null);
		}
		showSelectedView(holder.selectedItem, model);

		return convertView;
	}

	/**
	 * In edit mode the check box mirrors the model's selected flag and writes changes back to it,
	 * so selections survive recycling; outside edit mode the box is hidden with GONE.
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

	private class MsgHolder {

		public TextView event_item, name;
		public ImageView pic;
		public CheckBox selectedItem;

		public MsgHolder(View view) {
			selectedItem = (CheckBox) view.findViewById(R.id.selected_icon);
			event_item = (TextView) view.findViewById(R.id.event_item);
			name = (TextView) view.findViewById(R.id.name_item);
			pic = (ImageView) view.findViewById(R.id.image_pic);
		}

	}

}
