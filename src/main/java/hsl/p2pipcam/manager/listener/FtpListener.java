/*
 * Receives a device's FTP parameters and the result of setting them.
 */
package hsl.p2pipcam.manager.listener;

public interface FtpListener {
    void FtpGetParamsResult(long userid, String params);
    void setFtpParamsResult(long userid, long nType, int nResult);
}
