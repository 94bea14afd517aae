/*
 * Receives a device's date parameters and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface DateListener {
    void dateGetParamsResult(long userid, String params);
    void setDateParamsResult(long userid, long nType, int nResult);
}
