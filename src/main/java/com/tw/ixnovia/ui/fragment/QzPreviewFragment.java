/*
 * Shows the camera preview on one SurfaceView and switches it between single-camera views and a
 * combined 360 view. The surface callback hands the holder to the recorder and starts preview once
 * the surface exists, and stops preview when the surface is destroyed. Taps on the four camera
 * area views are split into single taps, which go to the preview listener, and double taps, which
 * toggle between one camera and the 360 view through the zoom methods. Each zoom method does
 * nothing when typeFlag already holds its index. Otherwise it records the new index and tells the
 * DVR which camera to maximize (front 0, rear 1, left 2, right 3, 360 4).
 */
package com.tw.ixnovia.ui.fragment;

import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.ixnovia.R;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.service.RecordManager;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.util.toast.XToast;
import com.tw.ixnovia.widget.RadarView2;
import com.tw.ixnovia.widget.ReverseLineRuler;

import java.io.IOException;

/**
 * Relies on fields inherited from BaseFragment (typeFlag, mPreviewChangeListener and the view
 * fields) that initView fills in. zoomRearView and zoom360View pass surfaceView, which is null
 * until initView has run.
 */
public class QzPreviewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Its holder is given to both RecordManager and the DVR preview when the surface is created.
     */
    private SurfaceView surfaceView;

    private static final String TAG = "QZPreviewFragment";

    // Last tap times per camera area, used to detect double taps
    long lastClickTime_f;
    /**
     * All four start at 0, so the first tap on any area is measured against epoch time and is
     * always treated as a single tap.
     */
    long lastClickTime_l;
    long lastClickTime_r;
    long lastClickTime_right = 0L;

    /**
     * Arguments are supplied through newInstance, not through this constructor.
     */
    public QzPreviewFragment() {
        XLog.d(this.getClass());
    }

    /**
     * Sets the bundle as fragment arguments so the framework keeps them if it recreates the
     * fragment.
     */
    public static QzPreviewFragment newInstance(Bundle bundle) {
        QzPreviewFragment fragment = new QzPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_preview_qz;
    }

    @Override
    protected void zoomFrontView() {
        // The guard turns repeat calls into no-ops while the front view is already shown, so the
        // DVR is not sent the same command again.
        if (typeFlag != 0) {
            XLog.a("zoomFrontView");
            setPreviewFlag(0);
            DVRApplication.getInstance().getDVR().setAWCameraPreviewMax(0);
        }
    }

    @Override
    protected void zoomRearView() {
        // Only the rear view resizes the surface and refreshes the ruler, radar and track line
        // overlays. changViewSize gets true only when reverse mode is 2, and the overlays are
        // refreshed after the DVR call.
        if (typeFlag != 1) {
            XLog.a("zoomRearView");
            changViewSize(surfaceView, DVRPreference.getInstance().getReverseMode() == 2);
            setPreviewFlag(1);
            DVRApplication.getInstance().getDVR().setAWCameraPreviewMax(1);
            changeRuler();
            changeRadar();
            changeTrackLine();
        }
    }

    @Override
    protected void zoomLeftView() {
        // Uses the same guard pattern: index 2 is both the stored flag and the camera passed to
        // setAWCameraPreviewMax.
        if (typeFlag != 2) {
            XLog.a("zoomLeftView");
            setPreviewFlag(2);
            DVRApplication.getInstance().getDVR().setAWCameraPreviewMax(2);
        }
    }

    @Override
    protected void zoomRightView() {
        if (typeFlag != 3) {
            XLog.a("zoomRightView");
            setPreviewFlag(3);
            DVRApplication.getInstance().getDVR().setAWCameraPreviewMax(3);
        }
    }

    @Override
    protected void zoom360View() {
        // The 360 view always passes false to changViewSize and also sets voiceTypeFlag to 4; no
        // other zoom method here touches voiceTypeFlag.
        if (typeFlag != 4) {
            XLog.a("zoom360View");
            changViewSize(surfaceView, false);
            voiceTypeFlag = 4;
            setPreviewFlag(4);
            DVRApplication.getInstance().getDVR().setAWCameraPreviewMax(4);
        }
    }

    @Override
    protected void initView(View rootView) {
        surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceView);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // The recorder receives the holder before preview starts on camera 0.
                    RecordManager.getInstance(mContext).setSurfaceView(surfaceHolder);
                    DVRApplication.getInstance().getDVR().startPreview(surfaceHolder, 0);
                    //初次进入界面,通知APP启用了的视图
                    mPreviewChangeListener.isPreviewIng(0);
                    mPreviewChangeListener.isPreviewIng(1);
                    // The watermark starts only when the property differs from "0x01". An unset
                    // property reads as "0x01", so by default no watermark is started.
                    if (!TextUtils.equals(SystemProperties.get("persist.sys.camera.preview.watermark", "0x01"), "0x01"))
                        DVRApplication.getInstance().getDVR().startWaterMark("");
                } catch (IOException e) {
                    // An IOException only logs and shows a toast, and the app keeps running
                    // without preview.
                    Log.e(TAG, "-----startPreview ERROR");
                    e.printStackTrace();
                    XToast.getInstance().Text(getString(R.string.preview_failed)).show();
                } catch (Exception e) {
                    // Any other failure shows a different toast and exits the whole application.
                    XToast.getInstance().Text(getString(R.string.preview_failed2)).show();
                    DVRApplication.getInstance().exit();
                }
            }

            // Size and format changes are ignored, and preview keeps running on the same holder.
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                DVRApplication.getInstance().getDVR().stopPreview();
            }
        });

        iv_ReverseTrackLine = (ImageView) rootView.findViewById(R.id.iv_reverse);
        cameraDistrictHintGL = (GridLayout) rootView.findViewById(R.id.cameraDistrictHintGL);
        cameraDistrictFrontHintTxt = rootView.findViewById(R.id.cameraDistrictFrontView);
        cameraDistrictFrontHintTxt.setOnClickListener(v -> {
            long curr_time = System.currentTimeMillis();
            // A tap within 500 ms of the previous tap on the same area counts as a double tap. For
            // example, taps at t=1000 and t=1300 give 300 < 500, so the stored time resets to 0
            // and the view toggles; the first tap of the pair still fires shortClick. The reset
            // keeps a third quick tap from counting as another double tap.
            if (curr_time - lastClickTime_f < 500) {
                lastClickTime_f = 0;
                // From the 360 view (4) a double tap zooms to this area's camera; from any single
                // view it returns to 360.
                if (typeFlag == 4) {
                    zoomFrontView();
                } else {
                    zoom360View();
                }
            } else {
                mPreviewChangeListener.shortClick();
                lastClickTime_f = curr_time;
            }
        });
        cameraDistrictRearHintTxt = rootView.findViewById(R.id.cameraDistrictRearView);
        // Uses the same double-tap handling as the front area, with its own timestamp, so taps on
        // two different areas never pair up.
        cameraDistrictRearHintTxt.setOnClickListener(v -> {
            long curr_time = System.currentTimeMillis();
            if (curr_time - lastClickTime_r < 500) {
                lastClickTime_r = 0;
                if (typeFlag == 4) {
                    zoomRearView();
                } else {
                    zoom360View();
                }
            } else {
                mPreviewChangeListener.shortClick();
                lastClickTime_r = curr_time;
            }
        });
        cameraDistrictLeftHintTxt = rootView.findViewById(R.id.cameraDistrictLeftView);
        cameraDistrictLeftHintTxt.setOnClickListener(v -> {
            long curr_time = System.currentTimeMillis();
            if (curr_time - lastClickTime_l < 500) {
                lastClickTime_l = 0;
                if (typeFlag == 4) {
                    zoomLeftView();
                } else {
                    zoom360View();
                }
            } else {
                mPreviewChangeListener.shortClick();
                lastClickTime_l = curr_time;
            }
        });
        cameraDistrictRightHintTxt = rootView.findViewById(R.id.cameraDistrictRightView);
        // The right area uses lastClickTime_right, while lastClickTime_r belongs to the rear area.
        cameraDistrictRightHintTxt.setOnClickListener(v -> {
            long curr_time = System.currentTimeMillis();
            if (curr_time - lastClickTime_right < 500) {
                lastClickTime_right = 0;
                if (typeFlag == 4) {
                    zoomRightView();
                } else {
                    zoom360View();
                }
            } else {
                mPreviewChangeListener.shortClick();
                lastClickTime_right = curr_time;
            }
        });
        // These hint text views are separate from the tappable area views above; their ids are the
        // ones onClick switches on.
        cameraDistrictFrontHintTextView = rootView.findViewById(R.id.cameraDistrictFrontHintTxt);
        cameraDistrictRearHintTextView = rootView.findViewById(R.id.cameraDistrictRearHintTxt);
        cameraDistrictLeftHintTextView = rootView.findViewById(R.id.cameraDistrictLeftHintTxt);
        cameraDistrictRightHintTextView = rootView.findViewById(R.id.cameraDistrictRightHintTxt);
        // The remaining lookups fill inherited fields for the reverse ruler, the radar views and
        // the picture-in-picture controls.
        pipWindowCtl = (LinearLayout) rootView.findViewById(R.id.pipWindowCtl);
        rl_ReverseRuler = (RelativeLayout) rootView.findViewById(R.id.rl_reverse2);
        rl_ReverseRadar_land = (RelativeLayout) rootView.findViewById(R.id.radar_land_view);
        rl_ReverseRadar_port = (RelativeLayout) rootView.findViewById(R.id.radar_port_view);
        radar_land = (RadarView2) rootView.findViewById(R.id.radar_land);
        radar_port = (RadarView2) rootView.findViewById(R.id.radar_port);
        radar_port_car = (ImageView) rootView.findViewById(R.id.radar_port_car);
        pipWindowCheckBtn = (ImageView) rootView.findViewById(R.id.pipWindowcheckBtn);
        pipWindowTakePictureBtn = (ImageView) rootView.findViewById(R.id.pipWindowtakePictureBtn);
        mReverseLineRuler = (ReverseLineRuler) rootView.findViewById(R.id.lreverse2);
        mBtnAdjust = (TextView) rootView.findViewById(R.id.btn_adjust);
        mBtnReset = (TextView) rootView.findViewById(R.id.btn_reset);
    }

    /**
     * Dispatches by view id with single-click toggling. The hint text ids switch between 360 and a
     * camera, the PiP check button swaps front and rear, and the picture button asks the listener
     * to take a photo.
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
                if (typeFlag == 4) {
                    // In the 360 view the left hint opens the rear camera instead when
                    // mPerspectiveArrangement is 1 and getTvdtype() returns 5; otherwise it opens
                    // the left camera.
                    if (mPerspectiveArrangement == 1 && DVRApplication.getInstance().getTvdtype() == 5) {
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
                // From the front view (0) this switches to rear; from any other view, 360
                // included, it goes to front.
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
}
