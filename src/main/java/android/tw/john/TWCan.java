/*
 * Receives vehicle data through a TWUtil channel and turns it into ICallback events for ACC state,
 * reverse gear, doors, steering angle, parking radar, and MCU or GPS speed. onCreate opens the
 * channel for a fixed list of message ids and installs a main-looper Handler, so every decoding
 * step and callback runs on the main thread. After that, onResume and onPause switch MCU speed
 * reporting and GPS listening on and off, and onDestroy tears everything down. Raw CAN payloads
 * are dispatched by a head-unit model and type that are parsed once from the first model reply and
 * kept in static fields. Decoded doors, angles and radar levels pass through shared normalizers
 * that apply system settings before reaching the callback, while a learned flag persisted in
 * SharedPreferences decides whether MCU speed is trusted after comparing it with GPS speed.
 */
package android.tw.john;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

/**
 * Instances hold per-session state, but mModel and mCType are static, so once one instance learns
 * the model every instance in the process reuses it.
 */
public class TWCan {
    /**
     * Receiver for decoded events; its methods are invoked from the Handler bound to the main
     * looper and, for onGps, from the location listener.
     */
    public interface ICallback {
        /**
         * 單片機 ACC 訊號改變時，會呼叫這個函式。
         * @param on true 單片機 ACC ON / false 單片機 ACC OFF
         */
        void onAcc(boolean on);

        /**
         * 單片機訊號所計算出來的方向盤角度。
         * @param angle 方向盤角度
         */
        void onAngle(int angle);

        /**
         * 車門訊號
         * @param left 左前門
         * @param right 右前門
         * @param backLeft 左後門
         * @param backRight 右後門
         * @param bonnet 引擎蓋
         * @param trunk 行李箱
         */
        void onDoor(boolean left, boolean right, boolean backLeft, boolean backRight, boolean bonnet, boolean trunk);

        /**
         * 前方雷達所測量到的距離，255 表示無效。
         * @param fl 左前方
         * @param fi 左中方
         * @param fr 右中方
         * @param fr1 右前方
         */
        void onFRadar(int fl, int fi, int fr, int fr1);

        /**
         * GPS 車速
         * @param speed GPS 車速
         */
        void onGps(int speed);

        /**
         * MCU 車速和週期。
         * @param speed mcu 車速
         * @param count 車速週期
         */
        void onMCU(int speed, int count);

        /**
         * 後方雷達所測量到的距離，255 表示無效。
         * @param rl 左後方
         * @param ri 左中方
         * @param rr 右中方
         * @param rr1 右後方
         */
        void onRRadar(int rl, int ri, int rr, int rr1);

        /**
         * 倒車訊號。
         * @param rev 倒車狀態
         */
        void onReverse(int rev);
        /**
         * Receives the state from message 524 only when it changes, plus a replay from
         * onResume(255); a value of 3 is withheld when persist.can.lrreverse is nonzero, though it
         * is still cached.
         */
        void onLRReverse(int rev);
    }

    /**
     * TAG is also the key under which the Handler is registered with and later removed from
     * TWUtil.
     */
    private static final String TAG = "TWCan";
    /**
     * SharedPreferences keys, in a file named after the package, for the learned MCU-speed flag
     * and the number of restores since it was last saved.
     */
    private static final String CHECK = "CheckMCUSpeed";
    private static final String CHECK_COUNT = "CheckMCUSpeedCount";
    /**
     * Number of in-range MCU/GPS speed ratios needed before MCU speed is trusted; they need not be
     * consecutive, since mMCUSpeedCount is only ever incremented until the flag is saved.
     */
    private static final int MCU_SPEED_COUNT = 5;

    /**
     * A value of -1 means not yet known, which makes onCreate request the model; mCType picks the
     * payload layout family for message 1281 and stays 0 if parsing fails.
     */
    private static int mModel = -1, mCType;

    private TWUtil mTWUtil = null;
    private Context mContext = null;
    private ICallback mCallback = null;
    private Handler mHandler = null;
    /**
     * Copy of persist.can.speed, re-read on each onResume; 1 forces MCU speed to be reported
     * without the GPS check and suppresses GPS speed callbacks while MCU speed is enabled.
     */
    private int mSpeedForce = 0;
    private boolean mGpsEn = false;
    private LocationListener mLocationListener = null;
    /**
     * Set only by onResume when bit 0 of its argument is 1 and cleared by onPause; gates all
     * handling of message 1291.
     */
    private boolean mMCUSpeedEn = false;
    /**
     * Becomes 1 once MCU speed has been validated against GPS, either in this session or restored
     * from preferences.
     */
    private int mCheckMCUSpeed = 0;
    /**
     * Last GPS speed from Location.getSpeed, in metres per second; kept even while onGps is
     * suppressed so that the ratio check can still use it.
     */
    private float mGpsSpeed = 0;
    private int mMCUSpeedCount = 0;

    /**
     * When false, ACC messages are ignored entirely.
     */
    private boolean mAccCheck = false;
    /**
     * Record whether the last radar frame routed through setFRadar/setRRadar had any nonzero
     * level; while a flag is true, the 34055 fallback radar for that side is skipped.
     */
    private boolean mMcuFRadar = false, mMcuRRadar = false;
    /**
     * 呼叫 onCreate 以啟動接收，第二個參數為接收資料後的回傳
     *
     * @param context Context
     * @param callback ICallback
     */
    public boolean onCreate(Context context, ICallback callback) {
        // Leaves mAccCheck at its current value and keeps GPS off.
        return onCreate(context, callback, false);
    }
    public boolean onCreate(Context context, ICallback callback, boolean accCheck, boolean gpsEn) {
        // Set before delegating, so it takes effect even when the channel is already open and the
        // call returns early.
        mAccCheck = accCheck;
        return onCreate(context, callback, gpsEn);
    }
    public boolean onCreate(Context context, ICallback callback, boolean gpsEn) {
        // Already open: reports success without replacing the context, callback or GPS flag.
        if (mTWUtil != null) {
            return true;
        }
        boolean result = false;
        // The do/while(false) is a breakable block, so each failed precondition jumps straight to
        // the single return of result.
        do {
            if (context == null || callback == null) {
                break;
            }
            // Subscribes to the listed message ids; a null return means the channel could not be
            // opened, and onCreate then fails with no fields assigned.
            if ((mTWUtil = TWUtil.open(
                    0
                    , new short[] {
                              266 // 車機型號
                            , 514 // ACC
                            , 523 // 倒車
                            , 524
                            , 1281
                            , 1285
                            , 1286
                            , 1287
                            , 1291
                            , (short) 40732
                        } // 要接收的資料
                    , 0)) == null) {
                break;
            }
            mContext = context;
            mCallback = callback;
            mGpsEn = gpsEn;
            // Bound to the main looper, so handleMessage and every ICallback call it makes run on
            // the main thread, one message at a time.
            mHandler = new Handler(mContext.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case 266: // 車機型號
                                if (msg.arg1 == 0) {
                                    // The reply is split on '-' and its third field is read as
                                    // hex: for a field starting "212", the first two characters
                                    // give mModel 0x21 = 33 and the third gives mCType 2.
                                    String[] t = ((String) msg.obj).split("-");
                                    // Parsed only once per process; later 266 replies are ignored.
                                    if (mModel == -1) {
                                        try {
                                            mModel = Integer.parseInt(t[2].substring(0, 2), 16);
                                            mCType = Integer.parseInt(t[2].substring(2, 3), 16);
                                        }
                                        catch (Exception e) {
                                        }
                                        // If parsing left mModel unset (too few fields, or text
                                        // that is too short or not hex), it falls back to 0, so a
                                        // bad reply does not keep the model unknown.
                                        if (mModel == -1) {
                                            mModel = 0;
                                        }
                                    }
                                }
                                break;
                            case 514: // ACC
                            case 33282:
                                // Only arg1 values 1 (off) and 5 (on) are reported; other ACC
                                // states are dropped.
                                if (mAccCheck) {
                                    if (msg.arg1 == 1) {
                                        mCallback.onAcc(false);
                                    }
                                    else if (msg.arg1 == 5) {
                                        mCallback.onAcc(true);
                                    }
                                }
                                break;
                            case 523: // 倒車
                            case 40732:
                                // Reported only on change; the cached value lets onResume(255)
                                // replay it.
                                if (mReverse != msg.arg1) {
                                    mReverse = msg.arg1;
                                    mCallback.onReverse(mReverse);
                                }
                                break;
                            case 524:
                                if (mLRReverse != msg.arg1) {
                                    mLRReverse = msg.arg1;
                                    if (mLRReverse != 3 || SystemProperties.getInt("persist.can.lrreverse", 0) == 0) {
                                        mCallback.onLRReverse(mLRReverse);
                                    }
                                }
                                break;
                            case 1281: // 依車型解析的 CAN 資料
                                // The payload layout depends on mCType and then on the model; most
                                // branches key on arg1, but models 244 and 151 and the mCType 1
                                // fallback key on arg2.
                                byte[] bs = (byte[])msg.obj;
                                if (mCType == 1) {
                                    if (mModel == 33 || mModel == 34 || mModel == 35 || mModel == 38 || mModel == 39) {
                                        switch (msg.arg1) {
                                            case 34:
                                                // toV22 doubles each raw byte, so 3 becomes level 6,
                                                // which setRRadar reports as 6 * 200 / 12 = 100.
                                                setRRadar(toV22(bs[0] & 0xff), toV22(bs[1] & 0xff), toV22(bs[2] & 0xff), toV22(bs[3] & 0xff));
                                                break;
                                            case 35:
                                                setFRadar(toV22(bs[0] & 0xff), toV22(bs[1] & 0xff), toV22(bs[2] & 0xff), toV22(bs[3] & 0xff));
                                                break;
                                            case 36:
                                                setDoor2(bs[0] & 0xf8);
                                                break;
                                            case 41:
                                                // bs[1] is a signed byte, so shifting it keeps its
                                                // sign: bytes {0x10, 0xFF} give 0x10 | (-1 << 8) =
                                                // -240, a 16-bit signed reading.
                                                setSW5(bs[0] & 0xff | bs[1] << 8);
                                                break;
                                        }
                                    }
                                    else if (mModel == 244) {
                                        switch (msg.arg2) {
                                            case 40:
                                                setDoor4(bs[0] & 0xff);
                                                break;
                                            case 48:
                                                setSW1(bs[0] & 0xff | bs[1] << 8);
                                                break;
                                        }
                                    }
                                    else if (mModel != -1 && msg.arg2 == 50 && bs[0] == 0) {
                                        setRRadar(toV1(bs[2] & 0xff, bs[1] & 0xff), toV1(bs[3] & 0xff, bs[1] & 0xff), toV1(bs[4] & 0xff, bs[1] & 0xff), toV1(bs[5] & 0xff, bs[1] & 0xff));
                                    }
                                }
                                else if (mCType == 2) {
                                    if (mModel == 181) {
                                        int sw;
                                        switch (msg.arg1) {
                                            case 8:
                                                setDoor1(bs[0] & 0xf8);
                                                break;
                                            case 28:
                                                setRRadar(bs[0] & 0xff, bs[1] & 0xff, bs[2] & 0xff, bs[3] & 0xff);
                                                break;
                                            case 36:
                                                // Sign-magnitude byte: the low 7 bits hold the size
                                                // and bit 7 the sign, so 0x85 gives -5.
                                                sw = bs[0] & 0x7f;
                                                if ((bs[0] & 0x80) == 0x80) {
                                                    sw = -sw;
                                                }
                                                setSW6(sw);
                                                break;
                                        }
                                    }
                                    else if (mModel == 149) {
                                        switch (msg.arg1) {
                                            case 20:
                                                setDoor1(bs[0] & 0xf8);
                                                break;
                                        }
                                    }
                                    else if (mModel == 151) {
                                        switch (msg.arg2) {
                                            case 208:
                                                setDoor3(bs[0] & 0x1f);
                                                break;
                                        }
                                    }
                                    else if (mModel != -1) {
                                        switch (msg.arg1) {
                                            case 50:
                                            case 66:
                                                // Only sub-type 2 frames carry radar here; byte 2
                                                // feeds both middle sensors.
                                                if (bs[0] == 2) {
                                                    switch (msg.arg1) {
                                                        case 50:
                                                            setRRadar(toV2(bs[1] & 0xff), toV2(bs[2] & 0xff), toV2(bs[2] & 0xff), toV2(bs[3] & 0xff));
                                                            break;
                                                        case 66:
                                                            setFRadar(toV2(bs[1] & 0xff), toV2(bs[2] & 0xff), toV2(bs[2] & 0xff), toV2(bs[3] & 0xff));
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 56:
                                                setDoor1(bs[0] & 0xf8);
                                                break;
                                        }
                                    }
                                }
                                else {
                                    if (mModel == 150 || mModel == 153) {
                                        switch (msg.arg1) {
                                            case 50:
                                                // One frame holds both sides: bytes 1 to 3 are rear
                                                // and bytes 4 to 6 are front, with the middle byte
                                                // of each used twice.
                                                if (bs[0] == 2) {
                                                    setRRadar(toV2(bs[1] & 0xff), toV2(bs[2] & 0xff), toV2(bs[2] & 0xff), toV2(bs[3] & 0xff));
                                                    setFRadar(toV2(bs[4] & 0xff), toV2(bs[5] & 0xff), toV2(bs[5] & 0xff), toV2(bs[6] & 0xff));
                                                }
                                                break;
                                            case 56:
                                                setDoor1(bs[0] & 0xf8);
                                                break;
                                        }
                                    }
                                    else if (mModel == 48) {
                                        switch (msg.arg1) {
                                            case 30: // radar
                                                // Rear levels are taken only when bit 7 of byte 4 is
                                                // set.
                                                if ((bs[4] & 0x80) == 0x80) {
                                                    setRRadar(bs[0] & 0xff, bs[1] & 0xff, bs[2] & 0xff, bs[3] & 0xff);
                                                }
                                                break;
                                            case 36: // door
                                                setDoor2(bs[0] & 0xf8);
                                                break;
                                            case 41: // angle
                                                // Bit 3 of byte 1 is the sign of a 12-bit value, and
                                                // filling the top nibble sign-extends it: bytes
                                                // {0x00, 0x0F} become 0 | (-1 << 8) = -256, which
                                                // setSW7 turns into 70 and an angle of 552.
                                                if ((bs[1] & 0x08) == 0x08) {
                                                    bs[1] |= 0xf0;
                                                }
                                                setSW7(bs[0] & 0xff | bs[1] << 8);
                                                break;
                                        }
                                    }
                                    else if (mModel == 33 || mModel == 34 || mModel == 35 || mModel == 38 || mModel == 39) {
                                        switch (msg.arg1) {
                                            case 34:
                                                setRRadar(toV22(bs[0] & 0xff), toV22(bs[1] & 0xff), toV22(bs[2] & 0xff), toV22(bs[3] & 0xff));
                                                break;
                                            case 35:
                                                setFRadar(toV22(bs[0] & 0xff), toV22(bs[1] & 0xff), toV22(bs[2] & 0xff), toV22(bs[3] & 0xff));
                                                break;
                                            case 36:
                                                setDoor2(bs[0] & 0xf8);
                                                break;
                                            case 41:
                                                setSW5(bs[0] & 0xff | bs[1] << 8);
                                                break;
                                        }
                                    }
                                    else if (mModel != -1) {
                                        switch (msg.arg1) {
                                            case 34:
                                                // Models 17 and 22 send raw distances, which toV11
                                                // buckets into levels 1 to 11; other models send
                                                // levels directly.
                                                if (mModel == 17 || mModel == 22) {
                                                    setRRadar(toV11(bs[0] & 0xff), toV11(bs[1] & 0xff), toV11(bs[2] & 0xff), toV11(bs[3] & 0xff));
                                                }
                                                else {
                                                    setRRadar(bs[0] & 0xff, bs[1] & 0xff, bs[2] & 0xff, bs[3] & 0xff);
                                                }
                                                break;
                                            case 35:
                                                if (mModel == 17 || mModel == 22) {
                                                    setFRadar(toV11(bs[0] & 0xff), toV11(bs[1] & 0xff), toV11(bs[2] & 0xff), toV11(bs[3] & 0xff));
                                                }
                                                else {
                                                    setFRadar(bs[0] & 0xff, bs[1] & 0xff, bs[2] & 0xff, bs[3] & 0xff);
                                                }
                                                break;
                                            case 36:
                                                if (mModel == 16 || mModel == 18 || mModel == 19) {
                                                    setDoor3(bs[1] & 0x3f);
                                                }
                                                else if (mModel == 17 || mModel == 22) {
                                                    // For these models, bit 0 of byte 0 must be set for
                                                    // the door bits to count; otherwise every door is
                                                    // reported closed. The 0xfc mask also keeps the
                                                    // trunk bit.
                                                    if ((bs[0] & 0x01) == 0x01) {
                                                        setDoor2(bs[0] & 0xfc);
                                                    }
                                                    else {
                                                        setDoor2(0);
                                                    }
                                                }
                                                else {
                                                    setDoor2(bs[0] & 0xf8);
                                                }
                                                break;
                                            case 38:
                                                if (mModel == 16 || mModel == 18) {
                                                    setSW3(bs[0] & 0xff | bs[1] << 8);
                                                }
                                                else if (mModel == 19) {
                                                    setSW4(bs[0] & 0xff | bs[1] << 8);
                                                }
                                                else if (mModel == 128 || mModel == 134) {
                                                    setSW8(bs[0] & 0xff | bs[1] << 8);
                                                }
                                                break;
                                            case 41:
                                                if (mModel == 17 || mModel == 22) {
                                                    setSW2(bs[0] & 0xff | bs[1] << 8);
                                                }
                                                break;
                                            case 65:
                                                // Door data is taken here only from frames whose
                                                // first byte is 1.
                                                if (bs[0] == 1) {
                                                    if (mModel == 16 || mModel == 18 || mModel == 19) {
                                                        setDoor3(bs[1] & 0x1f);
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                }
                                break;
                            case 1285: // 車門
                                // The first byte follows the setDoor2 bit layout.
                                setDoor2(((byte[]) msg.obj)[0] & 0xf8);
                                break;
                            case 1286: // 方向盤
                                bs = (byte[])msg.obj;
                                // Two signed 16-bit values, the current reading and its full
                                // scale, are passed to the ratio form of setSW.
                                setSW(bs[0] & 0xff | bs[1] << 8, bs[2] & 0xff | bs[3] << 8);
                                break;
                            case 1287: // 雷達
                                bs = (byte[])msg.obj;
                                // Byte 4 is the scale for rear bytes 0 to 3, and byte 9 is the
                                // scale for front bytes 5 to 8; toV maps each byte onto levels 1
                                // to 11.
                                setRRadar(toV(bs[0] & 0xff, bs[4] & 0xff), toV(bs[1] & 0xff, bs[4] & 0xff), toV(bs[2] & 0xff, bs[4] & 0xff), toV(bs[3] & 0xff, bs[4] & 0xff));
                                setFRadar(toV(bs[5] & 0xff, bs[9] & 0xff), toV(bs[6] & 0xff, bs[9] & 0xff), toV(bs[7] & 0xff, bs[9] & 0xff), toV(bs[8] & 0xff, bs[9] & 0xff));
                                break;
                            case 1291: // mcu speed & cycle
                                int speed = msg.arg1;
                                int cycle = msg.arg2;
                                // 65535 is skipped as no reading.
                                if (mMCUSpeedEn && speed != 65535) {
                                    // Learning runs only with GPS enabled, no forced mode, the
                                    // flag not yet learned, and GPS above 72 m/s. The ratio must
                                    // fall between 324 and 425: a speed of 27000 at 75 m/s gives
                                    // 360 and counts, and after five such samples the flag is set
                                    // and persisted.
                                    if (mGpsEn && mSpeedForce == 0 && mCheckMCUSpeed == 0 && mGpsSpeed > 72) {
                                        float rate = speed / mGpsSpeed;
                                        if (rate > 324.0f && rate < 425.0f) {
                                            if (++mMCUSpeedCount >= MCU_SPEED_COUNT) {
                                                mCheckMCUSpeed = 1;
                                                saveCheckMCUSpeed();
                                            }
                                        }
                                    }
                                    if (mSpeedForce == 1 || mCheckMCUSpeed == 1) {
                                        // The reported speed is the raw value divided by 100, so
                                        // 27000 becomes 270; nothing is reported until the check
                                        // passes, unless the mode is forced.
                                        mCallback.onMCU(speed / 100, cycle);
                                    }
                                }
                                break;
                            case 34055: // 雷達，僅在沒有單片機雷達資料時使用
                                bs = (byte[])msg.obj;
                                // Fallback radar is used for a side only while the MCU path last
                                // reported all zeros for that side, and it never changes those
                                // flags.
                                if (!mMcuRRadar) {
                                    setRRadars(toV(bs[0] & 0xff, bs[4] & 0xff), toV(bs[1] & 0xff, bs[4] & 0xff), toV(bs[2] & 0xff, bs[4] & 0xff), toV(bs[3] & 0xff, bs[4] & 0xff));
                                }
                                if (!mMcuFRadar) {
                                    setFRadars(toV(bs[5] & 0xff, bs[9] & 0xff), toV(bs[6] & 0xff, bs[9] & 0xff), toV(bs[7] & 0xff, bs[9] & 0xff), toV(bs[8] & 0xff, bs[9] & 0xff));
                                }
                                break;
                        }
                    }
                    catch (Exception e) {
                        // Any decoding error, such as a short payload or an unexpected object
                        // type, is logged with the message ids instead of escaping the handler.
                        Log.e(TAG, Log.getStackTraceString(e) + "what=" + msg.what + "arg1=" + msg.arg1 + "arg2=" + msg.arg2);
                    }
                }
            };
            mTWUtil.addHandler(TAG, mHandler);
            if (mModel == -1) {
                // Requests the model only while it is unknown; the reply arrives as message 266
                // and is parsed in the handler.
                mTWUtil.write(266, 0xff);
            }
            result = true;
        } while (false);
        return result;
    }

    public void onDestroy() {
        if (mTWUtil != null) {
            // The handler is unregistered under TAG before the channel is closed.
            mTWUtil.removeHandler(TAG);
            mTWUtil.close(true);
            mTWUtil = null;
            mHandler = null;
            // closeGps needs mContext, so it must run before mContext is cleared.
            closeGps();
            mContext = null;
            mCallback = null;
            mGpsEn = false;
        }
    }

    public void onPause() {
        mMCUSpeedEn = false;
        if (mTWUtil != null) {
            // Writing 0 to message 1291 sends the same mode value that onResume sends for MCU
            // speed off, matching the cleared flag.
            mTWUtil.write(1291, 0);
        }
        closeGps();
    }

    public boolean onResume(int mcuSpeedEn) {
        // Uses the maximum tolerance of 10.
        return onResume(mcuSpeedEn, 10);
    }

    private void openGps() {
        // A non-null listener means openGps has already run. The listener is kept even when GPS
        // was disabled or the request threw, so later calls do nothing until closeGps clears it.
        if (mLocationListener == null) {
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mGpsSpeed = location.getSpeed();
                    // GPS speed is reported except when MCU speed is both enabled and forced; the
                    // cast truncates, so 13.9 m/s becomes 13.
                    if (!mMCUSpeedEn || mSpeedForce != 1) {
                        mCallback.onGps((int) mGpsSpeed);
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            };
            LocationManager lm;
            try {
                lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Zero minimum time and distance ask for every fix. Nothing is requested if
                    // the GPS provider is off at this moment, and any exception is swallowed.
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                }
            }
            catch (Exception e) {
            }
        }
    }

    private void closeGps() {
        if (mLocationListener != null) {
            LocationManager lm;
            try {
                lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
                // Exceptions are ignored, so the listener is still cleared afterwards.
                lm.removeUpdates(mLocationListener);
            }
            catch (Exception e) {
            }
            mLocationListener = null;
        }
    }

    /**
     * @param mcuSpeedEn 0 ~ 3，bit 0 為 1 時，可獲得 MCU 車速和週期；255 時重新送出目前的倒車狀態。
     * @param tolerance 最大值 10。
     * @return 是否成功啟動
     */
    public boolean onResume(int mcuSpeedEn, int tolerance) {
        boolean result = false;
        do {
        	// 255 is a refresh request: it reloads the learned flag, sends 255 on message 1291 and
        	// replays the cached reverse states. It succeeds even when the channel is closed.
        	if (mcuSpeedEn == 255) {
                result = true;
                if (mGpsEn) {
                    // Each restore counts toward the 100-restore expiry in restorCheckMCUSpeed.
                    mCheckMCUSpeed = restorCheckMCUSpeed();
                }
                if (mTWUtil != null) {
                    mTWUtil.write(1291, 255);
                    mCallback.onReverse(mReverse);
                    mCallback.onLRReverse(mLRReverse);
                }
        		break;
        	}
            // Rejects modes outside 0 to 3 and tolerances above 10 without changing any state.
            if (!(mcuSpeedEn >= 0 && mcuSpeedEn <= 3 && tolerance <= 10)) {
                break;
            }
            if ((mcuSpeedEn & 0x1) == 1) {
                mMCUSpeedEn = true;
                // A flag already learned in memory is not reloaded, so the restore counter
                // advances only while the flag is still 0.
                if (mGpsEn && mCheckMCUSpeed == 0) {
                    mCheckMCUSpeed = restorCheckMCUSpeed();
                }
            }
            else {
                mMCUSpeedEn = false;
            }
            if (mTWUtil != null) {
                // Passes both the mode bits and the tolerance through on message 1291.
                mTWUtil.write(1291, mcuSpeedEn, tolerance);
            }
            result = true;
            // Re-read on every resume, so changes to the property apply without recreating the
            // object.
            mSpeedForce = SystemProperties.getInt("persist.can.speed", 0);
            // GPS is needed unless MCU speed is both enabled and forced: mode 1 with
            // persist.can.speed at 1 leaves GPS off, while mode 2 turns it on.
            if (mGpsEn && (!mMCUSpeedEn || mSpeedForce != 1)) {
                openGps();
            }
        } while (false);
        return result;
    }

    /**
     * Returns the stored flag and counts the restore. Once the count has reached 100, it clears
     * both keys and returns 0, so a flag not re-saved within 100 restores must be learned again;
     * commit writes synchronously.
     */
    private int restorCheckMCUSpeed() {
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        int checkMCUSpeed = settings.getInt(CHECK, 0);
        int count = settings.getInt(CHECK_COUNT, 0);
        if (count < 100) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(CHECK_COUNT, ++count);
            editor.commit();
        }
        else {
            checkMCUSpeed = 0;
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(CHECK, 0);
            editor.putInt(CHECK_COUNT, 0);
            editor.commit();
        }
        return checkMCUSpeed;
    }
    /**
     * Stores the flag and resets the restore count to 0, which restarts the 100-restore window.
     */
    private void saveCheckMCUSpeed() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt(CHECK, mCheckMCUSpeed);
        editor.putInt(CHECK_COUNT, 0);
        editor.commit();
    }

    /**
     * The SYSTEM_DOOR bits work as follows: 0x01 swaps front left and right, 0x02 swaps rear left
     * and right, 0x04 exchanges front and rear on the left side, and 0x08 does the same on the
     * right. The side exchanges apply after the front/rear swaps, so with 0x05 the front-left slot
     * receives the rear-left input and the rear-left slot the front-right input.
     */
    private void setDoor(boolean frontLeft, boolean frontRight, boolean backLeft, boolean backRight, boolean bonnet, boolean trunk) {
        // SYSTEM_DOOR 的各 bit 決定車門訊號是否對調
        int door = Settings.System.getInt(mContext.getContentResolver(), "SYSTEM_DOOR", 0);
        boolean swapFront = (door & 0x01) == 0x01;
        boolean swapBack = (door & 0x02) == 0x02;
        boolean swapLeft = (door & 0x04) == 0x04;
        boolean swapRight = (door & 0x08) == 0x08;
        boolean left = swapFront ? frontRight : frontLeft;
        boolean right = swapFront ? frontLeft : frontRight;
        boolean left2 = swapBack ? backRight : backLeft;
        boolean right2 = swapBack ? backLeft : backRight;
        mCallback.onDoor(swapLeft ? left2 : left
                       , swapRight ? right2 : right
                       , swapLeft ? left : left2
                       , swapRight ? right : right2
                       , bonnet
                       , trunk);
    }
    /**
     * Bit 7 is front left, 6 front right, 5 rear left, 4 rear right, 3 bonnet and 2 trunk.
     */
    private void setDoor1(int door) {
        setDoor((door & 0x80) == 0x80, (door & 0x40) == 0x40, (door & 0x20) == 0x20, (door & 0x10) == 0x10, (door & 0x08) == 0x08, (door & 0x04) == 0x04);
    }
    /**
     * Uses the same bits as setDoor1 except that the left and right door bits trade places: bit 6
     * is front left, 7 front right, 4 rear left and 5 rear right.
     */
    private void setDoor2(int door) {
        setDoor((door & 0x40) == 0x40, (door & 0x80) == 0x80, (door & 0x10) == 0x10, (door & 0x20) == 0x20, (door & 0x08) == 0x08, (door & 0x04) == 0x04);
    }
    /**
     * Bits 0 to 5 are, in order, front left, front right, rear left, rear right, bonnet and trunk.
     */
    private void setDoor3(int door) {
        setDoor((door & 0x01) == 0x01, (door & 0x02) == 0x02, (door & 0x04) == 0x04, (door & 0x08) == 0x08, (door & 0x10) == 0x10, (door & 0x20) == 0x20);
    }
    /**
     * Bits 7 to 4 give front right, front left, rear right and rear left, and bit 3 the bonnet.
     * Bit 0 also sets front left, and bit 1 sets front right only while neither rear bit is set;
     * trunk is always passed as false.
     */
    private void setDoor4(int door) {
        boolean frontRight = (door & 0x80) == 0x80;
        boolean frontLeft = (door & 0x40) == 0x40;
        boolean backRight = (door & 0x20) == 0x20;
        boolean backLeft = (door & 0x10) == 0x10;
        frontLeft = frontLeft || (door & 0x01) == 0x01;
        frontRight = frontRight || !(backLeft || backRight) && (door & 0x02) == 0x02;
        setDoor(frontLeft, frontRight, backLeft, backRight, (door & 0x08) == 0x08, false);
    }
    /**
     * setSW1 to setSW8 share one shape: divide the raw reading by a per-model scale (a negative
     * scale inverts direction), truncate, add 240 and clamp to 0..480 before setSW(int). For
     * setSW1, 810 gives -20 + 240 = 220, which becomes an angle of 65.
     */
    private void setSW1(int value) {
        value = (int)(value / -40.5) + 240;
        if (value > 480) {
            value = 480;
        }
        else if (value < 0) {
            value = 0;
        }
        setSW(value);
    }

    private void setSW2(int value) {
        value = (int)(value / -82.6) + 240;
        if (value > 480) {
            value = 480;
        }
        else if (value < 0) {
            value = 0;
        }
        setSW(value);
    }

    private void setSW3(int value) {
        // The truncation happens before the offset, so a small reading such as 100 / 52.2 = 1.9
        // moves the value by only 1.
        value = (int)(value / 52.2) + 240;
        if (value > 480) {
            value = 480;
        }
        else if (value < 0) {
            value = 0;
        }
        setSW(value);
    }

    private void setSW4(int value) {
        // For example, 110 / 2.2 = 50 gives 290, which setSW(int) turns into an angle of -162.
        value = (int)(value / 2.2) + 240;
        if (value > 480) {
            value = 480;
        }
        else if (value < 0) {
            value = 0;
        }
        setSW(value);
    }

    private void setSW5(int value) {
        value = (int)(value / -19.2) + 240;
        if (value > 480) {
            value = 480;
        }
        else if (value < 0) {
            value = 0;
        }
        setSW(value);
    }

    private void setSW6(int value) {
        // Dividing by 0.2 multiplies by 5, so -5 becomes 215 and an angle of 81.
        value = (int)(value / 0.2) + 240;
        if (value > 480) {
            value = 480;
        }
        else if (value < 0) {
            value = 0;
        }
        setSW(value);
    }

    private void setSW7(int value) {
        value = (int)(value / 1.5) + 240;
        if (value > 480) {
            value = 480;
        }
        else if (value < 0) {
            value = 0;
        }
        setSW(value);
    }

    private void setSW8(int value) {
        value = (int)(value / 32.5) + 240;
        if (value > 480) {
            value = 480;
        }
        else if (value < 0) {
            value = 0;
        }
        setSW(value);
    }

    /**
     * Ratio form, in which mair is the full scale: msoft 100 of mair 400 gives 240 - 60 = 180 and
     * an angle of 195, so the angle is about msoft * 780 / mair, clamped to ±780. An mair of 0
     * throws ArithmeticException, which the handler's catch logs.
     */
    private void setSW(int msoft, int mair) {
        int value = -msoft * 240 / mair + 240;
        if (value > 480) {
            value = 480;
        }
        else if (value < 0) {
            value = 0;
        }
        setSW(value);
    }

    /**
     * Maps 0..480 to +780..-780, with 240 as the centre (0): 0 gives 780 and 480 gives -780.
     */
    private void setSW(int value) {
        mCallback.onAngle(-(value - 240) * 780 / 240);
    }

    /**
     * Last reverse and left/right reverse values; both start at 0 and are replayed by
     * onResume(255).
     */
    private int mReverse = 0, mLRReverse = 0;
    /**
     * A v below the bound m becomes v + 1, so a raw 0 still counts as level 1; at or above m it
     * becomes 0, meaning no reading.
     */
    private int toV1(int v, int m) {
        return v < m ? v + 1 : 0;
    }
    /**
     * Raw 0 to 4 maps to 2, 4, 6, 8 and 10; 5 and above give 0, no reading.
     */
    private int toV2(int v) {
        return v >= 5 ? 0 : (v + 1) << 1;
    }
    /**
     * Doubles the raw level; 0 stays 0, so "no reading" is preserved.
     */
    private int toV22(int v) {
        return (v << 1);
    }
    /**
     * Scales v against the full scale m onto 1..11: v 5 with m 10 gives 5 * 11 / 10 + 1 = 6. A v
     * at or above m gives 0, which also covers m = 0 without dividing.
     */
    private int toV(int v, int m) {
        return v < m ? (v * 11 / m + 1) : 0;
    }
    /**
     * Buckets a raw distance into steps of 15: 0 and 1 to 15 give 1, 16 gives 2, 165 gives 11, and
     * anything above 165 gives 0.
     */
    private int toV11(int v) {
        if (v == 0) {
            return 1;
        }
        else if (v > 165) {
            return 0;
        }
        else {
            return (v - 1) / 15 + 1;
        }
    }
    /**
     * Level 0 becomes 255 (invalid) and other levels are scaled by 200 / 12, so 6 gives 100 and 11
     * gives 183. A nonzero persist.can.radar or persist.can.fradar blanks the whole front array.
     */
    private void setFRadar(int fl, int fi, int fr, int fr1) {
        if (SystemProperties.getInt("persist.can.radar", 0) != 0 || SystemProperties.getInt("persist.can.fradar", 0) != 0) {
            mCallback.onFRadar(255, 255, 255, 255);
            mMcuFRadar = false;
        }
        else {
            mCallback.onFRadar(
                    fl == 0 ? 255 : fl * 200 / 12
                    , fi == 0 ? 255 : fi * 200 / 12
                    , fr == 0 ? 255 : fr * 200 / 12
                    , fr1 == 0 ? 255 : fr1 * 200 / 12);
            // Records whether MCU front radar is active, so that 34055 frames defer to it.
            if (fl == 0 && fi == 0 && fr == 0 && fr1 == 0) {
                mMcuFRadar = false;
            }
            else {
                mMcuFRadar = true;
            }
        }
    }

    /**
     * Uses the same scaling as setFRadar, but only persist.can.radar blanks the rear; mMcuRRadar
     * is cleared when radar is disabled or every level is 0.
     */
    private void setRRadar(int rl, int ri, int rr, int rr1) {
        if (SystemProperties.getInt("persist.can.radar", 0) != 0) {
            mCallback.onRRadar(255, 255, 255, 255);
            mMcuRRadar = false;
        }
        else {
            mCallback.onRRadar(
                    rl == 0 ? 255 : (rl * 200 / 12)
                    , ri == 0 ? 255 : (ri * 200 / 12)
                    , rr == 0 ? 255 : (rr * 200 / 12)
                    , rr1 == 0 ? 255 : (rr1 * 200 / 12));
            if (rl == 0 && ri == 0 && rr == 0 && rr1 == 0) {
                mMcuRRadar = false;
            }
            else {
                mMcuRRadar = true;
            }
        }
    }

    /**
     * Variant used for the 34055 fallback: same scaling and property checks as setFRadar, but it
     * leaves mMcuFRadar alone, so fallback data cannot mark the MCU radar as active.
     */
    private void setFRadars(int fl, int fi, int fr, int fr1) {
        if (SystemProperties.getInt("persist.can.radar", 0) != 0 || SystemProperties.getInt("persist.can.fradar", 0) != 0) {
            mCallback.onFRadar(255, 255, 255, 255);
        }
        else {
            mCallback.onFRadar(
                    fl == 0 ? 255 : fl * 200 / 12
                    , fi == 0 ? 255 : fi * 200 / 12
                    , fr == 0 ? 255 : fr * 200 / 12
                    , fr1 == 0 ? 255 : fr1 * 200 / 12);
        }
    }

    /**
     * Rear counterpart of setFRadars; it uses the same scaling as setRRadar and leaves mMcuRRadar
     * untouched.
     */
    private void setRRadars(int rl, int ri, int rr, int rr1) {
        if (SystemProperties.getInt("persist.can.radar", 0) != 0) {
            mCallback.onRRadar(255, 255, 255, 255);
        }
        else {
            mCallback.onRRadar(
                    rl == 0 ? 255 : (rl * 200 / 12)
                    , ri == 0 ? 255 : (ri * 200 / 12)
                    , rr == 0 ? 255 : (rr * 200 / 12)
                    , rr1 == 0 ? 255 : (rr1 * 200 / 12));
        }
    }
}
