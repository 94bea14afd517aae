/*
 * Shows a WVR device's stored messages, newest first. It looks up the device named by the "did"
 * extra and closes the screen when no device has that id. Otherwise it sets up the header and a
 * list whose adapter is told the device type. A background task reads and sorts all of the
 * device's messages. Back on the UI thread it refills listData in place and notifies the adapter.
 */
package hsl.p2pipcam.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.adapter.MessageAdapter;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All the messages of a WVR device ("did" extra), newest first.
 */
public class WvrMessageActivity extends BaseActivity {

	private Device device;
	private List<MessageModel> listData = new ArrayList<MessageModel>();
	private MessageAdapter messageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_message_screen);
		String did = getIntent().getStringExtra("did");
		device = DeviceManager.getDeviceManager(getApplicationContext()).getDevice(did);
		// Returning right after finish() keeps the rest of onCreate from dereferencing the missing
		// device.
		if (device == null) {
			finish();
			return;
		}
		initHeaderView();
		hideFunction();
		setBackText(getStringText(R.string.back));
		setTitleText(device.getDeviceModel().getDevName());

		ListView messageView = (ListView) findViewById(R.id.list_message);
		messageAdapter = new MessageAdapter(this, listData);
		messageAdapter.setDeviceType(device.getDeviceModel().getDeviceType());
		messageView.setAdapter(messageAdapter);
		// The task starts only after messageAdapter exists, because onPostExecute uses it.
		new LoadTask().execute();
	}

	/**
	 * The query decodes the pictures, so it runs off the UI thread.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<MessageModel>> {

		@Override
		protected List<MessageModel> doInBackground(Void... params) {
			// Type 0 asks Device.queryMessageList for every message type of this device.
			List<MessageModel> list = device.queryMessageList(WvrMessageActivity.this, 0);
			// newest first
			Collections.sort(list, new Comparator<MessageModel>() {
				@Override
				public int compare(MessageModel lhs, MessageModel rhs) {
					long t1 = lhs.getTime();
					long t2 = rhs.getTime();
					// A larger time sorts first. For times 5 and 9, compare(5, 9) returns 1, so 9
					// comes first. Comparing instead of subtracting avoids squeezing a long
					// difference into an int.
					return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
				}
			});
			return list;
		}

		@Override
		protected void onPostExecute(List<MessageModel> result) {
			super.onPostExecute(result);
			// The list handed to the adapter is cleared and refilled rather than replaced, so the
			// adapter keeps working on the same object.
			listData.clear();
			listData.addAll(result);
			messageAdapter.notifyDataSetChanged();
		}
	}
}
