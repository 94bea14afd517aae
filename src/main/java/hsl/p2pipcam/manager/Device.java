package hsl.p2pipcam.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.component.MyQJRender;
import hsl.p2pipcam.manager.listener.QJPlayListener;
import hsl.p2pipcam.store.DeviceDao;
import hsl.p2pipcam.store.MessageDao;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One camera: its stored model, its SDK handle (userid) and status, and the work the screens ask
 * of it. Answers arrive through DeviceManager's callbacks and listeners.
 */
public class Device {
	private static final int SAMPLE_RATE = 8000;

	private DeviceModel deviceModel;
	private long userid;
	private int status;
	private Bitmap bitmap;
	private boolean playing = false;
	private int zoneArming;
	private String systemUser;
	private String systemPasswd;
	private Map<Integer, MountDevice> wvrMountDeviceMap = new HashMap<Integer, MountDevice>();

	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/**
	 * Last 360 frame (I420) that went to the renderer, so a picture can be taken of it.
	 */
	private byte[] lastFrame;
	private int lastWidth, lastHeight;

	private AudioPlayer audioPlayer;
	private TalkThread talkThread;
	private FileOutputStream videoOut;

	public DeviceModel getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(DeviceModel deviceModel) {
		this.deviceModel = deviceModel;
	}

	public long getUserid() {
		return userid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setZoneArming(int zoneArming) {
		this.zoneArming = zoneArming;
	}

	public void setSystemUser(String systemUser) {
		this.systemUser = systemUser;
	}

	public void setSystemPasswd(String systemPasswd) {
		this.systemPasswd = systemPasswd;
	}

	public Map<Integer, MountDevice> getWvrMountDeviceMap() {
		return wvrMountDeviceMap;
	}

	/**
	 * Gets a handle for the model's id, user and password and opens it; the status arrives through
	 * DeviceManager.CallBack_Event.
	 */
	public void createDevice() {
		userid = DeviceSDK.createDevice(deviceModel.getUsername(), deviceModel.getPassword(),
				deviceModel.getDevID(), deviceModel.getDeviceType());
		DeviceSDK.openDevice(userid);
	}

	/**
	 * A new handle, so a changed user or password is the one the camera is asked for.
	 */
	public void reOpenDevice() {
		DeviceSDK.destoryDevice(userid);
		createDevice();
	}

	public void destoryDevice() {
		stopPlayAudio();
		stopTalk();
		DeviceSDK.destoryDevice(userid);
	}

	public void getUserParam() {
		DeviceSDK.getDeviceParam(userid, 8195);
	}

	public void getNetWorkParam() {
		DeviceSDK.getDeviceParam(userid, 8193);
	}

	public void getWifiParam() {
		DeviceSDK.getDeviceParam(userid, 8211);
	}

	public void getWifiList() {
		DeviceSDK.getDeviceParam(userid, 8212);
	}

	public void getCameraParam() {
		DeviceSDK.getDeviceParam(userid, 8229);
	}

	public void getAliasParam() {
		DeviceSDK.getDeviceParam(userid, 9985);
	}

	public void getSmartAlarmCamList() {
		DeviceSDK.getDeviceParam(userid, 10003);
	}

	public void getWvrDeviceParam(int type) {
		WvrDeviceSDK.getDeviceParam(userid, type);
	}

	public void setDeviceWifiParam(String json) {
		DeviceSDK.setDeviceParam(userid, 8210, json);
	}

	public void setAliasParam(String json, Context context, String alias) {
		DeviceSDK.setDeviceParam(userid, 9986, json);
	}

	/**
	 * Writes the admin user (user3/pwd3) to the camera and keeps it in the stored model.
	 */
	public void updateCamPasswd(Context context, String user, String pwd) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("user1", "");
			obj.put("pwd1", "");
			obj.put("user2", "");
			obj.put("pwd2", "");
			obj.put("user3", user);
			obj.put("pwd3", pwd);
			DeviceSDK.setDeviceParam(userid, 8194, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		systemUser = user;
		systemPasswd = pwd;
		deviceModel.setUsername(user);
		deviceModel.setPassword(pwd);
		DeviceDao.getInstance(context).updateDevice(deviceModel);
	}

	public void getsnapShot() {
		DeviceSDK.getSnapShot(userid);
	}

	public void startPlayStream(int resolution) {
		DeviceSDK.startPlayStream(userid, resolution);
	}

	public void stopPlayStream() {
		DeviceSDK.stopPlayStream(userid);
	}

	public void startPlayAudio() {
		if (audioPlayer == null) {
			audioPlayer = new AudioPlayer();
			audioPlayer.start();
		}
		DeviceSDK.startPlayAudio(userid);
	}

	public void stopPlayAudio() {
		DeviceSDK.stopPlayAudio(userid);
		if (audioPlayer != null) {
			audioPlayer.stopPlay();
			audioPlayer = null;
		}
	}

	/**
	 * Queues the PCM of one buffer for the speaker; dropped while audio is off.
	 */
	public void addAudioData(CustomBufferData data) {
		AudioPlayer player = audioPlayer;
		if (player != null) {
			player.add(data);
		}
	}

	public void startTalk() {
		if (talkThread == null) {
			DeviceSDK.startTalk(userid);
			talkThread = new TalkThread();
			talkThread.start();
		}
	}

	public void stopTalk() {
		if (talkThread != null) {
			talkThread.stopTalk();
			talkThread = null;
			DeviceSDK.stopTalk(userid);
		}
	}

	public void initRecorder() {
		new File(FileHelper.VIDEO_PATH).mkdirs();
	}

	public void releaseRecord() {
		stopRecordVideo();
	}

	/**
	 * The 360 frames of this camera go to the render; the last one is kept for capturePicture.
	 */
	public void setQjRender(final MyQJRender render) {
		DeviceManager.getDeviceManager(null).setQjPlayListener(new QJPlayListener() {
			@Override
			public void play(long id, byte[] data, int width, int height) {
				if (id == userid) {
					lastFrame = data;
					lastWidth = width;
					lastHeight = height;
					render.play(id, data, width, height);
				}
			}
		});
	}

	/**
	 * Saves the picture on screen (the last 360 frame, else the last snapshot) as a JPEG and
	 * stores it as a picture message.
	 */
	public void capturePicture(Context context) {
		Bitmap picture = lastFrame != null ? i420ToBitmap(lastFrame, lastWidth, lastHeight) : bitmap;
		if (picture == null) {
			return;
		}
		MessageDao messageDao = MessageDao.getInstance(context);
		int count = messageDao.getPictureCount(deviceModel.getDevID()) + 1;
		String name = format.format(new Date()) + "_" + deviceModel.getDevID() + "_snap_" + count + ".jpg";
		String path = FileHelper.savePicture(picture, name);
		saveMessage(messageDao, 1, path);
	}

	/**
	 * An I420 frame (Y, then U and V at a quarter size each) as a Bitmap.
	 */
	public static Bitmap i420ToBitmap(byte[] data, int width, int height) {
		int[] colors = new int[width * height];
		int uStart = width * height;
		int vStart = uStart + uStart / 4;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = data[j * width + i] & 0xff;
				int c = (j / 2) * (width / 2) + i / 2;
				int u = (data[uStart + c] & 0xff) - 128;
				int v = (data[vStart + c] & 0xff) - 128;
				int r = clamp(y + (int) (1.402f * v));
				int g = clamp(y - (int) (0.344f * u + 0.714f * v));
				int b = clamp(y + (int) (1.772f * u));
				colors[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}

	/**
	 * Opens a new file under FileHelper.VIDEO_PATH for the frames and returns its path.
	 */
	public String startRecordVideo(Context context, int width, int height) {
		initRecorder();
		String path = FileHelper.VIDEO_PATH + format.format(new Date()) + "_" + deviceModel.getDevID() + ".h264";
		try {
			videoOut = new FileOutputStream(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	public void writeVideoData(byte[] data, int size, int type) {
		try {
			if (videoOut != null) {
				videoOut.write(data, 0, size);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopRecordVideo() {
		try {
			if (videoOut != null) {
				videoOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		videoOut = null;
	}

	public void saveVideoMessage(Context context, String name) {
		saveMessage(MessageDao.getInstance(context), 2, name);
	}

	private void saveMessage(MessageDao messageDao, int msgType, String path) {
		MessageModel model = new MessageModel();
		model.setDid(deviceModel.getDevID());
		model.setDeviceName(deviceModel.getDevName());
		model.setMessage(deviceModel.getDevName());
		model.setMsgType(msgType);
		model.setPath(path);
		model.setTime(System.currentTimeMillis());
		messageDao.saveMessage(model);
	}

	/**
	 * The device's messages of one type (1 picture, 2 video, 3 alarm), or all of them for 0.
	 */
	public List<MessageModel> queryMessageList(Context context, int msgType) {
		MessageDao messageDao = MessageDao.getInstance(context);
		List<MessageModel> list = msgType == 0 ? messageDao.queryMessage(deviceModel.getDevID())
				: messageDao.queryMessage(deviceModel.getDevID(), msgType);
		for (MessageModel model : list) {
			model.setDeviceType(deviceModel.getDeviceType());
		}
		return list;
	}

	/**
	 * Removes the row and its picture or video file.
	 */
	public void deleteMessage(Context context, MessageModel model) {
		MessageDao.getInstance(context).deleteMessage(model.getId());
		if (model.getPath() != null && model.getPath().length() > 0) {
			new File(model.getPath()).delete();
		}
	}

	/**
	 * Asks the camera for the recordings on its card from the start of the first day to the end of
	 * the last; each arrives through DeviceManager.CallBack_RecordFileList.
	 */
	public void getRecordFile(Calendar from, Calendar to) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		DeviceSDK.getRecordFile(userid, day.format(from.getTime()) + "000000", day.format(to.getTime()) + "235959");
	}

	public void startPlayRecord(String fileName) {
		DeviceSDK.startPlayRecordFile(userid, fileName);
	}

	public void stopPlayRecord() {
		DeviceSDK.stopPlayRecordFile(userid);
	}

	/**
	 * Plays the queued PCM (16 bit mono, 8000 Hz) on the speaker.
	 */
	private class AudioPlayer extends Thread {
		private boolean isRunning = true;
		private LinkedList<CustomBufferData> queue = new LinkedList<CustomBufferData>();

		public void add(CustomBufferData data) {
			synchronized (queue) {
				queue.add(data);
				queue.notify();
			}
		}

		public void run() {
			int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size * 2, AudioTrack.MODE_STREAM);
			track.play();
			while (isRunning) {
				CustomBufferData data = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					data = queue.poll();
				}
				if (data != null && isRunning) {
					track.write(data.data, 0, data.head.length);
				}
			}
			track.stop();
			track.release();
		}

		public void stopPlay() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	/**
	 * Sends the microphone (16 bit mono, 8000 Hz) to the camera until stopped.
	 */
	private class TalkThread extends Thread {
		private volatile boolean isRunning = true;

		public void run() {
			int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
			byte[] buffer = new byte[640];
			record.startRecording();
			while (isRunning) {
				int len = record.read(buffer, 0, buffer.length);
				if (len > 0) {
					DeviceSDK.sendTalkData(userid, buffer, len);
				}
			}
			record.stop();
			record.release();
		}

		public void stopTalk() {
			isRunning = false;
		}
	}
}
