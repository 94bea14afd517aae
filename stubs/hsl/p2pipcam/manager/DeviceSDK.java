/*
 * Stand-in for the vendor's native P2P camera SDK (a native library that cannot be had here).
 * This is not the vendor's code: it is a small in-process camera simulator. Its cameras come from
 * the data file stubs/cameras.json (the system property p2pipcam.cameras may name another file),
 * and it answers through the callback object given to setCallback (DeviceManager's CallBack_*
 * methods) and the search callback object from threads of its own, as the native library does.
 */
package hsl.p2pipcam.manager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSDK {
	private static final String DEFAULT_FILE = "stubs/cameras.json";
	/** Frames of a played recording (100 ms each). */
	private static final int RECORD_FRAMES = 20;

	/** A camera of the data file and what it holds now. */
	private static class Camera {
		String id;
		int type;
		String name;
		boolean online;
		int color;
		int width, height;
		/** Parameter groups (JSON text) by name: network, user, wifi, wifi_scan, camera, alias, zone_arming, channels. */
		Map<String, String> groups = new ConcurrentHashMap<String, String>();
		JSONArray records;
		byte[] jpeg;

		/** The admin account is user3/pwd3 of the user group as the camera holds it now. */
		boolean acceptsLogin(String user, String pwd) {
			try {
				JSONObject u = new JSONObject(groups.get("user"));
				return u.optString("user3", "").equals(user == null ? "" : user)
						&& u.optString("pwd3", "").equals(pwd == null ? "" : pwd);
			} catch (Exception e) {
				return false;
			}
		}

		/** A picture of the camera's colour: BGRA (bits 32), or I420 (bits 12) for type 21. */
		byte[] frame(int w, int h) {
			int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
			if (type == 21) {
				byte[] f = new byte[w * h * 3 / 2];
				int ySize = w * h;
				Arrays.fill(f, 0, ySize, (byte) clamp((77 * r + 150 * g + 29 * b) >> 8));
				Arrays.fill(f, ySize, ySize + ySize / 4, (byte) clamp(((-43 * r - 85 * g + 128 * b) >> 8) + 128));
				Arrays.fill(f, ySize + ySize / 4, f.length, (byte) clamp(((128 * r - 107 * g - 21 * b) >> 8) + 128));
				return f;
			}
			byte[] f = new byte[w * h * 4];
			for (int i = 0; i < f.length; i += 4) {
				f[i] = (byte) b;
				f[i + 1] = (byte) g;
				f[i + 2] = (byte) r;
				f[i + 3] = (byte) 255;
			}
			return f;
		}

		synchronized byte[] jpeg() throws Exception {
			if (jpeg == null) {
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				int[] pixels = new int[width * height];
				Arrays.fill(pixels, color);
				image.setRGB(0, 0, width, height, pixels, 0, width);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", out);
				jpeg = out.toByteArray();
			}
			return jpeg;
		}

		/** The recording's date: today (the app's clock) less daysAgo days, at its time. */
		Date recordDate(JSONObject record) throws Exception {
			Calendar day = Calendar.getInstance();
			day.setTimeInMillis(System.currentTimeMillis());
			day.add(Calendar.DAY_OF_MONTH, -record.optInt("daysAgo", 0));
			String text = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + record.getString("time");
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
		}
	}

	/** One handle from createDevice. */
	private static class Session {
		String did, user, pwd;
		volatile int status;
		volatile boolean talking;
		final AtomicLong talkBytes = new AtomicLong();
		/** The running stream, audio and playback threads. */
		final Map<String, Worker> workers = new HashMap<String, Worker>();

		synchronized void start(String kind, Worker worker) {
			finish(workers.put(kind, worker));
			worker.start();
		}

		synchronized void stop(String kind) {
			finish(workers.remove(kind));
		}

		synchronized void stopAll() {
			for (Worker worker : workers.values()) {
				finish(worker);
			}
			workers.clear();
			talking = false;
		}
	}

	/** A daemon thread that does one step every period ms until the step says done or it is stopped. */
	private abstract static class Worker extends Thread {
		volatile boolean running = true;
		private final long period;

		Worker(String name, long period) {
			super(name);
			this.period = period;
			setDaemon(true);
		}

		public void run() {
			for (int i = 0; running; i++) {
				try {
					if (!step(i)) {
						break;
					}
					Thread.sleep(period);
				} catch (InterruptedException e) {
					break;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		abstract boolean step(int i);
	}

	private static void finish(Worker worker) {
		if (worker != null) {
			worker.running = false;
			if (Thread.currentThread() != worker) {
				try {
					worker.join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** The parameter groups by the ids that read and write them. */
	private static final Map<Integer, String> READS = new HashMap<Integer, String>();
	private static final Map<Integer, String> WRITES = new HashMap<Integer, String>();
	static {
		READS.put(8193, "network");
		READS.put(8195, "user");
		READS.put(8211, "wifi");
		READS.put(8212, "wifi_scan");
		READS.put(8229, "camera");
		READS.put(9985, "alias");
		READS.put(10003, "zone_arming");
		WRITES.put(8194, "user");
		WRITES.put(8210, "wifi");
		WRITES.put(9986, "alias");
	}

	private static Map<String, Camera> cameras;
	private static final Map<Long, Session> sessions = new ConcurrentHashMap<Long, Session>();
	private static final AtomicLong nextUserid = new AtomicLong(1);
	private static volatile DeviceManager callback;
	private static volatile Object searchCallback;
	private static final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DeviceSDK-callbacks");
			t.setDaemon(true);
			return t;
		}
	});

	/** The cameras are read from the data file once; a restart of the app finds them as it left them. */
	public static int initialize(String param) {
		cameras();
		return 0;
	}

	public static int setCallback(Object cb) {
		callback = (DeviceManager) cb;
		return 0;
	}

	public static int networkDetect() {
		return 0;
	}

	public static int unInitialize() {
		for (Session s : sessions.values()) {
			s.stopAll();
		}
		sessions.clear();
		callback = null;
		searchCallback = null;
		return 0;
	}

	public static int initSearchDevice() {
		return 0;
	}

	public static int setSearchCallback(Object cb) {
		searchCallback = cb;
		return 0;
	}

	/** One callBackSearchResultData(type, id, name, ip, port) on the search callback object per camera. */
	public static int searchDevice() {
		final Object cb = searchCallback;
		if (cb == null) {
			return -1;
		}
		final Method method;
		try {
			method = cb.getClass().getMethod("callBackSearchResultData",
					int.class, String.class, String.class, String.class, int.class);
			method.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		for (final Camera c : cameras().values()) {
			post(new Runnable() {
				public void run() {
					try {
						JSONObject network = new JSONObject(c.groups.get("network"));
						method.invoke(cb, c.type, c.id, c.name, network.optString("ip", "127.0.0.1"),
								network.optInt("port", 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return 0;
	}

	public static int unInitSearchDevice() {
		searchCallback = null;
		return 0;
	}

	public static long createDevice(String user, String pwd, String did, int deviceType) {
		Session s = new Session();
		s.did = did;
		s.user = user;
		s.pwd = pwd;
		long userid = nextUserid.getAndIncrement();
		sessions.put(userid, s);
		return userid;
	}

	/** Event 0, then 100 (connected), 1 (wrong user or password), 5 (unknown id) or 9 (offline). */
	public static int openDevice(long userid) {
		Session s = sessions.get(userid);
		if (s == null) {
			return -1;
		}
		Camera c = cameras().get(s.did);
		int status;
		if (c == null) {
			status = 5;
		} else if (!c.online) {
			status = 9;
		} else if (!c.acceptsLogin(s.user, s.pwd)) {
			status = 1;
		} else {
			status = 100;
		}
		s.status = status;
		event(userid, 0);
		event(userid, status);
		return 0;
	}

	public static int destoryDevice(long userid) {
		Session s = sessions.remove(userid);
		if (s == null) {
			return -1;
		}
		s.stopAll();
		return 0;
	}

	/** CallBack_GetParam with the group as the camera holds it now. */
	public static int getDeviceParam(final long userid, final int paramType) {
		String key = READS.get(paramType);
		final String json = key == null ? null : group(userid, key);
		if (json == null) {
			return -1;
		}
		post(new Call() {
			void call(DeviceManager cb) {
				cb.CallBack_GetParam(userid, paramType, json);
			}
		});
		return 0;
	}

	/** A group of the connected camera of this handle as it holds it now, or null. */
	static String group(long userid, String key) {
		Session s = connected(userid);
		return s == null ? null : cameras().get(s.did).groups.get(key);
	}

	/** The camera keeps the JSON object and answers 1; anything else is refused with 0. */
	public static int setDeviceParam(final long userid, final int paramType, String json) {
		Session s = connected(userid);
		String key = WRITES.get(paramType);
		if (s == null || key == null) {
			return -1;
		}
		int ok;
		try {
			new JSONObject(json);
			cameras().get(s.did).groups.put(key, json);
			ok = 1;
		} catch (Exception e) {
			ok = 0;
		}
		final int result = ok;
		post(new Call() {
			void call(DeviceManager cb) {
				cb.CallBack_SetParam(userid, paramType, result);
			}
		});
		return 0;
	}

	public static int getSnapShot(final long userid) {
		Session s = connected(userid);
		if (s == null) {
			return -1;
		}
		final byte[] jpeg;
		try {
			jpeg = cameras().get(s.did).jpeg().clone();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		post(new Call() {
			void call(DeviceManager cb) {
				cb.CallBack_SnapShot(userid, jpeg, jpeg.length);
			}
		});
		return 0;
	}

	/** Resolution 0 full size, 1 half, 2 quarter; a frame every 100 ms until stopped. */
	public static int startPlayStream(final long userid, int resolution) {
		Session s = connected(userid);
		if (s == null) {
			return -1;
		}
		final Camera c = cameras().get(s.did);
		int shift = Math.max(0, Math.min(2, resolution));
		final int w = Math.max(2, (c.width >> shift) & ~1);
		final int h = Math.max(2, (c.height >> shift) & ~1);
		final byte[] frame = c.frame(w, h);
		final int bits = c.type == 21 ? 12 : 32;
		s.start("stream", new Worker("DeviceSDK-stream-" + userid, 100) {
			boolean step(int i) {
				DeviceManager cb = callback;
				if (cb != null && running) {
					cb.CallBack_RGB(userid, frame.clone(), w, h, bits);
					int type = i % 25 == 0 ? 0 : 1;
					byte[] encoded = encode(frame, type, i, w, h);
					cb.CallBack_VideoData(userid, encoded, type, encoded.length);
				}
				return true;
			}
		});
		return 0;
	}

	public static int stopPlayStream(long userid) {
		return stop(userid, "stream");
	}

	/** 16-bit mono PCM at 8000 Hz (a 440 Hz tone), 40 ms a buffer, until stopped. */
	public static int startPlayAudio(final long userid) {
		Session s = connected(userid);
		if (s == null) {
			return -1;
		}
		s.start("audio", new Worker("DeviceSDK-audio-" + userid, 40) {
			boolean step(int i) {
				byte[] pcm = new byte[640];
				for (int k = 0; k < 320; k++) {
					short v = (short) (3000 * Math.sin(2 * Math.PI * 440 * (i * 320 + k) / 8000.0));
					pcm[2 * k] = (byte) v;
					pcm[2 * k + 1] = (byte) (v >> 8);
				}
				DeviceManager cb = callback;
				if (cb != null && running) {
					cb.callBackAudioData(userid, pcm, pcm.length);
				}
				return true;
			}
		});
		return 0;
	}

	public static int stopPlayAudio(long userid) {
		return stop(userid, "audio");
	}

	public static int startTalk(long userid) {
		Session s = connected(userid);
		if (s == null) {
			return -1;
		}
		s.talking = true;
		return 0;
	}

	/** The camera takes the data while talk is on and counts its bytes. */
	public static int sendTalkData(long userid, byte[] data, int len) {
		Session s = sessions.get(userid);
		if (s == null || !s.talking || data == null || len < 0) {
			return -1;
		}
		len = Math.min(len, data.length);
		s.talkBytes.addAndGet(len);
		return len;
	}

	public static int stopTalk(long userid) {
		Session s = sessions.get(userid);
		if (s == null) {
			return -1;
		}
		s.talking = false;
		return 0;
	}

	/** Bytes of talk the camera of this handle has taken so far; -1 for an unknown handle. */
	public static long getTalkBytes(long userid) {
		Session s = sessions.get(userid);
		return s == null ? -1 : s.talkBytes.get();
	}

	/** start and end as yyyyMMddHHmmss; CallBack_RecordFileList once per recording in that range. */
	public static int getRecordFile(final long userid, String start, String end) {
		Session s = connected(userid);
		if (s == null) {
			return -1;
		}
		Camera c = cameras().get(s.did);
		final List<JSONObject> found = new ArrayList<JSONObject>();
		final List<String> dates = new ArrayList<String>();
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date from = in.parse(start);
			Date to = in.parse(end);
			for (int i = 0; c.records != null && i < c.records.length(); i++) {
				JSONObject record = c.records.getJSONObject(i);
				Date date = c.recordDate(record);
				if (!date.before(from) && !date.after(to)) {
					found.add(record);
					dates.add(out.format(date));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		for (int i = 0; i < found.size(); i++) {
			final String file = found.get(i).optString("file");
			final int size = found.get(i).optInt("size");
			final String date = dates.get(i);
			post(new Call() {
				void call(DeviceManager cb) {
					cb.CallBack_RecordFileList(userid, found.size(), file, date, size);
				}
			});
		}
		return 0;
	}

	/** Frames of the recording every 100 ms, each with CallBack_RecordPlayPos, up to 100. */
	public static int startPlayRecordFile(final long userid, String fileName) {
		Session s = connected(userid);
		if (s == null) {
			return -1;
		}
		Camera c = cameras().get(s.did);
		boolean known = false;
		for (int i = 0; c.records != null && i < c.records.length(); i++) {
			JSONObject record = c.records.optJSONObject(i);
			known |= record != null && record.optString("file").equals(fileName);
		}
		if (!known) {
			return -1;
		}
		final int w = c.width, h = c.height;
		final byte[] frame = c.frame(w, h);
		final int bits = c.type == 21 ? 12 : 32;
		s.start("playback", new Worker("DeviceSDK-record-" + userid, 100) {
			boolean step(int i) {
				DeviceManager cb = callback;
				if (cb != null && running) {
					cb.CallBack_RGB(userid, frame.clone(), w, h, bits);
					cb.CallBack_RecordPlayPos(userid, (i + 1) * 100 / RECORD_FRAMES);
				}
				return i + 1 < RECORD_FRAMES;
			}
		});
		return 0;
	}

	public static int stopPlayRecordFile(long userid) {
		return stop(userid, "playback");
	}

	private static int stop(long userid, String kind) {
		Session s = sessions.get(userid);
		if (s == null) {
			return -1;
		}
		s.stop(kind);
		return 0;
	}

	private static Session connected(long userid) {
		Session s = sessions.get(userid);
		return s != null && s.status == 100 && cameras().get(s.did) != null ? s : null;
	}

	/**
	 * 32-byte head (little endian: start code, frame type, payload length, time in ms, frame number,
	 * width, height, 0) and, as payload, the first bytes of the frame.
	 */
	private static byte[] encode(byte[] frame, int type, int number, int w, int h) {
		int len = Math.min(frame.length, 1024);
		ByteBuffer buffer = ByteBuffer.allocate(32 + len).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(0xa815aa55).putInt(type).putInt(len).putInt(number * 100).putInt(number)
				.putInt(w).putInt(h).putInt(0);
		buffer.put(frame, 0, len);
		return buffer.array();
	}

	private static void event(final long userid, final int status) {
		post(new Call() {
			void call(DeviceManager cb) {
				cb.CallBack_Event(userid, status);
			}
		});
	}

	/** A callback into the object given to setCallback, made when it is delivered. */
	private abstract static class Call implements Runnable {
		public void run() {
			DeviceManager cb = callback;
			if (cb != null) {
				call(cb);
			}
		}

		abstract void call(DeviceManager cb);
	}

	static void post(final Runnable r) {
		events.execute(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private static synchronized Map<String, Camera> cameras() {
		if (cameras == null) {
			cameras = load();
		}
		return cameras;
	}

	/** Groups missing from a camera's params come from defaults; user3/pwd3 are its user and password. */
	private static Map<String, Camera> load() {
		String path = System.getProperty("p2pipcam.cameras", DEFAULT_FILE);
		Map<String, Camera> map = new LinkedHashMap<String, Camera>();
		try {
			JSONObject root = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
			JSONObject defaults = root.optJSONObject("defaults");
			JSONArray list = root.getJSONArray("cameras");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Camera c = new Camera();
				c.id = o.getString("id");
				c.type = o.getInt("type");
				c.name = o.optString("name", c.id);
				c.online = o.optBoolean("online", true);
				c.color = Integer.parseInt(o.optString("color", "#808080").substring(1), 16);
				c.width = o.optInt("width", 320);
				c.height = o.optInt("height", 240);
				c.records = o.optJSONArray("records");
				putGroups(c, defaults);
				putGroups(c, o.optJSONObject("params"));
				if (!c.groups.containsKey("alias")) {
					c.groups.put("alias", new JSONObject().put("alias", c.name).toString());
				}
				String user = c.groups.get("user");
				JSONObject users = new JSONObject(user == null ? "{}" : user);
				users.put("user3", o.optString("user", "admin"));
				users.put("pwd3", o.optString("password", ""));
				c.groups.put("user", users.toString());
				map.put(c.id, c);
			}
		} catch (Exception e) {
			System.err.println("DeviceSDK: cannot read the cameras from " + new File(path).getAbsolutePath() + ": " + e);
		}
		return map;
	}

	private static void putGroups(Camera c, JSONObject groups) {
		if (groups == null) {
			return;
		}
		Iterator<String> keys = groups.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			c.groups.put(key, groups.opt(key).toString());
		}
	}
}
