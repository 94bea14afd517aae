/*
 * Feeds a live view: the device status, camera parameters, raw video frames with their frame type,
 * decoded RGB frames with their size, PCM audio, and smart-alarm notices and parameters, each
 * keyed by user id.
 */
package hsl.p2pipcam.manager.listener;

public interface PlayListener {
    void receiveDeviceStatus(long userid, int status, int dType);
    void cameraGetParamsResult(long userid, String cameraParams);
    void callBackVideoData(long userID, byte[] data, int frameType, int size);
    void callBack_RGB(long userID, byte[] data, int width, int height, int type);
    void callBackAudioData(long nUserID, byte[] pcm, int size);
    void smartAlarmNotify(long userid, String message);
    void smartAlarmCodeGetParamsResult(long userid, String params);
}
