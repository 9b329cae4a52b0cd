/*
 * Drives the settings screen of the running recorder under Robolectric and checks that each choice
 * lands where the rest of the app reads it: DVRPreference, the MediaRecorder, system settings and
 * the preview's layout. Each test launches RecordActivity through AppStart into a temporary
 * storage root, opens SettingsActivity from the record screen's button, acts on a row, then goes
 * back so the record screen resumes and reacts. openSettings must follow a launch, and back must
 * follow openSettings, since both work on the record controller.
 */
package com.tw.ixnovia;

import android.app.AlertDialog;
import android.media.MediaRecorder;
import android.os.SystemProperties;
import android.provider.Settings;
import android.tw.john.TWUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.service.RecordManager;
import com.tw.ixnovia.ui.activity.RecordActivity;
import com.tw.ixnovia.ui.activity.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings rows store their values where the recording and preview code reads them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    /**
     * A fresh temporary directory per test, given to AppStart.launch as the storage root, so no
     * files carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Controller of the launched record screen; each launch sets it, and openSettings and back use
     * it to pause and resume that screen.
     */
    private ActivityController<RecordActivity> record;

    /**
     * The properties are set before AppStart.launch so startup sees them; StartTest shows this
     * pair gives a ZxCameraDVR with a TS18TwoCamera.
     */
    private void launchTs18TwoCameras() throws Exception {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "3");
        record = AppStart.launch(folder.getRoot().getPath());
    }

    private SettingsActivity openSettings() {
        record.get().findViewById(R.id.recordSettingsBtn).performClick();
        // The record screen is paused as it would be when another activity covers it; back resumes
        // it.
        record.pause();
        // Robolectric does not start the activity by itself: the intent recorded by the click is
        // taken from the shadow's queue and built into a set-up SettingsActivity. Each call needs
        // its own click, because getNextStartedActivity consumes the intent.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(record.get()).getNextStartedActivity()).setup().get();
    }

    private void back(SettingsActivity settings) {
        settings.onBackPressed();
        record.resume();
        // Lets the looper run so the resumed record screen can act on the changed settings before
        // the test checks the recorder or the views.
        AppStart.idle(3);
    }

    private static List<String> items(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Collected in adapter order, so the list can be compared element by element with a
            // string array resource.
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /** A finger on the switch: it is pressed while the click runs. */
    private static void press(View view) {
        view.setPressed(true);
        view.performClick();
        // Released again so later checks see the switch unpressed.
        view.setPressed(false);
    }

    @Test
    public void segmentLengthAndAutoRecordReachTheRecorder() throws Exception {
        launchTs18TwoCameras();
        AppStart.idle(3);
        RecordManager recording = RecordManager.getInstance(record.get());
        // Recording must already run after launch, so the stop seen after the dialog choice comes
        // from the settings change.
        assertTrue(recording.isRecording());
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.durationRL).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(settings.getResources().getStringArray(R.array.video_duration_select)), items(dialog));
        shadowOf(dialog).clickOnItem(0);
        // Choosing the first entry stores 0 as the record duration and stops recording while the
        // settings screen is open.
        assertEquals(0, DVRPreference.getInstance().getRecordDuration());
        assertFalse(recording.isRecording());
        back(settings);
        assertTrue(recording.isRecording());
        // Returning restarts recording; the recorder is read from the DVR's private field to show
        // that index 0 became a 60000 ms segment limit.
        MediaRecorder recorder = ReflectionHelpers.getField(DVRApplication.getInstance().getDVR(), "mediaRecorder");
        assertEquals(60000, shadowOf(recorder).getMaxDuration());

        settings = openSettings();
        settings.findViewById(R.id.storagePathRL).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The temporary storage root holds no storage device, so the path dialog shows the
        // no-device title and an empty list.
        assertEquals(settings.getString(R.string.storage_device_no), shadowOf(dialog).getTitle().toString());
        assertTrue(items(dialog).isEmpty());
        // Dismissed so no dialog stays open after the test.
        dialog.dismiss();
    }

    @Test
    public void aRowTapStoresWhatItsSwitchShows() throws Exception {
        launchTs18TwoCameras();
        SettingsActivity settings = openSettings();
        // The current state is read first, so the test holds whatever the stored default is.
        boolean hint = ((Switch) settings.findViewById(R.id.camera_prompts_swtuch)).isChecked();
        // The tap lands on the row, not on the switch; the stored value must still follow what the
        // switch shows.
        settings.findViewById(R.id.camera_prompts_rl).performClick();
        back(settings);

        // A new SettingsActivity reads the value back from storage, so this checks that the toggle
        // was saved and not only drawn.
        assertEquals(!hint, ((Switch) openSettings().findViewById(R.id.camera_prompts_swtuch)).isChecked());
    }

    @Test
    public void reverseOptionsAreStoredWhereThePreviewReadsThem() throws Exception {
        launchTs18TwoCameras();
        SettingsActivity settings = openSettings();

        Switch radar = settings.findViewById(R.id.radar_switch);
        // The switch starts checked; the press turns it off, and that state is written as 1 under
        // SYSTEM_FRADAR.
        assertTrue(radar.isChecked());
        press(radar);
        assertEquals(1, Settings.System.getInt(settings.getContentResolver(), "SYSTEM_FRADAR", 0));
        back(settings);
        // 40732 equals the REVERSE code 0x9F1C in SignalsTest; it is injected after returning, so
        // the record screen meets the reverse message with the new setting already stored.
        TWUtil.inject(40732, 1, 0, null);
        AppStart.idle(1);

        assertEquals(View.GONE, record.get().findViewById(R.id.radar_land_view).getVisibility());
    }

    @Test
    public void displayRatioSizesTheOneCameraPreview() throws Exception {
        SystemProperties.set("ro.systemtw.version", "T5Q");
        // The answer is registered before launch so startup's query for car_reverse tvd_type
        // receives 9.
        TWUtil.setAnswer(0xfff3, "car_reverse\ntvd_type", 9);
        record = AppStart.launch(folder.getRoot().getPath());
        View surface = record.get().findViewById(R.id.surfaceView);
        // Before the change the surface fills its parent's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().width);
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rl_display_proportion).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(settings.getResources().getStringArray(R.array.display_proportion_entries)), items(dialog));
        // Picks the third entry, which is stored as display proportion 2.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, DVRPreference.getInstance().getDisplayProportion());
        back(settings);

        // 4:3 on the 1024x600 screen: full height, 800 wide.
        assertEquals(800, surface.getLayoutParams().width);
        assertEquals(600, surface.getLayoutParams().height);
    }
}
