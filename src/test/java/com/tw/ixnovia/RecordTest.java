/*
 * Covers recording through RecordActivity, RecordManager and the DVR object that DVRApplication
 * holds, with Robolectric shadows for the camera, recorder, file-system stats and toasts. Most
 * tests launch with a system version and a camera layout and idle past auto-record. They then take
 * the MediaRecorder from the DVR by reflection and fire its max-duration info to end segments.
 * Results are checked as files under DCIM/DVR in a temporary folder: the camera folder, lock and
 * photo. Further tests cover low space, missing storage, the QZ recorder path, lock file paths,
 * GPS watermark text and old-file cleanup.
 */
package com.tw.ixnovia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;

import com.tw.ixnovia.camera.BaseCamera;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.dvr.BaseDVR;
import com.tw.ixnovia.dvr.QzAloneCameraDVR;
import com.tw.ixnovia.dvr.QzCameraDVR;
import com.tw.ixnovia.service.RecordManager;
import com.tw.ixnovia.ui.activity.RecordActivity;
import com.tw.ixnovia.ui.activity.SettingsActivity;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording (record, loop recording, lock, photo) from the launcher on TS18 with two cameras, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = RecordTest.JpegCamera.class)
public class RecordTest {
    /**
     * Segment name pattern: camera prefix, eight-digit date, six-digit time and .ts;
     * two_20200101_000000.ts matches.
     */
    private static final String SEGMENT = "two_\\d{8}_\\d{6}\\.ts";
    private static final String FOUR_SEGMENT = "four_\\d{8}_\\d{6}\\.ts";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RecordActivity activity;
    /**
     * The DVR's recorder, read after launch so that segment ends can be fired through its shadow's
     * info listener.
     */
    private MediaRecorder recorder;

    /** The camera's part: a picture comes back as JPEG bytes (ShadowCamera hands over an empty array). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera this shadow wraps, handed back to the JPEG callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Compresses a 16x9 bitmap to JPEG at quality 90 so the saving code receives real JPEG
            // bytes; the shutter and raw callbacks are not called.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The callback runs at once, on the caller's thread, inside takePicture.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /** TS18, two cameras, auto-record as it comes (on): launch and wait for MSG_AUTO_RECORD (2 s after binding). */
    private void launchRecording() throws Exception {
        // Layout 3 is the two-camera case.
        launchRecording("3");
    }

    /** The same with the camera layout given (persist.camera.reverse: 3 two, 2 four cameras). */
    private void launchRecording(String reverse) throws Exception {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", reverse);
        activity = AppStart.launch(folder.getRoot().getPath()).get();
        // Idles past the auto-record message, so recording has started before the recorder field
        // is read.
        AppStart.idle(3);
        recorder = ReflectionHelpers.getField(DVRApplication.getInstance().getDVR(), "mediaRecorder");
    }

    private void segmentEnds() {
        // Fires the max-duration info the way a recorder would at the end of a segment; the code
        // under test then moves to a new file or stops.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
    }

    private String[] files(String dir) {
        // Returns null when the folder does not exist, so callers that index [0] depend on the
        // folder having been created.
        return new File(folder.getRoot(), "DCIM/DVR/" + dir).list();
    }

    @Test
    public void autoRecordStartsAfterPreviewAndTheSettingsSwitchStopsIt() throws Exception {
        launchRecording();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The temporary folder path is put into the regex as it stands, with no quoting.
        assertTrue(shadowOf(recorder).getOutputPath().matches(folder.getRoot() + "/DCIM/DVR/two/" + SEGMENT));

        activity.findViewById(R.id.recordSettingsBtn).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Switch autoRecord = settings.findViewById(R.id.sw_auto_record);
        assertTrue(autoRecord.isChecked());
        autoRecord.setPressed(true); // the finger is on it while it toggles
        autoRecord.performClick();

        // Turning the switch off releases the recorder, and RecordManager then reports that it is
        // not recording.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertFalse(RecordManager.getInstance(activity).isRecording());
    }

    @Test
    public void eachSegmentGoesToANewFileAndShortSpaceDeletesOldRecordingsButNotLockedOnes() throws Exception {
        launchRecording();
        segmentEnds();
        assertEquals(1, files("two").length); // the recorder makes the next file itself
        assertTrue(files("two")[0].matches(SEGMENT));

        // An old unlocked segment and a locked one with the same name; the unlocked one gets an
        // mtime of 0 so it is the oldest file to delete.
        File old = new File(folder.getRoot(), "DCIM/DVR/two/two_20200101_000000.ts");
        File locked = new File(folder.getRoot(), "DCIM/DVR/lock/two_20200101_000000.ts");
        locked.getParentFile().mkdirs();
        assertTrue(old.createNewFile() && old.setLastModified(0) && locked.createNewFile());
        // 1000 blocks with 100 free and 100 available; at the shadow's 4096-byte blocks that is
        // about 400 KB.
        ShadowStatFs.registerStats(folder.getRoot().getPath(), 1000, 100, 100); // 400 KB free, under 1 GiB
        segmentEnds();

        // The cleanup deleted the unlocked old file but left the lock folder untouched.
        assertFalse(old.exists());
        assertTrue(locked.exists());
        assertEquals(0, files("two").length); // still short with nothing left to delete: no next file
    }

    /** TS20 (camera2) under 1 GiB free: none of its files are known to delete, so recording is refused. */
    @Test
    public void ts20UnderTheMinimumSpaceRefusesToRecord() throws Exception {
        // prepare and open are separate calls so that the low-space stats are registered before
        // the activity starts.
        SystemProperties.set("ro.systemtw.version", "V20");
        AppStart.prepare(folder.getRoot().getPath());
        ShadowStatFs.registerStats(folder.getRoot().getPath(), 1000, 100, 100); // 400 KB free
        activity = AppStart.open().get();
        AppStart.idle(3);

        // The refusal shows up as the storage_not_exit toast, and no recording starts.
        assertEquals(activity.getString(R.string.storage_not_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(RecordManager.getInstance(activity).isRecording());
    }

    @Test
    public void lockButtonShowsOnFourCamerasAndSendsSegmentsToTheLockFolderUntilPressedAgain() throws Exception {
        // Layout 2 is the four-camera case, where the lock button is visible.
        launchRecording("2");
        ImageButton lock = activity.findViewById(R.id.recordLockBtn);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        // The source resource of the drawable shows the lock state: a red outline while locked, a
        // grey open lock otherwise.
        assertEquals(R.drawable.ic_lock_outline_red_a400_48dp, shadowOf(lock.getDrawable()).getCreatedFromResId());
        segmentEnds();
        // While locked, the next segment is written into lock with the four_ prefix.
        assertTrue(files("lock")[0].matches(FOUR_SEGMENT));

        lock.performClick();
        assertEquals(R.drawable.ic_lock_open_grey_400_48dp, shadowOf(lock.getDrawable()).getCreatedFromResId());
        segmentEnds();
        // After unlocking, the next segment goes to four, and lock keeps just its one earlier
        // file.
        assertEquals(1, files("lock").length);
        assertEquals(1, files("four").length);
    }

    @Test
    public void photoButtonSavesAJpegAndSaysSo() throws Exception {
        launchRecording();
        activity.findViewById(R.id.takePictureBtn).performClick();
        // The photo is saved on the camera's mPhotoSaveExecutor, so the test waits on a task
        // submitted there and then idles for the toast posted afterwards.
        BaseCamera camera = ReflectionHelpers.getField(DVRApplication.getInstance().getDVR(), "mBaseCamera");
        camera.mPhotoSaveExecutor.submit(() -> { }).get(); // the saving thread is done
        AppStart.idle(1);

        // Photo names use the same stamp as segments but end in .jpg.
        assertTrue(files("photo")[0].matches("two_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(activity.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStorageThePhotoIsRefusedAndPluggingItInStartsRecording() throws Exception {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "3");
        // Storage is pointed at usb0, which is prepared and then deleted, so the app starts with
        // its storage path absent.
        File usb = new File(folder.getRoot(), "usb0");
        AppStart.prepare(usb.getPath());
        assertTrue(usb.delete());
        activity = AppStart.open().get();
        AppStart.idle(3);
        activity.findViewById(R.id.takePictureBtn).performClick();
        AppStart.idle(1);
        assertEquals(activity.getString(R.string.storage_not_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(RecordManager.getInstance(activity).isRecording());

        // Recreates the folder and announces it with a media-mounted broadcast for its URI.
        usb.mkdirs();
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
        AppStart.idle(0);
        // The mount event is handled by the record service on its own looper, reached by
        // reflection, which must be idled apart from the main looper.
        Object service = ReflectionHelpers.getField(RecordManager.getInstance(activity), "mRecordService");
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle(); // its media-event thread
        AppStart.idle(1);
        assertTrue(RecordManager.getInstance(activity).isRecording());
    }

    /**
     * QZ (T5Q): the vendor recorder methods are missing on stock Android, so the start fails at their
     * init; a recorder that starts gets the service's timer, which cuts segments.
     */
    @Test
    public void qzRecordingFailsWithoutTheVendorRecorderAndAStartedOneGetsTheSegmentTimer() throws Exception {
        // T5Q selects the QZ path; the launch is done directly because launchRecording would set
        // TS18A.
        SystemProperties.set("ro.systemtw.version", "T5Q");
        activity = AppStart.launch(folder.getRoot().getPath()).get();
        AppStart.idle(3);
        RecordManager manager = RecordManager.getInstance(activity);
        Object service = ReflectionHelpers.getField(manager, "mRecordService");
        // The failed start leaves an open_camera_failed toast, a false isRecording flag and no
        // segment timer.
        assertEquals(activity.getString(R.string.open_camera_failed), ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) ReflectionHelpers.getField(service, "isRecording"));
        assertNull(ReflectionHelpers.getField(service, "mRecordTimer"));

        // Replaces the application's DVR with a QzCameraDVR that reuses the existing camera and
        // whose startRecorder returns 0, so the manager takes the success path.
        DVRApplication.getInstance().mDVR = new QzCameraDVR(ReflectionHelpers.getField(DVRApplication.getInstance().getDVR(), "mBaseCamera"), activity) {
            @Override
            public int startRecorder() {
                return 0; // the vendor's recorder started
            }
        };
        manager.startRecord();
        // Starting creates the service's record timer and stopping clears it again.
        assertNotNull(ReflectionHelpers.getField(service, "mRecordTimer"));
        manager.stopRecord();
        assertNull(ReflectionHelpers.getField(service, "mRecordTimer"));
    }

    /** Alone mode's front and reverse cameras, locked: files asked for in one second get their own paths. */
    @Test
    public void lockedFrontAndReverseFilesOfOneSecondDoNotShareAPath() throws Exception {
        // Only storage is prepared; no activity runs, and the DVR gets null for its first two
        // arguments.
        AppStart.prepare(folder.getRoot().getPath());
        BaseDVR dvr = new QzAloneCameraDVR(null, null, RuntimeEnvironment.getApplication());
        dvr.setLock(true);
        // The private getVideoFile is called with 6 for the front camera and 7 for the reverse
        // one, as the test names them.
        String front = ReflectionHelpers.callInstanceMethod(dvr, "getVideoFile", ClassParameter.from(int.class, 6));
        String reverse = ReflectionHelpers.callInstanceMethod(dvr, "getVideoFile", ClassParameter.from(int.class, 7));

        assertTrue(front.startsWith(folder.getRoot() + "/DCIM/DVR/lock/"));
        // Both paths are requested within the same second, yet they differ.
        assertNotEquals(front, reverse);
    }

    @Test
    public void watermarkGpsTextNamesTheHemisphereWithPositiveDegrees() {
        // A negative latitude gives S and a negative longitude W, with positive whole degrees and
        // the fraction dropped: -33.9 becomes "S33" and 18.2 becomes "N18".
        assertEquals("S33", Utils.changeToDFM(-33.9, true));
        assertEquals("W70", Utils.changeToDFM(-70.6, false));
        assertEquals("N18", Utils.changeToDFM(18.2, true));
    }

    @Test
    public void cleanupDeletesTheLeastRecentlyWrittenFile() throws Exception {
        // Names and mtimes run in opposite orders: names[0] carries the latest time in its name
        // but the smallest mtime (1,000,000 ms), so only deletion by mtime removes it.
        File dir = folder.newFolder("two");
        String[] names = {"two_20200101_000003.ts", "two_20200101_000001.ts", "two_20200101_000002.ts"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            assertTrue(f.createNewFile() && f.setLastModified(1_000_000L * (i + 1)));
        }
        // One call deletes one file here, leaving two of the three.
        FileUtils.removeOldFile(dir.getPath());

        assertFalse(new File(dir, names[0]).exists());
        assertEquals(2, dir.list().length);
    }
}
