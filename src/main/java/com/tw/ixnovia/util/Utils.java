/*
 * Gathers device helpers for a dashcam app: it works out the head-unit platform from the cached
 * system version and build model, maps camera type codes to preview sizes and frame rates, formats
 * times and coordinates, and reads or writes hardware settings. Platform checks form two families,
 * isQZ and isZX. Most hardware methods branch on them to pick a sysfs node, or to choose between a
 * preference and a system property. Instance methods use the TWCS handle opened by the constructor
 * and reached through the getInstance singleton, while static helpers read files and properties
 * directly. Folder creation is queued on one background thread.
 */
package com.tw.ixnovia.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Criteria;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.ui.activity.BaseActivity;
import com.tw.ixnovia.util.log.XLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
    private final static String TAG = "Utils";
    private static Utils sInstance;
    /**
     * A single thread runs folder-creation jobs one at a time, in the order they were submitted
     * and away from the caller's thread.
     */
    private static final ExecutorService ASYNC_IO_EXECUTOR = Executors
            .newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "Utils-AsyncIO");
                t.setPriority(Thread.NORM_PRIORITY);
                return t;
            });
    /**
     * Handle from TWCS.open(); while it is null, getDeviceId returns -1 and setSmoothMdel sends
     * nothing.
     */
    private TWCS mTWCS = null;
    /**
     * Cache for getSystemVersion; it stays empty until a non-empty version is found.
     */
    private static String systemVersion = "";
    private int smooth = 0;
    private int mPerspectiveArrangement = 0;
    private boolean recordPathisMount = false;
    private ArrayList<String> mPathlists = new ArrayList<>();
    /**
     * Simple class name of the last activity passed to setThisActivity.
     */
    private String mCurActivity = "";

    public Utils() {
        if (mTWCS == null) {
            mTWCS = TWCS.open();
        }
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static Utils getInstance() {
        if (sInstance == null) {
            sInstance = new Utils();
        }
        return sInstance;
    }

    /**
     * Pushes the saved smooth mode to the half1080 node of the chip that matches the platform.
     * Platforms are checked in order: T5Q, then T527/T733/T537, then T100, and the first match
     * wins. The sync write is sent even when no platform matched.
     */
    public void setSmoothMdel() {
        if (mTWCS != null) {
            if(isT5Q()) {
                mTWCS.write(0x9f1a, 1, 0, "rwrite /sys/devices/tp9930/half1080 "
                        + DVRPreference.getInstance().getSmoothMdel());
            } else if(isT527()|| isT733() || isT537()){
                mTWCS.write(0x9f1a, 1, 0, "rwrite /sys/devices/tp2850/half1080 "
                        + DVRPreference.getInstance().getSmoothMdel());
            }else if(isT100()){
                mTWCS.write(0x9f1a, 1, 0, "rwrite /sys/devices/tp2856/half1080 "
                        + DVRPreference.getInstance().getSmoothMdel());
            }
            mTWCS.write(0x9f1a, 1, 0, "sync");
        }
    }

    /**
     * QZ platforms keep the arrangement in preferences and ZX platforms keep it in a system
     * property stored inverted: "0" reads as 1, and any other value (default "1") reads as 0.
     * Other platforms get the last cached value, which starts at 0.
     */
    public int getPerspectiveArrangement() {
        if(isQZ()) {
            mPerspectiveArrangement = DVRPreference.getInstance().getPerspective();
        } else  if (isZX()){
            String str = SystemProperties.get("persist.camera.outtype", "1");
            mPerspectiveArrangement = str.equals("0") ? 1 : 0; // this is diff of QZ
        }
        return mPerspectiveArrangement;
    }

    public void setPerspectiveArrangement(int arrangement) {
        if(isQZ()) {
            DVRPreference.getInstance().setPerspective(arrangement);
        } else if (isZX()) {
            // Inverse of the getter's mapping. Arrangement 0 stores "1", which reads back as 0;
            // any nonzero arrangement stores "0", which reads back as 1.
            SystemProperties.set("persist.camera.outtype", String.valueOf(arrangement == 0 ? 1 : 0));
        }
    }

    public void setPerspectiveArrangementModel() {
        if (isT5Q()) {
            // Only T5Q writes this node, and the value comes from getPerspectiveArrangement, which
            // on T5Q is the stored preference.
            mTWCS.write(0x9f1a, 1, 0, "rwrite /sys/devices/tp9930/twocamtype " + getPerspectiveArrangement());
            mTWCS.write(0x9f1a, 1, 0, "sync");
        }
    }

    /**
     * A new formatter on each call means no SimpleDateFormat instance is shared between threads.
     * The fixed-width pattern sorts in time order when compared as text.
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return df.format(new Date(System.currentTimeMillis()));
    }

    public static String getCurrentTimeForWaterMark() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(System.currentTimeMillis()));
    }


    /**
     * Only id 0 is remapped: it becomes 1 when /dev/video1 exists. Any other id is returned
     * unchanged.
     */
    public static int isUVCCameraSonix(int mCameraId) {
        int cameraId = mCameraId;
        if (cameraId == 0) {
            File file = new File("/dev/video1");
            if (file.exists()) {
                cameraId = 1;  //是UVC相机
            }
        }
        return cameraId;
    }


    /**
     * Converts seconds to H:MM:SS with two-digit fields. Example: 3725 gives hour 1 and remainder
     * 125, so min 2 and sec 5, giving "01:02:05". Hours of three or more digits are printed in
     * full.
     */
    public static String getFormatRecordTime(long time) {
        int hour = (int) (time / 3600);
        int min = ((int) time % 3600) / 60;
        int sec = ((int) time % 3600) % 60;
        String timeString = hour + ":";
        if (String.valueOf(hour).length() == 1) {
            timeString = "0" + hour + ":";
        }
        if (String.valueOf(min).length() == 1) {
            timeString = timeString + "0" + min + ":";
        } else {
            timeString = timeString + min + ":";
        }
        if (String.valueOf(sec).length() == 1) {
            timeString = timeString + "0" + sec;
        } else {
            timeString = timeString + sec;
        }
        return timeString;
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public static String sizeToString(Camera.Size size) {
        return size.width + "x" + size.height;
    }

    /**
     * Returns only the last path segment of each matching storage directory, not the full path.
     */
    public static ArrayList<String> getStoragePath() {
        return  Utils.getStoragePathSync();
    }

    /**
     * Keeps directories under /storage whose names start with usb or extsd. The list is empty when
     * /storage cannot be listed.
     */
    private static ArrayList<String> getStoragePathSync() {
        ArrayList<String> list = new ArrayList<>();
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                if (pathname.isDirectory() && name.startsWith("usb")) {
                    return true;
                }
                if (pathname.isDirectory() && name.startsWith("extsd")) {
                    return true;
                }
                return false;
            }
        };
        File StorageDirectory = new File("/storage");
        File[] externalStorages = StorageDirectory.listFiles(filter);
        if (externalStorages != null) {
            for (File storage : externalStorages) {
                String path = storage.getAbsolutePath();
                // Keeps the text after the last slash, which is the directory name.
                String StorageLabel = path.substring(path.lastIndexOf("/") + 1);
                list.add(StorageLabel);
            }
        }
        return list;
    }

    /**
     * Returns at once; the directories are created later on the background executor.
     */
    public static void mkdirFolder(Context mContext) {

        mkdirFolderAsync(mContext);
    }

    /**
     * Creates the six DVR subfolders under the record path held in preferences. Nothing is created
     * when that root cannot be read, for example when no card is mounted. Existing folders are
     * left as they are.
     */
    private static void mkdirFolderSync(Context mContext) {

        String DCIM_PATH = DVRPreference.getInstance().getRecordPath();
        if (new File(DCIM_PATH).canRead()) {
            File mRecordDir;
            mRecordDir = new File(DCIM_PATH + "/DCIM/DVR/one/");
            if (!mRecordDir.exists()) {
                mRecordDir.mkdirs();
            }
            mRecordDir = new File(DCIM_PATH + "/DCIM/DVR/two/");
            if (!mRecordDir.exists()) {
                mRecordDir.mkdirs();
            }
            mRecordDir = new File(DCIM_PATH + "/DCIM/DVR/four/");
            if (!mRecordDir.exists()) {
                mRecordDir.mkdirs();
            }
            mRecordDir = new File(DCIM_PATH + "/DCIM/DVR/six/");
            if (!mRecordDir.exists()) {
                mRecordDir.mkdirs();
            }
            mRecordDir = new File(DCIM_PATH + "/DCIM/DVR/lock/");
            if (!mRecordDir.exists()) {
                mRecordDir.mkdirs();
            }
            mRecordDir = new File(DCIM_PATH + "/DCIM/DVR/photo/");
            if (!mRecordDir.exists()) {
                mRecordDir.mkdirs();
            }
        }
    }

    public static void mkdirFolderAsync(Context mContext) {
        ASYNC_IO_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors are logged here instead of being thrown out into the executor's
                    // thread.
                    mkdirFolderSync(mContext);
                } catch (Exception e) {
                    XLog.e(TAG, "mkdirFolderAsync error", e);
                }
            }
        });

    }

    /**
     * Reads the picture setting through SysClassNode from a tw av sysfs node; the contrast and
     * saturation getters below work the same way.
     */
    public static int getBrightness(Context mContext) {
        return SysClassNode.getIntSysClassNode("/sys/class/tw/av/brightness");
    }

    public static int getContrast(Context mContext) {
        return SysClassNode.getIntSysClassNode("/sys/class/tw/av/contrast");
    }

    public static int getSaturation(Context mContext) {
        return SysClassNode.getIntSysClassNode("/sys/class/tw/av/saturation");
    }

    /**
     * ZX platforms take the code from the car_reverse camtype node, where 0, 2 and 4 give 25 fps
     * and 1, 3 and 5 give 30 fps. Other platforms use the TVD resolution, where only 1 and 3 give
     * 30 fps. Any unlisted code keeps the default of 25.
     */
    public static int getPreviewFps() {
        int fps = 25;

        if (isTS10S() || Utils.isTS18() || isTS105() || isTS20()) {
            int cameratype = SysClassNode.getIntSysClassNode("/sys/class/car_reverse/camtype");
            if (cameratype == 0) {
                fps = 25;
            } else if (cameratype == 1) {
                fps = 30;
            } else if (cameratype == 2) {
                fps = 25;
            } else if (cameratype == 3) {
                fps = 30;
            } else if (cameratype == 4) {
                fps = 25;
            } else if (cameratype == 5) {
                fps = 30;
            }
        } else {
            int resolution = DVRApplication.getInstance().getTvdresolution();
            if (resolution == 0) {
                fps = 25;
            } else if (resolution == 1) {
                fps = 30;
            } else if (resolution == 2) {
                fps = 25;
            } else if (resolution == 3) {
                fps = 30;
            } else if (resolution == 4) {
                fps = 25;
            } else if (resolution == 5) {
                fps = 25;
            }
        }
        return fps;
    }

    /**
     * Resolution codes 2 and 3 give 1080, and every other code, unknown ones included, gives 720.
     * Together with the width getter, the pair is always 1920x1080 or 1280x720.
     */
    public static int getTPreViewHeight() {
        int pheight = 720;
        int resolution = DVRApplication.getInstance().getTvdresolution();
        if (resolution == 0) {
            pheight = 720;
        } else if (resolution == 1) {
            pheight = 720;
        } else if (resolution == 2) {
            pheight = 1080;
        } else if (resolution == 3) {
            pheight = 1080;
        } else if (resolution == 4) {
            pheight = 720;
        } else if (resolution == 5) {
            pheight = 720;
        }
        return pheight;
    }

    /**
     * Matches getTPreViewHeight: codes 2 and 3 give 1920, and all others give 1280.
     */
    public static int getTPreViewWidth() {
        int pwidth = 1280;
        int resolution = DVRApplication.getInstance().getTvdresolution();
        if (resolution == 0) {
            pwidth = 1280;
        } else if (resolution == 1) {
            pwidth = 1280;
        } else if (resolution == 2) {
            pwidth = 1920;
        } else if (resolution == 3) {
            pwidth = 1920;
        } else if (resolution == 4) {
            pwidth = 1280;
        } else if (resolution == 5) {
            pwidth = 1280;
        }
        return pwidth;
    }

    /**
     * CSI types 5, 6, 9 and 10 map to 1080, and every other type, including 0 and unknown codes,
     * maps to 720. The width getter below mirrors this with 1920 and 1280.
     */
    public static int getCSIPreViewHeight() {
        int cameraType = DVRApplication.getInstance().getCSI();
        int pheight = 720;
        if (cameraType == 1) {
            pheight = 720;
        } else if (cameraType == 2) {
            pheight = 720;
        } else if (cameraType == 3) {
            pheight = 720;
        } else if (cameraType == 4) {
            pheight = 720;
        } else if (cameraType == 5) {
            pheight = 1080;
        } else if (cameraType == 6) {
            pheight = 1080;
        } else if (cameraType == 7) {
            pheight = 720;
        } else if (cameraType == 8) {
            pheight = 720;
        } else if (cameraType == 9) {
            pheight = 1080;
        } else if (cameraType == 10) {
            pheight = 1080;
        }
        return pheight;
    }


    public static int getCSIPreViewWidth() {
        int cameraType = DVRApplication.getInstance().getCSI();
        int pwidth = 1280;
        if (cameraType == 1) {
            pwidth = 1280;
        } else if (cameraType == 2) {
            pwidth = 1280;
        } else if (cameraType == 3) {
            pwidth = 1280;
        } else if (cameraType == 4) {
            pwidth = 1280;
        } else if (cameraType == 5) {
            pwidth = 1920;
        } else if (cameraType == 6) {
            pwidth = 1920;
        } else if (cameraType == 7) {
            pwidth = 1280;
        } else if (cameraType == 8) {
            pwidth = 1280;
        } else if (cameraType == 9) {
            pwidth = 1920;
        } else if (cameraType == 10) {
            pwidth = 1920;
        }
        return pwidth;
    }


    /**
     * Asks for a fine-accuracy provider that reports bearing and altitude at low power and with no
     * cost. Speed is not required.
     */
    public static Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(true);
        criteria.setAltitudeRequired(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Hemisphere letter followed by the whole degrees of a coordinate.
     *
     * @param v         input, e.g. v=18.22
     * @param isLatidue true for latitude (N/S), false for longitude (E/W)
     * @return e.g. "N18"
     */
    public static String changeToDFM(double v, boolean isLatidue) {
        // Worked example: v = -18.22 truncates toward zero to d = -18. The negative branch prints
        // -d, so a latitude gives "S18" and a longitude gives "W18". Zero counts as positive, so
        // 0.0 gives "N0" or "E0".
        String lat = "";
        int d = (int) v;
        double p1 = (v - d) * 60;
        double p2 = (int) p1;
        double m = (p1 - p2) * 60;
        lat = String.format("%.2f", Math.abs(m));
        if (isLatidue) {
            if (v >= 0)
                lat = "N" + d + "";
            else
                lat = "S" + -d + "";
        } else {
            if (v >= 0)
                lat = "E" + d + "";
            else
                lat = "W" + -d + "";
        }
        return lat;
    }

    /**
     * True only when the desktop property is custom_app and the first line of
     * /data/tw/custom_pip_app_name equals this app's package name. A missing or empty file makes
     * the comparison false.
     */
    public static boolean getPipComponentIsDvr(){
        String sys_custom_mode = SystemProperties.get("sys.df.desktop");
        if (sys_custom_mode.equals("custom_app")) {
            String realcomponent = "";
            FileReader fr;
            try {
                fr = new FileReader("/data/tw/custom_pip_app_name");
                BufferedReader br = new BufferedReader(fr);
                realcomponent = br.readLine();
                br.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String app  = DVRApplication.getInstance().getPackageName();
            if(app.equals(realcomponent)){
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Precedence, highest first: the first line of /system/etc/version, then ro.systemtw.version,
     * then ro.tw.version. A non-empty result is cached, so later platform checks read no
     * properties or files. An empty result is looked up again on the next call.
     */
    public static String getSystemVersion() {
        String version = systemVersion;
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        try {
            version = SystemProperties.get("ro.systemtw.version");
            if (TextUtils.isEmpty(version)) {
                version = SystemProperties.get("ro.tw.version");
            }
            BufferedReader br = null;
            try {
                // A non-empty first line from this file overrides whatever the properties
                // returned.
                br = new BufferedReader(new FileReader("/system/etc/version"));
                String line = br.readLine();
                if (line != null && line.length() > 0) {
                    version = line;
                }
            } catch (Exception e) {
                XLog.i(TAG, e.getMessage());
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        } catch (Exception e) {
            XLog.i(TAG, e.getMessage());
        }
        systemVersion = version;
        return version;
    }

    /**
     * Platform checks match a case-sensitive version prefix or an exact Build.MODEL string.
     */
    public static boolean isT100() {
        String model = Build.MODEL;
        return getSystemVersion().startsWith("V13") || "T100".equals(model) || "A100".equals(model) || "A133".equals(model) || "A133 pro".equals(model);
    }


    /**
     * Both nodes are read before the T100 check. The result is true only for a T100 platform with
     * chip id 2 and TVD type 1.
     */
    public static boolean isT100_TP9951() {
        int chip_id_100 = SysClassNode.getIntSysClassNode("/sys/devices/tp2850/id");
        int camtype = SysClassNode.getIntSysClassNode("/sys/class/car_reverse/tvdtype");

        if (isT100() && chip_id_100 == 2 && camtype == 1){
            return true;
        }
        return false;
    }

    public static boolean isT5Q() {
        String model = Build.MODEL;
        return getSystemVersion().startsWith("T5Q") || "QUAD-CORE T507".equals(model);
    }

    public static boolean isT527() {
        return getSystemVersion().startsWith("V15");
    }

    public static boolean isTS18() {
        String model = Build.MODEL;
        //TS18A
        return getSystemVersion().startsWith("TS18.1.2") || getSystemVersion().startsWith("TS18.2.2") || getSystemVersion().startsWith("TS18A") || (!TextUtils.isEmpty(model) && model.contains("uis8581a2h10"));
    }

    public static boolean isTS10S() {
        return getSystemVersion().startsWith("TS10S");
    }

    public static boolean isTS105() {
        return getSystemVersion().startsWith("V17");
    }

    public static boolean isT733() {
        return getSystemVersion().startsWith("V19");
    }
    public static boolean isT537() {
        return getSystemVersion().startsWith("V18");
    }

    public static boolean isTS20() {
        String model = Build.MODEL;
        return getSystemVersion().startsWith("V20") || "uis7870sc_2h10_nosec".equals(model);
    }

    public boolean isT9_MINI(){
        return isT9_MINI_A() || isT9_MINI_L() || isT9_MINI_PLUS();
    }

    /**
     * Each range check calls getDeviceId twice, so the device is queried twice. With no TWCS
     * handle the id is -1, and all three ranges fail.
     */
    public boolean isT9_MINI_A(){
        // 1536 - 1551
        return getDeviceId() >= 1536 && getDeviceId() <= 1551;
    }
    public boolean isT9_MINI_L(){
        // 1552 - 1567
        return getDeviceId() >= 1552 && getDeviceId() <= 1567;
    }

    public boolean isT9_MINI_PLUS(){
        // 1568 - 1583
        return getDeviceId() >= 1568 && getDeviceId() <= 1583;
    }

    /**
     * Returns -1 when there is no TWCS handle; otherwise it returns whatever the write call
     * returns.
     */
    public int getDeviceId() {
        int id = -1;
        if (mTWCS != null) {
            id = mTWCS.write(0xffF1);
        }
        return id;
    }

    /**
     * Reads through getSysClassNode, so 0 can also mean the node could not be read.
     */
    public int getMirror_T100() {
        return getSysClassNode("/sys/class/car_reverse/car_mirror");
    }
    /**
     * Parses the first line as an int. Any failure, such as a missing file or empty or non-numeric
     * text, yields 0, which cannot be told apart from a real 0.
     */
    public static int getSysClassNode(String dir) {
        BufferedReader br = null;
        int sys_class = 0;
        try{
            br = new BufferedReader(new FileReader(dir));
            sys_class = Integer.parseInt(br.readLine());
        } catch (Exception e) {

        } finally{
            try {
                if (br != null) {
                   br.close();
                }
            } catch (Exception e) {
            }
        }
        return sys_class;
    }

    /**
     * A device in neither family makes both isQZ and isZX false, so the perspective getter and
     * setter leave their stores untouched.
     */
    public static boolean isQZ() {
        return isT5Q() || isT100()|| isT527() || isT733() || isT537();
    }

    public static boolean isZX() {
        return isTS10S() || isTS18() || isTS105() || isTS20();
    }

    // 发送方式由配置 bt send / fmsend
    public static boolean isSendFM() {
        // True when either the FM or the Bluetooth send property is set true; both default to
        // false.
        return SystemProperties.getBoolean("persist.tw.fm.send",false)||
                SystemProperties.getBoolean("persist.tw.bt.send",false);
    }


    /**
     * Looks up the platform's navigation_bar_height dimension, converted to pixels.
     */
    public int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return (int) resources.getDimension(resourceId);
    }

    /**
     * Starts from the real display metrics. SETTING_NAVBAR values 2 and 3 subtract the navigation
     * bar size from the width, and value 1 subtracts it from the height (see getScreenHight). The
     * default of 0 subtracts nothing.
     */
    public int getScreenWidth(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int mNavBar = Settings.System.getInt(context.getContentResolver(), "SETTING_NAVBAR", 0);
        if (mNavBar == 2 || mNavBar == 3) {
            screenWidth = screenWidth - getNavigationBarHeight(context);
        }
        return screenWidth;
    }

    public int getScreenHight(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screenHight = metrics.heightPixels;
        int mNavBar = Settings.System.getInt(context.getContentResolver(), "SETTING_NAVBAR", 0);
        if (mNavBar == 1) {
            screenHight = screenHight - getNavigationBarHeight(context);
        }
        return screenHight;
    }

    /**
     * Requires sys.tw.forcepip to be "1" and the configured PIP app to be this package.
     */
    public boolean getIsShowWindow() {
        String canshow = SystemProperties.get("sys.tw.forcepip");
        return canshow.equals("1") && Utils.getPipComponentIsDvr();
    }


    /**
     * Returns the stored list itself, so changes made by a caller show up in this instance.
     */
    public ArrayList<String> getPathlists() {
        return mPathlists;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setPathlists(ArrayList<String> pathlists) {
        this.mPathlists = pathlists;
    }

    public void setThisActivity(BaseActivity activity) {
        mCurActivity = activity.getClass().getSimpleName();
    }

    public String getCurActivity() {
        return mCurActivity;
    }

    /**
     * Requests listings of video categories 0 to 3, locked videos and images through FileUtils'
     * async listings. In each callback, videos under 1000 bytes and images of zero length are
     * deleted. Each callback works only on the list it receives.
     */
    public void onDeleteErrorDatas() {
        FileUtils.getVideoFilesAsync(0, new FileUtils.FileListCallback() {
            @Override
            public void onResult(List<String> pathlist) {
                    if (pathlist!=null &&  pathlist.size()!=0) {
                        for (String path : pathlist){
                            File file = new File(path);
                            if(file.length()<1000){
                                XLog.i("Delete file:" + file.getAbsoluteFile());
                                file.delete();
                            }
                        }
                    }
                }
        });
        FileUtils.getVideoFilesAsync(1, new FileUtils.FileListCallback() {
            @Override
            public void onResult(List<String> pathlist) {
                if (pathlist!=null &&  pathlist.size()!=0) {
                    for (String path : pathlist){
                        File file = new File(path);
                        if(file.length()<1000){
                            XLog.i("Delete file:" + file.getAbsoluteFile());
                            file.delete();
                        }
                    }
                }
            }
        });
        FileUtils.getVideoFilesAsync(2, new FileUtils.FileListCallback() {
            @Override
            public void onResult(List<String> pathlist) {
                if (pathlist!=null &&  pathlist.size()!=0) {
                    for (String path : pathlist){
                        File file = new File(path);
                        if(file.length()<1000){
                            XLog.i("Delete file:" + file.getAbsoluteFile());
                            file.delete();
                        }
                    }
                }
            }
        });
        FileUtils.getVideoFilesAsync(3, new FileUtils.FileListCallback() {
            @Override
            public void onResult(List<String> pathlist) {
                if (pathlist!=null &&  pathlist.size()!=0) {
                    for (String path : pathlist){
                        File file = new File(path);
                        if(file.length()<1000){
                            XLog.i("Delete file:" + file.getAbsoluteFile());
                            file.delete();
                        }
                    }
                }
            }
        });
        FileUtils.getLockVideoFilesAsync(new FileUtils.FileListCallback() {
            @Override
            public void onResult(List<String> pathlist) {
                if (pathlist!=null &&  pathlist.size()!=0) {
                    for (String path : pathlist){
                        File file = new File(path);
                        if(file.length()<1000){
                            XLog.i("Delete file:" + file.getAbsoluteFile());
                            file.delete();
                        }
                    }
                }
            }
        });
        FileUtils.getImageFileListAsync(new FileUtils.FileListCallback() {
            @Override
            public void onResult(List<String> pathlist) {

                if (pathlist!=null &&  pathlist.size()!=0) {
                    for (String path : pathlist){
                        File file = new File(path);
                        // Images use a narrower test than videos: only empty files are removed.
                        if(file.length()==0){
                            XLog.i("Delete file:" + file.getAbsoluteFile());
                            file.delete();
                        }
                    }
                }
            }
        });
    }


    /**
     * Returns 1 only for QZ platforms with TVD type 5 and persist.sf.forcerotation set to "1"; in
     * every other case it returns 0.
     */
    public static int getTwoCameraArrange(){
        if(isQZ() && DVRApplication.getInstance().getTvdtype() == 5 &&
                SystemProperties.get("persist.sf.forcerotation").equals("1"))
            return 1;
        return 0;
    }

    public static int getChangeDisPlay16_9(){
        return 0;
    }
}
