/*
 * Receives a device's status and picture, each tagged with a type, plus a bare notice that data
 * changed.
 */
package hsl.p2pipcam.manager.listener;

import android.graphics.Bitmap;

public interface DeviceMessageListener {
    void receiveDeviceStatus(long userid, int status, int dType);
    void receiveDeviceImage(long userid, Bitmap bitmap, int dType);
    void notifyChangeData();
}
