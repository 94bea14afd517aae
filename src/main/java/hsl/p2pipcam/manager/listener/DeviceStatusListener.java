/*
 * Feeds the device list: the full list of Device objects, and per user id the status and picture
 * with a type, the zone-arming value, and a new username and password.
 */
package hsl.p2pipcam.manager.listener;

import android.graphics.Bitmap;

import hsl.p2pipcam.manager.Device;

import java.util.List;

public interface DeviceStatusListener {
    void loadListData(List<Device> deviceModels);
    void receiveDeviceStatus(long userid, int status, int dType);
    void receiveDeviceImage(long userid, Bitmap bitmap, int dType);
    void receiveDeviceZoneArming(long userid, int zone_arming);
    void updateDeviceUsernameAndPwd(long userid, String username, String passwd);
}
