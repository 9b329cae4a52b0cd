/*
 * Runs the ADAS detector on frame buffers on a background handler and turns what it reports into
 * alerts, a preview overlay and a service update. process stores the latest buffer in inherited
 * fields and posts the single mAdasRunnable to the inherited mHandler. The runnable passes the
 * buffer to the detector, whose callback reports warnings through getWarn and detection data
 * through getResult. Warnings share one 3 s throttle and, when voice is enabled, are broadcast and
 * voiced. Results are converted by High2NormalBaseDate for the AIDL service set through setService
 * and also handed, unconverted and with the speed from setSpeed, to the preview fragment.
 */
package com.tw.ixnovia.adashigh;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.drarilio.adasIntegration.data.KyBaseData;
import com.drarilio.adasIntegration.data.KyEventData;
import com.drarilio.algodata.AdasEventData;
import com.drarilio.algodata.BaseData;
import com.quamedex.Adas;
import com.quamedex.WarnType;
import com.tw.ixnovia.adas.AdasBean;
import com.tw.ixnovia.adas.AdasService;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.ui.fragment.PreviewFragment;
import com.tw.ixnovia.ui.fragment.QzAlonePreviewFragment;
import com.tw.ixnovia.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;

public class AdasModelHigh extends BaseModelHigh {
    private static final String TAG = "AdasModelHigh";
    /**
     * Turn-signal stamps in SystemClock.elapsedRealtime milliseconds; 0 means unset, and each
     * setter zeroes the other side, so at most one is nonzero after a setter call.
     */
    private long mLeftTime;
    private long mRightTime;
    /**
     * Last value from setSpeed, passed with every result to the fragment's setFrontView; it is not
     * read by the detector call.
     */
    private float mAdasSpeed;
    /**
     * Assigned after mAdasRunnable is built, which works because the callback reads it only when a
     * result arrives; getResult checks it with instanceof, so any other fragment type gets no
     * overlay.
     */
    private Fragment mFragment;
    /**
     * Broadcast actions sent on the application context, one per warning kind; VIR_BUMPER reuses
     * ADAS_WARNING_PED.
     */
    private final String ADAS_WARNING_LANE = "quamedex.intent.action.ADAS_WARNING_LANE";
    private final String ADAS_WARNING_CAR = "quamedex.intent.action.ADAS_WARNING_CAR";
    private final String ADAS_WARNING_STOPGO = "quamedex.intent.action.ADAS_WARNING_STOPGO";
    private final String ADAS_WARNING_PED = "quamedex.intent.action.ADAS_WARNING_PED";


    /**
     * The application instance rather than the fragment's context, so broadcasts do not depend on
     * the fragment being attached.
     */
    private Context mContext = DVRApplication.getInstance();

    /**
     * Reset to 0 by the runnable once the active turn stamp is older than 1300 ms; setSignalLamp
     * can set it again.
     */
    public int mSignalLamp = 0;

    /**
     * Minimum gap in milliseconds between any two voiced warnings, whatever their type.
     */
    private static final int INTERVAL = 3000;
    /**
     * elapsedRealtime of the last warning that passed the throttle; a single value shared by all
     * warning types, so an LDW at 10000 ms also blocks an FCW at 12500 ms (a 2500 ms gap), while a
     * PED at 13001 ms passes.
     */
    private long warningInterval = 0;

    private final Object mLock = new Object();
    /**
     * Stored on every process call; the detector call in mAdasRunnable passes a literal false
     * instead.
     */
    private Boolean yuvHalf = false;
    private Runnable mAdasRunnable;
    /**
     * Null until setService is called; getResult skips the service update while it is null.
     */
    private AdasService.Stub adasAidlService;

    /**
     * Builds the one runnable that mHandler runs for every frame; the fragment decides where
     * results are drawn.
     */
    public AdasModelHigh(Fragment fragment) {
        super("AdasModelThread");
        mAdasRunnable = new Runnable() {
            @Override
            public void run() {
                // Reset the turn signal once it has been idle for more than 1.3 s
                if ((mLeftTime != 0 && (SystemClock.elapsedRealtime() - mLeftTime) > 1300) ||
                        (mRightTime != 0 && (SystemClock.elapsedRealtime() - mRightTime) > 1300)) {
                    mSignalLamp = 0;
                }
                // Both values are read on every run, so preference and property changes apply from
                // the next frame without a restart.
                final boolean playWaringVoice = DVRPreference.getInstance().getAdasWaringBroadcastOpen();
                final String oversea = SystemProperties.get("ro.com.google.gmsversion", "");
                // mBuffer, mWidth and mHeight are read when the runnable runs, not when it was
                // posted, so if several posts queue up each run sees the most recent frame stored
                // by process.
                mAdasInterfaceImp.adas.getAdasEventResult(mBuffer, mWidth, mHeight, false, new Adas.WarnCallBack() {
                    @Override
                    public void getWarn(WarnType warnType) {
                        // Warning types without a case here produce no broadcast or sound.
                        switch (warnType) {
                            case LDW_L:
                            case LDW_R:
                                // Three gates must all pass: a sound listener is set, at least
                                // INTERVAL ms have passed since the last accepted warning, and
                                // voice is enabled. A warning that fails any gate is not broadcast
                                // either, and it does not move warningInterval.
                                if (mSoundListener != null && SystemClock.elapsedRealtime() - warningInterval > INTERVAL && playWaringVoice) {
                                    Log.e("Warning", "ldw warning");
                                    warningInterval = SystemClock.elapsedRealtime();
                                    Intent intent = new Intent();
                                    intent.setAction(ADAS_WARNING_LANE);
                                    // On the platforms Utils reports through isT527, isT733 or
                                    // isT537, one STATUS_VALUE of 3 is sent for both sides;
                                    // otherwise left sends 1 and right sends 2.
                                    if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
                                        intent.putExtra("STATUS_VALUE", 3);
                                    } else {
                                        if (warnType == WarnType.LDW_L) {
                                            intent.putExtra("STATUS_VALUE", 1);
                                        } else if (warnType == WarnType.LDW_R) {
                                            intent.putExtra("STATUS_VALUE", 2);
                                        }
                                    }
                                    mContext.sendBroadcast(intent);
                                    // The sound index depends only on whether
                                    // ro.com.google.gmsversion is empty: index 1 when it is empty,
                                    // 4 when it is set. FCW, STOP_GO and PED follow the same
                                    // pattern with their own pairs.
                                    if (TextUtils.isEmpty(oversea)) {
                                        mSoundListener.playSound(1);
                                    } else {
                                        mSoundListener.playSound(4);
                                    }
                                }
                                break;
                            case FCW:
                                if (mSoundListener != null && SystemClock.elapsedRealtime() - warningInterval > INTERVAL && playWaringVoice) {
                                    Log.e("Warning", "fcw warning");
                                    warningInterval = SystemClock.elapsedRealtime();
                                    Intent intent = new Intent();
                                    intent.setAction(ADAS_WARNING_CAR);
                                    mContext.sendBroadcast(intent);
                                    if (TextUtils.isEmpty(oversea)) {
                                        mSoundListener.playSound(2);
                                    } else {
                                        mSoundListener.playSound(5);
                                    }
                                }
                                break;
                            case STOP_GO:
                                if (mSoundListener != null && SystemClock.elapsedRealtime() - warningInterval > INTERVAL && playWaringVoice) {
                                    Log.e("Warning", "stopgo warning");
                                    warningInterval = SystemClock.elapsedRealtime();
                                    Intent intent = new Intent();
                                    intent.setAction(ADAS_WARNING_STOPGO);
                                    mContext.sendBroadcast(intent);
                                    if (TextUtils.isEmpty(oversea)) {
                                        mSoundListener.playSound(0);
                                    } else {
                                        mSoundListener.playSound(3);
                                    }
                                }
                                break;
                            case PED:
                                if (mSoundListener != null && SystemClock.elapsedRealtime() - warningInterval > INTERVAL && playWaringVoice) {
                                    Log.e("Warning", "ped warning");
                                    warningInterval = SystemClock.elapsedRealtime();
                                    Intent intent = new Intent();
                                    intent.setAction(ADAS_WARNING_PED);
                                    mContext.sendBroadcast(intent);
                                    if (TextUtils.isEmpty(oversea)) {
                                        mSoundListener.playSound(6);
                                    } else {
                                        mSoundListener.playSound(7);
                                    }
                                }
                                break;
                            // Unlike the other cases, VIR_BUMPER plays sound 8 whatever the
                            // property holds and shares the pedestrian broadcast action.
                            case VIR_BUMPER:
                                if (mSoundListener != null && SystemClock.elapsedRealtime() - warningInterval > INTERVAL && playWaringVoice) {
                                    Log.e("Warning", "vir_bumper warning");
                                    warningInterval = SystemClock.elapsedRealtime();
                                    Intent intent = new Intent();
                                    intent.setAction(ADAS_WARNING_PED);
                                    mContext.sendBroadcast(intent);
                                    mSoundListener.playSound(8);
                                }
                                break;
                        }
                    }

                    @Override
                    public void getResult(AdasEventData.AlgoEventData algoEventData) {
                        // The converted copy goes to the service before the fragment is updated; a
                        // RemoteException is only logged, so the fragment still gets its update.
                        if (adasAidlService != null) {
                            try {
                                // High2NormalBaseDate is run only while a service is set; without
                                // one no conversion is done.
                                KyEventData.AlgoEventData ret2 = High2NormalBaseDate(algoEventData);
                                Log.d(TAG, " adasAidlService.setAdasChange(new AdasBean(ret2)) RemoteException: " + ret2);
                                adasAidlService.setAdasChange(new AdasBean(ret2));
                            } catch (RemoteException e) {
                                Log.d(TAG, " adasAidlService.setAdasChange(new AdasBean(ret2)) RemoteException: " + e);
                            }
                        }
                        // QzAlonePreviewFragment is checked first, so it wins if a fragment
                        // matches both instanceof checks.
                        if (mFragment instanceof QzAlonePreviewFragment) {
                            ((QzAlonePreviewFragment) mFragment).setFrontView(algoEventData, mAdasSpeed);
                        } else if (mFragment instanceof PreviewFragment) {
                            ((PreviewFragment) mFragment).setFrontView(algoEventData, mAdasSpeed);
                        }
                    }
                });
            }
        };
        mFragment = fragment;
    }

    /**
     * The four-argument form always stores yuvHalf as false.
     */
    @Override
    public void process(byte[] buffer, int width, int height, int channel) {
        process(buffer, width, height, channel, false);
    }

    /**
     * Returns silently, dropping the frame, while the detector interface is missing, mRunning is
     * false or mHandler is null. Otherwise it overwrites the shared frame fields and queues one
     * more run.
     */
    public void process(byte[] buffer, int width, int height, int channel, Boolean yuvHalf) {
        if (mAdasInterfaceImp == null)
            return;
        if (!mRunning)
            return;
        if (mHandler == null)
            return;
        // The buffer reference is kept rather than copied, so the caller's later writes to it are
        // seen by any run still queued.
        this.mBuffer = buffer;
        this.mWidth = width;
        this.mHeight = height;
        this.mChannel = channel;
        this.yuvHalf = yuvHalf;
        mHandler.post(mAdasRunnable);
    }

    /**
     * The value can be cleared by the next run if the stored turn stamp is already more than 1300
     * ms old.
     */
    public void setSignalLamp(int signal) {
        mSignalLamp = signal;
    }

    /**
     * Zeroes mLeftTime so that only the right stamp drives the 1300 ms reset; for example
     * setRightTime(5000) followed by a run at 6400 ms gives 1400 > 1300, and mSignalLamp becomes
     * 0.
     */
    public void setRightTime(long time) {
        mRightTime = time;
        mLeftTime = 0;
    }

    /**
     * Mirror of setRightTime. The stamp stays set after the reset, so each later run keeps
     * clearing mSignalLamp until a new stamp arrives.
     */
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

    /**
     * Forwards the flag as is to the detector interface, which must not be null here, unlike in
     * process.
     */
    public void setAdasSwitch(boolean open) {
        if (open) {
            mAdasInterfaceImp.setAdasEnable(true);
        } else {
            mAdasInterfaceImp.setAdasEnable(false);
        }
    }

    /**
     * Returns the same instance that process posts.
     */
    @Override
    public Runnable getRunnable() {
        return mAdasRunnable;
    }


    /**
     * One lock for the whole class, shared by every instance and handed out by getLock.
     */
    private static ReentrantLock lock = new ReentrantLock();

    public static ReentrantLock getLock() {
        return lock;
    }

    /**
     * Can be called at any time; the callback reads the field each time a result arrives.
     */
    public void setService(AdasService.Stub adasAidlService) {
        this.adasAidlService = adasAidlService;
    }

    /**
     * Copies a detector result field by field into a new KyEventData.AlgoEventData: calibration,
     * lane lines with one two-point line_straight extent per line, then forward objects and
     * pedestrians. The input must have a non-null algoAdasResult with all four sub-results. Every
     * array length comes from the count fields, so the source arrays must hold at least that many
     * entries.
     */
    public KyEventData.AlgoEventData High2NormalBaseDate(AdasEventData.AlgoEventData algoEventData) {
        KyEventData.AlgoEventData normalEventData = new KyEventData.AlgoEventData();

        normalEventData.ret_code = algoEventData.ret_code;

        normalEventData.algoWarnType = algoEventData.algoWarnType;

        KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasFcwResult algoAdasFcwResult = new KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasFcwResult();
        KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasLdwResult algoAdasLdwResult = new KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasLdwResult();
        KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasPedResult algoAdasPedResult = new KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasPedResult();
        KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasCalibResult algoAdasCalibResult = new KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasCalibResult();
        // The four sub-results given to this constructor are each replaced further down by a new
        // instance.
        normalEventData.algoAdasResult = new KyEventData.AlgoEventData.AlgoAdasResult(algoAdasFcwResult, algoAdasLdwResult, algoAdasPedResult, algoAdasCalibResult);

        normalEventData.algoAdasResult.algoAdasCalibResult = new KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasCalibResult();
        // Only calib_history, calib_process, vpx and vpy are copied.
        normalEventData.algoAdasResult.algoAdasCalibResult.calib_history = algoEventData.algoAdasResult.algoAdasCalibResult.calib_history;
        normalEventData.algoAdasResult.algoAdasCalibResult.calib_process = algoEventData.algoAdasResult.algoAdasCalibResult.calib_process;
        normalEventData.algoAdasResult.algoAdasCalibResult.vpx = algoEventData.algoAdasResult.algoAdasCalibResult.vpx;
        normalEventData.algoAdasResult.algoAdasCalibResult.vpy = algoEventData.algoAdasResult.algoAdasCalibResult.vpy;

        normalEventData.algoAdasResult.algoAdasLdwResult = new KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasLdwResult();
        Log.d(TAG, "High2NormalBaseDate algoEventData.algoAdasResult.algoAdasLdwResult.lineNum: " + algoEventData.algoAdasResult.algoAdasLdwResult.lineNum);
        // With lineNum 0 or below, line and line_image are left as the new result has them, and
        // line_straight gets two entries marked false at (0, 0).
        if (algoEventData.algoAdasResult.algoAdasLdwResult.lineNum > 0) {
            normalEventData.algoAdasResult.algoAdasLdwResult.lineNum = algoEventData.algoAdasResult.algoAdasLdwResult.lineNum;
            normalEventData.algoAdasResult.algoAdasLdwResult.state = algoEventData.algoAdasResult.algoAdasLdwResult.state;
            normalEventData.algoAdasResult.algoAdasLdwResult.laneWidth = algoEventData.algoAdasResult.algoAdasLdwResult.laneWidth;
            // The line arrays are sized by lineNum, not by the source array length.
            normalEventData.algoAdasResult.algoAdasLdwResult.line = new KyBaseData.AlgoLdwLine[algoEventData.algoAdasResult.algoAdasLdwResult.lineNum];
            for (int i = 0; i < algoEventData.algoAdasResult.algoAdasLdwResult.lineNum; i++) {
                // Maps the source value of which from 0 to 3 onto LL, L, R and RR; any other value
                // keeps the initial LL.
                KyBaseData.AlgoLine quamedexAlgoLine = KyBaseData.AlgoLine.ALGO_ADAS_LINE_LL;
                if (algoEventData.algoAdasResult.algoAdasLdwResult.line[i].which.getValue() == 0) {
                    quamedexAlgoLine = KyBaseData.AlgoLine.ALGO_ADAS_LINE_LL;
                } else if (algoEventData.algoAdasResult.algoAdasLdwResult.line[i].which.getValue() == 1) {
                    quamedexAlgoLine = KyBaseData.AlgoLine.ALGO_ADAS_LINE_L;
                } else if (algoEventData.algoAdasResult.algoAdasLdwResult.line[i].which.getValue() == 2) {
                    quamedexAlgoLine = KyBaseData.AlgoLine.ALGO_ADAS_LINE_R;
                } else if (algoEventData.algoAdasResult.algoAdasLdwResult.line[i].which.getValue() == 3) {
                    quamedexAlgoLine = KyBaseData.AlgoLine.ALGO_ADAS_LINE_RR;
                }
                normalEventData.algoAdasResult.algoAdasLdwResult.line[i] = new KyBaseData.AlgoLdwLine(
                        quamedexAlgoLine,
                        algoEventData.algoAdasResult.algoAdasLdwResult.line[i].curve,
                        algoEventData.algoAdasResult.algoAdasLdwResult.line[i].distance,
                        new KyBaseData.AlgoCurveLane(
                                algoEventData.algoAdasResult.algoAdasLdwResult.line[i].laneInfo.a,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line[i].laneInfo.b,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line[i].laneInfo.c,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line[i].laneInfo.d,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line[i].laneInfo.min_y,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line[i].laneInfo.max_y,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line[i].laneInfo.type,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line[i].laneInfo.curve_degree));
            }
            // line_image is converted the same way as line, indexed by the same lineNum.
            normalEventData.algoAdasResult.algoAdasLdwResult.line_image = new KyBaseData.AlgoLdwLine[algoEventData.algoAdasResult.algoAdasLdwResult.lineNum];
            for (int i = 0; i < algoEventData.algoAdasResult.algoAdasLdwResult.lineNum; i++) {
                KyBaseData.AlgoLine quamedexAlgoLine = KyBaseData.AlgoLine.ALGO_ADAS_LINE_LL;
                if (algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].which.getValue() == 0) {
                    quamedexAlgoLine = KyBaseData.AlgoLine.ALGO_ADAS_LINE_LL;
                } else if (algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].which.getValue() == 1) {
                    quamedexAlgoLine = KyBaseData.AlgoLine.ALGO_ADAS_LINE_L;
                } else if (algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].which.getValue() == 2) {
                    quamedexAlgoLine = KyBaseData.AlgoLine.ALGO_ADAS_LINE_R;
                } else if (algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].which.getValue() == 3) {
                    quamedexAlgoLine = KyBaseData.AlgoLine.ALGO_ADAS_LINE_RR;
                }
                normalEventData.algoAdasResult.algoAdasLdwResult.line_image[i] = new KyBaseData.AlgoLdwLine(
                        quamedexAlgoLine,
                        algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].curve,
                        algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].distance,
                        new KyBaseData.AlgoCurveLane(
                                algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].laneInfo.a,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].laneInfo.b,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].laneInfo.c,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].laneInfo.d,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].laneInfo.min_y,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].laneInfo.max_y,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].laneInfo.type,
                                algoEventData.algoAdasResult.algoAdasLdwResult.line_image[i].laneInfo.curve_degree));
            }


            // Built from line, not line_image; an entry stays null when its y range is shorter
            // than 1.
            normalEventData.algoAdasResult.algoAdasLdwResult.line_straight = new KyBaseData.AlgoLdwStraightLine[algoEventData.algoAdasResult.algoAdasLdwResult.lineNum];
            for (int i = 0; i < algoEventData.algoAdasResult.algoAdasLdwResult.lineNum; i++) {
                BaseData.AlgoLdwLine algoLdwLine = algoEventData.algoAdasResult.algoAdasLdwResult.line[i];
                List<MatOfPoint> lineMatOfPointList = new ArrayList<>();
                int min_y = algoLdwLine.laneInfo.min_y;
                int max_y = algoLdwLine.laneInfo.max_y;
                int type = algoLdwLine.laneInfo.type;
                float a = algoLdwLine.laneInfo.a;
                float b = algoLdwLine.laneInfo.b;
                float c = algoLdwLine.laneInfo.c;
                float d = algoLdwLine.laneInfo.d;

                // The range is clamped to ±10000 before sampling, so at most about 200000 samples
                // are taken at a step of 0.1.
                if (max_y - min_y >= 1) {
                    if (min_y < -10000)
                        min_y = -10000;
                    if (max_y > 10000)
                        max_y = 10000;
                    // Start values are the opposite limits, so the first sample replaces both of
                    // them.
                    int max_x = -10000;
                    int min_x = 10000;
                    // Sample the cubic lane curve to find its horizontal extent
                    for (double xLi = min_y; xLi < max_y; xLi += 0.1) {
                        // Evaluates x = a·y³ + b·y² + c·y + d at each y. For example a=0, b=0,
                        // c=0.5, d=10 over y 0..4 gives x from 10 up to about 11.95.
                        double yLi = a * (xLi * xLi * xLi) + b * (xLi * xLi) + c * xLi + d;
                        Point[] pointLi = {
                                new Point((int) (yLi * 10) + 100, (int) (xLi * 20)),
                        };

                        MatOfPoint points = new MatOfPoint(pointLi);
                        lineMatOfPointList.add(points);
                        // The int cast truncates toward zero, so the example above yields min_x 10
                        // and max_x 11, and a minimum of -3.7 is stored as -3.
                        if (yLi < min_x) min_x = (int)yLi;
                        if (yLi > max_x) max_x = (int)yLi;

                    }
                    // The first point pairs the smallest x with min_y and the second pairs the
                    // largest x with max_y, both after clamping, giving (10, 0) and (11, 4) in the
                    // example; the two points are not sampled curve points.
                    KyBaseData.Point2f point2f1 = new KyBaseData.Point2f(min_x, min_y);//x，y
                    KyBaseData.Point2f point2f2 = new KyBaseData.Point2f(max_x, max_y);
                    // Entries built in this branch are marked true.
                    normalEventData.algoAdasResult.algoAdasLdwResult.line_straight[i] = new KyBaseData.AlgoLdwStraightLine(
                            true, new KyBaseData.Point2f[]{
                            point2f1,
                            point2f2
                    }
                    );
                    if (algoEventData.algoAdasResult.algoAdasLdwResult.lineNum == 0) {
                        normalEventData.algoAdasResult.algoAdasLdwResult.line_straight[i] = new KyBaseData.AlgoLdwStraightLine(
                                false, new KyBaseData.Point2f[]{
                                point2f1,
                                point2f2
                        }
                        );
                    }
                }
            }
        } else {
            // Two placeholder entries, both marked false and both at (0, 0), stand in for the left
            // and right lines when no lanes are reported.
            normalEventData.algoAdasResult.algoAdasLdwResult.line_straight = new KyBaseData.AlgoLdwStraightLine[2];
            normalEventData.algoAdasResult.algoAdasLdwResult.line_straight[0] = new KyBaseData.AlgoLdwStraightLine(
                    false, new KyBaseData.Point2f[]{
                    new KyBaseData.Point2f(0, 0),
                    new KyBaseData.Point2f(0, 0)
            }
            );
            normalEventData.algoAdasResult.algoAdasLdwResult.line_straight[1] = new KyBaseData.AlgoLdwStraightLine(
                    false, new KyBaseData.Point2f[]{
                    new KyBaseData.Point2f(0, 0),
                    new KyBaseData.Point2f(0, 0)
            }
            );
        }


        // warn, cipv and objsize are copied unchanged; only the objects are rebuilt.
        normalEventData.algoAdasResult.algoAdasFcwResult = new KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasFcwResult();
        normalEventData.algoAdasResult.algoAdasFcwResult.warn = algoEventData.algoAdasResult.algoAdasFcwResult.warn;
        normalEventData.algoAdasResult.algoAdasFcwResult.cipv = algoEventData.algoAdasResult.algoAdasFcwResult.cipv;
        normalEventData.algoAdasResult.algoAdasFcwResult.objsize = algoEventData.algoAdasResult.algoAdasFcwResult.objsize;
        // objects is sized by objsize, so objsize 0 gives an empty array and objects is not read.
        normalEventData.algoAdasResult.algoAdasFcwResult.objects = new KyBaseData.AlgoObject[algoEventData.algoAdasResult.algoAdasFcwResult.objsize];
        for (int i = 0; i < algoEventData.algoAdasResult.algoAdasFcwResult.objsize; i++) {
            // Each object's landmarks array keeps the source length; null source points stay null
            // in the copy.
            KyBaseData.Point2f[] landmarks = new KyBaseData.Point2f[algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].landmarks.length];
            for (int j = 0; j < algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].landmarks.length; j++) {
                if (algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].landmarks[j] != null) {
                    float x = algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].landmarks[j].x;
                    float y = algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].landmarks[j].y;
                    landmarks[j] = new KyBaseData.Point2f(x, y);
                }
            }
            // Distance, velocity and the bounding box are rebuilt as new KyBaseData values; type,
            // score, the two contact-time values, id and rotation are copied as is.
            normalEventData.algoAdasResult.algoAdasFcwResult.objects[i] = new KyBaseData.AlgoObject(
                    algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].type,
                    algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].score,
                    algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].time_to_contact,
                    algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].attc,
                    new KyBaseData.Point2f(algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].relative_distance.x, algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].relative_distance.y),
                    new KyBaseData.Point2f(algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].relative_velocity.x, algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].relative_velocity.y),
                    new KyBaseData.Box2f(algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].bbox.xmin,
                            algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].bbox.ymin,
                            algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].bbox.xmax,
                            algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].bbox.ymax),
                    algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].id,
                    landmarks,
                    algoEventData.algoAdasResult.algoAdasFcwResult.objects[i].rotation
            );
        }
        // Pedestrian results are converted exactly like forward objects, with cipp in place of
        // cipv.
        normalEventData.algoAdasResult.algoAdasPedResult = new KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasPedResult();
        normalEventData.algoAdasResult.algoAdasPedResult.cipp = algoEventData.algoAdasResult.algoAdasPedResult.cipp;
        normalEventData.algoAdasResult.algoAdasPedResult.objsize = algoEventData.algoAdasResult.algoAdasPedResult.objsize;
        normalEventData.algoAdasResult.algoAdasPedResult.warn = algoEventData.algoAdasResult.algoAdasPedResult.warn;
        // objsize sets the length here as well, so the source objects array needs at least that
        // many entries.
        normalEventData.algoAdasResult.algoAdasPedResult.objects = new KyBaseData.AlgoObject[algoEventData.algoAdasResult.algoAdasPedResult.objsize];
        for (int i = 0; i < algoEventData.algoAdasResult.algoAdasPedResult.objsize; i++) {
            KyBaseData.Point2f[] landmarks = new KyBaseData.Point2f[algoEventData.algoAdasResult.algoAdasPedResult.objects[i].landmarks.length];
            for (int j = 0; j < algoEventData.algoAdasResult.algoAdasPedResult.objects[i].landmarks.length; j++) {
                if (algoEventData.algoAdasResult.algoAdasPedResult.objects[i].landmarks[j] != null) {
                    float x = algoEventData.algoAdasResult.algoAdasPedResult.objects[i].landmarks[j].x;
                    float y = algoEventData.algoAdasResult.algoAdasPedResult.objects[i].landmarks[j].y;
                    landmarks[j] = new KyBaseData.Point2f(x, y);
                }
            }
            normalEventData.algoAdasResult.algoAdasPedResult.objects[i] = new KyBaseData.AlgoObject(
                    algoEventData.algoAdasResult.algoAdasPedResult.objects[i].type,
                    algoEventData.algoAdasResult.algoAdasPedResult.objects[i].score,
                    algoEventData.algoAdasResult.algoAdasPedResult.objects[i].time_to_contact,
                    algoEventData.algoAdasResult.algoAdasPedResult.objects[i].attc,
                    new KyBaseData.Point2f(algoEventData.algoAdasResult.algoAdasPedResult.objects[i].relative_distance.x, algoEventData.algoAdasResult.algoAdasPedResult.objects[i].relative_distance.y),
                    new KyBaseData.Point2f(algoEventData.algoAdasResult.algoAdasPedResult.objects[i].relative_velocity.x, algoEventData.algoAdasResult.algoAdasPedResult.objects[i].relative_velocity.y),
                    new KyBaseData.Box2f(algoEventData.algoAdasResult.algoAdasPedResult.objects[i].bbox.xmin,
                            algoEventData.algoAdasResult.algoAdasPedResult.objects[i].bbox.ymin,
                            algoEventData.algoAdasResult.algoAdasPedResult.objects[i].bbox.xmax,
                            algoEventData.algoAdasResult.algoAdasPedResult.objects[i].bbox.ymax),
                    algoEventData.algoAdasResult.algoAdasPedResult.objects[i].id,
                    landmarks,
                    algoEventData.algoAdasResult.algoAdasPedResult.objects[i].rotation
            );
        }
        // Always a new object; fields of the input are not changed.
        return normalEventData;
    }
}
