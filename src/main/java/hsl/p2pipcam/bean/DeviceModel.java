/*
 * Plain holder for one camera's stored settings. Device passes devID, username, password and
 * deviceType to the SDK when it creates a handle. The setters take any value without checks, so an
 * unlisted type number is stored as given.
 */
package hsl.p2pipcam.bean;

/**
 * A stored camera. deviceType: 0 IPC, 1 WVR, 2 switch, 3 smart, 9 doorbell, 21 360-degree camera. connectCount counts the offline retries and is not stored.
 */
public class DeviceModel {
	/**
	 * Device uses this id as the SDK device id and as the key for the camera's messages in
	 * MessageDao.
	 */
	private String devID;
	private String devName;
	private String username;
	private String password;
	private int deviceType;
	private int connectCount;

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getConnectCount() {
		return connectCount;
	}

	public void setConnectCount(int connectCount) {
		this.connectCount = connectCount;
	}
}
