/*
 * Shows the device manager's devices as a list, and a tap opens a message screen for that device.
 * onCreate registers the fragment as the manager's device-message listener and onDestroy clears
 * it. The status, image and data-change callbacks update the shared listData and then send a
 * message to frushHandler, which is where the adapter is notified. The handler touches the views,
 * so initView must have run before its messages are handled. A delayed message with code 2 refills
 * the list from the manager three seconds after the view is built.
 */
package hsl.p2pipcam.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.WvrMessageActivity;
import hsl.p2pipcam.activity.adapter.MsgDeviceAdapter;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.DeviceMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener,DeviceMessageListener{

	private ListView messageView;
	private MsgDeviceAdapter deviceAdapter;
	private DeviceManager deviceManager;
	private Context context;
	/**
	 * Copy of the manager's device list that the adapter shows. It is cleared and refilled in
	 * place, never replaced, so the adapter keeps seeing the same list object.
	 */
	private List<Device> listData = new ArrayList<Device>();
	private LinearLayout loadingItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		deviceManager = DeviceManager.getDeviceManager(context.getApplicationContext());
		// onDestroy undoes this registration by setting the listener to null.
		deviceManager.setDeviceMessageListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_msg_screen, container,
				false);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on return, so status or image changes made to the devices while the
		// fragment was paused show up.
		deviceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		deviceManager.setDeviceMessageListener(null);
	}
	
	private void initView(View view) {
		loadingItem = (LinearLayout) view.findViewById(R.id.load_item);
		// The loading row stays visible only while the manager has no devices; the first handler
		// message hides it in any case.
		if(deviceManager.getDeviceList().size() > 0)
		{
			loadingItem.setVisibility(View.GONE);
		}
		listData.addAll(deviceManager.getDeviceList());
		messageView = (ListView) view.findViewById(R.id.list_message);
		deviceAdapter = new MsgDeviceAdapter(context,listData);
		messageView.setAdapter(deviceAdapter);
		messageView.setOnItemClickListener(this);
		// reload the device list after a short delay
		frushHandler.sendEmptyMessageDelayed(2, 3000);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Device device = (Device) parent.getItemAtPosition(position);
		Intent intent;
		// Device type 1 opens WvrMessageActivity and every other type opens MessageActivity; both
		// receive the device ID under "did".
		if(device.getDeviceModel().getDeviceType() == 1){
			intent = new Intent(context, WvrMessageActivity.class);
		} else
			intent = new Intent(context, MessageActivity.class);
		intent.putExtra("did", device.getDeviceModel().getDevID());
		context.startActivity(intent);
	}
	
	/**
	 * Code 2, the delayed reload from initView, refills listData from the manager. Any other code,
	 * such as the 0 the callbacks send, only redraws. Both paths hide the loading row.
	 */
	private Handler frushHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 2){
				listData.clear();
				listData.addAll(deviceManager.getDeviceList());
			}
			messageView.forceLayout();
			loadingItem.setVisibility(View.GONE);
			deviceAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void receiveDeviceStatus(long userid, int status, int dType) {
		// A dType of 1 updates only devices of type 1 or 2, and any other dType updates only
		// devices of other types. Example: dType 0 with userid 7 changes a type-0 device whose
		// userid is 7 but leaves a type-2 device with the same userid as it is.
		for (Device device : listData) {
			if(dType == 1){
				if(device.getDeviceModel().getDeviceType() == 1 || device.getDeviceModel().getDeviceType() == 2){
					if(device.getUserid() == userid){
						device.setStatus(status);
					}
				}
			}else
			if(!(device.getDeviceModel().getDeviceType() == 1
					|| device.getDeviceModel().getDeviceType() == 2)){
				if(device.getUserid() == userid){
					device.setStatus(status);
				}
			}
		}
        frushHandler.sendEmptyMessage(0);
	}

	@Override
	public void receiveDeviceImage(long userid, Bitmap bitmap, int dType) {
		// Images with dType 1 are ignored. Otherwise the bitmap goes to every device of type 0, 9
		// or 3 whose userid matches.
		for (Device device : listData) {
			if(dType == 1){
				continue;
			}else{
				if(device.getDeviceModel().getDeviceType() == 0 ||
				device.getDeviceModel().getDeviceType() == 9 ||
				device.getDeviceModel().getDeviceType() == 3){
					if(device.getUserid() == userid){
						device.setBitmap(bitmap);
					}
					continue;
				}
			}
		}

        frushHandler.sendEmptyMessage(0);
	}

	@Override
	public void notifyChangeData() {
		// Refills the list in place from the manager's current list, then lets the handler redraw
		// it.
		listData.clear();
		listData.addAll(deviceManager.getDeviceList());
		frushHandler.sendEmptyMessage(0);
	}
}
