/*
 * Receives a device's network and user parameters, and the result of setting each.
 */
package hsl.p2pipcam.manager.listener;

public interface UserListener {
    void networkGetParamsResult(long userid, String params);
    void userGetParamsResult(long userid, String params);
    void networkSetParamsResult(long userid, long nType, int nResult);
    void userSetParamsResult(long userid, long nType, int nResult);
}
