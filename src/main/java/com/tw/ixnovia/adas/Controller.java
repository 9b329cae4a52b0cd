/*
 * Sets up and drives a driver-assistance (ADAS) pipeline. The constructor starts a background
 * HandlerThread, and init loads two native libraries and posts the whole setup onto that thread.
 * There, model files are copied to external storage, a config directory is created if missing, an
 * activation code is resolved and AdasInterfaceImp.init is run. Only when that returns 0 is an
 * AdasModel built, wired to a sound listener and the interface, and started. Frame, speed and
 * switch calls reach the model only while mAdasInit is 0, so they are ignored before setup
 * finishes and after release.
 */
package com.tw.ixnovia.adas;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.tw.john.TWUtil;
import android.util.Log;

import com.drarilio.adasIntegration.KyAdasInterface;
import com.drarilio.adasIntegration.data.KyAttribute;
import com.drarilio.adasIntegration.data.KyInfo;
import com.google.gson.reflect.TypeToken;
import com.tw.ixnovia.R;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.http.OkhttpUtils;
import com.tw.ixnovia.http.Result;
import com.tw.ixnovia.manager.SoundManager;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.SpUtils;
import com.tw.ixnovia.util.SystemPropertiesHelper;
import com.tw.ixnovia.util.log.XLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Controller {

    private static final String TAG = "Adas";
    private AdasModel mAdasModel;
    /**
     * Set only at the end of initAdasModel and cleared by release; isInit exposes it.
     */
    private boolean mIsInit;
    private final static int INTERVAL = 3000;
    private long mDfwPlayTime;
    private HashMap<Integer ,Integer> mSoundMap = new HashMap<Integer, Integer>();
    /**
     * Single worker thread on which initResources runs, keeping file copying, native init and
     * shell commands off the caller's thread.
     */
    private HandlerThread mBasicAdasThread;
    private BasicAdasHandler mBasicAdasHandler;
    private SoundPool mSoundPool;
    private Context mContext;
    private AdasInterfaceImp mAdasInterfaceImp ;
    /**
     * Stays -1 until the worker stores the result of AdasInterfaceImp.init; 0 means ready, and
     * release resets it to -1.
     */
    private int mAdasInit;
    /**
     * Sent once an AdasModel has been created.
     */
    private final String DVR_START_ACTION = "tw.intent.action.DVR_START";

    public Controller(Context context){
        mContext = context;
        mAdasInit = -1;
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

        // The thread must be started before getLooper so the handler is bound to a live looper.
        mBasicAdasThread = new HandlerThread("BasicAdasThread");
        mBasicAdasThread.start();
        mBasicAdasHandler = new BasicAdasHandler(mContext, mBasicAdasThread.getLooper());
    }
    /**
     * Returns at once; the outcome arrives later as an init_success broadcast, or as
     * Constant.isActivating reset to false on failure.
     */
    public void init(final Fragment fragment){
        //read sdk library
        System.loadLibrary("kyalgo_sdk");
        System.loadLibrary("kyalgo_android");
        Constant.isActivating = true;
        initResources(fragment);
    }

    /**
     * Every step below runs in order on the worker thread, so the native init always sees the
     * copied model folder and the config directory.
     */
    private void initResources(final Fragment fragment) {
        mBasicAdasHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG, "Begin start init.");
                // 检查并创建文件夹
                File folderModelFile = new File(Environment.getExternalStorageDirectory(), "/dvr_adas/basic/model_file");
                // Assets are copied into the folder on every start. Files already there are kept,
                // so only those missing, for example after a copy cut short, are copied.
                if (!folderModelFile.exists()) {
                    // mkdirs also creates missing parents; assets are copied only if the folder
                    // could be created.
                    boolean created = folderModelFile.mkdirs();
                    if (created) {
                        XLog.i(TAG, "文件夹路径创建成功：" + folderModelFile.getAbsolutePath());
                        FileUtils.copyAssetsToSdcard(mContext.getAssets(), "/sdcard/dvr_adas/basic/model_file", "model_file");
                    } else {
                        XLog.i(TAG, "文件夹路径创建失败，检查权限或路径");
                    }
                } else {
                    XLog.i(TAG, "文件夹路径已存在：" + folderModelFile.getAbsolutePath());
                    FileUtils.copyAssetsToSdcard(mContext.getAssets(), "/sdcard/dvr_adas/basic/model_file", "model_file");
                }
                // The config directory is created through TWUtil shell commands only when it is
                // missing; the remount comes first so the later mkdir, chmod and chown can write.
                File basic = new File("/twdataconfig/quamedex/dvr/basic");
                if (!basic.exists()) {
                    XLog.i(TAG, "开始使用tw");
                    TWUtil tw = new TWUtil();
                    // A nonzero result from open means failure; tw is then nulled, so both the
                    // command block and stop/close are skipped.
                    if (tw.open(new short[]{0x301, 0x401, (short) 0x9f00}) != 0) {
                        XLog.e(TAG, "tw open error");
                        tw = null;
                    }
                    XLog.i(TAG, "开始使用tw 111 " + tw);
                    if (tw != null) {
                        tw.start();
                        String cmd = "mount -o remount,rw /twdataconfig";
                        tw.write(0x9f1a, 1, 0, cmd);//先获取可读写权限
                        XLog.i(TAG, "开始使用tw 222 ");
                        cmd = "mkdir -p /twdataconfig/quamedex/dvr/basic";
                        tw.write(0x9f1a, 1, 0, cmd);
                        tw.write(0x9f1a, 1, 0, "chmod -R 777 /twdataconfig/quamedex");
                        tw.write(0x9f1a, 1, 0, "chmod -R 777 /twdataconfig/quamedex/dvr");
                        tw.write(0x9f1a, 1, 0, "chmod -R 777 /twdataconfig/quamedex/dvr/basic");
                        tw.write(0x9f1a, 1, 0, "touch /twdataconfig/quamedex/dvr/basic");
                        tw.write(0x9f1a, 1, 0, "touch /twdataconfig/quamedex/dvr");
                        tw.write(0x9f1a, 1, 0, "chown root:root /twdataconfig/quamedex/dvr");
                    }
                    if (tw != null) {
                        tw.stop();
                        tw.close();
                    }
                }
                // Code priority: shared preferences first, then the file. A value read from the
                // file is cached back into preferences, so on the next start the file read is
                // skipped. Example: preferences empty, file holds a code, so that code is used and
                // stored.
                String activeCode = SpUtils.getString(mContext, "local_active_code", ""); // 获取缓存的激活码
                XLog.a(TAG, "缓存的激活码:" + activeCode);
                // An existing instance is reused on repeated init calls until release nulls it, so
                // the code read above is then ignored.
                if (mAdasInterfaceImp == null) {
                    // 当“本地缓存的激活码”为空的时候，才去读取“文件保存的激活码”
                    if (TextUtils.isEmpty(activeCode)) {
                        XLog.a(TAG, "缓存的激活码为空，去读取文件保存的激活码");
                        activeCode = FileUtils.readCodeFromFile();
                        XLog.a(TAG, "文件保存的激活码:" + activeCode);
                        if (!TextUtils.isEmpty(activeCode)) {
                            SpUtils.putString(mContext, "local_active_code", activeCode);
                        }
                    }
                    mAdasInterfaceImp = new AdasInterfaceImp(mContext.getApplicationContext(),
                            "/sdcard/dvr_adas/basic/model_file", "/twdataconfig/quamedex/dvr/basic", activeCode);
                } else {
                    Log.e(TAG, "mAdasInterface is not null");
                }

                //init adas
                mAdasInit = mAdasInterfaceImp.init();
                if (mAdasInit == 0) {
                    initAdasModel(fragment);
                    Log.e(TAG, "init success");
                    // Activation is reported and recorded only while the status file does not show
                    // it as done, so init_success is not preceded by active_success on later
                    // starts.
                    if (!FileUtils.readStatusFromFile()) {
                        reportActivationSuccessful();
                        // Records activation together with the code that succeeded.
                        FileUtils.writeToFile("true," + activeCode); // 记录是否已激活
                        mContext.sendBroadcast(new Intent("active_success"));
                    }
                    mContext.sendBroadcast(new Intent("init_success"));
                } else {
                    Log.e(TAG, "init error");
                    // Failure leaves mAdasModel null, so processAdas, setAdasSpeed and the other
                    // guarded calls log or do nothing.
                    Constant.isActivating = false;
                    if (!FileUtils.readStatusFromFile()) {
                        reportActivationFail();
                    }
                }
            }
        });
    }

    /**
     * 上报激活成功记录
     */
    private void reportActivationSuccessful() {
        // 上报激活成功记录
        String activeType = SpUtils.getString(mContext, "active_type");
        // device is the cached activation code. The last key is cdkey when active_type equals
        // cdkey, otherwise orderNo, and both carry order_or_key.
        Map<String, String> params = new HashMap<>();
        params.put("cid", SystemPropertiesHelper.getDeviceId(mContext, false));
        params.put("versionType", "basics");
        params.put("device", SpUtils.getString(mContext, "local_active_code"));
        params.put("activateType", activeType);
        params.put("cdkey".equals(activeType) ? "cdkey" : "orderNo", SpUtils.getString(mContext, "order_or_key"));
        // Success and failure responses are only logged; nothing retries.
        OkhttpUtils.getInstance().doPost("/adas/active/reportActivationSuccessRecord", new TypeToken<Result<Boolean>>() {
        }.getType(), params, new OkhttpUtils.OkCallback<Boolean>() {
            @Override
            public void onFailure(String code, String error) {
                XLog.d(TAG, "上报激活成功记录 error:" + error);
            }

            @Override
            public void onResponse(Boolean response) {
                XLog.d(TAG, "上报激活成功记录:" + response);
            }
        });
    }

    /**
     * 上报激活失败记录
     */
    private void reportActivationFail() {
        // 上报激活失败记录
        String activeType = SpUtils.getString(mContext, "active_type");
        // Same payload as the success report, posted to the failure endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("cid", SystemPropertiesHelper.getDeviceId(mContext, false));
        params.put("versionType", "basics");
        params.put("device", SpUtils.getString(mContext, "local_active_code"));
        params.put("activateType", activeType);
        params.put("cdkey".equals(activeType) ? "cdkey" : "orderNo", SpUtils.getString(mContext, "order_or_key"));
        OkhttpUtils.getInstance().doPost("/adas/active/reportActivationFailRecord", new TypeToken<Result<Boolean>>() {
        }.getType(), params, new OkhttpUtils.OkCallback<Boolean>() {
            @Override
            public void onFailure(String code, String error) {
                XLog.d(TAG, "上报激活失败记录 error:" + error);
            }

            @Override
            public void onResponse(Boolean response) {
                XLog.d(TAG, "上报激活失败记录:" + response);
            }
        });
    }

    /**
     * Creates the model, announces DVR start, and maps sound indices before starting the model.
     */
    private void initAdasModel(Fragment fragment) {
        mAdasModel = new AdasModel(fragment);
        Intent intent = new Intent();
        intent.setAction(DVR_START_ACTION);
        DVRApplication.getInstance().sendBroadcast(intent);
        // Forces SoundManager creation before the first alert can request a sound.
        SoundManager.getInstance();

        mAdasModel.setSoundListener(new ISoundListener() {
            @Override
            public void playSound(int index) {
                // Indices 0–2 pick the cn resources, 3–5 the en ones; any other index plays
                // nothing.
                switch (index) {
                    case 0:
                        SoundManager.getInstance().playSound(R.raw.cn_qian_che_qi_bu);
                        break;
                    case 1:
                        SoundManager.getInstance().playSound(R.raw.cn_che_dao_pian_li);
                        break;
                    case 2:
                        SoundManager.getInstance().playSound(R.raw.cn_zhu_yi_qian_che);
                        break;
                    case 3:
                        SoundManager.getInstance().playSound(R.raw.en_qian_che_qi_bu);
                        break;
                    case 4:
                        SoundManager.getInstance().playSound(R.raw.en_che_dao_pian_li);
                        break;
                    case 5:
                        SoundManager.getInstance().playSound(R.raw.en_zhu_yi_qian_che);
                        break;

                }
            }
        });
        // The interface is attached before setRunning(true), and mIsInit flips last, only after
        // everything is wired.
        mAdasModel.setAdasInterfaceImp(mAdasInterfaceImp);
        mAdasModel.setRunning(true);
        mIsInit = true;
    }




    /**
     * Drops the frame with a warning unless setup succeeded and release has not run since.
     */
    public void processAdas(byte[] data, int width, int height, int format) {
        if (mAdasInterfaceImp != null && mAdasModel != null && mAdasInit == 0) {
            mAdasModel.process(data, width, height, format);
        } else {
            Log.w(TAG, "cannot process adas");
        }
    }

    /**
     * Same guard; yuvHalf is passed through to the model's matching overload.
     */
    public void processAdas(byte[] data, int width, int height, int format, Boolean yuvHalf) {
        if (mAdasInterfaceImp != null && mAdasModel != null && mAdasInit == 0) {
            mAdasModel.process(data, width, height, format, yuvHalf);
        } else {
            Log.w(TAG, "cannot process adas");
        }
    }

    /**
     * time starts at construction, so any call within 100 ms of construction or of the last
     * accepted call is dropped.
     */
    long time =  System.currentTimeMillis();
    float mSpeed = -1;
    public void setAdasSpeed(float speed) {
        // Example: last accepted at 1000 ms, so a call at 1080 returns and one at 1101 proceeds.
        // The timestamp advances even when the model is not ready.
        if (System.currentTimeMillis() - time <= 100) {
            return;
        }
        time = System.currentTimeMillis();
        if (mAdasInterfaceImp != null && mAdasModel != null && mAdasInit == 0) {
            mAdasModel.setSpeed(speed);
            KyInfo.AlgoCmdPara cmdPara = new KyInfo.AlgoCmdPara();
            // The model always receives the accepted speed, but Invoke is sent only when it
            // differs from the last one sent. mSpeed starts at -1, so any first non-negative speed
            // is sent.
            if (speed == mSpeed) {
                return;
            }
            mSpeed = speed;
            cmdPara.speed = speed;
            // Brake and turn light are always sent as 0.
            cmdPara.brake = 0;
            cmdPara.turnlight = 0;
            Log.d(TAG, "kyAdasInterface.Invoke: " + mAdasInterfaceImp.getKyAdasInterface().Invoke(cmdPara));
        }
    }

    public void setAdasOpen(boolean isopen) {
        if (mAdasInterfaceImp != null && mAdasModel != null && mAdasInit == 0) {
            mAdasModel.setAdasSwitch(isopen);
        }
    }

    /**
     * Returns 0 until setup succeeds and after release.
     */
    public float getAdasSpeed() {
        if (mAdasInterfaceImp != null && mAdasModel != null && mAdasInit == 0) {
            return mAdasModel.getCurrentSpeed();
        }
        return 0;
    }

    /**
     * mAdasInit is reset first so guarded calls stop before objects are torn down. The model stops
     * running before its runnable is released, and the interface is released last. init must run
     * again before reuse.
     */
    public void release() {
        mIsInit = false;
        mAdasInit = -1;
        if (mAdasModel != null) {
            mAdasModel.setRunning(false);
            mAdasModel.release(mAdasModel.getRunnable());
            mAdasModel = null;
        }
        if (mAdasInterfaceImp != null) {
            mAdasInterfaceImp.release();
            mAdasInterfaceImp = null;
        } else {
            Log.e(TAG, "mAdasInterfaceImp is null");
        }
    }

    /**
     * Handles no messages itself; it only executes runnables posted by initResources.
     */
    private static final class BasicAdasHandler extends Handler {

        BasicAdasHandler(Context context, Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }


    public boolean isInit() {
        return mIsInit;
    }

    public void onDestroy(){
    }

    /**
     * Needs only the interface, not the model, so it also works after a failed init.
     */
    public void setAdasAttr(KyAttribute.AdasAttr attr) {
        if (mAdasInterfaceImp != null) {
            getKyAdasInterface().SetAttribute(attr);
        }
    }

    /**
     * Null before the worker creates the interface and after release.
     */
    public KyAdasInterface getKyAdasInterface() {
        if (mAdasInterfaceImp != null) {
            return mAdasInterfaceImp.getKyAdasInterface();
        } else {
            return null;
        }
    }

    /**
     * Ignored unless init has already created the model.
     */
    public void setService(AdasService.Stub service) {
        if (mAdasModel != null) {
            mAdasModel.setService(service);
        }
    }
}
