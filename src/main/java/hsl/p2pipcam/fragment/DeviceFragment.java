/*
 * Shows the user's camera devices in a pull-to-refresh list and opens a screen for the device the
 * user taps, chosen by its device type. DeviceManager pushes status, image and zone-arming changes
 * through the listener callbacks, which update the shared listData entries in place. Those
 * callbacks then queue a code on RefreshThread, which turns code 2 into a frushHandler message so
 * the adapter redraws on the handler's thread. A background loop started in onCreate asks the
 * manager to refresh its offline list every two seconds. onDestroy stops that loop and
 * RefreshThread, and detaches both manager callbacks.
 */
package hsl.p2pipcam.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.Device360PlayActivity;
import hsl.p2pipcam.activity.DeviceAddActivity;
import hsl.p2pipcam.activity.DeviceEditActivity;
import hsl.p2pipcam.activity.DevicePlayActivity1;
import hsl.p2pipcam.activity.DoorbellPlayActivity;
import hsl.p2pipcam.activity.SettingUserActivity;
import hsl.p2pipcam.activity.SwitchActivity;
import hsl.p2pipcam.activity.WvrDevicePlayActivity1;
import hsl.p2pipcam.activity.adapter.DeviceAdapter;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.DeviceStatusListener;
import hsl.p2pipcam.util.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DeviceFragment extends Fragment implements View.OnClickListener,
        DeviceStatusListener, AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener, DeviceManager.PushInterface {

    /**
     * Worker that turns queued refresh codes into adapter redraws; started in onCreate and stopped
     * in onDestroy.
     */
    private RefreshThread refreshThread;
    /**
     * Keeps the offline-check loop from onCreate running; volatile so that the false written in
     * onDestroy on another thread is seen by that loop.
     */
    private volatile boolean isCheckDevice;
    private Context context;
    private static final int OPT_CAMERA = 1;
    /**
     * Backing list shared by the adapter and all callbacks, mutated in place and never replaced,
     * so the adapter keeps the same reference.
     */
    private List<Device> listData = new ArrayList<>();

    public void callBackPushInterface(long UserID, int nType, int channel,
                                      int deviceType) {

    }

    private PullToRefreshListView deviceView;
    private LinearLayout loadingItem;

    /**
     * Elapsed-realtime mark, in ms, reused by onResume's five-minute check and by the refresh
     * button's 3000 ms throttle; onRefresh and both button paths overwrite it.
     */
    private long curTime = 0;
    private DeviceAdapter deviceAdapter;
    private DeviceManager deviceManager;

    private ImageView refreshBtn;
    private ImageView editBtn;
    private ProgressBar refreshProgress;
    private RelativeLayout addCameraBtn;

    /**
     * Wires this fragment into DeviceManager, starts the worker and the polling loop, and
     * schedules the initial list load; onDestroy undoes each of these.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        curTime = SystemClock.elapsedRealtime();
        deviceManager = DeviceManager.getDeviceManager(context.getApplicationContext());
        deviceManager.setDeviceStatusListener(this);
        refreshThread = new RefreshThread();
        refreshThread.start();
        // Message 2 fires after 1000 ms and fills listData from the manager only if no callback
        // has filled it first.
        frushHandler.sendEmptyMessageDelayed(2, 1000);   // 发送刷新界面的消息
        DeviceManager.setPushInterface(this);
        isCheckDevice = true;
        // Polls the manager every 2000 ms; isCheckDevice is checked after the sleep and again
        // after the call, so the loop exits within one sleep of onDestroy.
        new Thread() {
            public void run() {
                while (isCheckDevice) {
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isCheckDevice) {
                        break;
                    }
                    if (deviceManager != null) {
                        deviceManager.rehreshDevicesOfflineList();
                    }

                    if (!isCheckDevice) {
                        break;
                    }
                }
                super.run();
            }
        }.start();

    }

    /**
     * 测试当前有没有网络
     *
     * @return 为true代表有网络，false则相反
     */
    public static final boolean pingInternet() {
        String ip = "www.baidu.com";// ping 的地址，可以换成任何一种可靠的外网
        Process p = null;
        String result = null;
        boolean success = false;
        try {
            // "-c 3" sends three echo requests and "-w 100" caps the whole run at 100 seconds.
            p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping网址3次
            // 读取ping的内容，可以不加
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // Drains stdout fully before waitFor, so the child cannot stall on a full output pipe.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.d("------ping-----", "result content : " + stringBuffer.toString());
            // ping的状态
            int status = p.waitFor();
            // Exit status 0 means at least one reply arrived; any other status, or an IOException
            // or InterruptedException, yields false.
            if (status == 0) {
                result = "success";
                success = true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            Log.d("----result---", "result = " + result);
            if (p != null) {
                p.destroy();
            }
        }
        if (success == false) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 测试当前有没有网络
     *
     * @return 为true代表有网络，false则相反
     */
    public static final boolean pingInternetQQ() {
        String ip = "www.qq.com";// ping 的地址，可以换成任何一种可靠的外网
        Process p = null;
        String result = null;
        boolean success = false;
        try {
            p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping网址3次
            // 读取ping的内容，可以不加
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.d("------ping-----", "result content : " + stringBuffer.toString());
            // ping的状态
            int status = p.waitFor();
            if (status == 0) {
                result = "success";
                success = true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            Log.d("----result---", "result = " + result);
            if (p != null) {
                p.destroy();
            }
        }
        if (success == false) {
            return false;
        } else {
            return true;
        }
    }


    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_screen, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceManager.setPushInterface(null);
        deviceManager.setDeviceStatusListener(null);
        isCheckDevice = false;
        refreshThread.stopTask();
        listData.clear();
    }


    /**
     * Redraws from current data on each return and schedules a full refresh only when more than 5
     * * 60 * 1000 = 300000 ms passed since curTime.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }

        // For example, returning 301000 ms after the last mark posts code 1; 10000 ms later only
        // moves the mark. Code 1 is dequeued by RefreshThread without triggering a redraw.
        if (SystemClock.elapsedRealtime() - curTime > 5 * 60 * 1000) {
            curTime = SystemClock.elapsedRealtime();
            refreshThread.notifyRefresh(1);
        } else {
            curTime = SystemClock.elapsedRealtime();
        }
    }


    /**
     * Asks the user to set credentials; OK opens the user-settings screen for this device's ID,
     * Cancel just closes the dialog.
     */
    public void showUserDialog(final Device device, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();

                Intent intent = new Intent(context, SettingUserActivity.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                context.startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }

    /**
     * Must run before any frushHandler or handler message is handled, since both touch the views
     * and adapter bound here.
     */
    private void initView(View view) {
        refreshBtn = (ImageView) view.findViewById(R.id.refresh_btn);
        editBtn = (ImageView) view.findViewById(R.id.edit_btn);
        refreshProgress = (ProgressBar) view.findViewById(R.id.refresh_progress);
        addCameraBtn = (RelativeLayout) view.findViewById(R.id.add_devices);
        loadingItem = (LinearLayout) view.findViewById(R.id.load_item);
        deviceView = (PullToRefreshListView) view.findViewById(R.id.list_devices);

        deviceAdapter = new DeviceAdapter(context, listData);
        deviceView.setAdapter(deviceAdapter);
        deviceView.setOnItemClickListener(this);
        deviceView.setonRefreshListener(this);

        addCameraBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);

    }

    /**
     * Opens a screen only when the device status is 100; otherwise a nonzero status triggers
     * reOpenDevice and status 0 does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Device device = (Device) arg0.getItemAtPosition(arg2);
        if (device.getStatus() == 100) {

            // An empty password blocks playback and routes the user to the credentials dialog
            // instead.
            if (TextUtils.isEmpty(device.getDeviceModel().getPassword())) {
                showUserDialog(device, getString(R.string.user_empty_pwd_lable));
                return;
            } else {
                // Device types 0, 3, 5 and any type not listed below open DevicePlayActivity1; 9,
                // 2, 1 and 21 each open their own screen.
                if (device.getDeviceModel().getDeviceType() == 0
                        || device.getDeviceModel().getDeviceType() == 3) {
                    Intent intent = new Intent(context, DevicePlayActivity1.class);
                    intent.putExtra("did", device.getDeviceModel().getDevID());
                    context.startActivity(intent);
                } else if (device.getDeviceModel().getDeviceType() == 9) {
                    Intent intent = new Intent(context, DoorbellPlayActivity.class);
                    intent.putExtra("did", device.getDeviceModel().getDevID());
                    context.startActivity(intent);
                } else if (device.getDeviceModel().getDeviceType() == 2) {
                    Intent intent = new Intent(context, SwitchActivity.class);
                    intent.putExtra("did", device.getDeviceModel().getDevID());
                    context.startActivity(intent);
                } else if (device.getDeviceModel().getDeviceType() == 1) {
                    Intent intent = new Intent(context, WvrDevicePlayActivity1.class);
                    intent.putExtra("did", device.getDeviceModel().getDevID());
                    context.startActivity(intent);
                } else if (device.getDeviceModel().getDeviceType() == 5) {
                    Intent intent = new Intent(context, DevicePlayActivity1.class);
                    intent.putExtra("did", device.getDeviceModel().getDevID());
                    context.startActivity(intent);
                } else if (device.getDeviceModel().getDeviceType() == 21) {
                    Intent intent = new Intent(context, Device360PlayActivity.class);
                    intent.putExtra("did", device.getDeviceModel().getDevID());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, DevicePlayActivity1.class);
                    intent.putExtra("did", device.getDeviceModel().getDevID());
                    context.startActivity(intent);
                }
            }
        } else {
            if (device.getStatus() != 0) {
                device.reOpenDevice();
            }

        }
    }

    /**
     * isFristFresh marks that the refresh button was pressed once; isFresh is true while a refresh
     * task is running, and both paths use it to refuse overlapping refreshes.
     */
    private boolean isFristFresh = false;
    private boolean isFresh = false;

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.edit_btn:
                Intent intent = new Intent(context, DeviceEditActivity.class);
                startActivityForResult(intent, OPT_CAMERA);
                break;
            case R.id.refresh_btn:
                // After the first press, a press within 3000 ms of curTime is ignored; for
                // example, a press 2500 ms after the last mark returns early.
                if (isFristFresh) {
                    if (SystemClock.elapsedRealtime() - curTime < 3000) {
                        return;
                    } else {
                        isFristFresh = true;
                    }
                } else {
                    isFristFresh = true;
                }

                // Posts a 5000 ms fallback that resets the spinner even if the reopen task has not
                // finished; whichever finishes first clears isFresh.
                if (!isFresh) {
                    isFresh = true;
                    curTime = SystemClock.elapsedRealtime();
                    refreshProgress.setVisibility(View.VISIBLE);
                    refreshBtn.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(0, 5000);
                    new ReOpenDeviceTask().execute();
                }
                break;
            case R.id.add_devices:
                Intent intentIP = new Intent(context, DeviceAddActivity.class);
                startActivityForResult(intentIP, OPT_CAMERA);
                break;
            default:
                break;
        }
    }

    /**
     * Both the edit and add screens use OPT_CAMERA, so a successful return from either redraws the
     * list via message 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == OPT_CAMERA) {
            frushHandler.sendEmptyMessage(0);
        }
    }


    /**
     * Applies a status update to every entry whose userid matches, filtering by kind: dType 1
     * touches only types 1 and 2, any other dType skips types 1 and 2.
     */
    @Override
    public void receiveDeviceStatus(long userid, int status, int dType) {
        if (listData.size() > 0) {
            for (Device d : listData) {
                if (dType == 1) {     //wvr设备
                    if (((d.getDeviceModel().getDeviceType() != 1) && (d.getDeviceModel().getDeviceType() != 2)))
                        continue;
                    if (d.getUserid() == userid) {
                        d.setStatus(status);
                    }
                } else {             // ipc设备
                    // Non-WVR path: devices of type 1 or 2 are skipped. For status 100 the cached
                    // snapshot of the device is loaded below.
                    if (((d.getDeviceModel().getDeviceType() == 1) || (d.getDeviceModel().getDeviceType() == 2)))
                        continue;
                    if (d.getUserid() == userid) {
                        d.setStatus(status);
                        // On status 100 the cached JPEG for this device, if present, becomes its
                        // thumbnail; any failure while loading is swallowed and the old bitmap
                        // stays.
                        if (status == 100) {
                            try {
                                String deviceid = d.getDeviceModel().getDevID();
                                final String fileName = deviceid + ".jpg";
                                String dir = FileHelper.IMAGE_FIRST;
                                File files = new File(dir);
                                if (!files.exists()) {
                                    files.mkdirs();
                                }
                                String path = dir + fileName;
                                File file = new File(path);
                                if (file.exists()) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // inSampleSize 4 decodes at a quarter of the width and height,
                                    // so a 1280x720 file becomes 320x180, one sixteenth of the
                                    // pixels.
                                    options.inSampleSize = 4;
                                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                                    d.setBitmap(bitmap);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        // Queued even when listData is empty, so the adapter redraw still happens.
        refreshThread.notifyRefresh(2);
    }

    /**
     * Ignores every image with dType 1; other images are applied only to devices of type 0, 9 or
     * 3, and to every such entry with the matching userid.
     */
    @Override
    public void receiveDeviceImage(long userid, Bitmap bitmap, int dType) {
        for (Device d : listData) {
            if (dType == 1) { //wvr设备
                continue;
            } else {
                if (((d.getDeviceModel().getDeviceType() == 0) || (d.getDeviceModel().getDeviceType() == 9) || (d.getDeviceModel().getDeviceType() == 3))) {

                } else {
                    continue;
                }
            }
            if (d.getUserid() == userid) {
                d.setBitmap(bitmap);
            }
        }
        refreshThread.notifyRefresh(2);
    }

    /**
     * Replaces the contents rather than the list object, keeping the adapter bound to listData;
     * this does not itself redraw.
     */
    @Override
    public void loadListData(List<Device> deviceModels) {
        listData.clear();
        listData.addAll(deviceModels);
    }


    /**
     * A pull while a refresh is running just closes the pull header; otherwise it starts the same
     * reopen task as the button, with a 4000 ms fallback and the throttle marked as used.
     */
    public void onRefresh() {
        if (isFresh) {
            deviceView.onRefreshComplete();
        } else {
            isFresh = true;
            curTime = SystemClock.elapsedRealtime();
            isFristFresh = true;
            refreshProgress.setVisibility(View.VISIBLE);
            refreshBtn.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(0, 4000);
            new ReOpenDeviceTask().execute();
        }
    }

    @Override
    public void onListViewTouch() {

    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

    /**
     * Updates only the first entry with a matching userid, then queues a redraw.
     */
    @Override
    public void receiveDeviceZoneArming(long userid, int zone_arming) {
        for (Device d : listData) {
            if (d.getUserid() == userid) {
                d.setZoneArming(zone_arming);
                break;
            }
        }
        refreshThread.notifyRefresh(2);
    }

    /**
     * Stores new credentials on the first matching entry so the next tap passes onItemClick's
     * empty-password check.
     */
    public void updateDeviceUsernameAndPwd(long userid, String username, String passwd) {
        for (Device d : listData) {
            if (d.getUserid() == userid) {
                d.getDeviceModel().setUsername(username);
                d.getDeviceModel().setPassword(passwd);
                break;
            }
        }
        refreshThread.notifyRefresh(2);
    }

    /**
     * Timeout fallback posted by both refresh paths; it ignores msg.what and restores the idle
     * button state.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isFresh = false;
            refreshProgress.setVisibility(View.GONE);
            refreshBtn.setVisibility(View.VISIBLE);
            deviceView.onRefreshComplete();
        }

    };

    /**
     * Runs the manager's list refresh on a background thread; onPostExecute then restores the same
     * idle state as the fallback handler.
     */
    private class ReOpenDeviceTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... arg0) {
            deviceManager.refreshDeviceList();
            return null;
        }

        /**
         * 一些比较耗时的任务， 任务执行完成后，继续执行此方法，继续完成任务中需要执行主UI线程的操作
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            isFresh = false;
            refreshProgress.setVisibility(View.GONE);
            refreshBtn.setVisibility(View.VISIBLE);
            deviceView.onRefreshComplete();
        }
    }


    /**
     * Redraws the list on every message. Code 1 also hides the spinner, and code 2 loads the
     * manager's list only when listData is empty. Code 0 comes from RefreshThread and
     * onActivityResult.
     */
    private Handler frushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshProgress.setVisibility(View.GONE);
                refreshBtn.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                // This check keeps the delayed startup load from overwriting data a callback
                // already delivered.
                if (listData.size() == 0) {
                    listData.clear();
                    listData.addAll(deviceManager.getDeviceList());
                }
            }
            deviceAdapter.notifyDataSetChanged();
            loadingItem.setVisibility(View.GONE);
        }
    };


    /**
     * Serializes redraw requests through a Vector used as a queue; queue is both the lock and the
     * wait monitor for all three methods.
     */
    private class RefreshThread extends Thread {
        private boolean isRunning = true;
        private Vector<Integer> queue = new Vector<Integer>();

        public RefreshThread() {
        }

        public void run() {
            while (isRunning) {
                synchronized (queue) {
                    // Waits only when empty and then rechecks, so a wake with nothing queued, as
                    // from stopTask, falls through to the isRunning test.
                    if (queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!queue.isEmpty()) {
                        // Only code 2 triggers a redraw message; other codes, such as the 1 from
                        // onResume, are removed and dropped.
                        int optType = queue.remove(0);
                        if (optType == 2) {
                            frushHandler.sendEmptyMessage(0);
                        }
                    }

                }
            }
        }

        /**
         * Adds the code and wakes the waiting worker; callable from any thread since both steps
         * happen under the queue lock.
         */
        public void notifyRefresh(int param) {
            synchronized (queue) {
                queue.add(param);
                queue.notify();
            }
        }

        /**
         * Clears isRunning under the lock and wakes the worker so it leaves run() instead of
         * waiting forever; codes still queued are not handled.
         */
        public void stopTask() {
            synchronized (queue) {
                isRunning = false;
                queue.notify();
            }
        }
    }

}
