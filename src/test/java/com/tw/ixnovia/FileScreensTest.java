/*
 * Tests the file browser, video player and photo viewer that open from the record screen's file
 * button. Each test writes files under a fresh temporary root in DCIM/DVR subfolders and sets the
 * head unit version and camera count as system properties. It then starts the app through
 * AppStart.launch, taps the file button and drives FileActivity and the activities it starts with
 * Robolectric controllers. The app works on background threads, so settle alternates real sleeps
 * with main-looper runs, and rows lays the list out at a fixed size before reading it.
 * ShadowMediaPlayer behaviour is registered per file path before a player is built.
 */
package com.tw.ixnovia;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.ui.activity.FileActivity;
import com.tw.ixnovia.ui.activity.ImageActivity;
import com.tw.ixnovia.ui.activity.RecordActivity;
import com.tw.ixnovia.ui.activity.VideoThirdActivity;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** File browser, player and photo viewer, from the record screen's file button. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileScreensTest {
    /**
     * The digit parts put these names in the order OLD, MID, NEW, so a newest-first list shows
     * NEW, MID, OLD; tests that open with camera setting "3" list them from the "two" folder.
     */
    private static final String OLD = "two_20240101_100000.ts", MID = "two_20240201_100000.ts", NEW = "two_20240301_100000.ts";

    /**
     * The rule gives each test a new root that also serves as the record path, so one test's files
     * never appear in another test's list.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The layout the app reads under the record path: DCIM/DVR and then a folder per kind, such as
     * "two", "four", "lock" or "photo".
     */
    private File file(String dir, String name) {
        return new File(folder.getRoot(), "DCIM/DVR/" + dir + "/" + name);
    }

    /** A file the run left in the record path, of the given size. */
    private File put(String dir, String name, int bytes) throws Exception {
        File file = file(dir, name);
        file.getParentFile().mkdirs();
        // The bytes are all zero and only the length matters; a length of 0 gives the empty
        // recording that the first test expects the browser to delete.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private void photo(String name, int width, int height) throws Exception {
        // put first creates an empty file, then ImageIO replaces it with a real JPEG of width by
        // height pixels, so the viewer can decode it and shownRatio can tell photos apart; for
        // example, 80 by 40 gives a ratio of 2.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", put("photo", name, 0));
    }

    /** TS18; with two cameras, not in the single-view mode (which hides the Locked tab). */
    private FileActivity openFiles(String reverse) throws Exception {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", reverse);
        if (reverse.equals("3")) {
            // Written before launch so that the app reads the value during start-up.
            RuntimeEnvironment.getApplication().getSharedPreferences("dvr", 0).edit().putBoolean("alone_mdoel", false).commit();
        }
        return openFiles(AppStart.launch(folder.getRoot().getPath()).get());
    }

    private static FileActivity openFiles(RecordActivity record) throws Exception {
        record.findViewById(R.id.videoFileBtn).performClick();
        // The click only records the intent on the shadow, and Robolectric does not start
        // activities by itself, so the test builds FileActivity from that intent.
        FileActivity files = Robolectric.buildActivity(FileActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
        settle();
        return files;
    }

    /** Lets worker threads finish and the main looper run what they posted. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 30 ms give worker threads about 300 ms of real time, and each idle runs
        // what they have posted so far; work that needs longer is still unfinished when settle
        // returns.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<View> rows(FileActivity files) {
        RecyclerView list = files.findViewById(R.id.videoRV);
        // The list has no real display, so it is measured and laid out at 1024 by 600 here; only
        // then does RecyclerView create rows, and only the rows that fit in 600 pixels are
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1024, 600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(FileActivity files) {
        List<String> names = new ArrayList<>();
        for (View row : rows(files)) {
            // The text of each row's imageName view, so the result holds file names in display
            // order.
            names.add(((TextView) row.findViewById(R.id.imageName)).getText().toString());
        }
        return names;
    }

    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        // DOWN, then one second of looper time, then UP at the same point: the pause lets the
        // long-press timeout fire before the finger lifts, which a plain tap would not.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsListNewestFirstAndLongPressDeletesAfterConfirm() throws Exception {
        put("two", OLD, 3);
        put("two", NEW, 3);
        put("two", MID, 3);
        // A zero-length recording mixed in with the real ones.
        File empty = put("two", "two_20240401_100000.ts", 0);
        put("lock", "two_20240105_100000.ts", 3);
        put("photo", "two_20240102_100000.jpg", 3);
        put("photo", "two_20240302_100000.jpg", 3);
        FileActivity files = openFiles("3");

        // Newest first, and the zero-length file is already gone once the list is shown.
        assertEquals(Arrays.asList(NEW, MID, OLD), names(files));
        assertFalse(empty.exists());
        // The Locked tab lists only the lock folder, and the image tab lists the photo folder
        // newest first.
        files.findViewById(R.id.rb_lock).performClick();
        assertEquals(Arrays.asList("two_20240105_100000.ts"), names(files));
        files.findViewById(R.id.rb_image).performClick();
        assertEquals(Arrays.asList("two_20240302_100000.jpg", "two_20240102_100000.jpg"), names(files));

        files.findViewById(R.id.rb_video).performClick();
        // Row 1 is MID; a long press must open no player and must ask before deleting.
        longPress(rows(files).get(1));
        assertNull(shadowOf(files).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(files.getString(R.string.delete_file), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The file is deleted after the confirmation; settle waits for that work and for the list
        // update it posts.
        settle();
        assertFalse(file("two", MID).exists());
        assertEquals(Arrays.asList(NEW, OLD), names(files));

        // Two deletions confirmed before either row leaves the list.
        for (View row : rows(files)) {
            // performLongClick skips the touch timing; both dialogs are confirmed before settle,
            // so both deletions are pending at the same moment.
            row.performLongClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        settle();
        assertFalse(file("two", NEW).exists() || file("two", OLD).exists());
        assertTrue(names(files).isEmpty());
    }

    @Test
    public void fourCameraLayoutListsItsOwnFolder() throws Exception {
        put("two", NEW, 3);
        put("four", "four_20240101_100000.ts", 3);

        // With setting "2" only the four folder is listed, even though a file also exists in the
        // two folder.
        FileActivity files = openFiles("2");
        assertEquals(Arrays.asList("four_20240101_100000.ts"), names(files));
        assertEquals(View.VISIBLE, files.findViewById(R.id.rb_lock).getVisibility());
    }

    @Test
    public void oneCameraListsWhatItRecords() throws Exception {
        SystemProperties.set("ro.systemtw.version", "TS18A");
        SystemProperties.set("persist.camera.reverse", "1");
        // With one camera, recording starts without any tap; idle(3) gives it three seconds of app
        // time.
        RecordActivity record = AppStart.launch(folder.getRoot().getPath()).get();
        AppStart.idle(3);
        MediaRecorder recorder = ReflectionHelpers.getField(DVRApplication.getInstance().getDVR(), "mediaRecorder");
        // The shadow recorder only reports its output path; writing three bytes there gives the
        // browser a non-empty recording, since empty ones are removed.
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), new byte[3]); // what the recorder wrote

        List<String> names = names(openFiles(record));
        assertEquals(1, names.size());
        // Only the pattern is checked, because the digits come from the clock at the time of
        // recording.
        assertTrue(names.get(0).matches("one_\\d{8}_\\d{6}\\.ts"));
    }

    private static ActivityController<VideoThirdActivity> tapRecording(FileActivity files, int row) {
        rows(files).get(row).performClick();
        // The controller is returned unbuilt, so each test chooses between a full setup() and
        // create() only.
        return Robolectric.buildActivity(VideoThirdActivity.class, shadowOf(files).getNextStartedActivity());
    }

    private void assertPlaying(VideoThirdActivity player, String name) {
        MediaPlayer mp = ReflectionHelpers.getField(player, "mMediaPlayer");
        assertTrue(mp.isPlaying());
        assertEquals(DataSource.toDataSource(file("two", name).getPath()), shadowOf(mp).getDataSource());
    }

    @Test
    public void playerControlsActOnTheMediaPlayerAndNextWrapsAround() throws Exception {
        for (String name : new String[]{OLD, MID, NEW}) {
            // A 60000 ms duration with no preparation delay lets each file prepare; the info is
            // registered before the player asks the shadow about that path.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(put("two", name, 3).getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Row 2 of NEW, MID, OLD is OLD, so "next" must wrap around to NEW and "previous" back to
        // OLD.
        VideoThirdActivity player = tapRecording(openFiles("3"), 2).setup().get();
        assertPlaying(player, OLD);
        MediaPlayer mp = ReflectionHelpers.getField(player, "mMediaPlayer");
        ImageView pp = player.findViewById(R.id.pp);
        // Drawable level 1 shows playing and 0 shows paused.
        assertEquals(1, pp.getDrawable().getLevel());

        pp.performClick();
        assertFalse(mp.isPlaying());
        assertEquals(0, pp.getDrawable().getLevel());
        SeekBar progress = player.findViewById(R.id.progress);
        // Calls the listener directly as a user drag (fromUser true) to 30000 ms; ffwd then adds
        // 5000 to give 35000, and rew takes away 3000 to give 32000.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.ffwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35000, mp.getCurrentPosition());
        player.findViewById(R.id.rew).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32000, mp.getCurrentPosition());
        pp.performClick();
        assertTrue(mp.isPlaying());

        settle();
        player.findViewById(R.id.next_video).performClick();
        settle();
        assertPlaying(player, NEW);
        player.findViewById(R.id.prev_video).performClick();
        settle();
        assertPlaying(player, OLD);
    }

    @Test
    public void aRecordingThatCannotBeOpenedSaysItIsDamaged() throws Exception {
        // setDataSource on this path throws the IOException, so the player cannot open the file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(put("two", NEW, 3).getPath()), new IOException("not a TS stream"));
        // create() alone is enough, because the failure is reported through the main looper.
        VideoThirdActivity player = tapRecording(openFiles("3"), 0).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(player.getString(R.string.error_file_damage), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aDamagedRecordingOnTheWayIsSkipped() throws Exception {
        for (String name : new String[]{OLD, NEW}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(put("two", name, 3).getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Starting at row 0 (NEW), "next" reaches the damaged MID, which must be skipped on to
        // OLD, with the damage toast shown.
        ShadowMediaPlayer.addException(DataSource.toDataSource(put("two", MID, 3).getPath()), new IOException("not a TS stream"));
        VideoThirdActivity player = tapRecording(openFiles("3"), 0).setup().get();
        settle();
        player.findViewById(R.id.next_video).performClick();
        settle();

        assertEquals(player.getString(R.string.error_file_damage), ShadowToast.getTextOfLatestToast());
        assertPlaying(player, OLD);
    }

    @Test
    public void whileTheNextRecordingLoadsTapsWaitForItAndLeavingStopsIt() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(put("two", NEW, 3).getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        put("two", MID, 3);
        put("two", OLD, 3);
        CountDownLatch read = new CountDownLatch(1);
        // The provider answers for paths that have no registered info (MID and OLD) and blocks the
        // reading thread until the latch counts down, for at most five seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> { // MID and OLD are read once `read` counts down
            try {
                read.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        ActivityController<VideoThirdActivity> controller = tapRecording(openFiles("3"), 0).setup();
        VideoThirdActivity player = controller.get();
        settle();
        MediaPlayer mp = ReflectionHelpers.getField(player, "mMediaPlayer");
        // ASSERT makes any call made in a wrong state throw, so the taps made while MID loads must
        // not reach the player in such a state.
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        player.findViewById(R.id.next_video).performClick();
        player.findViewById(R.id.pp).performClick();
        player.findViewById(R.id.ffwd).performClick();
        // The taps above happen while MID is still loading; counting down lets the load finish.
        read.countDown();
        settle();
        assertPlaying(player, MID);

        player.findViewById(R.id.next_video).performClick();
        // The latch is already at zero, so OLD loads without waiting; the sleep gives its load
        // time to begin before the activity is torn down.
        Thread.sleep(300);
        controller.pause().stop().destroy();
        settle(); // OLD's prepare result arrives after the player is released
    }

    @Test
    public void leavingThePhotoViewerBeforeItsListArrives() throws Exception {
        photo("two_20240101_100000.jpg", 40, 40);
        FileActivity files = openFiles("3");
        files.findViewById(R.id.rb_image).performClick();
        rows(files).get(0).performClick();
        // The viewer is created and destroyed without resuming, and settle delivers the photo list
        // after it is gone; the test passes if nothing throws.
        Robolectric.buildActivity(ImageActivity.class, shadowOf(files).getNextStartedActivity()).create().destroy();
        settle(); // the photo list arrives after the viewer is gone
    }

    /** Glide loads off the main thread: waits for the drawable it sets. */
    private static float shownRatio(ImageActivity viewer) throws InterruptedException {
        ImageView photo = viewer.findViewById(R.id.picturePV);
        // Up to 100 settle rounds, about 30 seconds of real sleep, before the drawable must be
        // present.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            settle();
        }
        // Width divided by height of what is shown: 80 by 40 gives 2, 40 by 40 gives 1, and 40 by
        // 80 gives 0.5.
        return (float) photo.getDrawable().getIntrinsicWidth() / photo.getDrawable().getIntrinsicHeight();
    }

    private static void tap(ImageActivity viewer, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Buttons are found by their label text, and the first match is clicked.
        viewer.getWindow().getDecorView().findViewsWithText(found, viewer.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void tappedPhotoShowsAndPreviousNextStepThroughThePhotos() throws Exception {
        photo("two_20240101_100000.jpg", 40, 40);
        photo("two_20240201_100000.jpg", 80, 40);
        photo("two_20240301_100000.jpg", 40, 80);
        FileActivity files = openFiles("3");
        files.findViewById(R.id.rb_image).performClick();
        // The newest-first list is 40x80, 80x40, 40x40, so row 1 shows ratio 2, "next" moves to
        // the older 40x40, and two taps on "previous" reach the 40x80.
        rows(files).get(1).performClick();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();

        assertEquals(2f, shownRatio(viewer), 0.05f);
        tap(viewer, R.string.next);
        assertEquals(1f, shownRatio(viewer), 0.05f);
        tap(viewer, R.string.previous);
        tap(viewer, R.string.previous);
        assertEquals(0.5f, shownRatio(viewer), 0.05f);
    }
}
