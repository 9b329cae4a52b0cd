/*
 * Shows the live camera preview on a TextureView, runs ADAS on front-camera YUV frames and draws
 * the results over the preview. The surface callbacks store the SurfaceTexture and its size and
 * pass it to RecordManager. They then post Available or Destroyed to mHandler, which starts the GL
 * mirror preview on ZxCameraDVRGl or releases it on a worker thread. The Destroying flag makes a
 * start that arrives during a release wait and retry. Left and right mirror flags are kept in
 * DVRPreference and pushed to the DVR whenever the preview starts or a long press toggles them.
 * Taps on the region hints zoom the TextureView with scale animations driven by typeFlag.
 */
package com.tw.ixnovia.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilio.adasIntegration.KyAdasInterface;
import com.drarilio.adasIntegration.data.KyEventData;
import com.drarilio.algodata.AdasEventData;
import com.drarilio.data.DrawInfo;
import com.quamedex.SVDrawHigh;
import com.tw.ixnovia.R;
import com.tw.ixnovia.adas_v7a.NV21Processor;
import com.tw.ixnovia.callback.YuvDataCallbackListener;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.dvr.BaseDVR;
import com.tw.ixnovia.dvr.ZxCameraDVRGl;
import com.tw.ixnovia.service.RecordManager;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.widget.SVDraw;
import com.tw.ixnovia.widget.SVDrawV7a;

public class PreviewFragmentGl extends BaseFragment implements
        TextureView.SurfaceTextureListener, View.OnClickListener, YuvDataCallbackListener {

    private static final String TAG = "PreviewFragmentGl";

    protected TextureView surfaceView;
    protected SurfaceTexture surface;

    /**
     * Message codes for mHandler: Available is sent when the surface appears and Destroyed when it
     * goes away.
     */
    static final int Available = 10;
    static final int Destroyed = 11;
    private SVDraw svDraw;
    private SVDrawHigh svDrawHigh;
    private SVDrawV7a svDrawV7a;
    private TextView mTvSpeed;

    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Time of the last tap on the front and left regions, used to detect a double tap within 500
     * ms. The right region uses lastClickTime_right, declared further down, and lastClickTime_r
     * belongs to the rear region.
     */
    long lastClickTime_f;
    long lastClickTime_l;
    long lastClickTime_r;

    /**
     * Handles four actions. "quamedex.action.active.Adas" initialises the V7a controller on
     * T100/TS105 and the standard controller elsewhere. The ".high" variant initialises the high
     * controller. The stop/start yuv actions detach and reattach this fragment as the DVR's YUV
     * listener, which halts or resumes the frame feed to ADAS.
     */
    private final BroadcastReceiver activeAdasReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            XLog.i(TAG, "接收到激活ADAS广播");
            String action = intent.getAction();

            if ("quamedex.action.active.Adas".equals(action)) {
                if (Utils.isT100() || Utils.isTS105()) {
                    DVRApplication.getInstance().getmControllerV7a().init(PreviewFragmentGl.this);

                } else {
                    DVRApplication.getInstance().getController().init(PreviewFragmentGl.this);
                }

            } else if ("quamedex.action.active.Adas.high".equals(action)) {
                DVRApplication.getInstance().getControllerHigh().init(PreviewFragmentGl.this);
            } else if ("quamedex.action.stop.yuv".equals(action)) {
                DVRApplication.getInstance().getDVR().removeYuvDataCallbackListener(PreviewFragmentGl.this);
            } else if ("quamedex.action.start.yuv".equals(action)) {
                // The reattach is posted on rootView, so it runs on the UI thread one second after
                // the start broadcast rather than at once.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DVRApplication.getInstance().getDVR().addYuvDataCallbackListener(PreviewFragmentGl.this);
                    }
                }, 1000);
            }
        }
    };

    public static PreviewFragmentGl newInstance(Bundle args) {
        XLog.a();
        PreviewFragmentGl previewFragment = new PreviewFragmentGl();
        previewFragment.setArguments(args);
        return previewFragment;
    }

    public PreviewFragmentGl() {
        XLog.d(this.getClass());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XLog.i(TAG, "onCreate");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quamedex.action.active.Adas.high");
        intentFilter.addAction("quamedex.action.active.Adas");
        intentFilter.addAction("quamedex.action.stop.yuv");

        intentFilter.addAction("quamedex.action.start.yuv");
        // The receiver and the YUV listener added below are both removed in onDestroy, so each
        // onCreate must be matched by onDestroy to avoid double registration.
        requireContext().registerReceiver(activeAdasReceiver, intentFilter);
        if (null != mListener) {
            mListener.onFragmentLoaded();
        }
        DVRApplication.getInstance().getDVR().addYuvDataCallbackListener(this);
    }

    @Override
    public void onResume() {
        // Set before super so that the ADAS result callbacks, which drop results while
        // isForeground is false, resume as soon as the fragment is visible again.
        isForeground = true;
        super.onResume();
        // When the application reports that recording was stopped in the background, the mirror
        // preview is started again here. The flag is then cleared so that later resumes do not
        // restart it.
        if (DVRApplication.getInstance().getBackstageStopRecord()) {
            startMirrorPreviewIfZx();
            DVRApplication.getInstance().setInBackstageStopRecord(false);
        }
        if (DVRApplication.getInstance().getTvdtype() == 9) {
            onChangView(surfaceView);
        }
    }

    @Override
    protected void initView(View view) {
        surfaceView = view.findViewById(R.id.surfaceView);
        mTvSpeed = view.findViewById(R.id.tv_speed);
        svDraw = view.findViewById(R.id.svdraw);
        svDrawHigh = view.findViewById(R.id.svdraw_high);
        svDrawV7a = view.findViewById(R.id.svdraw_v7a);
        surfaceView.setSurfaceTextureListener(this);
        iv_ReverseTrackLine = view.findViewById(R.id.iv_reverse);
        cameraDistrictHintGL = view.findViewById(R.id.cameraDistrictHintGL);
        cameraDistrictFrontHintTxt = view.findViewById(R.id.cameraDistrictFrontView);
        cameraDistrictRearHintTxt = view.findViewById(R.id.cameraDistrictRearView);
        cameraDistrictLeftHintTxt = view.findViewById(R.id.cameraDistrictLeftView);
        cameraDistrictRightHintTxt = view.findViewById(R.id.cameraDistrictRightView);
        cameraDistrictFrontHintTextView = view.findViewById(R.id.cameraDistrictFrontHintTxt);
        cameraDistrictRearHintTextView = view.findViewById(R.id.cameraDistrictRearHintTxt);
        cameraDistrictLeftHintTextView = view.findViewById(R.id.cameraDistrictLeftHintTxt);
        cameraDistrictRightHintTextView = view.findViewById(R.id.cameraDistrictRightHintTxt);
        // A second tap within 500 ms counts as a double tap. In 360 view (typeFlag 4) it zooms
        // into this region, and in any other view it returns to 360. Resetting the time to 0 stops
        // a third quick tap from counting as another double tap. A single tap only forwards
        // shortClick to the preview listener.
        cameraDistrictFrontHintTxt.setOnClickListener(v -> {
            long thisTime = System.currentTimeMillis();
            if (thisTime - lastClickTime_f < 500) {
                lastClickTime_f = 0;
                if (typeFlag == 4) {
                    zoomFrontView();
                } else {
                    zoom360View();
                }
            } else {
                mPreviewChangeListener.shortClick();
                lastClickTime_f = thisTime;
            }
        });

        // Same double-tap rule for the rear region, tracked with lastClickTime_r.
        cameraDistrictRearHintTxt.setOnClickListener(v -> {
            long thisTime = System.currentTimeMillis();
            if (thisTime - lastClickTime_r < 500) {
                lastClickTime_r = 0;
                if (typeFlag == 4) {
                    zoomRearView();
                } else {
                    zoom360View();
                }
            } else {
                mPreviewChangeListener.shortClick();
                lastClickTime_r = thisTime;
            }
        });

        // Same double-tap rule for the left region. The long press set up below on this view
        // toggles mirroring instead.
        cameraDistrictLeftHintTxt.setOnClickListener(v -> {
            long thisTime = System.currentTimeMillis();
            if (thisTime - lastClickTime_l < 500) {
                lastClickTime_l = 0;
                if (typeFlag == 4) {
                    zoomLeftView();
                } else {
                    zoom360View();
                }
            } else {
                mPreviewChangeListener.shortClick();
                lastClickTime_l = thisTime;
            }
        });

        // Same double-tap rule for the right region, tracked with lastClickTime_right.
        cameraDistrictRightHintTxt.setOnClickListener(v -> {
            long thisTime = System.currentTimeMillis();
            if (thisTime - lastClickTime_right < 500) {
                lastClickTime_right = 0;
                if (typeFlag == 4) {
                    zoomRightView();
                } else {
                    zoom360View();
                }
            } else {
                mPreviewChangeListener.shortClick();
                lastClickTime_right = thisTime;
            }
        });

        pipWindowCtl = view.findViewById(R.id.pipWindowCtl);
        rl_ReverseRuler = view.findViewById(R.id.rl_reverse2);
        rl_ReverseRadar_land = view.findViewById(R.id.radar_land_view);
        rl_ReverseRadar_port = view.findViewById(R.id.radar_port_view);
        radar_land = view.findViewById(R.id.radar_land);
        radar_port = view.findViewById(R.id.radar_port);
        radar_port_car = view.findViewById(R.id.radar_port_car);
        pipWindowCheckBtn = view.findViewById(R.id.pipWindowcheckBtn);
        // With a single camera there is no second view to switch to, so the PiP switch button is
        // hidden.
        if (DVRApplication.getInstance().isOneCamera()) {
            pipWindowCheckBtn.setVisibility(View.GONE);
        }
        pipWindowTakePictureBtn = view.findViewById(R.id.pipWindowtakePictureBtn);
        mReverseLineRuler = view.findViewById(R.id.lreverse2);
        mBtnAdjust = view.findViewById(R.id.btn_adjust);
        mBtnReset = view.findViewById(R.id.btn_reset);

        // 长按镜像功能
        setupMirrorLongPress(cameraDistrictLeftHintTxt, cameraDistrictRightHintTxt);
    }

    /**
     * Stores the surface and its size for startMirrorPreviewIfZx and hands the surface to
     * RecordManager. The actual preview start is posted to mHandler instead of being done inside
     * this callback. The preview listener is then told that preview is running for indexes 0 and
     * 1.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = surface;
        this.mPreviewWidth = width;
        this.mPreviewHeight = height;
        RecordManager.getInstance(mContext).setSurfaceTexture(surface);
        mHandler.sendEmptyMessage(Available);
        mPreviewChangeListener.isPreviewIng(0);
        mPreviewChangeListener.isPreviewIng(1);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // 记录surface新尺寸，供下次预览使用
        this.mPreviewWidth = width;
        // The preview is not restarted here; the new size only takes effect the next time
        // startMirrorPreviewIfZx runs.
        this.mPreviewHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The release is queued before RecordManager drops the surface. Returning false tells
        // TextureView not to release the SurfaceTexture itself.
        mHandler.sendEmptyMessage(Destroyed);
        RecordManager.getInstance(mContext).setSurfaceTexture(null);
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // ========== 镜像功能 ==========

    /**
     * GL 镜像状态，长按切换
     */
    private boolean mMirrorLeft = false;
    /**
     * Live mirror flags. Left is persisted as the GL front mirror preference and right as the GL
     * rear mirror preference.
     */
    private boolean mMirrorRight = false;

    long lastClickTime_right = 0;


    /**
     * 设置长按镜像功能
     * 长按左侧区域切换左摄像头镜像，长按右侧区域切换右摄像头镜像
     */
    private void setupMirrorLongPress(View leftView, View rightView) {
        // Returning true consumes the long press, so the double-tap click listener on the same
        // view is not also triggered.
        leftView.setOnLongClickListener(v -> {
            toggleMirrorLeft();
            XLog.i(TAG, "长按左: mMirrorLeft=" + mMirrorLeft);
            return true;
        });

        rightView.setOnLongClickListener(v -> {
            toggleMirrorRight();
            XLog.i(TAG, "长按右: mMirrorRight=" + mMirrorRight);
            return true;
        });
    }

    /**
     * 恢复之前保存的镜像状态并应用到录像流程
     */
    private void applyMirrorState() {
        // 读取保存的偏好值
        mMirrorLeft = DVRPreference.getInstance().isGlFrontMirror();
        // Called right after startPreviewMirror, so a freshly started preview takes on the saved
        // mirror settings instead of the DVR's defaults.
        mMirrorRight = DVRPreference.getInstance().isGlRearMirror();
        // 应用到录像流程
        ZxCameraDVRGl dvr = (ZxCameraDVRGl) DVRApplication.getInstance().getDVR();
        dvr.setMirrorLeft(mMirrorLeft);
        dvr.setMirrorRight(mMirrorRight);
    }

    /**
     * 切换左摄像头镜像
     */
    private void toggleMirrorLeft() {
        // The flip is saved to preferences before it reaches the DVR, so the setting survives the
        // next preview restart via applyMirrorState.
        mMirrorLeft = !mMirrorLeft;
        DVRPreference.getInstance().setGlFrontMirror(mMirrorLeft);
        ZxCameraDVRGl dvr = (ZxCameraDVRGl) DVRApplication.getInstance().getDVR();
        dvr.setMirrorLeft(mMirrorLeft);
    }

    /**
     * 切换右摄像头镜像
     */
    private void toggleMirrorRight() {
        mMirrorRight = !mMirrorRight;
        DVRPreference.getInstance().setGlRearMirror(mMirrorRight);
        ZxCameraDVRGl dvr = (ZxCameraDVRGl) DVRApplication.getInstance().getDVR();
        dvr.setMirrorRight(mMirrorRight);
    }

    /**
     * GL方式启动镜像预览
     * 尺寸未知时使用 1280x720
     */
    private void startMirrorPreviewIfZx() {
        // The size comes first from the last surface callback, then from the view's measured size,
        // and finally from 1280x720. For example, if both sources are still 0 the preview starts
        // at 1280x720.
        int w = mPreviewWidth > 0 ? mPreviewWidth : surfaceView.getWidth();
        int h = mPreviewHeight > 0 ? mPreviewHeight : surfaceView.getHeight();
        if (w <= 0) w = 1280;
        if (h <= 0) h = 720;
        // The cast requires the application's DVR to be a ZxCameraDVRGl; any other DVR type throws
        // ClassCastException here and in the other mirror and photo helpers.
        ZxCameraDVRGl dvr = (ZxCameraDVRGl) DVRApplication.getInstance().getDVR();
        // 设置镜像预览
        dvr.startPreviewMirror(surface, w, h);
        // 恢复之前保存的镜像状态到录像流程
        applyMirrorState();
    }

    /**
     * GL方式释放镜像预览
     */
    private void stopMirrorPreviewIfZx() {
        ZxCameraDVRGl dvr = (ZxCameraDVRGl) DVRApplication.getInstance().getDVR();
        dvr.releaseMirror();
    }

    /**
     * GL方式拍照
     */
    @Override
    public void takephoto() {
        // getPictureFilePath returns null when it cannot build the name, and in that case no
        // picture is taken.
        ZxCameraDVRGl gl = (ZxCameraDVRGl) DVRApplication.getInstance().getDVR();
        String filePath = getPictureFilePath();
        if (filePath != null) {
            gl.takePictureMirror(filePath);
        }
    }

    @Override
    public void onClick(View v) {
        // Single-click zoom rules. The left region zooms to rear instead of left when
        // mPerspectiveArrangement is 1 and the TVD type is 3. The PiP switch goes to rear from
        // typeFlag 0 and to front from any other flag.
        switch (v.getId()) {
            case R.id.cameraDistrictFrontHintTxt:
                if (typeFlag == 4) {
                    zoomFrontView();
                } else {
                    zoom360View();
                }
                break;
            case R.id.cameraDistrictLeftHintTxt:
                if (typeFlag == 4) {
                    if (mPerspectiveArrangement == 1 && DVRApplication.getInstance().getTvdtype() == 3) {
                        zoomRearView();
                    } else {
                        zoomLeftView();
                    }
                } else {
                    zoom360View();
                }
                break;
            case R.id.cameraDistrictRearHintTxt:
                if (typeFlag == 4) {
                    zoomRearView();
                } else {
                    zoom360View();
                }
                break;
            case R.id.cameraDistrictRightHintTxt:
                if (typeFlag == 4) {
                    zoomRightView();
                } else {
                    zoom360View();
                }
                break;
            case R.id.pipWindowcheckBtn:
                if (typeFlag == 0) {
                    zoomRearView();
                } else {
                    zoomFrontView();
                }
                break;
            case R.id.pipWindowtakePictureBtn:
                mPreviewChangeListener.takephoto();
                break;
            default:
                break;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the fragment. That is where startMirrorPreviewIfZx is called from.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Available:
                    // A start that arrives while a release is still running is retried after 1000
                    // ms. Pending Available messages are removed first, so only one retry is
                    // queued at a time.
                    if (Destroying) {
                        mHandler.removeMessages(Available);
                        mHandler.sendEmptyMessageDelayed(Available, 1000);
                    } else {
                        // GL方式：调用startPreviewMirror（设置预览渲染/镜像）
                        startMirrorPreviewIfZx();
                    }
                    break;

                case Destroyed:
                    // The release runs on a new thread so the UI thread is not blocked. Destroying
                    // stays true for its duration, which makes any Available message back off.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (DVRApplication.getInstance().getDVR() != null) {
                                    Destroying = true;
                                    // GL方式：释放镜像预览
                                    stopMirrorPreviewIfZx();
                                    Destroying = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    break;
            }
            super.handleMessage(msg);
        }
    };
    private boolean Destroying = false;

    /**
     * Chooses the svDraw video size for each frame: full overlay size when true and half width
     * when false. zoomFrontView and the TS20 branch set it to true, and zoom360View sets it to
     * false.
     */
    private Boolean adasFull = false;


    @Override
    public void getBackPreviewData(byte[] data) {


    }

    long time = System.currentTimeMillis();

    @Override
    public void getFrontPreviewData(byte[] data) {
        // For example, an overlay 1920 wide gets a video width of 1920 when adasFull is true and
        // 960 when it is false.
        if (adasFull) {
            svDraw.setVideoSize(svDraw.getWidth(), svDraw.getHeight(), svDraw.getWidth(), svDraw.getHeight());
        } else {
            svDraw.setVideoSize(svDraw.getWidth() / 2, svDraw.getHeight(), svDraw.getWidth() / 2, svDraw.getHeight());

        }

        // Frames are passed to ADAS at most once every 90 ms, about 11 per second. Frames in
        // between are dropped after the overlay size update above.
        if (System.currentTimeMillis() - time > 90) {
            time = System.currentTimeMillis();
            // T100 and TS105 convert the frame with NV21Processor and give the V7a controller half
            // the preview width. TS10S passes the raw frame at full preview size. TS20 feeds both
            // the middle and the high algorithm at a fixed 1920x1080. Every branch runs only when
            // its controller is initialised and ADAS is switched on in preferences.
            if (Utils.isT100()) {
                if (DVRApplication.getInstance().getmControllerV7a().isInit()) {//adas进行初始化
                    if (DVRPreference.getInstance().getAdasOpen()) {
                        //  adas开启
                        DVRApplication.getInstance().getmControllerV7a().processAdas(NV21Processor.processNV21Optimized(data, Utils.getTPreViewWidth(), Utils.getTPreViewHeight()), Utils.getTPreViewWidth() / 2, Utils.getTPreViewHeight(), 2);
                    }
                }
            } else if (Utils.isTS105()) {
                if (DVRApplication.getInstance().getmControllerV7a().isInit()) {//adas进行初始化
                    if (DVRPreference.getInstance().getAdasOpen()) {
                        //  adas开启
                        DVRApplication.getInstance().getmControllerV7a().processAdas(NV21Processor.processNV21Optimized(data, Utils.getTPreViewWidth(), Utils.getTPreViewHeight()), Utils.getTPreViewWidth() / 2, Utils.getTPreViewHeight(), 2);
                    }
                }
            } else if (Utils.isTS10S()) {
                if (DVRApplication.getInstance().getController().isInit()) {//adas进行初始化
                    if (DVRPreference.getInstance().getAdasOpen()) {
                        //  adas开启
                        DVRApplication.getInstance().getController().processAdas(data, Utils.getTPreViewWidth(), Utils.getTPreViewHeight(), 2, true);
                    }
                }
            } else if (Utils.isTS20()) {
                // TS20 always draws full width, so adasFull is forced here regardless of the
                // current zoom.
                adasFull = true;
                // 中型算法
                if (DVRApplication.getInstance().getController().isInit()) {//adas进行初始化
                    if (DVRPreference.getInstance().getAdasOpen()) {
                        //  adas开启
                        Log.d(TAG, "getFrontPreviewData: " + data.length);
                        svDraw.setVideoSize(svDraw.getWidth(), svDraw.getHeight(), svDraw.getWidth(), svDraw.getHeight());
                        DVRApplication.getInstance().getController().processAdas(data, 1920, 1080, 2);
                    }
                }
                // 高型算法
                if (DVRApplication.getInstance().getControllerHigh().isInit()) {//adas进行初始化
                    if (DVRPreference.getInstance().getAdasOpen()) {
                        svDrawHigh.setVideoSize(svDrawHigh.getWidth(), svDrawHigh.getHeight(), svDrawHigh.getWidth(), svDrawHigh.getHeight());

                        DVRApplication.getInstance().getControllerHigh().processAdas(data, 1920, 1080, 2);
                    }
                }
            }
        }
    }

    /**
     * Set only when the host activity implements the interface. It is notified from onCreate and
     * cleared in onDetach.
     */
    private QzAlonePreviewFragment.OnFragmentLoadedListener mListener;
    private boolean isForeground = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QzAlonePreviewFragment.OnFragmentLoadedListener) {
            mListener = (QzAlonePreviewFragment.OnFragmentLoadedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances what onCreate registered. mDVR, not getDVR(): a DVR that exit already released
        // is not built again here.
        requireContext().unregisterReceiver(activeAdasReceiver);
        BaseDVR dvr = DVRApplication.getInstance().mDVR;
        if (dvr != null) {
            dvr.removeYuvDataCallbackListener(this);
        }
    }

    /**
     * Each setFrontView overload drops null results and results that arrive while the fragment is
     * detached. The UI update is posted to the UI thread. The speed label is shown only when the
     * calibration value is 0, and a negative speed is shown as 0. For example, a speed of 63.7 is
     * shown as "63 km/h".
     */
    public void setFrontView(AdasEventData.AlgoEventData algoEventData, float speed) {
        if (null == algoEventData) return;
        if (!isAdded()) return;
        if (!isForeground) return;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (algoEventData.algoAdasResult.algoAdasCalibResult.calib_history == 0) {
                    //标定结果
                    mTvSpeed.setVisibility(View.VISIBLE);
                    mTvSpeed.setText(speed < 0 ? " 0 km/h" : String.format("%d km/h", (int) speed));
                } else {
                    mTvSpeed.setVisibility(View.GONE);
                }
                svDrawHigh.drawResult(algoEventData);
            }
        });
    }

    /**
     * Unlike the previous overload, the speed label here depends on the vanishing-point validity
     * from KyAdasInterface, not on data carried in the event. Results are drawn on svDraw.
     */
    public void setFrontView(KyEventData.AlgoEventData algoEventData, float speed) {
        if (null == algoEventData) return;
        if (!isAdded()) return;
        if (!isForeground) return;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (KyAdasInterface.getInstance().GetCalibInfo().getVpInfo().valid == 0) {
                    //标定结果
                    mTvSpeed.setVisibility(View.VISIBLE);
                    mTvSpeed.setText(speed < 0 ? " 0 km/h" : String.format("%d km/h", (int) speed));

                } else {
                    mTvSpeed.setVisibility(View.GONE);

                }
                svDraw.drawResult(algoEventData);

            }
        });
    }

    /**
     * This overload skips the isForeground check, and it hides the speed label when the config is
     * missing. Results go to svDrawV7a.
     */
    public void setFrontView(DrawInfo info) {
        if (null == info) return;
        if (!isAdded()) return;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info.getConfig() != null && info.getConfig().getIsCalibCredible() == 0) {
                    //标定结果
                    mTvSpeed.setVisibility(View.VISIBLE);
                    mTvSpeed.setText(info.getSpeed() < 0 ? " 0 km/h" : String.format("%d km/h", (int) info.getSpeed()));
                } else {
                    mTvSpeed.setVisibility(View.GONE);

                }
                svDrawV7a.processResult(info);

            }
        });
    }


    /**
     * The overlay and label changes run even when the front view is already showing. Only the zoom
     * animation is skipped when typeFlag is already 0. The animation scales 2x from the top-left
     * corner: on both axes for four-camera ZX/QZ, and otherwise horizontally for arrangement 0 and
     * vertically for any other arrangement.
     */
    @Override
    protected void zoomFrontView() {
        adasFull = true;
        setViewWidthMatchParent(mTvSpeed);
        mTvSpeed.setTextSize(56);
        svDrawV7a.setVisibility(View.VISIBLE);
        if (Utils.isT100() || Utils.isTS105()) {
            setViewWidthMatchParent(svDrawV7a);
        }

        if (typeFlag != 0) {
            XLog.a("zoomFrontView");
            setPreviewFlag(0);
            if ((Utils.isZX() && DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_ZX) || (Utils.isQZ() && DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_QZ)) {
                startAnimation(new ScaleAnimation(1, 2f, 1, 2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
            } else {
                if (mPerspectiveArrangement == 0) {
                    startAnimation(new ScaleAnimation(1, 2f, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
                } else {
                    startAnimation(new ScaleAnimation(1, 1, 1, 2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
                }
            }
        }

    }


    /**
     * Unlike the other zooms, this one has no guard on the current flag, so it always animates. It
     * also refreshes the ruler, radar, track line and surface size, with reverse mode 2 selecting
     * the alternate size.
     */
    @Override
    protected void zoomRearView() {
        XLog.a("zoomRearView :" + typeFlag);
        svDrawV7a.setVisibility(View.GONE);

        setPreviewFlag(1);
        if ((Utils.isZX() && DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_ZX) || (Utils.isQZ() && DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_QZ)) {
            startAnimation(new ScaleAnimation(1, 2f, 1, 2f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
        } else {
            if (mPerspectiveArrangement == 0) {
                startAnimation(new ScaleAnimation(1, 2f, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
            } else {
                startAnimation(new ScaleAnimation(1, 1, 1, 2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
            }
        }
        changeRuler();
        changeRadar();
        changeTrackLine();
        changViewSize(surfaceView, DVRPreference.getInstance().getReverseMode() == 2);
    }

    /**
     * Scales 2x around the bottom-left corner, and only when the left view is not already showing.
     */
    @Override
    protected void zoomLeftView() {

        if (typeFlag != 2) {
            XLog.a("zoomLeftView:" + mPerspectiveArrangement);
            setPreviewFlag(2);
            startAnimation(new ScaleAnimation(1, 2f, 1, 2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));

        }

    }

    /**
     * Scales 2x around the bottom-right corner, and only when the right view is not already
     * showing.
     */
    @Override
    protected void zoomRightView() {
        if (typeFlag != 3) {
            XLog.a("zoomRightView");
            setPreviewFlag(3);
            startAnimation(new ScaleAnimation(1, 2f, 1, 2f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1));
        }

    }

    /**
     * The T100/TS105 half-width layout is applied before the early return, so it also runs when
     * the 360 view is already showing. The switch reads typeFlag after setPreviewFlag(4) has run.
     * Each case scales back from 2x to 1x around a different corner.
     */
    @Override
    protected void zoom360View() {
        adasFull = false;
        if (Utils.isT100() || Utils.isTS105()) {
            setViewWidthMatchParentHalf(mTvSpeed);
            mTvSpeed.setTextSize(40);
            svDrawV7a.setVisibility(View.VISIBLE);

            setViewWidthMatchParentHalf(svDrawV7a);
        }
        if (this.typeFlag == 4) return;
        XLog.a("zoom360View");
        voiceTypeFlag = 4;
        setPreviewFlag(4);

        switch (this.typeFlag) {
            case 1:

                if (DVRApplication.getInstance().getTvdtype() == 2) {
                    startAnimation(new ScaleAnimation(2, 1f, 2, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
                } else {
                    startAnimation(new ScaleAnimation(2, 1f, 1, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));

                }
                break;
            case 2:
                if (DVRApplication.getInstance().getTvdtype() == 2) {
                    startAnimation(new ScaleAnimation(2, 1f, 2, 1f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
                } else {
                    startAnimation(new ScaleAnimation(2, 1f, 1, 1f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
                }
                break;
            case 3:
                startAnimation(new ScaleAnimation(2, 1f, 2, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
                break;
            case 4:
                startAnimation(new ScaleAnimation(2, 1f, 2, 1f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1));
                break;
            case 5:
                startAnimation(new ScaleAnimation(1, 1f, 2, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
                break;
        }

        changViewSize(surfaceView, false);
    }

    /**
     * setFillAfter keeps the final scale once the animation ends; without it the TextureView would
     * snap back to its unscaled size.
     */
    private void startAnimation(ScaleAnimation animation) {
        animation.setFillAfter(true);
        animation.setRepeatCount(0);
        surfaceView.startAnimation(animation);
        surfaceView.setVisibility(View.VISIBLE);
    }

    private void setViewWidthMatchParent(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }

    /**
     * The view's parent must be a RelativeLayout that has already been laid out. For example, a
     * parent 1280 wide gives the view a width of 640, while a parent not yet measured gives 0.
     */
    private void setViewWidthMatchParentHalf(View view) {
        RelativeLayout parent = (RelativeLayout) view.getParent();
        int width = parent.getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width / 2;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Builds the photo path as the preference photo path followed by "one_", the current date-time
     * and ".jpg". Any exception is logged and turned into null, which takephoto then skips.
     */
    private String getPictureFilePath() {
        try {
            return DVRPreference.getInstance().getPhotoPath() + "one_" + Utils.getCurrentDateTime() + ".jpg";
        } catch (Exception e) {
            XLog.e(TAG, "生成拍照路径失败", e);
            return null;
        }
    }


}
