package hsl.p2pipcam.activity;

/**
 * Live picture of a doorbell ("did" extra): the same player as DevicePlayActivity1. While it is
 * open the device is playing, so DeviceManager drops further doorbell alarms of this device.
 */
public class DoorbellPlayActivity extends DevicePlayActivity1 {

}
