/*
 * Shows front and rear camera previews on two TextureViews and draws ADAS results over them. Front
 * frames arrive through getFrontPreviewData, are filtered by width and throttled, then handed to
 * one of three ADAS controllers chosen by chip type. Results come back through the setFrontView
 * overloads, which update the speed label and the matching overlay on the UI thread. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, initializes controllers and
 * detaches or reattaches the frame listener. The zoom methods switch between a front-only layout,
 * a rear-only layout and a layout showing both views by comparing typeFlag and passing the new
 * mode to setPreviewFlag.
 */
package com.tw.ixnovia.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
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
import com.tw.ixnovia.callback.YuvDataCallbackListener;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.dvr.BaseDVR;
import com.tw.ixnovia.service.RecordManager;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.util.toast.XToast;
import com.tw.ixnovia.widget.RadarView2;
import com.tw.ixnovia.widget.ReverseLineRuler;
import com.tw.ixnovia.widget.SVDraw;
import com.tw.ixnovia.widget.SVDrawV7a;

public class QzAlonePreviewFragment extends BaseFragment implements View.OnClickListener, YuvDataCallbackListener {
    private static final String TAG = "QZPreviewFragment";
    private ImageView ivDemo;
    /**
     * Time of the last front-district click that counted as a single click. It is reset to 0 after
     * a double click, so a third quick click starts a new pair.
     */
    long lastClickTime_f;
    private RelativeLayout layoutFront;
    private OnFragmentLoadedListener mListener;
    private TextView mTvSpeed;
    private TextureView surfaceViewBack;
    private TextureView surfaceViewFront;
    private SVDraw svDraw;
    private SVDrawHigh svDrawHigh;
    private SVDrawV7a svDrawV7a;
    /**
     * Time the last front frame was accepted. Because it starts at construction time, frames in
     * the first 80 ms after the fragment is built are also dropped.
     */
    long time = System.currentTimeMillis();
    boolean isFirst = true;
    /**
     * Handles the four actions registered in onCreate. The two activation actions call init with
     * this fragment on a controller. The stop action detaches this fragment as frame listener, and
     * the start action reattaches it after a 1000 ms delay posted on rootView.
     */
    private final BroadcastReceiver activeAdasReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            XLog.i(QzAlonePreviewFragment.TAG, "接收到激活ADAS广播");
            String action = intent.getAction();
            if ("quamedex.action.active.Adas".equals(action)) {
                // For the plain activation action, T100 uses the V7a controller and every other
                // chip uses the general controller.
                if (Utils.isT100()) {
                    DVRApplication.getInstance().getmControllerV7a().init(QzAlonePreviewFragment.this);
                    return;
                } else {
                    DVRApplication.getInstance().getController().init(QzAlonePreviewFragment.this);
                    return;
                }
            }
            if ("quamedex.action.active.Adas.high".equals(action)) {
                Log.d(QzAlonePreviewFragment.TAG, "onReceive: ");
                DVRApplication.getInstance().getControllerHigh().init(QzAlonePreviewFragment.this);
                return;
            }
            if ("quamedex.action.stop.yuv".equals(action)) {
                DVRApplication.getInstance().getDVR().removeYuvDataCallbackListener(QzAlonePreviewFragment.this);
            } else if ("quamedex.action.start.yuv".equals(action)) {
                QzAlonePreviewFragment.this.rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DVRApplication.getInstance().getDVR().addYuvDataCallbackListener(QzAlonePreviewFragment.this);
                    }
                }, 1000L);
            }
        }
    };
    /**
     * True between onResume and onPause. Three of the setFrontView overloads drop results while it
     * is false.
     */
    private boolean isForeground = false;
    /**
     * Works like lastClickTime_f but for the rear district, whose double-click window is 500 ms
     * instead of 300 ms.
     */
    long lastClickTime_r = 0L;

    /**
     * Rear frames are accepted and ignored; only the front stream is fed to ADAS.
     */
    @Override
    public void getBackPreviewData(byte[] data) {
    }

    @Override
    public void getFrontPreviewData(byte[] data) {
        // Frames are used only when the preview width is 1920. Other frames return before the
        // throttle, so they do not move the time stamp.
        if (Utils.getTPreViewWidth() != 1920) {
            return;
        }
        // Throttle processing to one frame per 80 ms
        if (System.currentTimeMillis() - this.time > 80) {
            // Example: with time at 1000, a frame at 1050 (50 ms later) is dropped, and one at
            // 1090 (90 ms later) is taken and moves time to 1090. The stamp moves before the
            // controller checks, so an accepted slot is used up even when no controller is ready.
            this.time = System.currentTimeMillis();
        } else {
            return;
        }
        if (Utils.isT100()) {
            if (DVRApplication.getInstance().getmControllerV7a().isInit() && DVRPreference.getInstance().getAdasOpen()) {
                // Height is derived from the buffer length assuming 1.5 bytes per pixel, as in a
                // 4:2:0 layout: 3110400 / 1920 = 1620, then 1620 / 1.5 = 1080. The integer
                // division happens first, so a length that is not a multiple of 1920 is truncated
                // before the float division.
                int height = (int) (data.length / 1920 / 1.5f);
                DVRApplication.getInstance().getmControllerV7a().processAdas(data, 1920, height, 2);
                return;
            }
            // On T100 the method ends here whether or not the frame was processed, so the other
            // two controllers are never fed on that chip.
            return;
        }
        // A chip that is neither T100 nor one of these three gets no processing at all once the
        // throttle has passed.
        if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
            if (DVRApplication.getInstance().getController().isInit() && DVRPreference.getInstance().getAdasOpen()) {
                // The general and the high controller may both process the same frame, each gated
                // on its own isInit and on the shared ADAS-open preference. The overlay size is
                // reset from the view's current size before every frame. Here the frame is always
                // passed as 1920x1080, not derived from the data length as on T100.
                this.svDraw.setVideoSize(this.svDraw.getWidth(), this.svDraw.getHeight(), this.svDraw.getWidth(), this.svDraw.getHeight());
                DVRApplication.getInstance().getController().processAdas(data, 1920, 1080, 2);
            }
            if (DVRApplication.getInstance().getControllerHigh().isInit() && DVRPreference.getInstance().getAdasOpen()) {
                this.svDrawHigh.setVideoSize(this.svDrawHigh.getWidth(), this.svDrawHigh.getHeight(), this.svDrawHigh.getWidth(), this.svDrawHigh.getHeight());
                DVRApplication.getInstance().getControllerHigh().processAdas(data, 1920, 1080, 2);
            }
        }
    }

    public QzAlonePreviewFragment() {
        XLog.d(getClass());
    }

    /**
     * Arguments are attached before the fragment is added, so the framework keeps them when it
     * recreates the fragment.
     */
    public static QzAlonePreviewFragment newInstance(Bundle args) {
        QzAlonePreviewFragment fragment = new QzAlonePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        this.isForeground = true;
        super.onResume();
        // On T100_TP9951 every resume hides the rear view again and reports mode 1, repeating what
        // initView does once.
        if (Utils.isT100_TP9951()) {
            this.mPreviewChangeListener.isPreviewIng(1);
            this.surfaceViewBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        this.isForeground = false;
        super.onPause();
    }

    /**
     * Result path for the general controller, drawing into svDraw. The speed label shows only
     * while GetCalibInfo().getVpInfo().valid is 0. A negative speed shows " 0 km/h"; others are
     * truncated, so 42.9 shows "42 km/h". isAdded is checked on the calling thread, and the
     * runnable runs later on the UI thread.
     */
    public void setFrontView(final KyEventData.AlgoEventData algoEventData, final float speed) {
        if (algoEventData != null && isAdded() && this.isForeground) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (KyAdasInterface.getInstance().GetCalibInfo().getVpInfo().valid == 0) {
                        QzAlonePreviewFragment.this.mTvSpeed.setVisibility(View.VISIBLE);
                        QzAlonePreviewFragment.this.mTvSpeed.setText(speed < 0.0f ? " 0 km/h" : String.format("%d km/h", (int) speed));
                    } else {
                        QzAlonePreviewFragment.this.mTvSpeed.setVisibility(View.GONE);
                    }
                    QzAlonePreviewFragment.this.svDraw.drawResult(algoEventData);
                }
            });
        }
    }

    /**
     * Same pattern for the high controller, drawing into svDrawHigh. Here the label depends on the
     * result's own calib_history being 0 rather than on a query to the interface.
     */
    public void setFrontView(final AdasEventData.AlgoEventData algoEventData, final float speed) {
        if (algoEventData != null && isAdded() && this.isForeground) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (algoEventData.algoAdasResult.algoAdasCalibResult.calib_history == 0) {
                        QzAlonePreviewFragment.this.mTvSpeed.setVisibility(View.VISIBLE);
                        QzAlonePreviewFragment.this.mTvSpeed.setText(speed < 0.0f ? " 0 km/h" : String.format("%d km/h", (int) speed));
                    } else {
                        QzAlonePreviewFragment.this.mTvSpeed.setVisibility(View.GONE);
                    }
                    QzAlonePreviewFragment.this.svDrawHigh.drawResult(algoEventData);
                }
            });
        }
    }

    /**
     * Puts a ready-made bitmap into ivDemo. Unlike the other overloads, the speed label is always
     * shown and the bitmap is not null-checked.
     */
    public void setFrontView(final Bitmap bitmap, final float speed) {
        if (!isAdded()) {
            return;
        }
        if (this.isForeground) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QzAlonePreviewFragment.this.mTvSpeed.setVisibility(View.VISIBLE);
                    QzAlonePreviewFragment.this.mTvSpeed.setText(speed < 0.0f ? " 0 km/h" : String.format("%d km/h", (int) speed));
                    QzAlonePreviewFragment.this.ivDemo.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Result path for the V7a controller, drawing into svDrawV7a. This overload does not check
     * isForeground, so it still posts while paused. A null getConfig() hides the speed label, the
     * same as a non-zero credibility flag does.
     */
    public void setFrontView(final DrawInfo drawInfo) {
        if (drawInfo != null && isAdded()) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (drawInfo.getConfig() != null && drawInfo.getConfig().getIsCalibCredible() == 0) {
                        QzAlonePreviewFragment.this.mTvSpeed.setVisibility(View.VISIBLE);
                        QzAlonePreviewFragment.this.mTvSpeed.setText(drawInfo.getSpeed() < 0.0f ? " 0 km/h" : String.format("%d km/h", (int) drawInfo.getSpeed()));
                    } else {
                        QzAlonePreviewFragment.this.mTvSpeed.setVisibility(View.GONE);
                    }
                    QzAlonePreviewFragment.this.svDrawV7a.processResult(drawInfo);
                }
            });
        }
    }

    /**
     * A host activity implements this to learn when this fragment has been created; see onAttach
     * and onCreate.
     */
    public interface OnFragmentLoadedListener {
        void onFragmentLoaded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, and onCreate then
        // skips the callback.
        if (context instanceof OnFragmentLoadedListener) {
            this.mListener = (OnFragmentLoadedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XLog.i(TAG, "onCreate");
        // onAttach runs before onCreate, so mListener is already set when onFragmentLoaded is
        // called below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("quamedex.action.active.Adas.high");
        filter.addAction("quamedex.action.active.Adas");
        filter.addAction("quamedex.action.stop.yuv");
        filter.addAction("quamedex.action.start.yuv");
        requireContext().registerReceiver(this.activeAdasReceiver, filter);
        if (this.mListener != null) {
            this.mListener.onFragmentLoaded();
        }
        // Frames start arriving from the DVR from here on. They stop on the stop action or in
        // onDestroy.
        DVRApplication.getInstance().getDVR().addYuvDataCallbackListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_preview_alone;
    }

    @Override
    protected void initView(View v) {
        // Looks up views into fields, many of them declared in the base class, and starts each
        // camera preview once its TextureView's surface exists.
        this.layoutFront = (RelativeLayout) v.findViewById(R.id.layout_front);
        this.surfaceViewFront = (TextureView) v.findViewById(R.id.surfaceViewFront);
        this.surfaceViewFront.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                // Release is left to the holders, RecordManager and the DVR, which were given the
                // texture.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface_f, int width, int height) {
                try {
                    // The texture is stored, given to RecordManager and used to start a preview
                    // with argument 6, and then mode 0 is reported. Any exception logs, shows a
                    // toast and exits the whole application.
                    QzAlonePreviewFragment.this.surface_f = surface_f;
                    RecordManager.getInstance(QzAlonePreviewFragment.this.mContext).setSurfaceTexture(surface_f);
                    DVRApplication.getInstance().getDVR().startPreview(surface_f, 6);
                    QzAlonePreviewFragment.this.mPreviewChangeListener.isPreviewIng(0);
                    // The property defaults to "0x01"; a watermark is started only when it holds
                    // any other value.
                    if (!TextUtils.equals(SystemProperties.get("persist.sys.camera.preview.watermark", "0x01"), "0x01")) {
                        DVRApplication.getInstance().getDVR().startWaterMark("");
                    }
                } catch (Exception e) {
                    XLog.e("-----startPreview ERROR:" + e.getMessage());
                    XToast.getInstance().Text(QzAlonePreviewFragment.this.getString(R.string.preview_failed2)).show();
                    DVRApplication.getInstance().exit();
                }
            }
        });
        this.surfaceViewBack = (TextureView) v.findViewById(R.id.surfaceViewBack);
        // On T100_TP9951 the rear view is hidden and no listener is attached, so no second preview
        // starts. Mode 1 is reported at once instead of after a surface becomes available.
        if (Utils.isT100_TP9951()) {
            this.mPreviewChangeListener.isPreviewIng(1);
            this.surfaceViewBack.setVisibility(View.GONE);
        } else {
            this.surfaceViewBack.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface_r, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface_r) {
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface_r, int width, int height) {
                    try {
                        // Same sequence as for the front surface, but with setSurfaceTexture2,
                        // preview argument 7 and mode 1.
                        QzAlonePreviewFragment.this.surface_r = surface_r;
                        RecordManager.getInstance(QzAlonePreviewFragment.this.mContext).setSurfaceTexture2(surface_r);
                        DVRApplication.getInstance().getDVR().startPreview(surface_r, 7);
                        QzAlonePreviewFragment.this.mPreviewChangeListener.isPreviewIng(1);
                        if (!TextUtils.equals(SystemProperties.get("persist.sys.camera.preview.watermark", "0x01"), "0x01")) {
                            DVRApplication.getInstance().getDVR().startWaterMark("");
                        }
                    } catch (Exception e) {
                        XLog.e("-----startPreview ERROR:" + e.getMessage());
                        XToast.getInstance().Text(QzAlonePreviewFragment.this.getString(R.string.preview_failed2)).show();
                        DVRApplication.getInstance().exit();
                    }
                }
            });
        }
        this.iv_ReverseTrackLine = (ImageView) v.findViewById(R.id.iv_reverse);
        this.cameraDistrictHintGL = (GridLayout) v.findViewById(R.id.cameraDistrictHintGL);
        this.cameraDistrictFrontHintTxt = v.findViewById(R.id.cameraDistrictFrontView);
        // Clicks on the front and rear district views go to the double-click handlers below. The
        // left and right district views are hidden and get no handler.
        this.cameraDistrictFrontHintTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                QzAlonePreviewFragment.this.onFrontDistrictClick(view);
            }
        });
        this.cameraDistrictRearHintTxt = v.findViewById(R.id.cameraDistrictRearView);
        this.cameraDistrictRearHintTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                QzAlonePreviewFragment.this.onRearDistrictClick(view);
            }
        });
        this.cameraDistrictLeftHintTxt = v.findViewById(R.id.cameraDistrictLeftView);
        this.cameraDistrictRightHintTxt = v.findViewById(R.id.cameraDistrictRightView);
        this.cameraDistrictLeftHintTxt.setVisibility(View.GONE);
        this.cameraDistrictRightHintTxt.setVisibility(View.GONE);
        this.cameraDistrictFrontHintTextView = v.findViewById(R.id.cameraDistrictFrontHintTxt);
        this.cameraDistrictRearHintTextView = v.findViewById(R.id.cameraDistrictRearHintTxt);
        this.cameraDistrictLeftHintTextView = v.findViewById(R.id.cameraDistrictLeftHintTxt);
        this.cameraDistrictRightHintTextView = v.findViewById(R.id.cameraDistrictRightHintTxt);
        this.pipWindowCtl = (LinearLayout) v.findViewById(R.id.pipWindowCtl);
        this.rl_ReverseRuler = (RelativeLayout) v.findViewById(R.id.rl_reverse2);
        this.rl_ReverseRadar_land = (RelativeLayout) v.findViewById(R.id.radar_land_view);
        this.rl_ReverseRadar_port = (RelativeLayout) v.findViewById(R.id.radar_port_view);
        this.radar_land = (RadarView2) v.findViewById(R.id.radar_land);
        this.radar_port = (RadarView2) v.findViewById(R.id.radar_port);
        this.radar_port_car = (ImageView) v.findViewById(R.id.radar_port_car);
        this.pipWindowCheckBtn = (ImageView) v.findViewById(R.id.pipWindowcheckBtn);
        this.pipWindowTakePictureBtn = (ImageView) v.findViewById(R.id.pipWindowtakePictureBtn);
        this.mReverseLineRuler = (ReverseLineRuler) v.findViewById(R.id.lreverse2);
        this.mBtnAdjust = (TextView) v.findViewById(R.id.btn_adjust);
        this.mBtnReset = (TextView) v.findViewById(R.id.btn_reset);
        this.svDraw = (SVDraw) v.findViewById(R.id.svdraw);
        this.svDrawHigh = (SVDrawHigh) v.findViewById(R.id.svdraw_high);
        this.svDrawV7a = (SVDrawV7a) v.findViewById(R.id.svdraw_v7a);
        this.mTvSpeed = (TextView) v.findViewById(R.id.tv_speed);
        this.ivDemo = (ImageView) v.findViewById(R.id.demo_iv);
    }

    // Double click toggles between front and 360 view, single click is forwarded
    private void onFrontDistrictClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a click at 1000 is a single click, so it forwards shortClick and stores 1000. A
        // click at 1200 is within 300 ms, so it toggles the view and clears the stamp. The first
        // click of every pair still reaches shortClick.
        if (currentTimeMillis - this.lastClickTime_f < 300) {
            this.lastClickTime_f = 0L;
            // From mode 4, the value zoom360View passes to setPreviewFlag, a double click goes to
            // the front view; from any other mode it goes to the combined view.
            if (this.typeFlag == 4) {
                zoomFrontView();
                return;
            } else {
                zoom360View();
                return;
            }
        }
        this.mPreviewChangeListener.shortClick();
        this.lastClickTime_f = currentTimeMillis;
    }

    // Double click toggles between rear and 360 view, single click is forwarded
    private void onRearDistrictClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastClickTime_r < 500) {
            this.lastClickTime_r = 0L;
            // Same choice as for the front district, but a double click in mode 4 goes to the rear
            // view.
            if (this.typeFlag == 4) {
                zoomRearView();
                return;
            } else {
                zoom360View();
                return;
            }
        }
        this.mPreviewChangeListener.shortClick();
        this.lastClickTime_r = currentTimeMillis;
    }

    @Override
    protected void zoomFrontView() {
        // svDrawV7a is widened to full width on every call, even when already in front mode, which
        // undoes the half width set by zoom360View.
        setViewWidthMatchParent(this.svDrawV7a);
        if (this.typeFlag != 0) {
            XLog.a("zoomFrontView");
            setPreviewFlag(0);
            // The front views are hidden and then shown again, while the rear view stays hidden.
            // The speed text grows to 56 for the front-only layout.
            this.layoutFront.setVisibility(View.GONE);
            this.surfaceViewFront.setVisibility(View.GONE);
            this.surfaceViewBack.setVisibility(View.GONE);
            this.svDraw.setVisibility(View.GONE);
            this.layoutFront.setVisibility(View.VISIBLE);
            this.surfaceViewFront.setVisibility(View.VISIBLE);
            this.svDraw.setVisibility(View.VISIBLE);
            this.svDrawV7a.setVisibility(View.VISIBLE);
            this.mTvSpeed.setTextSize(56.0f);
        }
    }

    @Override
    protected void zoomLeftView() {
    }

    @Override
    protected void zoomRightView() {
    }

    @Override
    protected void zoomRearView() {
        if (this.typeFlag != 1) {
            // Rear mode hides the V7a overlay and all front views, shows only the rear view, then
            // has the base class update the ruler, radar and track line. The V7a overlay's width
            // is left unchanged.
            this.svDrawV7a.setVisibility(View.GONE);
            XLog.a("zoomRearView");
            setPreviewFlag(1);
            this.layoutFront.setVisibility(View.GONE);
            this.surfaceViewFront.setVisibility(View.GONE);
            this.surfaceViewBack.setVisibility(View.GONE);
            this.surfaceViewBack.setVisibility(View.VISIBLE);
            changeRuler();
            changeRadar();
            changeTrackLine();
        }
    }

    @Override
    protected void zoom360View() {
        // The half width is read from the parent's current width, so a parent that has not been
        // laid out yet gives a width of 0.
        setViewWidthMatchParentHalf(this.svDrawV7a);
        if (this.typeFlag != 4) {
            XLog.a("zoom360View");
            // voiceTypeFlag is set only here, not in the front or rear zoom methods. Both views
            // are shown and the speed text shrinks to 40.
            this.voiceTypeFlag = 4;
            setPreviewFlag(4);
            this.layoutFront.setVisibility(View.GONE);
            this.surfaceViewFront.setVisibility(View.GONE);
            this.surfaceViewBack.setVisibility(View.GONE);
            this.surfaceViewBack.setVisibility(View.VISIBLE);
            this.layoutFront.setVisibility(View.VISIBLE);
            this.surfaceViewFront.setVisibility(View.VISIBLE);
            this.svDraw.setVisibility(View.VISIBLE);
            this.mTvSpeed.setTextSize(40.0f);
        }
    }

    @Override
    public void onClick(View v) {
        // The front and rear hint texts toggle views as a district double click does, but on a
        // single click. pipWindowcheckBtn swaps to rear from front mode and to front from any
        // other mode. The take-picture button forwards to the listener.
        switch (v.getId()) {
            case R.id.cameraDistrictFrontHintTxt:
                if (this.typeFlag == 4) {
                    zoomFrontView();
                    return;
                } else {
                    zoom360View();
                    return;
                }
            case R.id.cameraDistrictRearHintTxt:
                if (this.typeFlag == 4) {
                    zoomRearView();
                    return;
                } else {
                    zoom360View();
                    return;
                }
            case R.id.pipWindowcheckBtn:
                if (this.typeFlag == 0) {
                    zoomRearView();
                    return;
                } else {
                    zoomFrontView();
                    return;
                }
            case R.id.pipWindowtakePictureBtn:
                this.mPreviewChangeListener.takephoto();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances what onCreate registered. mDVR, not getDVR(): a DVR that exit already released
        // is not built again here.
        requireContext().unregisterReceiver(this.activeAdasReceiver);
        BaseDVR dvr = DVRApplication.getInstance().mDVR;
        if (dvr != null) {
            dvr.removeYuvDataCallbackListener(this);
        }
    }

    private void setViewWidthMatchParent(View view) {
        // The view must sit in a RelativeLayout; any other layout params would fail this cast.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }

    private void setViewWidthMatchParentHalf(View view) {
        // Example: a parent 1280 px wide gives the view a width of 640. Both the parent and the
        // layout params must be RelativeLayout types.
        RelativeLayout parent = (RelativeLayout) view.getParent();
        int width = parent.getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width / 2;
        view.setLayoutParams(layoutParams);
    }
}
