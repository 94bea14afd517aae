/*
 * Saves three cameras through DeviceDao, builds MainActivity through its full lifecycle, then
 * starts BridgeService by hand with the intent the activity asked for. The steps must run in this
 * order: the cameras must be stored before setup so the activity finds them, and the intent exists
 * only once the activity has run. The main looper is then driven for a while so posted work lands,
 * and the screen is printed: each tab label and one line per device row.
 */
package hsl.p2pipcam;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.fragment.MainActivity;
import hsl.p2pipcam.service.BridgeService;
import hsl.p2pipcam.store.DeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here: mvn -B test -Dtest=StartApp. It plays the
 * host's part only (the cameras the user added earlier, the service start, the looper) and prints
 * what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The cameras a user added on an earlier run; they are in the app's own database.
        String[][] stored = {{"SIM-000001-AAAAA", "Living room", "123456", "0"},
                {"SIM-000007-GGGGG", "360 camera", "123456", "21"}, {"SIM-000008-HHHHH", "Porch", "123456", "0"}};
        for (String[] s : stored) {
            DeviceModel model = new DeviceModel();
            model.setDevID(s[0]);
            model.setDevName(s[1]);
            model.setUsername("admin");
            model.setPassword(s[2]);
            // The fourth column is parsed as the device type, so each entry there must be a plain
            // integer string.
            model.setDeviceType(Integer.parseInt(s[3]));
            DeviceDao.getInstance(RuntimeEnvironment.getApplication()).saveDevice(model);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Robolectric records started services instead of running them, so the intent is taken
        // from the activity's shadow and the service is created and given onStartCommand here.
        Intent started = Shadows.shadowOf(activity).getNextStartedService();
        Robolectric.buildService(BridgeService.class, started).create().startCommand(0, 1);
        // Thirty rounds of a 100 ms idle plus a 100 ms sleep come to about three seconds of looper
        // time and of wall time, which lets other threads deliver results to the main thread.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        System.out.println("=== Main screen ===");
        int[][] tabs = {{R.id.device_text, R.id.device_image}, {R.id.message_text, R.id.message_image},
                {R.id.scene_text, R.id.scene_image}, {R.id.setting_text, R.id.setting_image}};
        // A tab counts as selected only when its current text colour equals this colour exactly.
        int highlight = activity.getResources().getColor(R.color.tab_text_color);
        for (int[] tab : tabs) {
            TextView text = (TextView) activity.findViewById(tab[0]);
            System.out.println("tab: " + text.getText() + (text.getCurrentTextColor() == highlight ? "  [selected]" : ""));
        }
        ListView list = (ListView) activity.findViewById(R.id.list_devices);
        System.out.println("devices: " + list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row, which is then
            // flattened to text.
            System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
        }
    }

    /**
     * Walks the view tree depth first. Each visible TextView adds its text and " | ", so two
     * visible TextViews "A" and "B" give "A | B | ". Only each TextView's own visibility is
     * checked, so one inside a hidden group is still printed. Other leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " | " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
