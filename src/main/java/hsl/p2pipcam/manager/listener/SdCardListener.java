/*
 * Receives a device's SD card parameters and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface SdCardListener {
    void sdCardGetParamsResult(long userid, String params);
    void setsdCardParamsResult(long userid, long nType, int nResult);
}
