/*
 * Receives a device's DDNS parameters and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface DdnsListener {
    void ddnsGetParamsResult(long userid, String params);
    void setDdnsParamsResult(long userid, long nType, int nResult);
}
