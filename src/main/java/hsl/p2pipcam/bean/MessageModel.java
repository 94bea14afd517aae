/*
 * Mutable record for one message. Device.saveMessage fills did, deviceName, message, msgType, path
 * and time before saving. Device.queryMessageList sets deviceType on every model it returns. The
 * setters check nothing, so any code is accepted for msgType and videoType.
 */
package hsl.p2pipcam.bean;

import android.graphics.Bitmap;

/**
 * One row of the message table. msgType: 1 picture, 2 video, 3 alarm; videoType: 0 local file, 1 on the camera's card.
 */
public class MessageModel {
	/**
	 * Device.deleteMessage removes the row by this id. A model built by saveMessage keeps the
	 * default 0.
	 */
	private int id;
	private String did;
	private String message;
	private int msgType;
	/**
	 * When path is non-null and non-empty, Device.deleteMessage also deletes the file at that
	 * path.
	 */
	private String path;
	/**
	 * saveMessage sets this from System.currentTimeMillis(). WvrMessageActivity sorts on it,
	 * largest first.
	 */
	private long time;
	private int alarmType;
	private String deviceName;
	private Bitmap bitmap;
	private boolean selected;
	private int videoType;
	private int videoSize;
	/**
	 * Copied from the owning device by queryMessageList, not set by saveMessage.
	 */
	private int deviceType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
