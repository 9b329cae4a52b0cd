/*
 * Runs ADAS on each camera frame on the base class's handler thread and turns the results into
 * warnings and overlay data. process stores the latest frame in shared fields and posts
 * mAdasRunnable. The runnable runs the engine and reads the lane, forward-collision, PCW and
 * stop-go results. For the lane, forward-collision and stop-go results it may send a broadcast and
 * play a sound, gated by one shared 3-second timestamp and a preference flag; the lane and
 * forward-collision checks also need config speed thresholds. It then fills one DrawInfo and
 * pushes it to the AIDL stub, if one is set, and to the preview fragment. Turn-signal values set
 * through setSignalLamp suppress lane warnings whose state equals them.
 */
package com.tw.ixnovia.adas_v7a;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.drarilio.data.AdasConfig;
import com.drarilio.data.DrawInfo;
import com.drarilio.data.FcwInfo;
import com.drarilio.data.LdwInfo;
import com.tw.ixnovia.adas.AdasBean;
import com.tw.ixnovia.adas.AdasService;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.ui.fragment.PreviewFragment;
import com.tw.ixnovia.ui.fragment.QzAlonePreviewFragment;

public class AdasModelV7a extends BaseModelV7a {
    private String ADAS_WARNING_LANE = "quamedex.intent.action.ADAS_WARNING_LANE";
    private String ADAS_WARNING_CAR = "quamedex.intent.action.ADAS_WARNING_CAR";
    private String ADAS_WARNING_STOPGO = "quamedex.intent.action.ADAS_WARNING_STOPGO";
    /**
     * A single instance, refilled in place every frame and handed to the fragment each time.
     */
    private DrawInfo mDrawInfo;
    private AdasConfig mAdasconfig;
    private LdwInfo mLdwResults;
    private FcwInfo mFcwResults;
    private float mAdasSpeed;
    private Fragment mFragment;
    private Context mContext;
    private int mStopGoResult;
    private int mPcwResult;
    /**
     * Timestamps compared against SystemClock.elapsedRealtime, so callers must pass values from
     * that clock. Zero means unset, and setting one side clears the other.
     */
    private long mRightTime;
    private long mLeftTime;
    /**
     * Time of the last warning of any kind. Because LDW, FCW and stop-go share it, any one warning
     * mutes all three for INTERVAL milliseconds.
     */
    private long warningInterval = 0;
    private AdasService.Stub adasAidlService;
    /**
     * Milliseconds between warnings, compared with differences of elapsedRealtime.
     */
    private static final int INTERVAL = 3000;
    private long mFcwInterval = 0;
    private long mPcwInterval = 0;
    private long mStopGoInterval = 0;
    /**
     * A lane state equal to this value does not warn; 0 suppresses neither state 1 nor state 2.
     */
    public int mSignalLamp = 0;

    private Runnable mAdasRunnable = new Runnable() {
        @Override
        public void run() {
            // && binds tighter than ||, so this reads as (left set and older than 1300 ms) or
            // (right set and older than 1300 ms). Example: left set at 10000 and now 11400 gives
            // 1400 > 1300, so the lamp resets to 0.
            if (mLeftTime != 0 && SystemClock.elapsedRealtime() - mLeftTime
                    > 1300 || mRightTime != 0 &&
                    SystemClock.elapsedRealtime() - mRightTime > 1300) {
                mSignalLamp = 0;
            }

            // Reads the frame fields as they are when the runnable runs. If process was called
            // again before then, the newer frame is the one used.
            mAdasInterfaceImp.adasProcess(mBuffer, mWidth, mHeight, mChannel, mAdasSpeed);
            mLdwResults = mAdasInterfaceImp.getLdwResults();
            mFcwResults = mAdasInterfaceImp.getFcwResults();
            mAdasconfig = mAdasInterfaceImp.getAdasConfig();
            mPcwResult = mAdasInterfaceImp.getPcwResult();
            boolean isWarningBroadcaseOpen = DVRPreference.getInstance().getAdasWaringBroadcastOpen();
            if (mLdwResults != null) {
                // Warns for lane state 1 or 2 when the lamp differs from that state, the speed is
                // strictly above LdwMinVelocity, and more than 3000 ms have passed. Example: state
                // 2, lamp 1, speed 60 against 45, last warning 3500 ms ago, so it warns.
                if (((mLdwResults.getState() == 1) && (mSignalLamp !=1) ||
                        ((mLdwResults.getState() == 2) && (mSignalLamp !=2))) && mSoundListener != null && mAdasconfig != null && mAdasSpeed > mAdasconfig.getLdwMinVelocity() &&
                        SystemClock.elapsedRealtime() - warningInterval > INTERVAL && isWarningBroadcaseOpen) {
                    Log.e("Warning", "ldw warning");
                    Intent adasIntent = new Intent();
                    adasIntent.setAction(ADAS_WARNING_LANE);
                    if (mLdwResults.getState() == 1) {
                        adasIntent.putExtra("STATUS_VALUE", 1);
                    } else if (mLdwResults.getState() == 2) {
                        adasIntent.putExtra("STATUS_VALUE", 2);
                    }
                    DVRApplication.getInstance().sendBroadcast(adasIntent);
                    warningInterval = SystemClock.elapsedRealtime();
                    // The sound id depends on whether this system property is empty: 1 when empty,
                    // 4 otherwise. FCW and stop-go below use 2/5 and 0/3 the same way.
                    if (TextUtils.isEmpty(SystemProperties.get("ro.com.google.gmsversion", ""))) {
                        mSoundListener.playSound(1);
                    } else {
                        mSoundListener.playSound(4);
                    }
                }
            }
            if (mFcwResults != null) {
                // Only state 3 warns. If LDW warned earlier in this same pass, warningInterval was
                // just reset, so FCW is skipped for this frame.
                if (mFcwResults.getState() == 3 && mSoundListener != null && mAdasconfig != null && mAdasSpeed > mAdasconfig.getFcwMinVelocity() &&
                        SystemClock.elapsedRealtime() - warningInterval > INTERVAL && isWarningBroadcaseOpen) {
                    warningInterval = SystemClock.elapsedRealtime();
                    Log.e("Warning", "fcw warning");
                    Intent adasIntent = new Intent();
                    adasIntent.setAction(ADAS_WARNING_CAR);
                    DVRApplication.getInstance().sendBroadcast(adasIntent);
                    if (TextUtils.isEmpty(SystemProperties.get("ro.com.google.gmsversion", ""))) {
                        mSoundListener.playSound(2);
                    } else {
                        mSoundListener.playSound(5);
                    }
                }
            }
            // Stop-go is queried from the engine again here, with no speed threshold or config
            // check.
            if (mAdasInterfaceImp.getStopGoResults() != 0) {
                if (mAdasInterfaceImp.getStopGoResults() == 1 && SystemClock.elapsedRealtime() - warningInterval > INTERVAL
                        && isWarningBroadcaseOpen&&mSoundListener!=null) {
                    warningInterval = SystemClock.elapsedRealtime();
                    Log.e("Warning", "stopgo warning");
                    Intent adasIntent = new Intent();
                    adasIntent.setAction(ADAS_WARNING_STOPGO);
                    DVRApplication.getInstance().sendBroadcast(adasIntent);
                    if (TextUtils.isEmpty(SystemProperties.get("ro.com.google.gmsversion", ""))) {
                        mSoundListener.playSound(0);
                    } else {
                        mSoundListener.playSound(3);
                    }
                }
            }


            // Filled even when results are null, so the overlay receives nulls for missing
            // results.
            mDrawInfo.setLdwResults(mLdwResults);
            mDrawInfo.setFcwResults(mFcwResults);
            mDrawInfo.setConfig(mAdasconfig);
            mDrawInfo.setSpeed(mAdasSpeed);
            // A RemoteException is swallowed so that a failing remote side does not stop the
            // fragment update below.
            if (adasAidlService != null) {
                try {
                    adasAidlService.setAdasChange(AdasBean.toAdasBean(mDrawInfo, mAdasInterfaceImp.getStopGoResults()));
                } catch (RemoteException e) {
                }
            }
            // setFrontView is called on the handler thread. Fragments of any other type get
            // nothing.
            if (mFragment instanceof QzAlonePreviewFragment) {
                ((QzAlonePreviewFragment) mFragment).setFrontView(mDrawInfo);
            } else if (mFragment instanceof PreviewFragment) {
                ((PreviewFragment) mFragment).setFrontView(mDrawInfo);
            }
        }
    };

    public void setSignalLamp(int signalLamp) {
        mSignalLamp = signalLamp;
    }

    public void setRightTime(long rightTime) {
        mRightTime = rightTime;
        mLeftTime = 0;
    }

    public void setLeftTime(long leftTime) {
        mLeftTime = leftTime;
        mRightTime = 0;
    }


    /**
     * The base constructor starts the thread; process does nothing until setAdasInterfaceImp and
     * setRunning(true) have been called.
     */
    public AdasModelV7a(Fragment fragment) {
        super("AdasModelThread");

        mFragment = fragment;

        mDrawInfo = new DrawInfo();
    }

    /**
     * Drops the frame unless the interface is set, running is true, and the handler still exists
     * (release nulls it). The buffer is kept by reference, not copied.
     */
    @Override
    public void process(byte[] buffer, int width, int height, int channel) {
        if (mAdasInterfaceImp == null || !mRunning || mHandler == null) {
            return;
        }

        mBuffer = buffer;
        mWidth = width;
        mHeight = height;
        mChannel = channel;

        mHandler.post(mAdasRunnable);
    }

    /**
     * Compared directly against the config's min-velocity values, so it must use the same units.
     */
    public void setSpeed(float adasSpeed) {
        mAdasSpeed = adasSpeed;
    }

    public float getCurrentSpeed(){
        return mAdasSpeed;
    }


    /**
     * Throws NullPointerException if setAdasInterfaceImp has not been called.
     */
    public void setAdasSwitch(boolean open) {
        mAdasInterfaceImp.setAdasEnable(open);
    }

    /**
     * Lets callers pass this runnable to release so its pending posts are removed.
     */
    @Override
    public Runnable getRunnable() {
        return mAdasRunnable;
    }

    public void setService(AdasService.Stub service) {
        this.adasAidlService = service;
    }

}
