/*
 * Turns vehicle messages into camera-view choices and overlays for subclasses that own the actual
 * preview layout. Steering, turn-signal and reverse messages reach one Handler, registered with
 * the TWCS connection in onResume, which also posts its own delayed LOCATION, CONFIGURATIONCHANGED
 * and EXIT messages. That Handler decides which of the five abstract zoom methods to call, and it
 * updates the reverse ruler, track line, radar and camera hint labels. The handler, lifecycle
 * callbacks and click listeners share state such as mReverse, leftRightLampFlag, voiceTypeFlag,
 * typeFlag and mSW. onCreateView must run before onResume, because onResume and the handler
 * dereference views that initView binds.
 */
package com.tw.ixnovia.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.ixnovia.R;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.common.PreviewChangeListener;
import com.tw.ixnovia.ui.receiver.VoiceControlReceiver;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.LazyLevelDrawable;
import com.tw.ixnovia.util.TWCS;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.widget.RadarView2;
import com.tw.ixnovia.widget.ReverseLineRuler;

import java.util.List;

/**
 * Subclasses supply the layout through getLayoutRes, bind every protected view in initView, and
 * implement the five zoom methods. This class decides when each zoom runs, and it is the
 * PreviewChangeListener that the voice receiver calls back.
 */
public abstract class BaseFragment extends Fragment implements PreviewChangeListener, View.OnClickListener {


    private static final String TAG = "BaseFragment";

    /**
     * Set from getActivity in onCreateView, so it is null until the first view is created.
     * onResume reads Settings through it.
     */
    protected Context mContext;
    /**
     * Inflated only on the first onCreateView and reused afterwards, so a recreated view gets the
     * same tree and initView binds it again.
     */
    protected View rootView = null;

    /**
     * True between onCreateView and onDestroyView. setUserVisibleHint dispatches visibility only
     * while this is set.
     */
    protected boolean isViewCreated = false;
    /**
     * Last visibility passed through dispatchUserVisibleHint. Repeated dispatches of the same
     * value return early because of this flag.
     */
    protected boolean currentVisibleState = false;
    /**
     * Cleared on the first visible dispatch and in onDestroyView. onResume re-dispatches
     * visibility only once this is false.
     */
    protected boolean mIsFirstVisible = true;

    /**
     * Refreshed in onCreateView and onResume. Only case 4 of changCameraTypeStatus reads it on
     * two-camera setups: 0 shows the front and rear labels, 1 shows the front and left labels.
     */
    protected int mPerspectiveArrangement = 0;
    /**
     * Preview type passed to setPreviewFlag. changeRuler and changeTrackLine show their overlays
     * only while it is 1. The start value 4 is applied to the hint labels in onCreateView.
     */
    protected int typeFlag = 4;
    /**
     * Last view chosen by voice or by the handler, using the voiceChangeView mapping: 0 front, 1
     * rear, 2 left, 3 right, 4 panorama. While it is 4, the turn-signal flag picks the view in
     * CONFIGURATIONCHANGED.
     */
    protected int voiceTypeFlag = 4;

    protected TextureView surfaceViewBack;
    protected TextureView surfaceViewFront;
    SurfaceTexture surface_r;
    SurfaceTexture surface_f;

    protected LinearLayout pipWindowCtl;
    protected ImageView pipWindowCheckBtn;
    protected ImageView pipWindowTakePictureBtn;
    protected View cameraDistrictRearHintTxt;
    protected View cameraDistrictFrontHintTxt;
    protected View cameraDistrictLeftHintTxt;
    protected View cameraDistrictRightHintTxt;
    protected View cameraDistrictRearHintTextView;
    protected View cameraDistrictFrontHintTextView;
    protected View cameraDistrictLeftHintTextView;
    protected View cameraDistrictRightHintTextView;


    // 是否显示轨迹线
    private boolean isShowTrackLine = false;
    // 是否显示标尺
    private boolean isShowRuler = false;
    // 是否显示标尺调整按钮
    private boolean isShowRulerSettings = false;

    // 是否显示雷达
    private boolean isShowRadar = false;
    // 是否显示是否正在录像
    private boolean isRecordHint = false;

    // 指挥线反向
    private boolean system_line_direction = true;
    /**
     * Opened once in onCreateView and closed and nulled in onDestroy. Radar writes in the handler
     * are skipped while it is null.
     */
    private TWCS mTWCS = null;

    // 延时退出行车界面
    private int exitDelay = -1;
    /**
     * Speed in km/h from the last GPS fix: metres per second times 3.6, truncated. For example, 10
     * m/s becomes 36.
     */
    private int gpsSpees = 0;
    /**
     * Display size in pixels captured in onCreateView. changViewSize uses width to build its 16:9
     * box.
     */
    protected int height;
    protected int width;

    /**
     * Set to 1 or 0 from bit 0 of the first payload byte of sub-message 0x25, but only for models
     * whose high nibble is 0x10.
     */
    private int mRadarVoice = -1;
    /**
     * Stays -1 until the first 0x22 or 0x23 sub-message, which triggers a single write on the TWCS
     * connection. onPause puts it back to -1, so the next resume writes again.
     */
    private int mRadar = -1;
    /**
     * Steering position held in the range 0..48, where 24 is centre. Dividing by 4 gives the
     * track-line drawable level 0..12 that the mapper understands; 24 gives level 6,
     * reverse_l_bg_0, in both line directions.
     */
    private int mSW = 24;
    /**
     * Ruler button state: 0 means idle with the Adjust label, 1 means dragging with the Save
     * label. Both the click listener and changeRuler read and write it.
     */
    private int rulerState = 0;
    // 倒车
    private int mReverse = 0;
    // 左右摄像头状态标志
    private int leftRightLampFlag = 0;
    /**
     * Last status applied by changCameraTypeStatus. As an int field it starts at 0, so a first
     * request for status 0 changes nothing.
     */
    private int mCameraTypeStatus;

    // 定位服务
    private LocationManager locationManager;
    // 位置提供器
    private String bestProvider = null;
    // 经度
    private String Longitude = "";
    // 纬度
    private String Latitude = "";

    /**
     * Created lazily the first time the track line is shown. Until then setSW only stores mSW, and
     * changeTrackLine applies that stored level when it creates the drawable.
     */
    LazyLevelDrawable mTrackLineDrawable;
    // 倒车线尺
    protected ReverseLineRuler mReverseLineRuler;
    /* 倒车标尺 */
    protected RelativeLayout rl_ReverseRuler;
    /* 调整标尺 */
    protected TextView mBtnAdjust;
    /* 重置标尺 */
    protected TextView mBtnReset;


    /* 倒车轨迹线 */
    protected ImageView iv_ReverseTrackLine;
    /**
     * 倒车雷达
     */
    protected RelativeLayout rl_ReverseRadar_land;
    /**
     * Hidden at the end of onCreateView. changeRadar shows it only while reversing in reverse mode
     * 0 with the forced-rotation property set to "1".
     */
    protected RelativeLayout rl_ReverseRadar_port;

    protected RadarView2 radar_land;
    protected RadarView2 radar_port;
    protected ImageView radar_port_car;
    /**
     * Grid of hint labels. Both onResume and case 4 of changCameraTypeStatus show it only when the
     * record hint is on and the car is not reversing.
     */
    protected GridLayout cameraDistrictHintGL;


    /**
     * A new instance is registered in each onCreateView and unregistered in onDestroyView. It
     * reports voice commands back to this fragment through setReviewChangeListener.
     */
    private VoiceControlReceiver receiver;
    /**
     * Re-read on every CONFIGURATIONCHANGED message. changCameraTypeStatus uses it to keep the
     * front and rear labels hidden while the window is shown.
     */
    boolean isShowWin;

    /**
     * Replaces whatever listener onAttach took from the activity. The last caller wins.
     */
    public void setMyOnClickListener(PreviewChangeListener previewChangeListener) {
        this.mPreviewChangeListener = previewChangeListener;
    }

    public PreviewChangeListener mPreviewChangeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement PreviewChangeListener, the cast throws
            // ClassCastException, which is logged, and the listener keeps its previous value.
            mPreviewChangeListener = (PreviewChangeListener) getActivity();
        } catch (Exception e) {
            XLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getActivity is re-read on every view creation, so mContext follows the current host
        // activity.
        mContext = getActivity();

        /* 打开TWCS连接 */
        // Opened once: a recreated view keeps the connection that onDestroy closes.
        if (mTWCS == null) {
            mTWCS = TWCS.open();
        }

        // Inflated with attachToParent false, so the container adds the view itself. The reused
        // tree still passes through initView below.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutRes(), container, false);
        }
        // Read before the hint labels are first applied by changCameraTypeStatus(typeFlag) further
        // down.
        mPerspectiveArrangement = Utils.getInstance().getPerspectiveArrangement();

        initView(rootView);
        isViewCreated = true;

        // A fragment that is already shown when its view is created gets its visible dispatch
        // here, because setUserVisibleHint skipped it while isViewCreated was false.
        if (!isHidden() && getUserVisibleHint()) {
            dispatchUserVisibleHint(true);
        }

        // Registered against the activity, not the fragment, which is why onDestroyView must
        // unregister it before the view is recreated.
        receiver = new VoiceControlReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.percherry.roundadas.ALLROUND_LOOKING_3D");
        mFilter.addAction("com.percherry.roundadas.LOOK_AROUND_360_SPEECH");
        getActivity().registerReceiver(receiver, mFilter);

        // Each tap alternates rulerState. Entering state 1 lets the ruler be dragged and shows
        // Reset; leaving it saves the ruler's position and hides Reset again.
        mBtnAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rulerState == 0) { // 调整
                    mBtnAdjust.setText(getStringId(R.string.save));
                    mBtnReset.setVisibility(View.VISIBLE);
                    mReverseLineRuler.adjustLineRuler();//使可以拖动标尺
                    rulerState = 1;
                } else { // 保存
                    mBtnAdjust.setText(getStringId(R.string.adjust));
                    mBtnReset.setVisibility(View.GONE);
                    mReverseLineRuler.saveLineRuler();//保存当前标尺的位置
                    rulerState = 0;
                }
            }
        });
        // Reset is visible only while rulerState is 1, so it can be used only during an
        // adjustment.
        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReverseLineRuler.resetLineRuler();//重置标尺
            }
        });
        // Applies the hint labels for the current preview type. With the default 4 this differs
        // from the initial status 0, so the panorama labels are set up for the camera count.
        changCameraTypeStatus(typeFlag);

        // Connects voice commands to voiceChangeView and the other PreviewChangeListener methods
        // of this class.
        receiver.setReviewChangeListener(this);
        cameraDistrictRearHintTextView.setOnClickListener(this);
        cameraDistrictLeftHintTextView.setOnClickListener(this);
        cameraDistrictRightHintTextView.setOnClickListener(this);
        cameraDistrictFrontHintTextView.setOnClickListener(this);
        pipWindowCheckBtn.setOnClickListener(this);
        pipWindowTakePictureBtn.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        // With forced rotation, getMetrics reports the app window size. Otherwise getRealMetrics
        // reports the full physical display, including system bars.
        if(SystemProperties.get("persist.sf.forcerotation").equals("1")){
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }else{
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Portrait radar starts hidden; changeRadar decides later whether reversing needs it.
        rl_ReverseRadar_port.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists, only super records the hint; onCreateView dispatches it once the
        // views are bound. Afterwards only real changes against currentVisibleState are
        // dispatched.
        if (isViewCreated) {
            if (isVisibleToUser && !currentVisibleState) {
                dispatchUserVisibleHint(true);
            } else if (!isVisibleToUser && currentVisibleState) {
                dispatchUserVisibleHint(false);
            }
        }
    }

    /**
     * 分发可见状态
     *
     * @param visible
     */
    private void dispatchUserVisibleHint(boolean visible) {

        // A child may not become visible while its parent BaseFragment is invisible, but it may
        // always become invisible.
        if (visible && isParentInvisible()) return;

        if (currentVisibleState == visible) {
            return;
        }
        currentVisibleState = visible;

        // Apart from clearing mIsFirstVisible on the first visible dispatch, a change in
        // visibility triggers no further work here.
        if (visible) {
            if (mIsFirstVisible) {
                mIsFirstVisible = false;
            }
        }
    }

    /**
     * 父Fragment为BaseFragment且不可见时返回true，否则返回false
     *
     * @return
     */
    private boolean isParentInvisible() {
        // A parent that is not a BaseFragment, including no parent at all, never blocks
        // visibility.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof BaseFragment) {
            BaseFragment visibilityDispatchFragment = (BaseFragment) parentFragment;
            return !visibilityDispatchFragment.isSupportVisible();
        } else {
            return false;
        }
    }

    /**
     * 相当于Fragment的getUserVisibleHint
     *
     * @return
     */
    private boolean isSupportVisible() {
        return currentVisibleState;
    }

    /**
     * 将可见状态分发给子Fragment
     *
     * @param visible
     */
    private void dispatchChildVisibleState(boolean visible) {
        // Forwards visibility only to children that are BaseFragments, are not hidden and have
        // their user-visible hint set. If getFragments returns null, nothing happens.
        FragmentManager childFragmentManager = getChildFragmentManager();
        List<Fragment> fragments = childFragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment child : fragments) {
                if (child instanceof BaseFragment && !child.isHidden() && child.getUserVisibleHint()) {
                    ((BaseFragment) child).dispatchUserVisibleHint(visible);
                }
            }
        }
    }


    /**
     * 隐藏或显示时分发可见状态
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being hidden maps straight to invisible and being shown to visible;
        // dispatchUserVisibleHint still drops repeats and the parent check.
        if (hidden) {
            dispatchUserVisibleHint(false);
        } else {
            dispatchUserVisibleHint(true);
        }
    }


    /**
     * Must assign every protected view and the hint views; onCreateView, onResume and the handler
     * dereference them without null checks.
     */
    protected abstract void initView(View rootView);

    protected abstract int getLayoutRes();


    /**
     * These three codes are posted by this class to its own handler. Every other case handles
     * messages delivered through the TWCS registration.
     */
    private final static int LOCATION = 0xff01;
    private final static int CONFIGURATIONCHANGED = 0xff02;
    private final static int EXIT = 0xff03;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1281: {
                        // The payload is raw bytes. The expression low & 0xff | high << 8 forms a
                        // signed 16-bit little-endian value because the high byte sign-extends:
                        // bytes 0x40,0xFC give -960, and setSW5 turns that into 24 + 5 = 29.
                        byte[] mData = (byte[]) msg.obj;
                        if (TWCS.mCType == 1) {
                            if (TWCS.mModel == 0x21 || TWCS.mModel == 0x22 || TWCS.mModel == 0x23 || TWCS.mModel == 0x26 || TWCS.mModel == 0x27) {
                                if (msg.arg1 == 0x29)
                                    setSW5(mData[0] & 0xff | mData[1] << 8);
                            } else if (TWCS.mModel == 0xf4) {
                                // For this model arg2, not arg1, selects the sub-item.
                                switch (msg.arg2) {
                                    case 0x30:
                                        setSW1(mData[0] & 0xff | mData[1] << 8);
                                        break;
                                }
                            }
                        } else if (TWCS.mCType == 2) {
                            if (TWCS.mModel == 0xb5) {
                                switch (msg.arg1) {
                                    case 0x24:
                                        // 最高位为符号位
                                        int rr = mData[0];
                                        // The top bit is a sign and the low seven bits are a
                                        // magnitude. For example, 0x85 gives -5, and setSW6 turns
                                        // that into 24 + (-5 / 2) = 22, because Java division
                                        // truncates toward zero.
                                        int vr = (rr & 0x80) > 0 ? -(rr & 0x7F) : rr & 0x7F;
                                        setSW6(vr);
                                        break;
                                }
                            }
                        } else if (TWCS.mModel == 0x21 || TWCS.mModel == 0x22 || TWCS.mModel == 0x23 || TWCS.mModel == 0x26 || TWCS.mModel == 0x27) {
                            switch (msg.arg1) {
                                case 0x29:
                                    setSW5(mData[0] & 0xff | mData[1] << 8);
                                    break;
                            }
                        } else if (TWCS.mModel == 0x30) {
                            switch (msg.arg1) {
                                case 0x29:
                                    // Bit 3 of the high byte is the sign of a 12-bit value, so the
                                    // top nibble is filled with ones. For example, bytes 0xE2,0x0F
                                    // become 0xFFE2, which is -30, and setSW7 gives 24 - 2 = 22.
                                    if ((mData[1] & 0x8) == 0x8) {
                                        mData[1] = (byte) (mData[1] | 0xf0);
                                    }
                                    setSW7((mData[0] & 0xff | mData[1] << 8));
                                    break;
                            }
                        } else if (TWCS.mModel != -1) {
                            switch (msg.arg1) {
                                case 0x22:
                                case 0x23:
                                    // Writes to the TWCS connection only once per resume, because
                                    // mRadar becomes 1 and onPause is the only place that resets
                                    // it.
                                    if (mRadar == -1) {
                                        mRadar = 1;
                                        if (mTWCS != null) {
                                            mTWCS.write(0x8201, 1, 0x2b);
                                        }
                                    }
                                    break;
                                case 0x25:
                                    // Masks the model to its high nibble, so every model from 0x10
                                    // to 0x1F updates the voice flag.
                                    if ((TWCS.mModel & 0xf0) == 0x10) {
                                        mRadarVoice = ((mData[0] & 0x01) == 0x01) ? 1 : 0;
                                    }
                                    break;
                                case 0x26:
                                    // Each model group uses its own divisor through a different
                                    // setSW variant. Other models ignore this sub-message.
                                    if (TWCS.mModel == 0x10 || TWCS.mModel == 0x12) {
                                        setSW3(mData[0] & 0xff | mData[1] << 8);
                                    } else if (TWCS.mModel == 0x13) {
                                        setSW4(mData[0] & 0xff | mData[1] << 8);
                                    } else if (TWCS.mModel == 0x80 || TWCS.mModel == 0x86) {
                                        setSW8(mData[0] & 0xff | mData[1] << 8);
                                    }
                                    break;
                                case 0x29:
                                    if (TWCS.mModel == 0x11 || TWCS.mModel == 0x16) {
                                        setSW2(mData[0] & 0xff | mData[1] << 8);
                                    }
                                    break;
                            }
                        }
                        break;
                    }
                    case 1286:
                        // Payload of two signed 16-bit values, position then full scale. For
                        // example, bytes 0x0C,0xFE,0xE8,0x03 give -500 and 1000, so setSW(int,
                        // int) produces 24 + 12 = 36, which is level 9, reverse_l_bg_270n.
                        if (msg.obj != null) {
                            byte[] mData = (byte[]) msg.obj;
                            setSW(mData[0] & 0xff | mData[1] << 8, mData[2] & 0xff | mData[3] << 8);
                        }
                        break;
                    // 左右转向灯状态
                    case 524:
                        // Only a change of lamp state is acted on, and single-camera setups ignore
                        // it. Values follow the EXIT comments: 0 off, 1 left, 2 right, 3 both.
                        if (leftRightLampFlag != msg.arg1 && !DVRApplication.getInstance().isOneCamera()) {
                            leftRightLampFlag = msg.arg1;
                            chang020CView();
                        }
                        break;
                    /**
                     * 监听倒车信号
                     */
                    case 40732:
                        // Ignored when the state is unchanged, when persist.reverse.vr is
                        // non-zero, or on single-camera setups.
                        if (mReverse != msg.arg1 && SystemProperties.getInt("persist.reverse.vr", 0) == 0 && !DVRApplication.getInstance().isOneCamera()) {
                            // Cancels any pending view change or delayed exit, so a switch from an
                            // earlier state cannot override the new reverse state.
                            mHandler.removeMessages(CONFIGURATIONCHANGED);
                            mHandler.removeMessages(EXIT);
                            if (msg.arg1 != 0) {
                                mHandler.removeMessages(CONFIGURATIONCHANGED);
                                pipWindowCtl.setVisibility(View.GONE);
                                // On this hardware the DVR is restarted on channel 0 for reversing
                                // and on channel 2 afterwards, each time previewing into surface_f
                                // with argument 6.
                                if (Utils.isT100_TP9951()) {
                                    DVRApplication.getInstance().exit();
                                    DVRApplication.getInstance().setChannel(0);
                                    DVRApplication.getInstance().getDVR();
                                    DVRApplication.getInstance().getDVR().startPreview(surface_f, 6);
                                } else {
                                    changCameraTypeStatus(-1);
                                    // The view change is deferred: 300 ms when the window is shown
                                    // on ZX hardware, otherwise 50 ms. The message reads mReverse
                                    // after it has been updated below, so it shows the rear view.
                                    mHandler.sendEmptyMessageDelayed(CONFIGURATIONCHANGED, (Utils.getInstance().getIsShowWindow() && Utils.isZX()) ? 300 : 50);
                                }
                            } else {
                                if (Utils.isT100_TP9951()) {
                                    DVRApplication.getInstance().exit();
                                    DVRApplication.getInstance().setChannel(2);
                                    DVRApplication.getInstance().getDVR();
                                    DVRApplication.getInstance().getDVR().startPreview(surface_f, 6);
                                }
                                // mReverse still holds the old value here, so the delayed exit
                                // only runs when leaving reverse after it had been exactly 1.
                                if (mReverse == 1) {
                                    // SYSTEM_FOWARD_SWITCH picks the exit delay: 0 waits 1.5 s,
                                    // while 1, 2 and 3 show the front view first for 10, 15 or 20
                                    // s. Any other value schedules no EXIT.
                                    switch (exitDelay) {
                                        case 0:
                                            mHandler.sendEmptyMessageDelayed(EXIT, 1500);
                                            break;
                                        case 1:
                                            zoomFrontView();
                                            mHandler.sendEmptyMessageDelayed(EXIT, 10 * 1000);
                                            break;
                                        case 2:
                                            zoomFrontView();
                                            mHandler.sendEmptyMessageDelayed(EXIT, 15 * 1000);
                                            break;
                                        case 3:
                                            zoomFrontView();
                                            mHandler.sendEmptyMessageDelayed(EXIT, 20 * 1000);
                                            break;
                                    }
                                }
                            }
                            // Stored only after the branches above, then all three overlays are
                            // refreshed against the new state.
                            mReverse = msg.arg1;
                            changeRuler();
                            changeRadar();
                            changeTrackLine();
                        }
                        break;
                    case LOCATION:
                        // The LocationManager and provider are looked up only until a provider is
                        // found; after that the message just reschedules itself every 1.5 s.
                        if (bestProvider == null) {
                            // 获取定位服务
                            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                            // 获取当前能够用的位置提供器
                            bestProvider = locationManager.getBestProvider(Utils.getCriteria(), true);
                            if (bestProvider != null) {
                                // Without either location permission the case returns before the
                                // 1.5 s reschedule, so polling stops until onResume starts it
                                // again.
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // The best provider only decides whether to register at all.
                                // Updates are always requested from GPS_PROVIDER, every 500 ms
                                // with no minimum distance.
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, locationListener);
                            } else {
                                mHandler.sendEmptyMessageDelayed(LOCATION, 500);
                            }
                        }
                        mHandler.sendEmptyMessageDelayed(LOCATION, 1500);
                        break;
                    case CONFIGURATIONCHANGED:
                        // Picks the view in a fixed order: reversing shows the rear view, then a
                        // shown window shows the front view with the window controls, then the
                        // turn signals or the last voice choice decide.
                        isShowWin = Utils.getInstance().getIsShowWindow();
                        if (mReverse == 1) {
                            zoomRearView();
                            voiceTypeFlag = 1;
                        } else if (isShowWin) {
                            // EXIT is removed before and after this branch, so a pending delayed
                            // exit cannot replace the window layout.
                            mHandler.removeMessages(EXIT);
                            voiceTypeFlag = 4;
                            if (!DVRApplication.getInstance().isOneCamera()) {
                                zoomFrontView();
                                changCameraTypeStatus(-1);
                            }
                            pipWindowCtl.setVisibility(View.VISIBLE);
                            mHandler.removeMessages(EXIT);
                        } else {
                            // Turn signals decide only while no voice view is active, or always on
                            // single-camera setups, where the panorama is the only choice.
                            if (voiceTypeFlag == 4 || DVRApplication.getInstance().isOneCamera()) {
                                if (leftRightLampFlag == 0 || DVRApplication.getInstance().isOneCamera()) {
                                    pipWindowCtl.setVisibility(View.GONE);
                                    zoom360View();
                                } else {
                                    pipWindowCtl.setVisibility(View.GONE);
                                    switch (leftRightLampFlag) {
                                        /* 左转灯亮，放大右视图 */
                                        case 1:
                                            zoomRightView();
                                            break;
                                        /* 右转灯亮，放大左视图 */
                                        case 2:
                                            zoomLeftView();
                                            break;
                                        /* 左右转灯全亮，放大 360 */
                                        case 3:
                                            zoom360View();
                                            break;
                                        // A lamp value outside 1..3 falls back to the EXIT
                                        // message, which shows the panorama.
                                        default:
                                            mHandler.sendEmptyMessage(EXIT);
                                            break;
                                    }
                                }
                            } else {
                                pipWindowCtl.setVisibility(View.GONE);
                                // The labels follow the voice choice; a value outside 0..3 shows
                                // the panorama.
                                changCameraTypeStatus(voiceTypeFlag);
                                switch (voiceTypeFlag) {
                                    case 0:
                                        zoomFrontView();
                                        break;
                                    case 1:
                                        zoomRearView();
                                        break;
                                    case 2:
                                        zoomLeftView();
                                        break;
                                    case 3:
                                        zoomRightView();
                                        break;
                                    default:
                                        zoom360View();
                                        break;
                                }
                            }
                        }
                        break;
                    case EXIT:
                        // Left lamp zooms the right view and right lamp the left view; 0, 3 and
                        // anything else zoom the panorama.
                        if (leftRightLampFlag == 0) {
                            zoom360View();
                        } else {
                            switch (leftRightLampFlag) {
                                /* 左转灯亮，放大右视图 */
                                case 1:
                                    zoomRightView();
                                    break;
                                /* 右转灯亮，放大左视图 */
                                case 2:
                                    zoomLeftView();
                                    break;
                                /* 左右转灯全亮，放大 360 */
                                case 3:
                                    zoom360View();
                                    break;
                                default:
                                    zoom360View();
                                    break;
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                XLog.i(e.getMessage());
            }

        }
    };

    /**
     * 用户左右灯布局切换
     */
    private void chang020CView() {
        // Acts only on four-camera setups with TURN_RESTART non-zero, which is the default of 1
        // when the setting is missing.
        if (DVRApplication.getInstance().isFourCamera()) {
            int stype = Settings.System.getInt(getActivity().getContentResolver(), "TURN_RESTART", 1);
            if (stype != 0) {
                if (leftRightLampFlag == 0) {
                    // Lamp off: EXIT is posted immediately and chooses the panorama.
                    mHandler.sendEmptyMessage(EXIT);
                } else {
                    // Cancels any pending view change, clears the labels and hides the window
                    // controls before CONFIGURATIONCHANGED picks the side view.
                    mHandler.removeMessages(CONFIGURATIONCHANGED);
                    changCameraTypeStatus(-1);
                    pipWindowCtl.setVisibility(View.GONE);
                    if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
                        mHandler.sendEmptyMessage(CONFIGURATIONCHANGED);
                    } else {
                        boolean isNavBarEnable = Settings.System.getInt(mContext.getContentResolver(), "SETTING_NAVBAR", 0) == 0 ? false : true;
                        // A 300 ms delay when the window is shown, or when the nav bar setting is
                        // on while the app is not in the foreground; otherwise the message is
                        // posted at once.
                        int delayedTime = Utils.getInstance().getIsShowWindow() || ((isNavBarEnable && !DVRApplication.getInstance().isAppForeground())) ? 300 : 0;
                        mHandler.sendEmptyMessageDelayed(CONFIGURATIONCHANGED, delayedTime);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTWCS != null) {
            // Registering here and removing only in onDestroy keeps messages flowing while paused;
            // the "BaseFragment" key is shared by every instance.
            mTWCS.addHandler("BaseFragment", mHandler);
        }
        isShowTrackLine = Settings.System.getInt(mContext.getContentResolver(), "SYSTEM_LINE", 0) != 0;
        isShowRuler = Settings.System.getInt(mContext.getContentResolver(), "SYSTEM_LINE2", 0) != 0;
        isShowRulerSettings = DVRPreference.getInstance().isReversingRulerLine();
        // The radar flag is inverted: SYSTEM_FRADAR equal to 0, which is also the default, means
        // the radar is shown.
        isShowRadar = Settings.System.getInt(mContext.getContentResolver(), "SYSTEM_FRADAR", 0) == 0;
        isRecordHint = DVRPreference.getInstance().isRecordHint();
        // Read on each resume, so a changed exit delay applies to the next time reversing ends.
        exitDelay = Settings.System.getInt(mContext.getContentResolver(), "SYSTEM_FOWARD_SWITCH", 0);
        mPerspectiveArrangement = Utils.getInstance().getPerspectiveArrangement();
        // A setting of 0 keeps the normal line direction. Any other value mirrors the track-line
        // level through 48 - mSW.
        system_line_direction = Settings.System.getInt(getActivity().getContentResolver(), "SYSTEM_LINE_DIRECTION", 0) == 0;
        cameraDistrictHintGL.setVisibility((isRecordHint && mReverse == 0) ? View.VISIBLE : View.INVISIBLE);
        mHandler.removeMessages(LOCATION);
        // Restarts the location polling that onPause stopped, first after 500 ms.
        mHandler.sendEmptyMessageDelayed(LOCATION, 500);
        changeRuler();
        changeRadar();
        changeTrackLine();
        // Passing null goes through the same 700 ms debounced CONFIGURATIONCHANGED path that the
        // handler uses, so the view is chosen again after each resume.
        onConfigurationChanged(null);
        // Covers returning from the background: the first visible dispatch already happened, but
        // onPause has reported the fragment as invisible.
        if (!mIsFirstVisible && !isHidden() && !currentVisibleState && getUserVisibleHint()) {
            dispatchUserVisibleHint(true);
        }
        //全景沿用当前布局
        if (DVRPreference.getInstance().getKEY_LEFT_RIGHT_VIEW() != 0 && leftRightLampFlag == 0) {
            leftRightLampFlag = DVRPreference.getInstance().getKEY_LEFT_RIGHT_VIEW();
            chang020CView();
        }
    }

    protected void changeTrackLine() {
        // Shown only while reversing, with the track-line setting on and typeFlag equal to 1;
        // every other combination hides it.
        if (isShowTrackLine && mReverse == 1) {
            switch (typeFlag) {
                case 1:
                    switch (typeFlag) {
                        case 1:
                        case 4:
                        case 5:
                            if (isShowTrackLine) {
                                iv_ReverseTrackLine.setVisibility(View.VISIBLE);
                                // Created on first use and kept; onDestroy destroys it.
                                if (mTrackLineDrawable == null) {
                                    mTrackLineDrawable = new LazyLevelDrawable(mContext, mapper);
                                }
                                if (mTrackLineDrawable != null) {
                                    // For example, mSW 10 gives level 2, reverse_l_bg_360; in the
                                    // mirrored direction (48 - 10) / 4 = 9 gives
                                    // reverse_l_bg_270n.
                                    if (system_line_direction) {
                                        mTrackLineDrawable.setLevel(mSW / 4);
                                    } else {
                                        mTrackLineDrawable.setLevel((48 - mSW) / 4);
                                    }
                                    iv_ReverseTrackLine.setBackground(mTrackLineDrawable);
                                }
                            } else {
                                iv_ReverseTrackLine.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            iv_ReverseTrackLine.setVisibility(View.GONE);
                            break;
                    }
                    break;

                default:
                    iv_ReverseTrackLine.setVisibility(View.GONE);
                    break;
            }

        } else {
            iv_ReverseTrackLine.setVisibility(View.GONE);
        }
    }

    protected void changeRadar() {
        if (mReverse == 1) {
            // Outside reversing, only the choice between radar_port and the car image depends on
            // isShowRadar; the landscape and portrait containers stay hidden.
            rl_ReverseRadar_land.setVisibility(isShowRadar ? View.VISIBLE : View.GONE);
            radar_port.setVisibility(isShowRadar ? View.VISIBLE : View.GONE);
            radar_port_car.setVisibility(isShowRadar ? View.GONE : View.VISIBLE);
            // Portrait radar replaces landscape radar only in reverse mode 0 with forced rotation.
            if (DVRPreference.getInstance().getReverseMode() == 0 && SystemProperties.get("persist.sf.forcerotation").equals("1")) {
                rl_ReverseRadar_port.setVisibility(View.VISIBLE);
                rl_ReverseRadar_land.setVisibility(View.GONE);
            } else {
                rl_ReverseRadar_port.setVisibility(View.GONE);
            }
        } else {
            rl_ReverseRadar_land.setVisibility(View.GONE);
            radar_port.setVisibility(isShowRadar ? View.VISIBLE : View.GONE);
            radar_port_car.setVisibility(isShowRadar ? View.GONE : View.VISIBLE);
            rl_ReverseRadar_port.setVisibility(View.GONE);
        }
    }

    protected void changViewSize(View view, boolean isGone) {
        // With forced rotation the view becomes a centred full-width 16:9 box: width 1080 gives
        // height 9 * 1080 / 16 = 607. Otherwise it fills its parent.
        if (isGone && SystemProperties.get("persist.sf.forcerotation").equals("1")) {
            // 实例化布局对象
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, 9 * width / 16);
            param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // 设置布局对象的宽和高
            view.setLayoutParams(param);
        } else {
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // 设置布局对象的宽和高
            view.setLayoutParams(mLayoutParams);
        }
        view.requestLayout();
    }

    //设置videoview宽高比
    public void onChangView(View surfaceViewChange) {
        // Display proportion 0 fills the parent, 1 is 16:9 and 2 is 4:3. Any other value leaves
        // the layout as it is.
        switch (DVRPreference.getInstance().getDisplayProportion()) {
            // 满屏
            case 0:
                surfaceViewChange.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                break;
            // 16:9
            case 1:
                setWidthHeightWithRatio(surfaceViewChange, 16, 9);
                break;
            // 4:3
            case 2:
                setWidthHeightWithRatio(surfaceViewChange, 4, 3);
                break;
        }
    }

    // 根据传入的宽和高设置等比例缩放的尺寸
    // @param width
    // @param height
    public void setWidthHeightWithRatio(View view, int width, int height) {
        // The width and height parameters hide the fields of the same name; here they are only the
        // ratio terms.
        int viewWidth = 0;
        int viewHeight = 0;
        Point point = new Point();
        WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            wm.getDefaultDisplay().getRealSize(point);

            // Landscape keeps the full height: 1920x1080 at 4:3 gives 1440x1080. Portrait keeps
            // the full width: 1080x1920 at 16:9 gives 1080x607. Without a WindowManager both stay
            // 0.
            if (point.x > point.y) {
                // 横屏
                viewHeight = point.y;
                viewWidth = viewHeight * width / height;
            } else {
                // 竖屏
                viewWidth = point.x;
                viewHeight = viewWidth * height / width;
            }
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // Existing RelativeLayout params are changed in place. A view without params is left
        // untouched.
        if (layoutParams != null) {
            layoutParams.height = viewHeight;
            layoutParams.width = viewWidth;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(layoutParams);
        }
    }

    protected void changeRuler() {
        // Shown only while reversing, with the ruler setting on and typeFlag equal to 1, the same
        // rule as the track line.
        if (isShowRuler && mReverse == 1) {
            switch (typeFlag) {
                case 1:
                    switch (typeFlag) {
                        case 1:
                        case 4:
                        case 5:
                            if (isShowRuler) {
                                rl_ReverseRuler.setVisibility(View.VISIBLE);
                            } else {
                                rl_ReverseRuler.setVisibility(View.GONE);
                            }
                            /* 标尺调整 */
                            if (isShowRulerSettings) {
                                mBtnReset.setVisibility(View.VISIBLE);
                                mBtnAdjust.setVisibility(View.VISIBLE);
                                // Restores the button labels from rulerState, so an adjustment
                                // that was interrupted by a refresh resumes in drag mode. The
                                // isAdded check avoids resolving strings while detached.
                                if (rulerState == 0 && isAdded()) {
                                    mBtnAdjust.setText(getStringId(R.string.adjust));
                                    mBtnReset.setVisibility(View.GONE);
                                } else if (isAdded()) {
                                    mBtnAdjust.setText(getStringId(R.string.save));
                                    mBtnReset.setVisibility(View.VISIBLE);
                                    mReverseLineRuler.adjustLineRuler();//使可以拖动标尺
                                }
                            } else {
                                mBtnAdjust.setVisibility(View.GONE);
                                mBtnReset.setVisibility(View.GONE);
                                // When the adjust buttons are turned off mid-adjustment, the
                                // current ruler position is saved, but rulerState stays 1.
                                if (rulerState == 1) {
                                    mReverseLineRuler.saveLineRuler();//保存当前标尺的位置
                                }
                            }
                            break;
                        default:
                            rl_ReverseRuler.setVisibility(View.GONE);
                            break;
                    }
                    // Forces the ruler container to redraw after its visibility or buttons change.
                    rl_ReverseRuler.invalidate();
                    break;

                default:
                    rl_ReverseRuler.setVisibility(View.GONE);
                    break;
            }

        } else {
            rl_ReverseRuler.setVisibility(View.GONE);
        }
    }

    /**
     * 定位监听对象
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // GPS定位成功后会调用此函数
            Log.i(TAG, "时间：" + location.getTime());
            Log.i(TAG, "经度：" + location.getLongitude());
            Log.i(TAG, "纬度：" + location.getLatitude());
            Log.i(TAG, "海拔：" + location.getAltitude());
            Log.i(TAG, "方向角度：" + location.getBearing());
            Log.i(TAG, "速度：" + location.getSpeed() * 3.6f);
            // Coordinates are formatted by Utils.changeToDFM, with the boolean set to true for
            // latitude and false for longitude.
            Longitude = Utils.changeToDFM(location.getLongitude(), false);
            Latitude = Utils.changeToDFM(location.getLatitude(), true);
            gpsSpees = (int) (location.getSpeed() * 3.6F);
            // The watermark and speed updates run only while a DVR instance exists.
            if (DVRApplication.getInstance().getDVR() != null) {
                // 水印
                DVRApplication.getInstance().getDVR().cameraSetWaterMark(gpsSpees + "KM/H  " + Longitude + "-" + Latitude);
                if (Utils.isT100() || Utils.isTS105()) {
                    DVRApplication.getInstance().getmControllerV7a().setAdasSpeed(gpsSpees);
                } else {
                    // On other hardware, the high controller is used when its status file reads
                    // true, otherwise the plain controller when its own status file reads true; if
                    // neither is true, no speed is sent.
                    if (FileUtils.readStatusFromFileHigh()) {
                        DVRApplication.getInstance().getControllerHigh().setAdasSpeed(gpsSpees);
                    } else if (FileUtils.readStatusFromFile()) {
                        DVRApplication.getInstance().getController().setAdasSpeed(gpsSpees);
                    }
                }
                DVRApplication.getInstance().setGPSSpees(gpsSpees);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // GPS状态发生变化时会调用此函数
            switch (status) {
                case LocationProvider.AVAILABLE:
                    // GPS状态为可见时
                    Log.i(TAG, "当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    // GPS状态为服务区外时
                    Log.i(TAG, "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    // GPS状态为暂停服务时
                    Log.i(TAG, "当前GPS状态为暂停服务状态");
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            // GPS开启时的回调
        }

        @Override
        public void onProviderDisabled(String provider) {
            // GPS关闭时的回调
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops location polling; the listener registered with the LocationManager stays
        // registered until onDestroy.
        mHandler.removeMessages(LOCATION);
        mRadar = -1;

        // Reports the fragment as invisible while paused; onResume reports it visible again.
        if (currentVisibleState && getUserVisibleHint()) {
            dispatchUserVisibleHint(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        // Cleared so that, once a view is created again, onResume can re-dispatch visibility.
        mIsFirstVisible = false;
        // onCreateView registers a new receiver each time the view comes back.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the handler before closing, so no message arrives through a closed connection.
        if (mTWCS != null) {
            mTWCS.removeHandler("BaseFragment");
            mTWCS.close();
            mTWCS = null;
        }

        if (mTrackLineDrawable != null) {
            mTrackLineDrawable.destroy();
        }

        // Stops the updates that the LOCATION case registered; locationManager is null if that
        // case never ran.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 获取字符串资源
    public String getStringId(int id) {
        // Returns an empty string while the fragment is detached, because getResources is then
        // unavailable.
        if (isAdded()) {
            return getResources().getString(id);
        } else {
            return "";
        }
    }


    /**
     * Levels 0..12 map in order from reverse_l_bg_540 through reverse_l_bg_0 at 6 to
     * reverse_l_bg_540n. The clamped mSW / 4 always lands in this range.
     */
    LazyLevelDrawable.LevelMapper mapper = new LazyLevelDrawable.LevelMapper() {

        @Override
        public int getResIdByLevel(int level) {
            switch (level) {
                case 0:
                    return R.drawable.reverse_l_bg_540;
                case 1:
                    return R.drawable.reverse_l_bg_450;
                case 2:
                    return R.drawable.reverse_l_bg_360;
                case 3:
                    return R.drawable.reverse_l_bg_270;
                case 4:
                    return R.drawable.reverse_l_bg_180;
                case 5:
                    return R.drawable.reverse_l_bg_90;
                case 6:
                    return R.drawable.reverse_l_bg_0;
                case 7:
                    return R.drawable.reverse_l_bg_90n;
                case 8:
                    return R.drawable.reverse_l_bg_180n;
                case 9:
                    return R.drawable.reverse_l_bg_270n;
                case 10:
                    return R.drawable.reverse_l_bg_360n;
                case 11:
                    return R.drawable.reverse_l_bg_450n;
                case 12:
                    return R.drawable.reverse_l_bg_540n;
            }
            // Any level outside 0..12 yields resource id 0.
            return 0;
        }
    };


    private int toV(int mData, int time) {
        // Scales a value below time into 1..11 and returns 0 otherwise. For example, toV(5, 10) =
        // 55 / 10 + 1 = 6, and toV(10, 10) = 0.
        return (mData < time) ? mData * 11 / time + 1 : 0;
    }

    private int toV1(int mData, int time) {
        // A value below time becomes value + 1, otherwise 0. For example, toV1(3, 8) = 4.
        return (mData < time) ? mData + 1 : 0;
    }

    private int toV2(int mData) {
        // Values 0..4 become 2, 4, 6, 8, 10; anything 5 or above gives 0.
        return (mData < 5) ? (mData + 1) << 1 : 0;
    }

    private int toV11(int mData) {
        // 0 gives 1, then steps of 15: 16 gives 2 and 165 gives 11. Anything above 165 gives 0.
        return (mData == 0) ? 1 : (mData > 165) ? 0 : (mData - 1) / 15 + 1;
    }

    private int toV22(int mData) {
        // Doubles the value by shifting left one bit.
        return mData << 1;
    }

    private void setSW1(int mData) {
        // The eight single-value variants differ only in divisor; a negative divisor reverses the
        // direction. For example, 4050 / -405 = -10 gives mSW 14, which is level 3.
        int mValue = 24 + mData / -405;
        if (mValue > 24 * 2) {
            mValue = 24 * 2;
        } else if (mValue < 0) {
            mValue = 0;
        }
        setSW(mValue);
    }

    private void setSW2(int mData) {
        // For example, -8260 / -826 = 10 gives mSW 34, which is level 8.
        int mValue = 24 + mData / -826;
        if (mValue > 24 * 2) {
            mValue = 24 * 2;
        } else if (mValue < 0) {
            mValue = 0;
        }
        setSW(mValue);
    }

    private void setSW3(int mData) {
        // For example, 5220 / 522 = 10 gives mSW 34.
        int mValue = 24 + mData / 522;
        if (mValue > 24 * 2) {
            mValue = 24 * 2;
        } else if (mValue < 0) {
            mValue = 0;
        }
        setSW(mValue);
    }

    private void setSW4(int mData) {
        // The small divisor saturates quickly: 1000 / 22 = 45 gives 69, which is clamped to 48.
        int mValue = 24 + mData / 22;
        if (mValue > 24 * 2) {
            mValue = 24 * 2;
        } else if (mValue < 0) {
            mValue = 0;
        }
        setSW(mValue);
    }

    private void setSW5(int mData) {
        // For example, -960 / -192 = 5 gives mSW 29, which is level 7.
        int mValue = 24 + mData / -192;
        if (mValue > 24 * 2) {
            mValue = 24 * 2;
        } else if (mValue < 0) {
            mValue = 0;
        }
        setSW(mValue);
    }

    private void setSW6(int mData) {
        // The input is only ±127 from the sign-magnitude byte, so mSW stays within 24 ± 63 before
        // clamping.
        int mValue = 24 + mData / 2;
        if (mValue > 24 * 2) {
            mValue = 24 * 2;
        } else if (mValue < 0) {
            mValue = 0;
        }
        setSW(mValue);
    }

    private void setSW7(int mData) {
        // For example, -30 / 15 = -2 gives mSW 22.
        int mValue = 24 + mData / 15;
        if (mValue > 24 * 2) {
            mValue = 24 * 2;
        } else if (mValue < 0) {
            mValue = 0;
        }
        setSW(mValue);
    }

    private void setSW8(int mData) {
        // For example, -3250 / 325 = -10 gives mSW 14.
        int mValue = 24 + mData / 325;
        if (mValue > 24 * 2) {
            mValue = 24 * 2;
        } else if (mValue < 0) {
            mValue = 0;
        }
        setSW(mValue);
    }

    private void setSW(int data, int comm) {
        // Scales position against full scale, so data equal to comm gives 0 and data equal to
        // -comm gives 48. A comm of 0 throws ArithmeticException, which the handler's catch logs.
        int mValue = 24 - data * 24 / comm;
        if (mValue > 24 * 2) {
            mValue = 24 * 2;
        } else if (mValue < 0) {
            mValue = 0;
        }
        setSW(mValue);
    }

    private void setSW(int mValue) {
        // Unchanged values are skipped. The level is pushed only once the drawable exists;
        // changeTrackLine applies the stored mSW when it creates one.
        if (mSW != mValue) {
            mSW = mValue;
            if (mTrackLineDrawable != null) {
                if (system_line_direction) {
                    mTrackLineDrawable.setLevel(mSW / 4);
                } else {
                    mTrackLineDrawable.setLevel((48 - mSW) / 4);
                }
            }
        }
    }

    /**
     * True when any down value is at most ct1 or any up value is at most ct2. Empty arrays count
     * as false, and a null array throws NullPointerException in the for-each.
     */
    public boolean isEffective(int[] down, int[] up, int ct1, int ct2) {
        boolean bD = false;
        boolean bU = false;
        for (int c : down) {
            if (c <= ct1) {
                bD = true;
                break;
            }
        }
        for (int c : up) {
            if (c <= ct2) {
                bU = true;
                break;
            }
        }
        if (bD | bU) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The base class ignores these PreviewChangeListener calls; subclasses may override them.
     */
    @Override
    public void isPreviewIng(int isPreview) {
    }

    @Override
    public void shortClick() {

    }


    @Override
    public void takephoto() {
    }

    /**
     * 语音切换到对应的view
     *
     * @param type
     */
    @Override
    public void voiceChangeView(int type) {
        XLog.i("voiceChangeView:" + type + ",voiceTypeFlag:" + voiceTypeFlag);
        // Repeating the current type does nothing. A type outside 0..4 is stored without zooming,
        // and CONFIGURATIONCHANGED later treats it as the panorama.
        if (voiceTypeFlag != type) {
            voiceTypeFlag = type;
            switch (type) {
                case 0:
                    zoomFrontView();
                    break;
                case 1:
                    zoomRearView();
                    break;
                case 2:
                    zoomLeftView();
                    break;
                case 3:
                    zoomRightView();
                    break;
                case 4:
                    zoom360View();
                    break;
            }
        }
    }

    protected void setPreviewFlag(int i) {
        // The labels are updated before typeFlag changes, so changeRuler and changeTrackLine only
        // see the new type on their next refresh.
        changCameraTypeStatus(i);
        typeFlag = i;
    }

    protected void changCameraTypeStatus(int statustype) {
        // Repeats are skipped. Status -1 clears every label and the grid, 0..3 highlight one side,
        // and 4 shows the panorama labels.
        if (statustype != mCameraTypeStatus) {
            mCameraTypeStatus = statustype;
            switch (statustype) {
                // 全景
                case -1:
                    cameraDistrictFrontHintTxt.setVisibility(View.GONE);
                    cameraDistrictRearHintTxt.setVisibility(View.GONE);
                    cameraDistrictLeftHintTxt.setVisibility(View.GONE);
                    cameraDistrictRightHintTxt.setVisibility(View.GONE);
                    cameraDistrictHintGL.setVisibility(View.INVISIBLE);
                    break;
                // 0 前
                case 0:
                    // The front and rear labels stay hidden while the window is shown, but the
                    // other labels are still hidden.
                    if (!isShowWin) {
                        cameraDistrictFrontHintTxt.setVisibility(View.VISIBLE);
                    }
                    cameraDistrictRearHintTxt.setVisibility(View.GONE);
                    cameraDistrictLeftHintTxt.setVisibility(View.GONE);
                    cameraDistrictRightHintTxt.setVisibility(View.GONE);
                    break;
                // 1 后
                case 1:
                    cameraDistrictFrontHintTxt.setVisibility(View.GONE);
                    if (!isShowWin) {
                        cameraDistrictRearHintTxt.setVisibility(View.VISIBLE);
                    }
                    cameraDistrictLeftHintTxt.setVisibility(View.GONE);
                    cameraDistrictRightHintTxt.setVisibility(View.GONE);
                    break;
                // 2 左
                case 2:
                    cameraDistrictFrontHintTxt.setVisibility(View.GONE);
                    cameraDistrictRearHintTxt.setVisibility(View.GONE);
                    cameraDistrictLeftHintTxt.setVisibility(View.VISIBLE);
                    cameraDistrictRightHintTxt.setVisibility(View.GONE);
                    break;
                // 3 右
                case 3:
                    cameraDistrictFrontHintTxt.setVisibility(View.GONE);
                    cameraDistrictRearHintTxt.setVisibility(View.GONE);
                    cameraDistrictLeftHintTxt.setVisibility(View.GONE);
                    cameraDistrictRightHintTxt.setVisibility(View.VISIBLE);
                    break;
                // 4 360 模式
                case 4:
                    // Three-camera setups, which are neither two- nor four-camera, keep their
                    // current label visibility in panorama mode.
                    if (!DVRApplication.getInstance().isTwoCamera()) {
                        if (DVRApplication.getInstance().isFourCamera()) {
                            cameraDistrictFrontHintTxt.setVisibility(View.VISIBLE);
                            cameraDistrictRearHintTxt.setVisibility(View.VISIBLE);
                            cameraDistrictLeftHintTxt.setVisibility(View.VISIBLE);
                            cameraDistrictRightHintTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mPerspectiveArrangement == 0) {
                            cameraDistrictFrontHintTxt.setVisibility(View.VISIBLE);
                            cameraDistrictRearHintTxt.setVisibility(View.VISIBLE);
                            cameraDistrictLeftHintTxt.setVisibility(View.GONE);
                            cameraDistrictRightHintTxt.setVisibility(View.GONE);
                        } else if (mPerspectiveArrangement == 1) {
                            cameraDistrictFrontHintTxt.setVisibility(View.VISIBLE);
                            cameraDistrictRearHintTxt.setVisibility(View.GONE);
                            cameraDistrictLeftHintTxt.setVisibility(View.VISIBLE);
                            cameraDistrictRightHintTxt.setVisibility(View.GONE);
                            // Level 1 switches the left label's background drawable for this
                            // arrangement.
                            cameraDistrictLeftHintTextView.getBackground().setLevel(1);
                        }
                    }
                    cameraDistrictHintGL.setVisibility((isRecordHint && mReverse == 0) ? View.VISIBLE : View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    // 掉屏时避免重复调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Hides the window controls at once, then restarts a 700 ms timer, so a burst of rotation
        // callbacks ends in one CONFIGURATIONCHANGED.
        super.onConfigurationChanged(newConfig);
        pipWindowCtl.setVisibility(View.GONE);
        mHandler.removeMessages(CONFIGURATIONCHANGED);
        mHandler.sendEmptyMessageDelayed(CONFIGURATIONCHANGED, 700);
    }

    /**
     * Each zoom method enlarges one camera area. The handler, voiceChangeView and the ruler logic
     * call them, and they run on the handler's thread.
     */
    protected abstract void zoomFrontView();

    protected abstract void zoomRearView();

    protected abstract void zoomLeftView();

    protected abstract void zoomRightView();

    protected abstract void zoom360View();
}
