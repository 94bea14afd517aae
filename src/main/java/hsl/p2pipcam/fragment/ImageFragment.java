/*
 * Lists a device's stored pictures newest first, opens a tapped one in a viewer, and in edit mode
 * lets the user select entries and delete them. setDevice must be called before the view is
 * created, because the load task started in onCreateView and the item click handler both use the
 * device without a null check. LoadTask fetches the entries off the UI thread and appends them to
 * listData, which backs the adapter. The delete task works on a copy off the UI thread and changes
 * listData only in onPostExecute. Edit mode is a toggle on the function item that also shows the
 * bottom bar holding select-all and delete.
 */
package hsl.p2pipcam.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.PictureViewActivity;
import hsl.p2pipcam.activity.PictureViewfor360Activity;
import hsl.p2pipcam.activity.adapter.MessageAdapter1;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.manager.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ImageFragment extends Fragment implements View.OnClickListener {
	protected TextView backItem;
	protected TextView titleItem;
	protected TextView functionItem;
	private Context context;
	private ListView msgListView;
	private MessageAdapter1 messageAdapter;
	/**
	 * Passed to the adapter in onCreateView; each change here is followed by notifyDataSetChanged
	 * so the list redraws.
	 */
	private List<MessageModel> listData = new ArrayList<MessageModel>();
	/**
	 * True while the list shows selection state and the delete bar is visible; only the function
	 * item toggles it.
	 */
	private boolean isEdit = false;
	private Device device;
	private FrameLayout delete_view;
	private TextView selectAllItem, deletedItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as the context for the adapter, the dialogs, the device calls and the viewer
		// intents.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.image_screen, container, false);
		backItem = (TextView) view.findViewById(R.id.back_item);
		backItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleItem = (TextView) view.findViewById(R.id.title_item);
		functionItem = (TextView) view.findViewById(R.id.fun_item);
		delete_view = (FrameLayout) view.findViewById(R.id.delete_view);

		functionItem.setText(getResources()
				.getString(R.string.model_manager_str));
		titleItem.setText(R.string.picture_lable);
		backItem.setText(R.string.back);

		msgListView = (ListView) view.findViewById(R.id.list_msg);
		messageAdapter = new MessageAdapter1(context, listData);
		msgListView.setAdapter(messageAdapter);

		// Started each time the view is created; its result is appended to listData rather than
		// replacing it.
		LoadTask loadTask = new LoadTask();
		loadTask.execute();

		functionItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Entering edit mode makes the adapter draw the selection state and shows the
				// delete bar. Leaving it also clears every selection, so a later edit session
				// starts with nothing chosen, and the label switches back.
				if (!isEdit) {
					isEdit = true;
					messageAdapter.setEdit(true);
					msgListView.requestLayout();
					messageAdapter.notifyDataSetChanged();
					delete_view.setVisibility(View.VISIBLE);
					functionItem.setText(getResources().getString(
							R.string.str_cancel));
				} else {
					isEdit = false;
					messageAdapter.setEdit(false);
					for (MessageModel model : listData) {
						model.setSelected(false);
					}
					msgListView.requestLayout();
					messageAdapter.notifyDataSetChanged();
					delete_view.setVisibility(View.GONE);
					functionItem.setText(getResources().getString(
							R.string.model_manager_str));
				}
			}
		});

		selectAllItem = (TextView) view.findViewById(R.id.selected_all_item);
		deletedItem = (TextView) view.findViewById(R.id.deleted_item);
		selectAllItem.setOnClickListener(this);
		deletedItem.setOnClickListener(this);
		
		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The item comes from the adapter at the tapped position, so it follows the sorted
				// order the list shows.
				MessageModel model = (MessageModel)parent.getItemAtPosition(position);
				// type 21 is the 360-degree camera
				if ( device.getDeviceModel().getDeviceType() == 21 ){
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

		return view;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Marks every entry in listData, not only the visible rows, then redraws to show it.
		if (id == R.id.selected_all_item) {
			for (MessageModel model : listData) {
				model.setSelected(true);
			}
			messageAdapter.notifyDataSetChanged();

		} else if (id == R.id.deleted_item) {
			// With no entries the dialog is not shown; with entries but none selected, confirming
			// deletes nothing.
			if (listData.size() > 0) {
				showDeleteDialog();
			}
		}
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Deletion starts only from the OK button; cancel just closes the dialog.
						new AsyncTask<Void, Void, Void>() {
							// Copied on the UI thread; the list the adapter shows changes only there.
							private List<MessageModel> entries = new ArrayList<MessageModel>(listData);

							@Override
							protected Void doInBackground(Void... params) {
								// Each selected entry is deleted on the device and stays in the
								// copy; the others leave the copy.
								Iterator<MessageModel> iterator = entries
										.iterator();
								while (iterator.hasNext()) {
									MessageModel model = iterator.next();
									if (model.isSelected()) {
										device.deleteMessage(context, model);
									} else {
										iterator.remove();
									}
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								// Runs on the UI thread, so the deleted entries leave the list
								// and the adapter redraws at once.
								listData.removeAll(entries);
								messageAdapter.notifyDataSetChanged();
							}
						}.execute();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * Calls queryMessageList with argument 1 off the UI thread. A null result leaves the list
	 * unchanged; otherwise the entries are appended, sorted and redrawn on the UI thread.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<MessageModel>> {

		@Override
		protected List<MessageModel> doInBackground(Void... params) {
			return device.queryMessageList(context, 1);
		}

		@Override
		protected void onPostExecute(List<MessageModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				listData.addAll(result);
				sort();
				messageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Must be called before the fragment's view is created; MessageActivity does this before
	 * adding it.
	 */
	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * Orders listData by getTime descending, so the newest comes first: entries with times 100,
	 * 300 and 200 end up as 300, 200, 100.
	 */
	private void sort() {
		Collections.sort(listData, new Comparator<MessageModel>() {
			@Override
			public int compare(MessageModel model1, MessageModel model2) {
				Date date1 = new Date(model1.getTime());
				Date date2 = new Date(model2.getTime());
				return date2.compareTo(date1);
			}
		});
	}

}
