/*
 * Activates the device in two stages on a private background thread: first a uuid, then a secret
 * key verified through AdasJniInterface. Each stage uses the stored value when it has the
 * "value,systime" form, keeping only the text before the first comma, and otherwise polls the
 * network every 10 seconds. requestUuid starts the flow and hands over to active once a uuid
 * exists. mCount is shared by both retry loops and is reset at the start of each, and release
 * cancels pending runs and stops the thread.
 */
package com.drarilio.adas;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AdasVr {

    private Context mContext;

    /**
     * Stays 0 until a verification has run; active and mFirstActiveRunnable both skip verifying
     * once it is non-zero.
     */
    private int verifyResult = 0;

    /**
     * Last outcome of verify: -1 for a server ret of -2, 1 for any other parsed response,
     * unchanged when parsing fails.
     */
    private volatile int xxcz_cnt = 0;

    /**
     * Bound to mHandlerThread's looper, so both runnables and their network calls run off the
     * caller's thread.
     */
    private Handler mRequestHandler;

    private HandlerThread mHandlerThread;

    /** 激活请求uuid次数 */
    private int mCount = 0;

    /** 计数下标 */
    private int mIndex = 0;

    /** uuid */
    private String mUuid;

    /** 商户id */
    private String merchantId;

    /** uuid保存地址 */
    private String mModeConfigFilePath;

    /**
     * 请求uuid线程
     */
    private Runnable mRequestRunnable = new Runnable() {
        // Makes at most five network attempts, 10 seconds apart. If all fail, they run at 10, 20,
        // 30, 40 and 50 seconds after requestUuid; mCount reaches 5 after the fifth and nothing is
        // rescheduled.
        @Override
        public void run() {

            if (TextUtils.isEmpty(mUuid)) {
                if (mCount < 5) {
                    requestNetUuid();
                    if (!TextUtils.isEmpty(mUuid)) {
                        active(); //第一次进行激活
                        return;
                    }
                    mCount++;
                }
                if (mCount >= 5) {
                    return;
                }
            }

            if (!TextUtils.isEmpty(mUuid)) {
                return;
            }
            mRequestHandler.postDelayed(mRequestRunnable, 10 * 1000);
        }
    };

    /**
     * 第一次激活线程
     */
    private Runnable mFirstActiveRunnable = new Runnable() {
        // Retries fetching the key every 10 seconds while verifyResult is 0. mCount, reset by
        // active, advances only on runs that have a device code, because && short-circuits before
        // the post-increment; after six such runs it exceeds 5 and the loop stops. verify
        // returning 1, which it does for any parsed response other than ret -2, ends the loop
        // early.
        @Override
        public void run() {
            AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);
            if (verifyResult == 0) {
                if (!TextUtils.isEmpty(AdasInterface.sDeviceCode) && mCount++ < 10) {
                    String result = AdasNet.getInstance(mContext).requestSecretKey(merchantId, AdasInterface.sUuid);
                    Log.e("Adas", "merchantId:" + merchantId + "; SUuid: " + AdasInterface.sUuid);
                    if (!TextUtils.isEmpty(result)) {
                        if (verify(result) == 1) {
                            return;
                        }
                    }
                }
            } else {
                Log.e("Adas", "timer cancel verifyResult = " + verifyResult);
            }

            if (mCount > 5) {
                return;
            }
            mRequestHandler.postDelayed(this, 10 * 1000);
        }
    };

    /**
     * Publishes any stored uuid to AdasInterface.sUuid and starts the worker thread; no network
     * work begins until requestUuid is called.
     */
    public AdasVr(final Context context, String merchantId, String modeConfigFilePath) {
        mContext = context;
        mModeConfigFilePath = modeConfigFilePath;
        this.merchantId = merchantId;
        mUuid = AdasUtils.getLocalUuid(context, mModeConfigFilePath);

        if (mUuid != null && !TextUtils.isEmpty(mUuid) && mUuid.contains(",")) {
            mUuid = mUuid.split(",")[0];
        }
        AdasInterface.sUuid = mUuid;
        mHandlerThread = new HandlerThread("network handler");
        mHandlerThread.start();
        mRequestHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * With ret 0 the key is saved as "key,systime" before it is verified, so a later active call
     * can verify from storage. The return is the updated xxcz_cnt, or its previous value when the
     * JSON is unreadable or lacks a field.
     */
    private int verify(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("ret") == 0) {
                String key = jsonObject.getString("key");
                String systime = jsonObject.getString("systime");
                String secretKey = key + "," + systime;
                AdasUtils.saveSecretKey(mContext, secretKey, mModeConfigFilePath);

                verifyResult = AdasJniInterface.verifySecretKey(mContext, key, "DS3212");
                Log.e("Adas", "first verifyResult = " + verifyResult);
            } else {
                Log.e("Adas", "get secretKey fail " + jsonObject.getString("msg"));
            }

            // This check is separate from the ret 0 branch, so a failure code such as -1 still
            // yields 1 and ends mFirstActiveRunnable's retries.
            if (jsonObject.getInt("ret") == -2) {
                xxcz_cnt = -1;
            } else {
                xxcz_cnt = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return xxcz_cnt;
    }

    /**
     * 请求uuid
     */
    private void requestNetUuid() {
        AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);
        if (!TextUtils.isEmpty(AdasInterface.sDeviceCode)) {
            String result = AdasNet.getInstance(mContext).requestUuid(merchantId);
            Log.e("Adas", "result: " + result);
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("ret") == 0) {
                        String uuid = jsonObject.getString("uuid");
                        String systime = jsonObject.getString("systime");
                        // Saved as "uuid,systime" so the comma check in requestUuid recognises it
                        // later, while mUuid keeps the bare uuid.
                        uuid = uuid + "," + systime;
                        AdasUtils.saveUuid(mContext, uuid, mModeConfigFilePath);

                        mUuid = jsonObject.getString("uuid");
                        AdasInterface.sUuid = mUuid;
                    } else if (jsonObject.getInt("ret") == -1) {
                        Log.e("Adas", "Cannot find correct uuid:" + AdasInterface.sDeviceCode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Adas", "result sn null ");
        }
    }

    public int getVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(int verifyResult) {
        this.verifyResult = verifyResult;
    }

    /**
     * 开始请求uuid
     */
    public void requestUuid() {
        // A stored value without a comma is not treated as a uuid; the network loop then starts
        // with mCount 0 after 10 seconds.
        mUuid = AdasUtils.getLocalUuid(mContext, mModeConfigFilePath);
        if (mUuid != null && !TextUtils.isEmpty(mUuid) && mUuid.contains(",")) {
            mUuid = mUuid.split(",")[0];        //提取逗号前的uuid
            AdasInterface.sUuid = mUuid;
            active(); //存在uuid第一次进行激活
        } else {
            mCount = 0;
            mRequestHandler.postDelayed(mRequestRunnable, 10 * 1000);
        }
    }

    /**
     * 激活
     */
    public void active() {
        mCount = 0;
        String secretKey = AdasUtils.getLocalSecretKey(mContext, mModeConfigFilePath);

        // The stored key is used only in its "key,systime" form. Verification is skipped if
        // verifyResult is already non-zero or no device code is available.
        if (secretKey != null && !TextUtils.isEmpty(secretKey) && secretKey.contains(",")) {
            secretKey = secretKey.split(",")[0];
            AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);
            if (verifyResult == 0) {
                if (!TextUtils.isEmpty(AdasInterface.sDeviceCode)) {
                    verifyResult = AdasJniInterface.verifySecretKey(mContext, secretKey, "DS3212");
                }

            }
        } else {
            mRequestHandler.postDelayed(mFirstActiveRunnable, 3 * 1000);        //不存在，第一次添加延迟，等待uuid结束
        }
    }

    /**
     * A second call does nothing because mHandlerThread is cleared; quitSafely still delivers
     * messages already due before the looper stops.
     */
    public void release() {
        if (mHandlerThread != null) {
            mRequestHandler.removeCallbacks(mRequestRunnable);
            mRequestHandler.removeCallbacks(mFirstActiveRunnable);
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }
}
