/*
 * Runs the app on a TS18 head unit set up for four cameras, sends it into the background, then
 * injects MCU messages through TWUtil and checks how the app answers: activities started,
 * status-bar broadcasts, stored preferences, released hardware and deleted files.
 * startInBackground clears the queue of started activities so each later check sees only what the
 * injected message caused. drive feeds speeds through the simulated GPS provider, and waitFor
 * covers work the app does off the main thread.
 */
package com.tw.ixnovia;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.tw.john.TWUtil;
import android.view.View;

import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.service.RecordManager;
import com.tw.ixnovia.ui.activity.RecordActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DVRService reacting to the MCU (reverse gear, turn signals, sleep and wake) on TS18 with four cameras. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignalsTest {
    /**
     * MCU message codes passed as the what argument of TWUtil.inject; arg1 carries the state, such
     * as 1 for reverse on and 0 for off.
     */
    private static final int REVERSE = 0x9F1C, TURN = 0x020C, SLEEP = 0x0202;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    /**
     * Runs before each test, so the properties are in place before any launch reads them.
     */
    @Before
    public void fourCameras() {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "2");
        app = RuntimeEnvironment.getApplication();
    }

    /** The app on four cameras, then the user leaves it for another app. */
    private ActivityController<RecordActivity> startInBackground() throws Exception {
        ActivityController<RecordActivity> controller = AppStart.launch(folder.getRoot().getPath());
        controller.pause();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return controller;
    }

    /**
     * Returns a Boolean rather than a boolean so that null can mean no status-bar broadcast was
     * sent at all.
     */
    private Boolean statusBarHidden() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks from the newest broadcast back, so the result is the latest hideStatusBar value;
        // the default false applies only to a matching intent that lacks the extra.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.android.systemui.SUPER_STATUS".equals(sent.get(i).getAction())) {
                return sent.get(i).getBooleanExtra("hideStatusBar", false);
            }
        }
        return null;
    }

    @Test
    public void reverseBringsTheAppUpAfterTheDelayAndHidesTheStatusBar() throws Exception {
        // Written before the app starts, giving a delay of 2000 between reverse on and the launch.
        Settings.System.putInt(app.getContentResolver(), "REVERSE_DELAY", 2000);
        startInBackground();

        TWUtil.inject(REVERSE, 1, 0, null);
        AppStart.idle(1);
        // After one idle step the launch is still pending; the next two steps carry it past the
        // delay.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppStart.idle(2);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), started.getComponent().getClassName());
        // The same reverse message both opens RecordActivity and broadcasts hideStatusBar true;
        // reverse off then broadcasts false.
        assertEquals(Boolean.TRUE, statusBarHidden());

        TWUtil.inject(REVERSE, 0, 0, null);
        AppStart.idle(1);
        assertEquals(Boolean.FALSE, statusBarHidden());
    }

    @Test
    public void reverseOffBeforeTheDelayCancelsTheLaunch() throws Exception {
        Settings.System.putInt(app.getContentResolver(), "REVERSE_DELAY", 2000);
        startInBackground();

        TWUtil.inject(REVERSE, 1, 0, null);
        AppStart.idle(1);
        // Reverse goes off inside the delay; idling three more steps, past where the launch would
        // have come, shows it was cancelled.
        TWUtil.inject(REVERSE, 0, 0, null);
        AppStart.idle(3);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void turnSignalStoresTheSideAndOpensTheSideView() throws Exception {
        ActivityController<RecordActivity> controller = startInBackground();

        TWUtil.inject(TURN, 1, 0, null);
        AppStart.idle(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), started.getComponent().getClassName());
        // arg1 1 gives view_type2 3 in the intent and stores 1 under key_left_right_view in the
        // dvr preferences; on resume the record screen shows the right camera view and hides the
        // front one.
        assertEquals(3, started.getIntExtra("view_type2", -1));
        assertEquals(1, app.getSharedPreferences("dvr", 0).getInt("key_left_right_view", 0));
        RecordActivity activity = controller.resume().get();
        AppStart.idle(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraDistrictRightView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cameraDistrictFrontView).getVisibility());
    }

    @Test
    public void turnSignalSwitchesOnlyAboveTheTurnRestartSpeed() throws Exception {
        // The stored TURN_RESTART value sets a speed threshold that, by the two cases below, lies
        // above 35 km/h and at most 45 km/h.
        Settings.System.putInt(app.getContentResolver(), "TURN_RESTART", 0x04);
        startInBackground();
        drive(35);
        TWUtil.inject(TURN, 1, 0, null);
        AppStart.idle(1);
        // At 35 km/h the turn signal starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        drive(45);
        TWUtil.inject(TURN, 2, 0, null);
        AppStart.idle(1);
        // At 45 km/h it does, and arg1 2 gives view_type2 2.
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("view_type2", -1));
    }

    @Test
    public void sleepReleasesTheRecorderAndTheDvrAndIgnoresReverse() throws Exception {
        startInBackground();
        // The camera is fetched before sleep, because afterwards getDVR returns null and the
        // handle could no longer be reached.
        Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(DVRApplication.getInstance().getDVR(), "mBaseCamera"), "mCamera");

        TWUtil.inject(SLEEP, 1, 0, null);
        // Release happens off the main thread, so the test polls instead of idling once.
        waitFor(() -> shadowOf(device).isReleased());
        assertNull(DVRApplication.getInstance().getDVR());
        assertFalse(RecordManager.getInstance(app).isInit());

        // After sleep the reverse message starts no activity.
        TWUtil.inject(REVERSE, 1, 0, null);
        AppStart.idle(1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wakeDeletesBrokenRecordings() throws Exception {
        startInBackground();
        File dir = new File(folder.getRoot(), "DCIM/DVR/four");
        // A 10-byte recording and a 4000-byte one in the same folder; only the small one is
        // expected to go.
        File broken = write(new File(dir, "four_20240101_120000.ts"), 10);
        File good = write(new File(dir, "four_20240101_120100.ts"), 4000);

        // Sent with arg1 6, the message this test's name treats as the wake.
        TWUtil.inject(SLEEP, 6, 0, null);
        waitFor(() -> !broken.exists());
        assertTrue(good.exists());
    }

    private static File write(File file, int bytes) throws Exception {
        // Creates the missing folders so the DCIM path exists under the temporary root; the file
        // is then filled with the given number of zero bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** The car moves: the location provider reports a speed in km/h. */
    private void drive(int kmh) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Location speed is in m/s: 35 km/h gives about 9.72 m/s, and the added 0.01 m/s, only
        // 0.036 km/h, keeps float rounding from landing the value just under the whole km/h given.
        location.setSpeed(kmh / 3.6f + 0.01f);
        location.setTime(System.currentTimeMillis());
        // Time and elapsed realtime are both set, so the location is complete in Android's sense
        // and can be delivered as a fix.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Gives the app's location listener a turn on the main looper before the next signal.
        AppStart.idle(1);
    }

    /** Runs the main looper while other threads of the app finish their work. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 seconds of real time; the final assert fails the
        // test if the condition never came true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Each round also runs the main looper, since the other threads may post their results
            // back to it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
