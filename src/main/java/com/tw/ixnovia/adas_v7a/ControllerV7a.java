/*
 * Runs a driver-assist engine, feeding it camera frames and speed, and plays its voice prompts.
 * All setup and teardown runs as jobs posted to one background HandlerThread, so they run one at a
 * time in the order posted. Setup prepares the model folder and a config directory. It then loads
 * an activation code, creates the engine interface and calls its init(). A result of 1 builds the
 * model, records and reports the first activation, and sends broadcasts. The frame, speed and
 * switch calls forward only when the init result is 1 and both the interface and the model exist.
 * Call release() before onDestroy() so teardown runs before the thread quits.
 */
package com.tw.ixnovia.adas_v7a;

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

import com.drarilio.data.AdasConfig;
import com.google.gson.reflect.TypeToken;
import com.tw.ixnovia.R;
import com.tw.ixnovia.adas.AdasService;
import com.tw.ixnovia.adas.ISoundListener;
import com.tw.ixnovia.common.Constant;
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

public class ControllerV7a {
    private static final String TAG = "Adas V7a";

    private static final int INTERVAL = 3000;

    /**
     * Keys 0 to 5 hold the SoundPool sample IDs loaded in the constructor, keyed by the same type
     * codes that playSound switches on.
     */
    private HashMap<Integer, Integer> mSoundMap = new HashMap<>();
    private SoundPool mSoundPool;

    private Context mContext;
    /**
     * Volatile because it is written on the worker thread (true after the model is wired, false on
     * release) and read by isInit() from other threads.
     */
    private volatile boolean mIsInit = false;


    private AdasModelV7a mAdasModel;
    private AdasInterfaceImpV7a mAdasInterfaceImp;

    private HandlerThread mControllerThread;
    private ControllerHandler mControllerHandler;
    /**
     * Set to -1 at construction and on release; 1 is the only value the code treats as success,
     * and it gates every call that forwards to the model.
     */
    private int mAdasInit;//adas初始化结果

    private long mDfwPlayTime;

    public ControllerV7a(Context context) {
        this.mContext = context;
        mAdasInit = -1;
        // Up to 10 streams play at once on the music stream.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        mSoundMap.put(0, mSoundPool.load(mContext, R.raw.cn_qian_che_qi_bu, 1));
        mSoundMap.put(1, mSoundPool.load(mContext, R.raw.cn_che_dao_pian_li, 1));
        mSoundMap.put(2, mSoundPool.load(mContext, R.raw.cn_zhu_yi_qian_che, 1));
        mSoundMap.put(3, mSoundPool.load(mContext, R.raw.en_qian_che_qi_bu, 1));
        mSoundMap.put(4, mSoundPool.load(mContext, R.raw.en_che_dao_pian_li, 1));
        mSoundMap.put(5, mSoundPool.load(mContext, R.raw.en_zhu_yi_qian_che, 1));

        // start() must come before getLooper(), which returns null for a thread that has not
        // started; the handler's looper makes every posted job run on this thread.
        mControllerThread = new HandlerThread("BasicAdasThread");
        mControllerThread.start();
        mControllerHandler = new ControllerHandler(mContext, mControllerThread.getLooper());
    }


    /**
     * Returns at once, and the outcome is only announced by broadcasts. isActivating stays true
     * after success and is cleared only when init fails.
     */
    public void init(Fragment fragment) {
        Constant.isActivating = true;
        initResources(fragment);
    }

    private void initResources(Fragment fragment) {
        mControllerHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Begin start init.");
                // Model files are copied from the "model_file_v7a" assets into this folder. If
                // mkdirs fails, nothing is copied and the engine init below still runs.
                File folder = new File(Environment.getExternalStorageDirectory(), "/dvr_adas/basic/model_file");
                //检测目标文件夹路径
                if (!folder.exists()) {
                    //如果不存在，尝试创建文件夹
                    if (folder.mkdirs()) {
                        //文件夹路径创建成功
                        XLog.i(TAG, "文件夹路径创建成功：" + folder.getAbsolutePath());
                        //复制assets目录下的模型文件到sdcard目录
                        FileUtils.copyAssetsToSdcard(mContext.getAssets(), "/sdcard/dvr_adas/basic/model_file", "model_file_v7a");
                    } else {
                        //文件夹路径创建失败，检查权限或路径
                        XLog.i(TAG, "文件夹路径创建失败，检查权限或路径");
                    }
                } else {
                    //文件夹路径已存在
                    XLog.i(TAG, "文件夹路径已存在：" + folder.getAbsolutePath());
                    // Only missing files are copied, so a copy cut short on an earlier start is
                    // completed.
                    FileUtils.copyAssetsToSdcard(mContext.getAssets(), "/sdcard/dvr_adas/basic/model_file", "model_file_v7a");
                }

                // Runs only while the config directory is missing. The TWUtil commands run only if
                // open() returns 0. In order, they remount the partition read-write, create the
                // directory, open its permissions and set its owner.
                if (!(new File("/twdataconfig/quamedex/dvr/basic")).exists()) {
                    XLog.i(TAG, "开始使用tw");
                    TWUtil util = new TWUtil();
                    int errorCode = util.open(new short[]{769, 1025, -24832});
                    if (errorCode != 0) {
                        XLog.e(TAG, "tw open error");
                        util = null;
                    }
                    // util is null here when open failed, so the log shows that outcome.
                    XLog.i(TAG, "开始使用tw 111 " + util);
                    if (util != null) {
                        util.start();

                        util.write(40730, 1, 0, "mount -o remount,rw /twdataconfig");
                        XLog.i(TAG, "开始使用tw 222 ");
                        util.write(40730, 1, 0, "mkdir -p /twdataconfig/quamedex/dvr/basic");
                        util.write(40730, 1, 0, "chmod -R 777 /twdataconfig/quamedex");
                        util.write(40730, 1, 0, "chmod -R 777 /twdataconfig/quamedex/dvr");
                        util.write(40730, 1, 0, "chmod -R 777 /twdataconfig/quamedex/dvr/basic");
                        util.write(40730, 1, 0, "touch /twdataconfig/quamedex/dvr/basic");
                        util.write(40730, 1, 0, "chown root:root /twdataconfig/quamedex/dvr/basic");
                    }

                    // stop and close pair with the start and open above, so they run only for a
                    // handle that opened.
                    if (util != null) {
                        util.stop();
                        util.close();
                    }
                }

                // The code comes from preferences first, then from the file. A non-empty file
                // value is cached back to preferences so later starts skip the file. If both are
                // empty, the interface gets an empty code.
                String activeCode = SpUtils.getString(mContext, "local_active_code", "");
                XLog.a(TAG, "缓存的激活码:" + activeCode);
                // If init runs again without a release, the existing interface is reused and the
                // code read above is not passed to it; only init() is called again.
                if (mAdasInterfaceImp == null) {
                    if (TextUtils.isEmpty(activeCode)) {
                        XLog.a(TAG, "缓存的激活码为空，去读取文件保存的激活码");
                        activeCode = FileUtils.readCodeFromFile();
                        XLog.a(TAG, "文件保存的激活码:" + activeCode);
                        if (!TextUtils.isEmpty(activeCode)) {
                            SpUtils.putString(mContext, "local_active_code", activeCode);
                        }
                    }
                    mAdasInterfaceImp = new AdasInterfaceImpV7a(mContext.getApplicationContext(), "/sdcard/dvr_adas/basic/model_file", "/twdataconfig/quamedex/dvr/basic", activeCode);
                } else {
                    Log.e(TAG, "mAdasInterface is not null");
                }
                mAdasInit = mAdasInterfaceImp.init();
                if (mAdasInit == 1) {
                    initAdasModel(fragment);
                    Log.e(TAG, "init success");

                    // The file is the once-only marker. After the first success it holds "true,"
                    // plus the code, for example "true,ABC", so later starts skip the report and
                    // the "active_success" broadcast.
                    if (!FileUtils.readStatusFromFile()) {//文件中没有激活成功的状态时，上报激活成功、写入文件并发送广播
                        reportActivationSuccessful();//上报激活成功记录
                        String content = "true," + activeCode;
                        FileUtils.writeToFile(content);//将激活成功标志和激活码写入文件
                        mContext.sendBroadcast(new Intent("active_success"));//发送激活成功广播
                    }

                    // Sent on every successful init, unlike "active_success".
                    mContext.sendBroadcast(new Intent("init_success"));//初始化成功
                } else {
                    Log.e(TAG, "init error");
                    Constant.isActivating = false;// 初始化失败了，isActivating=false
                    // A failure is reported only while no success has ever been recorded in the
                    // file.
                    if (!FileUtils.readStatusFromFile()) {//如果第一次激活都没激活成功，那么才发送激活失败
                        reportActivationFail();//上报激活失败记录
                    }
                }
            }
        });
    }

    /**
     * Posts the device ID, the edition, the cached code and the activation details. The reply is
     * only logged, with no retry and no change to local state.
     */
    private void reportActivationSuccessful() {
        String type = SpUtils.getString(mContext, "active_type");
        Map<String, String> param = new HashMap<>();
        param.put("cid", SystemPropertiesHelper.getDeviceId(mContext, false));
        param.put("versionType", "basics");
        param.put("device", SpUtils.getString(mContext, "local_active_code"));
        param.put("activateType", type);
        String value = SpUtils.getString(mContext, "order_or_key");
        // The key name follows active_type: "cdkey" only when the type equals "cdkey", and
        // "orderNo" for any other value, null included.
        param.put("cdkey".equals(type) ? "cdkey" : "orderNo", value);
        OkhttpUtils.getInstance().doPost("/adas/active/reportActivationSuccessRecord", new TypeToken<Result<Boolean>>() {
        }.getType(), param, new OkhttpUtils.OkCallback<Boolean>() {
            @Override
            public void onFailure(String errorCode, String error) {
                XLog.d(TAG, "上报激活成功记录 error:" + error);
            }

            @Override
            public void onResponse(Boolean data) {
                XLog.d(TAG, "上报激活成功记录:" + data);
            }
        });
    }

    /**
     * Sends the same fields as the success report, to the failure endpoint.
     */
    private void reportActivationFail() {
        String type = SpUtils.getString(mContext, "active_type");
        Map<String, String> param = new HashMap<>();
        param.put("cid", SystemPropertiesHelper.getDeviceId(mContext, false));
        param.put("versionType", "basics");
        param.put("device", SpUtils.getString(mContext, "local_active_code"));
        param.put("activateType", type);
        String value = SpUtils.getString(mContext, "order_or_key");
        param.put("cdkey".equals(type) ? "cdkey" : "orderNo", value);
        OkhttpUtils.getInstance().doPost("/adas/active/reportActivationFailRecord", new TypeToken<Result<Boolean>>() {
        }.getType(), param, new OkhttpUtils.OkCallback<Boolean>() {
            @Override
            public void onFailure(String errorCode, String error) {
                XLog.d(TAG, "上报激活失败记录 error:" + error);
            }

            @Override
            public void onResponse(Boolean data) {
                XLog.d(TAG, "上报激活失败记录:" + data);
            }
        });
    }


    /**
     * 初始化AdasModel
     */
    private void initAdasModel(final Fragment fragment) {
        // Runs on the worker thread after init returns 1. The listener and interface are set
        // before setRunning(true), and mIsInit is set last, so isInit() turns true only once the
        // model is fully wired.
        mAdasModel = new AdasModelV7a(fragment);
        mAdasModel.setSoundListener(new ISoundListener() {
            @Override
            public void playSound(int type) {
                // Codes 0 to 2 play the cn prompts and 3 to 5 the en prompts; any other code plays
                // nothing. Playback goes through SoundManager by raw resource ID.
                switch (type) {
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
        mAdasModel.setAdasInterfaceImp(mAdasInterfaceImp);
        mAdasModel.setRunning(true);
        mIsInit = true;
    }


    /**
     * 向引擎传入图像数据。
     */
    public void processAdas(byte[] data, int width, int height, int channel) {
        // Frames are dropped with a warning while any condition fails, for example before the
        // posted init finishes or after release.
        if (mAdasInterfaceImp != null && mAdasModel != null && mAdasInit == 1) {
            mAdasModel.process(data, width, height, channel);
        } else {
            Log.w(TAG, "cannot process adas");
        }
    }

    /**
     * 将当前速度传入引擎。
     */
    public void setAdasSpeed(float speed) {
        // Speed updates are silently ignored until the engine is ready.
        if (mAdasInterfaceImp != null && mAdasModel != null && mAdasInit == 1) {
            mAdasModel.setSpeed(speed);
        }
    }

    /**
     * 设置Adas是否启动
     */
    public void setAdasOpen(boolean open) {
        if (mAdasInterfaceImp != null && mAdasModel != null && mAdasInit == 1) {
            mAdasModel.setAdasSwitch(open);
        }
    }

    /**
     * 获取当前传入的车速
     */
    public float getAdasSpeed() {
        // Returns 0.0 when the engine is not ready, which callers cannot tell apart from a
        // standstill.
        float speed = 0.0f;
        if (mAdasInterfaceImp != null && mAdasModel != null && mAdasInit == 1) {
            speed = mAdasModel.getCurrentSpeed();
        }
        return speed;
    }

    /**
     * 释放Adas
     */
    public void release() {
        // Runs on the worker thread, so a setup already posted finishes first and whatever it
        // built is released here.
        mControllerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The gate values are cleared before the model and interface are torn down.
                mIsInit = false;
                mAdasInit = -1;
                if (mAdasModel != null) {
                    // The model is stopped and released before the interface it was given. Both
                    // fields are nulled so the next init builds new instances instead of reusing
                    // them.
                    mAdasModel.setRunning(false);
                    mAdasModel.release(mAdasModel.getRunnable());
                    mAdasModel = null;
                }

                if (mAdasInterfaceImp != null) {
                    mAdasInterfaceImp.release();
                    mAdasInterfaceImp = null;
                } else
                    Log.e(TAG, "mAdasInterfaceImp is null");
            }
        });
    }

    /**
     * Quits the worker thread once the jobs already posted, a release among them, have run.
     */
    public void onDestroy() {
        // After this, posted jobs are no longer delivered, so a later init() or release() does
        // nothing.
        mControllerThread.quitSafely();
    }

    /**
     * True only between a completed initAdasModel and the next release job.
     */
    public boolean isInit() {
        return mIsInit;
    }

    /**
     * The config is dropped until the interface exists. The interface exists once construction in
     * the init job has run, even if its init() then failed.
     */
    public void setAdasConfig(AdasConfig config) {
        if (mAdasInterfaceImp != null)
            mAdasInterfaceImp.setAdasConfig(config);
    }

    /**
     * Null before the init job creates the interface and after release.
     */
    public AdasConfig getAdasConfig() {
        if (mAdasInterfaceImp != null) {
            return mAdasInterfaceImp.getAdasConfig();
        }
        return null;
    }

    /**
     * Ignored until the model is built, so this only takes effect after a successful init.
     */
    public void setService(AdasService.Stub service) {
        if (mAdasModel != null)
            mAdasModel.setService(service);
    }


    /**
     * handleMessage only defers to the base class, so this handler serves just to run posted
     * Runnables on the worker looper.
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
