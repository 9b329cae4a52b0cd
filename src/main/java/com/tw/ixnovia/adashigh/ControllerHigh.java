/*
 * Drives the high-level ADAS engine. init(fragment) loads the two native libraries and then posts
 * the whole setup to a private handler thread. That thread copies model assets to external
 * storage, creates a system config directory through TWUtil commands when it is missing, resolves
 * the activation code, and builds and initializes an AdasInterfaceImpHigh. An AdasModelHigh is
 * created, wired to the engine and to sound playback, and activation is reported only when that
 * init returns 0. The frame, speed, switch and service calls reach the model only while mAdasInit
 * is 0 and both objects exist, and release() clears that state.
 */
package com.tw.ixnovia.adashigh;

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

import com.quamedex.Adas;
import com.google.gson.reflect.TypeToken;
import com.tw.ixnovia.R;
import com.tw.ixnovia.adas.AdasService;
import com.tw.ixnovia.adas.ISoundListener;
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

public class ControllerHigh {

    private static final String TAG = "Adas";

    private AdasInterfaceImpHigh mAdasInterfaceImpHigh;
    private AdasModelHigh mAdasModelHigh;
    private Context mContext;
    private long mDfwPlayTime;
    private SoundPool mSoundPool;
    private HandlerThread mControllerThread;
    private ControllerHandler mControllerHandler;
    private HashMap<Integer, Integer> mSoundMap = new HashMap<>();
    /**
     * Becomes true only after the model is fully wired, and release() sets it back to false.
     */
    private boolean mIsInit;
    /**
     * Speed value the native engine is skipped for; setAdasSpeed compares each new speed against
     * it.
     */
    float mSpeed = -1.0F;
    /**
     * Status from the engine's init. It is -1 until the posted setup finishes and 0 on success,
     * and every forwarding method checks for 0.
     */
    private int mAdasInit;

    private static final int INTERVAL = 3000;

    private final String DVR_START_ACTION = "tw.intent.action.DVR_START";

    public ControllerHigh(Context context) {
        mContext = context;
        // Starting at -1 makes every forwarding call refuse work until the posted init succeeds.
        mAdasInit = -1;
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        // All setup work runs on this thread, so init(fragment) returns before the engine is
        // ready.
        mControllerThread = new HandlerThread("BasicAdasThread");
        mControllerThread.start();
        mControllerHandler = new ControllerHandler(mContext, mControllerThread.getLooper());
    }

    public void init(Fragment fragment) {
        // Both libraries are loaded on the caller's thread before the setup is posted, so they are
        // in place before any Adas native call on the controller thread.
        System.loadLibrary("kyalgo_sdkhigh");
        System.loadLibrary("kyalgo_androidhigh");
        // Marks activation as in progress; the shown code clears it only on the failure path.
        Constant.isActivating = true;
        initResources(fragment);
    }

    private void initResources(Fragment fragment) {
        mControllerHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Begin start init.");
                File modelFileDir = new File(Environment.getExternalStorageDirectory(), "/dvr_adas/basic/model_file_high");
                File adasDir = new File(Environment.getExternalStorageDirectory(), "/dvr_adas/basic/adas");
                // Assets are copied whether the directory was just created or already existed, so
                // the model files are rewritten on every init. Only a failed mkdirs skips the
                // copy.
                if (!modelFileDir.exists()) {
                    if (modelFileDir.mkdirs()) {
                        XLog.i(TAG, "文件夹路径创建成功：" + modelFileDir.getAbsolutePath());
                        FileUtils.copyAssetsToSdcard(mContext.getAssets(), "/sdcard/dvr_adas/basic/model_file_high", "model_file_high");
                    } else {
                        XLog.i(TAG, "文件夹路径创建失败，检查权限或路径");
                    }
                } else {
                    XLog.i(TAG, "文件夹路径已存在：" + modelFileDir.getAbsolutePath());
                    FileUtils.copyAssetsToSdcard(mContext.getAssets(), "/sdcard/dvr_adas/basic/model_file_high", "model_file_high");
                }
                // Same pattern for the XML assets, which are taken from the same asset folder into
                // the adas output directory.
                if (!adasDir.exists()) {
                    if (adasDir.mkdirs()) {
                        XLog.i(TAG, "文件夹路径创建成功：" + adasDir.getAbsolutePath());
                        FileUtils.copyAssetsXMLToSdcard(mContext.getAssets(), "/sdcard/dvr_adas/basic/adas", "model_file_high");
                    } else {
                        XLog.i(TAG, "文件夹路径创建失败，检查权限或路径");
                    }
                } else {
                    XLog.i(TAG, "文件夹路径已存在：" + adasDir.getAbsolutePath());
                    FileUtils.copyAssetsXMLToSdcard(mContext.getAssets(), "/sdcard/dvr_adas/basic/adas", "model_file_high");
                }

                //创建文件夹
                File file = new File("/twdataconfig/quamedex/dvr/high");
                // Runs only while the config directory is missing. Once it exists, later inits
                // skip the TWUtil commands entirely.
                if (!file.exists()) {
                    XLog.i(TAG, "开始使用tw");
                    TWUtil tw = new TWUtil();
                    short[] iDs = {0x301, 0x401, (short) 0x9f00};
                    int ret = tw.open(iDs);
                    // Any nonzero result from open is treated as an error, and tw is nulled so
                    // that the command writes and the stop/close below are all skipped.
                    if (ret != 0) {
                        XLog.e(TAG, "tw open error");
                        tw = null;
                    }
                    XLog.i(TAG, "开始使用tw 111 " + tw);
                    if (tw != null) {
                        tw.start();
                        // The partition is remounted writable first, because the mkdir, chmod and
                        // chown commands after it need write access.
                        tw.write(40730, 1, 0, "mount -o remount,rw /twdataconfig");
                        XLog.i(TAG, "开始使用tw 222 ");
                        tw.write(40730, 1, 0, "mkdir -p /twdataconfig/quamedex/dvr/high");
                        tw.write(40730, 1, 0, "chmod -R 777 /twdataconfig/quamedex");
                        tw.write(40730, 1, 0, "chmod -R 777 /twdataconfig/quamedex/dvr");
                        tw.write(40730, 1, 0, "chmod -R 777 /twdataconfig/quamedex/dvr/high");
                        tw.write(40730, 1, 0, "touch /twdataconfig/quamedex/dvr/high");
                        tw.write(40730, 1, 0, "touch /twdataconfig/quamedex/dvr");
                        tw.write(40730, 1, 0, "chown root:root /twdataconfig/quamedex/dvr");
                    }
                    if (tw != null) {
                        tw.stop();
                        tw.close();
                    }
                }
                // The default "" stands for no cached code.
                String localCode = SpUtils.getString(mContext, "local_active_code", "");
                // Only whether a code exists is logged; the code itself is masked.
                XLog.a(TAG, "缓存的激活码:" + (TextUtils.isEmpty(localCode) ? "" : "***"));
                // The wrapper is built once. A repeated init reuses it and only runs its init()
                // again, so a code changed in the meantime is not passed to the engine.
                if (mAdasInterfaceImpHigh == null) {
                    // When the preferences hold no code, the code saved to file is read instead.
                    if (TextUtils.isEmpty(localCode)) {
                        XLog.a(TAG, "缓存的激活码为空，去读取文件保存的激活码");
                        //将激活码再读取出来判断一下
                        localCode = FileUtils.readCodeFromFileHigh();
                        XLog.a(TAG, "文件保存的激活码:" + (TextUtils.isEmpty(localCode) ? "" : "***"));
                        if (TextUtils.isEmpty(localCode) || !localCode.equals(FileUtils.readCodeFromFileHigh())) {
                            // 保存到缓存
                            SpUtils.putString(mContext, "local_active_code", localCode);
                        }
                    }
                    // The model directory, high config directory, output directory and the code
                    // (which may still be empty) go to the engine, which initializes right in this
                    // constructor.
                    mAdasInterfaceImpHigh = new AdasInterfaceImpHigh(mContext.getApplicationContext(),
                            "/sdcard/dvr_adas/basic/model_file_high", "/twdataconfig/quamedex/dvr/high",
                            "/sdcard/dvr_adas/basic/adas", localCode);
                } else {
                    Log.e(TAG, "mAdasInterface is not null");
                }

                // init() applies the level settings and returns the status stored by the wrapper's
                // constructor, where 0 means the engine accepted the code.
                mAdasInit = mAdasInterfaceImpHigh.init();
                if (mAdasInit == 0) {
                    initAdasModel(fragment);
                    Log.e(TAG, "init success");
                    // The status file marks a recorded activation. Writing "true," plus the code
                    // makes later successful inits skip the report and the active_success
                    // broadcast, while init_success is still sent every time.
                    if (!FileUtils.readStatusFromFileHigh()) {
                        reportActivationSuccessful();
                        FileUtils.writeToFileHigh("true," + localCode);
                        mContext.sendBroadcast(new Intent("active_success"));
                    }
                    mContext.sendBroadcast(new Intent("init_success"));
                } else {
                    Log.e(TAG, "init error");
                    Constant.isActivating = false;
                    // The failure is reported only while no activation has been recorded, so a
                    // device that activated earlier never sends a fail record.
                    if (!FileUtils.readStatusFromFileHigh()) {
                        reportActivationFail();
                    }
                }
            }
        });
    }

    /**
     * Posts a success record with the device id, the cached code and the activation type. The key
     * for the order value depends on the type: for example, active_type "cdkey" sends
     * cdkey=<order_or_key>, and any other type sends orderNo=<order_or_key>. The reply, or an
     * error, is only logged and is not retried.
     */
    private void reportActivationSuccessful() {
        String activateType = SpUtils.getString(mContext, "active_type");
        Map<String, Object> params = new HashMap<>();
        params.put("cid", SystemPropertiesHelper.getDeviceId(mContext, false));
        params.put("versionType", "senior");
        params.put("device", SpUtils.getString(mContext, "local_active_code"));
        params.put("activateType", activateType);
        params.put("cdkey".equals(activateType) ? "cdkey" : "orderNo", SpUtils.getString(mContext, "order_or_key"));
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
     * Same request body as the success report, sent to the fail-record endpoint; the outcome is
     * only logged.
     */
    private void reportActivationFail() {
        String activateType = SpUtils.getString(mContext, "active_type");
        Map<String, Object> params = new HashMap<>();
        params.put("cid", SystemPropertiesHelper.getDeviceId(mContext, false));
        params.put("versionType", "senior");
        params.put("device", SpUtils.getString(mContext, "local_active_code"));
        params.put("activateType", activateType);
        params.put("cdkey".equals(activateType) ? "cdkey" : "orderNo", SpUtils.getString(mContext, "order_or_key"));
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
     * Runs on the controller thread and only after the engine init returned 0.
     */
    private void initAdasModel(Fragment fragment) {
        mAdasModelHigh = new AdasModelHigh(fragment);
        Intent intent = new Intent();
        intent.setAction(DVR_START_ACTION);
        DVRApplication.getInstance().sendBroadcast(intent);

        SoundManager.getInstance();
        mAdasModelHigh.setSoundListener(new ISoundListener() {
            @Override
            public void playSound(int sound) {
                // Codes 0–2 and 3–5 select the cn_ and en_ versions of the same three clips, 6 and
                // 7 the cn_ and en_ zhu_yi_xing_ren clips, and 8 the xu_ni_bao_xian_gan clip. Any
                // other code plays nothing.
                switch (sound) {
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
                    case 6:
                        SoundManager.getInstance().playSound(R.raw.cn_zhu_yi_xing_ren);
                        break;
                    case 7:
                        SoundManager.getInstance().playSound(R.raw.en_zhu_yi_xing_ren);
                        break;
                    case 8:
                        SoundManager.getInstance().playSound(R.raw.xu_ni_bao_xian_gan);
                        break;
                }
            }
        });
        // The engine is attached before running is set to true, and mIsInit is set last, so
        // isInit() reports true only once the model is ready.
        mAdasModelHigh.setAdasInterfaceImp(mAdasInterfaceImpHigh);
        mAdasModelHigh.setRunning(true);
        mIsInit = true;
    }

    public void processAdas(byte[] data, int width, int height, int channel) {
        // Frames are dropped with a warning before the posted init succeeds and after release().
        if (mAdasInterfaceImpHigh != null && mAdasModelHigh != null && mAdasInit == 0) {
            mAdasModelHigh.process(data, width, height, channel);
        } else {
            Log.w(TAG, "cannot process adas");
        }
    }

    public void processAdas(byte[] data, int width, int height, int channel, Boolean yuvHalf) {
        if (mAdasInterfaceImpHigh != null && mAdasModelHigh != null && mAdasInit == 0) {
            // Same guard as the overload above; this one also forwards the yuvHalf flag.
            mAdasModelHigh.process(data, width, height, channel, yuvHalf);
        } else {
            Log.w(TAG, "cannot process adas");
        }
    }

    /**
     * Time of the last accepted speed update, starting at construction.
     */
    long time = System.currentTimeMillis();

    public void setAdasSpeed(float speed) {
        // Calls within 100 ms of the last accepted one are ignored. For example, with the last
        // call accepted at 1000, a call at 1080 is dropped and one at 1150 is accepted.
        if (System.currentTimeMillis() - time <= 100) {
            //如果当前时间和上一次时间小于100ms，那么就不处理
            return;
        }
        // The window resets before the readiness check, so a call made while the engine is not
        // ready still delays the next one.
        time = System.currentTimeMillis();
        if (mAdasInterfaceImpHigh != null && mAdasModelHigh != null && mAdasInit == 0) {
            // The model gets every accepted speed, but the engine call below is skipped when the
            // speed equals mSpeed. getadas() cannot be null here because of the guard.
            mAdasModelHigh.setSpeed(speed);
            if (speed == mSpeed) {
                return;
            }
            getadas().setSpeed(speed);
        }
    }

    public void setAdasOpen(boolean enable) {
        // Calls made before init succeeds are dropped without any log.
        if (mAdasInterfaceImpHigh != null && mAdasModelHigh != null && mAdasInit == 0) {
            mAdasModelHigh.setAdasSwitch(enable);
        }
    }

    public float getAdasSpeed() {
        // Returns 0 while not ready, which callers cannot tell apart from a reported speed of 0.
        if (mAdasInterfaceImpHigh != null && mAdasModelHigh != null && mAdasInit == 0)
            return mAdasModelHigh.getCurrentSpeed();
        else
            return 0;
    }

    public void release() {
        // Both flags are reset first, so the forwarding methods refuse work before the objects are
        // torn down.
        mIsInit = false;
        mAdasInit = -1;
        if (mAdasModelHigh != null) {
            mAdasModelHigh.setRunning(false);
            // The model stops its runnable and quits its own thread before the engine it uses is
            // released.
            mAdasModelHigh.release(mAdasModelHigh.getRunnable());
            mAdasModelHigh = null;
        }
        if (mAdasInterfaceImpHigh != null) {
            mAdasInterfaceImpHigh.release();
            // Nulling the wrapper makes the next init build a fresh one, which reads the
            // activation code again.
            mAdasInterfaceImpHigh = null;
        } else {
            Log.e(TAG, "mAdasInterfaceImp is null");
        }
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Returns null before the posted setup builds the wrapper and after release(), so callers must
     * check the result.
     */
    public Adas getadas() {
        if (mAdasInterfaceImpHigh != null) {
            return mAdasInterfaceImpHigh.adas;
        }
        return null;
    }

    public void setService(AdasService.Stub service) {
        // Ignored until the model exists, so the service must be set after init succeeds; it is
        // not kept for later.
        if (mAdasModelHigh != null) {
            mAdasModelHigh.setService(service);
        }
    }


    public void onDestroy() {

    }

    /**
     * Passes only the looper to Handler, and handleMessage defers to the base class, so this
     * handler only runs posted Runnables.
     */
    private static final class ControllerHandler extends Handler {

        ControllerHandler(Context context, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
