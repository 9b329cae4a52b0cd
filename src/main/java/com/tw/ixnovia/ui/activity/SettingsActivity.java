/*
 * Settings screen that loads recording, display and camera options from DVRPreference,
 * Settings.System, system properties and sysfs nodes, shows them in rows and switches, and writes
 * the user's choices back. onCreate reads the sensor_flip node and binds the views, and init(),
 * run on every resume, refreshes each value and sets row visibility by chip and camera
 * configuration. Row clicks open single- or multi-choice AlertDialogs whose handlers store the
 * choice and update the row label, while switch changes go through onCheckedChanged. Storage
 * formatting runs on a one-thread executor and reports back to the main thread through
 * mMainHandler and mHandler, and several options send command strings through mTWCS.
 */
package com.tw.ixnovia.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.ixnovia.R;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.dialog.CustomDialog;
import com.tw.ixnovia.dvr.BaseDVR;
import com.tw.ixnovia.dvr.ZxCameraDVRGl;
import com.tw.ixnovia.service.RecordManager;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.SpUtils;
import com.tw.ixnovia.util.StorageFormatter;
import com.tw.ixnovia.util.SysClassNode;
import com.tw.ixnovia.util.TWCS;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.util.toast.XToast;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    private static final String TAG = "SettingsActivity";
    /**
     * Created by showProgressDialog for each format run and set back to null when a showing dialog
     * is dismissed.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Passed unchanged to StorageFormatter.formatWithTimeout as its timeout; a TimeoutException
     * from that call is turned into result -2.
     */
    private static final int FORMAT_TIMEOUT = 60;
    /**
     * Handle of the running format job; showFormatDialog refuses a new run while it is non-null
     * and not done, and the job's final main-thread post sets it back to null.
     */
    private Future<?> mCurrentFormatTask;
    /**
     * One-thread pool created in onCreate, so format jobs run one after another off the UI thread;
     * onDestroy shuts it down.
     */
    private ExecutorService mFormatExecutor;
    /**
     * Opened in onCreate before initView, so it exists before any listener on this screen can
     * fire; every command string this screen sends goes through it.
     */
    private TWCS mTWCS = null;

    RelativeLayout mDVRLayout;
    ImageView mPreImageView;
    TextView mPreTextView;
    View mPre;
    Switch mPreSwitch;

    TextView mStoragePathTV;
    View mStoragePathView;
    TextView mDurationTV;
    View mDurationView;

    View mAutoRecord;
    Switch mAutoRecordSwitch;
    View mWaterMaker;
    Switch mWaterMakerSwitch;

    View mReversingRulerLine;
    Switch mReversingRulerLineSwitch;
    Switch mLRreverseSwitch;
    Switch mSmoothModelSwitch;

    Switch mReverseLineSwitch;
    RelativeLayout perspective_arrangement_Layout;
    TextView perspective_arrangement_tv;
    View perspective_arrangement_line;

    Switch mDualRecordHintSwitch;
    View mDualRecordHint;

    TextView mApkVersion;
    View mVDualRecordHint;
    Switch radar_switch;
    String[] reverse_mode_entries;

    TextView mReverseMdeoView;
    View mClosePreview;
    TextView mClosePreviewTime;
    View mAsternForward;
    TextView mAsternForwardView;

    View mirror_before_re;
    View mirror_before_line;
    Switch mirror_before_switch;
    View mirror_back_re;
    View mirror_back_line;
    Switch mirror_back_switch;
    View mirror_left_re;
    View mirror_left_line;
    Switch mirror_left_switch;
    View mirror_right_re;
    View mirror_right_line;
    Switch mirror_right_switch;


    View gl_mirror_front_re;
    View gl_mirror_front_line;
    Switch gl_mirror_front_switch;

    View gl_mirror_rear_re;
    View gl_mirror_rear_line;
    Switch gl_mirror_rear_switch;

    View mAdasModel;
    Switch mAdasModelSwitch;
    /**
     * Flags decoded from the sensor_flip node in onCreate and again in mirror(): bit 3 and bit 2
     * feed the forward pair, bit 1 and bit 0 the rear pair.
     */
    boolean forward_mirror_lf = false;
    boolean forward_mirror_sx = false;
    boolean rear_mirror_lf = false;
    boolean rear_mirror_sx = false;
    int sensor_flip = 0;

    View watermark;
    TextView watermarkInfo;
    String[] settingWaterMarkType;
    String[] settingWaterMarkSelect;
    /**
     * Index used for both settingWaterMarkType and settingWaterMarkSelect, which the code treats
     * as parallel arrays: the same index picks the property value and its label.
     */
    int checkedWaterMarkItem;
    View rl_reverse_mode, rl_reverse_mode_line, rl_formatstoragePath_line;
    View rl_forward_mirror_switch;
    View rl_rear_mirror_switch;
    /**
     * Main-looper handler used only by the format job to hand its result back to the UI thread;
     * onDestroy clears anything still queued on it.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void showFormatDialog() {
        // 如果正在格式化，防止重复操作
        if (mCurrentFormatTask != null && !mCurrentFormatTask.isDone()) {
            // A second tap while a job is still running shows the failure toast and returns
            // without opening the confirm dialog.
            Toast.makeText(SettingsActivity.this, getString(R.string.format_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // The record path is read once here and handed to the job unchanged when the user
        // confirms.
        final String path = DVRPreference.getInstance().getRecordPath();
        new AlertDialog.Builder(this).setTitle(getString(R.string.format_sdcard))
                .setPositiveButton("yes", (dialog, which) -> {
                    startFormatTask(path);
                }).setNegativeButton("no", null).show();
    }

    private void startFormatTask(final String path) {
        // The progress dialog is non-cancelable and shown before recording stops and the job is
        // submitted, so it stays up for the whole run until the job's finally block posts its
        // dismissal.
        showProgressDialog();

        // Recording is stopped on the UI thread before the job is submitted, so formatting starts
        // only after this stop call has returned.
        RecordManager.getInstance(getApplicationContext()).stopRecord();

        // result starts at -1 and is replaced only by the formatter's return value or by -2 on
        // timeout; any other exception leaves it at -1, and handleFormatResult treats every value
        // except 1 as a failure.
        mCurrentFormatTask = mFormatExecutor.submit(() -> {
            int result = -1;
            try {
                // 执行格式化操作
                result = StorageFormatter.formatWithTimeout(
                        getApplicationContext(),
                        path,
                        FORMAT_TIMEOUT
                );
            } catch (TimeoutException e) {
                result = -2; // 自定义超时错误码
                // Toasts must be shown on the UI thread, so failures raised on FormatThread are
                // shown through runOnUiThread.
                runOnUiThread(() -> {
                    Toast.makeText(SettingsActivity.this, getString(R.string.format_fail), Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    Toast.makeText(SettingsActivity.this, getString(R.string.format_fail) + ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            } finally {
                // Copied to a final local because the lambda below cannot capture result, which is
                // reassigned and so not effectively final.
                final int finalResult = result;
                // The finally block runs on every exit path, including exceptions, so the
                // dismissal, the result handling and the clearing of mCurrentFormatTask are always
                // posted together to the main thread in that order.
                mMainHandler.post(() -> {
                    dismissProgressDialog();
                    handleFormatResult(finalResult);
                    mCurrentFormatTask = null;
                });
            }
        });
    }

    /**
     * Called on the main thread with the job's result: 1 means success, anything else, including
     * -1 and -2, sends message 0 to mHandler for the failure toast.
     */
    private void handleFormatResult(int result) {
        if (result == 1) {
            // On the T527, T733 and T537 chips, success also writes the usb_pwr node string with 0
            // and then with 1 through mTWCS before the record path is rechecked.
            if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
                mTWCS.write(40730, 1, 0, "rwrite /sys/class/twctrl/usb_pwr 0");
                mTWCS.write(40730, 1, 0, "rwrite /sys/class/twctrl/usb_pwr 1");
            }
            // checkRecordPath runs after the format has finished, and only then does message 1
            // show the completion toast.
            RecordManager.getInstance(getApplicationContext()).checkRecordPath();
            mHandler.sendEmptyMessage(1);
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.formating));
        mProgressDialog.setMessage(getString(R.string.waitmoment));
        // Not cancelable, so back cannot close it while the job runs; only dismissProgressDialog
        // closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden; the field is cleared only
        // after a showing dialog is dismissed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    TextView tv_forward_mirror_switch;
    TextView tv_rear_mirror_switch;
    TextView tv_turn_restart;
    View rl_turn_restart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);
        mTWCS = TWCS.open();
        // Read before initView because initView uses the four flags below to pick the forward and
        // rear mirror labels. Example: a value of 13 (binary 1101) gives forward_mirror_lf true,
        // forward_mirror_sx true, rear_mirror_lf false and rear_mirror_sx true.
        sensor_flip = SysClassNode.getIntSysClassNode("/sys/class/car_reverse/sensor_flip");
        forward_mirror_lf = ((sensor_flip & 8) >> 3) == 1;
        forward_mirror_sx = ((sensor_flip & 4) >> 2) == 1;
        rear_mirror_lf = ((sensor_flip & 2) >> 1) == 1;
        rear_mirror_sx = ((sensor_flip & 1) >> 0) == 1;
        // initView binds views and sets fixed labels; the values that can change are loaded later
        // by init() in onResume.
        initView();
        // 单线程池，格式化任务串行执行
        mFormatExecutor = Executors.newSingleThreadExecutor(runnable -> {
            // Each worker thread is named FormatThread and runs at minimum priority.
            Thread thread = new Thread(runnable, "FormatThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        });
    }

    /**
     * Binds every view once per creation and sets labels that do not change on resume; the mirror,
     * GL mirror, trajectory, radar and ADAS switches get their checked-change listener here, the
     * remaining switches in init().
     */
    protected void initView() {
        reverse_mode_entries = getResources().getStringArray(R.array.reverse_mode_entries);
        rl_forward_mirror_switch = findViewById(R.id.rl_forward_mirror_switch);
        rl_rear_mirror_switch = findViewById(R.id.rl_rear_mirror_switch);
        mAutoRecord = findViewById(R.id.sw_auto_record_RL);
        mAutoRecordSwitch = findViewById(R.id.sw_auto_record);
        mWaterMaker = findViewById(R.id.waterMaker_S_RL);
        mWaterMakerSwitch = findViewById(R.id.waterMaker_S);
        mReversingRulerLine = findViewById(R.id.reversing_ruler_line_regulate_rl);
        mReversingRulerLineSwitch = findViewById(R.id.reversing_ruler_line_regulate_switch);
        mLRreverseSwitch = findViewById(R.id.double_flash_switch);
        mSmoothModelSwitch = findViewById(R.id.smooth_model_switch);
        mReverseLineSwitch = findViewById(R.id.reverse_line_switch);
        perspective_arrangement_Layout = findViewById(R.id.rl_perspective_arrangement_switch);
        perspective_arrangement_tv = findViewById(R.id.tv_perspective_arrangement_switch);
        perspective_arrangement_line = findViewById(R.id.perspective_arrangement_line);
        mAsternForward = findViewById(R.id.rl_forward_looking_switch);
        mAsternForwardView = findViewById(R.id.tv_forward_looking_switch);
        mClosePreview = findViewById(R.id.delayed_close_preview);
        mClosePreviewTime = findViewById(R.id.tv_delayed_close_time);
        mStoragePathView = findViewById(R.id.storagePathRL);
        mStoragePathTV = findViewById(R.id.storagePathTV);
        mDurationTV = findViewById(R.id.durationTV);
        mDurationView = findViewById(R.id.durationRL);
        mirror_before_re = findViewById(R.id.mirror_before_re);
        mirror_before_line = findViewById(R.id.mirror_before_line);
        mirror_before_switch = findViewById(R.id.mirror_before_switch);
        mirror_before_switch.setOnCheckedChangeListener(this);
        mirror_back_re = findViewById(R.id.mirror_back_re);
        mirror_back_line = findViewById(R.id.mirror_back_line);
        mirror_back_switch = findViewById(R.id.mirror_back_switch);
        mirror_back_switch.setOnCheckedChangeListener(this);
        mirror_left_re = findViewById(R.id.mirror_left_re);
        mirror_left_line = findViewById(R.id.mirror_left_line);
        mirror_left_switch = findViewById(R.id.mirror_left_switch);
        mirror_left_switch.setOnCheckedChangeListener(this);
        mirror_right_re = findViewById(R.id.mirror_right_re);
        mirror_right_line = findViewById(R.id.mirror_right_line);
        mirror_right_switch = findViewById(R.id.mirror_right_switch);
        mirror_right_switch.setOnCheckedChangeListener(this);


        gl_mirror_front_re = findViewById(R.id.gl_mirror_front_re);
        gl_mirror_front_line = findViewById(R.id.gl_mirror_front_line);
        gl_mirror_front_switch = findViewById(R.id.gl_mirror_front_switch);
        gl_mirror_front_switch.setOnCheckedChangeListener(this);

        gl_mirror_rear_re = findViewById(R.id.gl_mirror_rear_re);
        gl_mirror_rear_line = findViewById(R.id.gl_mirror_rear_line);
        gl_mirror_rear_switch = findViewById(R.id.gl_mirror_rear_switch);
        gl_mirror_rear_switch.setOnCheckedChangeListener(this);

        tv_turn_restart = findViewById(R.id.tv_turn_restart);
        rl_turn_restart = findViewById(R.id.rl_turn_restart);
        // TURN_RESTART defaults to 7 when unset and is used directly as an index into
        // turn_restart_entries, so that array needs at least eight entries for the default to
        // work.
        int index = Settings.System.getInt(getContentResolver(), "TURN_RESTART", 7);
        String[] turn_restart = getResources().getStringArray(R.array.turn_restart_entries);
        tv_turn_restart.setText(turn_restart[index]);
        rl_turn_restart.setOnClickListener(this);

        tv_forward_mirror_switch = findViewById(R.id.tv_forward_mirror_switch);
        // Label choice from the two flags: both set picks setting_camera_003, only lf picks
        // setting_camera_001, only sx picks setting_camera_002; with neither set the label keeps
        // its layout text. The rear label below follows the same rule.
        if (forward_mirror_lf && forward_mirror_sx) {
            tv_forward_mirror_switch.setText(getResources().getString(R.string.setting_camera_003));
        } else if (forward_mirror_lf) {
            tv_forward_mirror_switch.setText(getResources().getString(R.string.setting_camera_001));
        } else if (forward_mirror_sx) {
            tv_forward_mirror_switch.setText(getResources().getString(R.string.setting_camera_002));
        }
        tv_rear_mirror_switch = findViewById(R.id.tv_rear_mirror_switch);
        if (rear_mirror_lf && rear_mirror_sx) {
            tv_rear_mirror_switch.setText(getResources().getString(R.string.setting_camera_003));
        } else if (rear_mirror_lf) {
            tv_rear_mirror_switch.setText(getResources().getString(R.string.setting_camera_001));
        } else if (rear_mirror_sx) {
            tv_rear_mirror_switch.setText(getResources().getString(R.string.setting_camera_002));
        }

        mDVRLayout = findViewById(R.id.dvrTypeRL);
        mPreImageView = findViewById(R.id.show_info_iv);
        mPreTextView = findViewById(R.id.pre_allocation_tv);
        mPre = findViewById(R.id.pre_allocation_S_RL);
        mPreSwitch = findViewById(R.id.pre_allocation_S);
        mApkVersion = findViewById(R.id.current_version);
        mDualRecordHint = findViewById(R.id.camera_prompts_rl);
        mDualRecordHintSwitch = findViewById(R.id.camera_prompts_swtuch);

        reversing_trajectory_line_switch = findViewById(R.id.reversing_trajectory_line_switch);
        reversing_trajectory_line_switch.setOnCheckedChangeListener(this);

        radar_switch = findViewById(R.id.radar_switch);
        radar_switch.setOnCheckedChangeListener(this);
        mVDualRecordHint = findViewById(R.id.reverse_line_hint_V);
        watermark = findViewById(R.id.rl_setting_watermark);
        watermarkInfo = findViewById(R.id.watermark_tv);

        settingWaterMarkType = getResources().getStringArray(R.array.setting_watermark_type);
        settingWaterMarkSelect = getResources().getStringArray(R.array.setting_watermark_select);
        // The watermark property defaults to "0x01"; its position in setting_watermark_type
        // selects the label at the same index of setting_watermark_select.
        checkedWaterMarkItem = getStringIndex(settingWaterMarkType, SystemProperties.get("persist.sys.camera.preview.watermark", "0x01"));
        watermarkInfo.setText(settingWaterMarkSelect[checkedWaterMarkItem]);
        String[] perspective_arrangement = getResources().getStringArray(R.array.perspective_arrangement);
        // The stored arrangement value is used directly as an index into the
        // perspective_arrangement array.
        int beforePerspectiveArrangement = Utils.getInstance().getPerspectiveArrangement();
        perspective_arrangement_tv.setText(perspective_arrangement[beforePerspectiveArrangement]);

        mAdasModel = findViewById(R.id.adas_switch_re);
        // The ADAS row gets a touch listener rather than a click listener; onTouch uses it to
        // detect a ten-second hold.
        mAdasModel.setOnTouchListener(this);
        mAdasModelSwitch = findViewById(R.id.sadas_model_switch);
        mAdasModelSwitch.setOnCheckedChangeListener(this);

        rl_reverse_mode = findViewById(R.id.rl_reverse_mode);
        rl_reverse_mode_line = findViewById(R.id.rl_reverse_mode_line);
        // The format row's click opens showFormatDialog through onClick.
        rl_formatstoragePath = findViewById(R.id.formatstoragePathRL);
        rl_formatstoragePath.setOnClickListener(this);
        rl_formatstoragePath_line = findViewById(R.id.format_line);
        mReverseMdeoView = findViewById(R.id.tv_reverse_mode);
        rl_display_proportion_line = findViewById(R.id.display_proportion_line);
        rl_display_proportion = findViewById(R.id.rl_display_proportion);
        rl_display_proportion.setOnClickListener(this);
        mDisplay_proportion = findViewById(R.id.tv_display_proportion);
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    /**
     * Runs on every resume to reload each value from its store, so changes made elsewhere show
     * when the screen returns. Listener registration is repeated each time, and each set call
     * replaces the previous listener.
     */
    private void init() {
        String[] file_storage_path_select = getResources().getStringArray(R.array.setting_file_storage_path_select);

        mStoragePathTV.setText(DVRPreference.getInstance().getRecordPathName());
        String[] video_duration_select = getResources().getStringArray(R.array.video_duration_select);

        // Stored indexes are checked against the array length; an out-of-range duration is reset
        // to 1 and saved, so the stored value and the label agree again. Example: index 9 with a
        // five-entry array stores 1 and shows entry 1.
        int index = DVRPreference.getInstance().getRecordDuration();
        if (index < video_duration_select.length) {
            mDurationTV.setText(video_duration_select[index]);
        } else {
            DVRPreference.getInstance().setRecordDuration(1);
            mDurationTV.setText(video_duration_select[1]);
        }
        String[] close_preview_time_select = getResources().getStringArray(R.array.close_preview_time_select);
        int preViewIndex = DVRPreference.getInstance().getDelayedClosePreview();
        if (preViewIndex < close_preview_time_select.length) {
            mClosePreviewTime.setText(close_preview_time_select[preViewIndex]);
        } else {
            // The delayed-close index falls back to entry 0 in the same way.
            DVRPreference.getInstance().setDelayedClosePreview(0);
            mClosePreviewTime.setText(close_preview_time_select[0]);
        }

        String[] forward_looking_select = getResources().getStringArray(R.array.forward_looking_entries);
        // The forward-looking value comes from Settings.System with default 0; when it is out of
        // range the label shows entry 0 and DVRPreference.setAsternForwardView(0) is called.
        int asternForward = Settings.System.getInt(getContentResolver(), "SYSTEM_FOWARD_SWITCH", 0);
        if (asternForward < forward_looking_select.length) {
            mAsternForwardView.setText(forward_looking_select[asternForward]);
        } else {
            DVRPreference.getInstance().setAsternForwardView(0);
            mAsternForwardView.setText(forward_looking_select[0]);
        }
        mReverseMdeoView.setText(reverse_mode_entries[DVRPreference.getInstance().getReverseMode()]);

        // These setChecked calls run before this method attaches the checked-change listeners
        // further down.
        mWaterMakerSwitch.setChecked(DVRPreference.getInstance().haveWaterMark());
        mAutoRecordSwitch.setChecked(DVRPreference.getInstance().isAutoRecord());
        mReversingRulerLineSwitch.setChecked(DVRPreference.getInstance().isReversingRulerLine());
        // SYSTEM_LRREVERSE is inverted relative to the switch: 0 shows it checked, and the default
        // 1 shows it unchecked; onCheckedChanged writes it back with the same inversion.
        int lrreverse = Settings.System.getInt(getContentResolver(), "SYSTEM_LRREVERSE", 1);
        mLRreverseSwitch.setChecked(lrreverse == 0);
        mPreSwitch.setChecked(DVRPreference.getInstance().isPreAllocation());
        mApkVersion.setText(getAppVersionName(this));
        mDualRecordHintSwitch.setChecked(DVRPreference.getInstance().isRecordHint());
        mReverseLineSwitch.setChecked(Settings.System.getInt(getContentResolver(), "SYSTEM_LINE2", 0) != 0);
        mSmoothModelSwitch.setChecked(DVRPreference.getInstance().getSmoothMdel() == 1);
        reversing_trajectory_line_switch.setChecked(Settings.System.getInt(getContentResolver(), "SYSTEM_LINE", 0) != 0);
        // SYSTEM_FRADAR is inverted too: 0, which is also the default, shows the radar switch
        // checked.
        radar_switch.setChecked(Settings.System.getInt(getContentResolver(), "SYSTEM_FRADAR", 0) == 0);

        String[] setting_camera_select = getResources().getStringArray(R.array.setting_camera_select);
        rl_reverse_mode.setOnClickListener(this);
        perspective_arrangement_Layout.setOnClickListener(this);
        mClosePreview.setOnClickListener(this);
        mStoragePathView.setOnClickListener(this);

        mDurationView.setOnClickListener(this);
        mDVRLayout.setOnClickListener(this);
        mPreImageView.setOnClickListener(this);
        mAsternForward.setOnClickListener(this);
        watermark.setOnClickListener(this);
        mWaterMaker.setOnClickListener(this);
        mAutoRecord.setOnClickListener(this);
        mPre.setOnClickListener(this);
        mReversingRulerLine.setOnClickListener(this);
        mDualRecordHint.setOnClickListener(this);
        rl_forward_mirror_switch.setOnClickListener(this);
        rl_rear_mirror_switch.setOnClickListener(this);

        mWaterMakerSwitch.setOnCheckedChangeListener(this);
        mAutoRecordSwitch.setOnCheckedChangeListener(this);
        mPreSwitch.setOnCheckedChangeListener(this);
        mReversingRulerLineSwitch.setOnCheckedChangeListener(this);
        mLRreverseSwitch.setOnCheckedChangeListener(this);
        mDualRecordHintSwitch.setOnCheckedChangeListener(this);
        mSmoothModelSwitch.setOnCheckedChangeListener(this);
        mReverseLineSwitch.setOnCheckedChangeListener(this);
        // The LR row and its divider are shown only for a four-camera configuration.
        findViewById(R.id.lrreverse_switch_re).setVisibility(DVRApplication.getInstance().isFourCamera() ? View.VISIBLE : View.GONE);
        findViewById(R.id.lrreverse_switch_line).setVisibility(DVRApplication.getInstance().isFourCamera() ? View.VISIBLE : View.GONE);
        if (Utils.isT5Q()) {
            mWaterMaker.setVisibility(View.VISIBLE);
            findViewById(R.id.waterMaker_S_line).setVisibility(View.VISIBLE);
            // On T5Q the smooth-model row appears only when getTvdtype() is 6 or 7 and is1080p()
            // is true; the perspective row appears only for two cameras.
            findViewById(R.id.smooth_model_switch_re).setVisibility((DVRApplication.getInstance().getTvdtype() == 6 || DVRApplication.getInstance().getTvdtype() == 7) && DVRApplication.getInstance().is1080p() ? View.VISIBLE : View.GONE);
            findViewById(R.id.smooth_model_switch_line).setVisibility((DVRApplication.getInstance().getTvdtype() == 6 || DVRApplication.getInstance().getTvdtype() == 7) && DVRApplication.getInstance().is1080p() ? View.VISIBLE : View.GONE);
            perspective_arrangement_Layout.setVisibility(DVRApplication.getInstance().isTwoCamera() ? View.VISIBLE : View.GONE);
            perspective_arrangement_line.setVisibility(DVRApplication.getInstance().isTwoCamera() ? View.VISIBLE : View.GONE);

        }
        if (Utils.isTS10S()) {
            perspective_arrangement_Layout.setVisibility(DVRApplication.getInstance().isTwoCamera() ? View.VISIBLE : View.GONE);
            perspective_arrangement_line.setVisibility(DVRApplication.getInstance().isTwoCamera() ? View.VISIBLE : View.GONE);
        }
        // T100 with isSendFM hides the ruler, watermark and reverse-line rows and shows the
        // forward and rear flip rows, which open mirror(1) and mirror(2).
        if (Utils.isSendFM() && Utils.isT100()) {
            mReversingRulerLine.setVisibility(View.GONE);
            findViewById(R.id.reversing_ruler_line).setVisibility(View.GONE);
            watermark.setVisibility(View.GONE);
            findViewById(R.id.setting_watermark_line).setVisibility(View.GONE);
            findViewById(R.id.reverse_line_switch_re).setVisibility(View.GONE);
            mVDualRecordHint.setVisibility(View.GONE);
            rl_forward_mirror_switch.setVisibility(View.VISIBLE);
            findViewById(R.id.forward_mirror_line).setVisibility(View.VISIBLE);
            rl_rear_mirror_switch.setVisibility(View.VISIBLE);
            findViewById(R.id.rear_mirror_line).setVisibility(View.VISIBLE);

            // TS105 additionally shows the front and rear GL mirror switches, loaded from
            // DVRPreference; their changes go through applyMirrorToActiveDVR.
            if (Utils.isTS105()) {
                gl_mirror_front_re.setVisibility(View.VISIBLE);
                gl_mirror_front_line.setVisibility(View.VISIBLE);
                gl_mirror_front_switch.setVisibility(View.VISIBLE);
                gl_mirror_front_switch.setChecked(DVRPreference.getInstance().isGlFrontMirror());

                gl_mirror_rear_re.setVisibility(View.VISIBLE);
                gl_mirror_rear_line.setVisibility(View.VISIBLE);
                gl_mirror_rear_switch.setVisibility(View.VISIBLE);
                gl_mirror_rear_switch.setChecked(DVRPreference.getInstance().isGlRearMirror());
            }

        }

        // T100 with getTvdtype() 6 shows the four mirror switches and loads their state from the
        // car_mirror node. Bits: 0x01 back, 0x02 before, 0x04 right, 0x08 left. Example: 0x0A
        // checks before and left and leaves back and right unchecked.
        if (Utils.isT100() && DVRApplication.getInstance().getTvdtype() == 6) {
            mirror_before_re.setVisibility(View.VISIBLE);
            mirror_before_line.setVisibility(View.VISIBLE);
            mirror_before_switch.setVisibility(View.VISIBLE);
            mirror_back_re.setVisibility(View.VISIBLE);
            mirror_back_line.setVisibility(View.VISIBLE);
            mirror_back_switch.setVisibility(View.VISIBLE);
            mirror_left_re.setVisibility(View.VISIBLE);
            mirror_left_line.setVisibility(View.VISIBLE);
            mirror_left_switch.setVisibility(View.VISIBLE);
            mirror_right_re.setVisibility(View.VISIBLE);
            mirror_right_line.setVisibility(View.VISIBLE);
            mirror_right_switch.setVisibility(View.VISIBLE);

            findViewById(R.id.smooth_model_switch_re).setVisibility(DVRApplication.getInstance().is1080p() ? View.VISIBLE : View.GONE);
            findViewById(R.id.smooth_model_switch_line).setVisibility(DVRApplication.getInstance().is1080p() ? View.VISIBLE : View.GONE);
            // mMirror holds the whole bit mask, and onCheckedChanged edits one bit in it at a
            // time, so the other bits keep the values read here.
            mMirror = SysClassNode.getIntSysClassNode("/sys/class/car_reverse/car_mirror");

            boolean back = (mMirror & 0x01) == 0x01 ? true : false;
            mirror_back_switch.setChecked(back);

            boolean before = (mMirror & 0x02) == 0x02 ? true : false;
            mirror_before_switch.setChecked(before);

            boolean right = (mMirror & 0x04) == 0x04 ? true : false;
            mirror_right_switch.setChecked(right);

            boolean left = (mMirror & 0x08) == 0x08 ? true : false;
            mirror_left_switch.setChecked(left);
        }
        if (SystemProperties.get("persist.sf.forcerotation").equals("1")) {
            rl_reverse_mode.setVisibility(View.VISIBLE);
            rl_reverse_mode_line.setVisibility(View.VISIBLE);
        }
        // The ADAS row is shown only when getAdasHardwareLimitations() is true, with the switch
        // reflecting getAloneMode().
        if (DVRApplication.getInstance().getAdasHardwareLimitations()) {
            mAdasModel.setVisibility(View.VISIBLE);
            findViewById(R.id.adas_model_switch_line).setVisibility(View.VISIBLE);
            mAdasModelSwitch.setChecked(DVRApplication.getInstance().getAloneMode());
        }
        if (SystemProperties.get("persist.sf.forcerotation").equals("1")) {
            rl_reverse_mode.setVisibility(View.VISIBLE);
            rl_reverse_mode_line.setVisibility(View.VISIBLE);
        }

        // This runs after the isSendFM block, so on T100 the watermark row ends up visible even
        // when that block hid it.
        if (Utils.isT527() || Utils.isT733() || Utils.isT537() || Utils.isT100()) {
            watermark.setVisibility(View.VISIBLE);
            findViewById(R.id.setting_watermark_line).setVisibility(View.VISIBLE);
        }
        // getTvdtype() 9 shows the display proportion row; its stored index is used directly into
        // display_proportion_entries.
        if (DVRApplication.getInstance().getTvdtype() == 9) {
            rl_display_proportion_line.setVisibility(View.VISIBLE);
            rl_display_proportion.setVisibility(View.VISIBLE);
            mDisplay_proportion = findViewById(R.id.tv_display_proportion);
            int displayProportion = DVRPreference.getInstance().getDisplayProportion();
            String[] display_proportion_entries = getResources().getStringArray(R.array.display_proportion_entries);
            mDisplay_proportion.setText(display_proportion_entries[displayProportion]);
        }
        // A one-camera setup hides the forward-looking and turn-restart rows, overriding any
        // earlier visibility.
        if (DVRApplication.getInstance().isOneCamera()) {
            mAsternForward.setVisibility(View.GONE);
            rl_turn_restart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches row clicks by view id; a view with no case here does nothing.
        switch (v.getId()) {
            case R.id.dvrTypeRL:
                choiceDVRType();
                break;
            case R.id.storagePathRL:
                selectStorage();
                break;
            case R.id.durationRL:
                setDuration();
                break;
            case R.id.pre_allocation_S_RL:
                // The switch is flipped first so isChecked() already holds the new value when it
                // is stored.
                mPreSwitch.setChecked(!mPreSwitch.isChecked());
                DVRPreference.getInstance().setPreAllocation(mPreSwitch.isChecked());
                break;
            case R.id.show_info_iv:
                // Toggles the explanation text under the pre-allocation row and swaps the arrow
                // icon to match.
                if (mPreTextView.getVisibility() == View.VISIBLE) {
                    mPreTextView.setVisibility(View.GONE);
                    mPreImageView.setImageResource(R.drawable.ic_to_bottom);

                } else {
                    mPreTextView.setVisibility(View.VISIBLE);
                    mPreImageView.setImageResource(R.drawable.ic_to_top);
                }
                break;
            case R.id.delayed_close_preview:
                closePreview();
                break;
            case R.id.rl_forward_looking_switch:
                forwardLookingSwitch();
                break;
            case R.id.reversing_trajectory_line_switch:
                reversing_trajectory_line_switch.setChecked(!reversing_trajectory_line_switch.isChecked());
                break;
            case R.id.rl_perspective_arrangement_switch:
                changePerspectiveArrangement();
                break;
            case R.id.camera_prompts_rl:
                mDualRecordHintSwitch.setChecked(!mDualRecordHintSwitch.isChecked());
                DVRPreference.getInstance().setRecordHint(mDualRecordHintSwitch.isChecked());
                break;
            case R.id.rl_reverse_mode:
                selectReverseMode();
                break;
            case R.id.rl_forward_mirror_switch:
                // 1 edits the forward pair and sensor1 in mirror(); any other value, here 2, edits
                // the rear pair and sensor0.
                mirror(1);
                break;
            case R.id.rl_rear_mirror_switch:
                mirror(2);
                break;
            case R.id.rl_setting_watermark:
                selectWaterMarkCamera();
                break;
            case R.id.rl_turn_restart:
                changTurnRestart();
                break;
            case R.id.formatstoragePathRL:
                showFormatDialog();
                break;
            case R.id.rl_display_proportion:
                DisplayProportion();
                break;
        }
    }

    private void changTurnRestart() {
        final String[] turn_restart = getResources().getStringArray(R.array.turn_restart_entries);
        int turnRestart = Settings.System.getInt(getContentResolver(), "TURN_RESTART", 7);
        // TURN_RESTART, with default 7, is the preselected item; choosing an entry stores its
        // index, updates the label and closes the dialog.
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(getString(R.string.turn_restart)).setSingleChoiceItems(turn_restart, turnRestart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Settings.System.putInt(getContentResolver(), "TURN_RESTART", which);
                tv_turn_restart.setText(turn_restart[which]);
                dialog.dismiss();
            }
        }).create().show();
    }

    private void closePreview() {
        final String[] close_preview_time_select = getResources().getStringArray(R.array.close_preview_time_select);
        int index = DVRPreference.getInstance().getDelayedClosePreview();
        // The stored delayed-close index is preselected; choosing stores the new index in
        // DVRPreference and updates the label from the same array.
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(getString(R.string.settings_delayed_close_preview)).setSingleChoiceItems(close_preview_time_select, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XLog.d(TAG, "-----close preview time----" + close_preview_time_select[which]);
                DVRPreference.getInstance().setDelayedClosePreview(which);
                mClosePreviewTime.setText(close_preview_time_select[which]);
                dialog.dismiss();
            }
        }).create().show();
    }

    private void setDuration() {
        final String[] video_duration_select = getResources().getStringArray(R.array.video_duration_select);
        int index = DVRPreference.getInstance().getRecordDuration();
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(getString(R.string.record_duration)).setSingleChoiceItems(video_duration_select, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Recording is stopped before the new duration is stored; this handler does not
                // start it again.
                RecordManager.getInstance(getApplicationContext()).stopRecord();
                DVRPreference.getInstance().setRecordDuration(which);
                mDurationTV.setText(video_duration_select[which]);
                dialog.dismiss();
            }
        }).create().show();
    }

    private void changePerspectiveArrangement() {
        final String[] perspective_arrangement = getResources().getStringArray(R.array.perspective_arrangement);
        int index = Utils.getInstance().getPerspectiveArrangement();
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(getString(R.string.perspective_arrangement)).setSingleChoiceItems(perspective_arrangement, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The new arrangement is stored at once and the toast shown; 'sync' and code 0x202
                // are written through mTWCS only 3000 ms later, and only if mTWCS is non-null.
                Utils.getInstance().setPerspectiveArrangement(which);
                perspective_arrangement_tv.setText(perspective_arrangement[which]);
                XToast.getInstance().Text(getString(R.string.reboot)).show();
                // new Handler() is created inside a dialog callback on the UI thread, so it binds
                // to the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTWCS != null) {
                            mTWCS.write(40730, 1, 0, "sync");
                            mTWCS.write(0x202, 1, 0);
                        }
                    }
                }, 3000);
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void selectReverseMode() {
        int index = DVRPreference.getInstance().getReverseMode();
        final String[] reverse_mode_entries;
        // T527, T733 and T537 use reverse_mode_entries, other chips reverse_mode_entries2; the
        // stored index is preselected against whichever array is chosen.
        if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
            reverse_mode_entries = getResources().getStringArray(R.array.reverse_mode_entries);
        } else {
            reverse_mode_entries = getResources().getStringArray(R.array.reverse_mode_entries2);
        }
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(getString(R.string.reverse_mode)).setSingleChoiceItems(reverse_mode_entries, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mReverseMdeoView.setText(reverse_mode_entries[which]);
                // The chosen index is stored as is, so it refers to whichever array this dialog
                // used.
                DVRPreference.getInstance().setReverseMode(which);
                dialog.dismiss();
            }
        }).create().show();
    }

    private void selectStorage() {
        ArrayList<String> lists = Utils.getInstance().getPathlists();
        // Candidates come from Utils.getPathlists(); the saved path name is matched against them
        // to preselect an item.
        final String[] file_storage_path_select = lists.toArray(new String[lists.size()]);
        String path = DVRPreference.getInstance().getRecordPathName();
        // -1 leaves no item checked when the saved name is not in the list; with duplicate names
        // the last match wins because the loop does not break.
        int settings_file_storage_path_index = -1;
        for (int k = 0; k < file_storage_path_select.length; k++) {
            if (path.equals(file_storage_path_select[k])) {
                settings_file_storage_path_index = k;
            }
        }
        // An empty list changes only the title to storage_device_no; the dialog still opens, with
        // no items to pick.
        String title = file_storage_path_select.length < 1 ? getResources().getString(R.string.storage_device_no) : getString(R.string.settings_file_storage_path);
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(title).setSingleChoiceItems(file_storage_path_select, settings_file_storage_path_index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Order matters: recording stops before the path changes, and checkRecordPath runs
                // after the new path is stored.
                dialog.dismiss();
                RecordManager.getInstance(getApplicationContext()).stopRecord();
                DVRPreference.getInstance().setRecordPath(file_storage_path_select[which]);
                mStoragePathTV.setText(file_storage_path_select[which]);
                RecordManager.getInstance(getApplicationContext()).checkRecordPath();
            }
        }).create().show();
    }

    TextView mDisplay_proportion;
    View rl_display_proportion_line;
    View rl_display_proportion;
    View rl_formatstoragePath;

    private void DisplayProportion() {
        // The stored proportion index is preselected; choosing stores it and updates the label
        // from the same array.
        int index = DVRPreference.getInstance().getDisplayProportion();
        final String[] display_proportion_entries = getResources().getStringArray(R.array.display_proportion_entries);
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(getString(R.string.display_adjust)).setSingleChoiceItems(display_proportion_entries, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DVRPreference.getInstance().setDisplayProportion(which);
                mDisplay_proportion.setText(display_proportion_entries[which]);
                dialog.dismiss();
            }
        }).create().show();
    }

    private void forwardLookingSwitch() {
        final String[] forward_looking_switch_select = getResources().getStringArray(R.array.forward_looking_entries);
        // Reads and writes SYSTEM_FOWARD_SWITCH in Settings.System, the same key init() uses for
        // the label.
        int index = Settings.System.getInt(getContentResolver(), "SYSTEM_FOWARD_SWITCH", 0);
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(getString(R.string.settings_forward_looking_switch)).setSingleChoiceItems(forward_looking_switch_select, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XLog.d(TAG, "-----forward looking switch----" + forward_looking_switch_select[which]);
                Settings.System.putInt(getContentResolver(), "SYSTEM_FOWARD_SWITCH", which);
                mAsternForwardView.setText(forward_looking_switch_select[which]);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Set in mirror() to the same array object passed to setMultiChoiceItems, so the tap listener
     * and the save handler work on the same values.
     */
    boolean[] finalCheckedItems;

    private void mirror(int type) {
        String[] mirror_entries = getResources().getStringArray(R.array.mirror_entries);
        // The node is read again on each call so the dialog starts from its current flags, not the
        // ones decoded in onCreate.
        sensor_flip = SysClassNode.getIntSysClassNode("/sys/class/car_reverse/sensor_flip");

        boolean[] checkedItems;
        // type 1 decodes bits 3 and 2 into the forward flags, any other type bits 1 and 0 into the
        // rear flags; index 0 of the array holds the lf flag and index 1 the sx flag.
        if (type == 1) {
            forward_mirror_lf = ((sensor_flip & 8) >> 3) == 1;
            forward_mirror_sx = ((sensor_flip & 4) >> 2) == 1;
            checkedItems = new boolean[]{forward_mirror_lf, forward_mirror_sx};
        } else {
            rear_mirror_lf = ((sensor_flip & 2) >> 1) == 1;
            rear_mirror_sx = ((sensor_flip & 1) >> 0) == 1;
            checkedItems = new boolean[]{rear_mirror_lf, rear_mirror_sx};
        }
        finalCheckedItems = checkedItems;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.adjust));

        // Each tap only records the new state in the array; nothing is written until save is
        // pressed.
        builder.setMultiChoiceItems(mirror_entries, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                finalCheckedItems[which] = isChecked;
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Save turns index 0 into the hflip value and index 1 into the vflip value, each 1
                // or 0, and sends both plus 'fdt save' as one run_command string with code 0xFF02.
                // Example: type 2 with only index 1 checked yields sensor0_hflip <0x0> and
                // sensor0_vflip <0x1>.
                if (type == 1) {
                    //水平翻转
                    String fdtSet1 = "";
                    // type 1 targets the sensor@1 node and its sensor1_ properties.
                    fdtSet1 += String.format("fdt set /soc@03000000/vind@0/sensor@1 sensor1_hflip <0x%x>\n", finalCheckedItems[0] ? 1 : 0);
                    //垂直翻转
                    fdtSet1 += String.format("fdt set /soc@03000000/vind@0/sensor@1 sensor1_vflip <0x%x>\n", finalCheckedItems[1] ? 1 : 0);
                    //保存数据
                    mTWCS.write(0xFF02, 0, 0, "run_command\n" + fdtSet1 + "\n" + "fdt save");
                } else {
                    //水平翻转
                    String fdtSet1 = "";
                    // Any other type targets the sensor@0 node and its sensor0_ properties.
                    fdtSet1 += String.format("fdt set /soc@03000000/vind@0/sensor@0 sensor0_hflip <0x%x>\n", finalCheckedItems[0] ? 1 : 0);
                    //垂直翻转
                    fdtSet1 += String.format("fdt set /soc@03000000/vind@0/sensor@0 sensor0_vflip <0x%x>\n", finalCheckedItems[1] ? 1 : 0);
                    //保存数据
                    mTWCS.write(0xFF02, 0, 0, "run_command\n" + fdtSet1 + "\n" + "fdt save");
                }

            }
        });

        // The dialog has only a save button; closing it any other way leaves the node unchanged.
        builder.show();
    }

    private void selectWaterMarkCamera() {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(getString(R.string.watermark_setting)).setSingleChoiceItems(settingWaterMarkSelect, checkedWaterMarkItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes 0 and 1 enable the watermark: the preference is set, the watermark is
                // stopped, the property is set to the type at that index, and it is started again.
                // Index 2 stores false, sets the property and stops it. Any other index only
                // updates the selection and label.
                switch (which) {
                    case 0:
                    case 1:
                        DVRPreference.getInstance().setWaterMark(true);
                        DVRApplication.getInstance().getDVR().stopWaterMark();
                        SystemProperties.set("persist.sys.camera.preview.watermark", settingWaterMarkType[which] + "");
                        DVRApplication.getInstance().getDVR().startWaterMark("");
                        break;
                    case 2:
                        DVRPreference.getInstance().setWaterMark(false);
                        SystemProperties.set("persist.sys.camera.preview.watermark", settingWaterMarkType[which] + "");
                        DVRApplication.getInstance().getDVR().stopWaterMark();
                        break;
                }
                // The chosen index is kept so the next dialog opens with it preselected.
                checkedWaterMarkItem = which;
                watermarkInfo.setText(settingWaterMarkSelect[which]);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Returns the index of the first element equal to value, or -1 if none matches or the
     * array is empty. Elements must be non-null because equals is called on each of them.
     */
    public int getStringIndex(final String[] entries, final String value) {
        // Example: entries {"a", "b", "b"} with value "b" returns 1, the first match.
        int i = 0;
        for (String str : entries)
            if (str.equals(value)) {
                return i;
            } else {
                i++;
            }
        return -1;
    }

    /**
     * Bit mask matching the car_mirror node; init() loads it only for T100 with getTvdtype() 6,
     * otherwise it keeps its previous value, starting at 0.
     */
    int mMirror = 0;
    Switch reversing_trajectory_line_switch;

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean
            isChecked) {
        // This guard lets only switches the user physically presses write settings. The setChecked
        // calls in init(), the row clicks (which store their own value) and the dialog "close"
        // handlers that flip a switch back all run with isPressed false. Because of that, restoring a switch never reopens a
        // confirm dialog or writes the opposite value.
        if (!buttonView.isPressed()) return;
        switch (buttonView.getId()) {
            case R.id.sw_auto_record:
                DVRPreference.getInstance().setAutoRecord(isChecked);
                // Turning auto record off also stops a recording in progress; turning it on only
                // stores the preference.
                if (!isChecked) {
                    RecordManager.getInstance(getApplicationContext()).stopRecord();
                }
                break;
            case R.id.waterMaker_S:
                DVRPreference.getInstance().setWaterMark(isChecked);
                if (isChecked) {
                    DVRApplication.getInstance().getDVR().startWaterMark("");
                } else {
                    DVRApplication.getInstance().getDVR().stopWaterMark();
                }
                break;
            case R.id.pre_allocation_S:
                DVRPreference.getInstance().setPreAllocation(isChecked);
                break;
            case R.id.reversing_ruler_line_regulate_switch:
                DVRPreference.getInstance().setReversingRulerLine(isChecked);
                break;
            case R.id.double_flash_switch:
                // Stored inverted: a checked switch writes 0 and an unchecked one writes 1,
                // matching how init() reads SYSTEM_LRREVERSE.
                Settings.System.putInt(getContentResolver(), "SYSTEM_LRREVERSE", !mLRreverseSwitch.isChecked() ? 1 : 0);
                break;
            case R.id.camera_prompts_swtuch:
                DVRPreference.getInstance().setRecordHint(isChecked);
                break;
            case R.id.smooth_model_switch:
                // isChecked is final, so the dialog handlers see the value from this change.
                // Confirm waits 2000 ms, then stores it and writes 'sync' and code 0x202; the
                // preference is written only inside that delayed runnable. Close sets the switch
                // back to the opposite value.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(getString(R.string.dialog_reset_warn));
                builder2.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DVRPreference.getInstance().setSmoothMdel(isChecked ? 1 : 0);
                                mTWCS.write(40730, 1, 0, "sync");
                                mTWCS.write(0x202, 1, 0);
                            }
                        }, 2000);
                    }
                });
                builder2.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSmoothModelSwitch.setChecked(!isChecked);
                    }
                });
                builder2.show();
                break;
            case R.id.reverse_line_switch:
                // SYSTEM_LINE2 is written as 1 when checked and 0 when not, the same mapping
                // init() reads.
                Settings.System.putInt(getContentResolver(), "SYSTEM_LINE2", mReverseLineSwitch.isChecked() ? 1 : 0);
                break;
            case R.id.reversing_trajectory_line_switch:
                Settings.System.putInt(getContentResolver(), "SYSTEM_LINE", reversing_trajectory_line_switch.isChecked() ? 1 : 0);
                break;
            case R.id.radar_switch:
                // Radar stays inverted: checked writes 0 and unchecked writes 1.
                Settings.System.putInt(getContentResolver(), "SYSTEM_FRADAR", radar_switch.isChecked() ? 0 : 1);
                break;
            // Each mirror switch sets or clears its own bit in mMirror, then copies the mask to a
            // final local so the runnable, run 1500 ms later through mHandler, writes the value
            // from this toggle. Example: mMirror 0x05 with before turned on gives 0x07, sent as
            // mirror <0x7>.
            case R.id.mirror_before_switch:
                if (isChecked) {
                    mMirror = mMirror | 0x02;
                } else {
                    mMirror = mMirror & ~(0x02);
                }
                final int mirrorEntries1 = mMirror;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTWCS.write(0xFF02, 0, 0, String.format("run_command\n" +
                                "fdt set /soc@03000000/car_reverse mirror <0x%x>\n" +
                                "fdt save", mirrorEntries1));
                    }
                }, 1500);
                // The toast appears at once, before the delayed write runs.
                Toast.makeText(this, getResources().getString(R.string.reboot), Toast.LENGTH_SHORT).show();
                break;
            // Same steps for the back bit 0x01.
            case R.id.mirror_back_switch:
                if (isChecked) {
                    mMirror = mMirror | 0x01;
                } else {
                    mMirror = mMirror & ~(0x01);
                }
                final int mirrorEntries2 = mMirror;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTWCS.write(0xFF02, 0, 0, String.format("run_command\n" +
                                "fdt set /soc@03000000/car_reverse mirror <0x%x>\n" +
                                "fdt save", mirrorEntries2));
                    }
                }, 1500);
                Toast.makeText(this, getResources().getString(R.string.reboot), Toast.LENGTH_SHORT).show();
                break;
            // Same steps for the right bit 0x04.
            case R.id.mirror_right_switch:
                if (isChecked) {
                    mMirror = mMirror | 0x04;
                } else {
                    mMirror = mMirror & ~(0x04);
                }
                final int mirrorEntries3 = mMirror;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTWCS.write(0xFF02, 0, 0, String.format("run_command\n" +
                                "fdt set /soc@03000000/car_reverse mirror <0x%x>\n" +
                                "fdt save", mirrorEntries3));
                    }
                }, 1500);
                Toast.makeText(this, getResources().getString(R.string.reboot), Toast.LENGTH_SHORT).show();
                break;
            // Same steps for the left bit 0x08.
            case R.id.mirror_left_switch:
                if (isChecked) {
                    mMirror = mMirror | 0x08;
                } else {
                    mMirror = mMirror & ~(0x08);
                }
                final int mirrorEntries4 = mMirror;

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTWCS.write(0xFF02, 0, 0, String.format("run_command\n" +
                                "fdt set /soc@03000000/car_reverse mirror <0x%x>\n" +
                                "fdt save", mirrorEntries4));
                    }
                }, 1500);
                Toast.makeText(this, getResources().getString(R.string.reboot), Toast.LENGTH_SHORT).show();
                break;
            // The GL switches store their preference first, then applyMirrorToActiveDVR pushes
            // both stored values, not only the changed one, to the DVR.
            case R.id.gl_mirror_front_switch:
                DVRPreference.getInstance().setGlFrontMirror(isChecked);
                applyMirrorToActiveDVR();
                break;
            case R.id.gl_mirror_rear_switch:
                DVRPreference.getInstance().setGlRearMirror(isChecked);
                applyMirrorToActiveDVR();
                break;
            // Same confirm pattern as the smooth-model switch, with setAloneMode stored inside the
            // delayed runnable.
            case R.id.sadas_model_switch:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_reset_warn));
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DVRPreference.getInstance().setAloneMode(isChecked);
                                mTWCS.write(40730, 1, 0, "sync");
                                mTWCS.write(0x202, 1, 0);
                            }
                        }, 2000);
                    }
                });
                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mAdasModelSwitch.setChecked(!isChecked);
                    }
                });
                builder.show();
                break;


        }
    }

    /**
     * 应用镜像设置到当前DVR（GL模式）
     */
    private void applyMirrorToActiveDVR() {
        // Only a ZxCameraDVRGl instance takes the values; instanceof is false for null, so a
        // missing DVR is skipped. Front maps to setMirrorLeft and rear to setMirrorRight. Any
        // exception is swallowed, and the preferences stay saved.
        try {
            BaseDVR dvr = DVRApplication.getInstance().getDVR();
            if (dvr instanceof ZxCameraDVRGl) {
                ((ZxCameraDVRGl) dvr).setMirrorLeft(DVRPreference.getInstance().isGlFrontMirror());
                ((ZxCameraDVRGl) dvr).setMirrorRight(DVRPreference.getInstance().isGlRearMirror());
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Main-looper handler for the format outcome: what 0 shows format_fail and what 1
     * format_complete; other codes are ignored. The toasts use the application context.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(SettingsActivity.this.getApplicationContext(), SettingsActivity.this.getResources().getString(R.string.format_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(SettingsActivity.this.getApplicationContext(), SettingsActivity.this.getResources().getString(R.string.format_complete), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void choiceDVRType() {
    }

    public String getAppVersionName(Context mContext) {
        String verName = "";
        try {
            verName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            // Falls back to the initial verName on a null or empty versionName and, through the
            // last return, on any exception, so callers never get null.
            if (verName != null && verName.length() > 0) {
                return verName;
            } else {
                return "";
            }
        } catch (Exception e) {

        }
        return verName;
    }

    @Override
    protected void onDestroy() {
        // Cleanup order: cancel the running job with interruption, shutdownNow the pool and wait
        // up to five seconds on this thread for the worker to end, then drop anything still queued
        // on mMainHandler.
        super.onDestroy();
        // 取消正在执行的任务
        if (mCurrentFormatTask != null && !mCurrentFormatTask.isDone()) {
            // cancel(true) interrupts FormatThread if the job is running.
            mCurrentFormatTask.cancel(true);
        }

        // 强制关闭线程池
        if (mFormatExecutor != null && !mFormatExecutor.isShutdown()) {
            mFormatExecutor.shutdownNow();
            try {
                // 等待线程池终止
                if (!mFormatExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    mFormatExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting ends the wait; shutdownNow is called again and
                // destruction continues.
                mFormatExecutor.shutdownNow();
            }
        }
        // Removes a result post the finally block may have queued, so it does not run after
        // destruction.
        mMainHandler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * Handler for the ten-second hold check; it is created with the activity on the main thread,
     * so it runs on the main looper.
     */
    private Handler handler = new Handler();
    /**
     * Time of the last ACTION_DOWN on the ADAS row, compared by the polling runnable.
     */
    private long startTime;
    private Runnable longPressRunnable;

    /**
     * Detects a hold of at least ten seconds on the ADAS row by polling every 100 ms from
     * ACTION_DOWN; UP or CANCEL removes the pending poll, so releasing early shows nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on any other view are consumed without action; only adas_switch_re gets the hold
        // logic.
        if (v.getId() != R.id.adas_switch_re) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                longPressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Once 10_000 ms have passed the confirm dialog is shown and polling
                        // stops; otherwise the runnable reposts itself. Example: a 4-second hold
                        // runs about 40 polls before UP removes the next one.
                        if (System.currentTimeMillis() - startTime >= 10_000) {
                            new CustomDialog(SettingsActivity.this).setMessage(getString(R.string.delete_adas_code)).setNegativeButton(getString(R.string.close), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirm writes "false" to both files, clears
                                    // local_active_code in SpUtils, deletes both local files,
                                    // shows the toast, then after 3000 ms writes 'sync' and code
                                    // 0x202 if mTWCS is non-null.
                                    FileUtils.writeToFileHigh("false");
                                    FileUtils.writeToFile("false");
                                    SpUtils.putString(SettingsActivity.this, "local_active_code", "");
                                    FileUtils.deleteLocalActiveFile();
                                    FileUtils.deleteLocalActiveFileHigh();
                                    XToast.getInstance().Text(getString(R.string.reboot)).show();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mTWCS != null) {
                                                mTWCS.write(40730, 1, 0, "sync");
                                                mTWCS.write(0x202, 1, 0);
                                            }
                                        }
                                    }, 3000);
                                }
                            }).show();
                        } else {
                            handler.postDelayed(this, 100);
                        }
                    }
                };
                handler.postDelayed(longPressRunnable, 100);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                break;
        }
        // Returning true for ACTION_DOWN makes the row receive the later UP and CANCEL events that
        // cancel the poll.
        return true;
    }
}
