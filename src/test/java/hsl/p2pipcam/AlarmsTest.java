/*
 * Drives the app through camera alarms and checks each visible outcome: the stored message and its
 * JPEG picture, the status-bar notification, the alarm or doorbell screen, and the path from the
 * message list to the picture viewer. Each test starts the device side through AppCase.start and
 * waits for its cameras to come online. It then calls DeviceManager.CallBack_AlarmMessage as the
 * camera SDK would. Screens the app opens are rebuilt from the intent it really sent, so a wrong
 * target class or a missing extra fails the test. Waits go through waitFor and idle, because
 * pictures arrive on camera threads while screens update on the main looper.
 */
package hsl.p2pipcam;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.AlarmNotifytionActivity;
import hsl.p2pipcam.activity.DoorbellNotifytionActivity1;
import hsl.p2pipcam.activity.DoorbellPlayActivity;
import hsl.p2pipcam.activity.PictureViewActivity;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.fragment.MainActivity;
import hsl.p2pipcam.fragment.MessageActivity;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;

import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm from a camera becomes a message with its picture, a notification and the alarm screens. */
public class AlarmsTest extends AppCase {

    /** The online camera, with its first (preview) picture already in. */
    private Device ready(String did, String name, int type) throws Exception {
        start(model(did, name, "123456", type));
        final Device device = online(did);
        // The preview picture is already in before any alarm is raised, so later pictures belong
        // to the alarm.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.getBitmap() != null;
            }
        });
        return device;
    }

    private List<MessageModel> alarms(Device device) {
        // Reads the messages back from storage, so the assertions check what was persisted, not
        // only what a screen shows.
        return device.queryMessageList(app, 3);
    }

    /** The screen the app started last, built with the app's own intent. */
    private <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        // A null from means the app context started the screen, as alarm screens are started. Each
        // getNextStartedActivity call takes one intent, so calls must follow the order in which
        // the app started screens.
        Intent intent = from == null ? shadowOf(app).getNextStartedActivity() : shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void motionAlarmBecomesMessageWithPictureNotificationAndList() throws Exception {
        Device device = ready(LIVING, "Living room", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the message tab and then the first device's messages, so the list is already on
        // screen when the alarm arrives and must refresh by itself.
        main.findViewById(R.id.message_layout).performClick();
        ShadowLooper.idleMainLooper();
        ListView devices = (ListView) main.findViewById(R.id.list_message);
        devices.performItemClick(null, 0, 0);
        final MessageActivity messages = started(main, MessageActivity.class).get();
        // Lets the message screen finish loading before the alarm is raised.
        idle(200);

        // Alarm type 32 is stored with the motion-alarm text, as the assertions below show.
        manager.CallBack_AlarmMessage(device.getUserid(), 32);
        String motion = app.getString(R.string.alerm_motion_alarm);
        final ListView list = (ListView) messages.findViewById(R.id.list_msg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        List<MessageModel> saved = alarms(device);
        assertEquals(1, saved.size());
        MessageModel alarm = saved.get(0);
        assertEquals(motion, alarm.getMessage());
        // A saved picture must begin with 0xFF 0xD8, the JPEG start-of-image marker.
        FileInputStream in = new FileInputStream(alarm.getPath());
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1514);
        assertEquals(R.layout.notification_layout, n.contentView.getLayoutId());
        // Inflates the notification's remote layout so that its text can be read.
        View bar = n.contentView.apply(app, null);
        assertEquals(motion, ((TextView) bar.findViewById(R.id.no_content)).getText().toString());

        Activity screen = started(null, AlarmNotifytionActivity.class).get();
        assertEquals(motion, ((TextView) screen.findViewById(R.id.alarm_message_item)).getText().toString());
        assertEquals("Living room", ((TextView) screen.findViewById(R.id.title_item)).getText().toString());

        // Builds row 0 through the adapter, both to check its thumbnail and to pass it as the
        // clicked view.
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.image_pic)).getDrawable());
        list.performItemClick(row, 0, 0);
        Intent picture = shadowOf(messages).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), picture.getComponent().getClassName());
        // The viewer gets the exact path stored in the message, through the filePath extra.
        assertEquals(alarm.getPath(), picture.getStringExtra("filePath"));
        Activity viewer = Robolectric.buildActivity(PictureViewActivity.class, picture).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.picture_item)).getDrawable());
    }

    @Test
    public void twoCamerasAlarmingAtOnceEachGetTheirOwnPicture() throws Exception {
        start(model(LIVING, "Living room", "123456", 0), model(GARAGE, "Garage", "", 0));
        final Device living = online(LIVING), garage = online(GARAGE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return living.getBitmap() != null && garage.getBitmap() != null;
            }
        });
        // The camera SDK's callback thread is held, so both alarms are raised before any picture arrives.
        final CountDownLatch held = new CountDownLatch(1);
        manager.initSearchDevice(new Object() {
            public void callBackSearchResultData(int type, String id, String name, String ip, int port) throws Exception {
                held.await();
            }
        });
        // The search makes the SDK call the object above on its callback thread, where await
        // blocks until countDown below.
        manager.searchDevice();
        garage.getsnapShot(); // a preview asked for before the alarms
        manager.CallBack_AlarmMessage(living.getUserid(), 32);
        manager.CallBack_AlarmMessage(garage.getUserid(), 32);
        // The callback thread is released only after both alarms are raised.
        held.countDown();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Message paths stay empty until the alarm picture is saved, so this waits for
                // both files.
                return alarms(living).get(0).getPath().length() > 0 && alarms(garage).get(0).getPath().length() > 0;
            }
        });
        // Each file name holds its own camera's id between "_" and "_snap_", for example
        // "_SIM-000001-AAAAA_snap_" for the living room. A picture saved under the other camera's
        // message fails here.
        assertTrue(alarms(living).get(0).getPath().contains("_" + LIVING + "_snap_"));
        assertTrue(alarms(garage).get(0).getPath().contains("_" + GARAGE + "_snap_"));
    }

    @Test
    public void smartCameraTakesTheAlarmPictureTenSecondsLater() throws Exception {
        Device device = ready(SMART, "Smart alarm", 3);
        manager.CallBack_AlarmMessage(device.getUserid(), 32);
        Activity screen = started(null, AlarmNotifytionActivity.class).get();
        final ImageView picture = (ImageView) screen.findViewById(R.id.alarm_image);
        // After 300 ms a type-3 camera still has no alarm picture, and the stored path is "".
        idle(300);
        // Keeps the current drawable so the alarm picture can be told apart from it.
        final Drawable preview = picture.getDrawable();
        assertEquals("", alarms(device).get(0).getPath());

        // Advances the looper clock by 10 s, so tasks posted with that delay run, including the
        // one that takes the picture.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The picture view must be shown and hold a drawable other than the one seen
                // earlier.
                return picture.getVisibility() == View.VISIBLE && picture.getDrawable() != preview;
            }
        });
        assertTrue(alarms(device).get(0).getPath().endsWith(".jpg"));
    }

    @Test
    public void doorbellRingsAgainAfterAnsweringAndAfterHangingUp() throws Exception {
        Device device = ready(DOORBELL, "Doorbell", 9);
        // Alarm type 41 on a type-9 device opens the doorbell ring screen, shown with the
        // doorbell-alarm text below.
        manager.CallBack_AlarmMessage(device.getUserid(), 41);
        ActivityController<DoorbellNotifytionActivity1> ring = started(null, DoorbellNotifytionActivity1.class);
        // Answering must start the call screen and finish the ring screen.
        ring.get().findViewById(R.id.doorbell_answer_btn).performClick();
        ActivityController<DoorbellPlayActivity> call = started(ring.get(), DoorbellPlayActivity.class);
        assertTrue(ring.get().isFinishing());
        // Runs the ring screen's teardown, as a real finish would, before the second ring arrives.
        ring.pause().stop().destroy();
        assertTrue(device.isPlaying());
        call.pause().stop().destroy();

        // A second ring must open the ring screen again, so the first call's teardown must not
        // leave a call marked as ongoing.
        manager.CallBack_AlarmMessage(device.getUserid(), 41);
        ring = started(null, DoorbellNotifytionActivity1.class);
        assertEquals(app.getString(R.string.doorbell_alarm),
                ((TextView) ring.get().findViewById(R.id.doorbell_message_item)).getText().toString());
        ring.get().findViewById(R.id.doorbell_hang_up_btn).performClick();
        assertTrue(ring.get().isFinishing());
        ring.pause().stop().destroy();
        // After hanging up, both the global calling flag and this doorbell's entry are false.
        // AppCase resets these statics before each test because they outlive a test.
        assertFalse(DeviceManager.isDoorBellCalling);
        assertFalse(DeviceManager.doorBellAlarmMap.get(DOORBELL));
    }
}
