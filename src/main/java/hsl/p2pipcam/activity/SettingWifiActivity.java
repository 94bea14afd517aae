/*
 * Shows and edits the Wi-Fi settings of one camera, chosen by the "did" intent extra, and sends
 * the edited settings back to it. onCreate registers the activity as the DeviceManager's Wi-Fi
 * listener and asks the device for its current Wi-Fi and network parameters. The listener
 * callbacks parse the JSON replies and post them to freshHandler, which updates the views on the
 * UI thread. The user can list networks from the camera's own scan or from the phone's scan, pick
 * one, choose a security type and type a password, and all of these edit the shared wifiModel.
 * function() turns wifiModel into JSON for setDeviceWifiParam, and a successful save result closes
 * the screen.
 */
package hsl.p2pipcam.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.adapter.WifiAdapter;
import hsl.p2pipcam.bean.WifiModel;
import hsl.p2pipcam.component.MyListView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WifiListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingWifiActivity extends BaseActivity implements OnClickListener, WifiListener, OnItemClickListener {
    private Device device;
    private DeviceManager deviceManager;
    private WifiInfo mWifiInfo;
    private WifiManager mWifiManager;
    private TextView wifiNameItem, wifiStatusItem, wifiSigalItem, wifiSafeItem, wifi_ip_item;
    private RelativeLayout manageWifiBtn, localManageWifiBtn;
    private MyListView wifiListView;
    private List<ScanResult> mWifiList;
    private List<WifiConfiguration> mWifiConfiguration;
    /**
     * Backing list handed to WifiAdapter by reference in initViews, so clearing or filling it and
     * then calling notifyDataSetChanged is how the list view is refreshed; both the camera scan
     * and the phone scan write into it.
     */
    private List<WifiModel> wifiList = new ArrayList<WifiModel>();
    private WifiAdapter wifiAdapter;
    private LinearLayout wifiPwdView, sigalview, wifi_safe_view;
    private EditText wifiPwdItem, wifiChanalItem;
    private CheckBox showItem;
    /**
     * The configuration being edited and later saved. It is filled field by field from the
     * device's reply, replaced by the picked list item in onItemClick, and read by function();
     * because onItemClick stores the list item itself, later edits also change that item.
     */
    private WifiModel wifiModel = new WifiModel();
    /**
     * Security codes used both for the device's authtype and for a scan entry's security value,
     * e.g. 4 means WPA2 with AES; the switches and the popup map between these codes and their
     * labels.
     */
    private final int NO = 0;
    private final int WEP = 1;
    private final int WPA_PSK_AES = 2;
    private final int WPA_PSK_TKIP = 3;
    private final int WPA2_PSK_AES = 4;
    private final int WPA2_PSK_TKIP = 5;
    private ImageView arrow_item;
    private ScrollView scrollView1;
    private boolean isSelectedWifi = false;
    /**
     * Recreated on every tap of the security row; the item listeners dismiss whichever window was
     * made last.
     */
    private PopupWindow safePopWindow = null;

    /**
     * Device callbacks can arrive off the main thread, so they only post here. Created as a field,
     * this Handler binds to the main looper and view updates run on the UI thread. Codes: 0 device
     * Wi-Fi params loaded, 1 scan list in obj, 2 save result in arg1, 3 network params JSON in obj.
     */
    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 only reads wifiModel, which WifiGetParamsResult filled before posting, so
            // the views show the device's saved config. An empty SSID shows the same string used
            // for no security, and an authtype outside 0 to 5 leaves the security label as it was.
            if (msg.what == 0) {
                hideProgressDialog();
                wifiChanalItem.setText("" + wifiModel.getChannel());
                if (!TextUtils.isEmpty(wifiModel.getSsid())) {
                    wifiNameItem.setText(wifiModel.getSsid());
                } else {
                    wifiNameItem.setText(getResources().getString(R.string.wifi_no_safe));
                }
                switch (wifiModel.getAuthtype()) {
                    case NO:
                        wifiSafeItem.setText(getResources().getString(R.string.wifi_no_safe));
                        break;
                    case WEP:
                        wifiSafeItem.setText("WEP");
                        break;
                    case WPA_PSK_AES:
                        wifiSafeItem.setText("WPA_PSK(AES)");
                        break;
                    case WPA_PSK_TKIP:
                        wifiSafeItem.setText("WPA_PSK(TKIP)");
                        break;
                    case WPA2_PSK_AES:
                        wifiSafeItem.setText("WPA2_PSK(AES)");
                        break;
                    case WPA2_PSK_TKIP:
                        wifiSafeItem.setText("WPA2_PSK(TKIP)");
                        break;
                }
            } else if (msg.what == 1) {
                hideProgressDialog();
                // Appends rather than replaces; callers clear wifiList before asking for a scan,
                // so a repeated scan does not duplicate entries.
                wifiList.addAll((List<WifiModel>) msg.obj);
                wifiAdapter.notifyDataSetChanged();
                wifiListView.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                // arg1 carries the device's result code: 1 shows success and closes the screen, 0
                // shows failure and keeps the form for another try, and any other value does
                // nothing.
                if (msg.arg1 == 1) {
                    showToast(getResources().getString(R.string.wifi_set_success));
                    finish();
                } else if (msg.arg1 == 0) {
                    showToast(getResources().getString(R.string.wifi_set_failed));
                }

            } else if (msg.what == 3) {
                // The JSON was parsed on the callback thread; if ip or port is missing the
                // exception is printed and the address label keeps its old text.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    String ip = obj.getString("ip");
                    String port = obj.getString("port");
                    wifi_ip_item.setText(ip + ":" + port);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_wifi_screen);
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        // The listener is set before the two requests below so their replies reach this activity.
        // Replies are handled through freshHandler on the main thread, which cannot run until
        // onCreate returns, so initViews has bound the views by the time a message is handled.
        deviceManager.setWifiListener(this);
        String did = getIntent().getStringExtra("did");
        device = deviceManager.getDevice(did);
        // Hidden by message 0 once the Wi-Fi parameters arrive.
        showProgressDialog(getResources().getString(R.string.wifi_getparams));
        device.getWifiParam();
        device.getNetWorkParam();
        initViews();
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so callbacks arriving after the screen is gone are no longer sent to
        // it.
        deviceManager.setWifiListener(null);
    }

    @Override
    protected void function() {
        String chanal = wifiChanalItem.getText().toString();
        if (TextUtils.isEmpty(chanal)) {
            showToast(getResources().getString(R.string.wifi_channel_show));
        } else {
            String passwd = wifiPwdItem.getText().toString();
            // No security clears both key fields. Otherwise an empty password field leaves the key
            // already in wifiModel, such as the one read from the device, so saving without
            // retyping keeps the old password; a typed one goes to key1 for WEP and to wpa_psk for
            // every WPA type.
            if (wifiModel.getAuthtype() == NO) {
                wifiModel.setWpa_psk("");
                wifiModel.setKey1("");
            } else if (!TextUtils.isEmpty(passwd)) {
                if (wifiModel.getAuthtype() == WEP) {
                    wifiModel.setKey1(passwd);
                } else {
                    wifiModel.setWpa_psk(passwd);
                }
            }
            // The channel is parsed from the trimmed field text, e.g. " 6 " gives 6; a channel
            // picked from a list was already written into this field by onItemClick.
            wifiModel.setChannel(Integer.parseInt(wifiChanalItem.getText().toString().trim()));
            try {
                // Keys mirror the ones read in WifiGetParamsResult, so fields the form does not
                // touch, such as key2 to key4, go back to the device with the values it reported.
                JSONObject obj = new JSONObject();
                obj.put("enable", wifiModel.getEnable());
                obj.put("ssid", wifiModel.getSsid());
                obj.put("channel", wifiModel.getChannel());
                obj.put("mode", wifiModel.getMode());
                obj.put("authtype", wifiModel.getAuthtype());
                obj.put("encrypt", wifiModel.getEncryp());
                obj.put("keyformat", wifiModel.getKeyformat());
                obj.put("defkey", wifiModel.getDefkey());
                obj.put("key1", wifiModel.getKey1());
                obj.put("key2", wifiModel.getKey2());
                obj.put("key3", wifiModel.getKey3());
                obj.put("key4", wifiModel.getKey4());
                obj.put("key1_bits", wifiModel.getKey1_bits());
                obj.put("key2_bits", wifiModel.getKey2_bits());
                obj.put("key3_bits", wifiModel.getKey3_bits());
                obj.put("key4_bits", wifiModel.getKey4_bits());
                obj.put("wpa_psk", wifiModel.getWpa_psk());
                device.setDeviceWifiParam(obj.toString());
            } catch (Exception e) {
                showToast(getResources().getString(R.string.wifi_set_failed));
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        initHeaderView();

        setTitleText(getResources().getString(R.string.setting_wifi));
        setBackText(getResources().getString(R.string.back));
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        wifiNameItem = (TextView) findViewById(R.id.wifi_tv_name);
        wifiStatusItem = (TextView) findViewById(R.id.wifi_tv_status);
        sigalview = (LinearLayout) findViewById(R.id.wifi_sigalview);
        wifiSigalItem = (TextView) findViewById(R.id.wifi_tv_sigal);
        wifiSafeItem = (TextView) findViewById(R.id.wifi_tv_safe);
        wifiChanalItem = (EditText) findViewById(R.id.wifi_chanal);
        manageWifiBtn = (RelativeLayout) findViewById(R.id.manager_wifi_btn);
        localManageWifiBtn = (RelativeLayout) findViewById(R.id.local_manager_wifi_btn);
        wifiPwdView = (LinearLayout) findViewById(R.id.wifi_pwd_view);
        wifiPwdItem = (EditText) findViewById(R.id.wifi_edit_pwd);
        showItem = (CheckBox) findViewById(R.id.wifi_cbox_show_pwd);
        wifi_ip_item = (TextView) findViewById(R.id.wifi_ip_item);
        wifi_safe_view = (LinearLayout) findViewById(R.id.wifi_safe_view);
        arrow_item = (ImageView) findViewById(R.id.arrow_item);
        manageWifiBtn.setOnClickListener(this);
        localManageWifiBtn.setOnClickListener(this);
        showItem.setOnClickListener(this);
        wifiListView = (MyListView) findViewById(R.id.wifi_listview);
        wifiAdapter = new WifiAdapter(this, wifiList);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener(this);
        wifi_safe_view.setOnClickListener(this);
    }

    /**
     * Picking a list entry replaces wifiModel with that entry, so fields such as the keys, mode or
     * enable flag are no longer the ones fetched from the device.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        isSelectedWifi = true;
        WifiModel model = (WifiModel) arg0.getItemAtPosition(arg2);
        // Copies the scan entry's security code into authtype, because function() and the security
        // label read authtype, not security.
        model.setAuthtype(model.getSecurity());
        wifiModel = model;
        wifiChanalItem.setText("" + model.getChannel());
        if (!TextUtils.isEmpty(model.getSsid())) {
            wifiNameItem.setText(model.getSsid());
            // The status label reads connected whenever the picked entry has an SSID; it reflects
            // the choice, not a live connection check.
            wifiStatusItem.setText(getResources().getString(R.string.connected));
        } else {
            wifiNameItem.setText(getResources().getString(R.string.wifi_no_safe));
            wifiStatusItem.setText(getResources().getString(R.string.wifi_not_connected));
        }

        // The password row is hidden only for code 0; any code outside 0 to 5 still shows it and
        // leaves the security label unchanged.
        switch (model.getAuthtype()) {
            case NO:
                wifiPwdView.setVisibility(View.GONE);
                wifiSafeItem.setText(getResources().getString(R.string.wifi_no_safe));
                break;
            case WEP:
                wifiSafeItem.setText("WEP");
                wifiPwdView.setVisibility(View.VISIBLE);
                break;
            case WPA_PSK_AES:
                wifiSafeItem.setText("WPA_PSK(AES)");
                wifiPwdView.setVisibility(View.VISIBLE);
                break;
            case WPA_PSK_TKIP:
                wifiSafeItem.setText("WPA_PSK(TKIP)");
                wifiPwdView.setVisibility(View.VISIBLE);
                break;
            case WPA2_PSK_AES:
                wifiSafeItem.setText("WPA2_PSK(AES)");
                wifiPwdView.setVisibility(View.VISIBLE);
                break;
            case WPA2_PSK_TKIP:
                wifiSafeItem.setText("WPA2_PSK(TKIP)");
                wifiPwdView.setVisibility(View.VISIBLE);
                break;
            default:
                wifiPwdView.setVisibility(View.VISIBLE);
                break;
        }
        scrollView1.scrollTo(0, 0);
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.manager_wifi_btn) {
            showProgressDialog(getResources().getString(R.string.wifi_scanning));
            // Cleared before asking the device, because message 1 appends the device's scan to this list.
            wifiList.clear();
            wifiAdapter.notifyDataSetChanged();
            // The reply comes back through WifiScanResult and message 1, which hides the dialog
            // and shows the list.
            device.getWifiList();
        } else if (id == R.id.local_manager_wifi_btn) {
            // The phone's own scan is converted at once and needs no device reply.
            getLocalWifiList();
        } else if (id == R.id.wifi_cbox_show_pwd) {
            // Checked shows the password as plain text, unchecked masks it again.
            if (showItem.isChecked()) {
                wifiPwdItem.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                wifiPwdItem.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (id == R.id.wifi_safe_view) {
            initSafePopupWindow();
        }
    }

    private void initSafePopupWindow() {
        LinearLayout safePopLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.safe_pop_window,
                null);
        TextView wep_item, aes_item, tkip_item, aes1_item, tkip1_item;
        wep_item = (TextView) safePopLayout.findViewById(R.id.wep_item);
        aes_item = (TextView) safePopLayout.findViewById(R.id.aes_item);
        tkip_item = (TextView) safePopLayout.findViewById(R.id.tkip_item);
        aes1_item = (TextView) safePopLayout.findViewById(R.id.aes1_item);
        tkip1_item = (TextView) safePopLayout.findViewById(R.id.tkip1_item);
        // Width is a fixed 400 pixels. Being focusable, touchable outside and given a background,
        // the window closes on a tap outside it or a back press.
        safePopWindow = new PopupWindow(safePopLayout, 400, LayoutParams.WRAP_CONTENT);

        safePopWindow.setFocusable(true);
        safePopWindow.setOutsideTouchable(true);
        safePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        safePopWindow.showAsDropDown(arrow_item, 0, 0);
        wep_item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each choice changes only authtype and the label; the password row visibility set
                // by onItemClick stays as it was.
                wifiModel.setAuthtype(WEP);
                wifiSafeItem.setText("WEP");
                safePopWindow.dismiss();
            }
        });
        aes_item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                wifiModel.setAuthtype(WPA_PSK_AES);
                wifiSafeItem.setText(aes_item.getText().toString());
                safePopWindow.dismiss();
            }
        });
        tkip_item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                wifiModel.setAuthtype(WPA_PSK_TKIP);
                wifiSafeItem.setText(tkip_item.getText().toString());
                safePopWindow.dismiss();
            }
        });
        aes1_item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                wifiModel.setAuthtype(WPA2_PSK_AES);
                wifiSafeItem.setText(aes1_item.getText().toString());
                safePopWindow.dismiss();
            }
        });
        tkip1_item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                wifiModel.setAuthtype(WPA2_PSK_TKIP);
                wifiSafeItem.setText(tkip1_item.getText().toString());
                safePopWindow.dismiss();
            }
        });
    }

    /**
     * Does nothing when the phone's Wi-Fi is off. Otherwise replaces the list with the phone's
     * scan results, tagging each entry with this camera's id.
     */
    private void getLocalWifiList() {
        if (mWifiManager.isWifiEnabled()) {
            wifiList.clear();
            showProgressDialog(getResources().getString(R.string.wifi_getparams));
            // startScan only requests a new scan; getScanResults right after it returns whatever
            // results the system already holds, so the list can come from an earlier scan.
            mWifiManager.startScan();
            mWifiList = mWifiManager.getScanResults();
            mWifiConfiguration = mWifiManager.getConfiguredNetworks();

            for (int i = 0; i < mWifiList.size(); i++) {
                ScanResult s = mWifiList.get(i);
                WifiModel bean = new WifiModel();
                bean.setDid(device.getDeviceModel().getDevID());
                bean.setSsid(s.SSID);
                // The scan gives the frequency in MHz; the camera takes the channel number.
                bean.setChannel(s.frequency == 2484 ? 14 : (s.frequency - (s.frequency < 5000 ? 2407 : 5000)) / 5);
                // Maps the RSSI in dBm onto a 0 to 99 scale and stores it as text in dbm0, the
                // same field the camera's scan fills.
                int level = WifiManager.calculateSignalLevel(s.level, 100);
                bean.setDbm0(String.valueOf(level));
                bean.setMac(s.BSSID);

                // CCMP is AES, so WPA2 with CCMP becomes 4 and WPA with CCMP becomes 2. WPA2 is
                // tested before WPA because a mixed network lists both, and CCMP before TKIP so
                // "CCMP+TKIP" counts as AES. Any other capability string leaves 0.
                int security = 0;
                if (s.capabilities.contains("WPA2-PSK-CCMP")) {
                    security = WPA2_PSK_AES;
                } else if (s.capabilities.contains("WPA-PSK-CCMP")) {
                    security = WPA_PSK_AES;
                } else if (s.capabilities.contains("WPA2-PSK-TKIP")) {
                    security = WPA2_PSK_TKIP;
                } else if (s.capabilities.contains("WPA-PSK-TKIP")) {
                    security = WPA_PSK_TKIP;
                }

                bean.setSecurity(security);
                wifiList.add(bean);
            }
            wifiAdapter.notifyDataSetChanged();
            hideProgressDialog();
            wifiListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the callback thread and writes the reply straight into wifiModel; only the view
     * update is posted. Replies for another device served by the same DeviceManager are skipped by
     * the userid check.
     */
    @Override
    public void WifiGetParamsResult(long userid, String wifiParams) {
        // Message 0 is sent even when a key is missing, so the progress dialog is always hidden.
        // The values read before the missing one are shown.
        if (userid == device.getUserid()) {
            try {
                JSONObject object = new JSONObject(wifiParams);
                wifiModel.setEncryp(object.getInt("encrypt"));
                wifiModel.setKeyformat(object.getInt("keyformat"));
                wifiModel.setDefkey(object.getInt("defkey"));
                wifiModel.setEnable(object.getInt("enable"));
                // ssid is read with get(...).toString() so a non-string value is still turned into
                // text.
                wifiModel.setSsid(object.get("ssid").toString());
                wifiModel.setChannel(object.getInt("channel"));
                wifiModel.setMode(object.getInt("mode"));
                wifiModel.setAuthtype(object.getInt("authtype"));
                wifiModel.setKey1(object.getString("key1"));
                wifiModel.setWpa_psk(object.getString("wpa_psk"));
                wifiModel.setKey2(object.getString("key2"));
                wifiModel.setKey3(object.getString("key3"));
                wifiModel.setKey4(object.getString("key4"));
                wifiModel.setKey1_bits(object.getInt("key1_bits"));
                wifiModel.setKey2_bits(object.getInt("key2_bits"));
                wifiModel.setKey3_bits(object.getInt("key3_bits"));
                wifiModel.setKey4_bits(object.getInt("key4_bits"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            freshHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Builds a fresh list and hands it to message 1. A malformed entry stops the loop, but the
     * entries parsed before it are still sent, and unparseable JSON sends an empty list, so the
     * scanning dialog is hidden either way.
     */
    @Override
    public void WifiScanResult(long userid, String wifiScanResult) {
        if (userid == device.getUserid()) {
            List<WifiModel> scanList = new ArrayList<WifiModel>();
            try {
                JSONArray jsonArray = new JSONArray(wifiScanResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    WifiModel bean = new WifiModel();
                    bean.setSsid(jsonObject.getString("ssid"));
                    bean.setChannel(jsonObject.getInt("channel"));
                    bean.setSecurity(jsonObject.getInt("security"));
                    bean.setDbm0(jsonObject.getString("dbm0"));
                    bean.setMac(jsonObject.getString("mac"));
                    bean.setMode(jsonObject.getInt("mode"));
                    bean.setDbm1(jsonObject.getString("dbm1"));
                    scanList.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            freshHandler.sendMessage(freshHandler.obtainMessage(1, scanList));
        }
    }

    /**
     * nResult becomes arg1, which message 2 reads as 1 for success and 0 for failure.
     */
    @Override
    public void setWifiParamsResult(long UserID, long nType, int nResult) {
        if (device.getUserid() == UserID) {
            Message msg = freshHandler.obtainMessage(2, nResult, 1);
            freshHandler.sendMessage(msg);
        }
    }

    /**
     * Prints the raw reply, then posts the parsed object as message 3; the two 3s in arg1 and arg2
     * are not read. Invalid JSON posts nothing, so the address label is not updated.
     */
    @Override
    public void networkParamResult(long userid, String netParams) {
        System.out.println("netParams == " + netParams);
        if (userid == device.getUserid()) {
            try {
                JSONObject obj = new JSONObject(netParams);
                Message msg = freshHandler.obtainMessage(3, 3, 3, obj);
                freshHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
