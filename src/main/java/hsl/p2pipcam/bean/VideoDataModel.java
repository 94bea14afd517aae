/*
 * Plain holder for one frame's bytes, how many of them count, and a type code, with no checks in
 * any accessor.
 */
package hsl.p2pipcam.bean;

/**
 * One queued video frame for VideoRecorder.
 */
public class VideoDataModel {
	private byte[] data;
	private int size;
	private int type;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
