/*
 * Drives MainActivity under Robolectric through its start-up, tab switching, settings check boxes
 * and key handling, with cameras supplied through the AppCase helpers start and model. Each test
 * assigns controller, and closeMain destroys it after the test. The tests judge only outcomes the
 * app leaves behind: the service started or stopped, tab text colours and page visibility, the
 * fields of the posted notification, toasts and DeviceManager.isBackgroundRunning.
 */
package hsl.p2pipcam;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.fragment.MainActivity;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.service.BridgeService;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the main screen: its tabs, the settings switches and its keys. */
public class MainScreenTest extends AppCase {
    /**
     * TABS and TEXTS are parallel arrays: index i in both is the same tab, in the order device,
     * message, scene, setting. assertSelected also takes i as the page index inside R.id.content,
     * so all three orders must match.
     */
    private static final int[] TABS = {R.id.device_layout, R.id.message_layout, R.id.scene_layout, R.id.setting_layout};
    private static final int[] TEXTS = {R.id.device_text, R.id.message_text, R.id.scene_text, R.id.setting_text};

    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        controller.destroy();
    }

    @Test
    public void startsTheServiceAndSwitchesTabsKeepingTheirPages() throws Exception {
        // setup() runs the activity through create, start and resume, and the BridgeService start
        // is recorded during that call, which is why it is read before anything else.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(BridgeService.class.getName(), service.getComponent().getClassName());
        // Here the camera is started after the activity exists, so its row must reach an already
        // built list.
        start(model(LIVING, "Living room", "123456", 0));
        idle(1100);
        final ListView list = (ListView) main.findViewById(R.id.list_devices);
        // The status is read from a freshly built row, so the check does not depend on the list
        // having been laid out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1 && "Online".equals(((TextView) list.getAdapter().getView(0, null, list)
                        .findViewById(R.id.device_status_item)).getText().toString());
            }
        });
        assertSelected(main, 0);

        // The order 1, 2, 3, 0 visits every tab and ends back on the device tab, so the checks
        // below run on a page that has been hidden and shown again.
        for (int tab : new int[]{1, 2, 3, 0}) {
            main.findViewById(TABS[tab]).performClick();
            idle(100);
            assertSelected(main, tab);
        }
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.content);
        // Child 2 of content still carries the scene title after the switches, which shows that
        // pages stay as children and only change visibility.
        assertEquals(main.getString(R.string.tab_scene),
                ((TextView) pages.getChildAt(2).findViewById(R.id.title_item)).getText().toString());
        // The same ListView object is found again with its row, so returning to the tab did not
        // rebuild its page.
        assertSame(list, main.findViewById(R.id.list_devices));
        assertEquals(1, list.getCount());
    }

    @Test
    public void settingsSwitchesTurnOffAlarmSoundAndScreen() throws Exception {
        start(model(LIVING, "Living room", "123456", 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.setting_layout).performClick();
        idle(100);
        CheckBox bell = (CheckBox) main.findViewById(R.id.alarm_bell_cbx);
        CheckBox dialog = (CheckBox) main.findViewById(R.id.alarm_dialog_cbx);
        // Both boxes start checked, so one click each turns the alarm sound and the alarm dialog
        // off.
        assertTrue(bell.isChecked() && dialog.isChecked());
        bell.performClick();
        dialog.performClick();

        // The alarm arrives after both switches are off: notification 1514 must carry no sound but
        // still a vibrate pattern, and no activity may be started.
        manager.CallBack_AlarmMessage(online(LIVING).getUserid(), 32);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1514);
        assertNull(n.sound);
        assertNotNull(n.vibrate);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuExitBackTwiceAndLocaleChange() throws Exception {
        start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The menu key and the setting tab's exit button must each show the exit dialog.
        // assertExitDialog dismisses every dialog it checks, so the second check sees a newly
        // shown dialog and not the first one.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertExitDialog(main);
        main.findViewById(R.id.setting_layout).performClick();
        idle(100);
        main.findViewById(R.id.exit_btn).performClick();
        assertExitDialog(main);

        // The first back press only shows a toast and leaves the app in the foreground.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.main_show_back), ShadowToast.getTextOfLatestToast());
        assertFalse(DeviceManager.isBackgroundRunning);
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS); // the device's time, whatever its clock shows
        // After 3.1 s of looper time, this press counts as a new first press, so the flag stays
        // false. The third press comes with no time between and sets it, yet the activity is not
        // finished.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(DeviceManager.isBackgroundRunning);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(DeviceManager.isBackgroundRunning);
        assertFalse(main.isFinishing());

        // A locale change finishes the activity and stops BridgeService.
        app.sendBroadcast(new Intent(MainActivity.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals(BridgeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static void assertExitDialog(MainActivity main) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.exit_chenxu_show), shadowOf(dialog).getMessage());
        dialog.dismiss();
    }

    /** Only the tab's text is highlighted and only its page shows. */
    private static void assertSelected(MainActivity main, int tab) {
        // Both colours come from resources so that the comparison matches whatever the theme
        // defines.
        int highlight = main.getResources().getColor(R.color.tab_text_color);
        int white = main.getResources().getColor(R.color.color_white);
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.content);
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(i == tab ? highlight : white, ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
            // Indexes with no page in content are skipped, so the check holds before every tab's
            // page has been added.
            if (i < pages.getChildCount()) {
                assertEquals(i == tab, pages.getChildAt(i).getVisibility() == View.VISIBLE);
            }
        }
    }
}
