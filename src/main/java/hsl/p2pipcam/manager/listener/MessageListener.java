/*
 * Receives recorded-file entries one by one, and a device's status.
 */
package hsl.p2pipcam.manager.listener;

public interface MessageListener {
    void recordFileList(long UserID, int filecount, String fname, String strDate, int size);
    void deviceStatus(long userid, int status);
}
