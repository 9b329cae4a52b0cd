/*
 * Checks how the preview in RecordActivity shows its four camera areas on a TS18A unit with camera
 * layout 2. The tests drive single and double taps, the picture-in-picture swap button, the
 * reverse signal injected through TWUtil, the forward-switch setting and voice broadcasts. Each
 * result is read as a string of visible areas from areas(), so "FBLR" means all four and "L" the
 * left one alone. The last tests detach and reattach the preview fragment to check that the
 * receiver and connection counts are unchanged, and that unknown commands change nothing.
 */
package com.tw.ixnovia;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.tw.john.TWUtil;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.tw.ixnovia.ui.activity.RecordActivity;
import com.tw.ixnovia.util.TWCS;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switching and enlarging camera views in PreviewFragment (TS18, four cameras). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PreviewViewsTest {
    /**
     * Broadcast action whose audioControl extra carries the voice command.
     */
    private static final String VOICE = "com.percherry.roundadas.ALLROUND_LOOKING_3D";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private ActivityController<RecordActivity> controller;
    private RecordActivity activity;

    /**
     * Runs before each test, so every test starts from an already launched activity with four
     * cameras.
     */
    @Before
    public void fourCameras() throws Exception {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "2");
        app = RuntimeEnvironment.getApplication();
        controller = AppStart.launch(folder.getRoot().getPath());
        activity = controller.get();
    }

    /** The camera areas the screen shows: F front, B rear, L left, R right. */
    private String areas() {
        // The order must match "FBLR": the area at index i adds the i-th letter.
        int[] ids = {R.id.cameraDistrictFrontView, R.id.cameraDistrictRearView, R.id.cameraDistrictLeftView, R.id.cameraDistrictRightView};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // For example, with only the front and rear areas visible the result is "FB".
            if (activity.findViewById(ids[i]).getVisibility() == View.VISIBLE) shown.append("FBLR".charAt(i));
        }
        return shown.toString();
    }

    /**
     * Sends one voice command and idles one step, so the receiver's handling has run before the
     * caller asserts.
     */
    private void voice(String audioControl) {
        app.sendBroadcast(new Intent(VOICE).putExtra("audioControl", audioControl));
        AppStart.idle(1);
    }

    @Test
    public void doubleTapEnlargesAnAreaAndRestoresAllFour() {
        View left = activity.findViewById(R.id.cameraDistrictLeftView);
        // A single tap keeps all four areas and shows the record controls.
        left.performClick();
        AppStart.idle(1);
        assertEquals("FBLR", areas());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recordCtl).getVisibility());

        // Two taps in a row act as a double tap and enlarge the left area; the surface view's
        // ScaleAnimation targets a factor of 2, read from its private mToX field.
        left.performClick();
        left.performClick();
        assertEquals("L", areas());
        ScaleAnimation zoom = (ScaleAnimation) activity.findViewById(R.id.surfaceView).getAnimation();
        assertEquals(2f, (float) ReflectionHelpers.getField(zoom, "mToX"), 0);

        // A second double tap brings all four areas back.
        left.performClick();
        left.performClick();
        assertEquals("FBLR", areas());
    }

    @Test
    public void pipSwapButtonSwapsFrontAndRear() {
        View swap = activity.findViewById(R.id.pipWindowcheckBtn);
        // Starting from four areas, the first press shows the front view alone, and each later
        // press toggles between front alone and rear alone.
        swap.performClick();
        assertEquals("F", areas());
        swap.performClick();
        assertEquals("B", areas());
        swap.performClick();
        assertEquals("F", areas());
    }

    @Test
    public void reverseGearEnlargesTheRearViewUntilItEnds() {
        // Reverse signal on: the rear view is enlarged within one idle step.
        TWUtil.inject(0x9F1C, 1, 0, null);
        AppStart.idle(1);
        assertEquals("B", areas());

        // Reverse signal off: the rear view stays for one more idle step, and the four areas
        // return only after the second step.
        TWUtil.inject(0x9F1C, 0, 0, null);
        AppStart.idle(1);
        assertEquals("B", areas());
        AppStart.idle(1);
        assertEquals("FBLR", areas());
    }

    @Test
    public void reverseEndKeepsTheFrontViewForTheForwardSwitchTime() {
        // A forward-switch value of 1 is read when the activity resumes, which is why pause and
        // resume follow. After reverse ends, the front view is still shown after nine idle steps,
        // and all four areas return after two more.
        Settings.System.putInt(app.getContentResolver(), "SYSTEM_FOWARD_SWITCH", 1);
        controller.pause().resume();
        TWUtil.inject(0x9F1C, 1, 0, null);
        AppStart.idle(1);
        TWUtil.inject(0x9F1C, 0, 0, null);
        AppStart.idle(9);
        assertEquals("F", areas());
        AppStart.idle(2);
        assertEquals("FBLR", areas());
    }

    @Test
    public void voiceSwitchesTheViewAndSendsTheAppBack() {
        // Each of the five commands maps to one layout: leftView to "L", rightView to "R",
        // rearView to "B", frontView to "F" and allView to "FBLR".
        voice("leftView");
        assertEquals("L", areas());
        voice("rightView");
        assertEquals("R", areas());
        voice("rearView");
        assertEquals("B", areas());
        voice("frontView");
        assertEquals("F", areas());
        voice("allView");
        assertEquals("FBLR", areas());

        // close360 moves the task to the back; after the pause, open360 must start RecordActivity
        // again.
        voice("close360");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        controller.pause();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        voice("open360");
        assertEquals(RecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRebuiltViewKeepsOneVoiceReceiverAndOneMcuConnection() {
        Fragment preview = activity.getSupportFragmentManager().findFragmentById(R.id.previewContent);
        // Baseline counts taken before the rebuild: receivers matching the voice action, and
        // TWCS's static mCount read by reflection.
        int receivers = shadowOf(app).getReceiversForIntent(new Intent(VOICE)).size();
        int connections = ReflectionHelpers.getStaticField(TWCS.class, "mCount");
        // Detach and attach with commitNow rebuild the fragment's view synchronously, inside this
        // test.
        activity.getSupportFragmentManager().beginTransaction().detach(preview).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(preview).commitNow();

        assertEquals(receivers, shadowOf(app).getReceiversForIntent(new Intent(VOICE)).size());
        assertEquals(connections, (int) ReflectionHelpers.getStaticField(TWCS.class, "mCount"));
        // The remaining receiver still handles commands after the rebuild.
        voice("leftView");
        assertEquals("L", areas());
    }

    @Test
    public void unknownVoiceCommandOrMcuMessageChangesNothing() {
        voice("leftView");
        controller.pause();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Baseline broadcast count, taken after the earlier command so that only the new inputs
        // add to it.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();

        voice("upView");
        // A message id that the preview does not handle.
        TWUtil.inject(0x0999, 1, 0, null);
        AppStart.idle(1);
        assertEquals("L", areas());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The only extra broadcast is the voice intent itself: neither unknown input adds a
        // broadcast or starts an activity.
        assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());
    }
}
