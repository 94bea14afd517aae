/*
 * Covers a camera's alias and Wi-Fi settings screens, each reached as a user would: openSetting
 * builds the device edit screen, taps the first device, picks an item in its dialog and builds the
 * screen from the started intent. Each test first starts the app with the LIVING camera and waits
 * for it to be online. The values the screens show come back from the camera asynchronously, so
 * the helpers poll with waitFor until a field reads as expected before asserting the rest. Saving
 * finishes the screen with a success toast, and reopening the screen shows what the camera now
 * holds.
 */
package hsl.p2pipcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.activity.DeviceEditActivity;
import hsl.p2pipcam.activity.SettingAliasActivity;
import hsl.p2pipcam.activity.SettingWifiActivity;
import hsl.p2pipcam.bean.WifiModel;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.store.DeviceDao;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A camera's alias and Wi-Fi settings, opened from the device edit screen. */
public class CameraSettingsTest extends AppCase {

    @Test
    public void aliasIsShownSavedOnTheCameraAndRenamesTheDevice() throws Exception {
        start(model(LIVING, "Living room", "123456", 0));
        online(LIVING);
        Activity alias = openSetting(0, SettingAliasActivity.class);
        // The alias field fills from the camera, so the test waits for the camera's name before
        // editing it.
        waitForText(alias, R.id.camera_alias_edt, "Living room");
        ((EditText) alias.findViewById(R.id.camera_alias_edt)).setText("Hall");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the load's timeout keeps the edit
        assertEquals("Hall", text(alias, R.id.camera_alias_edt));
        // Saving sends the alias to the camera; the screen finishes only after the camera answers.
        alias.findViewById(R.id.fun_item).performClick();
        waitForFinish(alias);
        assertEquals(alias.getString(R.string.alias_setting_success), ShadowToast.getTextOfLatestToast());
        // The saved alias also renames the stored device.
        assertEquals("Hall", DeviceDao.getInstance(app).queryDevices().get(0).getDevName());
        // A fresh settings screen loads the alias from the camera again, which must now be Hall.
        waitForText(openSetting(0, SettingAliasActivity.class), R.id.camera_alias_edt, "Hall");
    }

    @Test
    public void wifiScanPickAndSaveReachTheCamera() throws Exception {
        start(model(LIVING, "Living room", "123456", 0));
        online(LIVING);
        Activity wifi = openSetting(1, SettingWifiActivity.class);
        // The camera's current network is loaded first: its SSID, channel and security.
        waitForWifi(wifi, "HomeNet", "6", "WPA2_PSK(AES)");
        assertEquals("127.0.0.1:81", text(wifi, R.id.wifi_ip_item));

        // Starts the camera's scan; the rows arrive later, so the test polls the child count.
        wifi.findViewById(R.id.manager_wifi_btn).performClick();
        final ListView scan = (ListView) wifi.findViewById(R.id.wifi_listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scan.getChildCount() == 3; // every row shows inside the ScrollView
            }
        });
        // Rows are read from laid-out children, so the index matches the scan order.
        assertEquals("Office", ((TextView) scan.getChildAt(1).findViewById(R.id.wifi_ssid_item)).getText().toString());
        scan.performItemClick(scan.getChildAt(2), 2, 2); // Guest, open
        assertEquals(View.GONE, wifi.findViewById(R.id.wifi_pwd_view).getVisibility());
        scan.performItemClick(scan.getChildAt(1), 1, 1); // Office, WPA_PSK(AES)
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.wifi_pwd_view).getVisibility());
        // The three fields are joined with | so one assertion checks name, channel and security
        // together.
        assertEquals("Office|11|WPA_PSK(AES)", text(wifi, R.id.wifi_tv_name) + "|" + text(wifi, R.id.wifi_chanal)
                + "|" + text(wifi, R.id.wifi_tv_safe));
        ((EditText) wifi.findViewById(R.id.wifi_edit_pwd)).setText("office-key");
        // Saving sends the chosen network and password to the camera; the test waits for the
        // screen to finish.
        wifi.findViewById(R.id.fun_item).performClick();
        waitForFinish(wifi);
        assertEquals(wifi.getString(R.string.wifi_set_success), ShadowToast.getTextOfLatestToast());

        Activity again = openSetting(1, SettingWifiActivity.class);
        // Reopening shows the network the camera now holds.
        waitForWifi(again, "Office", "11", "WPA_PSK(AES)");
        Field model = SettingWifiActivity.class.getDeclaredField("wifiModel"); // as the camera holds it
        model.setAccessible(true);
        // After the save the camera reports the network as enabled, with value 1.
        assertEquals(1, ((WifiModel) model.get(again)).getEnable());
    }

    @Test
    public void emptyChannelOnlyShowsTheChannelMessage() throws Exception {
        start(model(LIVING, "Living room", "123456", 0));
        online(LIVING);
        Activity wifi = openSetting(1, SettingWifiActivity.class);
        waitForWifi(wifi, "HomeNet", "6", "WPA2_PSK(AES)");
        ((EditText) wifi.findViewById(R.id.wifi_chanal)).setText("");
        // With an empty channel the save only shows the channel message.
        wifi.findViewById(R.id.fun_item).performClick();
        idle(300);
        assertEquals(wifi.getString(R.string.wifi_channel_show), ShadowToast.getTextOfLatestToast());
        // The screen stays open, so nothing was sent to the camera.
        assertFalse(wifi.isFinishing());
    }

    @Test
    public void localButtonListsThisPhonesNetworksWithTheirSecurity() throws Exception {
        start(model(LIVING, "Living room", "123456", 0));
        online(LIVING);
        WifiManager phone = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two networks of the phone; channels follow the standard Wi-Fi mapping: 2437 MHz gives
        // (2437 - 2407) / 5 = 6 and 5180 MHz gives (5180 - 5000) / 5 = 36.
        shadowOf(phone).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Flat", "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:01:02", "[ESS]", -70, 5180)));
        Activity wifi = openSetting(1, SettingWifiActivity.class);
        // The local button fills the list from the phone's scan results at once, so the count is
        // asserted without waiting.
        wifi.findViewById(R.id.local_manager_wifi_btn).performClick();
        final ListView list = (ListView) wifi.findViewById(R.id.wifi_listview);
        assertEquals(2, list.getCount());
        // performItemClick is given no view, so the selection uses only the position.
        list.performItemClick(null, 0, 0);
        // A capability string with WPA2-PSK and CCMP is shown as WPA2_PSK(AES), and a secured
        // network shows the password field.
        assertEquals("Flat|6|WPA2_PSK(AES)", text(wifi, R.id.wifi_tv_name) + "|" + text(wifi, R.id.wifi_chanal)
                + "|" + text(wifi, R.id.wifi_tv_safe));
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.wifi_pwd_view).getVisibility());
        list.performItemClick(null, 1, 1);
        // Cafe's capabilities list only [ESS], so it is treated as open and the password field is
        // hidden.
        assertEquals(View.GONE, wifi.findViewById(R.id.wifi_pwd_view).getVisibility());
        assertEquals("36", text(wifi, R.id.wifi_chanal));

        wifi.findViewById(R.id.manager_wifi_btn).performClick(); // the camera's scan replaces the phone's
        // The SDK's static executor is read by reflection; waiting on an empty task submitted
        // after the scan request lets earlier work on it run first.
        Field events = DeviceSDK.class.getDeclaredField("events");
        events.setAccessible(true);
        ((ExecutorService) events.get(null)).submit(new Runnable() {
            public void run() {
            }
        }).get(); // the camera's reply has come on the SDK's thread
        // The screen lays the list out (a row above it moved) before the reply reaches the screen.
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three rows means the camera's scan has replaced the phone's two.
                return list.getCount() == 3;
            }
        });
        // The rows now hold WifiModel items from the camera.
        assertEquals("HomeNet", ((WifiModel) list.getItemAtPosition(0)).getSsid());
    }

    /** Opens the edit screen, taps the first device and picks the setting (0 alias, 1 Wi-Fi). */
    private static Activity openSetting(int item, Class<? extends Activity> screen) {
        // Starting from the edit screen is the path the app takes to these settings.
        DeviceEditActivity edit = Robolectric.buildActivity(DeviceEditActivity.class).setup().get();
        ((ListView) edit.findViewById(R.id.device_edit_list)).performItemClick(null, 0, 0);
        // Item 0 opens the alias screen and item 1 the Wi-Fi screen, as the callers pass them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The settings screen finds its camera through the did extra.
        assertEquals(LIVING, intent.getStringExtra("did"));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Polls until the view's text equals the expected string.
     */
    private static void waitForText(final Activity a, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    private static void waitForWifi(Activity a, String ssid, String channel, String security) throws Exception {
        // Only the SSID is waited for; channel and security are asserted right after, so they must
        // be shown together with it.
        waitForText(a, R.id.wifi_tv_name, ssid);
        assertEquals(channel, text(a, R.id.wifi_chanal));
        assertEquals(security, text(a, R.id.wifi_tv_safe));
    }

    /**
     * Polls until the screen is finishing, which the save paths reach only after the camera's
     * answer.
     */
    private static void waitForFinish(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }
}
