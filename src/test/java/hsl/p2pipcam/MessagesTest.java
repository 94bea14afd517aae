/*
 * Exercises the message screens. These are MessageActivity, reached from the main screen's message
 * tab, with its alarm, video and picture lists and the camera's own recordings list; the record
 * player; and WvrMessageActivity. Helpers create messages through the Device and manager APIs and
 * then wait on MessageDao or on list counts, since the lists fill from work done off the main
 * thread. Each test opens screens from the intents the app itself started, and finds views on
 * MessageActivity's visible tab through shown.
 */
package hsl.p2pipcam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.DevicePlayRecordActivity;
import hsl.p2pipcam.activity.PictureViewActivity;
import hsl.p2pipcam.activity.WvrMessageActivity;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.fragment.MainActivity;
import hsl.p2pipcam.fragment.MessageActivity;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.listener.RecorderListener;
import hsl.p2pipcam.store.MessageDao;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message screens, with the alarms, pictures and videos that the app made itself. */
public class MessagesTest extends AppCase {

    /**
     * Built on the first tapInMessageTab and reused by later taps in the same test. JUnit makes a
     * new instance for each test, so it starts out null every time.
     */
    private MainActivity main;

    /** Taps the device in the main screen's message tab and gives the intent the app started. */
    private Intent tapInMessageTab(String did) throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        main.findViewById(R.id.message_layout).performClick();
        // Lets the tab switch and the list fill run before the rows are read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.list_message);
        // Every row whose device id matches is clicked. If none matches, no activity starts and
        // null is returned.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Device) list.getItemAtPosition(i)).getDeviceModel().getDevID().equals(did)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    private MessageActivity openMessages(String did) throws Exception {
        return Robolectric.buildActivity(MessageActivity.class, tapInMessageTab(did)).setup().get();
    }

    /** The view with this id on the tab shown now (the three tabs use the same ids). */
    private static View shown(Activity screen, int id) {
        // Idles first so that a tab click made just before has taken effect. Gives the id's view
        // from the first visible page, or null when no page is visible.
        ShadowLooper.idleMainLooper();
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }

    /**
     * Waits for an exact count, so it also stops tests that expect fewer rows than the list ends
     * up with.
     */
    private static ListView rows(final View list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) list).getCount() == count;
            }
        });
        return (ListView) list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays the list out anew, as when the screen around it changes; a list changed without notice throws. */
    private static void layout(ListView list) {
        // Moving the right edge by one pixel gives the list new bounds, which makes layout
        // actually run instead of being skipped.
        list.layout(list.getLeft(), list.getTop(), list.getRight() + 1, list.getBottom());
    }

    /** Waits, without running the looper, until the camera SDK's thread has done what was posted to it. */
    private void sdkDone() throws Exception {
        // The search is queued after anything posted to the SDK before it, so its callback marks
        // that earlier work as done. The latch waits in real time for at most 5 seconds while the
        // main looper is not run, so results handed back to the main thread are still pending when
        // this returns.
        final CountDownLatch done = new CountDownLatch(1);
        manager.initSearchDevice(new Object() {
            public void callBackSearchResultData(int type, String id, String name, String ip, int port) {
                done.countDown();
            }
        });
        manager.searchDevice();
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** The newer of the two rows is on top; its line reads the tab's label and its time. */
    private ListView newestFirst(Activity screen, int label) throws Exception {
        // Exactly two rows are expected. The line of the top row is the label string followed by
        // its time formatted as yyyy-MM-dd HH:mm:ss.
        ListView list = rows(shown(screen, R.id.list_msg), 2);
        MessageModel top = (MessageModel) list.getItemAtPosition(0);
        assertTrue(top.getTime() > ((MessageModel) list.getItemAtPosition(1)).getTime());
        assertEquals(app.getString(label) + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(top.getTime())),
                text(list.getAdapter().getView(0, null, list), R.id.event_item));
        return list;
    }

    /** The camera once online with its first snapshot, which its pictures are taken of. */
    private Device withPicture(String did) throws Exception {
        // Pictures and alarms use the device's current bitmap, so callers wait here until the
        // first one is there.
        final Device device = manager.getDevice(did);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.getBitmap() != null;
            }
        });
        return device;
    }

    /** A camera alarm as the SDK reports it; waits until the alarm's picture is stored with it. */
    private void alarm(Device device) throws Exception {
        final String did = device.getDeviceModel().getDevID();
        // index is the number of stored messages of type 3 before this alarm. The wait relies on
        // the new alarm being at that position in queryMessage's result, and on its path being
        // filled in once its picture is saved.
        final int index = MessageDao.getInstance(app).queryMessage(did, 3).size();
        manager.CallBack_AlarmMessage(device.getUserid(), 32);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MessageDao.getInstance(app).queryMessage(did, 3).get(index).getPath().length() > 0;
            }
        });
        // Leaves real time between this message and the next one, so their timestamps differ, as
        // the comment on picture explains.
        idle(40);
    }

    /*
     * The app stamps its messages with System.currentTimeMillis, which here is the real clock (it
     * follows the looper only in instrumented packages), so a little real time passes between two.
     */
    private void picture(Device device) throws Exception {
        device.capturePicture(app);
        idle(40);
    }

    private String video(Device device) throws Exception {
        // startRecordVideo gives the file path that saveVideoMessage needs. One 100-byte chunk is
        // written between start and stop, and the path is returned so that tests can match the
        // viewer intent against it.
        String path = device.startRecordVideo(app, 320, 240);
        device.writeVideoData(new byte[100], 100, 0);
        device.stopRecordVideo();
        device.saveVideoMessage(app, path);
        idle(40);
        return path;
    }

    @Test
    public void messageTabOpensTheDeviceWithItsThreeListsNewestFirst() throws Exception {
        // Two messages of each kind, so newestFirst can check the order in every list.
        start(model(LIVING, "Living room", "123456", 0));
        Device living = withPicture(LIVING);
        alarm(living);
        alarm(living);
        picture(living);
        picture(living);
        video(living);
        video(living);
        Intent intent = tapInMessageTab(LIVING);
        ListView devices = (ListView) main.findViewById(R.id.list_message);
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Living room", text(row, R.id.device_name_item));
        assertEquals(app.getString(R.string.pppp_status_online), text(row, R.id.device_status_item));
        // The device row's image background is a BitmapDrawable, the camera's stored snapshot.
        assertTrue(row.findViewById(R.id.device_img_item).getBackground() instanceof BitmapDrawable);
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();

        ListView alarms = newestFirst(screen, R.string.msg_alarm_lable);
        // The new alarm is stored, and the list is laid out before the main looper is let run. The
        // list must then grow from 2 to 3 rows with a picture in the top row.
        manager.CallBack_AlarmMessage(living.getUserid(), 32); // while the list is shown
        sdkDone();
        layout(alarms);
        rows(alarms, 3);
        row = alarms.getAdapter().getView(0, null, alarms);
        assertTrue(((ImageView) row.findViewById(R.id.image_pic)).getDrawable() instanceof BitmapDrawable);

        // In MessageActivity the message tab holds the videos and the scene tab the pictures, as
        // the labels checked by newestFirst show.
        screen.findViewById(R.id.message_layout).performClick();
        ListView videos = newestFirst(screen, R.string.msg_video_lable);
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + ((MessageModel) videos.getItemAtPosition(0)).getPath(), view.getDataString());
        assertEquals("video/avi", view.getType());

        screen.findViewById(R.id.scene_layout).performClick();
        ListView pictures = newestFirst(screen, R.string.msg_picture_lable);
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(((MessageModel) pictures.getItemAtPosition(0)).getPath(), viewer.getStringExtra("filePath"));
    }

    private static boolean checked(ListView list, int position) {
        // The state is read from a freshly built row, so it reflects the row's model rather than a
        // view built earlier.
        return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.selected_icon)).isChecked();
    }

    @Test
    public void editSelectAllCancelAndDeleteRemoveTheRowsAndTheirFiles() throws Exception {
        start(model(LIVING, "Living room", "123456", 0));
        Device living = withPicture(LIVING);
        picture(living);
        picture(living);
        List<MessageModel> stored = MessageDao.getInstance(app).queryMessage(LIVING, 1);
        // Index 1 of the stored pictures is the newer one. Its message stays in the database while
        // its file is gone.
        new File(stored.get(1).getPath()).delete(); // the newer picture's file is gone
        MessageActivity screen = openMessages(LIVING);
        // The first tab lists alarms, and there are none here. With no rows, edit followed by
        // delete must show no dialog.
        rows(shown(screen, R.id.list_msg), 0);
        shown(screen, R.id.fun_item).performClick();
        shown(screen, R.id.deleted_item).performClick();
        assertNull("an empty list asks nothing", ShadowAlertDialog.getLatestAlertDialog());

        screen.findViewById(R.id.scene_layout).performClick();
        // Both picture rows are listed, including the one whose file is missing.
        ListView list = rows(shown(screen, R.id.list_msg), 2);
        View edit = shown(screen, R.id.fun_item);
        edit.performClick();
        assertEquals(View.VISIBLE, shown(screen, R.id.delete_view).getVisibility());
        shown(screen, R.id.selected_all_item).performClick();
        assertTrue(checked(list, 0) && checked(list, 1));
        // The first click ends edit mode and the second starts it again. The selection made by
        // select-all must not survive.
        edit.performClick();
        edit.performClick();
        assertFalse("cancel clears the selection", checked(list, 0) || checked(list, 1));
        // the older picture is ticked, then its row is reused for the newer one as the list scrolls
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.selected_icon).performClick();
        // Position 1 is the older picture, and position 0 is the newer one with its file deleted.
        // The reused row must show no picture at all rather than keep the older picture's.
        row = list.getAdapter().getView(0, row, list);
        assertTrue(((MessageModel) list.getItemAtPosition(1)).isSelected());
        assertNull(((ImageView) row.findViewById(R.id.image_pic)).getDrawable());

        // Select-all now selects both rows, and the delete button asks for confirmation.
        shown(screen, R.id.selected_all_item).performClick();
        shown(screen, R.id.deleted_item).performClick();
        // AsyncTask work is captured instead of run, so the test decides when the deletion's
        // background part happens.
        final List<Runnable> background = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                background.add(task);
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // the tap starts the deletion
        // Runs the deletion's background part on this thread. Its result is then delivered only
        // when the looper next runs.
        background.get(0).run();
        layout(list); // before the deletion's end is handled
        rows(list, 0);
        assertTrue(MessageDao.getInstance(app).queryMessage(LIVING, 1).isEmpty());
        // Every file is gone after the deletion, including the one that was already missing.
        for (MessageModel m : stored) {
            assertFalse(m.getPath(), new File(m.getPath()).exists());
        }
    }

    /** The videos tab switched to the camera's recordings, once the first answer is listed. */
    private ListView remote(MessageActivity screen) throws Exception {
        // The remote switch on the videos tab swaps the local list for the camera's recordings.
        // The helper waits until the first answer has one row.
        screen.findViewById(R.id.message_layout).performClick();
        shown(screen, R.id.remote_item).performClick();
        return rows(shown(screen, R.id.remote_list_msg), 1);
    }

    /** A finger drags the list down from its top; the list is laid out as the camera answers, then the answer is let in. */
    private void pull(ListView list) throws Exception {
        // The finger goes down 10 px below the list's top and drags to 150 and then 300, over 0,
        // 50 and 100 ms, far enough to count as a pull from the top.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 300, 0));
        // The answer comes in on the SDK's thread. The list is laid out while the answer is still
        // pending, then idle(300) lets it reach the list.
        sdkDone();
        layout(list);
        idle(300);
    }

    @Test
    public void eachPullOnTheCameraListReachesOneDayFurtherBack() throws Exception {
        start(model(LIVING, "Living room", "123456", 0));
        online(LIVING);
        ListView list = remote(openMessages(LIVING));
        assertEquals("rec_0001.h264", ((MessageModel) list.getItemAtPosition(0)).getPath());
        // an answer of two files of which one is lost on the way
        manager.CallBack_RecordFileList(manager.getDevice(LIVING).getUserid(), 2, "rec_lost.h264", "2020-01-01 00:00:00", 1);
        // The counts go 1, then 2, then 2, then 3 over three pulls. Each new file name lands at
        // the end of the list.
        pull(list);
        assertEquals(2, list.getCount());
        assertEquals("rec_0002.h264", ((MessageModel) list.getItemAtPosition(1)).getPath());
        pull(list);
        assertEquals(2, list.getCount());
        pull(list);
        assertEquals(3, list.getCount());
        assertEquals("rec_0003.h264", ((MessageModel) list.getItemAtPosition(2)).getPath());
    }

    /** Opens the player that a tap on the camera's newest recording starts, once it shows a frame. */
    private ActivityController<DevicePlayRecordActivity> play(String did) throws Exception {
        online(did);
        MessageActivity screen = openMessages(did);
        ListView list = remote(screen);
        // Tapping the newest recording must start DevicePlayRecordActivity with the file path and
        // the device id as extras.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(DevicePlayRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((MessageModel) list.getItemAtPosition(0)).getPath(), intent.getStringExtra("filePath"));
        assertEquals(did, intent.getStringExtra("did"));
        ActivityController<DevicePlayRecordActivity> player = Robolectric.buildActivity(
                DevicePlayRecordActivity.class, intent).setup();
        final ImageView video = (ImageView) player.get().findViewById(R.id.video_item);
        // Waits until the player shows a first frame, so callers can read its pixels at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video.getDrawable() != null;
            }
        });
        return player;
    }

    private static int pixel(Activity player) {
        ImageView video = (ImageView) player.findViewById(R.id.video_item);
        // Reads the pixel at (10, 10) of the frame now shown.
        return ((BitmapDrawable) video.getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void tappedCameraRecordingPlaysWithItsPositionUntilClosed() throws Exception {
        start(model(LIVING, "Living room", "123456", 0));
        ActivityController<DevicePlayRecordActivity> player = play(LIVING);
        assertEquals(1048576, player.get().getIntent().getIntExtra("size", 0));
        assertEquals(0xFF3366CC, pixel(player.get()));
        final TextView pos = (TextView) player.get().findViewById(R.id.record_pos_item);
        // Waits until the position has moved past 0%. The text must then equal the progress bar's
        // value, and the value must lie strictly between 0 and 100.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !pos.getText().toString().equals("0%");
            }
        });
        int percent = ((ProgressBar) player.get().findViewById(R.id.record_progress)).getProgress();
        assertEquals(percent + "%", pos.getText().toString());
        assertTrue(percent > 0 && percent < 100);

        player.pause().stop().destroy();
        final List<Integer> after = new ArrayList<Integer>();
        // The listener is registered only after the player is destroyed. Any play position
        // reported during the next 400 ms of looper time fails the test.
        manager.setRecorderListener(new RecorderListener() {
            public void callBackAudioData(long userid, byte[] pcm, int len) {
            }

            public void callBack_RecordPlayPos(long userid, int p) {
                after.add(p);
            }
        });
        idle(400);
        assertEquals("the camera went on playing after the screen closed", 0, after.size());
    }

    @Test
    public void recordingOfThe360CameraShowsItsI420FramesToo() throws Exception {
        start(model(CAM360, "360 camera", "123456", 21));
        ActivityController<DevicePlayRecordActivity> player = play(CAM360);
        int pixel = pixel(player.get());
        // the camera's colour #22AACC, as far as its I420 frames keep it
        assertEquals(0x22, (pixel >> 16) & 0xff, 8);
        assertEquals(0xAA, (pixel >> 8) & 0xff, 8);
        assertEquals(0xCC, pixel & 0xff, 8);
        player.pause().stop().destroy();
    }

    @Test
    public void wvrMessageScreenListsAllItsMessagesNewestFirst() throws Exception {
        // The recorder is created with the model type 1, unlike the cameras above.
        start(model(WVR, "Recorder", "123456", 1));
        Device wvr = withPicture(WVR);
        // The recorder's own callback takes a further argument, 0 here.
        wvrCallback().CallBack_AlarmMessage(wvr.getUserid(), 32, 0);
        idle(40);
        picture(wvr);
        String path = video(wvr);
        Intent intent = tapInMessageTab(WVR);
        assertEquals(WvrMessageActivity.class.getName(), intent.getComponent().getClassName());
        WvrMessageActivity screen = Robolectric.buildActivity(WvrMessageActivity.class, intent).setup().get();
        ListView list = rows(screen.findViewById(R.id.list_message), 3);
        int[] types = new int[3];
        for (int i = 0; i < 3; i++) {
            types[i] = ((MessageModel) list.getItemAtPosition(i)).getMsgType();
        }
        // Messages were made in the order alarm, picture, video. Newest first, their types read 2,
        // 1, 3, and the types 1 and 3 match the picture and alarm queries used elsewhere in this
        // class.
        assertEquals("[2, 1, 3]", Arrays.toString(types));
        assertEquals(app.getString(R.string.alerm_motion_alarm), text(list.getAdapter().getView(2, null, list), R.id.content));
        View video = list.getAdapter().getView(0, null, list);
        assertEquals("Recorder", text(video, R.id.device_name));
        // Here the video opens from a tap on the row's image, not on the whole row.
        video.findViewById(R.id.image_pic).performClick();
        assertEquals("file://" + path, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void wvrPictureRowReusedForAPictureWithoutItsFileShowsAndOpensNothing() throws Exception {
        start(model(WVR, "Recorder", "123456", 1));
        Device wvr = withPicture(WVR);
        picture(wvr);
        picture(wvr);
        // Index 1 is the newer picture, which is listed at position 0.
        new File(MessageDao.getInstance(app).queryMessage(WVR, 1).get(1).getPath()).delete();
        WvrMessageActivity screen = Robolectric.buildActivity(WvrMessageActivity.class, tapInMessageTab(WVR)).setup().get();
        ListView list = rows(screen.findViewById(R.id.list_message), 2);
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.image_pic)).getDrawable());
        // The row built for the older picture, which still has its file, is reused for the newer
        // one. The reused row must drop the older picture, and a tap on its image must start
        // nothing.
        row = list.getAdapter().getView(0, row, list);
        assertNull(((ImageView) row.findViewById(R.id.image_pic)).getDrawable());
        row.findViewById(R.id.image_pic).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
