/*
 * Shows a still picture, read from the path in the "filePath" extra, on a TextureView through
 * VideoTextureSurfaceRenderer, and forwards gestures and view-mode buttons to NativeFisheye. When
 * the view's SurfaceTexture is ready, playVideo builds the renderer and starts a thread. That
 * thread decodes the file, splits it into Y and quarter-size U and V planes, and pushes them to
 * the renderer for as long as running stays true. The UI callbacks and that thread share running
 * and isInit, and onPause, onDestroy and surface destruction clear them. Touches become tap,
 * double-tap, pinch or directional drag types before they are sent natively. The accelerometer and
 * magnetic sensors are registered between onResume and onPause.
 */
package hsl.p2pipcam.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import bravocam.p2pipcam.R;

import com.jzfish.NativeFisheye;
import com.jzfish.TextureSurfaceRenderer;
import com.jzfish.VideoTextureSurfaceRenderer;

public class PictureViewfor360Activity extends BaseActivity implements Runnable,
		SensorEventListener, View.OnTouchListener, View.OnClickListener,
		TextureView.SurfaceTextureListener {
	/**
	 * Touch types sent to NativeFisheye; onTouch also sets the literal types 0, 11 to 14 and 24.
	 */
	private final int DRAG = 1;
	private final int SCALE = 2;

	private VelocityTracker mVelocityTracker;
	private TextureSurfaceRenderer videoRenderer;
	private TextureView textureView;
	private String videoPath;
	private Thread videoThread;
	private boolean isInit = false;
	private Surface surface;
	private int surfaceWidth;
	private int surfaceHeight;
	private float ratio, oldDist;
	private float lastX, lastY, lastZ;
	private int mCount = 0;
	private long firTouch = 0, secTouch = 0;
	/**
	 * Longest gap in milliseconds between two single-finger downs that still counts as a double
	 * tap.
	 */
	private final int interval = 240;
	private static final int UPTATE_INTERVAL_TIME = 70;
	private float[] accelerometerFloatXYZ = {};
	/**
	 * Latest sensor readings, written by onSensorChanged; the magnetic values are stored
	 * normalized.
	 */
	private float xValueAccel = 0, yValueAccel = 0, zValueAccel = 0;
	private float xValueMagneticField = 0, yValueMagneticField = 0,
			zValueMagneticField = 0;
	private ImageView qj_four_item;
	private ImageView qj_two_item;
	private ImageView qj_wan_item;
	private ImageView qj_zhu_item;
	private ImageView qj_qiu_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_view_for_360_screen);
		initView();
		videoPath = getIntent().getStringExtra("filePath");
	}

	private byte[] src_ydata;
	private byte[] src_udata;
	private byte[] src_vdata;
	int rgb_data[];
	private int mTouchType;
	private int mClickType;
	private float mTouchDownX, mTouchDownY;
	private int mMaxVelocity;
	private int mPointerId;

	// Converts the bitmap pixels into separate Y, U and V planes
	void convert_rgb_to_yuv(Bitmap newBitmap, int w, int h) {

		int r, g, b;
		int y, u, v;
		int index_y = 0, index_u = 0, index_v = 0;
		// Fills rgb_data with packed ARGB ints row by row with stride w, so rgb_data must already
		// hold w*h entries; run allocates it first.
		newBitmap.getPixels(rgb_data, 0, w, 0, 0, w, h);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {

				// Alpha is masked off; for opaque white, 0xFFFFFFFF, r, g and b are each 255.
				r = (rgb_data[j * w + i] & 0xff0000) >> 16;
				g = (rgb_data[j * w + i] & 0xff00) >> 8;
				b = (rgb_data[j * w + i] & 0xff);

				// For white, (220*255+128)>>8 is 219, plus 16 gives 235; black gives (0+128)>>8
				// plus 16, which is 16.
				y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
				src_ydata[index_y++] = (byte) Math.min(255, Math.max(0, y));
				// U comes from even rows and even columns, one sample per 2x2 block; for any gray
				// pixel the coefficients cancel, so U is 128.
				if ((j % 2 == 0) && (i % 2 == 0)) {
					u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
					if (u > 255) {
						u = 255;
					}
					if (u < 0) {
						u = 0;
					}
					src_udata[index_u++] = (byte) u;
				} else {
					// An even column reaches this branch only on an odd row, so V comes from the
					// lower-left pixel of each 2x2 block, and both chroma planes get (w/2)*(h/2)
					// samples.
					if (i % 2 == 0) {
						v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
						if (v > 255) {
							v = 255;
						}
						if (v < 0) {
							v = 0;
						}

						src_vdata[index_v++] = (byte) v;
					}
				}
			}
		}
	}

	/**
	 * volatile because the UI thread clears it while the worker thread polls it on every pass.
	 */
	private volatile boolean running = false;
	/**
	 * Stays -1 until run measures the decoded bitmap.
	 */
	private int mVideoWidth = -1, mVideoHight = -1;

	@Override
	public void run() {

		// Decoding happens on the worker thread each time a thread starts, so a restart after
		// onPause reads the file again.
		Bitmap newBitmap = BitmapFactory.decodeFile(videoPath);
		// A missing or undecodable file leaves the view empty.
		if (newBitmap == null) {
			return;
		}

		// An odd last column or row is left out, so that U and V each get exactly w*h/4 samples.
		mVideoWidth = newBitmap.getWidth() & ~1;
		mVideoHight = newBitmap.getHeight() & ~1;
		// The buffers are allocated once per run from that size. For 1920x1080, Y is
		// 2,073,600 bytes and U and V are 518,400 each.
		rgb_data = new int[mVideoWidth * mVideoHight];
		src_ydata = new byte[mVideoWidth * mVideoHight];
		src_udata = new byte[mVideoWidth * mVideoHight >> 2];
		src_vdata = new byte[mVideoWidth * mVideoHight >> 2];

		// The picture is static, so each pass resends the same planes. The loop ends only after
		// onPause, onDestroy, surface destruction or the next playVideo clears running.
		while (running) {
			convert_rgb_to_yuv(newBitmap, mVideoWidth, mVideoHight);
			// The same plane buffers are overwritten on each pass and handed over with the
			// even-trimmed size.
			videoRenderer.updateNewData(src_ydata, src_udata, src_vdata,
					mVideoWidth, mVideoHight);
		}

	}

	private void playVideo() {

		// A former thread is stopped and waited for first, so only one ever feeds the renderer.
		running = false;
		if (videoThread != null) {
			try {
				// join blocks the UI thread until the worker sees running false and finishes its
				// current pass.
				videoThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The renderer and its Surface are built once per isInit cycle, from the TextureView's
		// SurfaceTexture and the size saved in onSurfaceTextureAvailable.
		if (!isInit) {
			isInit = true;

			videoRenderer = new VideoTextureSurfaceRenderer(this,
					textureView.getSurfaceTexture(), surfaceWidth,
					surfaceHeight);
			surface = new Surface(videoRenderer.getSurfaceTexture());

		}
		// It is set only after the join, so the clear above cannot stop the new thread.
		running = true;
		videoThread = new Thread(this);
		videoThread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sensors are looked up in each onStart and registered in onResume.
		mySensorAccelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mySensorMagneticField = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the SurfaceTexture already exists, playback starts here; otherwise
		// onSurfaceTextureAvailable starts it.
		if (textureView.isAvailable()) {
			playVideo();
		}
		sensorManager.registerListener(this, mySensorAccelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, mySensorMagneticField,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The renderer and Surface exist only after a playVideo; they are paused and released
		// here, and the next playVideo rebuilds them.
		if (videoRenderer != null) {
			videoRenderer.onPause();
			surface.release();
		}
		sensorManager.unregisterListener(this);
		// Clearing isInit forces a fresh renderer and Surface on the next playVideo.
		running = false;
		isInit = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		running = false;
		isInit = false;
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.check_localpic));
		setBackText(getResources().getString(R.string.back));
		hideFunction();

		textureView = (TextureView) findViewById(R.id.id_textureview);
		textureView.setOnTouchListener(this);
		textureView.setSurfaceTextureListener(this);

		// Upper bound for the velocities computed in onTouch.
		mMaxVelocity = ViewConfiguration.getMaximumFlingVelocity();

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		qj_four_item = (ImageView) findViewById(R.id.qj_four_item);
		qj_two_item = (ImageView) findViewById(R.id.qj_two_item);
		qj_wan_item = (ImageView) findViewById(R.id.qj_wan_item);
		qj_zhu_item = (ImageView) findViewById(R.id.qj_zhu_item);
		qj_qiu_item = (ImageView) findViewById(R.id.qj_qiu_item);

		qj_four_item.setOnClickListener(this);
		qj_two_item.setOnClickListener(this);
		qj_wan_item.setOnClickListener(this);
		qj_zhu_item.setOnClickListener(this);
		qj_qiu_item.setOnClickListener(this);

	}

	/**
	 * Returns the distance between the first two pointers. getX(1) needs a second pointer, and it
	 * is called only on a pointer-down or on a move in SCALE mode, which a pointer-up resets.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The tracker is obtained on the first event of a gesture and recycled on up, so each gesture
	 * starts with fresh velocity data.
	 */
	private void acquireVelocityTracker(final MotionEvent event) {
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void releaseVelocityTracker() {
		if (null != mVelocityTracker) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event is added before dispatch, so the velocity on a move covers the whole gesture
		// so far.
		acquireVelocityTracker(event);
		final VelocityTracker verTracker = mVelocityTracker;

		float x = 0;
		float y = 0;
		float xV = 0;
		float yV = 0;
		x = event.getX();
		y = event.getY();
		float deltax = 0;
		float deltay = 0;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPointerId = event.getPointerId(0);
			mTouchDownX = x;
			mTouchDownY = y;
			// The coordinates of each down go to native code before tap counting.
			NativeFisheye.nativeGetCoords(mTouchDownX, mTouchDownY);
			// Only single-finger downs are counted. For example, downs at 1000 and 1150 ms differ
			// by 150, under 240, so type 24 is sent with the current ratio. Downs at 1000 and 1300
			// ms make the second down the new first tap.
			if (1 == event.getPointerCount()) {
				mCount++;
				if (1 == mCount) {
					firTouch = System.currentTimeMillis();
				} else if (2 == mCount) {
					secTouch = System.currentTimeMillis();

					// double tap
					if (secTouch - firTouch < interval) {
						mTouchType = 24;
						NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType,
								ratio);
						mCount = 0;
						firTouch = 0;
					} else {
						firTouch = secTouch;
						mCount = 1;
						mTouchType = DRAG;
					}
					secTouch = 0;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// This baseline distance makes the first pinch move's ratio relative to where the
			// fingers landed.
			oldDist = spacing(event);
			mTouchType = SCALE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchType == SCALE) {
				float newDist = spacing(event);
				// The ratio is incremental: a spread from 100 to 110 px gives 1.1, and the next
				// move is measured from 110.
				ratio = newDist / oldDist;
				oldDist = newDist;
				NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
				break;
			}
			// Deltas are measured from the last reported position, with y flipped so that upward
			// is positive.
			deltax = x - mTouchDownX;
			deltay = mTouchDownY - y;

			// Degrees in -180..180 pick a direction: right 14, up 11, down 12, left 13. A delta of
			// (3,4) gives about 53 degrees, which is 11. A move under 2 px on both axes keeps
			// type 0 and gets no direction.
			double angle = Math.atan2(deltay, deltax) * 180F / Math.PI;
			if (Math.abs(deltax) < 2.0F && Math.abs(deltay) < 2.0F) {
				mTouchType = 0;
			} else if (angle >= -45F && angle < 45F) {
				mTouchType = 14;
			} else if (angle >= 45F && angle < 135F) {
				mTouchType = 11;
			} else if (angle >= -135F && angle < -45F) {
				mTouchType = 12;
			} else if ((angle >= 135F && angle <= 180F)
					|| (angle >= -180F && angle < -135F)) {
				mTouchType = 13;
			}

			// Units of 1 give pixels per millisecond, capped at mMaxVelocity.
			verTracker.computeCurrentVelocity(1, mMaxVelocity);
			xV = verTracker.getXVelocity(mPointerId);
			yV = verTracker.getYVelocity(mPointerId);

			NativeFisheye.nativeGetTouchcoor(mTouchType, deltax, deltay, xV, yV,
					mTouchDownX, mTouchDownY);
			// The current position is stored so that the next move's delta is incremental rather
			// than measured from the down.
			mTouchDownX = x;
			mTouchDownY = y;

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Any finger lifting ends the gesture: the type returns to 0 and the ratio to 1
			// natively.
			mTouchType = 0;
			ratio = 1;
			NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);

			releaseVelocityTracker();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		// Button to type: four 4, two 3, wan 5, zhu 2, qiu 1; the icons are then refreshed to
		// match.
		switch (view.getId()) {
		case R.id.qj_four_item:
			mClickType = 4;
			NativeFisheye.nativeGetClickButtonType(mClickType);
			showClickTpeyImage();
			break;
		case R.id.qj_two_item:
			mClickType = 3;
			NativeFisheye.nativeGetClickButtonType(mClickType);
			showClickTpeyImage();
			break;
		case R.id.qj_wan_item:
			mClickType = 5;
			NativeFisheye.nativeGetClickButtonType(mClickType);
			showClickTpeyImage();
			break;
		case R.id.qj_zhu_item:
			mClickType = 2;
			NativeFisheye.nativeGetClickButtonType(mClickType);
			showClickTpeyImage();
			break;
		case R.id.qj_qiu_item:
			mClickType = 1;
			NativeFisheye.nativeGetClickButtonType(mClickType);
			showClickTpeyImage();
			break;
		default:
			break;
		}

	}

	/**
	 * All five icons are reset to normal, then the one matching mClickType is shown pressed; any
	 * other value leaves none pressed.
	 */
	private void showClickTpeyImage() {
		qj_four_item.setImageResource(R.drawable.qj_four_screen_normal);
		qj_two_item.setImageResource(R.drawable.qj_two_screen_normal);
		qj_wan_item.setImageResource(R.drawable.jq_wan_screen_normal);
		qj_zhu_item.setImageResource(R.drawable.qj_zhu_screen_normal);
		qj_qiu_item.setImageResource(R.drawable.jq_qiu_screen_normal);

		if (mClickType == 5) {
			qj_wan_item.setImageResource(R.drawable.jq_wan_screen_pressed);
		}
		if (mClickType == 4) {
			qj_four_item.setImageResource(R.drawable.qj_four_screen_pressed);
		} else if (mClickType == 3) {
			qj_two_item.setImageResource(R.drawable.qj_two_screen_pressed);
		} else if (mClickType == 2) {
			qj_zhu_item.setImageResource(R.drawable.qj_zhu_screen_pressed);
		} else if (mClickType == 1) {
			qj_qiu_item.setImageResource(R.drawable.jq_qiu_screen_pressed);
		}

	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// The size must be stored before playVideo, because the renderer is constructed with it.
		surfaceWidth = width;
		surfaceHeight = height;

		playVideo();
		// Type 7 is sent first, then qiu, type 1, is selected and highlighted as the starting
		// view.
		NativeFisheye.nativeGetClickButtonType(7);
		mClickType = 1;
		NativeFisheye.nativeGetClickButtonType(mClickType);
		showClickTpeyImage();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width,
			int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

		// Stops the worker loop; returning false means the view does not release the
		// SurfaceTexture itself.
		running = false;
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

	}

	private SensorManager sensorManager;// 管理器
	private SensorEventListener sensorEventListener;
	private Sensor mySensorAccelerometer;// 传感器
	private Sensor mySensorMagneticField;// 磁场传感器
	private long lastUpdateTime;
	private static final int SPEED_SHRESHOLD = 2000;

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		switch (sensorEvent.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// A change of length 0.5 over 20 ms gives 0.5/20*10000 = 250 for dSpeed; the last
			// values are kept for the next delta.
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = currentUpdateTime - lastUpdateTime;
			lastUpdateTime = currentUpdateTime;
			xValueAccel = sensorEvent.values[0];
			yValueAccel = sensorEvent.values[1];
			zValueAccel = sensorEvent.values[2];
			float deltaX = xValueAccel - lastX;
			float deltaY = yValueAccel - lastY;
			float deltaZ = zValueAccel - lastZ;
			lastX = xValueAccel;
			lastY = yValueAccel;
			lastZ = zValueAccel;
			double dSpeed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
					+ deltaZ * deltaZ)
					/ timeInterval * 10000;
			if (dSpeed >= SPEED_SHRESHOLD && Math.abs(yValueAccel) < 2) {
			}
			if (yValueAccel > 4) {
			}
			if (yValueAccel < -4) {
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			float[] values = sensorEvent.values;
			// Each component is divided by the vector's length, giving a unit vector: (30, 40, 0)
			// becomes (0.6, 0.8, 0).
			double mod = Math
					.sqrt(values[0] * values[0]
							+ values[1]
							* values[1]
							+ values[2]
							* values[2]);
			xValueMagneticField = values[0] / (float) Math
					.abs(mod);
			yValueMagneticField = values[1] / (float) Math
					.abs(mod);
			zValueMagneticField = values[2] / (float) Math
					.abs(mod);
			break;
		default:
			// Readings from other sensor types are ignored.
			return;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
