/*
 * Receives mail parameters, the result of setting them, and the result of a mail test.
 */
package hsl.p2pipcam.manager.listener;

public interface MailListener {
    void mailGetParamsResult(long userid, String params);
    void setMailParamsResult(long userid, long nType, int nResult);
    void setParamMailTest(long userid, long nType, int nResult);
}
