/*
 * Checks the overlays RecordActivity shows while reversing on a TS18A four-camera unit: the
 * trajectory line, the ruler group and the radar panel. Each test writes the head unit's System
 * settings and a dvr preference and launches. It then drives the MCU through TWUtil.inject with
 * the reverse signal, steering frames, a model answer and a model steering frame. The line's state
 * is read from the level and opacity of its LazyLevelDrawable, and the ruler test checks corner
 * positions saved as Point strings in the ReversePathView preferences.
 */
package com.tw.ixnovia;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.tw.john.TWUtil;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tw.ixnovia.ui.activity.RecordActivity;
import com.tw.ixnovia.util.LazyLevelDrawable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Reverse overlays (trajectory line, ruler, radar panel) on TS18 with four cameras. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReverseOverlayTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private RecordActivity activity;

    @Before
    public void fourCameras() {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "2");
        app = RuntimeEnvironment.getApplication();
    }

    /** The head unit's reverse settings: trajectory line, ruler and front radar (0 = shown). */
    private void start(int line, int ruler, int frontRadar) throws Exception {
        // As the tests use them, the line and the ruler show at 1 and the radar at 0; start(0, 0,
        // 1) hides all three.
        Settings.System.putInt(app.getContentResolver(), "SYSTEM_LINE", line);
        Settings.System.putInt(app.getContentResolver(), "SYSTEM_LINE2", ruler);
        Settings.System.putInt(app.getContentResolver(), "SYSTEM_FRADAR", frontRadar);
        // A flag in the app's own dvr preferences, written with commit so it is stored before the
        // launch reads it.
        app.getSharedPreferences("dvr", 0).edit().putBoolean("Reversing_Ruler_Line", true).commit();
        activity = AppStart.launch(folder.getRoot().getPath()).get();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private LazyLevelDrawable line() {
        // The line is the background of iv_reverse; its level selects the line image that is
        // drawn.
        return (LazyLevelDrawable) activity.findViewById(R.id.iv_reverse).getBackground();
    }

    /** The MCU's reverse gear signal: 1 in reverse, 0 out of it. */
    private static void reverse(int on) {
        TWUtil.inject(0x9F1C, on, 0, null);
        AppStart.idle(1);
    }

    private void assertNoOverlays() {
        assertEquals(View.GONE, visibility(R.id.iv_reverse));
        assertEquals(View.GONE, visibility(R.id.rl_reverse2));
        assertEquals(View.GONE, visibility(R.id.radar_land_view));
    }

    /** A steering frame (CAN 1286): position and full range, two signed 16-bit values. */
    private static void steer(int position, int range) {
        // Values are sent low byte first, so -100 becomes 0x9C then 0xFF.
        TWUtil.inject(1286, 0, 0, new byte[]{(byte) position, (byte) (position >> 8), (byte) range, (byte) (range >> 8)});
        AppStart.idle(1);
    }

    @Test
    public void reverseShowsLineRulerAndRadarAndSteeringMovesTheLine() throws Exception {
        start(1, 1, 0);
        reverse(1);
        assertEquals(View.VISIBLE, visibility(R.id.iv_reverse));
        // With no steering frame yet, the line starts at level 6.
        assertEquals(6, line().getLevel());
        assertNotEquals(PixelFormat.TRANSPARENT, line().getOpacity());
        assertEquals(View.VISIBLE, visibility(R.id.rl_reverse2));
        assertEquals("Adjust", ((TextView) activity.findViewById(R.id.btn_adjust)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.radar_land_view));
        // The ruler and its keys are drawn over the radar panel.
        ViewGroup overlays = (ViewGroup) activity.findViewById(R.id.rl_reverse2).getParent();
        // A child with a higher index draws later, so the ruler group lies above the radar panel.
        assertTrue(overlays.indexOfChild(activity.findViewById(R.id.rl_reverse2))
                > overlays.indexOfChild(activity.findViewById(R.id.radar_land_view)));

        line().setAlpha(128); // a dimmed line stays dimmed as the wheel turns, at its own size
        steer(100, 200);
        // Position 100 of range 200 moves the level from 6 to 3; -100 of 200 moves it to 9, on the
        // other side.
        assertEquals(3, line().getLevel());
        // The alpha set on the wrapper reaches the current inner drawable, read from the private
        // mCurrentDrawable field.
        assertEquals(128, ((Drawable) ReflectionHelpers.getField(line(), "mCurrentDrawable")).getAlpha());
        assertTrue(line().getIntrinsicWidth() > 0 && line().getIntrinsicHeight() > 0);
        steer(-100, 200);
        assertEquals(9, line().getLevel());

        // Leaving reverse hides all three overlays.
        reverse(0);
        assertNoOverlays();
    }

    @Test
    public void settingsOffShowNoOverlays() throws Exception {
        start(0, 0, 1);
        reverse(1);
        assertNoOverlays();
    }

    @Test
    public void lineDrawnWhenTheWheelIsAtFullLockBeforeReversing() throws Exception {
        start(1, 0, 0);
        // Full lock, with position equal to range, sent before reversing gives level 0, and the
        // line is still drawn opaque.
        steer(200, 200);
        reverse(1);
        assertEquals(0, line().getLevel());
        assertNotEquals(PixelFormat.TRANSPARENT, line().getOpacity());
    }

    @Test
    public void modelSteeringFrameMovesTheLine() throws Exception {
        start(1, 0, 0);
        // The MCU answers the model query DVRService sends (0x010A): model 0x30, CAN type 0.
        TWUtil.inject(0x010A, 0, 0, "TW-00-300-000000");
        reverse(1);
        // Model 0x30, id 0x29: a 12-bit angle, bit 3 of the high byte its sign: 0xF6A = -150.
        TWUtil.inject(1281, 0x29, 0, new byte[]{0x6A, 0x0F});
        AppStart.idle(1);
        // That angle of -150 gives level 3, the same level as 100 of 200 in the CAN frame.
        assertEquals(3, line().getLevel());
    }

    @Test
    public void rulerAdjustSaveAndResetKeepPositionsInPrefs() throws Exception {
        start(0, 1, 0);
        reverse(1);
        TextView adjust = activity.findViewById(R.id.btn_adjust);
        View ruler = activity.findViewById(R.id.lreverse2);
        SharedPreferences saved = app.getSharedPreferences("ReversePathView", 0);
        // The first click enters adjust mode and the second saves, leaving Point1 stored as a
        // "Point(x, y)" string.
        adjust.performClick();
        adjust.performClick();
        String corner = saved.getString("Point1", null);
        assertNotNull(corner);

        adjust.performClick();
        assertEquals("Save", adjust.getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.btn_reset));
        // Drops the six-character "Point(" prefix and the closing bracket, then splits on ", ";
        // "Point(120, 80)" gives 120 and 80.
        String[] xy = corner.substring(6, corner.length() - 1).split(", ");
        // Drags from the saved corner by +30 and -20, so the saved point should move by the same
        // amounts.
        drag(ruler, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), 30, -20);
        adjust.performClick();
        assertEquals("Adjust", adjust.getText().toString());
        assertEquals("Point(" + (Integer.parseInt(xy[0]) + 30) + ", " + (Integer.parseInt(xy[1]) - 20) + ")", saved.getString("Point1", null));

        adjust.performClick();
        // Reset alone leaves the preferences holding the dragged point; the save that follows
        // writes the original corner back.
        activity.findViewById(R.id.btn_reset).performClick();
        assertNotEquals(corner, saved.getString("Point1", null));
        adjust.performClick();
        assertEquals(corner, saved.getString("Point1", null));
    }

    private static void drag(View view, int x, int y, int dx, int dy) {
        // All three events share one timestamp, and the move jumps straight to the end point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
