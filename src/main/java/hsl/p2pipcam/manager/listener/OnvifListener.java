/*
 * Receives a device's RTSP and ONVIF parameters and the result of setting ONVIF.
 */
package hsl.p2pipcam.manager.listener;

public interface OnvifListener {
    void rtspGetParamsResult(long userid, String params);
    void onvifGetParamsResult(long userid, String params);
    void setonvifParamsResult(long userid, long nType, int nResult);
}
