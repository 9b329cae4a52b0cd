/*
 * The main dash-camera screen: it shows the camera preview, starts and stops recording, takes
 * photos, and adjusts display brightness, contrast and saturation. onCreate binds views, opens
 * mTWCS, starts DVRService, builds a floating overlay and registers receivers. Once camera
 * permission is held, initDVR posts MSG_INIT_SUCCESS or MSG_INIT_FAILED to mHandler. mHandler runs
 * on the main looper and is the hub for everything else. It handles mTWCS events (registered in
 * onResume) for reverse and turn-signal state, retries automatic recording, and runs the timers
 * that hide the bottom bar, close the overlay and send the task to the background. Every touch,
 * click and seek-bar move calls shortClick to restart those timers. ADAS activation runs from
 * onFragmentLoaded and from USB-drive attach, using local status files, a .key file on removable
 * storage and HTTP calls whose results are saved through SpUtils and broadcast.
 */
package com.tw.ixnovia.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tw.ixnovia.R;
import com.tw.ixnovia.bean.ActivationCodeBean;
import com.tw.ixnovia.callback.UDiskCallback;
import com.tw.ixnovia.camera.CameraListener;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.dialog.CustomDialog;
import com.tw.ixnovia.dvr.BaseDVR;
import com.tw.ixnovia.dvr.RecordListener;
import com.tw.ixnovia.http.OkhttpUtils;
import com.tw.ixnovia.http.ResponseCodeHelper;
import com.tw.ixnovia.http.Result;
import com.tw.ixnovia.permission.PermissionsManager;
import com.tw.ixnovia.permission.PermissionsResultAction;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.service.RecordManager;
import com.tw.ixnovia.ui.fragment.BaseFragment;
import com.tw.ixnovia.ui.fragment.PreviewFragment;
import com.tw.ixnovia.ui.fragment.PreviewFragmentGl;
import com.tw.ixnovia.ui.fragment.QzAlonePreviewFragment;
import com.tw.ixnovia.ui.fragment.QzPreviewFragment;
import com.tw.ixnovia.ui.receiver.VoiceControlReceiver;
import com.tw.ixnovia.util.AESHelper;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.NetWorkUtils;
import com.tw.ixnovia.util.ReadUDiskUtil;
import com.tw.ixnovia.util.SpUtils;
import com.tw.ixnovia.util.StorageUtils;
import com.tw.ixnovia.util.SystemPropertiesHelper;
import com.tw.ixnovia.util.TWCS;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.util.toast.CustomToast;
import com.tw.ixnovia.util.toast.XToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class RecordActivity extends BaseActivity implements RecordListener, CameraListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, UDiskCallback, QzAlonePreviewFragment.OnFragmentLoadedListener {
	/**
	 * Also used as the key under which mHandler is added to mTWCS in onResume and removed in
	 * onDestroy.
	 */
	public static String TAG = "RecordActivity";

	private static final int MSG_INIT_SUCCESS = 110;
	private static final int MSG_INIT_FAILED = 111;
	private static final int MSG_NO_STORAGE = 112;
	private static final int MSG_NO_PERMISSION = 113;
	/**
	 * Re-posted every 2000 ms until RecordManager is initialised, no photo is in progress and both
	 * preview flags are set.
	 */
	public static final int MSG_AUTO_RECORD = 276;
	/**
	 * Posted by updateWindow after the configured delay; it moves the task to the back unless
	 * reversing, a delayed EXIT is pending, or the turn-signal flag is 1, 2 or 3.
	 */
	private static final int MSG_AUTO_CLOSE_WINDOW = 0x115;
	private static final int MSG_AUTO_CLOSE_DISPLAYWINDOW = 0x116;
	/**
	 * Posted 5000 ms after the last updateBottomTab, so the bar hides after five seconds without
	 * interaction.
	 */
	private static final int BOTTOM_BTN_GONE = 0x99;

	/**
	 * Ends a reverse or turn-signal episode and uses the state captured at its start to decide
	 * whether to leave the foreground.
	 */
	private static final int EXIT = 0xff00;
	/**
	 * Posted 800 ms after a configuration change that keeps the language, so rapid changes
	 * collapse into one layout refresh.
	 */
	private static final int CONFIGURATIONCHANGED = 12;

	/**
	 * The locale language at creation; onConfigurationChanged compares against it to tell a
	 * language switch from other changes.
	 */
	String language;
	private Context mContext;
	private BaseDVR mBaseDvr;

	private LinearLayout recordCtl;
	private View background;
	private TextView mRecordDurationTV;
	private ImageButton mRecordLockBtn = null;
	private ImageButton mTakePictureBtn = null;
	private ImageButton mVideoFileBtn = null;
	private ImageButton mRecordSettingsBtn = null;
	private ImageButton mDisplayBtn = null;
	private ImageButton mAdasBtn = null;

	private View fl_adas;

	private String mFragmentTag = "";
	/**
	 * Kept across loadFragment calls, so a repeated MSG_INIT_SUCCESS re-attaches the same
	 * instance; only removeFragment clears it.
	 */
	private BaseFragment mFragment = null;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;

	private TWCS mTWCS = null;
	/**
	 * Last arg1 of message 773 from mTWCS; loadFragment reads it.
	 */
	private int mScreen = 0;
	/**
	 * Last reverse state from message 40732, where 0 means not reversing; EXIT,
	 * MSG_AUTO_CLOSE_WINDOW and updateBottomTab treat the value 1 specially.
	 */
	private int mReverse = 0;
	/**
	 * Last turn-signal state on four-camera devices; values 1 to 3 keep the screen in front.
	 * onResume seeds it from the saved left/right view preference.
	 */
	private int leftRightLampFlag = 0;

	/**
	 * Snapshot of foreground state taken at the start of an episode; EXIT reads it to decide
	 * whether the app belongs in the background.
	 */
	private boolean isAppForeground = false;
	private boolean isAppShowWindow = false;
	/**
	 * True while no reverse or turn-signal episode is open, so the snapshot above is taken once
	 * per episode and reset by EXIT.
	 */
	private boolean isEndReverse = true;
	/**
	 * True while a delayed EXIT after reverse is pending; it blocks MSG_AUTO_CLOSE_WINDOW from
	 * acting first.
	 */
	private boolean isExiting = false;
	/**
	 * Last seen window mode, compared on CONFIGURATIONCHANGED to detect a switch between windowed
	 * and full screen.
	 */
	private boolean isShowWin = false;
	/**
	 * Set by takePicture and cleared by either picture callback; while set, new photos are refused
	 * and auto-record waits.
	 */
	private boolean isTakePicyureing = false;
	/**
	 * Makes the activation check in onFragmentLoaded run only once per activity instance.
	 */
	private boolean isFirstCome = true;

	private VoiceControlReceiver receiver;
	public static boolean isInitFinished = false;

	Animation mShowAction;
	Animation mHiddenAction;

	/**
	 * Every case runs inside one try block, so an exception in any branch is logged and the looper
	 * keeps running.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					default:
						break;
					case BOTTOM_BTN_GONE:
						hiddenBottomTab();
						break;
					case 40732:
						//倒车状态变化
						if (mReverse != msg.arg1) {
							// The reverse logic only acts when persist.reverse.vr reads 0 (its
							// default) and the device has more than one camera.
							int product = SystemProperties.getInt("persist.reverse.vr", 0);
							if (product == 0) {
								if (!DVRApplication.getInstance().isOneCamera()) {
									// Entering reverse hides system bars and cancels any pending
									// EXIT; the foreground snapshot is taken only if no episode is
									// open and the previous state was 0.
									if (msg.arg1 != 0) {
										setStateBarNavigationHide(true);
										RecordActivity.this.mHandler.removeMessages(EXIT);
										if (isEndReverse && mReverse == 0) {
											isAppForeground = DVRApplication.getInstance().isAppForeground();
											isAppShowWindow = Utils.getInstance().getIsShowWindow();
											isEndReverse = false;
										}
									} else {
										// shortClick runs while mReverse still holds the old
										// value, so updateBottomTab leaves the bar hidden;
										// showRecordDurationView below re-shows it once mReverse
										// is 0.
										shortClick();
										if (mReverse == 1) {
											// The setting picks the delay before EXIT: 0 gives 1.5
											// s, 1 gives 10 s, 2 gives 15 s and 3 gives 20 s; any
											// other value schedules no EXIT and leaves isExiting
											// unchanged.
											int SYSTEM_FOWARD_SWITCH_STATUS = Settings.System.getInt(getContentResolver(), "SYSTEM_FOWARD_SWITCH", 0);
											switch (SYSTEM_FOWARD_SWITCH_STATUS) {
												case 0:
													isExiting = true;
													mHandler.removeMessages(EXIT);
													mHandler.sendEmptyMessageDelayed(EXIT, 1500);
													break;
												case 1:
													isExiting = true;
													mHandler.removeMessages(EXIT);
													mHandler.sendEmptyMessageDelayed(EXIT, 10 * 1000);
													break;
												case 2:
													isExiting = true;
													mHandler.removeMessages(EXIT);
													mHandler.sendEmptyMessageDelayed(EXIT, 15 * 1000);
													break;
												case 3:
													isExiting = true;
													mHandler.removeMessages(EXIT);
													mHandler.sendEmptyMessageDelayed(EXIT, 20 * 1000);
													break;

												default:
													break;
											}
										}
									}
									// Stored only after the branches above, because they compare
									// the new arg1 against the previous state.
									mReverse = msg.arg1;
									showRecordDurationView(mReverse);
								}
							}
						}
						break;
					case 773:
						// Only records the value; loadFragment decides from it whether to write
						// 773 to mTWCS.
						if (mScreen != msg.arg1) {
							mScreen = msg.arg1;
						}
						break;
					case 524://转向灯状态变化
						if (leftRightLampFlag != msg.arg1) {
							// Acts only on four-camera devices, and only if SYSTEM_LRREVERSE is 0
							// or TURN_RESTART is non-zero (default 7); otherwise the flag is left
							// unchanged and the next message compares against the old value.
							if (DVRApplication.getInstance().isFourCamera()) {
								int left_right_reverse = Settings.System.getInt(getContentResolver(), "SYSTEM_LRREVERSE", 1);
								if (left_right_reverse == 0 || Settings.System.getInt(getContentResolver(), "TURN_RESTART", 7) != 0) {
									leftRightLampFlag = msg.arg1;
									// A signal turning off sends EXIT at once; a signal turning on
									// takes the foreground snapshot once per episode.
									if (msg.arg1 == 0) {
										mHandler.sendEmptyMessage(EXIT);
									} else {
										if (isEndReverse) {
											isAppForeground = DVRApplication.getInstance().isAppForeground();
											isAppShowWindow = Utils.getInstance().getIsShowWindow();
											isEndReverse = false;
										}
									}
								}
							}
						}
						break;
					case CONFIGURATIONCHANGED://横竖屏切换完成后刷新布局
						// When the window mode has flipped to windowed, the bar is hidden; when it
						// has flipped back, or is still full screen, shortClick restarts the bar
						// and the timers.
						if (isShowWin != Utils.getInstance().getIsShowWindow()) {
							isShowWin = Utils.getInstance().getIsShowWindow();
							if (isShowWin) {
								if (recordCtl.getVisibility() == View.VISIBLE) {
									recordCtl.setVisibility(View.GONE);
								}
								hiddenBottomTab();
							} else {
								shortClick();
							}
						} else {
							if (!Utils.getInstance().getIsShowWindow()) {
								shortClick();
							}
						}
						break;
					case MSG_INIT_SUCCESS:
						XLog.i("dvr init success");
						// Folders and the storage path list are prepared before RecordManager
						// starts. Pending auto-record messages are removed before one is sent, so
						// only one retry loop runs.
						Utils.mkdirFolder(getApplicationContext());
						Utils.getInstance().setPathlists(Utils.getStoragePath());
						initRecordManager();
						loadFragment();
						freshLockView();
						removeMessages(MSG_AUTO_RECORD);
						sendEmptyMessage(MSG_AUTO_RECORD);
						break;
					case MSG_INIT_FAILED:
						XLog.e(TAG, "dvr init failed");
						showToast(R.string.open_camera_failed);
						// Teardown after a failed init runs off the main thread, so release work
						// does not block the UI.
						new Thread() {
							@Override
							public void run() {
								RecordManager.getInstance(mContext).release();
								if (DVRApplication.getInstance().getDVR() != null) {
									DVRApplication.getInstance().exit();
								}
							}
						}.start();
						break;
					case MSG_AUTO_RECORD:
						// Trace: not initialised, so init and retry in 2 s; initialised but a
						// photo is running or a preview has not reported, so retry in 2 s; ready
						// and idle, so start after 200 ms if auto-record is on. If it is already
						// recording, the loop ends.
						if (!RecordManager.getInstance(mContext).isInit()) {
							RecordManager.getInstance(mContext).init();
							removeMessages(MSG_AUTO_RECORD);
							sendEmptyMessageDelayed(MSG_AUTO_RECORD, 2000);
						} else {
							if (isTakePicyureing || !isPreviewing_f || !isPreviewing_r) {
								removeMessages(MSG_AUTO_RECORD);
								sendEmptyMessageDelayed(MSG_AUTO_RECORD, 2000);
								// Leaves handleMessage only; the retry posted just before keeps
								// the loop alive.
								return;
							}
							if (!RecordManager.getInstance(mContext).isRecording()) {
								removeMessages(MSG_AUTO_RECORD);
								if (DVRPreference.getInstance().isAutoRecord()) {
									RecordActivity.this.mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											startRecord();
										}
									}, 200);
								} else {
									XLog.i("auto record is off");
								}
							}
						}
						break;
					case MSG_NO_STORAGE:
						XLog.i(TAG, "--录制存储路径获取失败--");
						// Starts the one-second polling in checkCurrentStorage.
						checkCurrentStorage();
						break;
					case MSG_NO_PERMISSION:
						XLog.e(TAG, "没有存储权限");
						showToast(R.string.no_storage_permission);
						new Thread() {
							@Override
							public void run() {
								stopRecord();
							}
						}.start();
						break;
					case EXIT:
						// The episode closes here whatever the outcome, so the next reverse or
						// turn signal takes a fresh snapshot.
						isEndReverse = true;
						isExiting = false;
						// The app stays only if (it was in front, still reversing, or a turn
						// signal 1 to 3 is on) and (it was not windowed, or still reversing).
						// Example: background before reverse, reverse now 0, flag 0: it moves
						// back. Example: in front but windowed, reverse 0: it moves back.
						if ((isAppForeground || mReverse == 1
								|| leftRightLampFlag == 2 || leftRightLampFlag == 1 || leftRightLampFlag == 3)
								&& (!isAppShowWindow || mReverse == 1)) {
							break;
						} else {
							moveTaskToBack();
						}
						break;
					case MSG_AUTO_CLOSE_WINDOW:
						if (mReverse != 1 && !isExiting && (leftRightLampFlag != 2 && leftRightLampFlag != 1 && leftRightLampFlag != 3)) {
							moveTaskToBack();
						}
						break;
					case MSG_AUTO_CLOSE_DISPLAYWINDOW:
						hidDisplayParameterView();
						break;
				}
			} catch (Exception e) {
				XLog.e(TAG, Log.getStackTraceString(e));
			}
		}
	};
	/**
	 * On the init_success broadcast, preview is restarted on the listed models, and completeActive
	 * is set one second later on a separate thread; the ADAS button refuses to open settings until
	 * then.
	 */
	private final BroadcastReceiver activeAdasReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("init_success".equals(intent.getAction())) {
				XLog.a(TAG, "更改completeActive状态");

				if (Utils.isT100() || Utils.isTS10S() || Utils.isTS105() || Utils.isTS20()) {
					DVRApplication.getInstance().getDVR().startCameraPreview();
				}
				// Mark activation as complete after a 1-second delay
				Thread delayThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							throw new RuntimeException(e);
						}
						completeActive = true;

					}
				});
				delayThread.start();
			}
		}
	};
	//节点
	private String Node_brightness = "/sys/class/tw/av/brightness";
	/**
	 * These three nodes default to the av paths and are switched to av2 in onResume on T9_MINI_L;
	 * values reach them as "rwrite <path> <value>" strings sent through mTWCS with code 40730.
	 */
	private String Node_contrast = "/sys/class/tw/av/contrast";
	private String Node_saturation = "/sys/class/tw/av/saturation";

	//调亮窗口
	private SeekBar mSB_brightness;///亮度
	private SeekBar mSB_contrast;///对比度
	private SeekBar mSB_saturation;///饱和度

	private TextView mTV_brightness;///亮度
	private TextView mTV_contrast;///对比度
	private TextView mTV_saturation;///饱和度

	/**
	 * Set by isPreviewIng with res 0 and 1; MSG_AUTO_RECORD waits until both are true.
	 */
	boolean isPreviewing_f = false;
	boolean isPreviewing_r = false;
	private boolean completeActive = false;

	/**
	 * Counts one-second polls in checkCurrentStorage; reset when recording is found or the limit
	 * is hit.
	 */
	private int mNoStorage = 0;

	/**
	 * Inflated separately and attached to WindowManager rather than the activity layout;
	 * isShowDisplayParameter tracks whether it is attached, so it is added and removed only once.
	 */
	private View DisplayParameterView;
	/**
	 * Hidden when a local status file reads true or the cloud confirms activation; shown when the
	 * cloud reports a mismatch.
	 */
	private ImageView ivRedDot;
	private boolean isShowDisplayParameter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration configuration = getResources().getConfiguration();
		language = configuration.locale.getLanguage();
		mContext = this;
		setContentView(R.layout.activity_record);
		// mTWCS opens here, but mHandler only receives its events after onResume adds it.
		mTWCS = TWCS.open();
		initView();
		startService(new Intent(this, DVRService.class));
		initDisplayParameterView();


		//注册语音控制广播监听
		receiver = new VoiceControlReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.percherry.roundadas.ALLROUND_LOOKING_3D");
		intentFilter.addAction("com.percherry.roundadas.LOOK_AROUND_360_SPEECH");
		// This activity is passed to the voice receiver as its listener.
		registerReceiver(receiver, intentFilter);
		receiver.setReviewChangeListener(this);

		IntentFilter activationFilter = new IntentFilter();
		activationFilter.addAction("init_success");
		registerReceiver(activeAdasReceiver, activationFilter);

		ReadUDiskUtil.getInstance(this).setOnUDiskCallBack(this);
		// May post MSG_INIT_SUCCESS or MSG_INIT_FAILED; they run after onCreate returns, because
		// mHandler uses the main looper.
		initPermissions();
		if (Utils.isT100() || Utils.isTS10S() || Utils.isTS105() || Utils.isTS20()) {
			DVRApplication.getInstance().getDVR().startCameraPreview();
		}
	}

	private void initView() {

		// Fade animations used when the bottom bar is shown and hidden.
		mShowAction = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.alpha_out);

		//底部按钮布局
		recordCtl = findViewById(R.id.recordCtl);
		//预览背景
		background = findViewById(R.id.previewContent);
		// A tap on the background goes through onClick, matches no case and so only restarts the
		// timers through shortClick.
		findViewById(R.id.record_background).setOnClickListener(this);
		//录制时间显示
		mRecordDurationTV = findViewById(R.id.recordDurationTV);

		mRecordLockBtn = findViewById(R.id.recordLockBtn);
		mTakePictureBtn = findViewById(R.id.takePictureBtn);
		mDisplayBtn = findViewById(R.id.display_parameter_Btn);
		mVideoFileBtn = findViewById(R.id.videoFileBtn);
		mRecordSettingsBtn = findViewById(R.id.recordSettingsBtn);

		fl_adas = findViewById(R.id.fl_adas);
		mAdasBtn = findViewById(R.id.adas_setting);
		ivRedDot = findViewById(R.id.red_dot);

		mRecordLockBtn.setOnClickListener(this);
		mTakePictureBtn.setOnClickListener(this);
		mVideoFileBtn.setOnClickListener(this);
		mRecordSettingsBtn.setOnClickListener(this);
		mAdasBtn.setOnClickListener(this);


		changViewSize(background);

		//预留配置项
		if (Utils.isZX()) {
			// On ZX builds the display-parameter button is hidden and the photo button takes the
			// left-edge background.
			mDisplayBtn.setVisibility(View.GONE);
			mTakePictureBtn.setBackground(mContext.getDrawable(R.drawable.bg_button_left));
		}
	}

	/**
	 * Only checks the camera permission and never requests it. Because onResume calls this again,
	 * init runs on every resume; initRecordManager and loadFragment are written to tolerate the
	 * repeats.
	 */
	private void initPermissions() {
		String cameraPermission = "android.permission.CAMERA";
		if (PermissionsManager.getInstance().hasPermission(mContext, cameraPermission)) {
			initDVR();
		}
	}

	private void initRecordManager() {
		// The listener is registered on every init success; init itself is skipped if
		// RecordManager is already initialised.
		RecordManager.getInstance(mContext).registerListener(this);
		if (!RecordManager.getInstance(mContext).isInit()) {
			RecordManager.getInstance(mContext).init();
		}
		showRecordDurationView(mReverse);
	}

	private void freshLockView() {
		if (DVRApplication.getInstance().getDVR().isLock()) {
			mRecordLockBtn.setImageResource(R.drawable.ic_lock_outline_red_a400_48dp);
		} else {
			mRecordLockBtn.setImageResource(R.drawable.ic_lock_open_grey_400_48dp);
		}
	}

	/**
	 * With write permission, the record path must exist and be readable and writable, else
	 * MSG_NO_STORAGE. Without it, permission is requested, and on grant an available-space result
	 * of -1 is treated as no storage.
	 */
	private void startRecord() {
		if (PermissionsManager.getInstance().hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			File file = new File(DVRPreference.getInstance().getRecordPath());
			boolean isStorageOK = file.canRead() && file.canWrite() && file.exists();
			if (isStorageOK) {
				RecordManager.getInstance(getApplicationContext()).startRecord();
			} else {
				mHandler.sendEmptyMessage(MSG_NO_STORAGE);
			}
		} else {
			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
						@Override
						public void onGranted() {
							long availableStorage = StorageUtils.getAvailableSpace(DVRPreference.getInstance().getRecordPath());
							if (availableStorage != -1L) {
								RecordManager.getInstance(getApplicationContext()).startRecord();
							} else {
								mHandler.sendEmptyMessage(MSG_NO_STORAGE);
							}
						}

						@Override
						public void onDenied(String permission) {
							mHandler.sendEmptyMessage(MSG_NO_PERMISSION);
						}
					});
		}
	}

	private void stopRecord() {
		RecordManager.getInstance(getApplicationContext()).stopRecord();
	}

	private void startSettingsActivity() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Explicit component in the same package; FLAG_ACTIVITY_NEW_TASK starts it in its own
		// task.
		intent.setComponent(new ComponentName("com.tw.ixnovia", "com.tw.ixnovia.ui.activity.SettingsActivity"));
		startActivity(intent);
	}

	private void startFileActivity() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName("com.tw.ixnovia", "com.tw.ixnovia.ui.activity.FileActivity"));
		startActivity(intent);
	}

	/***显示参数调节窗口**/

	private void updateDisplayParameter() {
		// Reads the three saved values, pushes each to its node (skipped when mTWCS is null), then
		// syncs bars and labels. setProgress with a changed value also fires onProgressChanged,
		// which writes the same value again.
		int brightness = DVRPreference.getInstance().getBrightness();
		if (mTWCS != null)
			mTWCS.write(40730, 1, 0, "rwrite " + Node_brightness + " " + String.valueOf(brightness));
		int contrast = DVRPreference.getInstance().getContrast();
		if (mTWCS != null)
			mTWCS.write(40730, 1, 0, "rwrite " + Node_contrast + " " + String.valueOf(contrast));
		int saturation = DVRPreference.getInstance().getSaturation();
		if (mTWCS != null)
			mTWCS.write(40730, 1, 0, "rwrite " + Node_saturation + " " + String.valueOf(saturation));
		mSB_brightness.setProgress(brightness);
		mTV_brightness.setText(String.valueOf(brightness));
		mSB_contrast.setProgress(contrast);
		mTV_contrast.setText(String.valueOf(contrast));
		mSB_saturation.setProgress(saturation);
		mTV_saturation.setText(String.valueOf(saturation));
	}


	/**
	 * mHandler is re-added to mTWCS on each resume. Alone mode hides the lock button and shows the
	 * ADAS frame. The node paths change before updateDisplayParameter, so the first write already
	 * goes to av2.
	 */
	@Override
	protected void onResume() {
		if (mTWCS != null)
			mTWCS.addHandler(TAG, mHandler);
		if (DVRApplication.getInstance().getAloneMode()) {
			mRecordLockBtn.setVisibility(View.GONE);
		}
		fl_adas.setVisibility(DVRApplication.getInstance().getAloneMode() ? View.VISIBLE : View.GONE);
		initPermissions();
		shortClick();

		if (Utils.getInstance().isT9_MINI_L()) {
			Node_brightness = "/sys/class/tw/av2/brightness";
			Node_contrast = "/sys/class/tw/av2/contrast";
			Node_saturation = "/sys/class/tw/av2/saturation";
		}

		updateDisplayParameter();
		if (DVRPreference.getInstance().getKEY_LEFT_RIGHT_VIEW() != 0 && leftRightLampFlag == 0) {
			leftRightLampFlag = DVRPreference.getInstance().getKEY_LEFT_RIGHT_VIEW();
		}
		super.onResume();

		// True when the basic or the high activation status file reads true; this method only ever
		// hides the red dot.
		boolean flag = FileUtils.readStatusFromFile() || FileUtils.readStatusFromFileHigh();

		if (flag) {
			ivRedDot.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		// Cancels the auto-close timer and closes the overlay at once, so the floating window does
		// not stay over other apps after pausing.
		mHandler.removeMessages(MSG_AUTO_CLOSE_WINDOW);
		mHandler.removeMessages(MSG_AUTO_CLOSE_DISPLAYWINDOW);
		mHandler.sendEmptyMessage(MSG_AUTO_CLOSE_DISPLAYWINDOW);
		super.onPause();
	}

	/**
	 * Recorder and DVR release run on a background thread, while receivers, fragment, camera
	 * listener and mTWCS are detached here. Both receivers registered in onCreate are
	 * unregistered.
	 */
	@Override
	protected void onDestroy() {
		XLog.i("------onDestroy------");
		new Thread() {
			@Override
			public void run() {
				RecordManager.getInstance(mContext).release();
				if (DVRApplication.getInstance().getDVR() != null) {
					DVRApplication.getInstance().exit();
				}
				DVRApplication.getInstance().releaseController();
			}
		}.start();
		unregisterReceiver(receiver);
		removeFragment();
		ReadUDiskUtil.getInstance(this).unregisterReceiver();
		RecordManager.getInstance(mContext).unRegisterListener();

		if (mBaseDvr != null) {
			mBaseDvr.setCameraListener(null);
			mBaseDvr = null;
		}
		if (mTWCS != null) {
			mTWCS.removeHandler(TAG);
			mTWCS.close();
			mTWCS = null;
		}
		unregisterReceiver(activeAdasReceiver);
		super.onDestroy();
	}

	private void loadFragment() {
		// When reversing and mScreen is not 1, 773 is written as 1 and then as 0 after 450 ms.
		if (mReverse != 0 && mScreen != 1) {
			if (mTWCS != null) {
				mTWCS.write(773, 1);
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mTWCS != null) {
						mTWCS.write(773, 0);
					}
				}
			}, 450);

		}
		mFragmentTag = "record_fragment";
		if (mFragment == null) {
			Bundle arguments = new Bundle();
			// Fragment choice: TS18, TS10S, TS20, or T5Q/T100 outside alone mode use
			// PreviewFragment; TS105 uses the GL one; alone mode uses QzAlonePreviewFragment;
			// T527/T733/T537 use QzPreviewFragment. Any other device gets none, and nothing is
			// committed.
			if (Utils.isTS18() || Utils.isTS10S() || Utils.isTS20() || ((Utils.isT5Q() || Utils.isT100()) && !DVRApplication.getInstance().getAloneMode())) {
				mFragment = PreviewFragment.newInstance(arguments);
			} else if (Utils.isTS105()) {
				mFragment = PreviewFragmentGl.newInstance(arguments);
			} else if (DVRApplication.getInstance().getAloneMode()) {
				mFragment = QzAlonePreviewFragment.newInstance(arguments);
			} else if (Utils.isT527() || Utils.isT733()|| Utils.isT537()) {
				mFragment = QzPreviewFragment.newInstance(arguments);
			}
		}
		if (mFragment != null) {
			// commitAllowingStateLoss lets this run from a handler message even after the activity
			// state has been saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.previewContent, mFragment, mFragmentTag).commitAllowingStateLoss();
			mFragment.setMyOnClickListener(this);
		}
	}

	private void removeFragment() {
		if (mFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
		}
		mFragment = null;
	}

	@Override
	public void onStartRecord() {
		mRecordDurationTV.setVisibility(View.VISIBLE);
		XLog.d(TAG, "--onStartRecord: " + getString(R.string.start_record));
	}

	@Override
	public void onRecordFailed(String desc) {
		showToast(desc);
	}

	/**
	 * Stopping recording also clears the DVR lock and resets the lock icon, so the next recording
	 * starts unlocked.
	 */
	@Override
	public void onStopRecord() {
		if (DVRApplication.getInstance().getDVR() != null) {
			DVRApplication.getInstance().getDVR().setLock(false);
		}
		mRecordLockBtn.setImageResource(R.drawable.ic_lock_open_grey_400_48dp);
		mRecordDurationTV.setVisibility(View.GONE);
	}

	@Override
	public void onFreshTime(String description) {
	}

	/**
	 * A null DVR from the application sends the failure path; otherwise this activity becomes the
	 * camera listener before success is posted.
	 */
	private void initDVR() {
		mBaseDvr = DVRApplication.getInstance().getDVR();
		if (mBaseDvr == null) {
			mHandler.sendEmptyMessage(MSG_INIT_FAILED);
		} else {
			mBaseDvr.setCameraListener(this);
			mHandler.sendEmptyMessage(MSG_INIT_SUCCESS);
		}
	}

	@Override
	public void onStartPreviewFailed() {
		showToast(R.string.preview_failed);
	}

	@Override
	public void onTakePictureSuccess() {
		isTakePicyureing = false;
		showToast(R.string.take_picture_success);
	}

	@Override
	public void onTakePictureFailed() {
		isTakePicyureing = false;
		showToast(R.string.take_picture_failed);
	}

	/**
	 * Back does not finish the activity; the whole task is sent to the background so recording
	 * state is kept.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack();
	}

	@Override
	public void onClick(View v) {
		// Every click first restarts the bottom-bar and auto-close timers.
		shortClick();
		switch (v.getId()) {
			case R.id.recordLockBtn:
				recordLock();
				break;
			case R.id.takePictureBtn:
				if (isTakePicyureing) {
					showToast(R.string.try_again);
				} else {
					takePicture();
				}
				break;
			case R.id.display_parameter_Btn:
				if (isShowDisplayParameter) {
					hidDisplayParameterView();
				} else {
					onShowDisplayParameterView();
				}
				break;
			case R.id.videoFileBtn:
				startFileActivity();
				break;
			case R.id.recordSettingsBtn:
				startSettingsActivity();
				break;
			case R.id.adas_setting:
				// Without an activation status file, the scan screen opens. With one, nothing
				// opens until completeActive is set; T100/TS105 then need an initialised V7a
				// controller with a config, others need the high or basic controller with its
				// interface. The stop broadcast goes out whether settings open or a toast shows.
				boolean flag = FileUtils.readStatusFromFile() || FileUtils.readStatusFromFileHigh();
				if (flag) {
					if (completeActive) {
						if (Utils.isT100() || Utils.isTS105()) {
							boolean initV7a = DVRApplication.getInstance().getmControllerV7a().isInit();
							if (initV7a) {
								boolean isex = DVRApplication.getInstance().getmControllerV7a().getAdasConfig() != null;
								if (isex) {
									startActivity(new Intent(this, AdasSettingV7aActivity.class));
								} else {
									CustomToast.showToast(this, getString(R.string.adas_init));
								}
							} else {
								CustomToast.showToast(this, getString(R.string.adas_init));
							}
						} else {
							if (FileUtils.readStatusFromFileHigh()) {
								boolean initHigh = DVRApplication.getInstance().getControllerHigh().isInit();
								if (initHigh) {
									boolean isex = DVRApplication.getInstance().getControllerHigh().getadas() != null;
									if (isex) {
										startActivity(new Intent(this, AdasSettingActivity.class));
									} else {
										CustomToast.showToast(this, getString(R.string.adas_init));
									}
								} else {
									CustomToast.showToast(this, getString(R.string.adas_init));
								}
							} else {
								boolean init = DVRApplication.getInstance().getController().isInit();
								if (init) {
									boolean isex = DVRApplication.getInstance().getController().getKyAdasInterface() != null;
									if (isex) {
										startActivity(new Intent(this, AdasSettingActivity.class));
									} else {
										CustomToast.showToast(this, getString(R.string.adas_init));
									}
								} else {
									CustomToast.showToast(this, getString(R.string.adas_init));
								}
							}
						}
						sendBroadcast(new Intent("quamedex.action.stop.yuv"));
					} else {
						CustomToast.showToast(this, getString(R.string.adas_init));
					}
				} else {
					startActivity(new Intent(this, AdasScanActivity.class));
				}
				break;
		}
	}

	private void takePicture() {
		long availableStorage = StorageUtils.getAvailableSpace(DVRPreference.getInstance().getRecordPath());
		// The photo needs more than a quarter of the DVR's minimum photo space; for example, a
		// minimum of 400 needs more than 100 free. -1 from StorageUtils is reported as missing
		// storage.
		if (availableStorage > mBaseDvr.getTakePictureMinSpace() / 4) {
			isTakePicyureing = true;
			mBaseDvr.takePicture();
		} else {
			if (availableStorage == -1L) {
				showToast(R.string.storage_not_exit);
			} else {
				showToast(R.string.storage_not_enough);
			}
		}
	}

	private void recordLock() {
		// Locking only applies while recording; otherwise the tap is just logged.
		if (!RecordManager.getInstance(mContext).isRecording()) {
			XLog.d(TAG, "--recordLock: " + getString(R.string.record_no_status));
			return;
		}
		boolean isLock = DVRApplication.getInstance().getDVR().isLock();
		// Toggles the lock, then picks the toast and icon from the state it had before.
		DVRApplication.getInstance().getDVR().setLock(!isLock);
		if (!isLock) {
			showToast(R.string.record_in_lock_status);
			mRecordLockBtn.setImageResource(R.drawable.ic_lock_outline_red_a400_48dp);
		} else {
			showToast(R.string.record_out_lock_status);
			mRecordLockBtn.setImageResource(R.drawable.ic_lock_open_grey_400_48dp);
		}
	}

	@Override
	public void shortClick() {
		updateBottomTab();
		updateWindow();
	}

	@Override
	public void isPreviewIng(int res) {
		if (res == 0) isPreviewing_f = true;
		else if (res == 1) isPreviewing_r = true;
	}

	//语音控制视角改变
	@Override
	public void voiceChangeView(int type) {
		// Only type 6 acts: pending EXIT and auto-close are cancelled first so they cannot fire
		// after the task has moved back.
		if (type == 6) {
			mHandler.removeMessages(EXIT);
			mHandler.removeMessages(MSG_AUTO_CLOSE_WINDOW);
			moveTaskToBack();
		}
	}

	//语音控制拍照
	@Override
	public void takephoto() {
		// Same guard as the photo button, so a voice command during a capture only shows a retry
		// toast.
		if (isTakePicyureing) {
			showToast(R.string.try_again);
		} else {
			takePicture();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		shortClick();
		mHandler.removeMessages(MSG_AUTO_CLOSE_DISPLAYWINDOW);
		mHandler.sendEmptyMessageDelayed(MSG_AUTO_CLOSE_DISPLAYWINDOW, 6000);
		switch (seekBar.getId()) {
			case R.id.brightness:
				if (mTWCS != null) {
					mTWCS.write(40730, 1, 0, "rwrite " + Node_brightness + " " + String.valueOf(progress));
					DVRPreference.getInstance().setBrightness(progress);
					mTV_brightness.setText(String.valueOf(progress));
				}
				break;
			case R.id.contrast:
				if (mTWCS != null) {
					mTWCS.write(40730, 1, 0, "rwrite " + Node_contrast + " " + String.valueOf(progress));
					DVRPreference.getInstance().setContrast(progress);
					mTV_contrast.setText(String.valueOf(progress));
				}
				break;
			case R.id.saturation:
				if (mTWCS != null) {
					mTWCS.write(40730, 1, 0, "rwrite " + Node_saturation + " " + String.valueOf(progress));
					DVRPreference.getInstance().setSaturation(progress);
					mTV_saturation.setText(String.valueOf(progress));
				}
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	private void updateBottomTab() {
		// The bar is shown only if hidden, not reversing and not windowed, but the 5-second hide
		// is always rescheduled.
		if (recordCtl.getVisibility() == View.GONE && mReverse != 1 && !Utils.getInstance().getIsShowWindow()) {
			recordCtl.setVisibility(View.VISIBLE);
			recordCtl.startAnimation(mShowAction);
		}
		mHandler.removeMessages(BOTTOM_BTN_GONE);
		mHandler.sendEmptyMessageDelayed(BOTTOM_BTN_GONE, 5000);
	}

	private void hiddenBottomTab() {
		if (recordCtl.getVisibility() == View.VISIBLE) {
			recordCtl.setVisibility(View.GONE);
			recordCtl.startAnimation(mHiddenAction);
		}
	}

	private void updateWindow() {
		int closeWindowTime = 0;
		// Setting to delay: 0 gives 15 s, 1 gives 20 s, 2 gives 30 s; 3 returns without cancelling
		// an earlier timer; any other value leaves the delay at 0, so the message is sent at once.
		int value = DVRPreference.getInstance().getDelayedClosePreview();
		switch (value) {
			case 0: // 15s
				closeWindowTime = 15;
				break;
			case 1: // 20s
				closeWindowTime = 20;
				break;
			case 2: // 30s
				closeWindowTime = 30;
				break;
			case 3: // 不关闭
				return;
			default:
				break;
		}
		mHandler.removeMessages(MSG_AUTO_CLOSE_WINDOW);
		mHandler.sendEmptyMessageDelayed(MSG_AUTO_CLOSE_WINDOW, closeWindowTime * 1000);
	}

	private void checkCurrentStorage() {
		// Polls once a second while not recording. Trace: calls 1 to 6 raise the count and post
		// again; call 7 takes it to 7, resets it and stops. It never starts recording itself.
		if (!RecordManager.getInstance(mContext).isRecording()) {
			mNoStorage++;
			if (mNoStorage > 6) {
				mNoStorage = 0;
				return;
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkCurrentStorage();
				}
			}, 1000);
		} else {
			mNoStorage = 0;
		}
	}

	public void showRecordDurationView(int reverse) {
		// The duration label is shown only while recording and not reversing; the bar hides during
		// reverse and is restored otherwise.
		mRecordDurationTV.setVisibility(View.GONE);
		if (reverse != 0) {
			hiddenBottomTab();
		} else {
			updateBottomTab();
		}
		if (RecordManager.getInstance(mContext).isRecording()) {
			if (reverse != 0) {
				mRecordDurationTV.setVisibility(View.GONE);
			} else {
				mRecordDurationTV.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onShowDisplayParameterView() {
		// Adds the overlay only if it is not attached, refreshes its values and schedules a close
		// in 5 s; seek moves extend that to 6 s.
		if (!isShowDisplayParameter) {
			mWindowManager.addView(DisplayParameterView, mLayoutParams);
			isShowDisplayParameter = true;
		}
		updateDisplayParameter();
		mHandler.removeMessages(MSG_AUTO_CLOSE_DISPLAYWINDOW);
		mHandler.sendEmptyMessageDelayed(MSG_AUTO_CLOSE_DISPLAYWINDOW, 5000);
	}

	public void hidDisplayParameterView() {
		if (isShowDisplayParameter) {
			mWindowManager.removeView(DisplayParameterView);
			isShowDisplayParameter = false;
		}
	}

	/**
	 * Called from onCreate and again after a language change, so the overlay is re-inflated with
	 * the new strings. Reset sets all three values to 100 and applies them.
	 */
	public void initDisplayParameterView() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayParameterView = layoutInflater.inflate(R.layout.display_parameter, null);

		mSB_brightness = DisplayParameterView.findViewById(R.id.brightness);
		mSB_brightness.setOnSeekBarChangeListener(this);
		mSB_contrast = DisplayParameterView.findViewById(R.id.contrast);
		mSB_contrast.setOnSeekBarChangeListener(this);
		mSB_saturation = DisplayParameterView.findViewById(R.id.saturation);
		mSB_saturation.setOnSeekBarChangeListener(this);

		mTV_brightness = DisplayParameterView.findViewById(R.id.brightness_tv);
		mTV_contrast = DisplayParameterView.findViewById(R.id.contrast_tv);
		mTV_saturation = DisplayParameterView.findViewById(R.id.saturation_tv);
		mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayParameterView.findViewById(R.id.brightness_).setSelected(true);
		DisplayParameterView.findViewById(R.id.saturation_).setSelected(true);
		DisplayParameterView.findViewById(R.id.contrast_).setSelected(true);
		DisplayParameterView.findViewById(R.id.desplay_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DVRPreference.getInstance().setBrightness(100);
				DVRPreference.getInstance().setContrast(100);
				DVRPreference.getInstance().setSaturation(100);
				updateDisplayParameter();
			}
		});
		// Not focusable and not touch-modal, so touches outside the overlay reach the activity;
		// the type is replaced with TYPE_APPLICATION_OVERLAY after construction.
		mLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				(int) getResources().getDimension(R.dimen.tw_dp_h300),
				0,
				0,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.RGBA_8888);
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
	}

	public void moveTaskToBack() {
		// true moves the whole task back even when this activity is not its root.
		moveTaskToBack(true);
	}

	private void showToast(int resId) {
		showToast(getString(resId));
	}

	private void showToast(String toast) {
		XToast.getInstance().Text(toast).show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes still restart the timers.
		shortClick();
		return super.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A language switch tears down overlay, fragment, recorder and DVR, then calls onResume
		// after 2 s. That call re-runs initPermissions and initDVR, and MSG_INIT_SUCCESS rebuilds
		// the fragment. Other changes just trigger the debounced refresh.
		if (!TextUtils.equals(language, newConfig.locale.getLanguage())) {
			language = newConfig.locale.getLanguage();
			initDisplayParameterView();
			removeFragment();
			RecordManager.getInstance(mContext).release();
			DVRApplication.getInstance().exit();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RecordActivity.this.onResume();
				}
			}, 2000);
		} else {
			mHandler.removeMessages(CONFIGURATIONCHANGED);
			mHandler.sendEmptyMessageDelayed(CONFIGURATIONCHANGED, 800);
		}
	}

	/**
	 * Scans each storage path for an adas directory and handles every .key file in it. With no
	 * network it toasts and returns on the first key; an empty file also returns. Each readable
	 * key is decrypted and sent as its own request.
	 */
	private void UDiskActivation() {
		String[] storagePaths = FileUtils.getStoragePaths(this);
		if (storagePaths != null && storagePaths.length != 0) {
			for (int i = 0; i < storagePaths.length; i++) {
				File adasDir = new File(storagePaths[i], "adas");
				if (adasDir.exists() && adasDir.isDirectory()) {
					File[] files = adasDir.listFiles();
					if (files != null) {
						for (File file : files) {
							if (file.isFile() && file.getName().endsWith(".key")) {
								//检测网络状态
								if (!NetWorkUtils.isNetworkAvailable(mContext)) {
									CustomToast.showToast(mContext, getString(R.string.net_error_not_active));
									return;
								}

								//读取key文件
								String content = readActiveContent(file.getAbsolutePath());
								if (content.isEmpty()) {
									XLog.a(TAG, "activation file content is empty.");
									return;
								}
								//解密key
								String active = AESHelper.decrypt(content, "YOUR_AES_KEY_16B");
								//激活
								fetchAdasCode(active);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the whole file as UTF-8; on IOException it returns "", which the caller's isEmpty
	 * check treats as nothing to activate.
	 */
	public static String readActiveContent(String filePath) {
		try {
			byte[] readAllBytes = Files.readAllBytes(new File(filePath).toPath());
			return new String(readAllBytes, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Sends the device id, decrypted key and NPU type, adding the basic and high device codes only
	 * when non-empty. Failure codes map to text: unauthorized or active-failed show a dialog,
	 * other text a toast, empty text nothing.
	 */
	private void fetchAdasCode(String cdkey) {
		Map<String, Object> params = new HashMap<>();
		params.put("cid", SystemPropertiesHelper.getDeviceId(this, false));
		params.put("cdKey", cdkey);
		params.put("npu", DVRApplication.getInstance().npuType);
		String codeFromFile = FileUtils.readCodeFromFile();
		if (!codeFromFile.isEmpty()) {
			params.put("device", codeFromFile);
		}
		String codeFromFileHigh = FileUtils.readCodeFromFileHigh();
		if (!codeFromFileHigh.isEmpty()) {
			params.put("deviceHigh", codeFromFileHigh);
		}
		OkhttpUtils.getInstance().doPost("/adas/active/getDevId", new TypeToken<Result<ActivationCodeBean>>() {
		}.getType(), params, new OkhttpUtils.OkCallback<ActivationCodeBean>() {
			@Override
			public void onFailure(String code, String msg) {
				String desc = ResponseCodeHelper.getCodeMessage(RecordActivity.this, code);
				if (!desc.isEmpty()) {
					if (getString(R.string.unauthorized).equals(desc) || getString(R.string.active_failed).equals(desc)) {
						new CustomDialog(RecordActivity.this)
								.setMessage(desc)
								.setNegativeButton(getString(R.string.close), new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								})
								.show();
					} else {
						CustomToast.showToast(RecordActivity.this, desc);
					}
				}
			}

			@Override
			public void onResponse(ActivationCodeBean activationCodeBean) {
				// Both outcomes store the returned device id, the key type and the key;
				// versionType "basics" sends the basic activation broadcast and any other value
				// the high one.
				if ("basics".equals(activationCodeBean.getVersionType())) {
					XLog.a(TAG, "获取激活序列号成功");
					SpUtils.putString(RecordActivity.this, "local_active_code", activationCodeBean.getDevId());
					SpUtils.putString(RecordActivity.this, "active_type", "cdkey");
					SpUtils.putString(RecordActivity.this, "order_or_key", cdkey);
					Intent intent = new Intent("quamedex.action.active.Adas");
					sendBroadcast(intent);
				} else {
					SpUtils.putString(RecordActivity.this, "local_active_code", activationCodeBean.getDevId());
					SpUtils.putString(RecordActivity.this, "active_type", "cdkey");
					SpUtils.putString(RecordActivity.this, "order_or_key", cdkey);
					Intent intent = new Intent("quamedex.action.active.Adas.high");
					sendBroadcast(intent);
				}
			}
		});
	}

	/**
	 * Asks the server whether the stored basic or senior code is still authorised. True hides the
	 * red dot and re-sends the matching activation broadcast. False clears the stored code and
	 * rewrites the status file as "false,<code>".
	 */
	private void getAdasActiveStatusOnCloud(boolean high) {
		Map<String, String> params = new HashMap<>();
		params.put("cid", SystemPropertiesHelper.getDeviceId(this, false));
		if (high) {
			params.put("serverType", "senior");
			params.put("device", FileUtils.readCodeFromFileHigh());
		} else {
			params.put("serverType", "basics");
			params.put("device", FileUtils.readCodeFromFile());
		}
		OkhttpUtils.getInstance().doGet("/adas/active/checkActiveImeiTwo", new TypeToken<Result<Boolean>>() {
		}.getType(), params, new OkhttpUtils.OkCallback<Boolean>() {
			@Override
			public void onFailure(String code, String msg) {
				XLog.a(TAG, "校验云端设备授权状态失败");
			}

			@Override
			public void onResponse(Boolean activationStatus) {
				XLog.a(TAG, "校验云端设备授权状态：" + activationStatus);
				if (activationStatus) {
					ivRedDot.setVisibility(View.GONE);
					XLog.a(TAG, "校验云端设备授权状态：" + " 状态一致");
					if (high) {
						Intent intent = new Intent("quamedex.action.active.Adas.high");
						sendBroadcast(intent);
					} else {
						Intent intent = new Intent("quamedex.action.active.Adas");
						sendBroadcast(intent);
					}
				} else {
					XLog.a(TAG, "校验云端设备授权状态：" + " 状态不一致");
					SpUtils.putString(RecordActivity.this, "local_active_code", "");
					// A failed high check falls back to checking the basic one if its status file
					// reads true; otherwise the red dot shows. For example, high false and basic
					// true leads to a second call with high=false.
					if (high) {
						FileUtils.writeToFileHigh("false," + FileUtils.readCodeFromFileHigh());
						if (FileUtils.readStatusFromFile()) {
							getAdasActiveStatusOnCloud(false);
						} else {
							ivRedDot.setVisibility(View.VISIBLE);
						}
					} else {
						FileUtils.writeToFile("false," + FileUtils.readCodeFromFile());
						ivRedDot.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onAttachDeviceCallBack() {
		XLog.a(TAG, "插入u盘");
		boolean status = FileUtils.readStatusFromFile();
		if (!status && !Constant.isActivating) {
			UDiskActivation();
		}
	}

	@Override
	public void onDetachDeviceCallBack() {
		XLog.a(TAG, "拔出u盘");
	}

	@Override
	public void onFragmentLoaded() {
		if (!DVRApplication.getInstance().is1080p() || !DVRApplication.getInstance().getAloneMode()) {
			return;
		}

		if (isFirstCome) {
			boolean isHaveAdas = FileUtils.readStatusFromFile() || FileUtils.readStatusFromFileHigh();
			if (!isHaveAdas && !Constant.isActivating) {
				XLog.a(TAG, "进入未激活流程");
				UDiskActivation();
			} else {
				if (FileUtils.readStatusFromFileHigh()) {
					Log.d(TAG, "onFragmentLoaded: 0");
					if (NetWorkUtils.isNetworkAvailable(this)) {
						getAdasActiveStatusOnCloud(true);
					} else {
						Intent intent = new Intent("quamedex.action.active.Adas.high");
						sendBroadcast(intent);
					}
				} else if (FileUtils.readStatusFromFile()) {
					// A stored code that is non-empty and differs from the basic file code sends
					// the high broadcast; otherwise the basic status is checked online, or the
					// basic action is broadcast offline.
					String storedIMEi = SpUtils.getString(this, "local_active_code", "");
					if (!storedIMEi.isEmpty() && !storedIMEi.equals(FileUtils.readCodeFromFile())) {
						Log.d(TAG, "onFragmentLoaded: 1");
						Intent intent = new Intent("quamedex.action.active.Adas.high");
						sendBroadcast(intent);
					} else {
						Log.d(TAG, "onFragmentLoaded: 2");
						if (NetWorkUtils.isNetworkAvailable(this)) {
							getAdasActiveStatusOnCloud(false);
						} else {
							Intent intent = new Intent("quamedex.action.active.Adas");
							sendBroadcast(intent);
						}
					}
				}
			}
			isFirstCome = false;
		}
	}


	/**
	 * The file deletion runs on a new background thread, so the caller returns before the file is
	 * gone.
	 */
	private void deleteLocalActiveFile() {
		XLog.a(TAG, "删除basic激活文件");
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtils.deleteLocalActiveFile();
			}
		}).start();
	}
}
