/*
 * Shows a camera preview on a TextureView and switches it between a combined multi-camera layout
 * and single-camera close-ups by scaling the texture with ScaleAnimation, while feeding
 * front-camera frames to one of three ADAS controllers and drawing their results on overlay views.
 * The texture callbacks post Available and Destroyed messages to mHandler, which starts the DVR
 * preview on the main thread or stops it on a worker thread. The Destroying flag makes a start
 * wait and retry every second while a stop is running. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, initialises a controller on request and detaches or
 * reattaches this fragment as a YUV frame listener. The setFrontView overloads take an event
 * result and a speed and apply them on the UI thread.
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
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tw.ixnovia.service.RecordManager;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.widget.RadarView2;
import com.tw.ixnovia.widget.ReverseLineRuler;
import com.tw.ixnovia.widget.SVDraw;
import com.tw.ixnovia.widget.SVDrawV7a;

/**
 * Acts as the texture listener for the surface lifecycle, as the click listener for the
 * camera-hint and picture-in-picture buttons, and as the YUV listener through which the DVR pushes
 * raw frames.
 */
public class PreviewFragment extends BaseFragment implements TextureView.SurfaceTextureListener, View.OnClickListener, YuvDataCallbackListener {

    /**
     * Message code for mHandler asking it to start the preview on the stored surface.
     */
    final static int Available = 10;
    private static final String TAG = "ZXPreviewFragment";
    /**
     * Message code for mHandler asking it to stop the preview on a worker thread.
     */
    final static int Destroyed = 11;
    private TextView mTvSpeed;

    protected TextureView surfaceView;
    protected SurfaceTexture surface;
    /**
     * Overlay sized on every front frame and drawn from the KyEventData overload of setFrontView.
     */
    private SVDraw svDraw;
    /**
     * Overlay drawn from the AdasEventData overload of setFrontView; resized only on the isTS20
     * frame path.
     */
    private SVDrawHigh svDrawHigh;
    /**
     * Overlay drawn from the DrawInfo overload; its width follows the zoom state on the
     * isT100/isTS105 devices.
     */
    private SVDrawV7a svDrawV7a;
    /**
     * Taken from the host activity in onAttach when it implements the interface, notified from
     * onCreate, and cleared in onDetach.
     */
    private QzAlonePreviewFragment.OnFragmentLoadedListener mListener;

    /**
     * Handles four actions: the plain activate action initialises the V7a controller on
     * isT100/isTS105 devices and the default controller elsewhere, the high action initialises the
     * high controller, and the stop and start actions detach or reattach this fragment as a frame
     * listener. Each init receives this fragment.
     */
    private final BroadcastReceiver activeAdasReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            XLog.i(TAG,"接收到激活ADAS广播");
            String action = intent.getAction();
            if ("quamedex.action.active.Adas".equals(action)) {
                if (Utils.isT100() || Utils.isTS105()) {
                    DVRApplication.getInstance().getmControllerV7a().init(PreviewFragment.this);
                }else {

                    DVRApplication.getInstance().getController().init(PreviewFragment.this);
                }
            } else if ("quamedex.action.active.Adas.high".equals(action)) {
                DVRApplication.getInstance().getControllerHigh().init(PreviewFragment.this);
            }else if ("quamedex.action.stop.yuv".equals(action)){
                DVRApplication.getInstance().getDVR().removeYuvDataCallbackListener(PreviewFragment.this);
            }else if ("quamedex.action.start.yuv".equals(action)){
                // The re-add is posted with a one-second delay on the root view's queue, so it
                // runs on the main thread. A stop action that arrives inside that second is
                // applied first and is then undone when the delayed add runs.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DVRApplication.getInstance().getDVR().addYuvDataCallbackListener(PreviewFragment.this);
                    }
                },1000);
            }
        }
    };

    public PreviewFragment() {
        XLog.d(this.getClass());
    }

    /**
     * The arguments are stored with setArguments so the fragment can be rebuilt with the same
     * Bundle.
     */
    public static PreviewFragment newInstance(Bundle args) {
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ZXPreviewFragment", "onCreate: ");
        XLog.i(TAG,"onCreate");
        // The filter holds exactly the four actions that the receiver's branches test; the
        // registration is paired with the unregister in onDestroy.
        IntentFilter adasActiveIntentFilter = new IntentFilter();
        adasActiveIntentFilter.addAction("quamedex.action.active.Adas.high");
        adasActiveIntentFilter.addAction("quamedex.action.active.Adas");
        adasActiveIntentFilter.addAction("quamedex.action.stop.yuv");
        adasActiveIntentFilter.addAction("quamedex.action.start.yuv");
        requireContext().registerReceiver(activeAdasReceiver,adasActiveIntentFilter);
        // onAttach runs before onCreate, so a host that implements the listener is already stored
        // here and is told the fragment has loaded.
        if (mListener != null) {
            mListener.onFragmentLoaded();
        }
        // Frames start arriving in getFrontPreviewData from this point on; onDestroy removes the
        // listener again.
        DVRApplication.getInstance().getDVR().addYuvDataCallbackListener(this);
    }

    @Override
    public void onResume() {
        // isForeground gates the two event-data setFrontView overloads, so results that arrive
        // while paused are dropped.
        isForeground = true;
        super.onResume();
        // When recording was stopped in the background, the preview is restarted on the stored
        // surface and the flag is cleared, so the restart happens once for each such stop.
        if (DVRApplication.getInstance().getBackstageStopRecord()) {
            DVRApplication.getInstance().getDVR().startPreview(surface, 0);
            DVRApplication.getInstance().setInBackstageStopRecord(false);
        }
        if(DVRApplication.getInstance().getTvdtype() == 9){
            onChangView(surfaceView);
        }
    }

    @Override
    protected void initView(View view) {
        surfaceView = (TextureView) view.findViewById(R.id.surfaceView);
        mTvSpeed = view.findViewById(R.id.tv_speed);
        svDraw = view.findViewById(R.id.svdraw);
        svDrawHigh = view.findViewById(R.id.svdraw_high);
        svDrawV7a = view.findViewById(R.id.svdraw_v7a);
        surfaceView.setSurfaceTextureListener(this);

        iv_ReverseTrackLine = (ImageView) view.findViewById(R.id.iv_reverse);
        cameraDistrictHintGL = (GridLayout) view.findViewById(R.id.cameraDistrictHintGL);
        cameraDistrictFrontHintTxt = view.findViewById(R.id.cameraDistrictFrontView);
        cameraDistrictRearHintTxt = view.findViewById(R.id.cameraDistrictRearView);
        cameraDistrictLeftHintTxt = view.findViewById(R.id.cameraDistrictLeftView);
        cameraDistrictRightHintTxt = view.findViewById(R.id.cameraDistrictRightView);
        cameraDistrictFrontHintTextView = view.findViewById(R.id.cameraDistrictFrontHintTxt);
        cameraDistrictRearHintTextView = view.findViewById(R.id.cameraDistrictRearHintTxt);
        cameraDistrictLeftHintTextView = view.findViewById(R.id.cameraDistrictLeftHintTxt);
        cameraDistrictRightHintTextView = view.findViewById(R.id.cameraDistrictRightHintTxt);

        // Double-tap detection: a tap within 500 ms of the previous tap on the same hint changes
        // the zoom, and any other tap calls shortClick and records its time. Example: taps at 1000
        // and 1300 ms, where 300 < 500, zoom and reset the time to 0, so a third tap at 1600 is
        // measured against 0 and counts as a single tap again.
        cameraDistrictFrontHintTxt.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            if(currentTime - lastClickTime_f < 500){
                lastClickTime_f = 0;
                if (typeFlag == 4) {
                    zoomFrontView();
                } else {
                    zoom360View();
                }
            }else {
                mPreviewChangeListener.shortClick();
                lastClickTime_f = currentTime;
            }

        });

        // Same double-tap rule with its own timestamp field, so taps on two different hints never
        // pair up.
        cameraDistrictRearHintTxt.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            if(currentTime - lastClickTime_r < 500){
                lastClickTime_r = 0;
                if (typeFlag == 4) {
                    zoomRearView();
                } else {
                    zoom360View();
                }
            }else {
                mPreviewChangeListener.shortClick();
                lastClickTime_r = currentTime;
            }
        });

        cameraDistrictLeftHintTxt.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime_l < 500) {
                lastClickTime_l = 0;
                if (typeFlag == 4) {
                    zoomLeftView();
                } else {
                    zoom360View();
                }
            } else {
                mPreviewChangeListener.shortClick();
                lastClickTime_l = currentTime;
            }
        });

        cameraDistrictRightHintTxt.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime_right < 500) {
                lastClickTime_right = 0;
                if (typeFlag == 4) {
                    zoomRightView();
                } else {
                    zoom360View();
                }
            } else {
                mPreviewChangeListener.shortClick();
                lastClickTime_right = currentTime;
            }
        });

        pipWindowCtl = (LinearLayout) view.findViewById(R.id.pipWindowCtl);
        rl_ReverseRuler = (RelativeLayout) view.findViewById(R.id.rl_reverse2);
        rl_ReverseRadar_land = (RelativeLayout) view.findViewById(R.id.radar_land_view);
        rl_ReverseRadar_port = (RelativeLayout) view.findViewById(R.id.radar_port_view);
        radar_land = (RadarView2) view.findViewById(R.id.radar_land);
        radar_port = (RadarView2) view.findViewById(R.id.radar_port);
        radar_port_car = (ImageView) view.findViewById(R.id.radar_port_car);

        pipWindowCheckBtn = (ImageView) view.findViewById(R.id.pipWindowcheckBtn);
        // With a single camera there is nothing to switch to, so the picture-in-picture switch
        // button is hidden.
        if (DVRApplication.getInstance().isOneCamera()){
            pipWindowCheckBtn.setVisibility(View.GONE);
        }

        pipWindowTakePictureBtn = (ImageView) view.findViewById(R.id.pipWindowtakePictureBtn);
        mReverseLineRuler = (ReverseLineRuler) view.findViewById(R.id.lreverse2);
        mBtnAdjust = (TextView) view.findViewById(R.id.btn_adjust);
        mBtnReset = (TextView) view.findViewById(R.id.btn_reset);
    }

    /**
     * setFillAfter keeps the end scale on screen after the animation finishes, and a repeat count
     * of 0 plays it once. A view animation changes only drawing, not the view's layout bounds.
     */
    private void startAnimation(ScaleAnimation animation) {
        animation.setFillAfter(true);
        animation.setRepeatCount(0);
        surfaceView.startAnimation(animation);
        surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets adasFull so that the next frames size svDraw to its full width, and widens the speed
     * label and the V7a overlay. The texture is animated only when typeFlag is not 0.
     */
    @Override
    protected void zoomFrontView() {
        adasFull = true;
        setViewWidthMatchParent(mTvSpeed);
        mTvSpeed.setTextSize(56f);
        svDrawV7a.setVisibility(View.VISIBLE);
        if(Utils.isT100() || Utils.isTS105()) {
            setViewWidthMatchParent(svDrawV7a);
        }
        if (typeFlag != 0) {
            XLog.a("zoomFrontView");
            setPreviewFlag(0);
            ScaleAnimation animation;
            if ((Utils.isZX()  && DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_ZX) || (Utils.isQZ() && DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_QZ)) {
                // A 2x scale on both axes pivoted at the top-left corner keeps that corner fixed,
                // so only the top-left quarter stays visible. Example: in a 1280x720 view, content
                // from x 0–640 and y 0–360 fills the whole view.
                animation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            } else {
                // Two-camera layouts: with arrangement 0 only the width doubles, leaving the left
                // half visible; otherwise only the height doubles, leaving the top half visible.
                animation = mPerspectiveArrangement == 0 ? new ScaleAnimation(1, 2, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0) : new ScaleAnimation(1, 1, 1, 2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            }
            startAnimation(animation);
        }
    }

    /**
     * Unlike the other zoom methods, this one has no typeFlag guard, so it animates again on every
     * call. It also hides the V7a overlay and then updates the ruler, radar and track line. The
     * surface size passed to changViewSize depends on whether the reverse mode is 2.
     */
    @Override
    protected void zoomRearView() {
        XLog.a("zoomRearView :" + typeFlag);
        svDrawV7a.setVisibility(View.GONE);
        setPreviewFlag(1);
        ScaleAnimation animation;
        if ((Utils.isZX() && DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_ZX) || (Utils.isQZ() && DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_QZ)) {
            // A pivot at the right edge and top keeps the top-right quarter visible. In the
            // two-camera branch below, arrangement 0 leaves the right half visible, and
            // arrangement 1, pivoted at the bottom, leaves the bottom half visible.
            animation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        } else {
            animation = mPerspectiveArrangement == 0 ? new ScaleAnimation(1, 2, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0) : new ScaleAnimation(1, 1, 1, 2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        }
        startAnimation(animation);

        changeRuler();
        changeRadar();
        changeTrackLine();
        changViewSize(surfaceView, (DVRPreference.getInstance().getReverseMode() == 2));
    }

    @Override
    protected void zoomLeftView() {
        if (typeFlag != 2) {
            XLog.a("zoomLeftView:" + mPerspectiveArrangement);
            setPreviewFlag(2);
            // A 2x scale pivoted at the bottom-left corner leaves the bottom-left quarter visible.
            ScaleAnimation animation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            startAnimation(animation);
        }
    }

    @Override
    protected void zoomRightView() {
        if (typeFlag != 3) {
            XLog.a("zoomRightView");
            setPreviewFlag(3);
            // A 2x scale pivoted at the bottom-right corner leaves the bottom-right quarter
            // visible.
            ScaleAnimation animation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
            startAnimation(animation);
        }

    }

    @Override
    protected void zoom360View() {
        // Clearing adasFull makes the next frames size svDraw to half of its width.
        adasFull = false;
        if(Utils.isT100() || Utils.isTS105()) {
            setViewWidthMatchParentHalf(mTvSpeed);
            mTvSpeed.setTextSize(40f);
            svDrawV7a.setVisibility(View.VISIBLE);
            setViewWidthMatchParentHalf(svDrawV7a);
        }
        if (typeFlag != 4) {
            XLog.a("zoom360View");
            voiceTypeFlag = 4;
            setPreviewFlag(4);
            ScaleAnimation animation;
            // Each case animates from 2x back to 1x. Cases 1 and 2 shrink both axes only when
            // getTvdtype() is 2 and shrink the width alone otherwise, case 5 shrinks only the
            // height, and a typeFlag with no matching case starts no animation.
            switch (typeFlag) {
                case 4:
                    animation = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
                    startAnimation(animation);
                    break;
                case 1:
                    animation = (DVRApplication.getInstance().getTvdtype() == 2 ? new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0) : new ScaleAnimation(2, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
                    startAnimation(animation);
                    break;
                case 2:
                    animation = (DVRApplication.getInstance().getTvdtype() == 2 ? new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0) : new ScaleAnimation(2, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
                    startAnimation(animation);
                    break;
                case 3:
                    animation = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    startAnimation(animation);
                    break;
                case 5:
                    animation = new ScaleAnimation(1, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    startAnimation(animation);
                    break;
            }
            changViewSize(surfaceView, false);
        }
    }

    /**
     * The texture is stored for mHandler and onResume and handed to RecordManager. The preview
     * start is posted as a message instead of being called here, so it goes through the Destroying
     * check in mHandler. Both preview channels, 0 and 1, are then reported to the change listener.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = surface;
        RecordManager.getInstance(mContext).setSurfaceTexture(surface);
        mHandler.sendEmptyMessage(Available);
        mPreviewChangeListener.isPreviewIng(0);
        mPreviewChangeListener.isPreviewIng(1);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The stop is posted rather than run here; the handler then runs stopPreview on a separate
        // thread.
        mHandler.sendEmptyMessage(Destroyed);
        RecordManager.getInstance(mContext).setSurfaceTexture(null);
        // Returning false means, under the TextureView contract, that releasing the SurfaceTexture
        // is left to this code rather than done by the view.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Read on every front frame to choose svDraw's video size: the full width when true, half the
     * width when false.
     */
    private Boolean adasFull = false;

    /**
     * Same choices as the double-tap handlers, but applied on a single click. In the combined
     * view, the left hint goes to the rear view when arrangement is 1 and getTvdtype() is 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraDistrictFrontHintTxt:
                if (typeFlag == 4) {
                    zoomFrontView();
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

            case R.id.cameraDistrictLeftHintTxt:
                if (typeFlag == 4){
                    if (mPerspectiveArrangement == 1 && DVRApplication.getInstance().getTvdtype() == 3) {
                        zoomRearView();
                    } else {
                        zoomLeftView();
                    }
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
                // Toggles between close-ups: from the front view (typeFlag 0) to the rear view,
                // and from any other state to the front view.
                if (typeFlag == 0) {
                    zoomRearView();
                } else {
                    zoomFrontView();
                }
                break;
            case R.id.pipWindowtakePictureBtn:
                mPreviewChangeListener.takephoto();
                break;
        }
    }

    @Override
    public void getFrontPreviewData(byte[] data) {
        //传数据给adas

        //设置 adas nv21 draw的大小

        if (adasFull) {
            // The size is set on every frame, before the throttle below, so a zoom change affects
            // the overlay even when the frame is dropped.
            svDraw.setVideoSize(svDraw.getWidth(), svDraw.getHeight(), svDraw.getWidth(), svDraw.getHeight());
        } else {
            svDraw.setVideoSize(svDraw.getWidth() / 2, svDraw.getHeight(), svDraw.getWidth() / 2, svDraw.getHeight());
        }
        // time is updated only when a frame passes, so frames within 90 ms of the last processed
        // one are dropped. Example: after a frame at 1000 ms, one at 1050 is skipped and one at
        // 1091 is processed and becomes the new reference, allowing about 11 frames per second.
        if (System.currentTimeMillis() - time <= 90)
            return;
        time = System.currentTimeMillis();

        // Each device branch returns early until its controller has been initialised through the
        // receiver's activate action, and it calls processAdas only while the ADAS preference is
        // on.
        if (Utils.isT100()) {
            if (!(DVRApplication.getInstance().getmControllerV7a().isInit())) return;
            if (DVRPreference.getInstance().getAdasOpen()) {
                // The frame is first passed through processNV21Optimized at the full preview size,
                // and the controller is then given half the preview width with the full height; a
                // 1920-wide preview is reported as 960.
                DVRApplication.getInstance().getmControllerV7a().processAdas(NV21Processor.processNV21Optimized(data, Utils.getTPreViewWidth(),Utils.getTPreViewHeight()),
                        Utils.getTPreViewWidth() / 2, Utils.getTPreViewHeight(), 2);
            }
        }else if (Utils.isTS105()){
            if (!(DVRApplication.getInstance().getmControllerV7a().isInit())) return;
            if (DVRPreference.getInstance().getAdasOpen()) {
                DVRApplication.getInstance().getmControllerV7a().processAdas(NV21Processor.processNV21Optimized(data, Utils.getTPreViewWidth(),Utils.getTPreViewHeight()),
                        Utils.getTPreViewWidth() / 2, Utils.getTPreViewHeight(), 2);
            }
        }else if (Utils.isTS10S()) {
            if (!(DVRApplication.getInstance().getController().isInit()))return;
            if (DVRPreference.getInstance().getAdasOpen()) {
                DVRApplication.getInstance().getController().processAdas(data, Utils.getTPreViewWidth(),Utils.getTPreViewHeight(), 2, true);
            }
        }else if (Utils.isTS20()) {
            // adasFull is set on every frame here. After zoom360View clears it, the first frame
            // still uses the half size at the top and sets it back, so the following frames use
            // the full size.
            adasFull = true;
            if (DVRApplication.getInstance().getController().isInit() && DVRPreference.getInstance().getAdasOpen()){
                //使用yuv 数据传给adas
                Log.d(TAG, "getFrontPreviewData: " + data.length);
                svDraw.setVideoSize(svDraw.getWidth(), svDraw.getHeight(), svDraw.getWidth(), svDraw.getHeight());
                // Both controllers receive the same buffer with a fixed 1920x1080 size, not the
                // Utils preview size, and both can run on the same frame.
                DVRApplication.getInstance().getController().processAdas(data,1920,1080, 2);
            }

            if (DVRApplication.getInstance().getControllerHigh().isInit() && DVRPreference.getInstance().getAdasOpen()){
                svDrawHigh.setVideoSize(svDrawHigh.getWidth(), svDrawHigh.getHeight(), svDrawHigh.getWidth(), svDrawHigh.getHeight());
                DVRApplication.getInstance().getControllerHigh().processAdas(data,1920,1080, 2);
            }
        }

    }


    @Override
    public void getBackPreviewData(byte[] data) {

    }

    @Override
    public void takephoto() {

    }

    long lastClickTime_f;

    long lastClickTime_l;

    long lastClickTime_r;

    long lastClickTime_right = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_preview;
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, so
     * startPreview runs on that thread while stopPreview runs on its own thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Available:
                    // While a stop is running, any queued Available message is removed and a
                    // single one is reposted after one second, so repeated surface availability
                    // collapses into one pending start that retries until the stop has ended.
                    if (Destroying) {
                        mHandler.removeMessages(Available);
                        mHandler.sendEmptyMessageDelayed(Available, 1000);
                    } else {
                        try {
                            DVRApplication.getInstance().getDVR().startPreview(surface, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case Destroyed:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (DVRApplication.getInstance().getDVR() != null) {
                                    // Destroying is true only for the duration of stopPreview;
                                    // exceptions from either call are printed and not passed on.
                                    Destroying = true;
                                    DVRApplication.getInstance().getDVR().stopPreview();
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
     * Starts at construction time, so frames arriving within the first 90 ms are dropped by the
     * throttle in getFrontPreviewData.
     */
    long time = System.currentTimeMillis();

    /**
     * True only between onResume and onPause.
     */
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
     * Drops the result when it is null, when the fragment is not attached, or when it is paused.
     * On the UI thread, the speed label is shown only while the vanishing-point info reports valid
     * equal to 0. A negative speed shows 0, and any other speed is truncated: 42.9 is shown as "42
     * km/h".
     */
    public void setFrontView(KyEventData.AlgoEventData algoEventData, float speed) {
        if (null == algoEventData) return;
        if (!isAdded()) return;
        if (!isForeground) return;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (KyAdasInterface.getInstance().GetCalibInfo().getVpInfo().valid == 0) {
                    mTvSpeed.setVisibility(View.VISIBLE);
                    mTvSpeed.setText(speed < 0 ? " 0 km/h" : String.format("%d km/h", (int) speed));
                }else {
                    mTvSpeed.setVisibility(View.GONE);
                }

                svDraw.drawResult(algoEventData);
            }
        });

    }

    /**
     * Same gating and speed formatting as the overload above, but the label depends on
     * calib_history being 0, and the result is drawn on svDrawHigh.
     */
    public void setFrontView(AdasEventData.AlgoEventData algoEventData, float speed) {
        if (null == algoEventData) return;
        if (!isAdded()) return;
        if (!isForeground) return;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (algoEventData.algoAdasResult.algoAdasCalibResult.calib_history == 0) {
                    mTvSpeed.setVisibility(View.VISIBLE);
                    mTvSpeed.setText(speed < 0 ? " 0 km/h" : String.format("%d km/h", (int) speed));
                }else {
                    mTvSpeed.setVisibility(View.GONE);
                }
                svDrawHigh.drawResult(algoEventData);
            }
        });

    }

    /**
     * Unlike the other overloads, this one does not check isForeground. A null config hides the
     * speed label; otherwise the label is shown only when isCalibCredible is 0.
     */
    public void setFrontView(DrawInfo info) {
        if (null == info) return;
        if (!isAdded()) return;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info.getConfig() != null && info.getConfig().getIsCalibCredible() == 0){
                    mTvSpeed.setVisibility(View.VISIBLE);
                    mTvSpeed.setText(info.getSpeed() < 0 ? " 0 km/h" : String.format("%d km/h", (int) info.getSpeed()));
                }else {
                    mTvSpeed.setVisibility(View.GONE);
                }
                svDrawV7a.processResult(info);
            }
        });

    }

    private void setViewWidthMatchParent(View view) {
        // The cast requires the view's params to be RelativeLayout.LayoutParams; any other type
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * The width is a fixed pixel value taken from the parent's current width, so it does not
     * follow later parent resizes. A parent that has not been laid out yet reports 0, giving the
     * view zero width. Example: a 1280-pixel parent gives 640.
     */
    private void setViewWidthMatchParentHalf(View view) {
        // 获取宽度的一半
        int halfWidth = ((RelativeLayout)view.getParent()).getWidth() / 2;

        // 设置新的布局参数
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = halfWidth;
        view.setLayoutParams(params);
    }
}
