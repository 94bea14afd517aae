/*
 * Receives a smart-alarm message together with its channel and alarm type.
 */
package hsl.p2pipcam.manager.listener;

public interface WvrDevicePlayListener {
    void smartAlarmNotify(long userid, String message, int channel, int alarmType);
}
