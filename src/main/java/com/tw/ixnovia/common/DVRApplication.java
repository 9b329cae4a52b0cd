/*
 * Holds the single application instance: at startup it reads the camera setup for the current
 * platform through the TWCS channel, system properties or a build.prop file. Camera-count and
 * resolution checks are built on those values and combined into the ADAS hardware check. The DVR
 * and three ADAS controllers are created lazily and torn down by exit and releaseController.
 * Values are only filled once onCreate has run, since getInstance returns the instance stored
 * there.
 */
package com.tw.ixnovia.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemProperties;

import com.tw.ixnovia.adas.Controller;
import com.tw.ixnovia.adas_v7a.ControllerV7a;
import com.tw.ixnovia.adashigh.ControllerHigh;
import com.tw.ixnovia.dvr.BaseDVR;
import com.tw.ixnovia.dvr.DVRBuilder;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.SettingsFileRWUtils;
import com.tw.ixnovia.util.TWCS;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.opencv.android.OpenCVLoader;

public class DVRApplication extends Application {

    static {
        // Runs once when the class loads, before onCreate, so the native library is present on
        // T100 and TS105 before any instance code touches it.
        if (Utils.isT100() || Utils.isTS105()) {
            System.loadLibrary("kylib");
        }
    }

    private static DVRApplication sInstance;
    public BaseDVR mDVR;
    private TWCS mTWCS = null;
    /**
     * Camera layout code compared against the Constant values in the camera-count checks; it stays
     * 0 when no platform branch in onCreate sets it, so every such check is then false.
     */
    private int mTvdtype = 0;
    private int mTvdresolution = 0;
    private int mCSI = 0;
    private boolean isAppInForeground = false;
    private boolean isAloneMode = false;
    private boolean isSmoothMode = false;
    public boolean npuType = false;
    private SettingsFileRWUtils mSettingsFileRWUtils;

    //前视宽
    private int mFrontWidth;
    //前视高
    private int mFrontHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // T527 reads the NPU flag from a file and TS20 forces it on; every other platform keeps
        // false.
        if (Utils.isT527()) {
            npuType = FileUtils.readNpuType();
        } else if (Utils.isTS20()) {
            npuType = true;
        }
        hookWebView();
        mTWCS = TWCS.open();
        // A non-zero result from the second open only logs; mTWCS is kept, so the reads below
        // still run whenever the object itself is non-null.
        if (mTWCS == null || mTWCS.open(new short[]{-13}) != 0) {
            XLog.a("twutils open fail");
        }

        if (mTWCS != null) {
            // The return value of write with 0xfff3 and a "car_reverse\nkey" command is taken as
            // that setting's integer value.
            mTvdresolution = mTWCS.write(0xfff3, 0, 0, "car_reverse\ntvd_resolution");
            mCSI = mTWCS.write(0xfff3, 0, 0, "car_reverse\ncsiuse");
            // The source of the tvd type depends on the platform; on T733 and T537 the resolution
            // read above is also replaced by the build.prop value.
            if (Utils.isTS10S() || Utils.isTS18() || Utils.isTS105() || Utils.isTS20()) {
                mTvdtype = SystemProperties.getInt("persist.camera.reverse", 0);
            }else if (Utils.isT5Q() || Utils.isT527()||Utils.isT100()) {
                mTvdtype = mTWCS.write(0xfff3, 0, 0, "car_reverse\ntvd_type");
            }else if (Utils.isT733() || Utils.isT537()) {
                mSettingsFileRWUtils = new SettingsFileRWUtils("/twdataconfig/build.prop");
                mTvdtype = mSettingsFileRWUtils.getIntegerValue("persist.camera.reverse", 0);
                mTvdresolution = mSettingsFileRWUtils.getIntegerValue("persist.tw360.tvi", 0);
            }
            mTWCS.write(0x9f1a, 1, 0, "rwrite /sys/class/car_reverse/start360 1");
        }
        // Selects channel 2 on T100_TP9951; setChannel only rewrites it when the sysfs node holds
        // a different value.
        if (Utils.isT100_TP9951()){
            setChannel(2);
        }

        // Tracks whether a Record activity is currently in the foreground
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                String className = activity.getComponentName().getClassName();
                // Prefix match, so any activity class whose name starts with Record sets the flag
                // on resume and clears it on pause.
                if (className.startsWith("com.tw.ixnovia.ui.activity.Record")) {
                    isAppInForeground = true;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                String className = activity.getComponentName().getClassName();
                if (className.startsWith("com.tw.ixnovia.ui.activity.Record")) {
                    isAppInForeground = false;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // getInstance already returns this here because sInstance was set at the start of
        // onCreate. The front view is half the screen width at full height: a 1920x720 display
        // gives 960x720.
        mFrontWidth = DVRApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
        mFrontHeight = DVRApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().heightPixels;

    }

    /**
     * Reloads the preference on each call; true only when alone mode is enabled and
     * getAdasHardwareLimitations also holds.
     */
    public boolean getAloneMode() {
        isAloneMode = DVRPreference.getInstance().getAloneMode();
        if (isAloneMode) {
            return getAdasHardwareLimitations();
        } else {
            return false;
        }
    }

    public void setSmoothMode(boolean mode) {
        isSmoothMode = mode;
    }

    public boolean getSmoothMode() {
        return isSmoothMode;
    }

    /**
     * QZ counts resolution codes 2 and 3 as 1080p, while ZX counts persist.tw360.mode values 0, 1
     * and 2. A non-numeric property makes parseInt throw, and every other platform gives false.
     */
    public boolean is1080p() {
        if (Utils.isQZ()) {
            return (mTvdresolution == 3 || mTvdresolution == 2);
        } else if (Utils.isZX()) {
            int mode = Integer.parseInt(SystemProperties.get("persist.tw360.mode", "0"));
            if (mode == 0 || mode == 1 || mode == 2) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean isAppForeground() {
        return isAppInForeground;
    }

    public int getTvdtype() {
        return mTvdtype;
    }

    public boolean isFourCamera() {
        int type = 0;
        boolean result = false;
        if (Utils.isZX()) {
            type = Constant.TVD_TYPE_FOUR_CAMERA_ZX;
            result = (mTvdtype == type);
        } else if (Utils.isQZ()) {
            type = 7;
            // QZ accepts either the four-camera constant or the code 7.
            result = (mTvdtype == Constant.TVD_TYPE_FOUR_CAMERA_QZ || mTvdtype == type);
        }
        return result;
    }

    public boolean isTwoCamera() {
        int type = 0;
        boolean result = false;
        if (Utils.isZX()) {
            type = Constant.TVD_TYPE_TWO_CAMERA_ZX;
            result = (mTvdtype == type);
        } else if (Utils.isT5Q() || Utils.isT527() || Utils.isT733()|| Utils.isT537()) {
            type = Constant.TVD_TYPE_TWO_CAMERA_QZ;
            result = (mTvdtype == type);
        } else if (Utils.isT100()) {
            type = Constant.TVD_TYPE_TWO_T100M_CAMERA_QZ;
            result = (mTvdtype == Constant.TVD_TYPE_TWO_CAMERA_QZ || mTvdtype == type);
        }
        return result;
    }

    /**
     * True only when the camera setup matches and the source is 1080p. For example, ZX with the
     * two-camera type and mode 1 gives true, but mode 3 gives false.
     */
    public boolean getAdasHardwareLimitations() {
        return (isTwoCamera() || Utils.isT100_TP9951() || isOneCamera()) && is1080p();
    }

    public boolean isOneCamera() {
        if (Utils.isTS20())
            return true;
        else
            return false;
    }

    public boolean isSixCamera() {
        int type = 0;
        boolean result = false;
        if (Utils.isT527() || Utils.isT733()|| Utils.isT537()) {
            type = Constant.TVD_TYPE_SIX_CAMERA_QZ;
            result = (mTvdtype == type);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Before onCreate has stored an instance, this constructs a bare object whose onCreate has not
     * run, so its fields keep their defaults.
     */
    public static DVRApplication getInstance() {
        if (sInstance == null) {
            sInstance = new DVRApplication();
        }
        return sInstance;
    }

    public int getTvdresolution() {
        return mTvdresolution;
    }

    public int getCSI() {
        return mCSI;
    }

    /**
     * Builds the DVR on first use unless DVRService.isSleepStart is set; during sleep start it
     * returns null when nothing was built earlier.
     */
    public BaseDVR getDVR() {
        if (mDVR == null && !DVRService.isSleepStart) {
            mDVR = DVRBuilder.build(this);
        }
        return mDVR;
    }
    /**
     * Last speed passed to setGPSSpees; 0 until set.
     */
    int gpsSpees=0;
    public void setGPSSpees(int speeds){
        gpsSpees=speeds;
    }

    public int getGpsSpees(){
        return gpsSpees;
    }
    public boolean inBackstageStopRecord = false;

    /**
     * Each set and get logs the current value.
     */
    public void setInBackstageStopRecord(boolean inBackstageStopRecord) {
        XLog.i("setInBackstageStopRecord"+inBackstageStopRecord);
        this.inBackstageStopRecord = inBackstageStopRecord;
    }

    public boolean getBackstageStopRecord() {
        XLog.i("getBackstageStopRecord"+inBackstageStopRecord);
        return inBackstageStopRecord;
    }

    private Controller mController;
    private ControllerHigh mControllerHigh;
    private ControllerV7a mControllerV7a;

    /**
     * Synchronized so concurrent callers share one instance; OpenCV is initialised before the
     * controller is constructed. The two getters below follow the same pattern for their own
     * controller.
     */
    public synchronized Controller getController() {
        if (mController == null) {
            OpenCVLoader.initDebug();
            mController = new Controller(sInstance);
        }
        return mController;
    }

    public synchronized ControllerHigh getControllerHigh() {
        if (mControllerHigh == null) {
            OpenCVLoader.initDebug();
            mControllerHigh = new ControllerHigh(sInstance);
        }
        return mControllerHigh;
    }

    public synchronized ControllerV7a getmControllerV7a(){
        if (mControllerV7a==null){
            OpenCVLoader.initDebug();
            mControllerV7a=new ControllerV7a(sInstance);
        }
        return mControllerV7a;
    }

    public void setFrontWidth(int w) {
        mFrontWidth = w;
    }

    public void setFrontHeight(int h) {
        mFrontHeight = h;
    }

    public int getFrontWidth() {
        return mFrontWidth;
    }

    public int getFrontHeight() {
        return mFrontHeight;
    }

    /**
     * isExiting blocks re-entry while teardown runs. Recording, preview and watermark are stopped
     * before release. Clearing mDVR lets the next getDVR build a fresh one.
     */
    public void exit() {
        if (mDVR == null || isExiting) return;
        isExiting = true;
        mDVR.stopRecorder();
        mDVR.stopPreview();
        mDVR.stopWaterMark();
        mDVR.release();
        mDVR = null;
        isExiting = false;
        XLog.i("释放完毕!");
    }

    /**
     * Each existing controller is released, destroyed and then cleared, so the matching getter
     * creates a new one on its next call.
     */
    public void releaseController() {
        if (mController != null) {
            mController.release();
            mController.onDestroy();
            mController = null;
        }
        if (mControllerV7a != null) {
            mControllerV7a.release();
            mControllerV7a.onDestroy();
            mControllerV7a = null;
        }
        if (mControllerHigh != null) {
            mControllerHigh.release();
            mControllerHigh.onDestroy();
            mControllerHigh = null;
        }
    }

    boolean isExiting = false;

    /**
     * Uses reflection to fill WebViewFactory's provider when it is still empty. If the provider is
     * already set it returns at once. Otherwise it gets the provider class, constructs a
     * WebViewDelegate and calls the static factory method named by
     * CHROMIUM_WEBVIEW_FACTORY_METHOD, falling back to "create". Any exception is only logged as a
     * warning.
     */
    public void hookWebView() {
        try {
            Class factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                XLog.i("DVRApplication", "sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            getProviderClassMethod.setAccessible(true);
            Class<?> factoryProviderClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
            chromiumMethodName.setAccessible(true);
            String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
            if (chromiumMethodNameStr == null) {
                chromiumMethodNameStr = "create";
            }
            Method staticFactory = factoryProviderClass.getMethod(chromiumMethodNameStr, delegateClass);
            if (staticFactory != null) {
                sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
            }
            if (sProviderInstance != null) {
                // For a static field the object argument to Field.set is ignored, so the string
                // passed here has no effect.
                field.set("sProviderInstance", sProviderInstance);
                XLog.i("DVRApplication", "Hook success!");
            } else {
                XLog.i("DVRApplication", "Hook failed!");
            }
        } catch (Throwable e) {
            XLog.w("DVRApplication", e);
        }
    }

    /**
     * 设置 tp2850 通道
     *
     * @param channel
     */
    public void setChannel(int channel) {
        // The channel node is written only when it differs from the current value. The type node
        // is written with 3 on every call while mTWCS exists.
        if (mTWCS != null) {
            int last = getChannel();
            if (last != channel) {
                XLog.a("setChannel:" + channel);
                mTWCS.write(0x9f1a, 1, 0, "rwrite /sys/devices/tp2850/channel " + channel);
            }
            mTWCS.write(0x9f1a, 1, 0, "rwrite /sys/devices/tp2850/type " + 3);
        }
    }


    /**
     * Reads the current channel as an integer from the sysfs node.
     */
    public static int getChannel() {
        return Utils.getSysClassNode("/sys/devices/tp2850/channel");
    }
}
