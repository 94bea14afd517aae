package hsl.p2pipcam.activity;

/**
 * Plays a recording from a WVR device's card: the same screen as DevicePlayRecordActivity
 * (extras "filePath", "size", "did").
 */
public class WvrDevicePlayRecordActivity extends DevicePlayRecordActivity {

}
