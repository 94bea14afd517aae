package hsl.p2pipcam;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.manager.WvrDeviceManager;
import hsl.p2pipcam.manager.WvrDeviceSDK;
import hsl.p2pipcam.service.BridgeService;
import hsl.p2pipcam.store.DatabaseHelper;
import hsl.p2pipcam.store.DeviceDao;
import hsl.p2pipcam.store.MessageDao;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * Shared host part of the tests: a fresh app (the singletons of a former test dropped), a mounted
 * card, the cameras of stubs/cameras.json stored as a user would have added them, and the device
 * side started as BridgeService starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /** id, name, password, type of the stand-in cameras (user admin). */
    protected static final String LIVING = "SIM-000001-AAAAA", GARAGE = "SIM-000002-BBBBB", SMART = "SIM-000003-CCCCC",
            SWITCH = "SIM-000004-DDDDD", WVR = "SIM-000005-EEEEE", DOORBELL = "SIM-000006-FFFFF",
            CAM360 = "SIM-000007-GGGGG", PORCH = "SIM-000008-HHHHH";

    protected Application app;
    protected DeviceManager manager;
    protected ServiceController<BridgeService> service;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{DeviceManager.class, MessageDao.class, DeviceDao.class, DatabaseHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DeviceManager.isDoorBellCalling = false;
        DeviceManager.doorBellAlarmMap.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The stand-in cameras as stubs/cameras.json describes them, read anew when the app starts. */
    @Before
    public void freshCameras() throws Exception {
        Field f = DeviceSDK.class.getDeclaredField("cameras");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void stopApp() {
        if (service != null) {
            service.destroy();
        }
    }

    protected static DeviceModel model(String did, String name, String password, int type) {
        DeviceModel model = new DeviceModel();
        model.setDevID(did);
        model.setDevName(name);
        model.setUsername("admin");
        model.setPassword(password);
        model.setDeviceType(type);
        return model;
    }

    /** Stores the cameras as added on an earlier run and starts the device side through BridgeService. */
    protected DeviceManager start(DeviceModel... models) {
        for (DeviceModel m : models) {
            DeviceDao.getInstance(app).saveDevice(m);
        }
        service = Robolectric.buildService(BridgeService.class, new Intent(app, BridgeService.class));
        service.create().startCommand(0, 1);
        manager = DeviceManager.getDeviceManager(app);
        return manager;
    }

    protected Device online(String did) throws Exception {
        final Device device = manager.getDevice(did);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.getStatus() == 100;
            }
        });
        return device;
    }

    /** The recorder SDK's callback object, as the WVR stand-in keeps it. */
    protected static WvrDeviceManager wvrCallback() throws Exception {
        Field f = WvrDeviceSDK.class.getDeclaredField("callback");
        f.setAccessible(true);
        return (WvrDeviceManager) f.get(null);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper and lets the camera threads work until the condition holds (5 s or ms at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 5000);
    }

    protected static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        for (int i = 0; i < ms / 20; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.call());
    }

    /** Lets queued work run for a while (ms of real and of looper time). */
    protected static void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
