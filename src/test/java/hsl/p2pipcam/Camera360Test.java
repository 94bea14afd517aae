/*
 * Drives the 360-degree camera's play screen and picture viewer through Robolectric. open() starts
 * the app with one 360 camera, brings it online, taps it in the main list and makes the screen's
 * texture available; tests then wait on the progress layout or the renderer's frame count. The
 * renderer, the viewer's worker and the recorder are read by reflection through field(), so the
 * tests depend on the private field names videoRenderer, videoThread and videoRecorder. Saved
 * pictures and recordings are checked on disk, through MessageDao and through the tabs of the
 * message screen. open() sets main and controller, which the helpers of the same test then share.
 */
package hsl.p2pipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bravocam.p2pipcam.R;

import com.jzfish.NativeFisheye;
import com.jzfish.TextureSurfaceRenderer;

import hsl.p2pipcam.activity.Device360PlayActivity;
import hsl.p2pipcam.activity.PictureViewfor360Activity;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.fragment.MainActivity;
import hsl.p2pipcam.fragment.MessageActivity;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.store.MessageDao;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 360-degree camera's live view, picture and recording. The screen's package is
 * instrumented so that its System.currentTimeMillis (the 12 s of a recording) follows the looper.
 */
@Config(instrumentedPackages = "hsl.p2pipcam.activity")
public class Camera360Test extends AppCase {

    /**
     * Set by open() and read by tap() and messages(), so both helpers need open() to have run
     * first in the same test.
     */
    private MainActivity main;
    /**
     * Kept so a test can later pause, destroy or change the configuration of the same play screen.
     */
    private ActivityController<Device360PlayActivity> controller;

    /** Taps the 360 camera in the device list and plays the host: the screen's texture becomes available. */
    private Device360PlayActivity open() throws Exception {
        start(model(CAM360, "360 camera", "123456", 21));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        online(CAM360);
        // Runs one second of the main looper's posted work before the list is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The intent that the main screen started from the tapped row is what carries the device
        // to the play screen.
        controller = Robolectric.buildActivity(Device360PlayActivity.class, tap(R.id.list_devices)).setup();
        Device360PlayActivity screen = controller.get();
        // The listener is called directly with a 640x480 size, and the later checks on widths and
        // plane lengths are built on that size.
        screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        return screen;
    }

    /**
     * Clicks row 0 with a freshly built row view and returns the activity intent that main started
     * next, or null if nothing was started; reading it also takes it off the shadow's queue.
     */
    private Intent tap(int listId) {
        ListView list = (ListView) main.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Polls until the progress layout is GONE, which the first test ties to frames having reached
     * the renderer.
     */
    private static void firstFrame(final Device360PlayActivity screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.progressLayout).getVisibility() == View.GONE;
            }
        });
    }

    /** The camera's list in a tab of MessageActivity as opened from the main screen's message tab. */
    private ListView messages(int tabId, final int count) throws Exception {
        // The message tab of the main screen has to be shown before its list can be tapped to
        // start MessageActivity.
        main.findViewById(R.id.message_layout).performClick();
        ShadowLooper.idleMainLooper();
        final MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, tap(R.id.list_message)).setup().get();
        screen.findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
        // The fragment now in R.id.content is the tab just clicked; its view is taken once and the
        // list is looked up again on each poll.
        final View tab = screen.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) tab.findViewById(R.id.list_msg)).getCount() == count;
            }
        });
        return (ListView) tab.findViewById(R.id.list_msg);
    }

    /** The fisheye renderer that the screen drew with (the stand-in keeps what it was given). */
    private static TextureSurfaceRenderer renderer(Object screen) throws Exception {
        return (TextureSurfaceRenderer) field(screen, "videoRenderer");
    }

    /**
     * getDeclaredField does not search superclasses, so the field has to be declared in the
     * object's own class; otherwise NoSuchFieldException ends the test.
     */
    private static Object field(Object screen, String name) throws Exception {
        Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    /** Opens the picture viewer as the list does and plays its texture becoming available. */
    private static ActivityController<PictureViewfor360Activity> view(Intent intent) {
        ActivityController<PictureViewfor360Activity> viewer = Robolectric.buildActivity(
                PictureViewfor360Activity.class, intent).setup();
        // The same 640x480 size as the play screen; the viewer's own planes are then sized from
        // the picture it loads.
        viewer.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        return viewer;
    }

    private static void frame(final TextureSurfaceRenderer shown) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than zero frames means the worker has delivered at least one image.
                return shown.getFrameCount() > 0;
            }
        });
    }

    /** Whether the colour is the stand-in 360 camera's (#22AACC), within the rounding of YUV. */
    private static boolean cameraColour(int r, int g, int b) {
        // Each channel must be within 7 of the target; for example a red of 0x28 differs by 6 and
        // passes, while 0x2A differs by 8 and fails.
        return Math.abs(r - 0x22) < 8 && Math.abs(g - 0xAA) < 8 && Math.abs(b - 0xCC) < 8;
    }

    @Test
    public void liveFramesReachTheRendererAndHideTheProgress() throws Exception {
        Device360PlayActivity screen = open();
        // Before any frame arrives the progress layout is still shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressLayout).getVisibility());
        firstFrame(screen);
        TextureSurfaceRenderer renderer = renderer(screen);
        assertTrue(renderer.getFrameCount() > 0);
        assertEquals(640, renderer.getLastWidth());
        // The V plane holds one sample per 2x2 block: 640 * 480 / 4 = 76800 bytes, a quarter of
        // the Y plane.
        assertEquals(640 * 480 / 4, renderer.getLastV().length);
        // Masking with 0xff reads each byte unsigned, and subtracting 128 centres U and V around
        // zero.
        int y = renderer.getLastY()[0] & 0xff, u = (renderer.getLastU()[0] & 0xff) - 128,
                v = (renderer.getLastV()[0] & 0xff) - 128;
        // The coefficients are the standard BT.601 YUV-to-RGB conversion; the int casts truncate
        // toward zero, which the tolerance of cameraColour absorbs.
        assertTrue(cameraColour(y + (int) (1.402f * v), y - (int) (0.344f * u + 0.714f * v), y + (int) (1.772f * u)));
    }

    @Test
    public void pictureButtonSavesAJpegThatThePicturesTabListsButNotWithoutACard() throws Exception {
        // The shutter sound resource is given a 300 ms duration so the shadow media player can
        // prepare it; the shadow rejects data sources it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.photoshutter), new ShadowMediaPlayer.MediaInfo(300, 0));
        Device360PlayActivity screen = open();
        firstFrame(screen);
        screen.findViewById(R.id.qj_picture_item).performClick();
        assertEquals(app.getString(R.string.ptz_takepic_ok), ShadowToast.getTextOfLatestToast());
        // The query with 1 is the one this test reads the saved picture back from.
        List<MessageModel> pictures = MessageDao.getInstance(app).queryMessage(CAM360, 1);
        assertEquals(1, pictures.size());
        byte[] jpeg = Files.readAllBytes(new File(pictures.get(0).getPath()).toPath());
        // Every JPEG starts with the FF D8 start-of-image marker; the two unsigned bytes are
        // combined big-endian.
        assertEquals(0xFFD8, ((jpeg[0] & 0xff) << 8) | (jpeg[1] & 0xff));
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, picture.getWidth());
        // The centre of a 640x480 picture; the ARGB int is split by shifting out 16 and 8 bits and
        // masking each byte.
        int pixel = picture.getPixel(320, 240);
        assertTrue(Integer.toHexString(pixel), cameraColour((pixel >> 16) & 0xff, (pixel >> 8) & 0xff, pixel & 0xff));

        // With the card unmounted a second click must show the card message and must not add a
        // second picture row.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        screen.findViewById(R.id.qj_picture_item).performClick();
        assertEquals(app.getString(R.string.local_picture_show_sd), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MessageDao.getInstance(app).queryMessage(CAM360, 1).size());

        // The scene tab must list exactly the one picture saved above.
        ListView list = messages(R.id.scene_layout, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The list lives in MessageActivity, so its context is the activity whose started intent
        // carries the picture's path.
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(PictureViewfor360Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pictures.get(0).getPath(), intent.getStringExtra("filePath"));
        ActivityController<PictureViewfor360Activity> viewer = view(intent);
        TextureSurfaceRenderer shown = renderer(viewer.get());
        frame(shown);
        // The viewer's Y plane has one byte per pixel: 640 * 480 = 307200.
        assertEquals(640 * 480, shown.getLastY().length);
        // The viewer is torn down before the file is overwritten with a new picture.
        viewer.pause().stop().destroy();

        // A picture of odd size, a pause and resume, a picture gone from the card: no crash, one worker.
        final List<Throwable> crashes = new Vector<Throwable>();
        // Exceptions on worker threads do not fail a JUnit test by themselves; collecting them
        // through the default handler lets the final assertion see them, and finally puts the
        // former handler back.
        Thread.UncaughtExceptionHandler former = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            File file = new File(pictures.get(0).getPath());
            // A 1281x961 picture; the assertions that follow expect 1280 and 1280 * 960 / 4 =
            // 307200, so each odd side is taken down to the even size below it.
            ImageIO.write(new BufferedImage(1281, 961, BufferedImage.TYPE_INT_RGB), "jpg", file);
            viewer = view(intent);
            shown = renderer(viewer.get());
            frame(shown);
            assertEquals(1280, shown.getLastWidth());
            assertEquals(1280 * 960 / 4, shown.getLastU().length);
            // The first worker is kept so that, after the pause, the test can check it has ended.
            Thread first = (Thread) field(viewer.get(), "videoThread");
            ((TextureView) viewer.get().findViewById(R.id.id_textureview)).setSurfaceTexture(new SurfaceTexture(0));
            viewer.pause().resume(); // the texture stays available: a new worker and renderer
            // Pausing must end the old worker before the resumed screen starts its own.
            assertFalse(first.isAlive());
            assertNotSame(shown, renderer(viewer.get()));
            frame(renderer(viewer.get()));
            viewer.pause().stop().destroy();

            // Deleting the file both removes it and proves it existed.
            assertTrue(file.delete());
            ShadowBitmapFactory.setAllowInvalidImageData(false); // as a phone: no picture from a missing file
            viewer = view(intent);
            ((Thread) field(viewer.get(), "videoThread")).join(5000);
            viewer.pause().stop().destroy();
            // "[]" means no throwable reached the handler from any thread during the three viewer
            // runs.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(former);
        }
    }

    @Test
    public void recordingStopsOnlyAfter12SecondsAndKeepsTheFrames() throws Exception {
        Device360PlayActivity screen = open();
        firstFrame(screen);
        View record = screen.findViewById(R.id.qj_record_item);
        View recording = screen.findViewById(R.id.recording_item);
        // The first click starts a recording and shows the recording indicator.
        record.performClick();
        assertEquals(View.VISIBLE, recording.getVisibility());
        // Real time for the recorder thread to write frames before the looper's clock is moved on.
        idle(1000);
        // Five seconds of looper time, which the screen reads as its clock; a stop at this point
        // is refused with a toast and the indicator stays.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        record.performClick();
        assertEquals(app.getString(R.string.play_videoing_show), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, recording.getVisibility());
        // Seven more seconds bring the recording to 12 seconds, so the next click stops it.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        record.performClick();
        assertEquals(View.GONE, recording.getVisibility());
        // The recorder thread is read from the screen, and the join gives it up to 2 s to end.
        Thread recorderThread = (Thread) field(screen, "videoRecorder");
        recorderThread.join(2000);
        assertFalse("the recorder thread ends", recorderThread.isAlive());

        // The query with 2 is the one this test reads the saved recording back from.
        List<MessageModel> videos = MessageDao.getInstance(app).queryMessage(CAM360, 2);
        assertEquals(1, videos.size());
        byte[] file = Files.readAllBytes(new File(videos.get(0).getPath()).toPath());
        // At least three 1024-byte blocks, so the loop below compares more than one block.
        assertTrue("frames recorded: " + file.length, file.length >= 3 * 1024);
        // Each whole 1024-byte block of the file must equal the first 1024 bytes of the last Y
        // plane shown; a shorter tail after the last whole block is not compared.
        byte[] frameStart = Arrays.copyOf(renderer(screen).getLastY(), 1024);
        for (int at = 0; at + 1024 <= file.length; at += 1024) {
            assertArrayEquals(frameStart, Arrays.copyOfRange(file, at, at + 1024));
        }
        // The recording is listed in the message tab, with the same path as the database row.
        ListView list = messages(R.id.message_layout, 1);
        assertEquals(videos.get(0).getPath(), ((MessageModel) list.getItemAtPosition(0)).getPath());

        // A second recording starts before the configuration change.
        record.performClick(); // the phone turned while recording: the recording is kept and listed
        idle(300);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Recreating the screen stores the unfinished recording, giving two recordings.
        assertEquals(2, MessageDao.getInstance(app).queryMessage(CAM360, 2).size());
    }

    @Test
    public void pushToTalkSendsTheMicrophoneThenListensAndTheAudioButtonTurnsItOffAndOn() throws Exception {
        final AtomicInteger played = new AtomicInteger();
        // Counts every byte written to any AudioTrack, from whichever thread plays.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.addAndGet(data.length);
            }
        });
        Device360PlayActivity screen = open();
        // The SDK handle of the camera, which getTalkBytes is asked about.
        final long userid = manager.getDevice(CAM360).getUserid();
        View talk = screen.findViewById(R.id.qj_speek_item);
        // Holding the talk button sends the microphone; the test waits until the SDK has counted
        // sent bytes.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceSDK.getTalkBytes(userid) > 0;
            }
        });
        // Releasing the button switches back to listening, shown by bytes reaching an AudioTrack.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return played.get() > 0;
            }
        });
        screen.findViewById(R.id.qj_audio_item).performClick(); // audio off
        // 200 ms lets writes already under way finish before the count is taken.
        idle(200);
        final int stopped = played.get();
        idle(300);
        // No bytes may be played in the next 300 ms while audio is off.
        assertEquals(stopped, played.get());
        // Turning audio back on must make the count grow again.
        screen.findViewById(R.id.qj_audio_item).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return played.get() > stopped;
            }
        });
    }

    @Test
    public void viewButtonsReachTheFisheyeAndExitAsksThenStopsTheStream() throws Exception {
        Device360PlayActivity screen = open();
        firstFrame(screen);
        // The same split button reports a different type to the fisheye depending on which view
        // button was pressed before it: 9 after the first, 4 after the second.
        screen.findViewById(R.id.qj_top_item1).performClick(); // side view: the split buttons are off
        screen.findViewById(R.id.qj_four_item).performClick();
        assertEquals(9, NativeFisheye.lastClickButtonType);
        screen.findViewById(R.id.qj_top_item2).performClick();
        screen.findViewById(R.id.qj_four_item).performClick();
        assertEquals(4, NativeFisheye.lastClickButtonType);

        // Back is sent as a down and an up, and it only opens a confirmation dialog.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        // The negative button keeps the screen, and the on-screen back button opens the same
        // dialog again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        screen.findViewById(R.id.back_item).performClick();
        assertFalse(screen.isFinishing());
        // Only the positive button finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // The renderer must stop receiving frames once the screen has finished, so the count is
        // compared across 300 ms.
        TextureSurfaceRenderer renderer = renderer(screen);
        idle(300);
        int frames = renderer.getFrameCount();
        idle(300);
        assertEquals(frames, renderer.getFrameCount());
        controller.pause().stop().destroy(); // the clock stops with the screen
        ((TextView) screen.findViewById(R.id.cur_time_item)).setText("");
        // After two seconds of looper time the cleared clock text stays empty, so no update ran
        // after destroy.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("", text(screen, R.id.cur_time_item));
    }
}
