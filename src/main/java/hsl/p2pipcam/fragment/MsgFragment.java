/*
 * Lists one device's stored messages, queried with type 3, newest first. An edit mode lets the
 * user select entries and delete them, and a tap opens the entry's file in PictureViewActivity.
 * setDevice must be called before the view is created, because LoadTask queries that device as
 * soon as onCreateView runs, and deletes and refreshes use it too. listData is the list the
 * adapter shows: LoadTask fills it, refreshMessage refills it and the delete task shrinks it, each
 * on the UI thread. Registering as the manager's alarm listener in onCreate is what brings
 * refreshMessage calls.
 */
package hsl.p2pipcam.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import hsl.p2pipcam.activity.adapter.MessageAdapter1;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.MessageAlarmListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 消息列表
 */
public class MsgFragment extends Fragment implements View.OnClickListener,MessageAlarmListener {

	protected TextView backItem;
	protected TextView titleItem;
	private ListView msgListView;
	private MessageAdapter1 messageAdapter;
	private DeviceManager deviceManager;
	private FrameLayout delete_view;
	/**
	 * Held as an Activity rather than a plain Context so refreshMessage can call runOnUiThread.
	 */
	private Activity context;
	protected TextView functionItem;
	/**
	 * True while selection mode is on; the function button toggles it and passes it to the adapter
	 * through setEdit.
	 */
	private boolean isEdit = false;
	private Device device;
	private TextView deletedItem;
	private TextView selectAllItem;
	/**
	 * Created once and only filled, cleared or shrunk, so the adapter built on it in onCreateView
	 * keeps seeing current data.
	 */
	private List<MessageModel> listData = new ArrayList<MessageModel>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		deviceManager = DeviceManager.getDeviceManager(context.getApplicationContext());
		deviceManager.setMessageAlarmListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msg_screen, container,
				false);
		
		backItem = (TextView) view.findViewById(R.id.back_item);
		backItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleItem = (TextView) view.findViewById(R.id.title_item);
		functionItem = (TextView) view.findViewById(R.id.fun_item);
		delete_view = (FrameLayout) view.findViewById(R.id.delete_view);
		
		functionItem.setText(getResources().getString(R.string.model_manager_str));
		titleItem.setText(R.string.message_alarm_lable);
		backItem.setText(R.string.back);
		
		msgListView = (ListView) view.findViewById(R.id.list_msg);
		messageAdapter = new MessageAdapter1(context, listData);
		msgListView.setAdapter(messageAdapter);
		
		// Runs the first query on a worker thread; its result is merged into the list in
		// onPostExecute.
		new LoadTask().execute();
		
		functionItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Entering edit mode shows the delete bar and turns the button into Cancel.
				// Leaving it hides the bar and restores the label.
				if(!isEdit){
					isEdit = true;
					messageAdapter.setEdit(isEdit);
					msgListView.requestLayout();
					messageAdapter.notifyDataSetChanged();
					delete_view.setVisibility(View.VISIBLE);
					functionItem.setText(getResources().getString(R.string.str_cancel));
				}else{
					isEdit = false;
					messageAdapter.setEdit(isEdit);
					// Clearing every flag on leaving means a later delete removes only what was
					// picked in the new edit session.
					for(MessageModel model:listData){
						model.setSelected(false);
					}
					msgListView.requestLayout();
					messageAdapter.notifyDataSetChanged();
					
					delete_view.setVisibility(View.GONE);
					functionItem.setText(getResources().getString(R.string.model_manager_str));
				}
			}
		});
		
		selectAllItem = (TextView) view.findViewById(R.id.selected_all_item);
		deletedItem = (TextView) view.findViewById(R.id.deleted_item);
		selectAllItem.setOnClickListener(this);
		deletedItem.setOnClickListener(this);
		
		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tap opens the entry's file path in PictureViewActivity, in and out of edit
				// mode alike.
				MessageModel model = (MessageModel) parent.getItemAtPosition(position);
				
				Intent it = new Intent(context, PictureViewActivity.class);
				it.putExtra("filePath", model.getPath());
				context.startActivity(it);
			}
		});
		return view;
	}

	
	private class LoadTask extends AsyncTask<Void, Void, List<MessageModel>>
	{

		@Override
		protected List<MessageModel> doInBackground(Void... params) {
			
			// Runs on a worker thread; a null result leaves the list untouched.
			return device.queryMessageList(context,3);
		}

		@Override
		protected void onPostExecute(List<MessageModel> result) {
			super.onPostExecute(result);
			if(result != null){
				// Appends rather than replaces, so any entries already present stay and the sort
				// interleaves them by time.
				listData.addAll(result);
				sort();
				messageAdapter.notifyDataSetChanged();
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selected_all_item:
			// Marks every entry in the list, including rows not on screen.
			for(MessageModel model:listData){
				model.setSelected(true);
			}
			messageAdapter.notifyDataSetChanged();
			break;
		case R.id.deleted_item:
			// The dialog appears whenever the list is non-empty, even if nothing is selected. With
			// no selection the task's copy ends up empty and nothing is deleted or removed.
			if(listData.size() > 0)
				showDeleteDialog();
			break;
		default:
			break;
		}
	}
	
	private void showDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				
				new AsyncTask<Void, Void, Void>(){
					// Copied on the UI thread; the list the adapter shows changes only there.
					private List<MessageModel> entries = new ArrayList<MessageModel>(listData);

					@Override
					protected Void doInBackground(Void... params) {
						// Each selected entry is deleted and stays in the copy; the others leave it.
						Iterator<MessageModel> iter = entries.iterator();
						while(iter.hasNext()){
							MessageModel model = iter.next();
							if(model.isSelected()){
								// Deletion through the device happens on the worker thread, one
								// selected entry at a time.
								device.deleteMessage(context,model);
							}else{
								iter.remove();
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// The deleted entries leave the list and the adapter is notified together,
						// on the UI thread.
						listData.removeAll(entries);
						messageAdapter.notifyDataSetChanged();
					}
					
				}.execute();
			}
		});
		// Cancel only dismisses the dialog; the selections stay as they were.
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
	
	/**
	 * Must be called before the fragment's view is created, since the load, delete and refresh
	 * paths all use this device.
	 */
	public void setDevice(Device device){
		this.device = device;
	}
	
	// newest first
	private void sort(){
		Collections.sort(listData, new Comparator<MessageModel>() {

			@Override
			public int compare(MessageModel lhs, MessageModel rhs) {
				// Comparing d2 with d1 reverses the natural order: entries with times 100 and 200
				// come out as 200 then 100. Collections.sort is stable, so entries with equal
				// times keep their relative order.
				Date d1 = new Date(lhs.getTime());
				Date d2 = new Date(rhs.getTime());
				return d2.compareTo(d1);
			}
		});
	}

	@Override
	public void refreshMessage() {
		// The query runs on the calling thread. The list is refilled, sorted and the adapter
		// notified on the UI thread, which alone changes the list the adapter shows.
		final List<MessageModel> result = device.queryMessageList(context, 3);
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Replaces the list's contents rather than appending, so repeated alarms do not
				// duplicate entries.
				listData.clear();
				listData.addAll(result);
				sort();
				messageAdapter.notifyDataSetChanged();		
			}
		});
	}
}
