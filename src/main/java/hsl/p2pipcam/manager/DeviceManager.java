/*
 * Keeps the app's camera list, loaded from DeviceDao, and serves as DeviceSDK's callback target,
 * while the WvrDeviceManager built in the constructor receives WvrDeviceSDK callbacks and shares
 * many of the same listeners. Most SDK callbacks arrive keyed by userid. Each is matched to a
 * Device in deviceList and passed on to whichever listeners the screens have registered. An alarm
 * passes through alarmMessage into a saved MessageModel row, then a notification or an in-play
 * prompt, and for most device types a snapshot request whose picture CallBack_SnapShot later
 * attaches through snapQueue. initialize must run before devices are used, and destory tears down
 * both SDKs.
 */
package hsl.p2pipcam.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.AlarmNotifytionActivity;
import hsl.p2pipcam.activity.DoorbellNotifytionActivity1;
import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.manager.listener.AlarmListener;
import hsl.p2pipcam.manager.listener.AlarmNotityListener;
import hsl.p2pipcam.manager.listener.AliasListener;
import hsl.p2pipcam.manager.listener.ApListener;
import hsl.p2pipcam.manager.listener.ClothPictureListener;
import hsl.p2pipcam.manager.listener.DateListener;
import hsl.p2pipcam.manager.listener.DdnsListener;
import hsl.p2pipcam.manager.listener.DeviceMessageListener;
import hsl.p2pipcam.manager.listener.DeviceStatusListener;
import hsl.p2pipcam.manager.listener.DoorBellLanguageListener;
import hsl.p2pipcam.manager.listener.FtpListener;
import hsl.p2pipcam.manager.listener.MailListener;
import hsl.p2pipcam.manager.listener.MessageAlarmListener;
import hsl.p2pipcam.manager.listener.MessageListener;
import hsl.p2pipcam.manager.listener.OnvifListener;
import hsl.p2pipcam.manager.listener.PlayListener;
import hsl.p2pipcam.manager.listener.QJPlayListener;
import hsl.p2pipcam.manager.listener.RecorderListener;
import hsl.p2pipcam.manager.listener.SdCardListener;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;
import hsl.p2pipcam.manager.listener.SwitchListener;
import hsl.p2pipcam.manager.listener.UserListener;
import hsl.p2pipcam.manager.listener.WifiListener;
import hsl.p2pipcam.manager.listener.WvrDevicePlayListener;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;
import hsl.p2pipcam.manager.listener.WvrMessageListener;
import hsl.p2pipcam.store.DeviceDao;
import hsl.p2pipcam.store.MessageDao;
import hsl.p2pipcam.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {

	/**
	 * The single instance, created on the first getDeviceManager call. Later calls return the same
	 * object, and the Context they pass is not used.
	 */
	private static DeviceManager instance;
	private Context context;

	/**
	 * One Device per stored DeviceModel. Every lookup by userid or devID walks this list in order
	 * and takes the first match. getDeviceList returns this same list object, so callers see later
	 * additions and removals.
	 */
	private List<Device> deviceList = new ArrayList<Device>();

	private DeviceDao deviceDao;
	private MessageDao messageDao;
	
	/**
	 * Each listener field is set by its setter below and may be null. Every dispatch site in this
	 * class checks for null, so a result arriving while no screen is registered is dropped.
	 */
	private DeviceStatusListener deviceStatusListener;
	private RecorderListener recorderListener;
	private SdCardListener sdCardListener;
	private AlarmListener alarmListener;
	private PlayListener playListener;
	private MessageListener messageListener;
	private DeviceMessageListener deviceMessageListener;
	
	private FtpListener ftpListener;
	private AlarmNotityListener alarmNotityListener;
	private NotificationManager mCustomMgr;
	
	private WifiListener wifiListener;
	private ApListener apListener;
	private UserListener userListener;
	private MailListener mailListener;
	private DateListener dateListener;
	private DdnsListener ddnsListener;
	private AliasListener aliasListener;
	
	private OnvifListener onvifListener;
	private SmartAlarmSetListener smartAlarmSetListener;
	private DoorBellLanguageListener doorBellLanguageListener;
	/**
	 * Put as the "tag" extra when a doorbell device raises alarm type 41. The other doorbell alarm
	 * types put 0.
	 */
	public static final int DOORBELL_TAG = 1;
	/**
	 * Static, so it is shared across the process. showNotification sets it to true on a doorbell
	 * notification and then returns early for every later doorbell notification while it stays
	 * true.
	 */
	public static boolean isDoorBellCalling = false;
	
	private WvrDevicePlayListener wvrDevicePlayListener;
	
	private WvrDeviceManager wvrDeviceManager;

	/**
	 * Guards alarmMessage, so two alarms never interleave their lookups, message saves and
	 * notifications.
	 */
	private Object alarmLock = new Object();
	
	/**
	 * Only DAOs, the NotificationManager and the WVR manager are prepared here. No SDK is touched
	 * until initialize. The two Handler fields below are created without a Looper argument, so
	 * construction must happen on a thread that has one, normally the main thread.
	 */
	public DeviceManager(Context context){		
		this.context = context;
		this.deviceDao = DeviceDao.getInstance(context);
		this.messageDao = MessageDao.getInstance(context);
		this.mCustomMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		wvrDeviceManager=new WvrDeviceManager(this,context);
		
	}

	/**
	 * Returns the shared instance and creates it on the first call only. The Context of that first
	 * call is the one kept.
	 */
	public static DeviceManager getDeviceManager(Context context){
		if(instance == null){
			instance = new DeviceManager(context);
		}
		return instance;
	}

	/**
	 * Rebuilds deviceList from the DAO, brings up both SDKs, then opens every device. Calling it
	 * again replaces the Device objects with fresh ones.
	 */
	public void initialize() {
		List<DeviceModel> list = deviceDao.queryDevices();
		// Cleared first so that a repeated initialize does not append duplicate Devices. An empty
		// DAO result leaves the list empty and skips the loop.
		deviceList.clear();
		if (list.size() > 0) {
			for (DeviceModel deviceModel : list) {
				Device device = new Device();
				device.setDeviceModel(deviceModel);
				deviceList.add(device);
			}
		}
		
		// Both SDKs get their callback targets before any device is opened. The events raised by
		// createDevice can then be matched to a Device that is already listed.
		DeviceSDK.initialize("");
		DeviceSDK.setCallback(this);
		DeviceSDK.networkDetect();
		
		WvrDeviceSDK.initializeWvr("");
		WvrDeviceSDK.setWvrCallback(wvrDeviceManager);
		WvrDeviceSDK.NetworkDetect();
		
		for (Device device : deviceList) {
			device.createDevice();
		}
	}
	/**
	 * The search engine must be initialized before searchDevice is called. The given object is
	 * handed to the SDK as the receiver of search results. unInitSearchDevice ends the search.
	 */
	public void initSearchDevice(Object demo){
		DeviceSDK.initSearchDevice();
		DeviceSDK.setSearchCallback(demo);
	}
	
	public void searchDevice(){
		DeviceSDK.searchDevice();
	}
	
	public void unInitSearchDevice(){
		DeviceSDK.unInitSearchDevice();
	}
	
	/**
	 * Reopens every device whatever its status, pausing 50 ms between devices. An interrupt only
	 * skips that pause: the stack trace is printed and the loop goes on with the next device.
	 */
	public void refreshDeviceList(){
		for (Device device : deviceList) {
			try {
				device.reOpenDevice();
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Retries offline devices with a per-device cap. A device whose status is 100 has its count
	 * reset. Any other status except 0, 1 and 5 is reopened while the count is at most 10, and the
	 * count is raised before each reopen. Trace: the count goes from 0 up to 10 over eleven calls,
	 * reopening each time. On the next call it is 11, so retries stop until a status of 100 resets
	 * it.
	 */
	public void rehreshDevicesOfflineList(){
		Log.d("DEVMGR", "DEVMGR---rehreshDevicesOfflineList");
		for (Device device : deviceList) {
			// 已连接成功的设备将Count清0，以便断线后重新计数重连
			if (device.getStatus() == 100) {
				device.getDeviceModel().setConnectCount(0);
			}
			if(device.getDeviceModel().getConnectCount() <= 10){
				// Statuses 0, 1, 5 and 100 are left alone. Only the remaining statuses are treated
				// as needing a reopen.
				if(device.getStatus() != 1 && device.getStatus() != 100 && device.getStatus() != 0 && device.getStatus() != 5){
					try {
						int count = device.getDeviceModel().getConnectCount();
						count++;
						device.getDeviceModel().setConnectCount(count);
						device.reOpenDevice();
						Log.d("DEVMGR", "DEVMGR---rehreshDevicesOfflineList did: "+device.getDeviceModel().getDevID()+"  Count:"+device.getDeviceModel().getConnectCount()+" count1:"+count);
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			    }
			}
			
			
		}
	}

	/**
	 * The device's SDK handle is destroyed, and a type-1 device's mounted devices released, as in
	 * destory(). The device, its DAO row and its stored messages are removed, then both lists are
	 * refreshed.
	 */
	public void deleteDevice(Device device) {
		device.destoryDevice();
		if (device.getDeviceModel().getDeviceType() == 1) {
			for (MountDevice mountDevice : device.getWvrMountDeviceMap().values()) {
				mountDevice.destoryWvrMountDevice();
			}
		}
		deviceList.remove(device);
		deviceDao.deleteDevice(device.getDeviceModel().getDevID());
		messageDao.deleteDeviceMessage(device.getDeviceModel().getDevID());
		if (deviceStatusListener != null) {
			deviceStatusListener.loadListData(deviceList);
		}
		
		if (deviceMessageListener != null) {
			deviceMessageListener.notifyChangeData();
		}
	}

	/**
	 * Persists the model only. The live SDK connection of the device is not reopened or changed.
	 */
	public void updateDevice(Device device) {
		deviceDao.updateDevice(device.getDeviceModel());
	}

	/**
	 * Destroys each device handle, and for type-1 devices each mounted device too, then
	 * uninitializes both SDKs and empties the list. initialize has to run again before the manager
	 * can be used.
	 */
	public void destory() {
		for (Device device : deviceList) {
			device.destoryDevice();
			if(device.getDeviceModel().getDeviceType() ==1){
				Iterator<Map.Entry<Integer, MountDevice>> entries = device.getWvrMountDeviceMap().entrySet().iterator(); 
				while (entries.hasNext()) { 
				  Map.Entry<Integer, MountDevice> entry = entries.next(); 
				  MountDevice  mountDevice=entry.getValue(); 
				  mountDevice.destoryWvrMountDevice();
			    }
			}
		}
		// Runs only after every device and mounted device handle in the list has been destroyed.
		DeviceSDK.unInitialize();
		WvrDeviceSDK.unInitLibWvr();
		deviceList.clear();
	}

	public static boolean isBackgroundRunning = false;

	/**
	 * Only prints the length. The picture bytes are not used.
	 */
	public void CallBack_TfPicture(long UserID, byte[] buff, int len) {
		System.out.println("---CallBack_TfPicture len ==" + len);
	}

	/**
	 * Updates the first device with this userid, whatever its type. When the status is 100, type 3
	 * also fetches its smart alarm list, type 1 fetches WVR parameter 8474, and every type then
	 * fetches user parameters and a snapshot. If that snapshot reaches CallBack_SnapShot while an
	 * alarm entry for the same userid is waiting, it becomes that alarm's picture.
	 */
	public void setDeviceStatus(long userid, int status) {
		for (Device device : deviceList) {
			if (device.getUserid() == userid) {
				device.setStatus(status);
				if(status == 100){
					if(device.getDeviceModel().getDeviceType() == 3){
						device.getSmartAlarmCamList();
					}else if(device.getDeviceModel().getDeviceType() ==1){
						device.getWvrDeviceParam(8474);
					}
					device.getUserParam();
					device.getsnapShot();
					
				}
				break;
			}
		}
	}

	/**
	 * Updates the first matching device's bitmap and writes it as a quality-100 JPEG named after
	 * the devID under FileHelper.IMAGE_FIRST. The file is overwritten each time, so only the
	 * latest picture is kept. A write failure is printed, and the in-memory bitmap stays set.
	 */
	public void setDeviceBitmap(long userid, Bitmap bitmap) {
		for (Device device : deviceList) {
			if (device.getUserid() == userid) {
				device.setBitmap(bitmap);
				// Kept as the list's picture of this device for the next start.
				try {
					new File(FileHelper.IMAGE_FIRST).mkdirs();
					FileOutputStream out = new FileOutputStream(FileHelper.IMAGE_FIRST + device.getDeviceModel().getDevID() + ".jpg");
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Matches on devID with equals and returns null when no device has it.
	 */
	public Device getDevice(String did) {
		Device selectDevice = null;
		for (Device device : deviceList) {
			if (device.getDeviceModel().getDevID().equals(did)) {
				selectDevice = device;
				break;
			}
		}
		return selectDevice;
	}

	/**
	 * Only type-1 devices are matched. The int argument takes no part in the lookup.
	 */
	public Device getDevice(long userid,int isWvr) {
		Device selectDevice = null;
		for (Device device : deviceList) {
			if (device.getDeviceModel().getDeviceType() == 1&&device.getUserid() == userid) {
				selectDevice = device;
				break;
			}
		}
		return selectDevice;
	}
	/**
	 * Type-1 devices are skipped, so a userid shared with a type-1 device resolves here to the
	 * other device. Returns null when there is none.
	 */
	public Device getDevice(long userid) {
		Device selectDevice = null;
		for (Device device : deviceList) {
			if (device.getUserid() == userid&&device.getDeviceModel().getDeviceType()!=1) {
				selectDevice = device;
				break;
			}
		}
		return selectDevice;
	}

	/**
	 * The model is persisted and the Device listed before it is opened, then both list listeners
	 * are refreshed.
	 */
	public void saveDevice(DeviceModel deviceModel) {
		deviceDao.saveDevice(deviceModel);
		Device device = new Device();
		device.setDeviceModel(deviceModel);
		// Listed first, so the camera's first events find the device.
		deviceList.add(device);
		device.createDevice();
		if (deviceStatusListener != null) {
			deviceStatusListener.loadListData(deviceList);
		}
		
		if (deviceMessageListener != null) {
			deviceMessageListener.notifyChangeData();
		}
	}

	/**
	 * getString throws JSONException for a missing key. A reply that lacks any of the six keys is
	 * therefore printed and leaves the device untouched. Only user3 and pwd3 are stored, on the
	 * first device with this userid.
	 */
	public void setDeviceSystemUser(long userid, String jsonObj) {
		try {
			JSONObject jsonObject = new JSONObject(jsonObj);
			jsonObject.getString("user1");
			jsonObject.getString("pwd1");
			jsonObject.getString("user2");
			jsonObject.getString("pwd2");
			String user3 = jsonObject.getString("user3");
			String pwd3 = jsonObject.getString("pwd3");
			for (Device device : deviceList) {
				if (device.getUserid() == userid) {
					device.setSystemUser(user3);
					device.setSystemPasswd(pwd3);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies only to type-3 devices. A reply without an integer "zone_arming" throws, is printed,
	 * and changes nothing. When the value is applied, deviceStatusListener is told so the list can
	 * show the new arming state.
	 */
	private void setDeviceProtectionStatus(long userid, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("zone_arming");
			for (Device device : deviceList) {
				if (device.getDeviceModel().getDeviceType() == 3 && device.getUserid() == userid) {
					device.setZoneArming(status);
					if (deviceStatusListener != null) {
						deviceStatusListener.receiveDeviceZoneArming(userid, status);
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * format is the time shown in the notification and its intent extras. fileDateFormat is the
	 * prefix of snapshot file names.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/**
	 * Alarm rows that are waiting for a picture, as {userid, message id}, oldest first. A snapshot
	 * takes the oldest entry of the userid that sent it.
	 */
	private Vector<long[]> snapQueue = new Vector<long[]>();

	/**
	 * Names the picture as the fileDateFormat time, "_", the devID, "_snap_", then the stored
	 * picture count plus one. For example, with 4 pictures already stored the name ends
	 * "_snap_5.jpg". The saved path is written into the message row with the given id. A userid
	 * that resolves to no non-type-1 device saves nothing.
	 */
	private void saveSnapShot(Bitmap bitmap, long userid, int messageId) {
		Device device = getDevice(userid);
		if (device != null) {
			int count = messageDao.getPictureCount(device.getDeviceModel().getDevID()) + 1;
			String strDate = fileDateFormat.format(new Date());
			String name = strDate + "_" + device.getDeviceModel().getDevID() + "_snap_" + count + ".jpg";
			String path = FileHelper.savePicture(bitmap, name);
			messageDao.setPicturePaht(messageId, path);
		}
	}

	/**
	 * The device changes its credentials through the context first. The listener is then told, by
	 * userid, so the shown values match.
	 */
	public void updateDeviceUserNameAndPasswd(Device device, String username, String userpwd) {
		device.updateCamPasswd(context, username, userpwd);
		if (deviceStatusListener != null) {
			deviceStatusListener.updateDeviceUsernameAndPwd(device.getUserid(), username, userpwd);
		}
	}

	/**
	 * Returns the live list, not a copy. Changes made by a caller alter the manager's own list.
	 */
	public List<Device> getDeviceList() {
		return deviceList;
	}

	public void setOnvifListener(OnvifListener onvifListener) {
		this.onvifListener = onvifListener;
	}

	/**
	 * This setter and others that also call wvrDeviceManager give one listener to both device
	 * families, so a screen gets results from DeviceSDK and WvrDeviceSDK devices. Setters that
	 * only assign a field serve DeviceSDK callbacks alone.
	 */
	public void setDeviceStatusListener(DeviceStatusListener deviceStatusListener) {
		this.deviceStatusListener = deviceStatusListener;
		wvrDeviceManager.setDeviceStatusListener(deviceStatusListener);
	}

	public void setWifiListener(WifiListener wifiListener) {
		this.wifiListener = wifiListener;
		wvrDeviceManager.setWifiListener(wifiListener);
	}

	public void setUserListener(UserListener userListener) {
		this.userListener = userListener;
		wvrDeviceManager.setUserListener(userListener);
	}

	public void setMailListener(MailListener mailListener) {
		this.mailListener = mailListener;
		wvrDeviceManager.setMailListener(mailListener);
	}

	public void setSdCardListener(SdCardListener sdCardListener) {
		this.sdCardListener = sdCardListener;
	}

	public void setDateListener(DateListener dateListener) {
		this.dateListener = dateListener;
		wvrDeviceManager.setDateListener(dateListener);
	}

	public void setAlarmListener(AlarmListener alarmListener) {
		this.alarmListener = alarmListener;
	}

	public void setPlayListener(PlayListener playListener) {
		this.playListener = playListener;
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public void setDeviceMessageListener(DeviceMessageListener deviceMessageListener) {
		this.deviceMessageListener = deviceMessageListener;
		wvrDeviceManager.setDeviceMessageListener(deviceMessageListener);
	}

	public void setFtpListener(FtpListener ftpListener) {
		this.ftpListener = ftpListener;
	}

	public void setAlarmNotityListener(AlarmNotityListener alarmNotityListener) {
		this.alarmNotityListener = alarmNotityListener;
	}

	public void setRecorderListener(RecorderListener recorderListener) {
		this.recorderListener = recorderListener;
		wvrDeviceManager.setRecorderListener(recorderListener);
	}
	/**
	 * Kept only by wvrDeviceManager. No field here holds this listener.
	 */
	public void setSwitchListener(SwitchListener switchListener){
		wvrDeviceManager.setSwitchListener(switchListener);
	}

	public void setApListener(ApListener apListener) {
		this.apListener = apListener;
	}

	public void setDdnsListener(DdnsListener ddnsListener) {
		this.ddnsListener = ddnsListener;
	}

	public void setAliasListener(AliasListener aliasListener) {
		this.aliasListener = aliasListener;
	}

	public void setSmartAlarmSetListener(SmartAlarmSetListener smartAlarmSetListener) {
		this.smartAlarmSetListener = smartAlarmSetListener;
		wvrDeviceManager.setSmartAlarmSetListener( smartAlarmSetListener);
	}
	public void setWvrDevicePlayListener(WvrDevicePlayListener wvrDevicePlayListener){
		this.wvrDevicePlayListener=wvrDevicePlayListener;
		wvrDeviceManager.setWvrDevicePlayListener(wvrDevicePlayListener);
	}
	
	/**
	 * Forwarded only; this class never calls the setting listener itself.
	 */
	public void setWvrDeviceSettingListener(WvrDeviceSettingListener deviceSettingListener){
		wvrDeviceManager.setDeviceSettingListener(deviceSettingListener);
	}
	
	/**
	 * Forwarded only, like the two setters above.
	 */
	public void setWvrMessageListener(WvrMessageListener wvrMessageListener){
		wvrDeviceManager.setWvrMessageListener(wvrMessageListener);
	}
	
	public void setDoorBellLanguageListener(DoorBellLanguageListener doorBellLanguageListener){
		this.doorBellLanguageListener = doorBellLanguageListener;
	}

	/**
	 * A snapshot of a device with an alarm row waiting is that alarm's picture; any other is the
	 * device's preview.
	 */
	public void CallBack_SnapShot(long userid, byte[] snapshot, int len) {
		// Decoded before the queue is checked, so the same bitmap serves both paths below.
		Bitmap bitmap = BitmapFactory.decodeByteArray(snapshot, 0, len);
		long[] waiting = null;
		// The search and the removal run under the Vector's own lock. Two snapshots for one userid
		// then never claim the same entry. Vector keeps insertion order, so the first match is the
		// oldest waiting alarm. When nothing matches, remove(null) finds nothing and the queue is
		// unchanged.
		synchronized (snapQueue) {
			for (long[] entry : snapQueue) {
				if (entry[0] == userid) {
					waiting = entry;
					break;
				}
			}
			snapQueue.remove(waiting);
		}
		// An alarm picture also goes to the alarm screen and the message list. The cloth picture
		// listener is told only about preview pictures.
		if (waiting != null) {
			setDeviceBitmap(userid, bitmap);
			saveSnapShot(bitmap, userid, (int) waiting[1]);
			if (deviceStatusListener != null) {
				deviceStatusListener.receiveDeviceImage(userid, bitmap, 0);
			}
			if (deviceMessageListener != null) {
				deviceMessageListener.receiveDeviceImage(userid, bitmap, 0);
			}

			if (alarmNotityListener != null) {
				alarmNotityListener.callBack_SnapShot(bitmap);
			}

			if (messageAlarmListener != null) {
				messageAlarmListener.refreshMessage();
			}
		} else {
			setDeviceBitmap(userid, bitmap);
			if (deviceStatusListener != null) {
				deviceStatusListener.receiveDeviceImage(userid, bitmap, 0);
			}

			if (deviceMessageListener != null) {
				deviceMessageListener.receiveDeviceImage(userid, bitmap, 0);
			}
			
			if (clothPictureListener != null) {
				clothPictureListener.clothGetImage(bitmap);
			}
		}
	}

	/**
	 * Routes a parameter reply by its id to the screens registered for it. Ids 8193 and 10003 each
	 * reach two listeners. Unknown ids, and ids whose listener is null, are ignored.
	 */
	public void CallBack_GetParam(long nUserID, long nCount, String param1) {
		// The id is compared as an int after the cast. The original long is still passed to the
		// cloth listener.
		int nID = (int) nCount;
		switch (nID) {
		case 9995:
			if (onvifListener != null) {
				onvifListener.rtspGetParamsResult(nUserID, param1);
			}
			break;
		case 8193:
			if (wifiListener != null) {
				wifiListener.networkParamResult(nUserID, param1);
			}
			if (userListener != null) {
				userListener.networkGetParamsResult(nUserID, param1);
			}

			break;
		case 8195:
			// Stored on the device before the user screen sees the reply.
			setDeviceSystemUser(nUserID, param1);
			if (userListener != null) {
				userListener.userGetParamsResult(nUserID, param1);
			}
			break;
		case 8201:
			if (mailListener != null) {
				mailListener.mailGetParamsResult(nUserID, param1);
			}
			break;
		case 8199:
			if (ftpListener != null) {
				ftpListener.FtpGetParamsResult(nUserID, param1);
			}
			break;

		case 8211:
			if (wifiListener != null) {
				wifiListener.WifiGetParamsResult(nUserID, param1);
			}
			break;

		case 8212:
			if (wifiListener != null) {
				wifiListener.WifiScanResult(nUserID, param1);
			}
			break;

		case 8216:
			if (alarmListener != null) {
				alarmListener.alarmGetParamsResult(nUserID, param1);
			}
			break;
		case 8225:
			if (sdCardListener != null) {
				sdCardListener.sdCardGetParamsResult(nUserID, param1);
			}
			break;
		case 8214:
			if (dateListener != null) {
				dateListener.dateGetParamsResult(nUserID, param1);
			}
			break;
		case 10012:
			if(doorBellLanguageListener != null){
				doorBellLanguageListener.languageGetParamsResult(nUserID, param1);
			}
			break;
		case 8229:
			if (playListener != null) {
				playListener.cameraGetParamsResult(nUserID, param1);
			}
			break;
		case 9985:
			if (aliasListener != null) {
				aliasListener.aliasGetParamsResult(nUserID, param1);
			}
			break;
		case 9987:
			if (apListener != null) {
				apListener.apGetParamsResult(nUserID, param1);
			}
			break;
		case 8197:
			if (ddnsListener != null) {
				ddnsListener.ddnsGetParamsResult(nUserID, param1);
			}
			break;
		case 9993:
			if (onvifListener != null) {
				onvifListener.onvifGetParamsResult(nUserID, param1);
			}
			break;
		case 10003:
			if (smartAlarmSetListener != null) {
				smartAlarmSetListener.smartAlarmCodeGetParamsResult(nUserID, param1);
			}
			if (playListener != null) {
				playListener.smartAlarmCodeGetParamsResult(nUserID, param1);
			}
			// Besides informing the two listeners, the arming state is stored on the matching
			// type-3 device.
			setDeviceProtectionStatus(nUserID, param1);
			break;

		case 24837:
			if (clothPictureListener != null) {
				clothPictureListener.clothGetParamsResult(nUserID, nCount, param1);
			}
			break;
		}
	}

	/**
	 * Routes the result code of a parameter write by its id. Ids 8226 and 8228 both reach the
	 * SD-card listener, and ids 8197 and 8210 both reach the wifi listener. Unmatched ids are
	 * ignored.
	 */
	public void CallBack_SetParam(long nUserID, long nCount, int nResult) {
		int nID = (int) nCount;
		switch (nID) {
		case 8192:
			if (userListener != null) {
				userListener.networkSetParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 9994:
			if (onvifListener != null) {
				onvifListener.setonvifParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 8194:
			if (userListener != null) {
				userListener.userSetParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 8198:
			if (ftpListener != null) {
				ftpListener.setFtpParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 8200:
			if (mailListener != null) {
				mailListener.setMailParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 8226:
		case 8228:
			if (sdCardListener != null) {
				sdCardListener.setsdCardParamsResult(nUserID, nCount, nResult);
			}
			break;

		case 8197:
			if (wifiListener != null) {
				wifiListener.setWifiParamsResult(nUserID, nCount, nResult);
			}
			break;

		case 8210:
			if (wifiListener != null) {
				wifiListener.setWifiParamsResult(nUserID, nCount, nResult);
			}
			break;

		case 8215:
			if (alarmListener != null) {
				alarmListener.setAlarmParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 8213:
			if (dateListener != null) {
				dateListener.setDateParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 10011:
			if(doorBellLanguageListener !=  null){
				doorBellLanguageListener.setLanguageParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 10034:
			 if (mailListener != null) {
	                mailListener.setParamMailTest(nUserID, nCount, nResult);
	            }
			break;
		case 9986:
			if (aliasListener != null) {
				aliasListener.setAliasParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 10005:
			if (smartAlarmSetListener != null) {
				smartAlarmSetListener.setSmartAlarmCodeParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 9988:
			if (apListener != null) {
				apListener.setApParamsResult(nUserID, nCount, nResult);
			}
			break;
		case 8196:
			if (ddnsListener != null) {
				ddnsListener.setDdnsParamsResult(nUserID, nCount, nResult);
			}
			break;
		}
	}

	/**
	 * The msgID is used as the status. It is applied to the device first, so listeners reading the
	 * Device see the new status. Each listener then receives the same value.
	 */
	public void CallBack_Event(long userid, long msgID) {
		int status = (int) msgID;
		setDeviceStatus(userid, status);
		if (deviceStatusListener != null) {
			deviceStatusListener.receiveDeviceStatus(userid, status, 0);
		}
		if (deviceMessageListener != null) {
			deviceMessageListener.receiveDeviceStatus(userid, status, 0);
		}
		if (playListener != null) {
			playListener.receiveDeviceStatus(userid, status, (int) msgID);
		}
		if (messageListener != null) {
			messageListener.deviceStatus(userid, status);
		}
	}

	public void VideoData(long nUserID, byte[] videoBuffer, int tsec, int videoType, int nDataLength, int Width, int Reserved) {

	}

	/**
	 * The same PCM buffer and length go to both the player and the recorder.
	 */
	public void callBackAudioData(long userid, byte[] pcm, int len) {
		if (playListener != null) {
			playListener.callBackAudioData(userid, pcm, len);
		}
		if (recorderListener != null) {
			recorderListener.callBackAudioData(userid, pcm, len);
		}
	}

	public void CallBack_RecordFileList(long userid, int sum, String did, String fileName, int len) {
		if (messageListener != null) {
			messageListener.recordFileList(userid, sum, did, fileName, len);
		}
	}

	public void CallBack_P2PMode(long userid, int mode) {

	}

	public void CallBack_RecordPlayPos(long userid, int pos) {
		if (recorderListener != null) {
			recorderListener.callBack_RecordPlayPos(userid, pos);
		}

	}

	/**
	 * Only forwarded to the player. VideoData above has an empty body.
	 */
	public void CallBack_VideoData(long nUserID, byte[] videoBuffer, int videoType, int nDataLength) {
		if (playListener != null) {
			playListener.callBackVideoData(nUserID, videoBuffer, videoType, nDataLength);
		}

	}

	private QJPlayListener qjPlayListener;

	public void setQjPlayListener(QJPlayListener qjPlayListener) {
		this.qjPlayListener = qjPlayListener;
	}

	public void CallBack_RecordPicture(long userid, byte[] picture, int len) {

	}

	public void CallBack_RecordFileListV2(long UserID, String strRecordList) {

	}

	/**
	 * The panorama listener gets the frame before the normal player. Both receive the same rgb
	 * array.
	 */
	void CallBack_RGB(long userid, byte[] rgb, int width, int height, int bits) {
		if (qjPlayListener != null) {
			qjPlayListener.play(userid, rgb, width, height);
		}
		if (playListener != null) {
			playListener.callBack_RGB(userid, rgb, width, height, bits);
		}
	}

	/**
	 * Channel and type are passed as -1. eid is therefore not 1, and alarmMessage looks the device
	 * up with getDevice(long), which never matches type 1.
	 */
	public void CallBack_AlarmMessage(long UserID, int alarmType) {
		alarmMessage(UserID, alarmType, -1, -1);
	}

	/**
	 * Static, so it can be set before any DeviceManager exists and is shared by every instance.
	 */
	private static PushInterface pushInterface;

	public interface PushInterface {
		public void callBackPushInterface(long userid, int alarmType, int cid, int eid);

	}

	/**
	 * Replaces any previous push interface. Passing null stops the push calls in alarmMessage.
	 */
	public static void setPushInterface(PushInterface pushInterface) {
		DeviceManager.pushInterface = pushInterface;

	}

	/**
	 * Serialized on alarmLock, because alarms can arrive from SDK callbacks and from push delivery.
	 * The push interface is told first, before any device lookup. It therefore fires for unknown
	 * userids, and for doorbell alarms that are dropped below.
	 */
	public void alarmMessage(long UserID, int alarmType, int cid, int eid) {

		synchronized (alarmLock) {
			if (pushInterface != null) {
				pushInterface.callBackPushInterface(UserID, alarmType, cid, eid);
			}
			Device device=null;
			// An eid of 1 selects the type-1 lookup. Any other eid selects the lookup that skips
			// type 1. An unmatched userid ends the alarm silently, apart from the push call above.
			if(eid==1){
			 device = getDevice(UserID, eid);	
			}else{
				device=getDevice(UserID);
			}
			
			if (device != null) {
				String message = notifyMessage(alarmType, device);
				// TextUtils.isEmpty also covers null, so the message stored and shown is never
				// null.
				if (TextUtils.isEmpty(message)) {
					message = "";
				}

				// For a doorbell (type 9), nothing is saved or shown while it is playing, or while
				// its devID is marked true in doorBellAlarmMap.
				if (device.getDeviceModel().getDeviceType() == 9) {
					if (device.isPlaying()) {
						return;
					} else if (doorBellAlarmMap.containsKey(device.getDeviceModel().getDevID()) && doorBellAlarmMap.get(device.getDeviceModel().getDevID())) {
						return;
					}
				}
				MessageModel messageModel = new MessageModel();
				messageModel.setAlarmType(alarmType);
				messageModel.setDid(device.getDeviceModel().getDevID());
				messageModel.setMessage(message);
				messageModel.setTime(System.currentTimeMillis());
				messageModel.setPath("");
				messageModel.setDeviceName(device.getDeviceModel().getDevName());
				messageModel.setMsgType(3);
				// The row is saved first with an empty path. The snapshot path later fills in the
				// picture through this id.
				int id = messageDao.saveMessage(messageModel);
				if (device.getDeviceModel().getDeviceType() == 3) {
					// Alarm types 64 to 95 shown while the device is playing go to the player as
					// an in-view prompt. Every other type-3 alarm raises a notification.
					if (alarmType > 63 && alarmType < 96 && device.isPlaying()) {
						if (playListener != null) {
							playListener.smartAlarmNotify(UserID, message);
						}
					} else {
						showNotification(message, device, alarmType,-1);
					}
					// The picture request is delayed by 10000 ms. arg1 carries the message id for
					// snapShotHandler to queue.
					Message msg = snapShotHandler.obtainMessage(0, id, id, device);
					snapShotHandler.sendMessageDelayed(msg, 10000);
				} else if(device.getDeviceModel().getDeviceType() == 1){
					// Types 64 to 95 keep the message text as it is. Other types are prefixed with
					// the mounted device's name for channel cid, and only when that channel
					// exists. For example, a mount named "Porch" yields "Porch" followed by the
					// alarm text. Either way the player gets the prompt while playing; otherwise a
					// notification is shown.
					if(alarmType > 63 && alarmType < 96){
						if(device.isPlaying()){
							if (wvrDevicePlayListener != null) {
								wvrDevicePlayListener.smartAlarmNotify(UserID, message,cid,alarmType);
							}
						}else{
							showNotification(message, device, alarmType,cid);
						}
					}else{
						MountDevice mountDevice = device.getWvrMountDeviceMap().get(cid);
						
						if(mountDevice != null){
							message = mountDevice.getName()+message;
						}
						if(device.isPlaying()){
							if (wvrDevicePlayListener != null) {
								wvrDevicePlayListener.smartAlarmNotify(UserID, message,cid,alarmType);
							}
						}else{
						showNotification(message, device, alarmType,cid);		
					}
				}
				}else {
					// The id is queued with the userid before getsnapShot is requested, so the
					// callback finds it in place when it arrives. Type-1 devices never queue a
					// picture.
					snapQueue.add(new long[] { UserID, id });
					device.getsnapShot();
					// Covers every device type except 3 and 1, including doorbells that passed the
					// checks above.
					showNotification(message, device, alarmType,-1);
				}
			}
		}
	}

	/**
	 * Removes notification 1514 when the sound and vibration time set in showNotification runs
	 * out.
	 */
	private Handler pauseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mCustomMgr.cancel(1514);
		}
	};

	/**
	 * Static map from devID to whether a doorbell call is in progress. showNotification puts true
	 * for the device, and alarmMessage drops that doorbell's alarms while it stays true.
	 */
	public static Map<String, Boolean> doorBellAlarmMap = new HashMap<String, Boolean>();

	/**
	 * Runs the delayed type-3 picture request. The entry is queued before getsnapShot so
	 * CallBack_SnapShot can find it.
	 */
	private Handler snapShotHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int messageId = msg.arg1;
			Device device = (Device) msg.obj;
			snapQueue.add(new long[] { device.getUserid(), messageId });
			device.getsnapShot();
		}
	};

	private long lastNofifyTime = 0L;
	private MessageAlarmListener messageAlarmListener;

	/**
	 * Builds the single alarm notification, id 1514, and opens the alarm or doorbell screen when
	 * dialogs are enabled. A doorbell call already in progress makes it return before anything is
	 * shown.
	 */
	public void showNotification(String message, Device device, int alarmType, int channelId) {
		SharedPreferences share = context.getSharedPreferences("AlarmBellSet", Context.MODE_MULTI_PROCESS);

		Intent intent = new Intent();
		String strDate = format.format(new Date());
		String name = context.getResources().getString(R.string.app_name);
		String titlePrompt = name + " " + message;
		if (device.getDeviceModel().getDeviceType() == 9) {
			if (isDoorBellCalling) {
				return;
			} else {
				isDoorBellCalling = true;
				// Both branches mark the doorbell as calling. Only alarm type 41 puts
				// DOORBELL_TAG; other types put 0.
				if(alarmType == 41){
					doorBellAlarmMap.put(device.getDeviceModel().getDevID(), true);
					intent.putExtra("tag", DOORBELL_TAG);
					intent.setClass(context, DoorbellNotifytionActivity1.class);
				}else{
					doorBellAlarmMap.put(device.getDeviceModel().getDevID(), true);
					intent.putExtra("tag", 0);
					intent.setClass(context, DoorbellNotifytionActivity1.class);
				}
			}
		} else if(device.getDeviceModel().getDeviceType()==1){
			// Only type 1 passes the channel and alarm type to the alarm screen. Other devices
			// pass just did, time and message.
			intent.putExtra("channel",channelId);
			intent.putExtra("type", alarmType);
			intent.setClass(context, AlarmNotifytionActivity.class);
		} else {
			intent.setClass(context, AlarmNotifytionActivity.class);
		}

		// NEW_TASK is required because startActivity is called from a non-Activity Context.
		// CLEAR_TOP reuses an alarm screen that is already open.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("did", device.getDeviceModel().getDevID());
		intent.putExtra("time", strDate);
		intent.putExtra("message", message);

		Notification notification = new Notification(R.drawable.app, titlePrompt, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The request code is the same every time and FLAG_UPDATE_CURRENT is set. The pending
		// intent is therefore reused, and its extras are replaced by the latest alarm's.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 
				R.drawable.app, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		notification.contentIntent = contentIntent;
		notification.contentView = notificationView;

		notification.contentView.setTextViewText(R.id.no_title, name);
		notification.contentView.setTextViewText(R.id.no_content, message);
		notification.contentView.setTextViewText(R.id.no_time, strDate);
		notification.contentView.setImageViewResource(R.id.no_img, R.drawable.app);

		// Each alarm setting defaults to on when it has not been stored. The bell defaults to
		// R.raw.sms_received3, and the ring time to 30 seconds.
		boolean sound_on_off = share.getBoolean("alarm_bell_on_off", true);
		boolean vibration_on_off = share.getBoolean("alarm_vibration_on_off", true);
		boolean dialog_on_off = share.getBoolean("alarm_dialog_on_off", true);
		int resid = share.getInt("alarm_bell", R.raw.sms_received3);
		int len = share.getInt("alarm_bell_len", 30);

		if (sound_on_off) {
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resid);
		}
		if (vibration_on_off) {
			// Android reads the pattern as alternating off and on times. Thirty entries of 1000 ms
			// give 15 one-second pulses over 30 seconds.
			long[] vibreate = { 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
					1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
					1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000 };
			notification.vibrate = vibreate;
		}

		if (sound_on_off || vibration_on_off) {
			// This assignment replaces the earlier flags, so only FLAG_INSISTENT applies when
			// sound or vibration is on. The cancel is scheduled len seconds later. For example,
			// the default 30 becomes 30000 ms.
			notification.flags = Notification.FLAG_INSISTENT;
			// 响铃/振动持续 len 秒后取消通知; an earlier alarm's pending cancel is dropped
			pauseHandler.removeMessages(0);
			pauseHandler.sendEmptyMessageDelayed(0, len * 1000);
		}
		// Cancelling before notify makes a new alarm replace the earlier one under the same id,
		// restarting its sound instead of stacking entries.
		mCustomMgr.cancel(1514);
		mCustomMgr.notify(1514, notification);
		// The screen opens even when sound and vibration are off, as long as the dialog setting is
		// on.
		if (dialog_on_off) {
			context.startActivity(intent);
		}
	}

	public void setMessageAlarmListener(
			MessageAlarmListener messageAlarmListener) {
		this.messageAlarmListener = messageAlarmListener;
	}
	
	/**
	 * Maps an alarm type to display text from string resources. Types 68 to 95 come in groups of
	 * four per location. A type-1 device always gets the channel alarm text for these. Any other
	 * device gets location, alarm word, index label and a digit. For example, 81 falls in 80 to 83
	 * and becomes the balcony text with "2". Types not listed fall to the default.
	 */
	public String notifyMessage(int alarmType,Device device){
	    
	    String message;
	    Resources resource = context.getResources();
	    
	    switch (alarmType) {
        case 33:                                              //外部传感器报警
            message = resource.getString(R.string.alerm_gpio_alarm);
            break;
        case 32:                                              //移动侦测报警
            message = resource.getString(R.string.alerm_motion_alarm);
            break;
        case 41:
            message = resource.getString(R.string.doorbell_alarm);
            break;
        // 96 shares its text with 33.
        case 96:
            message = resource.getString(R.string.alerm_gpio_alarm);
            break;
        case 36:                                              //侦测声音报警
            message = resource.getString(R.string.alerm_audio_alarm);
            break;
        case 37:                                              //红外报警
            message = resource.getString(R.string.alerm_ir_alarm);
            break;
        case 38:
            message = resource.getString(R.string.alerm_door_alarm);
            break;
        case 39:                                              //烟雾报警
            message = resource.getString(R.string.alerm_smoke_alarm);
            break;
        case 40:
            message = resource.getString(R.string.alerm_bellife_alarm);
            break;
        case 64:
            message = resource.getString(R.string.remote_control_lable) +
            resource.getString(R.string.main_alarm) + resource.getString(R.string.smart_protection_lable);
            break;
        case 65:
            message = resource.getString(R.string.remote_control_lable) +
            resource.getString(R.string.main_alarm) + resource.getString(R.string.smart_removal_lable);
            break;
        case 66:
            message = resource.getString(R.string.remote_control_lable) +
            resource.getString(R.string.doorbell_lable) + resource.getString(R.string.main_alarm);
            break;
        case 67:
            message = resource.getString(R.string.remote_control_lable) +
            resource.getString(R.string.smart_emergency_call_lable) + resource.getString(R.string.main_alarm);
            break;
        case 68:                                              //门点1-4报警
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.doorbell_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"1";
            }
            break;
        case 69:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.doorbell_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"2";
            }
            break;
        case 70:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.doorbell_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"3";
            }
            break;
        case 71:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.doorbell_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"4";
            }
            break;
        case 72:                                              //厅（室）点1-4报警
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.hall_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"1";
            }
            break;
        case 73:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.hall_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"2";
            }
            break;
        case 74:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.hall_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"3";
            }
            break;
        case 75:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.hall_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"4";
            }
            break;
        case 76:                                              //窗点1-4报警
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.window_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"1";
            }
            break;
        case 77:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.window_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"2";
            }
            break;
        case 78:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.window_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"3";
            }
            break;
        case 79:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.window_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"4";
            }
            break;
        case 80:                                              //阳台点1-4报警
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.balcony_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"1";
            }
            break;
        case 81:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.balcony_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"2";
            }
            break;
        case 82:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.balcony_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"3";
            }
            break;
        case 83:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.balcony_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"4";
            }
            break;
        case 84:                                              //睡（卧）点1-4报警
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.bedroom_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"1";
            }
            
            break;
        case 85:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.bedroom_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"2";
            }
            
            break;
        case 86:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.bedroom_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"3";
            }
            
            break;
        case 87:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.bedroom_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"4";
            }
            
            break;
        case 88:                                              //庭（院）点1-4报警
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.courtyard_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"1";
            }
            
            break;
        case 89:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.courtyard_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"2";
            }
            
            break;
        case 90:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.courtyard_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"3";
            }
            
            break;
        case 91:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.courtyard_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"4";
            }
            
            break;
        case 92:                                              //其他点1-4报警
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.other_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"1";
            }
            
            break;
        case 93:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.other_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"2";
            }
            
            break;
        case 94:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.other_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"3";
            }
            
            break;
        case 95:
            if(device.getDeviceModel().getDeviceType() == 1){
                message = resource.getString(R.string.wvr_channel_alarm);
            }else{
                message = resource.getString(R.string.other_lable)+resource.getString(R.string.main_alarm)+
                resource.getString(R.string.index_lable)+"4";
            }
            
            break;
            
            // Any unlisted type, for any device, gets the channel alarm text, so the result is
            // never left unassigned.
            default:
                message = resource.getString(R.string.wvr_channel_alarm);
                break;
        }
	    return message;
	}
	/**
	 * Receives cloth parameter replies (id 24837) and preview snapshots that were not claimed by a
	 * waiting alarm.
	 */
	private ClothPictureListener clothPictureListener;
	public void setClothPictureListener(ClothPictureListener clothPictureListener){
	    this.clothPictureListener = clothPictureListener;
	}
}
