/*
 * Exercises TWCan through a small caller: CarMonitor implements TWCan.ICallback and appends a
 * readable string to its heard list for each callback. send clears that list, injects one MCU
 * message through TWUtil, lets the looper deliver it and returns what was heard, so each assertion
 * sees only the callbacks for that message. Each test calls onCreate before sending, and destroy
 * releases TWCan after every test.
 */
package com.tw.ixnovia;

import android.app.Application;
import android.os.SystemProperties;
import android.provider.Settings;
import android.tw.john.TWCan;
import android.tw.john.TWUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * TWCan decodes MCU frames for a caller. Nothing in the app creates TWCan, so the caller
 * here is a small car-state monitor whose ICallback keeps what it heard.
 */
@RunWith(RobolectricTestRunner.class)
public class TWCanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CarMonitor monitor = new CarMonitor();

    /** The caller: creates TWCan with its own callback, as README's example does. */
    static class CarMonitor implements TWCan.ICallback {
        /**
         * One TWCan per monitor, and a new monitor for each test, since JUnit makes a new test
         * instance each time.
         */
        final TWCan can = new TWCan();
        /**
         * Strings in callback order, so a test can check both what arrived and its order, as with
         * rear before front.
         */
        final List<String> heard = new ArrayList<>();

        public void onAcc(boolean on) { heard.add("acc " + on); }
        public void onAngle(int angle) { heard.add("angle " + angle); }
        public void onDoor(boolean l, boolean r, boolean bl, boolean br, boolean bonnet, boolean trunk) {
            heard.add("door " + l + " " + r + " " + bl + " " + br + " " + bonnet + " " + trunk);
        }
        public void onFRadar(int fl, int fi, int fr, int fr1) { heard.add("front " + fl + " " + fi + " " + fr + " " + fr1); }
        public void onGps(int speed) { heard.add("gps " + speed); }
        public void onMCU(int speed, int count) { heard.add("mcu " + speed + " " + count); }
        public void onRRadar(int rl, int ri, int rr, int rr1) { heard.add("rear " + rl + " " + ri + " " + rr + " " + rr1); }
        public void onReverse(int rev) { heard.add("reverse " + rev); }
        public void onLRReverse(int rev) { heard.add("turn " + rev); }
    }

    private List<String> send(int what, int arg1, int arg2, Object obj) {
        monitor.heard.clear();
        TWUtil.inject(what, arg1, arg2, obj);
        AppStart.idle(1);
        // The live list is returned, so its contents hold only until the next send clears it.
        return monitor.heard;
    }

    @After
    public void destroy() {
        monitor.can.onDestroy();
    }

    @Test
    public void callerHearsReverseAccDoorsRadarAngleAndSpeed() {
        // Set before onCreate so TWCan is created with the property in place.
        SystemProperties.set("persist.can.speed", "1");
        // Unlike the two-argument onCreate in accIsReportedOnlyToCallersThatAskForIt, this form
        // with true, together with onResume(1), gets message 514 through to onAcc.
        assertTrue(monitor.can.onCreate(app, monitor, true, false));
        assertTrue(monitor.can.onResume(1));

        assertEquals(Arrays.asList("reverse 1"), send(523, 1, 0, null));
        // arg1 5 is reported as on and arg1 1 as off.
        assertEquals(Arrays.asList("acc true"), send(514, 5, 0, null));
        assertEquals(Arrays.asList("acc false"), send(514, 1, 0, null));
        assertEquals(Arrays.asList("door true false false false false false"), send(1285, 0, 0, new byte[]{0x40}));
        assertEquals(Arrays.asList("rear 16 100 255 255", "front 255 255 255 255"),
                send(1287, 0, 0, new byte[]{0, 5, 10, 10, 10, 10, 10, 10, 10, 10}));
        assertEquals(Arrays.asList("angle 390"), send(1286, 0, 0, new byte[]{100, 0, (byte) 200, 0}));
        // arg1 3000 arrives as speed 30, and arg2 7 as the count.
        assertEquals(Arrays.asList("mcu 30 7"), send(1291, 3000, 7, null));
    }

    @Test
    public void modelReplyPicksTheCarsFrameLayout() {
        monitor.can.onCreate(app, monitor);
        // The MCU answers the model query: model 0xB5, CAN type 2.
        send(266, 0, 0, "TW-00-B52-000000");
        // Sign and magnitude: 0x85 is 5 degrees of the sensor to the left.
        assertEquals(Arrays.asList("angle 81"), send(1281, 36, 0, new byte[]{(byte) 0x85}));
        // With arg1 28 the same message carries rear radar instead of the angle.
        assertEquals(Arrays.asList("rear 33 255 166 200"), send(1281, 28, 0, new byte[]{2, 0, 10, 12}));
    }

    @Test
    public void systemDoorSwapsLeftAndRight() {
        Settings.System.putInt(app.getContentResolver(), "SYSTEM_DOOR", 0x01);
        monitor.can.onCreate(app, monitor);
        // The same door byte that reports the left door in the first test reports the right one
        // once SYSTEM_DOOR is set.
        assertEquals(Arrays.asList("door false true false false false false"), send(1285, 0, 0, new byte[]{0x40}));
    }

    @Test
    public void aBrokenFrameIsDroppedAndLaterFramesStillArrive() {
        monitor.can.onCreate(app, monitor);
        // This frame yields no callback, yet the next one still arrives, so one broken frame
        // leaves the decoder working.
        assertEquals(Arrays.asList(), send(1286, 0, 0, new byte[]{100, 0, 0, 0}));
        assertEquals(Arrays.asList("angle 0"), send(1286, 0, 0, new byte[]{0, 0, 100, 0}));
    }

    @Test
    public void accIsReportedOnlyToCallersThatAskForIt() {
        monitor.can.onCreate(app, monitor);
        assertEquals(Arrays.asList(), send(514, 5, 0, null));
    }
}
