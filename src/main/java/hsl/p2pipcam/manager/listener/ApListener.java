/*
 * Receives a device's AP parameters and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface ApListener {
    void apGetParamsResult(long userid, String params);
    void setApParamsResult(long userid, long nType, int nResult);
}
