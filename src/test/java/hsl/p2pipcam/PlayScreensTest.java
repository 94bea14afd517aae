/*
 * Checks which screen a tap on each kind of device in MainActivity's device list starts, and what
 * those screens do. The screens must show the device name, play only while open, and send alarms
 * either to the open screen or to the notification bar. tap builds main once per test, brings the
 * device online, advances the looper one second and clicks the matching row. Each test then builds
 * the started activity from the intent that tap returns.
 */
package hsl.p2pipcam;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.AlarmNotifytionActivity;
import hsl.p2pipcam.activity.Device360PlayActivity;
import hsl.p2pipcam.activity.DevicePlayActivity1;
import hsl.p2pipcam.activity.DoorbellPlayActivity;
import hsl.p2pipcam.activity.SwitchActivity;
import hsl.p2pipcam.activity.WvrDevicePlayActivity1;
import hsl.p2pipcam.fragment.MainActivity;
import hsl.p2pipcam.manager.Device;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that a tap on an online device in the main screen's list opens. */
public class PlayScreensTest extends AppCase {

    private MainActivity main;

    /** Taps the device in the main screen's device list and gives the intent the app started. */
    private Intent tap(String did) throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // The device is brought online before the click and the looper is then advanced one
        // second, so the list shows the device online before its row is clicked.
        online(did);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = (ListView) main.findViewById(R.id.list_devices);
        // Every row whose device id matches is clicked. With no match, no activity starts and null
        // is returned.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Device) list.getItemAtPosition(i)).getDeviceModel().getDevID().equals(did)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_item)).getText().toString();
    }

    @Test
    public void eachTypeOpensItsScreenWithTheDeviceName() throws Exception {
        // The last argument of model differs for each device: 0, 3, 2, 1, 9 and 21. Both 0 and 3
        // must open DevicePlayActivity1.
        start(model(LIVING, "Living room", "123456", 0), model(SMART, "Smart alarm", "123456", 3),
                model(SWITCH, "Switch", "123456", 2), model(WVR, "Recorder", "123456", 1),
                model(DOORBELL, "Doorbell", "123456", 9), model(CAM360, "360 camera", "123456", 21));
        Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
        screens.put(LIVING, DevicePlayActivity1.class);
        screens.put(SMART, DevicePlayActivity1.class);
        screens.put(SWITCH, SwitchActivity.class);
        screens.put(WVR, WvrDevicePlayActivity1.class);
        screens.put(DOORBELL, DoorbellPlayActivity.class);
        screens.put(CAM360, Device360PlayActivity.class);
        // HashMap iteration order is not fixed, so each entry is checked on its own, while the
        // same main screen serves every tap.
        for (Map.Entry<String, Class<?>> e : screens.entrySet()) {
            Intent intent = tap(e.getKey());
            assertEquals(e.getKey(), e.getValue().getName(), intent.getComponent().getClassName());
            assertEquals(e.getKey(), intent.getStringExtra("did"));
            if (e.getValue() == Device360PlayActivity.class) {
                continue; // the 360 screen has its own test, Camera360Test
            }
            Device device = manager.getDevice(e.getKey());
            // asSubclass lets buildActivity take a Class held as Class<?>.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    e.getValue().asSubclass(Activity.class), intent).setup();
            assertEquals(device.getDeviceModel().getDevName(), title(screen.get()));
            // Playing starts once setup has run and stops once the screen is destroyed.
            assertTrue(e.getKey(), device.isPlaying());
            screen.pause().stop().destroy();
            assertFalse(e.getKey(), device.isPlaying());
        }
    }

    @Test
    public void livePictureInTheCameraColourStopsWhenClosed() throws Exception {
        start(model(LIVING, "Living room", "123456", 0));
        ActivityController<DevicePlayActivity1> screen = Robolectric.buildActivity(DevicePlayActivity1.class,
                tap(LIVING)).setup();
        final ImageView video = (ImageView) screen.get().findViewById(R.id.video_item);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video.getDrawable() != null;
            }
        });
        assertEquals("Living room", title(screen.get()));
        assertEquals(0xFF3366CC, ((BitmapDrawable) video.getDrawable()).getBitmap().getPixel(10, 10));
        // After the pause, 200 ms lets any frame already on its way arrive. The drawable captured
        // then must still be the same object 400 ms later.
        screen.pause();
        idle(200);
        Drawable last = video.getDrawable();
        idle(400);
        assertSame("a frame was drawn after the screen was left", last, video.getDrawable());
        screen.stop().destroy();
        assertFalse(manager.getDevice(LIVING).isPlaying());
    }

    @Test
    public void smartAlarmWhilePlayingShowsOnTheScreenNotInTheBar() throws Exception {
        start(model(SMART, "Smart alarm", "123456", 3));
        ActivityController<DevicePlayActivity1> screen = Robolectric.buildActivity(DevicePlayActivity1.class,
                tap(SMART)).setup();
        // The smart alarm's line is built from the doorbell label, the main alarm string and the
        // index label followed by 1. It is shown on the playing screen, and no notification 1514
        // is posted.
        manager.CallBack_AlarmMessage(manager.getDevice(SMART).getUserid(), 68);
        ShadowLooper.idleMainLooper();
        TextView alarm = (TextView) screen.get().findViewById(R.id.alarm_item);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        assertEquals(app.getString(R.string.doorbell_lable) + app.getString(R.string.main_alarm)
                + app.getString(R.string.index_lable) + "1", alarm.getText().toString());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1514));
        screen.pause().stop().destroy();
    }

    @Test
    public void recorderAlarmShowsWithItsMountedCameraWhilePlayingElseIsSavedAndNotified() throws Exception {
        start(model(WVR, "Recorder", "123456", 1));
        ActivityController<WvrDevicePlayActivity1> screen = Robolectric.buildActivity(WvrDevicePlayActivity1.class,
                tap(WVR)).setup();
        final Device recorder = manager.getDevice(WVR);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.getWvrMountDeviceMap().size() == 2; // the recorder's answer to 8474
            }
        });
        String motion = app.getString(R.string.alerm_motion_alarm);
        // as the recorder's SDK reports a motion alarm of channel 3
        wvrCallback().CallBack_AlarmMessage(recorder.getUserid(), 32, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.wvr_alarm_channel, 3, "Yard" + motion), text(screen.get(), R.id.alarm_item));
        NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(bar).getNotification(1514));
        screen.pause().stop().destroy();

        // Once the screen is closed, an alarm on channel 1 posts notification 1514 with the name
        // Gate, starts AlarmNotifytionActivity with channel 1 and is stored. Two stored alarms
        // means that the one shown on the screen was saved too.
        wvrCallback().CallBack_AlarmMessage(recorder.getUserid(), 32, 1);
        assertTrue(shadowOf(bar).getNotification(1514).tickerText.toString().endsWith("Gate" + motion));
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmNotifytionActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(1, alarm.getIntExtra("channel", -1));
        assertEquals(2, recorder.queryMessageList(app, 3).size());
    }
}
