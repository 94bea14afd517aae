/*
 * Shows the live video of one fisheye camera on a TextureView, with on-screen controls for view
 * modes, resolution, listening, push-to-talk, snapshots and recording. onCreate looks up the
 * Device by the "did" extra, registers this screen as the DeviceManager's play listener and starts
 * OptThread, a worker that runs queued device tasks one at a time in submission order. Once the
 * texture is available, playVideo builds the renderer, gives the device a MyQJRender, and queues a
 * task that fetches camera parameters and restarts the stream. Touch gestures and mode buttons
 * become static NativeFisheye calls. Device callbacks arrive through the PlayListener methods,
 * filtered by user id, and UI changes are posted to the Handlers.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import com.jzfish.NativeFisheye;
import com.jzfish.TextureSurfaceRenderer;
import com.jzfish.VideoTextureSurfaceRenderer;

import hsl.p2pipcam.component.MyQJRender;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.PlayListener;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;
import hsl.p2pipcam.util.FileHelper;
import hsl.p2pipcam.util.VideoRecorder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360视频播放activity
 */
public class Device360PlayActivity extends BaseActivity implements SensorEventListener, OnTouchListener, OnClickListener,
        PlayListener, SurfaceTextureListener {
    private static final String SD_FLAG = "hsl_sd";
    private static final String HD_FLAG = "hsl_hd";
    /**
     * Written into the head of every audio buffer built in callBackAudioData.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0x00ff00ff;

    /**
     * Worker that runs device tasks off the UI thread; set to null in onDestroy right after
     * STOP_TASK is queued.
     */
    private OptThread optThread;
    private DeviceManager deviceManager;// DeviceManager
    private Device device;// 设备

    /**
     * Anchor view the resolution popup is centred on.
     */
    private RelativeLayout sigle_view;

    private boolean isShowFunction = true;// 控件显示标志

    private LinearLayout fun_bar_view;

    // 云台控制

    private boolean isLeftRightCycle = false;

    private boolean isUpDownCycle = false;

    private boolean isMicrophone = true;

    /**
     * False from the moment a recording is requested until it is stopped; recordVideo uses it to
     * choose between starting and stopping.
     */
    private boolean isRecordIdle = true;// 视频录制标志

    /**
     * Set by the worker only once the VideoRecorder has started; it gates frame forwarding, the
     * Back key, snapshots, the menu toggle and the resolution popup.
     */
    private boolean isStartRecording = false;// 视频录制标志

    private boolean isControlDevice = false;

    /**
     * Stream quality passed to startPlayStream: the HD button picks 0, SD picks 2, and the popup
     * offers 0, 1 and 2.
     */
    private int resolution = 0;// 当前分辨率

    /**
     * Wall-clock start of the current recording; a stop within 12000 ms of it is refused.
     */
    private long curRecordVideoTime = 0;

    /**
     * Set once freshHandler receives message 0; checked by the 10-second message 2 queued when the
     * texture becomes available.
     */
    private boolean isChange = false;// 画面刷新标志

    /**
     * Held from onCreate to onDestroy.
     */
    private PowerManager.WakeLock mWakeLock; // 屏幕常亮锁

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Loading indicator, hidden on the first message 0 to freshHandler.
     */
    private LinearLayout progressItem;

    /**
     * A new popup is built each time resolutionWindow runs.
     */
    private PopupWindow resolutionWindow;

    // 视频控件 View

    private TextView cur_time_item;
    /**
     * Side-view button, bound to id qj_top_item1; it sends click type 9 and sets top_tag to 1.
     */
    private ImageView qj_side_item;
    /**
     * Top-view button, bound to id qj_top_item2; it sends click type 8 and sets top_tag back to 0.
     */
    private ImageView qj_top_item;
    private ImageView curiseImage;
    private ImageView noCuriseImage;

    private ImageView hdImage;
    private ImageView sdImage;

    // 通用按钮

    private ImageView qj_switch_item;
    private ImageView qj_audio_item;
    private ImageView qj_picture_item;
    private ImageButton qj_speek_item;
    private ImageView qj_record_item;
    private TextView recording_item;

    // 分屏按钮

    private ImageView qj_four_item;
    private ImageView qj_two_item;
    private ImageView qj_wan_item;
    private ImageView qj_zhu_item;
    private ImageView qj_qiu_item;

    /**
     * Extra controls row shown and hidden by the switch button.
     */
    private LinearLayout moreFunctionLinear;

    /**
     * Set together with m_bLeftRightMirror by flipHandler from the camera's flip value.
     */
    private boolean m_bUpDownMirror;
    private boolean m_bLeftRightMirror;

    // 触屏

    private final int DRAG = 1;
    private final int SCALE = 2;

    // 前后两次触摸的两点的距离
    private float oldDist;
    // 图片的放大倍数
    private float ratio;
    // 点击类型
    private int mClickType;
    /**
     * Last touch type sent to native code: 0, DRAG, SCALE, 0x18 on double tap, or 0xb to 0xe for a
     * move direction.
     */
    private int mTouchType;
    /**
     * Single-pointer downs counted towards a double tap; it is reset to 0 or 1 after the second
     * down.
     */
    private int mCount;
    private long firTouch = 0;
    private long secTouch = 0;
    /**
     * Last touch position; it is moved to the current point after every single-pointer move, so
     * each delta is relative to the previous event.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Obtained on the first touch event and recycled on up or pointer up.
     */
    private VelocityTracker mVelocityTracker;
    private int mMaxVelocity;
    /**
     * Pointer whose velocity is read during moves, taken from the first pointer at ACTION_DOWN.
     */
    private int mPointerId;
    /**
     * Two downs less than 240 ms apart count as a double tap.
     */
    private final int interval = 240; // 判断双击阈值
    // sensor
    private SensorManager sensorManager;
    private Sensor mySensorAccelerometer, mySensorMagneticField;

    /**
     * These three are filled from the camera parameter JSON in cameraGetParamsResult.
     */
    private int curBrightness;// 亮度
    private int curContrast;// 对比度
    private int ircut;// 是否夜视
    // surfaceTexture

    private TextureView textureView;

    /**
     * Built in playVideo; non-null means playback was set up at least once.
     */
    private TextureSurfaceRenderer videoRenderer;

    /**
     * Wraps the renderer's own SurfaceTexture and is released in onPause.
     */
    private Surface surface;

    private String videoPath;

    /**
     * Size reported by onSurfaceTextureAvailable; used for the renderer and the video recorder.
     */
    private int surfaceWidth;

    private int surfaceHeight;
    private float[] accelerometerFloatXYZ = {};

    /**
     * Latest accelerometer reading and latest magnetic field direction as a unit vector.
     */
    private float xValueAccel = 0, yValueAccel = 0, zValueAccel = 0;
    private float xValueMagneticField = 0, yValueMagneticField = 0, zValueMagneticField = 0;

    /**
     * Previous accelerometer sample and its time, used to measure how fast the reading changes.
     */
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;

    private AudioManager audioManager = null;
    /**
     * Created on the worker thread for each RECORD_VIDEO task and stopped from the UI thread.
     */
    private VideoRecorder videoRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_360_play_screen);
        String did = getIntent().getStringExtra("did");
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        // DeviceManager callbacks reach this screen until onDestroy sets the listener back to
        // null.
        deviceManager.setPlayListener(this);
        device = deviceManager.getDevice(did);
        Log.i("hsl", "360");

        // Taken before the device check, so it is also released by onDestroy when an unknown id
        // ends the screen.
        acquireWakeLock();
        if (device != null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            device.setPlaying(true);
            device.initRecorder(); // 设备录像的初始化
            initView(); // 初始化界面
            // Starts the clock display, which then reschedules itself every second until onDestroy.
            timeHandler.sendEmptyMessage(0);
            // The worker is running before any surface callback can queue QJAPPLY_TASK.
            optThread = new OptThread();
            optThread.start();
        } else {
            finish();
        }

    }

    /**
     * Guards playVideo so the renderer is built once per available surface; onPause clears it.
     */
    private boolean isInit = false;// 是否初始化

    /**
     * Called from both onSurfaceTextureAvailable and onResume; isInit turns the second call into a
     * no-op until the next pause.
     */
    private void playVideo() {
        if (!isInit) {
            isInit = true;
            // Draws into the TextureView's own SurfaceTexture at the size reported for it, so
            // surfaceWidth and surfaceHeight must be set first.
            videoRenderer = new VideoTextureSurfaceRenderer(this, textureView.getSurfaceTexture(), surfaceWidth, surfaceHeight);
            surface = new Surface(videoRenderer.getSurfaceTexture());
            MyQJRender render = new MyQJRender(videoRenderer);
            // The device renders through MyQJRender, which holds freshHandler to post refresh
            // messages to this screen.
            render.setFleshHandler(freshHandler);
            device.setQjRender(render);
            // The worker fetches camera parameters and restarts the stream at the current
            // resolution.
            optThread.notifyOpt(OptThread.QJAPPLY_TASK);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both sensors are looked up on every start; they are registered in onResume.
        mySensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mySensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* 开启相应的传感器装置，监听等事宜 */
        if (textureView.isAvailable()) {
            playVideo();
        }
        // Both listeners run at game rate until onPause unregisters them.
        sensorManager.registerListener(this, mySensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, mySensorMagneticField, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoRenderer is non-null only once playVideo has run. Clearing isInit lets the next
        // resume rebuild it and its Surface, released here, and restart the stream.
        if (videoRenderer != null) {
            isInit = false;
            videoRenderer.onPause();
            surface.release();
            device.stopPlayStream();// 停止播放图片流
        }
        // Removes this listener from both sensors in one call.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        // The clock and the recording timer stop rescheduling themselves with the screen.
        timeHandler.removeMessages(0);
        recordTimeHandler.removeMessages(0);
        if (optThread != null) {
            // Tasks queued earlier still run first; STOP_TASK then stops audio and stream and ends
            // the worker loop.
            optThread.notifyOpt(OptThread.STOP_TASK);
            optThread = null;
        }
        if (device != null) {
            // A recording still running (the phone was turned) is stopped and listed, not lost.
            if (isStartRecording) {
                videoRecorder.stopRecorder();
            }
            device.setPlaying(false);// 停止播放
            device.releaseRecord();
        }
        deviceManager.setPlayListener(null);
    }

    // 初始化界面

    private void initView() {
        initHeaderView();
        hideFunction();
        setBackText(getStringText(R.string.back));
        setTitleText(device.getDeviceModel().getDevName());

        progressItem = (LinearLayout) findViewById(R.id.progressLayout);
        sigle_view = (RelativeLayout) findViewById(R.id.sigle_view);
        cur_time_item = (TextView) findViewById(R.id.cur_time_item);// 当前时间显示
        textureView = (TextureView) findViewById(R.id.id_textureview);
        textureView.setOnTouchListener(this);
        textureView.setSurfaceTextureListener(this);
        // Upper bound passed to computeCurrentVelocity in onTouch.
        mMaxVelocity = ViewConfiguration.getMaximumFlingVelocity();

        // 传感器
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

        qj_side_item = (ImageView) findViewById(R.id.qj_top_item1);
        qj_top_item = (ImageView) findViewById(R.id.qj_top_item2);
        curiseImage = (ImageView) findViewById(R.id.curise);
        noCuriseImage = (ImageView) findViewById(R.id.no_curise);

        hdImage = (ImageView) findViewById(R.id.hd_image);
        sdImage = (ImageView) findViewById(R.id.sd_image);

        qj_four_item = (ImageView) findViewById(R.id.qj_four_item);
        qj_two_item = (ImageView) findViewById(R.id.qj_two_item);
        qj_wan_item = (ImageView) findViewById(R.id.qj_wan_item);
        qj_zhu_item = (ImageView) findViewById(R.id.qj_zhu_item);
        qj_qiu_item = (ImageView) findViewById(R.id.qj_qiu_item);

        moreFunctionLinear = (LinearLayout) findViewById(R.id.more_functions_liner);
        qj_switch_item = (ImageView) findViewById(R.id.qj_switch_item);
        qj_audio_item = (ImageView) findViewById(R.id.qj_audio_item);
        qj_picture_item = (ImageView) findViewById(R.id.qj_picture_item);
        qj_speek_item = (ImageButton) findViewById(R.id.qj_speek_item);
        qj_record_item = (ImageView) findViewById(R.id.qj_record_item);
        recording_item = (TextView) findViewById(R.id.recording_item);

        qj_side_item.setOnClickListener(this);
        qj_top_item.setOnClickListener(this);
        curiseImage.setOnClickListener(this);
        noCuriseImage.setOnClickListener(this);
        hdImage.setOnClickListener(this);
        sdImage.setOnClickListener(this);
        qj_four_item.setOnClickListener(this);
        qj_two_item.setOnClickListener(this);
        qj_wan_item.setOnClickListener(this);
        qj_zhu_item.setOnClickListener(this);
        qj_qiu_item.setOnClickListener(this);
        qj_audio_item.setOnClickListener(this);
        qj_picture_item.setOnClickListener(this);
        qj_switch_item.setOnClickListener(this);
        qj_record_item.setOnClickListener(this);
        // Push-to-talk: a press vibrates, shows listening as off and queues TALK_OPEN; a release
        // marks listening on and queues TALK_CLOSE, which restarts audio. Returning false leaves
        // the button's own touch handling in place.
        qj_speek_item.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    virbate();
                    qj_audio_item.setImageResource(R.drawable.qj_audio_normal);
                    qj_speek_item.setBackgroundResource(R.drawable.qj_speek_pressed);
                    optThread.notifyOpt(OptThread.TALK_OPEN);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isAudio = true;
                    qj_audio_item.setImageResource(R.drawable.qj_audio_pressed);
                    qj_speek_item.setBackgroundResource(R.drawable.qj_speek_normal);
                    optThread.notifyOpt(OptThread.TALK_CLOSE);
                }
                return false;
            }
        });
    }

    // 两个触点之间的距离
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 获取速度追踪器实例
    private void acquireVelocityTracker(final MotionEvent event)
    {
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
        acquireVelocityTracker(event);
        final VelocityTracker verTracker = mVelocityTracker;
        float currentX = event.getX();
        float currentY = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                mPointerId = event.getPointerId(0);
                mTouchDownX = currentX;
                mTouchDownY = currentY;
                NativeFisheye.nativeGetCoords(mTouchDownX, mTouchDownY);
                if (1 == event.getPointerCount()) {
                    mCount++;
                    if (1 == mCount) {
                        firTouch = System.currentTimeMillis();// 记录第一次点击时间
                    } else if (2 == mCount) {
                        secTouch = System.currentTimeMillis();// 记录第二次点击时间
                        // Downs at 1000 ms and 1200 ms differ by 200, under 240, so type 0x18 goes
                        // out with the current ratio; downs at 1000 and 1300 make the second the
                        // new first tap.
                        if (secTouch - firTouch < interval) {
                            // 双击
                            mTouchType = 0x18;
                            NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                            mCount = 0;
                            firTouch = 0;
                        } else {
                            firTouch = secTouch;// 第二次点击变成第一次点击
                            mCount = 1;
                            mTouchType = DRAG;
                        }
                        secTouch = 0;
                    }
                }
                break;
            // 辅点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger sets the baseline distance for the pinch.
                oldDist = spacing(event);
                mTouchType = SCALE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchType == SCALE) { // 双点操作
                    float newDist = spacing(event);
                    // oldDist moves along with each event, so each ratio is relative to the
                    // previous event: 100 px to 110 px sends 1.1.
                    ratio = newDist / oldDist;
                    oldDist = newDist;
                    NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                } else { // 单点操作
                    float deltax = currentX - mTouchDownX;
                    // The y delta is flipped so that an upward drag is positive, as atan2 expects.
                    float deltay = mTouchDownY - currentY;
                    // 按滑动角度确定方向类型
                    double angle = Math.atan2(deltay, deltax) * 180 / Math.PI;
                    // A move under 2 px on both axes keeps type 0 and gets no direction.
                    if (Math.abs(deltax) < 2 && Math.abs(deltay) < 2) {
                        mTouchType = 0;
                    } else if (angle >= -45 && angle < 45) {
                        mTouchType = 0xe;
                    } else if (angle >= 45 && angle < 135) {
                        mTouchType = 0xb;
                    } else if (angle >= -135 && angle < -45) {
                        mTouchType = 0xc;
                    } else if ((angle >= 135 && angle <= 180) || (angle >= -180 && angle < -135)) {
                        mTouchType = 0xd;
                    }

                    // Units of 1 give velocities in pixels per millisecond, capped at
                    // mMaxVelocity.
                    verTracker.computeCurrentVelocity(1, mMaxVelocity);
                    float velocityX = verTracker.getXVelocity(mPointerId);
                    float velocityY = verTracker.getYVelocity(mPointerId);
                    // Sent even when the move was too small to get a direction, with type 0.
                    NativeFisheye.nativeGetTouchcoor(mTouchType, deltax, deltay, velocityX, velocityY, mTouchDownX, mTouchDownY);
                    mTouchDownX = currentX;
                    mTouchDownY = currentY;
                }

                break;

            case MotionEvent.ACTION_UP:
                mTouchType = 0;
                ratio = 1;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                mTouchType = 0;
                ratio = 1;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed if needed; the null check stops a second
     * acquire.
     */
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE); // 实例化电源锁
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "my Tag");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    protected void back() {
        if (!isStartRecording) {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.qj_switch_item:
                if (!isStartRecording) {
                    // 切换Linear
                    if (moreFunctionLinear.getVisibility() == View.GONE) {
                        moreFunctionLinear.setVisibility(View.VISIBLE);
                    } else {
                        moreFunctionLinear.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.qj_audio_item:
                ptzShowAudio();
                break;
            case R.id.qj_picture_item:
                if (!isStartRecording) {
                    takePicture();
                }

                break;
            case R.id.qj_record_item:
                recordVideo();
                break;
            // Side view sets top_tag to 1, which makes the five layout buttons ignore clicks until
            // top view is chosen.
            case R.id.qj_top_item1:
                top_tag = 1;
                mClickType = 9;
                qj_side_item.setImageResource(R.drawable.qj_side_pressed);
                qj_top_item.setImageResource(R.drawable.qj_top_nomal);
                NativeFisheye.nativeGetClickButtonType(mClickType);
                showClickTpeyImage();
                break;
            case R.id.qj_top_item2:
                top_tag = 0;
                mClickType = 8;
                qj_side_item.setImageResource(R.drawable.qj_side_nomal);
                qj_top_item.setImageResource(R.drawable.qj_top_pressed);
                NativeFisheye.nativeGetClickButtonType(mClickType);
                showClickTpeyImage();
                break;
            case R.id.curise:
                // Sends button type 6; the no-cruise button sends 7. Only the two icons change
                // here.
                NativeFisheye.nativeGetClickButtonType(6);
                curiseImage.setImageResource(R.drawable.cruise_press);
                noCuriseImage.setImageResource(R.drawable.no_curise_nomal);
                break;
            case R.id.no_curise:
                NativeFisheye.nativeGetClickButtonType(7);
                curiseImage.setImageResource(R.drawable.cruise_nomal);
                noCuriseImage.setImageResource(R.drawable.no_curise_press);
                break;
            // Unlike the popup, HD and SD restart the stream even when that resolution is already
            // playing.
            case R.id.hd_image:
                hdImage.setImageResource(R.drawable.qj_hd_press);
                sdImage.setImageResource(R.drawable.qj_sd_normal);
                resolution = 0;
                device.stopPlayStream();
                device.startPlayStream(resolution);
                break;
            case R.id.sd_image:
                hdImage.setImageResource(R.drawable.qj_hd_normal);
                sdImage.setImageResource(R.drawable.qj_sd_press);
                resolution = 2;
                device.stopPlayStream();
                device.startPlayStream(resolution);
                break;
            case R.id.qj_four_item: {
                if (top_tag != 1) {
                    mClickType = 4;
                    NativeFisheye.nativeGetClickButtonType(mClickType);
                    showClickTpeyImage();
                }
                break;
            }

            case R.id.qj_two_item: {
                if (top_tag != 1) {
                    mClickType = 3;
                    NativeFisheye.nativeGetClickButtonType(mClickType);
                    showClickTpeyImage();
                }

                break;
            }

            case R.id.qj_wan_item:
                if (top_tag != 1) {
                    mClickType = 5;
                    NativeFisheye.nativeGetClickButtonType(mClickType);
                    showClickTpeyImage();
                }
                break;
            case R.id.qj_zhu_item:
                if (top_tag != 1) {
                    mClickType = 2;
                    NativeFisheye.nativeGetClickButtonType(mClickType);
                    showClickTpeyImage();

                }

                break;
            case R.id.qj_qiu_item:
                if (top_tag != 1) {
                    mClickType = 1;
                    NativeFisheye.nativeGetClickButtonType(mClickType);
                    showClickTpeyImage();

                }
                break;

        }
    }

    /**
     * Popup with three resolution buttons, the current one highlighted; a choice closes it and
     * restarts the stream only when the value changes. Nothing happens while recording.
     */
    public void resolutionWindow() {
        if (!isStartRecording) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.solution_screen, null);
            Button button_re1 = (Button) view.findViewById(R.id.button_resolution_1);
            Button button_re2 = (Button) view.findViewById(R.id.button_resolution_2);
            Button button_re3 = (Button) view.findViewById(R.id.button_resolution_3);
            if (resolution == 0) {
                button_re1.setBackgroundResource(R.color.color_ptz_blue);
            } else if (resolution == 1) {
                button_re2.setBackgroundResource(R.color.color_ptz_blue);
            } else if (resolution == 2) {
                button_re3.setBackgroundResource(R.color.color_ptz_blue);
            }
            resolutionWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            resolutionWindow.setAnimationStyle(R.style.AnimationPreview);
            resolutionWindow.setFocusable(true);
            resolutionWindow.setOutsideTouchable(true);
            resolutionWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            resolutionWindow.showAtLocation(sigle_view, Gravity.CENTER, 0, 0);
            button_re1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    resolutionWindow.dismiss();
                    if (resolution != 0) {
                        resolution = 0;
                        device.stopPlayStream();
                        device.startPlayStream(resolution);
                    }
                }
            });
            button_re2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    resolutionWindow.dismiss();
                    if (resolution != 1) {
                        resolution = 1;
                        device.stopPlayStream();
                        device.startPlayStream(resolution);
                    }
                }
            });
            button_re3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    resolutionWindow.dismiss();
                    if (resolution != 2) {
                        resolution = 2;
                        device.stopPlayStream();
                        device.startPlayStream(resolution);
                    }
                }
            });

        }

    }

    /**
     * Resets all five layout icons, then presses the one matching mClickType; for types 8 and 9
     * all stay normal.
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

    /**
     * 录制视频。
     */
    private void recordVideo() {
        if (isRecordIdle) {
            if (!isStartRecording) {
                record_min_time = 0;
                record_sec_time = 0;
                isRecordIdle = false;
                // 记录录制视频的时间
                curRecordVideoTime = System.currentTimeMillis();
                // 在工作线程中开始录制
                optThread.notifyOpt(OptThread.RECORD_VIDEO);
                recordTimeHandler.sendEmptyMessageDelayed(0, 1000);
                recording_item.setVisibility(View.VISIBLE);
                qj_record_item.setImageResource(R.drawable.qj_record_pressed);
            }
        } else {
            if (System.currentTimeMillis() - curRecordVideoTime < 12000) {
                showToast(getResources().getString(R.string.play_videoing_show));
            } else {
                videoRecorder.stopRecorder();
                isRecordIdle = true;
                isStartRecording = false;
                recording_item.setVisibility(View.GONE);
                qj_record_item.setImageResource(R.drawable.qj_record_normal);
            }
        }
    }

    /**
     * Needs a mounted SD card; the snapshot itself is left to the device, and the success toast
     * follows the call directly.
     */
    private void takePicture() {
        if (FileHelper.isSDCardMounted()) {
            device.capturePicture(this);
            // 播放快门音效
            try {
                // The shutter player releases itself when playback completes; argument and state
                // errors are printed and the snapshot still counts.
                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.photoshutter);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            showToast(getResources().getString(R.string.ptz_takepic_ok));
        } else {
            showToast(getResources().getString(R.string.local_picture_show_sd));
        }

    }

    /**
     * Also set true on push-to-talk release, since TALK_CLOSE restarts audio.
     */
    private boolean isAudio = false;// 音频监听标志

    /**
     * Toggles listening. When turning it on, output goes to the speakerphone in the normal audio
     * mode.
     */
    private void ptzShowAudio() {
        if (isAudio) {
            qj_audio_item.setImageResource(R.drawable.qj_audio_normal);
            isAudio = false;
            device.stopPlayAudio();
        } else {
            qj_audio_item.setImageResource(R.drawable.qj_audio_pressed);
            isAudio = true;
            device.startPlayAudio();
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;

            // Back is swallowed while recording; otherwise the exit dialog is shown. The key goes no
            // further, so only the dialog's OK finishes the screen.
            case KeyEvent.KEYCODE_BACK:
                if (isStartRecording) {
                    break;
                }
                showExitDialog();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * OK queues STOP_TASK and finishes; onDestroy then queues another STOP_TASK, which only goes
     * into the queue once the worker has exited. Cancel just closes the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_play_show);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                optThread.notifyOpt(OptThread.STOP_TASK);
                finish();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }


    /**
     * Single worker that takes integer tasks from a FIFO queue and runs the matching device calls,
     * waiting on the queue while it is empty.
     */
    private class OptThread extends Thread {
        public static final int QJAPPLY_TASK = 0;
        public static final int STOP_TASK = 1;
        public static final int TALK_OPEN = 2;
        public static final int TALK_CLOSE = 3;
        public static final int RECORD_VIDEO = 4;
        private boolean isRunning = true;
        /**
         * Holds the pending tasks and is also the monitor that notifyOpt, stopTask and run
         * synchronize on.
         */
        private Vector<Integer> queue = new Vector<Integer>();

        public OptThread() {

        }

        public void run() {
            while (isRunning) {
                synchronized (queue) {
                    // Waits only when the queue is empty; after a wake-up, the isEmpty check below
                    // skips an empty queue and loops again.
                    if (queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!queue.isEmpty()) {
                    // The task runs after the queue lock is let go, so a notifyOpt from the UI
                    // thread never waits for it; only this thread takes entries out.
                    int tag = queue.remove(0);
                    if (tag == QJAPPLY_TASK) {
                        // The parameter reply arrives later through cameraGetParamsResult.
                        device.getCameraParam();
                        device.stopPlayStream();// 停止播放图片流
                        device.startPlayStream(resolution);
                    } else if (tag == STOP_TASK) {
                        device.stopPlayAudio();
                        device.stopPlayStream();// 停止播放图片流
                        // Clears isRunning, so the loop ends after this task and any tasks still
                        // queued are never run.
                        stopTask();
                    } else if (tag == TALK_OPEN) {
                        // Listening stays off while talking; TALK_CLOSE turns it back on.
                        device.stopPlayAudio();
                        device.startTalk();
                        device.stopTalk();
                        device.startTalk();
                    } else if (tag == TALK_CLOSE) {
                        device.stopTalk();
                        device.startPlayAudio();
                    } else if (tag == RECORD_VIDEO) {
                        // Recorder sized to the video surface; callBackVideoData feeds it frames
                        // once isStartRecording is true.
                        videoRecorder = new VideoRecorder(device, Device360PlayActivity.this, surfaceWidth, surfaceHeight);
                        videoRecorder.start();
                        // isStartRecording is set only while isRecordIdle is still false.
                        if (!isRecordIdle) {
                            isStartRecording = true;
                            freshHandler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        }

        /**
         * Adds under the lock and notifies, so a worker waiting on the empty queue wakes for the
         * new task.
         */
        public void notifyOpt(int param) {
            synchronized (queue) {
                queue.add(param);
                queue.notify();
            }
        }

        /**
         * Notifies as well, so a worker waiting on an empty queue wakes, sees isRunning false and
         * leaves its loop.
         */
        public void stopTask() {
            synchronized (queue) {
                isRunning = false;
                queue.notify();
            }
        }
    }

    @Override
    public void receiveDeviceStatus(long userid, int status, int dType) {
        if (device.getUserid() == userid) {
            if (status == 100) {
                if (optThread != null) {
                    optThread.notifyOpt(OptThread.QJAPPLY_TASK);
                }
            } else if (status == 0 || status == 12 || status == 1) {
                System.out.println("----------connectiong--------------");
            } else {
                device.reOpenDevice();
            }
        }

    }

    @Override
    public void cameraGetParamsResult(long userid, String cameraParams) {
        System.out.println("obj ===" + cameraParams);
        if (userid == device.getUserid()) {
            try {
                JSONObject obj = new JSONObject(cameraParams);
                int flip = obj.getInt("flip");
                curBrightness = obj.getInt("vbright");
                curContrast = obj.getInt("vcontrast");
                ircut = obj.getInt("ircut");
                flipHandler.sendEmptyMessage(flip);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void callBackVideoData(long userID, byte[] data, int frameType, int size) {
        // While recording, this camera's encoded frames go to the recorder.
        if (isStartRecording && userID == device.getUserid()) {
            videoRecorder.callBackVideoData(data, frameType, size);
        }
    }

    @Override
    public void callBack_RGB(long userID, byte[] data, int width, int height, int type) {
        synchronized (this) {

        }

    }

    /**
     * Builds an ARGB_8888 bitmap with a row stride of width; returns null for an empty buffer, and
     * needs at least width*height ints.
     */
    public static Bitmap createMyBitmap(byte[] buff, int width, int height) {
        int[] bits = convertByteToColor(buff);
        if (bits == null) {
            return null;
        }
        return Bitmap.createBitmap(bits, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 将字节编码转换为int字节编码
     */
    public static int convertByteToInt(byte data) {

        int highBit = data >> 4 & 0xf;// 与1111 高4位
        int lowBit = data & 0xf;// 取低4位

        return highBit * 16 + lowBit;
    }

    /**
     * 将byte数组转换为int数组
     */
    public static int[] convertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0) {
            return null;
        }

        // 每4个字节组成一个像素，最多转换前 3686400 个字节
        int[] color = new int[size / 4];
        int red, green, blue, alpha;
        for (int i = 0; i < color.length && i * 4 < 3686400; i++) {
            red = data[i * 4];
            green = data[i * 4 + 1];
            blue = data[i * 4 + 2];
            alpha = data[i * 4 + 3];

            // Unsigned widening: the byte -1 becomes 255.
            red = (red << 24) >>> 24;
            green = (green << 24) >>> 24;
            blue = (blue << 24) >>> 24;
            alpha = (alpha << 24) >>> 24;

            // The first byte lands in the low 8 bits and the fourth in the high 8: bytes 0x10,
            // 0x20, 0x30, 0x40 give 0x40302010.
            color[i] = red | (green << 8) | (blue << 16) | (alpha << 24);
        }
        return color;
    }

    // timeHandler
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reschedules every second while isTimeUpdate is true.
            if (isTimeUpdate) {
                String cur_time = format.format(new Date(System.currentTimeMillis()));
                cur_time_item.setText(cur_time);
                timeHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    /**
     * 时间刷新标志
     */
    private boolean isTimeUpdate = true;
    // 1 时为侧视模式，分屏按钮无效

    private int top_tag = 0;

    // 录制时间计数

    private int record_min_time = 0;

    private int record_sec_time = 0;

    /**
     * Ticks every second while recording: at 0:59 the next tick wraps seconds to 0 and adds a
     * minute, and both are shown through formatNum.
     */
    private Handler recordTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isStartRecording) {
                record_sec_time++;
                if (record_sec_time == 60) {
                    record_sec_time = 0;
                    record_min_time++;
                }
                String time = formatNum(record_min_time) + ":" + formatNum(record_sec_time);
                recording_item.setText(getStringText(R.string.videoing) + time);
                recordTimeHandler.sendEmptyMessageDelayed(0, 1000);

            } else {
                record_min_time = 0;
                record_sec_time = 0;
                String time = formatNum(record_min_time) + ":" + formatNum(record_sec_time);
                recording_item.setText(getStringText(R.string.videoing) + time);
            }
        }
    };

    /**
     * Main-thread receiver for refresh messages; only codes 0 and 2 change anything here.
     */
    private Handler freshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                isChange = true;
                progressItem.setVisibility(View.GONE);
            } else if (msg.what == 2) {// 画面 10 秒内未刷新则退出
                // If no message 0 has come within 10 s of the texture becoming available, the
                // screen closes.
                if (!isChange) {
                    finish();
                }
            }
        }

    };

    /**
     * 镜像的切换
     */
    private Handler flipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = false;
                    break;
                case 1:
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = false;
                    break;

                case 2:
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = true;
                    break;
                case 3:
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = true;
                    break;
            }

        }
    };

    @Override
    public void callBackAudioData(long nUserID, byte[] pcm, int size) {
        if (nUserID == device.getUserid()) {
            CustomBufferHead head = new CustomBufferHead();
            CustomBufferData data = new CustomBufferData();

            head.length = size;
            head.startcode = AUDIO_BUFFER_START_CODE;
            data.head = head;
            data.data = pcm;
            device.addAudioData(data);
        }

    }

    @Override
    public void smartAlarmNotify(long userid, String message) {
        if (userid == device.getUserid()) {
            Message msg = freshHandler.obtainMessage();
            msg.what = 4;
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.obj = message;
            freshHandler.sendMessage(msg);
            freshHandler.sendEmptyMessageDelayed(5, 3000);
        }
    }

    @Override
    public void smartAlarmCodeGetParamsResult(long userid, String params) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        playVideo();
        NativeFisheye.nativeGetClickButtonType(7);
        mClickType = 1;
        NativeFisheye.nativeGetClickButtonType(mClickType);
        showClickTpeyImage();
        freshHandler.sendEmptyMessageDelayed(2, 10000);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        System.out.println("width==" + width);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        /* 因为不同的传感控制不同，所以要加以判断是属于哪个传感的监听 */
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - lastUpdateTime;
                lastUpdateTime = currentUpdateTime;

                // 获得x,y,z坐标
                xValueAccel = event.values[0];
                yValueAccel = event.values[1];
                zValueAccel = event.values[2];

                // 获得x,y,z的变化值
                float deltaX = xValueAccel - lastX;
                float deltaY = yValueAccel - lastY;
                float deltaZ = zValueAccel - lastZ;

                lastX = xValueAccel;
                lastY = yValueAccel;
                lastZ = zValueAccel;

                // Change magnitude per millisecond times 10000: a change of (1,2,2), magnitude 3,
                // over 15 ms gives 2000, which meets the threshold.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
                if (speed >= 2000) {
                    if (Math.abs(yValueAccel) < 2) {
                    }
                }
                if (yValueAccel > 4) {
                }

                if (yValueAccel < -4) {
                }

                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                float[] array = event.values;

                // 求磁场向量的单位向量
                double length = Math.sqrt(array[0] * array[0] + array[1] * array[1] + array[2] * array[2]);

                xValueMagneticField = array[0] / (float) Math.abs(length);
                yValueMagneticField = array[1] / (float) Math.abs(length);
                zValueMagneticField = array[2] / (float) Math.abs(length);

                break;

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
