/*
 * Displays an image file, named by the launching intent's "filePath" extra, through a native
 * fisheye renderer with touch control of the view and buttons that choose how the view is laid
 * out. Once the TextureView surface exists, playVideo builds a VideoTextureSurfaceRenderer and
 * starts a worker thread. That thread decodes the file, converts it over and over into Y, U and V
 * planes, and hands each frame to the renderer. Touch gestures and the chosen mode are forwarded
 * to NativeFisheye as numeric codes. The volatile running flag is the only signal that stops the
 * worker, and the lifecycle callbacks clear it. Accelerometer and magnetometer readings are
 * registered in onResume and stored in fields.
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

public class VedioViewfor360Activity extends BaseActivity implements Runnable, SensorEventListener, View.OnTouchListener, View.OnClickListener, TextureView.SurfaceTextureListener {
    private String videoPath;
    private TextureView textureView;
    private Surface surface;
    private static final int    SPEED_SHRESHOLD = 2000;
    private static final int    UPTATE_INTERVAL_TIME = 70;
    // 传感器
    private Sensor mySensorAccelerometer;
    private Sensor mySensorMagneticField;
    /**
     * DRAG and SCALE are the two gesture states kept in mTouchType; apart from these, mTouchType
     * holds 0, the double-tap code 24 or the direction codes chosen in the move handler.
     */
    private final  int DRAG = 1;
    private final  int SCALE = 2;
    /**
     * True while videoRenderer belongs to the current surface; onPause clears it so the next
     * playVideo builds a new renderer.
     */
    private boolean isInit = false;



    /**
     * Planar output of convert_rgb_to_yuv: one Y byte per pixel, and a quarter of that for each of
     * U and V. run allocates them and the renderer reads them.
     */
    private  byte[] src_ydata;
    private  byte[] src_udata;
    private  byte[] src_vdata;

    /**
     * Packed ARGB pixels read from the bitmap, one int per pixel in row-major order with a stride
     * of mVideoWidth.
     */
    int[] rgb_data;


    private ImageView qj_four_item;//4画面
    private ImageView qj_two_item;//2画面
    private ImageView qj_wan_item;//小行星
    private ImageView qj_zhu_item;//竹筒
    private ImageView qj_qiu_item;//球面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_view_for_360_screen);
        initView();
        // Read after the views are wired, but only the worker thread uses it, and that thread
        // starts later from a surface callback.
        videoPath = getIntent().getStringExtra("filePath");


    }

    private void initView() {
        initHeaderView();
        setTitleText(getResources().getString(R.string.check_localpic));
        setBackText(getResources().getString(R.string.back));
        hideFunction();
        textureView = (TextureView) findViewById(R.id.id_textureview);
        textureView.setOnTouchListener(this);
        textureView.setSurfaceTextureListener(this);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
        // Upper bound passed to computeCurrentVelocity, so a single fast swipe cannot report a
        // larger velocity to the native side.
        mMaxVelocity = viewConfiguration.getMaximumFlingVelocity();


        // 获得传感器管理器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);



        //点击类型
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


    private float oldDist;
    /**
     * 两个触摸点之间的距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1. It is only reached on a second finger going down or in the SCALE
        // move branch, when two pointers are present. For example, points (0,0) and (30,40) give
        // 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private float ratio;
    private VelocityTracker mVelocityTracker;
    private int mPointerId;
    private int mMaxVelocity;
    private float mTouchDownX;
    private float mTouchDownY;
    private int mTouchType;
    private int mClickType;

    /**
     * Double-tap state: mCount counts single-finger presses in the current pair, and firTouch and
     * secTouch hold their times in milliseconds.
     */
    private int mCount = 0;
    private long firTouch = 0;
    private long secTouch = 0;

    /**
     * 双击间隔要小于interval才有效
     */
    private final int interval = 240;
    /**
     * 初始化VelocityTracker
     */
    private void acquireVelocityTracker(final MotionEvent event) {
        // Created on first use and recycled on finger lift, so each gesture starts with an empty
        // movement history.
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 释放VelocityTracker
     */
    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every event, the press included, is added before it is handled, so velocities in the
        // move branch cover the whole gesture. After a release, the next event creates a new
        // tracker here.
        acquireVelocityTracker(motionEvent);
        final VelocityTracker mVelocityTracker = this.mVelocityTracker;
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match whichever finger caused them.
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        final float curX = motionEvent.getX();
        final float curY = motionEvent.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {//手指按下
                this.mPointerId = motionEvent.getPointerId(0);
                this.mTouchDownX = curX;
                this.mTouchDownY = curY;
                //获取触摸点的坐标
                NativeFisheye.nativeGetCoords(mTouchDownX, mTouchDownY);
                // Only presses with one finger count toward a double tap.
                if (1 == motionEvent.getPointerCount()) {
                    ++mCount;

                    if (mCount == 1) {
                        firTouch = System.currentTimeMillis();
                    } else if(mCount == 2) {
                        secTouch = System.currentTimeMillis();

                        // Example: presses at t=1000 and t=1200 are 200 ms apart, under 240, so
                        // the view resets and counting restarts. A second press at t=1300 is 300
                        // ms apart, so it becomes the new first press.
                        if (secTouch - firTouch < interval) {//这次点击与前次点击的时间间隔小于240毫秒
                            /**
                             * 双击时重置视角
                             */
                            mTouchType = 24;//归为初始视角
                            NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                            this.mCount = 0;
                            this.firTouch = 0;
                        }  else {
                            // The late second press is treated as the first of a new pair, so a
                            // third quick press can still complete a double tap.
                            this.firTouch = secTouch;
                            this.mCount = 1;
                            mTouchType = DRAG;
                        }

                        this.secTouch = 0;
                    }

                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {//手指拖动画面
                // Any state other than SCALE, including 0 after a release, is handled as a
                // one-finger drag.
                if (this.mTouchType != SCALE) {//拖动手势
                    final float deltax = curX - this.mTouchDownX;
                    // Y is negated because screen Y grows downward, which makes an upward swipe
                    // give a positive deltay.
                    final float deltay = this.mTouchDownY - curY;//=-（curY-this.mTouchDownY）

                    // The angle is in degrees, from -180 to 180. For example, deltax=0 and
                    // deltay=10 give 90 (up, code 11), and deltax=-10 and deltay=0 give 180 (left,
                    // code 13).
                    final double angle = 180.0d * Math.atan2(deltay, deltax) / Math.PI;
                    //移动距离过小
                    if (Math.abs(deltax) < 2&&Math.abs(deltay) < 2) {
                        mTouchType = 0;
                    } else if (angle >= -45.0d && angle < 45.0d) {//向右滑动
                        mTouchType = 14;
                    } else if (angle >= 45.0d && angle < 135.0d) {//向上滑动
                        mTouchType = 11;
                    } else if (angle >= -135.0d && angle < -45.0d) {//向下滑动
                        mTouchType = 12;
                    } else if ((angle >= 135.0D && angle <= 180.0D) || (angle >= -180.0D && angle < -135.0D)) {//向左滑动
                        mTouchType = 13;
                    }

                    mVelocityTracker.computeCurrentVelocity(1, this.mMaxVelocity);//计算速度（像素/毫秒），不超过最大值
                    float xVelocity = mVelocityTracker.getXVelocity(this.mPointerId);
                    float yVelocity = mVelocityTracker.getYVelocity(this.mPointerId);

                    /**
                     * 向C层传入触屏位置偏移和移动速度
                     * * * type：触屏对应的类型，见上面赋值
                     * * * mx, my：上一位置到当前位置的偏移量
                     * * * vx, vy：移动速度
                     * * * x, y：上一位置坐标
                     */
                    NativeFisheye.nativeGetTouchcoor(mTouchType, deltax, deltay,
                            xVelocity, yVelocity, this.mTouchDownX, this.mTouchDownY);
                    // The reference point advances on every move, so each reported delta is
                    // measured since the previous move and not since the press.
                    this.mTouchDownX = curX;
                    this.mTouchDownY = curY;
                } else {//双指缩放
                    // Example: fingers that were 200 px apart and are now 220 px apart give ratio
                    // 1.1. oldDist then becomes 220, so the next ratio is relative to this step.
                    final float newDist = spacing(motionEvent);
                    ratio = newDist / oldDist;//变换比例，向C层传入
                    oldDist = newDist;

                    //ratio:当前两手指分隔距离/上次两手指分隔距离。==1没有变化，>1分隔变大，<1分隔变小
                    NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                // Any full release tells the native side that the gesture ended, using type 0 and
                // a neutral ratio.
                mTouchType = 0;//结束触摸事件
                ratio = 1.0f;//重置缩放比例
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();//释放速度追踪器
                break;
            // Lifting one of two fingers ends scaling. A later move by the remaining finger goes
            // to the drag branch, and the tracker is rebuilt at the top of onTouch.
            case MotionEvent.ACTION_POINTER_UP: {//多指触屏后松开
                mTouchType = 0;
                ratio = 1.0f;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {//双指触屏后按下，即触屏有两指在上面了;
                // The starting distance is recorded here, so the first SCALE move compares against
                // the spacing at the moment the second finger landed.
                this.oldDist = spacing(motionEvent);
                mTouchType = SCALE;//开始双指缩放画面
            }
            break;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // Each button sends its own mode code (4, 3, 5, 2 or 1) to the native side and then
        // refreshes the button images to match.
        int id = view.getId();
        if (id == R.id.qj_four_item) {//4画面
            mClickType = 4;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_two_item) {//2画面
            mClickType = 3;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_wan_item) {//小行星
            mClickType = 5;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_zhu_item) {//竹筒
            mClickType = 2;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_qiu_item) {//球面
            mClickType = 1;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        }
    }

    /**
     * All five buttons are first reset to their normal image, and then only the one matching
     * mClickType is set to pressed. An unknown code leaves none highlighted.
     */
    private void showClickTpeyImage() {
        qj_four_item.setImageResource(R.drawable.qj_four_screen_normal);
        qj_two_item.setImageResource(R.drawable.qj_two_screen_normal);
        qj_wan_item.setImageResource(R.drawable.jq_wan_screen_normal);
        qj_zhu_item.setImageResource(R.drawable.qj_zhu_screen_normal);
        qj_qiu_item.setImageResource(R.drawable.jq_qiu_screen_normal);
        // Code 5 is tested on its own, before the chain for the other four codes. Codes are
        // exclusive, so at most one button is pressed.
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

    private int mVideoWidth = -1;
    private int mVideoHight = -1;

    /**
     * Fills src_ydata, src_udata and src_vdata from the bitmap using integer BT.601 coefficients.
     * The width and height passed in must be even and no larger than the bitmap, or the plane
     * arrays overflow.
     */
    void convert_rgb_to_yuv(Bitmap bitmap, int videoWidth, int videoHight) {
        // 获取像素点像素
        bitmap.getPixels(rgb_data, 0, videoWidth, 0, 0, videoWidth, videoHight);
        int i = 0;
        int j = 0;
        int index = 0;
        int u_index = 0;
        int v_index = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        int y = 0;
        int u = 0;
        int v = 0;
        for (j = 0; j < videoHight; j++) {
            for (i = 0; i < videoWidth; i++) {

                index = j * videoWidth + i;
                // 获取像素颜色
                r = (rgb_data[index] & 0x00FF0000) >> 16;
                g = (rgb_data[index] & 0x0000FF00) >> 8;
                b = (rgb_data[index] & 0x000000FF);
                // Luma is rounded by adding 128 before the shift and offset by 16. White
                // (255,255,255) gives 56228>>8 = 219, plus 16 = 235. Black gives 16.
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;

                // 计算Y分量
                src_ydata[index] = (byte) Math.min(255, Math.max(0, y));
                // U is taken from even rows and V from odd rows, each at even columns only. Each
                // plane therefore gets (height/2)*(width/2) samples, one quarter of the frame.
                // White gives U = V = 128.
                if (j % 2 == 0 && i % 2 == 0) {
                    // 偶数行偶数列计算U分量
                    u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    // Clamping keeps the value in 0..255 before the narrowing cast, so a slightly
                    // out-of-range result cannot wrap to a byte with the wrong sign.
                    u = u > 255 ? 255 : (u < 0 ? 0 : u);
                    src_udata[u_index] = (byte) u;
                    u_index++;
                } else if (i % 2 == 0) {
                    // 奇数行偶数列计算V分量
                    v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    v = v > 255 ? 255 : (v < 0 ? 0 : v);
                    src_vdata[v_index] = (byte) v;
                    v_index++;
                }
            }
        }
    }

    private volatile boolean running = false;
    @Override
    public void run() {
        // Runs on the worker thread. The file is decoded as a still bitmap, once for the thread's
        // lifetime.
        Bitmap videoBitmap = BitmapFactory.decodeFile(videoPath);
        // A missing or undecodable file leaves the view empty.
        if (videoBitmap == null) {
            return;
        }

        // An odd last column or row is left out, so that U and V each get exactly frameSize >> 2
        // samples.
        mVideoWidth = videoBitmap.getWidth() & ~1;
        mVideoHight = videoBitmap.getHeight() & ~1;
        // Example: a 1921x1081 bitmap becomes 1920x1080, so frameSize is 2073600 and U and V get
        // 518400 bytes each.
        int frameSize = mVideoWidth * mVideoHight;
        rgb_data = new int[frameSize];

        src_ydata = new byte[frameSize];
        src_udata = new byte[frameSize >> 2];
        src_vdata = new byte[frameSize >> 2];

        // The same bitmap is converted and submitted again on every pass, and the loop stops only
        // when another thread clears running.
        while (running) {
            // 转换处理
            convert_rgb_to_yuv(videoBitmap, mVideoWidth, mVideoHight);

            // The same three arrays are reused on every pass and overwritten by the next
            // conversion.
            videoRenderer.updateNewData(src_ydata, src_udata, src_vdata, mVideoWidth, mVideoHight);
        }
    }
    private TextureSurfaceRenderer videoRenderer;
    private void playVideo() {
        // A former thread is stopped and waited for first, so only one ever feeds the renderer.
        running = false;
        if (videoThread != null) {
            try {
                videoThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A renderer is built only once per initialised period. Later calls before onPause reuse
        // it and only restart the worker.
        if (!isInit) {
            isInit = true;
            // Uses the surface size recorded in onSurfaceTextureAvailable. This is why playVideo
            // is started only once the texture is available.
            videoRenderer = new VideoTextureSurfaceRenderer(this, textureView.getSurfaceTexture(), surfaceWidth, surfaceHeight);
            surface = new Surface(videoRenderer.getSurfaceTexture());
        }
        // Set before the thread starts, so the new worker's loop condition is already true when
        // run begins.
        running = true;
        videoThread = new Thread(this);
        videoThread.start();
    }
    private Thread videoThread;
    // 声明传感器管理器
    private SensorManager sensorManager;
    private SensorEventListener sensorEventListener;
    //当前的x、y和z加速度值
    private float xValueAccel = 0f;
    private float yValueAccel = 0f;
    private float zValueAccel = 0f;

    //当前的x、y和z磁场值
    private float xValueMagneticField = 0f;
    private float yValueMagneticField = 0f;
    private float zValueMagneticField = 0f;
    private float[] accelerometerFloatXYZ = {};
    @Override
    protected void onStart() {
        super.onStart();
        // 获得传感器
        mySensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mySensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // On a return from pause the texture may already exist, so drawing restarts here. On first
        // launch, onSurfaceTextureAvailable starts it instead.
        if (textureView.isAvailable()) {
            // 绘制画面
            playVideo();
        }
        //注册事件监听器
        // 注册加速度传感器
        sensorManager.registerListener(this, mySensorAccelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        // 注册磁场传感器
        sensorManager.registerListener(this, mySensorMagneticField,
                SensorManager.SENSOR_DELAY_GAME);
    }

    private int surfaceWidth;
    private int surfaceHeight;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The size is stored before playVideo, because the renderer constructor reads these
        // fields.
        surfaceWidth = width;
        surfaceHeight = height;

        playVideo();
        // Code 7 is sent first, and then mode 1 is selected with its button highlighted, so every
        // new surface opens in the same mode.
        NativeFisheye.nativeGetClickButtonType(7);
        mClickType = 1;
        NativeFisheye.nativeGetClickButtonType(mClickType);
        showClickTpeyImage();

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false leaves releasing the SurfaceTexture to the app instead of the
        // TextureView, per the TextureView contract.
        running = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**失去焦点时停止绘制线程
     */
    @Override
    protected void onPause() {
        super.onPause();

        // videoRenderer is null until a surface has appeared, so a pause before that skips the
        // renderer and surface calls.
        if (videoRenderer != null) {
            videoRenderer.onPause();
            surface.release();
        }
        //取消注册事件监听器
        sensorManager.unregisterListener(this);
        // Only the flag is cleared here; the worker exits after its current pass, and the next
        // playVideo joins it.
        running = false;
        // Forces the next playVideo to build a new renderer and Surface, since the ones paused
        // here are not reused.
        isInit = false;

    }

    /**销毁时停止绘制线程
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
        isInit = false;

    }

    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    /**当传感器的值改变的时候回调该方法
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Both registered sensors arrive here, and the event's sensor type picks the branch.
        switch(event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD: {//磁场，记录归一化后的磁场方向
                // 获取三个方向值
                float[] values = event.values;
                // 计算磁场强度
                double lengthMagneticField = Math.sqrt((values[0] * values[0]
                        + values[1] * values[1] + values[2] * values[2]));
                xValueMagneticField = values[0]
                        / (float) Math.abs(lengthMagneticField);
                yValueMagneticField = values[1]
                        / (float) Math.abs(lengthMagneticField);
                zValueMagneticField = values[2]
                        / (float) Math.abs(lengthMagneticField);
            }
            break;
            case Sensor.TYPE_ACCELEROMETER: {//加速度，记录加速度
                // The interval is measured between successive accelerometer events. lastUpdateTime
                // starts at 0, so the first interval is the whole epoch time.
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - lastUpdateTime;
                lastUpdateTime = currentUpdateTime;
                xValueAccel = event.values[0];
                yValueAccel = event.values[1];
                zValueAccel = event.values[2];
                float deltaX = xValueAccel - this.lastX;//X轴方向上的加速度变化
                float deltaY = yValueAccel - this.lastY;//Y轴方向上的加速度变化
                float deltaZ = zValueAccel - this.lastZ;//Z轴方向上的加速度变化
                this.lastX = xValueAccel;
                this.lastY = yValueAccel;
                this.lastZ = zValueAccel;
                // This is the change in acceleration per millisecond, scaled by 10000. For
                // example, a change of (3,4,0) with magnitude 5 over 20 ms gives 2500, which
                // reaches SPEED_SHRESHOLD.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
                // 摇动检测，暂无处理
                if (speed >= SPEED_SHRESHOLD && Math.abs(yValueAccel) < 2.0f) {
                }

                if (yValueAccel > 4.0f) {
                }
                if (yValueAccel < -4.0f) {
                }
            }
            break;
            default:
                break;
        }

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
