/*
 * Keeps the DVR app's settings in a private SharedPreferences file named "dvr", reached through
 * one lazily created shared instance. Each getter reads a key and falls back to a hard-coded
 * default. Each setter writes through a single shared Editor and commits at once, so the value is
 * saved when the setter returns. setRecordPath stores a device path that getRecordPath returns and
 * the folder getters extend. The smooth-mode value is the exception: it lives in a persistent
 * system property on certain platforms, not in the file.
 */
package com.tw.ixnovia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;

import com.tw.ixnovia.R;
import com.tw.ixnovia.util.Utils;

public final class DVRPreference {

	/**
	 * Name of the preferences file; the string constants below are keys inside it.
	 */
	private final String NAME = "dvr";
	private final String KEY_DVR_TYPE = "dvr_type";
	private final String KEY_FIRST_START = "first_start";
	private final String KEY_FRONT_CAMERA_ID = "front_id";
	private final String KEY_REVERSE_CAMERA_ID = "reverse_id";
	private final String KEY_LEFT_CAMERA_ID = "left_id";
	private final String KEY_RIGHT_CAMERA_ID = "right_id";
	private final String KEY_FRONT_CAMERA_RECODE_SIZE = "front_recode_size";
	private final String KEY_REVERSE_CAMERA_RECODE_SIZE = "reverse_recode_size";
	private final String KEY_LEFT_CAMERA_RECODE_SIZE = "left_recode_size";
	private final String KEY_RIGHT_CAMERA_RECODE_SIZE = "right_recode_size";
	private final String KEY_ALL_CAMERA_RECODE_SIZE = "all_recode_size";
	private final String KEY_RECORD_DURATION = "record_duration";
	private final String PERSPECTIVE_ARRANGEMENT = "perspective_arrangement";
	private final String DISPLAY_PROPORTION = "display_proportion";
	private final String SMOOTHMDEL = "Smooth_Mdel";
	private final String KEY_RECORD_FORMAT = "record_format";
	private final String KEY_RECORD_MUTE = "record_mute";
	private final String KEY_AUTO_START = "auto_start";
	private final String KEY_REVERSING_RULER_LINE = "Reversing_Ruler_Line";
	private final String KEY_LEFT_RIGHT_VIEW = "key_left_right_view";
	private final String ALONE_MDOEL = "alone_mdoel";
	private final String KEY_F_Radar = "F_Radar";
	private final String KEY_CLOSE_PREVIEW = "Delayed_Close_Preview";
	private final String KEY_BACKSTAGE_RECORD = "backstage_record";
	private final String KEY_AUTO_RECORD = "auto_record";
	private final String KEY_PRE_ALLOCATION = "pre_allocation";
	/**
	 * Fallback returned by getRecordDuration when no duration has been stored.
	 */
	private final int DEFAULT_RECORD_DURATION = 1;
	private final String KEY_RECORD_PATH = "record_path";
	private final String REVERSE_MODE = "reverse_mode";
	private final String KEY_RECORD_PATH_NAME = "record_path_name";
	private final String KEY_ASTERN_FORWARD_VIEW = "Astern_Forward_View";
	/**
	 * Prefix that setRecordPath joins to the chosen device name, so "usb0" becomes
	 * "/storage/usb0".
	 */
	public static final String DEFAULT_RECORD_PATH_HEAD = "/storage/";
	private final String DEFAULT_RECORD_PATH = "usb0";
	private final String KEY_RECORD_HINT = "record_hint";
	private final String KEY_SPLIT_CAMERA_NUM = "split_camera_num";
	private final String MANUALLY_SWITCH_VIEWS = "manually_switch_views";
	// ADAS开关key
	public final String KEY_ADAS_OPEN = "adas_open";
	// ADAS警告广播开关key
	public final String KEY_ADAS_WARING_BROADCAST_OPEN = "adas_waring_broadcast_open";
	/**
	 * Key for the calibration guideline value, which getCalibGuidelines and setCalibGuidelines
	 * read and write as an int.
	 */
	public final String KEY_ADAS_CALIB_GUIDELINES = "key_adas_calib_guidelines";
	private final String KEY_WATER_MARK = "water_mark";

	private final String KEY_GL_FRONT_MIRROR = "gl_front_mirror";
	private final String KEY_GL_REAR_MIRROR = "gl_rear_mirror";

	/**
	 * Handle on the "dvr" preferences file. When it is null, every accessor that uses it returns
	 * its fallback or does nothing.
	 */
	private SharedPreferences mPreferences;
	/**
	 * Single Editor reused by every setter, clear and reset. Because it is shared, anything put
	 * but not yet committed goes out with the next commit.
	 */
	private SharedPreferences.Editor mEditor;
	/**
	 * Process-wide instance, created by getInstance.
	 */
	private static DVRPreference sInstance;

	/**
	 * Private, so instances come only from getInstance. The editor is opened once here and kept
	 * for the object's lifetime.
	 */
	private DVRPreference(Context context) {
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	/**
	 * Creates the instance on the first call from the DVRApplication application context, so that
	 * application must exist before the first call. Later calls return the same object.
	 */
	public static DVRPreference getInstance() {
		if (sInstance == null) {
			sInstance = new DVRPreference(DVRApplication.getInstance()
					.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Removes every key in the file, so each getter falls back to its default afterwards. Smooth
	 * mode lives in a system property and is not touched.
	 */
	public void clear() {
		if (mPreferences == null) {
			return;
		}

		mEditor.clear();
		mEditor.commit();
	}

	/**
	 * 设置距离线开关
	 *
	 * @param index ADAS 距离
	 */
	public void setCalibGuidelines(int index) {
		if (mPreferences == null) {
			return;
		}
		mEditor.putInt(KEY_ADAS_CALIB_GUIDELINES, index);
		// commit writes synchronously and returns a success flag, which is discarded here.
		mEditor.commit();
	}

	/**
	 * 得到距离线开关状态
	 *
	 * @return ADAS 距离
	 */
	public int getCalibGuidelines() {
		if (mPreferences == null) {
			return 0;
		}
		return mPreferences.getInt(KEY_ADAS_CALIB_GUIDELINES, 0);
	}

	/**
	 * 设置ADAS开关
	 *
	 * @param isOpen
	 */
	public void setAdasOpen(boolean isOpen) {
		if (mPreferences == null) {
			return;
		}
		mEditor.putBoolean(KEY_ADAS_OPEN, isOpen);
		mEditor.commit();
	}

	/**
	 * 得到ADAS开关状态
	 *
	 * @return ADAS开关
	 */
	public boolean getAdasOpen() {
		if (mPreferences == null) {
			return false;
		}
		// ADAS defaults to on when the key was never written, but the null-preferences path
		// returns false; the warning broadcast switch below follows the same split.
		return mPreferences.getBoolean(KEY_ADAS_OPEN, true);
	}

	/**
	 * 设置ADAS警告广播开关
	 *
	 * @param isOpen
	 */
	public void setAdasWaringBroadcastOpen(boolean isOpen) {
		if (mPreferences == null) {
			return;
		}
		mEditor.putBoolean(KEY_ADAS_WARING_BROADCAST_OPEN, isOpen);
		mEditor.commit();
	}

	/**
	 * 得到ADAS警告广播状态
	 *
	 * @return ADAS警告广播开关状态
	 */
	public boolean getAdasWaringBroadcastOpen() {
		if (mPreferences == null) {
			return false;
		}
		return mPreferences.getBoolean(KEY_ADAS_WARING_BROADCAST_OPEN, true);
	}

	/**
	 * Returns -1 until setManuallySwitchViews stores a value, and also when -1 itself was stored.
	 */
	public int getManuallySwitchViews() {
		if (mPreferences == null) {
			return -1;
		}
		return mPreferences.getInt(MANUALLY_SWITCH_VIEWS, -1);
	}

	public void setManuallySwitchViews(int value) {
		if (mPreferences == null) {
			return;
		}
		mEditor.putInt(MANUALLY_SWITCH_VIEWS, value);
		mEditor.commit();
	}

	/**
	 * Returns true until setFirstStart(false) is called, and again after clear removes the key.
	 */
	public boolean isFirstStart() {
		if (mPreferences == null) {
			return true;
		}
		return mPreferences.getBoolean(KEY_FIRST_START, true);
	}

	public void setFirstStart(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_FIRST_START, value);
		mEditor.commit();
	}

	public void setDVRType(int type) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(KEY_DVR_TYPE, type);
		mEditor.commit();
	}

	/**
	 * Defaults to type 5 both when preferences are missing and when the key is absent.
	 */
	public int getDVRType() {
		if (mPreferences == null) {
			return 5;
		}

		return mPreferences.getInt(KEY_DVR_TYPE, 5);
	}

	public int getFrontCameraId() {
		if (mPreferences == null) {
			return 0;
		}

		return mPreferences.getInt(KEY_FRONT_CAMERA_ID, 0);
	}

	public void setFrontCameraId(int id) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(KEY_FRONT_CAMERA_ID, id);
		mEditor.commit();
	}

	/**
	 * A missing key gives camera id 1, while the null-preferences guard gives 0. The left and
	 * right ids follow the same pattern; only the front id defaults to 0 in both cases.
	 */
	public int getReverseCameraId() {
		if (mPreferences == null) {
			return 0;
		}

		return mPreferences.getInt(KEY_REVERSE_CAMERA_ID, 1);
	}

	public void setReverseCameraId(int id) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(KEY_REVERSE_CAMERA_ID, id);
		mEditor.commit();
	}

	public int getLeftCameraId() {
		if (mPreferences == null) {
			return 0;
		}

		return mPreferences.getInt(KEY_LEFT_CAMERA_ID, 1);
	}

	public void setLeftCameraId(int id) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(KEY_LEFT_CAMERA_ID, id);
		mEditor.commit();
	}

	public int getRightCameraId() {
		if (mPreferences == null) {
			return 0;
		}

		return mPreferences.getInt(KEY_RIGHT_CAMERA_ID, 1);
	}

	public void setRightCameraId(int id) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(KEY_RIGHT_CAMERA_ID, id);
		mEditor.commit();
	}

	/**
	 * Record sizes are stored as strings, and an empty string means none is stored. reset removes
	 * these four keys, so they read empty again.
	 */
	public String getFrontRecordSize() {
		if (mPreferences == null) {
			return "";
		}

		return mPreferences.getString(KEY_FRONT_CAMERA_RECODE_SIZE, "");
	}

	public void setFrontRecordSize(String size) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putString(KEY_FRONT_CAMERA_RECODE_SIZE, size);
		mEditor.commit();
	}

	public String getReverseRecordSize() {
		if (mPreferences == null) {
			return "";
		}

		return mPreferences.getString(KEY_REVERSE_CAMERA_RECODE_SIZE, "");
	}

	public void setReverseRecordSize(String size) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putString(KEY_REVERSE_CAMERA_RECODE_SIZE, size);
		mEditor.commit();
	}

	public String getLeftRecordSize() {
		if (mPreferences == null) {
			return "";
		}

		return mPreferences.getString(KEY_LEFT_CAMERA_RECODE_SIZE, "");
	}

	public void setLeftRecordSize(String size) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putString(KEY_LEFT_CAMERA_RECODE_SIZE, size);
		mEditor.commit();
	}

	/**
	 * Stored as an int under its own key, unlike the per-camera string sizes. This class has no
	 * getter for it, and reset leaves it in place.
	 */
	public void setAllRecordSize(int size) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(KEY_ALL_CAMERA_RECODE_SIZE, size);
		mEditor.commit();
	}

	public String getRightRecordSize() {
		if (mPreferences == null) {
			return "";
		}

		return mPreferences.getString(KEY_RIGHT_CAMERA_RECODE_SIZE, "");
	}

	public void setRightRecordSize(String size) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putString(KEY_RIGHT_CAMERA_RECODE_SIZE, size);
		mEditor.commit();
	}

	public int getRecordDuration() {
		if (mPreferences == null) {
			return DEFAULT_RECORD_DURATION;
		}

		return mPreferences.getInt(KEY_RECORD_DURATION,
				DEFAULT_RECORD_DURATION);
	}

	public void setRecordDuration(int duration) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(KEY_RECORD_DURATION, duration);
		mEditor.commit();
	}

	/**
	 * The fallback comes from Utils.getTwoCameraArrange and is evaluated on every call while the
	 * key is unset.
	 */
	public int getPerspective() {
		if (mPreferences == null) {
			return Utils.getTwoCameraArrange();
		}

		return mPreferences.getInt(PERSPECTIVE_ARRANGEMENT,
				Utils.getTwoCameraArrange());
	}

	public void setPerspective(int Arrange) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(PERSPECTIVE_ARRANGEMENT, Arrange);
		mEditor.commit();
	}

	/**
	 * Uses the same fallback as getPerspective but is stored under a separate key.
	 */
	public int getDisplayProportion() {
		if (mPreferences == null) {
			return Utils.getTwoCameraArrange();
		}

		return mPreferences.getInt(DISPLAY_PROPORTION,
				Utils.getTwoCameraArrange());
	}

	public void setDisplayProportion(int Arrange) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(DISPLAY_PROPORTION, Arrange);
		mEditor.commit();
	}

	/**
	 * On the platforms checked through Utils, reads the persistent system property and parses it
	 * as an int, with "0" when the property is unset. A non-numeric value makes Integer.parseInt
	 * throw NumberFormatException. Every other platform gets 0.
	 */
	public int getSmoothMdel() {
		if (Utils.isT527() || Utils.isT100() || Utils.isT5Q() || Utils.isT733()
				|| Utils.isT537()) {
			return Integer.parseInt(SystemProperties.get(
					"persist.dvr.half1080", "0"));
		}
		return 0;
	}

	/**
	 * Writes the value as a decimal string on the same platforms that getSmoothMdel reads;
	 * elsewhere the call has no effect. The value never enters the preferences file, so clear does
	 * not reset it.
	 */
	public void setSmoothMdel(int Smooth_Mdel) {
		if (Utils.isT527() || Utils.isT100() || Utils.isT5Q() || Utils.isT733()
				|| Utils.isT537()) {
			SystemProperties.set("persist.dvr.half1080",
					String.valueOf(Smooth_Mdel));
		}
	}

	/**
	 * Paired with setVideoFormat, which writes the same record_format key.
	 */
	public int getRecordFormat() {
		if (mPreferences == null) {
			return 0;
		}

		return mPreferences.getInt(KEY_RECORD_FORMAT, 0);
	}

	public void setVideoFormat(int format) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(KEY_RECORD_FORMAT, format);
		mEditor.commit();
	}

	/**
	 * The sysfs-style path is only a preference key. This reads the stored number, default 100,
	 * and does not touch that device file; contrast and saturation work the same way.
	 */
	public int getBrightness() {
		if (mPreferences == null) {
			return 100;
		}

		return mPreferences.getInt("/sys/class/tw/av/brightness", 100);
	}

	public void setBrightness(int brightness) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt("/sys/class/tw/av/brightness", brightness);
		mEditor.commit();
	}

	public int getContrast() {
		if (mPreferences == null) {
			return 100;
		}

		return mPreferences.getInt("/sys/class/tw/av/contrast", 100);
	}

	public void setContrast(int contrast) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt("/sys/class/tw/av/contrast", contrast);
		mEditor.commit();
	}

	public int getSaturation() {
		if (mPreferences == null) {
			return 100;
		}

		return mPreferences.getInt("/sys/class/tw/av/saturation", 100);
	}

	public void setSaturation(int saturation) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt("/sys/class/tw/av/saturation", saturation);
		mEditor.commit();
	}

	/**
	 * Returns the bare device name saved by setRecordPath, or the localized
	 * please_select_storage_device text when none was saved.
	 */
	public String getRecordPathName() {
		if (mPreferences == null) {
			return DVRApplication
					.getInstance()
					.getResources()
					.getString(R.string.please_select_storage_device);
		}

		return mPreferences.getString(KEY_RECORD_PATH_NAME, DVRApplication
				.getInstance().getResources()
				.getString(R.string.please_select_storage_device));
	}

	/**
	 * Returns the full path, such as "/storage/usb0". With nothing stored it returns the same
	 * localized prompt as getRecordPathName, and the folder getters below append their subpath to
	 * that text too.
	 */
	public String getRecordPath() {
		if (mPreferences == null) {

			return DVRApplication
					.getInstance()
					.getResources()
					.getString(R.string.please_select_storage_device);
		}

		return mPreferences.getString(KEY_RECORD_PATH, DVRApplication
				.getInstance().getResources()
				.getString(R.string.please_select_storage_device));
	}

	/**
	 * Saves both forms in one commit, so the path and its display name change together. For
	 * example, "usb0" stores "/storage/usb0" under record_path and "usb0" under record_path_name.
	 */
	public void setRecordPath(String path) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putString(KEY_RECORD_PATH, DEFAULT_RECORD_PATH_HEAD + path);

		mEditor.putString(KEY_RECORD_PATH_NAME, path);
		mEditor.commit();
	}

	public void setReverseMode(int mode) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(REVERSE_MODE, mode);
		mEditor.commit();
	}

	public int getReverseMode() {
		if (mPreferences == null) {
			return 0;
		}

		return mPreferences.getInt(REVERSE_MODE, 0);
	}

	/**
	 * Each folder getter reads the path afresh, so "/storage/usb0" gives
	 * "/storage/usb0/DCIM/DVR/one/". The trailing slash lets callers append a file name directly.
	 */
	public String getOneVideoPath() {
		return getRecordPath() + "/DCIM/DVR/one/";
	}

	public String getTwoVideoPath() {
		return getRecordPath() + "/DCIM/DVR/two/";
	}

	public String getFourVideoPath() {
		return getRecordPath() + "/DCIM/DVR/four/";
	}

	public String getSixVideoPath() {
		return getRecordPath() + "/DCIM/DVR/six/";
	}

	public String getPhotoPath() {
		return getRecordPath() + "/DCIM/DVR/photo/";
	}

	public String getLockPath() {
		return getRecordPath() + "/DCIM/DVR/lock/";
	}

	public boolean isRecordMute() {
		if (mPreferences == null) {
			return true;
		}

		return mPreferences.getBoolean(KEY_RECORD_MUTE, true);
	}

	public void setRecordMute(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_RECORD_MUTE, value);
		mEditor.commit();
	}

	// 倒车辅助线
	public boolean isReversingRulerLine() {
		if (mPreferences == null) {
			return true;
		}

		return mPreferences.getBoolean(KEY_REVERSING_RULER_LINE, false);
	}

	/**
	 * Int mode for the left/right view, 0 until set.
	 */
	public int getKEY_LEFT_RIGHT_VIEW() {
		if (mPreferences == null) {
			return 0;
		}

		return mPreferences.getInt(KEY_LEFT_RIGHT_VIEW, 0);
	}

	public void setKEY_LEFT_RIGHT_VIEW(int mode) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(KEY_LEFT_RIGHT_VIEW, mode);
		mEditor.commit();
	}

	// 获取单双画模式
	public boolean getAloneMode() {
		if (mPreferences == null) {
			return true;
		}

		return mPreferences.getBoolean(ALONE_MDOEL, true);
	}

	// 设置单双画模式
	public void setAloneMode(boolean AloneMode) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(ALONE_MDOEL, AloneMode);
		mEditor.commit();
	}

	public void setReversingRulerLine(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_REVERSING_RULER_LINE, value);
		mEditor.commit();
	}

	// 延时关闭预览
	public int getDelayedClosePreview() {
		if (mPreferences == null) {
			return 0;
		}

		return mPreferences.getInt(KEY_CLOSE_PREVIEW, 0);
	}

	public void setDelayedClosePreview(int value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putInt(KEY_CLOSE_PREVIEW, value);
		mEditor.commit();
	}

	// 开机自启动
	public boolean isAutoStart() {
		if (mPreferences == null) {
			return true;
		}

		return mPreferences.getBoolean(KEY_AUTO_START, true);
	}

	// 设置开机自启动
	public void setAutoStart(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_AUTO_START, value);
		mEditor.commit();
	}

	// 行车自动录像
	public boolean isAutoRecord() {
		if (mPreferences == null) {
			return true;
		}

		return mPreferences.getBoolean(KEY_AUTO_RECORD, true);
	}

	// 设置行车自动录像
	public void setAutoRecord(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_AUTO_RECORD, value);
		mEditor.commit();
	}

	// 锁屏后台录像
	public boolean isBackstageRecord() {
		if (mPreferences == null) {
			return true;
		}

		return mPreferences.getBoolean(KEY_BACKSTAGE_RECORD, true);
	}

	// 设置锁屏后台录像
	public void setBackstageRecord(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_BACKSTAGE_RECORD, value);
		mEditor.commit();
	}

	// 设置预分配空间
	public void setPreAllocation(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_PRE_ALLOCATION, value);
		mEditor.commit();
	}

	// 预分配空间
	public boolean isPreAllocation() {
		if (mPreferences == null) {
			return true;
		}

		return mPreferences.getBoolean(KEY_PRE_ALLOCATION, false);
	}

	/**
	 * Removes only the four per-camera record size keys in one commit, so their getters return
	 * empty strings again. Every other setting is kept, including the int all-camera size.
	 */
	public void reset() {
		mEditor.remove(KEY_FRONT_CAMERA_RECODE_SIZE);
		mEditor.remove(KEY_REVERSE_CAMERA_RECODE_SIZE);
		mEditor.remove(KEY_RIGHT_CAMERA_RECODE_SIZE);
		mEditor.remove(KEY_LEFT_CAMERA_RECODE_SIZE);
		mEditor.commit();
	}

	public void setAsternForwardView(int value) {
		// 倒车时候按向前按键切画面
		if (mPreferences == null) {
			return;
		}

		// Stored under Astern_Forward_View; no getter in this class reads it back.
		mEditor.putInt(KEY_ASTERN_FORWARD_VIEW, value);
		mEditor.commit();
	}

	public boolean isRecordHint() {
		if (mPreferences == null) {
			return true;
		}

		return mPreferences.getBoolean(KEY_RECORD_HINT, true);
	}

	public void setRecordHint(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_RECORD_HINT, value);
		mEditor.commit();
	}

	/**
	 * Watermark defaults to off both when unset and when preferences are missing.
	 */
	public boolean haveWaterMark() {
		if (mPreferences == null) {
			return false;
		}

		return mPreferences.getBoolean(KEY_WATER_MARK, false);
	}

	public void setWaterMark(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_WATER_MARK, value);
		mEditor.commit();
	}

	// GL滤镜
	public boolean isGlFrontMirror() {
		if (mPreferences == null) {
			return false;
		}

		return mPreferences.getBoolean(KEY_GL_FRONT_MIRROR, false);
	}

	/**
	 * The front and rear mirror flags are independent keys, and both are off by default.
	 */
	public void setGlFrontMirror(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_GL_FRONT_MIRROR, value);
		mEditor.commit();
	}

	// GL滤镜
	public boolean isGlRearMirror() {
		if (mPreferences == null) {
			return false;
		}

		return mPreferences.getBoolean(KEY_GL_REAR_MIRROR, false);
	}

	public void setGlRearMirror(boolean value) {
		if (mPreferences == null) {
			return;
		}

		mEditor.putBoolean(KEY_GL_REAR_MIRROR, value);
		mEditor.commit();
	}
}
