/*
 * Receives a doorbell's language parameters and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface DoorBellLanguageListener {
    void languageGetParamsResult(long userid, String params);
    void setLanguageParamsResult(long userid, long nType, int nResult);
}
