/*
 * Receives the recorder SDK's callbacks and turns them into DeviceManager state. A channel alarm
 * is passed to DeviceManager.alarmMessage, marked as a recorder alarm. A parameter reply with code
 * 8474 rebuilds the recorder device's map of mounted cameras from a JSON array. Both callbacks
 * reach the recorder through deviceManager with kind value 1, so a user id without such a device
 * changes nothing. Screens register their listeners through the setters, which can be called in
 * any order and at any time.
 */
package hsl.p2pipcam.manager;

import android.content.Context;

import hsl.p2pipcam.manager.listener.DateListener;
import hsl.p2pipcam.manager.listener.DeviceMessageListener;
import hsl.p2pipcam.manager.listener.DeviceStatusListener;
import hsl.p2pipcam.manager.listener.MailListener;
import hsl.p2pipcam.manager.listener.RecorderListener;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;
import hsl.p2pipcam.manager.listener.SwitchListener;
import hsl.p2pipcam.manager.listener.UserListener;
import hsl.p2pipcam.manager.listener.WifiListener;
import hsl.p2pipcam.manager.listener.WvrDevicePlayListener;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;
import hsl.p2pipcam.manager.listener.WvrMessageListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WVR SDK's callback object. It holds the same listeners as DeviceManager, so WVR devices
 * report to the same screens.
 */
public class WvrDeviceManager {
    /**
     * Every callback goes through this manager, both for the alarm hand-off and for finding the
     * recorder device.
     */
    private DeviceManager deviceManager;
    private Context context;
    private DeviceStatusListener deviceStatusListener;
    private WifiListener wifiListener;
    private UserListener userListener;
    private MailListener mailListener;
    private DateListener dateListener;
    private DeviceMessageListener deviceMessageListener;
    private RecorderListener recorderListener;
    private SwitchListener switchListener;
    private SmartAlarmSetListener smartAlarmSetListener;
    private WvrDevicePlayListener wvrDevicePlayListener;
    private WvrDeviceSettingListener deviceSettingListener;
    private WvrMessageListener wvrMessageListener;

    public WvrDeviceManager(DeviceManager deviceManager, Context context) {
        this.deviceManager = deviceManager;
        this.context = context;
    }

    /**
     * Each setter replaces the former listener of its kind; passing null clears it.
     */
    public void setDeviceStatusListener(DeviceStatusListener deviceStatusListener) {
        this.deviceStatusListener = deviceStatusListener;
    }

    public void setWifiListener(WifiListener wifiListener) {
        this.wifiListener = wifiListener;
    }

    public void setUserListener(UserListener userListener) {
        this.userListener = userListener;
    }

    public void setMailListener(MailListener mailListener) {
        this.mailListener = mailListener;
    }

    public void setDateListener(DateListener dateListener) {
        this.dateListener = dateListener;
    }

    public void setDeviceMessageListener(DeviceMessageListener deviceMessageListener) {
        this.deviceMessageListener = deviceMessageListener;
    }

    public void setRecorderListener(RecorderListener recorderListener) {
        this.recorderListener = recorderListener;
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setSmartAlarmSetListener(SmartAlarmSetListener smartAlarmSetListener) {
        this.smartAlarmSetListener = smartAlarmSetListener;
    }

    public void setWvrDevicePlayListener(WvrDevicePlayListener wvrDevicePlayListener) {
        this.wvrDevicePlayListener = wvrDevicePlayListener;
    }

    public void setDeviceSettingListener(WvrDeviceSettingListener deviceSettingListener) {
        this.deviceSettingListener = deviceSettingListener;
    }

    public void setWvrMessageListener(WvrMessageListener wvrMessageListener) {
        this.wvrMessageListener = wvrMessageListener;
    }

    /**
     * An alarm of one of the recorder's channels, handed on as a recorder (eid 1) alarm.
     */
    public void CallBack_AlarmMessage(long userid, int alarmType, int channel) {
        // The trailing 1 is the same kind value that CallBack_GetParam passes to getDevice.
        deviceManager.alarmMessage(userid, alarmType, channel, 1);
    }

    /**
     * 8474: the cameras mounted on the recorder, a JSON array of {channel, name}; they become the
     * recorder's mounted devices by channel.
     */
    public void CallBack_GetParam(long userid, long nCount, String param) {
        // The recorder is looked up before the code is checked. A reply with another code, or for
        // a user id that has no kind-1 device, returns without touching any map.
        Device device = deviceManager.getDevice(userid, 1);
        if (nCount != 8474 || device == null) {
            return;
        }
        try {
            JSONArray channels = new JSONArray(param);
            // The map is cleared only after the array has parsed, so a param that is not a JSON
            // array leaves the old cameras in place. A failure later keeps the entries put so far:
            // with three entries where the second has no "name", the first is stored and the loop
            // stops at the second.
            device.getWvrMountDeviceMap().clear();
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                // Keys are the channel numbers, so [{"channel":2,"name":"Door"}] leaves one entry
                // that maps 2 to a MountDevice named Door.
                device.getWvrMountDeviceMap().put(channel.getInt("channel"), new MountDevice(channel.getString("name")));
            }
        } catch (JSONException e) {
            // Parse errors are only printed, and the SDK callback returns normally.
            e.printStackTrace();
        }
    }
}
