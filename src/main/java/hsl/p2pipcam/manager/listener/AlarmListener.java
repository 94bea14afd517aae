/*
 * Receives a device's alarm parameters and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface AlarmListener {
    void alarmGetParamsResult(long userid, String params);
    void setAlarmParamsResult(long userid, long nType, int nResult);
}
