/*
 * Runs each camera frame through the ADAS library on a background handler thread and turns the
 * results into warnings. process() stores the frame in the shared BaseModel fields and posts
 * mAdasRunnable. The runnable converts NV21 to a 320x160 BGR image, calls Process, forwards the
 * result to the bound service, and then raises at most one throttled lane, car or stop-go warning.
 * That warning is sent as a broadcast plus a sound, and the result is finally passed to whichever
 * preview fragment owns this model.
 */
package com.tw.ixnovia.adas;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.drarilio.adasIntegration.KyAdasInterface;
import com.drarilio.adasIntegration.data.KyEventData;
import com.drarilio.adasIntegration.data.KyInfo;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.ui.fragment.PreviewFragment;
import com.tw.ixnovia.ui.fragment.QzAlonePreviewFragment;

import java.util.concurrent.locks.ReentrantLock;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class AdasModel extends BaseModel {

    private static final String TAG = "AdasModel";

    /**
     * Static, so getLock() hands every caller and every AdasModel instance the same lock.
     */
    private static ReentrantLock lock = new ReentrantLock();
    private int mPcwResult;
    private int mStopGoResult;
    private float mAdasSpeed;
    private String ADAS_WARNING_LANE = "quamedex.intent.action.ADAS_WARNING_LANE";
    private String ADAS_WARNING_CAR = "quamedex.intent.action.ADAS_WARNING_CAR";
    private String ADAS_WARNING_STOPGO = "quamedex.intent.action.ADAS_WARNING_STOPGO";
    /**
     * Time of the last warning of any type. All three warning branches read and reset it, so
     * together they share one 3000 ms gap.
     */
    private long warningInterval = 0;
    private static final int INTERVAL = 3000;
    private long mFcwInterval = 0;
    private long mPcwInterval = 0;
    private long mStopGoInterval = 0;
    private long mLeftTime, mRightTime;

    /**
     * Masks tested against ret2.algoWarnType; a warning matches only when all of its mask bits are
     * set.
     */
    private byte ldw_l = 0x08;    //left
    private byte ldw_r = 0x10;    //right
    private byte fcw_w = 0x01;    //front
    private int stopgo_w = 0x400;
    private int vir_bumper_w = 0x1000;

    /**
     * Must match the img_width/img_height set in AdasInterfaceImp, because the library is given an
     * image of exactly this size.
     */
    private int netw = 320;
    private int neth = 160;
    private Fragment mFragment;
    /**
     * Set by callers. The runnable resets it to 0 once the tracked left or right time is more than
     * 1300 ms old.
     */
    public int mSignalLamp = 0;
    private AdasService.Stub adasAidlService;
    private Context mContext = DVRApplication.getInstance();
    private Boolean yuvHalf = false;

    public AdasModel(Fragment fragment) {
        super("AdasModelThread");
        mFragment = fragment;
    }

    @Override
    public void process(byte[] buffer, int width, int height, int channel) {
        process(buffer, width, height, channel, false);

    }

    /**
     * Frames are dropped until an AdasInterfaceImp is set and setRunning(true) is called, and
     * again after release() nulls the handler. The runnable reads the stored fields when it runs,
     * not when it is posted.
     */
    public void process(byte[] buffer, int width, int height, int channel, Boolean yuvHalf) {
        if (mAdasInterfaceImp == null || !mRunning || null == mHandler) {
            return;
        }
        mBuffer = buffer;
        mWidth = width;
        mHeight = height;
        mChannel = channel;
        this.yuvHalf = yuvHalf;
        mHandler.post(mAdasRunnable);
    }

    public void setSignalLamp(int lamp) {
        mSignalLamp = lamp;
    }

    /**
     * Clears the other side's time, so only the most recent side is timed.
     */
    public void setRightTime(long time) {
        mRightTime = time;
        mLeftTime = 0;
    }

    public void setLeftTime(long time) {
        mLeftTime = time;
        mRightTime = 0;
    }

    public void setSpeed(float speed) {
        mAdasSpeed = speed;
    }

    public float getCurrentSpeed() {
        return mAdasSpeed;
    }

    public void setAdasSwitch(boolean open) {
        mAdasInterfaceImp.setAdasEnable(open);
    }

    /**
     * Runs on the handler thread, so detection, broadcasts and sounds are done off the caller's
     * thread.
     */
    private Runnable mAdasRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: with setLeftTime(10000) and a run at elapsed time 11400, 1400 > 1300, so
            // the lamp is cleared.
            if ((mLeftTime != 0 && SystemClock.elapsedRealtime() - mLeftTime > 1300)
                    || (mRightTime != 0 && SystemClock.elapsedRealtime() - mRightTime > 1300)) {
                mSignalLamp = 0;
            }
            // NV21 holds a full-height Y plane followed by interleaved VU at half height, so a
            // 1280x720 frame becomes a single-channel Mat of 1080 rows by 1280 columns.
            Mat mat = new Mat(mHeight + mHeight / 2, mWidth, CvType.CV_8UC1);
            mat.put(0, 0, mBuffer);
            Mat mat2 = new Mat();
            // In half mode only the left half of the width is kept after conversion to RGBA.
            if (yuvHalf) {
                Mat yuv422 = new Mat();
                Imgproc.cvtColor(mat, yuv422, Imgproc.COLOR_YUV2RGBA_NV21);
                mat2 = yuv422.submat(new Rect(0, 0, mWidth / 2, mHeight));
                yuv422.release();
                mat.release();
            } else {
                Imgproc.cvtColor(mat, mat2, Imgproc.COLOR_YUV2RGBA_NV21);
                Log.d(TAG, String.format("testProcess: mat is empty %b", mat2.empty()));
                mat.release();
            }
            if (!mat2.empty()) {
                KyAdasInterface instance = KyAdasInterface.getInstance();
                if (instance == null) return;
                // Reorders the channels to BGR and scales the image to netw x neth before taking
                // its native data address.
                Imgproc.cvtColor(mat2, mat2, Imgproc.COLOR_RGB2BGR);
                Imgproc.resize(mat2, mat2, new Size(netw, neth));
                long addr = mat2.dataAddr();

                KyInfo.ImageInfo imageInfo = new KyInfo.ImageInfo(netw, neth, addr);
                Log.d(TAG, String.format("imageInfo: w: %d, h: %d", netw, neth));
                // Image processing
                KyEventData.AlgoEventData ret2 = instance.Process(imageInfo);
                // The library reads pixels through addr, so mat2 is released only after Process
                // has returned.
                mat2.release();

                // The result is sent before the ret_code check, so the service gets every frame
                // that reaches Process. This is a direct call on the Stub object, not a binder
                // transaction.
                if (adasAidlService != null) {
                    try {
                        Log.d(TAG, "run:   adasAidlService.setAdasChange(new AdasBean(ret2));");
                        adasAidlService.setAdasChange(new AdasBean(ret2));
                    } catch (RemoteException e) {
                        Log.d(TAG, " adasAidlService.setAdasChange(new AdasBean(ret2)) RemoteException: " + e);
                    }
                }

                if (ret2 == null || ret2.ret_code != 0) {
                    return;
                }
                boolean adasWaringBroadcastOpen = DVRPreference.getInstance().getAdasWaringBroadcastOpen();
                String gmsVersion = SystemProperties.get("ro.com.google.gmsversion", "");
                // The else-if chain gives ldw priority over fcw and fcw over stop-go, so at most
                // one warning is raised per frame.
                if (((ret2.algoWarnType & ldw_l) == ldw_l) ||
                        ((ret2.algoWarnType & ldw_r) == ldw_r)) {//ldw
                    // A warning also needs a sound listener and the broadcast preference. Example:
                    // ldw fires at 5000 ms, and an fcw at 7000 ms is dropped because 2000 is not
                    // more than 3000.
                    if (mSoundListener != null
                            && SystemClock.elapsedRealtime() - warningInterval > INTERVAL
                            && adasWaringBroadcastOpen) {
                        Log.e("Warning","ldw warning");
                        warningInterval = SystemClock.elapsedRealtime();
                        Intent intent = new Intent();
                        intent.setAction(ADAS_WARNING_LANE);
                        // When both lane bits are set, the left side wins and STATUS_VALUE is 1.
                        if ((ret2.algoWarnType & ldw_l) == ldw_l)
                            intent.putExtra("STATUS_VALUE", 1);
                        else if ((ret2.algoWarnType & ldw_r) == ldw_r)
                            intent.putExtra("STATUS_VALUE", 2);
                        mContext.sendBroadcast(intent);
                        // The sound index depends on whether the gmsversion system property is
                        // empty: each warning type has one index for the empty case and another
                        // for the non-empty case.
                        if (TextUtils.isEmpty(gmsVersion))
                            mSoundListener.playSound(1);
                        else mSoundListener.playSound(4);
                    }
                } else if ((ret2.algoWarnType & fcw_w) == fcw_w) {//fcw
                    if (mSoundListener != null
                            && SystemClock.elapsedRealtime() - warningInterval > INTERVAL
                            && adasWaringBroadcastOpen) {
                        Log.e("Warning","fcw warning");
                        warningInterval = SystemClock.elapsedRealtime();
                        Intent intent = new Intent();
                        intent.setAction(ADAS_WARNING_CAR);
                        mContext.sendBroadcast(intent);
                        if (TextUtils.isEmpty(gmsVersion))
                            mSoundListener.playSound(2);
                        else mSoundListener.playSound(5);
                    }
                } else if ((ret2.algoWarnType & stopgo_w) == stopgo_w) {
                    if (mSoundListener != null
                            && SystemClock.elapsedRealtime() - warningInterval > INTERVAL
                            && adasWaringBroadcastOpen) {
                        Log.e("Warning","stopgo warning");
                        warningInterval = SystemClock.elapsedRealtime();
                        Intent intent = new Intent();
                        intent.setAction(ADAS_WARNING_STOPGO);
                        mContext.sendBroadcast(intent);
                        if (TextUtils.isEmpty(gmsVersion))
                            mSoundListener.playSound(0);
                        else
                            mSoundListener.playSound(3);
                    }
                }
                Log.d(TAG, "run: 1");
                // Only the first matching fragment type receives the result and the current speed;
                // any other fragment gets nothing.
                if (mFragment instanceof QzAlonePreviewFragment) {
                    Log.d(TAG, "run: 2");
                    ((QzAlonePreviewFragment) mFragment).setFrontView(ret2, mAdasSpeed);
                } else if (mFragment instanceof PreviewFragment) {
                    Log.d(TAG, "run: 3");
                    ((PreviewFragment) mFragment).setFrontView(ret2, mAdasSpeed);
                }
            }
        }
    };

    @Override
    public Runnable getRunnable() {
        return mAdasRunnable;
    }

    public static ReentrantLock getLock() {
        return lock;
    }

    /**
     * May be null, in which case results are not forwarded.
     */
    public void setService(AdasService.Stub adasAidlService) {
        this.adasAidlService = adasAidlService;
    }
}
