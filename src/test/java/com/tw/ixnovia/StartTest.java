/*
 * Launches the app under different head-unit platforms and MCU answers, then checks which DVR,
 * camera and preview fragment startup chooses, that the camera previews, and that failures end in
 * a toast or in a screen without a preview. Each test sets system properties or TWUtil answers
 * before AppStart launches or opens the app, so startup sees them. assertPreviewLetGo is shared by
 * the preview tests: it removes the preview fragment and checks that the listeners it registered
 * have gone.
 */
package com.tw.ixnovia;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemProperties;
import android.support.v4.app.Fragment;
import android.tw.john.TWUtil;
import android.view.View;
import android.view.ViewGroup;

import com.tw.ixnovia.camera.BaseCamera;
import com.tw.ixnovia.camera.TS18TwoCamera;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.dvr.BaseDVR;
import com.tw.ixnovia.dvr.QzAloneCameraDVR;
import com.tw.ixnovia.dvr.ZxCameraDVR;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.service.RecordService;
import com.tw.ixnovia.ui.activity.RecordActivity;
import com.tw.ixnovia.ui.fragment.PreviewFragment;
import com.tw.ixnovia.ui.fragment.PreviewFragmentGl;
import com.tw.ixnovia.ui.fragment.QzAlonePreviewFragment;
import com.tw.ixnovia.util.TWCS;
import com.tw.ixnovia.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and live preview, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
    /**
     * A temporary storage root for each launch.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ts18TwoCamerasStartsPreviewAndService() throws Exception {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "3");
        // TS18A with persist.camera.reverse 3 is the same two-camera setup SettingsTest uses.
        RecordActivity activity = AppStart.launch(folder.getRoot().getPath()).get();

        DVRApplication app = DVRApplication.getInstance();
        assertEquals(ZxCameraDVR.class, app.getDVR().getClass());
        // Private fields are read by reflection to reach the camera object and the Android Camera
        // under it.
        BaseCamera camera = ReflectionHelpers.getField(app.getDVR(), "mBaseCamera");
        assertEquals(TS18TwoCamera.class, camera.getClass());
        Camera device = ReflectionHelpers.getField(camera, "mCamera");
        assertTrue(shadowOf(device).isPreviewing());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.previewContent);
        assertEquals(PreviewFragment.class, fragment.getClass());
        // AppStart records which services were started, so the test can see that DVRService came
        // up with the activity.
        assertTrue(AppStart.startedServices.contains(DVRService.class));
        assertPreviewLetGo(activity);
    }

    @Test
    public void ts105PreviewsThroughTheGlFragment() throws Exception {
        SystemProperties.set("ro.systemtw.version", "V17");
        SystemProperties.set("persist.camera.reverse", "3");
        RecordActivity activity = AppStart.launch(folder.getRoot().getPath()).get();

        // V17 takes the GL preview fragment instead of PreviewFragment.
        assertEquals(PreviewFragmentGl.class, activity.getSupportFragmentManager().findFragmentById(R.id.previewContent).getClass());
        assertPreviewLetGo(activity);
    }

    /** The preview fragment is removed: its receiver, frame listener and location listener go with it. */
    private static void assertPreviewLetGo(RecordActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.previewContent);
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Exactly one location listener is registered before removal, so an empty list afterwards
        // shows it belonged to the fragment.
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
        // commitNow removes the fragment synchronously, so the checks below already see its
        // teardown.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("quamedex.action.start.yuv")).isEmpty());
        // Not every DVR holds all three cameras, so a null field passes; a camera that is present
        // must no longer list the fragment.
        for (String field : new String[]{"mBaseCamera", "mFrontCamera", "mReverseCamera"}) {
            BaseCamera camera = ReflectionHelpers.getField(DVRApplication.getInstance().getDVR(), field);
            assertTrue(camera == null || !camera.getListeners().contains(fragment));
        }
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void afterALanguageChangeTurningTheScreenKeepsTheRecorder() throws Exception {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "3");
        ActivityController<RecordActivity> controller = AppStart.launch(folder.getRoot().getPath());
        // A copy of the current configuration with only the locale changed, applied as a runtime
        // configuration change.
        Configuration german = new Configuration(controller.get().getResources().getConfiguration());
        german.setLocale(Locale.GERMAN);
        controller.configurationChange(german);
        // Lets the rebuild after the language change finish before the DVR is read.
        AppStart.idle(5);
        BaseDVR dvr = DVRApplication.getInstance().getDVR();
        assertNotNull(dvr);

        Configuration turned = new Configuration(german);
        // Built from the German configuration, so this second change turns the screen while
        // keeping the new language.
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        // The same DVR object must survive; assertSame checks identity, not equality.
        assertSame(dvr, DVRApplication.getInstance().getDVR());
    }

    @Test
    public void t100TwoCamerasAt1080pPreviewThroughTheSingleViewFragment() throws Exception {
        SystemProperties.set("ro.systemtw.version", "V13");
        TWUtil.setAnswer(0xfff3, "car_reverse\ntvd_type", 5);
        // Both answers are registered before launch; with tvd_type 5 and tvd_resolution 3, a V13
        // picks QzAloneCameraDVR and its own preview fragment.
        TWUtil.setAnswer(0xfff3, "car_reverse\ntvd_resolution", 3);
        RecordActivity activity = AppStart.launch(folder.getRoot().getPath()).get();

        BaseDVR dvr = DVRApplication.getInstance().getDVR();
        assertEquals(QzAloneCameraDVR.class, dvr.getClass());
        assertEquals(QzAlonePreviewFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.previewContent).getClass());
        BaseCamera front = ReflectionHelpers.getField(dvr, "mFrontCamera");
        assertTrue(shadowOf(front.getCamera()).isPreviewing());

        View pip = activity.findViewById(R.id.pipWindowcheckBtn);
        for (int i = 0; i < 3; i++) pip.performClick(); // front, rear, front again
        // After an odd number of switches the front view is back, and the drawing view must fill
        // its parent's width again.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.svdraw_v7a).getLayoutParams().width);
        assertPreviewLetGo(activity);
    }

    /** The YUV reading of the preview, stopped and started again at once, keeps polling its memory file. */
    @Test
    public void t100YuvReadingRestartedAtOnceGoesOn() throws Exception {
        SystemProperties.set("ro.systemtw.version", "V13");
        TWUtil.setAnswer(0xfff3, "car_reverse\ntvd_type", 5);
        TWUtil.setAnswer(0xfff3, "car_reverse\ntvd_resolution", 3);
        AppStart.launch(folder.getRoot().getPath());
        BaseCamera front = ReflectionHelpers.getField(DVRApplication.getInstance().getDVR(), "mFrontCamera");
        // Stop and start back to back, so the stop's delayed close is still pending when the new
        // reading begins.
        front.stopYuvReadShareBuffer();
        front.startYuvReadShareBuffer(RuntimeEnvironment.getApplication());
        AppStart.idle(1); // the stop's close comes due
        // Runs the share-buffer handler's own looper, where the restarted polling is posted.
        shadowOf(((Handler) ReflectionHelpers.getField(front, "mShareBufferHandler")).getLooper()).idle();

        // Both must hold after the late close has run: polling is still on and the memory file is
        // still set.
        assertTrue(ReflectionHelpers.<Boolean>getField(front, "isYuvLooper"));
        assertNotNull(ReflectionHelpers.getField(front, "mYuvMemoryFile"));
    }

    /** The head unit's MCU channel does not open: the application, DVRService and the preview still come up. */
    @Test
    public void withoutTheMcuChannelTheAppItsServiceAndThePreviewStart() throws Exception {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "3");
        // Static state of the helpers is reset before the application is created, so startup works
        // from these values and not from an earlier test's.
        ReflectionHelpers.setStaticField(Utils.class, "systemVersion", "");
        ReflectionHelpers.setStaticField(TWCS.class, "mCount", 0);
        // The channel's open answers -1 on every call, the failure this test sets up.
        ReflectionHelpers.setStaticField(TWCS.class, "mTW", new TWCS(0x11) {
            @Override
            public int open(short[] ids) {
                return -1;
            }
        });
        Application app = RuntimeEnvironment.getApplication(); // made now, without the channel
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // RecordService's binder is wired by hand so the activity's bind to that service succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class),
                Robolectric.setupService(RecordService.class).onBind(null));
        RecordActivity activity = AppStart.open().get(); // starts DVRService too

        // Without the MCU channel, startup still reaches the normal preview fragment.
        assertEquals(PreviewFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.previewContent).getClass());
    }

    @Test
    public void unknownPlatformSaysTheCameraFailed() throws Exception {
        SystemProperties.set("ro.systemtw.version", "XX1");
        // The test name calls XX1 an unknown platform; opening the camera fails and a toast
        // reports it.
        AppStart.launch(folder.getRoot().getPath());

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open_camera_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void t527ReadsCameraLayoutFromMcuAndFailsWithoutVendorCamera() throws Exception {
        SystemProperties.set("ro.systemtw.version", "V15");
        TWUtil.setAnswer(0xfff3, "car_reverse\ntvd_type", 3);
        AppStart.launch(folder.getRoot().getPath());

        // The application keeps the tvd_type 3 that the MCU answered, yet the camera still fails
        // to open.
        assertEquals(3, DVRApplication.getInstance().getTvdtype());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open_camera_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutCameraPermissionNoPreviewIsBuilt() throws Exception {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "3");
        AppStart.prepare(folder.getRoot().getPath());
        // prepare is called before open, so the permission can be denied before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        RecordActivity activity = AppStart.open().get();

        // No preview fragment is added, but the record controls are still shown.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.previewContent));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recordCtl).getVisibility());
    }
}
