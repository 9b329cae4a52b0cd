/*
 * Drives the picture-adjustment overlay of RecordActivity under Robolectric. A tap on the record
 * background reveals the parameter button, and clicking that button adds the overlay as the newest
 * window in the shadow window manager. The first test moves the brightness and saturation seek
 * bars and checks the node writes that TWUtil records and the label text. It then checks that
 * pausing removes the overlay and resuming writes the kept values again, and finally resets to 100
 * and waits for the overlay to close by itself. The second test checks that a TS18A version with
 * camera layout 3 hides the button.
 */
package com.tw.ixnovia;

import android.content.Context;
import android.os.Looper;
import android.os.SystemProperties;
import android.tw.john.TWUtil;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.ui.activity.RecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picture adjustment overlay (shown on QZ platforms; ZX hides its button). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PictureAdjustTest {
    /**
     * Prefix of every recorded node write this test looks for; an expected write is this prefix
     * followed by the node name and value, e.g. NODE + "brightness 150".
     */
    private static final String NODE = "40730 1 0 rwrite /sys/class/tw/av/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The overlay is added through the activity's WindowManager rather than its view tree, so it
     * is found in the views list kept by the Robolectric shadow.
     */
    private static List<View> windows(RecordActivity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * The background click comes first because the button is checked with isShown; the last added
     * window is taken as the overlay, and finding the brightness SeekBar in it confirms this.
     */
    private static View openOverlay(RecordActivity activity) {
        activity.findViewById(R.id.record_background).performClick();
        View button = activity.findViewById(R.id.display_parameter_Btn);
        assertTrue(button.isShown());
        button.performClick();
        List<View> views = windows(activity);
        View overlay = views.get(views.size() - 1);
        assertTrue(overlay.findViewById(R.id.brightness) instanceof SeekBar);
        return overlay;
    }

    @Test
    public void seekBarsWriteTheNodesKeepTheValuesAndResetTo100() throws Exception {
        SystemProperties.set("ro.systemtw.version", "T5Q");
        TWUtil.setAnswer(0xfff3, "car_reverse\ntvd_type", 5);
        ActivityController<RecordActivity> controller = AppStart.launch(folder.getRoot().getPath());
        RecordActivity activity = controller.get();

        View overlay = openOverlay(activity);
        // Runs pending main-looper work so the overlay window is measured and laid out before its
        // widths are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.findViewById(R.id.saturation).getWidth() > 100); // the window lays it out
        ((SeekBar) overlay.findViewById(R.id.brightness)).setProgress(150);
        ((SeekBar) overlay.findViewById(R.id.saturation)).setProgress(40);
        // No idling runs between setProgress and these checks, so the writes come straight from
        // the seek bars' change handling.
        assertTrue(TWUtil.writes().contains(NODE + "brightness 150"));
        assertTrue(TWUtil.writes().contains(NODE + "saturation 40"));
        assertEquals("150", ((TextView) overlay.findViewById(R.id.brightness_tv)).getText().toString());

        // Leaving the screen hides the overlay; coming back writes the kept values again.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(windows(activity).contains(overlay));
        // Clears the write log so the checks that follow see only the writes made by resume.
        TWUtil.writes().clear();
        controller.resume();
        assertTrue(TWUtil.writes().contains(NODE + "brightness 150"));
        assertTrue(TWUtil.writes().contains(NODE + "saturation 40"));

        // The pause removed the earlier overlay, so it has to be opened again before reset can be
        // clicked.
        overlay = openOverlay(activity);
        overlay.findViewById(R.id.desplay_reset).performClick();
        assertTrue(TWUtil.writes().contains(NODE + "saturation 100"));
        // Reset writes the node, stores 100 in DVRPreference and moves the bar back to 100.
        assertEquals(100, DVRPreference.getInstance().getBrightness());
        assertEquals(100, ((SeekBar) overlay.findViewById(R.id.brightness)).getProgress());

        // Lets queued and delayed work run with no further input, after which the overlay has
        // removed itself from the windows.
        AppStart.idle(6);
        assertFalse(windows(activity).contains(overlay));
    }

    @Test
    public void zxPlatformsHideTheButton() throws Exception {
        // T5Q above shows the button, while this TS18A version with reverse layout 3 leaves it
        // GONE.
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "3");
        RecordActivity activity = AppStart.launch(folder.getRoot().getPath()).get();

        assertEquals(View.GONE, activity.findViewById(R.id.display_parameter_Btn).getVisibility());
    }
}
