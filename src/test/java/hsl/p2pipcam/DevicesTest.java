/*
 * Covers adding, listing, connecting, refreshing and deleting devices and changing a camera's
 * user, through the main, add, edit and user settings screens. main() builds the main screen into
 * mainController, which @After destroys; restart() destroys it and the service and starts a fresh
 * app from the same database. waitForRow renders each row through the adapter and compares name,
 * status and whether the camera's bitmap is shown, as a pipe-joined string. handles() and
 * reopened() compare the SDK handles of the devices before and after an action to prove that each
 * was opened again.
 */
package hsl.p2pipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.DeviceAddActivity;
import hsl.p2pipcam.activity.DeviceEditActivity;
import hsl.p2pipcam.activity.SettingUserActivity;
import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.fragment.MainActivity;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.store.DeviceDao;
import hsl.p2pipcam.store.MessageDao;
import hsl.p2pipcam.util.FileHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding, listing, connecting, refreshing, the user and deleting devices. */
public class DevicesTest extends AppCase {
    /**
     * Set by main() and cleared by restart(), so closeMain never destroys the same screen twice.
     */
    private ActivityController<MainActivity> mainController;

    @After
    public void closeMain() {
        if (mainController != null) {
            mainController.destroy();
        }
    }

    @Test
    public void addedCameraIsListedOnlineWithPictureAndSurvivesRestart() throws Exception {
        // The cached snapshot is deleted so the picture checked below must come from this run.
        File cached = new File(FileHelper.IMAGE_FIRST + LIVING + ".jpg");
        cached.delete();
        start();
        MainActivity main = main();
        Intent addIntent = click(main, R.id.add_devices);
        DeviceAddActivity add = open(DeviceAddActivity.class, addIntent);
        fill(add, LIVING, "Hall", "admin", "123456");
        add.findViewById(R.id.fun_item).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The add screen and the main screen are built separately, so the add screen's result is
        // handed to main by the test.
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitForRow(main, "Hall|Online|picture");
        Bitmap picture = BitmapFactory.decodeFile(cached.getPath());
        assertEquals(320, picture.getWidth());
        // Masking with 0xF0F0F0 keeps the high four bits of each channel and drops alpha, so small
        // compression errors pass: 0x33 & 0xF0 = 0x30, 0x66 & 0xF0 = 0x60, 0xCC & 0xF0 = 0xC0.
        assertEquals(0x3060C0, picture.getPixel(5, 5) & 0xF0F0F0); // the camera's colour #3366CC

        // After the restart the device comes back from the database and must connect again.
        restart(); // name, user and password come back from the database: listed and Online again
        waitForRow(main(), "Hall|Online|picture");
    }

    @Test
    public void emptyIdIsRefusedAndLanSearchFillsIdAndType() throws Exception {
        start();
        DeviceAddActivity add = open(DeviceAddActivity.class, click(main(), R.id.add_devices));
        // An empty ID is refused with a toast, and nothing is stored.
        add.findViewById(R.id.fun_item).performClick();
        assertEquals(add.getString(R.string.device_add_id_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(DeviceDao.getInstance(app).queryDevices().isEmpty());

        // The LAN search fills its list asynchronously; eight found devices are expected.
        add.findViewById(R.id.device_search_btn).performClick();
        final ListView found = (ListView) add.findViewById(R.id.device_search_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found.getCount() == 8;
            }
        });
        // Picking the third found device fills ID and name from the search.
        found.performItemClick(null, 2, 2);
        assertEquals(SMART, text(add, R.id.device_id_edt));
        assertEquals("Smart alarm", text(add, R.id.device_name_edt));
        ((EditText) add.findViewById(R.id.device_pwd_edt)).setText("123456");
        add.findViewById(R.id.fun_item).performClick();
        // The stored type is the one the search reported for that device, here 3.
        assertEquals(3, DeviceDao.getInstance(app).queryDevices().get(0).getDeviceType());
    }

    @Test
    public void wrongPasswordAndUnknownIdShowTheirStatus() throws Exception {
        // A wrong password and an unknown ID each give their own status text, and neither row has
        // a picture.
        start(model(LIVING, "Living room", "wrong", 0), model("SIM-999999-ZZZZZ", "Nowhere", "123456", 0));
        MainActivity main = main();
        waitForRow(main, "Living room|Wrong user or password|");
        waitForRow(main, "Nowhere|Invalid ID|");
    }

    @Test
    public void offlineDeviceIsRetriedAndReopenedWhenTapped() throws Exception {
        start(model(PORCH, "Porch", "123456", 0));
        MainActivity main = main();
        waitForRow(main, "Porch|Offline|");
        final Device device = manager.getDevice(PORCH);
        final long first = device.getUserid();
        // A new handle together with status 9 shows the list has reopened the device; the timeout
        // of 4000 ms leaves room for two retries.
        waitFor(new Callable<Boolean>() { // the list's retry loop reopens it every 2 s
            public Boolean call() {
                return device.getUserid() != first && device.getStatus() == 9;
            }
        }, 4000);
        long retried = device.getUserid();
        ListView list = (ListView) main.findViewById(R.id.list_devices);
        // Tapping an offline row reopens it at once with a new handle and starts no screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(device.getUserid() != retried);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void refreshButtonAndPullReopenEveryDevice() throws Exception {
        // The second camera has an empty password, which still connects.
        start(model(LIVING, "Living room", "123456", 0), model(GARAGE, "Garage", "", 0));
        MainActivity main = main();
        online(LIVING);
        online(GARAGE);
        long[] handles = handles();
        // The refresh button reopens every device; reopened waits for new handles and for the
        // button to show again.
        main.findViewById(R.id.refresh_btn).performClick();
        handles = reopened(main, handles);
        ListView list = (ListView) main.findViewById(R.id.list_devices);
        // A drag from y 10 to y 200 on the list is the pull that also reopens every device.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200));
        reopened(main, handles);
    }

    @Test
    public void emptyPasswordDialogLeadsToUserSettingsAndTheCameraTakesTheNewPassword() throws Exception {
        start(model(GARAGE, "Garage", "", 0));
        MainActivity main = main();
        online(GARAGE);
        ListView list = (ListView) main.findViewById(R.id.list_devices);
        // Tapping a camera with an empty password shows a dialog instead of playing.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.user_empty_pwd_lable), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button starts the user settings screen, which shows the camera's user.
        final SettingUserActivity user = open(SettingUserActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("admin", text(user, R.id.user_edt));
        ((EditText) user.findViewById(R.id.pwd_edt)).setText("s3cret");
        user.findViewById(R.id.fun_item).performClick();
        assertFalse(user.isFinishing()); // until the camera answers
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return user.isFinishing();
            }
        });
        assertEquals(user.getString(R.string.setting_user_success), ShadowToast.getTextOfLatestToast());
        // The new password is stored only after the camera has accepted it.
        assertEquals("s3cret", DeviceDao.getInstance(app).queryDevices().get(0).getPassword());

        restart(); // the camera keeps the new password
        // A fresh start connects with the new password, so the camera kept it.
        waitForRow(main(), "Garage|Online|picture");
    }

    @Test
    public void editScreenDeletesDeviceWithItsMessages() throws Exception {
        start(model(LIVING, "Living room", "123456", 0), model(WVR, "Recorder", "123456", 1));
        MainActivity main = main();
        // An alarm of type 32 for the living room camera stores one message that deleting the
        // device must remove.
        manager.CallBack_AlarmMessage(online(LIVING).getUserid(), 32);
        long recorder = online(WVR).getUserid();
        assertEquals(1, MessageDao.getInstance(app).queryMessage(LIVING).size());
        DeviceEditActivity edit = open(DeviceEditActivity.class, click(main, R.id.edit_btn));
        ListView list = (ListView) edit.findViewById(R.id.device_edit_list);
        assertEquals(2, list.getCount());
        // Deleting the first row removes the device from the manager, the database and its
        // messages, and sets the OK result.
        delete(list, 0);
        assertEquals(1, list.getCount());
        assertNull(manager.getDevice(LIVING));
        List<DeviceModel> stored = DeviceDao.getInstance(app).queryDevices();
        assertEquals(1, stored.size());
        assertEquals(WVR, stored.get(0).getDevID());
        assertTrue(MessageDao.getInstance(app).queryMessage(LIVING).isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        delete(list, 0); // a recorder's connection is closed as well
        assertEquals(0, list.getCount());
        // After the recorder is deleted the SDK answers -1 for its old handle.
        assertEquals(-1, DeviceSDK.getSnapShot(recorder));
    }

    /**
     * Taps the row, picks the fourth item of the device dialog and confirms; idling lets the
     * posted work finish.
     */
    private static void delete(ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private MainActivity main() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // 1100 ms of idling lets the main screen's first work run before the test reads its list.
        idle(1100);
        return mainController.get();
    }

    /** Stops the app as the system would (main screen, BridgeService, singletons) and starts it again. */
    private void restart() throws Exception {
        mainController.destroy();
        mainController = null;
        service.destroy();
        freshApp();
        start();
    }

    /**
     * Clicks the view and returns the next intent the activity started, or null if none.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The intent must target the expected screen before it is built from that intent.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void fill(Activity a, String id, String name, String user, String pwd) {
        ((EditText) a.findViewById(R.id.device_id_edt)).setText(id);
        ((EditText) a.findViewById(R.id.device_name_edt)).setText(name);
        ((EditText) a.findViewById(R.id.device_user_edt)).setText(user);
        ((EditText) a.findViewById(R.id.device_pwd_edt)).setText(pwd);
    }

    /** Waits until a row of the main screen's list reads name|status|(picture). */
    private static void waitForRow(final MainActivity main, final String expected) throws Exception {
        // Rows are built with getView(i, null, list) on each poll, so they show the adapter's
        // current data whether or not the list has been laid out.
        final ListView list = (ListView) main.findViewById(R.id.list_devices);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    String text = ((TextView) row.findViewById(R.id.device_name_item)).getText() + "|"
                            + ((TextView) row.findViewById(R.id.device_status_item)).getText() + "|"
                            + (isPicture(row, (Device) list.getItemAtPosition(i)) ? "picture" : "");
                    // Matching any row means the order of the devices does not matter.
                    if (text.equals(expected)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The row shows the camera's picture (not the placeholder). */
    private static boolean isPicture(View row, Device device) {
        View image = row.findViewById(R.id.device_img_item);
        // The row shows a picture only when its background is the very bitmap the device holds,
        // compared by identity; a placeholder or a copy does not count.
        return device.getBitmap() != null && image.getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getBackground()).getBitmap() == device.getBitmap();
    }

    private long[] handles() {
        List<Device> devices = manager.getDeviceList();
        // Handles are stored in the manager's list order, which reopened compares index by index.
        long[] handles = new long[devices.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = devices.get(i).getUserid();
        }
        return handles;
    }

    /** Waits until every device has a handle other than before, is Online, and the refresh has ended. */
    private long[] reopened(final MainActivity main, final long[] before) throws Exception {
        // The list is taken once and compared by position with before, so its order and size must
        // not change while waiting.
        final List<Device> devices = manager.getDeviceList();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < before.length; i++) {
                    // Each device needs a handle different from before and status 100 before the
                    // check moves on.
                    if (devices.get(i).getUserid() == before[i] || devices.get(i).getStatus() != 100) {
                        return false;
                    }
                }
                // The refresh button is shown again only when the refresh has ended.
                return main.findViewById(R.id.refresh_btn).getVisibility() == View.VISIBLE;
            }
        });
        return handles();
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Both times are now, and x is fixed at 50; only the action and y differ between the down
        // and up events.
        return MotionEvent.obtain(now, now, action, 50, y, 0);
    }
}
