/*
 * Shows a device's recorded videos in two tabs. The local tab lists files from the message store,
 * queried with type 2; it supports select-and-delete and opens files in an external player. The
 * remote tab lists recordings the device reports and opens them in DevicePlayRecordActivity.
 * Remote listing runs in steps: getRecordFile asks the device for files between bcalendar and
 * eCalendar, each file arrives in its own recordFileList call, and each complete batch is
 * published to remoteListData through freshHandler. setDevice must be called before the view is
 * created, since LoadTask uses the device at once.
 */
package hsl.p2pipcam.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.DevicePlayRecordActivity;
import hsl.p2pipcam.activity.adapter.MessageAdapter1;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.MessageListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 消息列表
 */
public class VideoFragment extends Fragment implements View.OnClickListener, PullToRefreshListView.OnRefreshListener, MessageListener {

	protected TextView backItem;
	protected TextView titleItem;
	private ListView msgListView;
	private PullToRefreshListView remoteListView;
	private MessageAdapter1 messageAdapter;
	private MessageAdapter1 remoteMessageAdapter;
	private DeviceManager deviceManager;
	private FrameLayout delete_view;
	private Context context;
	/**
	 * Start of the remote search range. It is set to the creation time and then only moves
	 * earlier, one day per pull.
	 */
	private Calendar bcalendar;
	/**
	 * End of the remote search range, set to the creation time and never changed afterwards.
	 */
	private Calendar eCalendar;
	protected TextView functionItem;
	private boolean isEdit = false;
	private Device device;
	private TextView deletedItem;
	private TextView selectAllItem;
	private TextView remote_item;
	private TextView local_item;
	private List<MessageModel> listData = new ArrayList<MessageModel>();
	/**
	 * The list the remote adapter shows. It is only cleared and refilled inside a runnable posted
	 * to freshHandler, and the list object is never replaced.
	 */
	private List<MessageModel> remoteListData = new ArrayList<MessageModel>();
	/**
	 * Collects the entries of the batch still arriving. Each pull swaps in a new list, and each
	 * completed batch clears it.
	 */
	private List<MessageModel> remoteListDataTemp = new ArrayList<MessageModel>();
	/**
	 * Remote dates must match this pattern. A date that fails to parse leaves the entry's time at
	 * the model's default, and the entry is still listed.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		deviceManager = DeviceManager.getDeviceManager(getActivity().getApplicationContext());
		// Registers for record-file callbacks; recordFileList keeps only those whose UserID
		// matches the device given through setDevice.
		deviceManager.setMessageListener(this);
		bcalendar = Calendar.getInstance();
		bcalendar.setTime(new Date(System.currentTimeMillis()));
		
		eCalendar = Calendar.getInstance();
		eCalendar.setTime(new Date(System.currentTimeMillis()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_screen, container,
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
		titleItem.setText(R.string.video_lable);
		backItem.setText(R.string.back);
		
		msgListView = (ListView) view.findViewById(R.id.list_msg);
		messageAdapter = new MessageAdapter1(context, listData);
		msgListView.setAdapter(messageAdapter);
		
		remoteListView = (PullToRefreshListView) view.findViewById(R.id.remote_list_msg);
		remoteMessageAdapter = new MessageAdapter1(context, remoteListData);
		remoteListView.setAdapter(remoteMessageAdapter);
		
		// Pulling the remote list down calls onRefresh.
		remoteListView.setonRefreshListener(this);
		
		new LoadTask().execute();
		
		functionItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edit mode acts only on the local list; the remote tab hides this button.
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
				MessageModel model = (MessageModel) parent.getItemAtPosition(position);
				
				String path="file://" + model.getPath();
			    Intent it=new Intent(Intent.ACTION_VIEW);
			    Uri uri= Uri.parse(path);
			    it.setDataAndType(uri, "video/avi");
				context.startActivity(it);
			}
		});
		
		remoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageModel model = (MessageModel) parent.getItemAtPosition(position);
				
				// The remote player receives the path, size and device ID that the device reported
				// for this recording.
				Intent intent = new Intent(context, DevicePlayRecordActivity.class);
				intent.putExtra("filePath", model.getPath());
				intent.putExtra("size", model.getVideoSize());
				intent.putExtra("did", model.getDid());
				context.startActivity(intent);
			}

		});
		
		remote_item = (TextView) view.findViewById(R.id.remote_item);
		local_item = (TextView) view.findViewById(R.id.local_item);
		remote_item.setOnClickListener(this);
		local_item.setOnClickListener(this);
				
		return view;
	}

	
	private class LoadTask extends AsyncTask<Void, Void, List<MessageModel>>
	{

		@Override
		protected List<MessageModel> doInBackground(Void... params) {
			
			// remote files arrive later through recordFileList
			device.getRecordFile(bcalendar, eCalendar);
			
			// Only the local query's result comes back here; a null result leaves the local list
			// untouched.
			return device.queryMessageList(context,2);
		}

		@Override
		protected void onPostExecute(List<MessageModel> result) {
			super.onPostExecute(result);
			if(result != null){
				// Appends the results, then sorts the whole list newest first.
				listData.addAll(result);
				sort(listData);
				messageAdapter.notifyDataSetChanged();
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selected_all_item:
			for(MessageModel model:listData){
				model.setSelected(true);
			}
			messageAdapter.notifyDataSetChanged();
			break;
		case R.id.deleted_item:
			if(listData.size() > 0)
				showDeleteDialog();
			break;
		case R.id.local_item:
			// Switching tabs only swaps the highlighted tab and which list is visible. Edit mode
			// and selections on the local list are kept while it is hidden.
			local_item.setBackgroundResource(R.drawable.msg_video_tab);
			remote_item.setBackgroundDrawable(null);
			msgListView.setVisibility(View.VISIBLE);
			remoteListView.setVisibility(View.GONE);
			functionItem.setVisibility(View.VISIBLE);
			break;
		case R.id.remote_item:
			remote_item.setBackgroundResource(R.drawable.msg_video_tab);
			local_item.setBackgroundDrawable(null);
			msgListView.setVisibility(View.GONE);
			remoteListView.setVisibility(View.VISIBLE);
			functionItem.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Deletes from the local list only; remote recordings are never touched here.
	 */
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
						// The copy holds the same objects as listData, so exactly the deleted
						// entries are removed.
						listData.removeAll(entries);
						messageAdapter.notifyDataSetChanged();
					}
					
				}.execute();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
	
	public void setDevice(Device device){
		this.device = device;
	}
	@Override
	public void onRefresh() {
		// each pull extends the search range one day further back
		bcalendar.add(Calendar.DATE, -1);
		// A new batch starts: what is left of an incomplete one is dropped.
		count = 0;
		remoteListDataTemp = new ArrayList<MessageModel>();
		device.getRecordFile(bcalendar, eCalendar);
		// Five seconds later the spinner is closed and the remote list redrawn, whether or not the
		// batch has finished. A batch that completes after that redraws again on its own.
		freshHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	private Handler freshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 ends the pull-to-refresh spinner and redraws the remote list. It comes
			// from the five-second timer and from each completed batch.
			if(msg.what == 0){
				remoteListView.onRefreshComplete();
				remoteListView.requestLayout();
				remoteMessageAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Left empty; the fragment needs no touch handling from the pull-to-refresh list.
	 */
	@Override
	public void onListViewTouch() {
		
	}

	/**
	 * Left empty; scroll state is not used.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	/**
	 * Entries received in the current batch. Reset to 0 when it reaches filecount or a new batch
	 * is asked for.
	 */
	private int count = 0;
	@Override
	public void recordFileList(long UserID, int filecount, String fname,
			String strDate, int size) {
		if(UserID == device.getUserid() ){
			// Only callbacks for this fragment's device count toward filecount. If fewer entries
			// than announced arrive, nothing is published until a pull starts a new batch.
			count++;
			MessageModel model = new MessageModel();
			model.setDeviceName(device.getDeviceModel().getDevName());
			model.setMessage(device.getDeviceModel().getDevName());
			model.setMsgType(2);
			model.setVideoType(1);
			model.setVideoSize(size);
			model.setDid(device.getDeviceModel().getDevID());
			try {
				Date time = format.parse(strDate);
				model.setTime(time.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			model.setPath(fname);
			remoteListDataTemp.add(model);
			// publish once all announced files have been received
			if(filecount == count){
				count = 0;
				// Each complete batch replaces the remote list, on the UI thread just before the
				// adapter is notified. With filecount 3, the third callback publishes all three
				// entries at once.
				final List<MessageModel> batch = new ArrayList<MessageModel>(remoteListDataTemp);
				// The copy is taken before clearing, so the next batch starts empty while the
				// posted runnable keeps its own list.
				remoteListDataTemp.clear();
				// The copy is sorted on the callback's thread before the UI can see it.
				sort(batch);
				freshHandler.post(new Runnable() {
					public void run() {
						remoteListData.clear();
						remoteListData.addAll(batch);
					}
				});
				// Sent after the post to the same handler, so the list swap runs before this
				// redraw.
				freshHandler.sendEmptyMessage(0);
			}
		}
	}
	
	// newest first
	private void sort(List<MessageModel> list){
		// Sorts in place, newest first; it serves both the local list and each remote batch copy.
		Collections.sort(list, new Comparator<MessageModel>() {

			@Override
			public int compare(MessageModel lhs, MessageModel rhs) {
				Date d1 = new Date(lhs.getTime());
				Date d2 = new Date(rhs.getTime());
				return d2.compareTo(d1);
			}
		});
	}

	/**
	 * Left empty; this screen does not react to device status.
	 */
	@Override
	public void deviceStatus(long userid, int status) {
		
	}
}
