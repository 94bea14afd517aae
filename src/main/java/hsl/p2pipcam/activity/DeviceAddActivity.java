package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a camera: its id, name, user and password, typed in or taken from a camera found on the
 * LAN. OK stores it through DeviceManager.saveDevice, which also opens it, and returns RESULT_OK.
 */
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private EditText idItem, nameItem, userItem, pwdItem;
	private Button searchBtn;
	private ListView searchListView;
	private List<SearchResult> searchList = new ArrayList<SearchResult>();
	private ArrayAdapter<SearchResult> searchAdapter;
	private DeviceManager deviceManager;
	private boolean isSearchInit = false;
	/** Type of the camera picked from the search; 0 (IPC) for an id typed in. */
	private int deviceType = 0;

	/**
	 * what 0: a search answer in obj (sent from the SDK's thread); what 1: the search time is
	 * over.
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				searchList.add((SearchResult) msg.obj);
				searchAdapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				hideProgressDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_add_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		initHeaderView();
		setTitleText(getStringText(R.string.device_add_title));
		setBackText(getStringText(R.string.back));

		idItem = (EditText) findViewById(R.id.device_id_edt);
		nameItem = (EditText) findViewById(R.id.device_name_edt);
		userItem = (EditText) findViewById(R.id.device_user_edt);
		pwdItem = (EditText) findViewById(R.id.device_pwd_edt);
		nameItem.setText("IPCam");
		userItem.setText("admin");

		searchBtn = (Button) findViewById(R.id.device_search_btn);
		searchBtn.setOnClickListener(this);
		searchListView = (ListView) findViewById(R.id.device_search_list);
		searchAdapter = new ArrayAdapter<SearchResult>(this,
				android.R.layout.simple_list_item_1, searchList);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		searchHandler.removeMessages(1);
		if (isSearchInit) {
			deviceManager.unInitSearchDevice();
			isSearchInit = false;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.device_search_btn) {
			if (!isSearchInit) {
				deviceManager.initSearchDevice(this);
				isSearchInit = true;
			}
			searchList.clear();
			searchAdapter.notifyDataSetChanged();
			showProgressDialog(getStringText(R.string.device_add_searching));
			searchHandler.removeMessages(1);
			searchHandler.sendEmptyMessageDelayed(1, 3000);
			deviceManager.searchDevice();
		}
	}

	/**
	 * Called by the camera SDK, on its own thread, once for every camera that answers the LAN
	 * search.
	 */
	public void callBackSearchResultData(int deviceType, String did, String name, String ip,
			int port) {
		SearchResult result = new SearchResult();
		result.deviceType = deviceType;
		result.did = did;
		result.name = name;
		result.ip = ip;
		result.port = port;
		searchHandler.obtainMessage(0, result).sendToTarget();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchResult result = (SearchResult) parent.getItemAtPosition(position);
		idItem.setText(result.did);
		nameItem.setText(result.name);
		deviceType = result.deviceType;
	}

	@Override
	protected void function() {
		String did = idItem.getText().toString().trim();
		if (TextUtils.isEmpty(did)) {
			showToast(getStringText(R.string.device_add_id_empty));
			return;
		}
		DeviceModel model = new DeviceModel();
		model.setDevID(did);
		model.setDevName(nameItem.getText().toString().trim());
		model.setUsername(userItem.getText().toString().trim());
		model.setPassword(pwdItem.getText().toString());
		model.setDeviceType(deviceType);
		deviceManager.saveDevice(model);
		setResult(RESULT_OK);
		finish();
	}

	/** One camera found on the LAN; toString is its row text. */
	private static class SearchResult {
		int deviceType;
		String did;
		String name;
		String ip;
		int port;

		@Override
		public String toString() {
			return name + "\n" + did + "  " + ip + ":" + port;
		}
	}
}
