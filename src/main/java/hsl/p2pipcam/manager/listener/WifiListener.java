/*
 * Callback interface with four methods: three pass results as JSON strings, and one passes the int
 * result of a set call.
 */
package hsl.p2pipcam.manager.listener;

public interface WifiListener {

    void WifiScanResult(long userdata, String Wifijson);

    void setWifiParamsResult(long nUserData, long nHandle, int result);

    void WifiGetParamsResult(long nUserData, String sNetWorkInfoJSON);

    void networkParamResult(long nUserData, String sNetWorkInfoJSON);

}
