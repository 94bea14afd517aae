/*
 * Receives a device's smart-alarm parameters and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface SmartAlarmSetListener {
    void smartAlarmCodeGetParamsResult(long userid, String params);
    void setSmartAlarmCodeParamsResult(long userid, long nType, int nResult);
}
