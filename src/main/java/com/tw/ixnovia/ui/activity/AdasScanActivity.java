/*
 * Runs a screen that activates an ADAS feature in one of two ways: paying through a server-issued
 * QR code, or typing an activation code. On create it registers for the "active_success"
 * broadcast, binds the views and picks a domestic or overseas layout from the
 * ro.com.google.gmsversion property. adasSelectInit then calls fetchData, which posts to
 * /adas/trade/qrcode, draws the returned QR code, starts a five-minute expiry timer and hands the
 * order number to pollingOrderStatus. That method re-queries /adas/trade/polling every two seconds
 * until it gets a non-empty code. The code path goes through fetchAdasCode and
 * /adas/active/getDevId instead, and both paths store the result with SpUtils and send a
 * broadcast. All delayed work shares the main-looper handler, which onDestroy sets to null so that
 * callbacks checking it stop.
 */
package com.tw.ixnovia.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tw.ixnovia.R;
import com.tw.ixnovia.bean.ActivationCodeBean;
import com.tw.ixnovia.bean.QrCodeBean;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.dialog.CustomDialog;
import com.tw.ixnovia.http.OkhttpUtils;
import com.tw.ixnovia.http.ResponseCodeHelper;
import com.tw.ixnovia.http.Result;
import com.tw.ixnovia.util.CodeUtils;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.NetWorkUtils;
import com.tw.ixnovia.util.SpUtils;
import com.tw.ixnovia.util.SystemPropertiesHelper;
import com.tw.ixnovia.util.TWCS;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.WifiUtils;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.util.toast.CustomToast;
import com.tw.ixnovia.util.toast.XToast;
import com.tw.ixnovia.widget.CustomClickableSpan;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extends BaseActivity. The QR pane and the code-entry pane live in the same layout and are
 * swapped by the toolbar's right text.
 */
public class AdasScanActivity extends BaseActivity {
    public static final String TAG = "AdasScanActivity";
    /**
     * Opened in onCreate, then closed and set to null in onDestroy. The delayed writes check for
     * null, so they are skipped once the screen is destroyed.
     */
    private TWCS mTWCS = null;
    private Button mSureBtn;
    /**
     * Carries the QR expiry timer, the polling retries and the one-second delay after success.
     * onDestroy sets it to null, and the network callbacks that check it treat null as "screen
     * gone".
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView ivQrCode;
    private FrameLayout layoutQR;
    private RelativeLayout rlQRError;
    private TextView tvQRError;
    private ImageView ivAd;
    private TextView tvAdasSelectHigh;
    private TextView tvAdasSelectBasic;
    private TextView tvToolBarRight;
    private RelativeLayout wifiLayout;
    private EditText editText;
    /**
     * Time of the last accepted confirm tap. It starts at 0 so the first tap always passes the
     * three-second filter.
     */
    private long clickTime = 0;
    private ConstraintLayout scanLayout;
    private LinearLayoutCompat layoutCompat;
    /**
     * Which version the current QR code was requested for: true sends "senior", false sends
     * "basics". The retry tap on the error panel reuses it.
     */
    private boolean adasSelectHigh = false;
    private TextView tvOverseaInstructions;
    private TextView tvServiceTerms;
    private TextView tvWiFiName;
    private TextView tvPrice;
    /**
     * Bound to the same view id as scanLayout. ConstraintSet changes are applied through this
     * field.
     */
    private ConstraintLayout root;
    /**
     * Rebuilt on every pollingOrderStatus call. Removing it therefore cancels only the most
     * recently scheduled poll.
     */
    private Runnable pollingRunnable;
    /**
     * Rebuilt on each fetchData call that passes the network check. It is only posted after a QR
     * code arrives.
     */
    private Runnable timeRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adas_activation);
        IntentFilter activeSuccessFilter = new IntentFilter();
        activeSuccessFilter.addAction("active_success");
        // Unregistered in onDestroy, so this registration must stay paired with that call.
        registerReceiver(activeSuccessReceiver, activeSuccessFilter);
        mTWCS = TWCS.open();
        root = findViewById(R.id.constraintLayout_scan_code);
        scanLayout = findViewById(R.id.constraintLayout_scan_code);
        wifiLayout = findViewById(R.id.layout_wifi_acti);
        tvToolBarRight = findViewById(R.id.toolbar_right_tv);
        layoutCompat = findViewById(R.id.layout_pay);
        tvOverseaInstructions = findViewById(R.id.tv_oversea_instructions);
        tvServiceTerms = findViewById(R.id.tv_service_terms);
        tvWiFiName = findViewById(R.id.tv_wifi_name);
        editText = findViewById(R.id.edit);
        // Hides the soft keyboard when the IME action fires. Returning false lets the default
        // editor handling run as well.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getWindow().peekDecorView();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return false;
        });
        mSureBtn = findViewById(R.id.btn_wifi_sure);
        ivQrCode = findViewById(R.id.iv_qr_code);
        layoutQR = findViewById(R.id.layout_qr);
        rlQRError = findViewById(R.id.rl_qr_code_error);
        tvQRError = findViewById(R.id.tv_qr_code_error);
        tvAdasSelectHigh = findViewById(R.id.tv_adas_select_high);
        tvAdasSelectBasic = findViewById(R.id.tv_adas_select_basic);
        ivAd = findViewById(R.id.iv_ad);
        tvPrice = findViewById(R.id.tv_price);
        // The typeface created here is applied to the price text a few lines below.
        Typeface fontType = Typeface.createFromAsset(getAssets(), "fonts/D-DIN-PRO-700-Bold.otf");
        Typeface.createFromAsset(getAssets(), "fonts/庞门正道标题体3.0.ttf");
        tvPrice.setTypeface(fontType);
        initListener();
        adasSelectInit();
        String language;
        // An empty gmsversion property selects the domestic layout: the payment block is shown and
        // the terms text is anchored 8 px below it. Otherwise the overseas instructions are shown
        // and the terms text is anchored under them. The same test picks ¥ or $ for the price.
        if (TextUtils.isEmpty(android.os.SystemProperties.get("ro.com.google.gmsversion", ""))) {
            layoutCompat.setVisibility(View.VISIBLE);
            tvOverseaInstructions.setVisibility(View.GONE);
            language = getString(R.string.purchase_instructions);
            // The constraints are cloned from root, one anchor of the terms text is changed, and
            // the set is applied back. Without cloning first, applyTo would rewrite the other
            // constraints from an empty set.
            ConstraintSet cs = new ConstraintSet();
            cs.clone(root);
            cs.connect(R.id.tv_service_terms, ConstraintSet.TOP, R.id.layout_pay, ConstraintSet.BOTTOM, 0);
            cs.setMargin(R.id.tv_service_terms, ConstraintSet.TOP, 8);
            cs.applyTo(root);
        } else {
            layoutCompat.setVisibility(View.GONE);
            tvOverseaInstructions.setVisibility(View.VISIBLE);
            language = getString(R.string.purchase_instructions_oversea);
            ConstraintSet cs = new ConstraintSet();
            cs.clone(root);
            cs.connect(R.id.tv_service_terms, ConstraintSet.TOP, R.id.tv_oversea_instructions, ConstraintSet.BOTTOM, 0);
            cs.applyTo(root);
        }
        // Blue link span. Tapping it opens WebActivity.
        final CustomClickableSpan custom = new CustomClickableSpan(Color.parseColor("#0998EC"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AdasScanActivity.this, WebActivity.class));
            }
        });
        SpannableString spanStr = new SpannableString(language);
        // The span runs from the first 《 through the first 》, including both marks. For example,
        // if 《 is at index 5 and 》 at index 12, the span covers [5, 13).
        spanStr.setSpan(custom, language.indexOf("《"), language.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what delivers taps to the span. The transparent highlight
        // suppresses the colored flash on press.
        tvServiceTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvServiceTerms.setHighlightColor(Color.TRANSPARENT);
        tvServiceTerms.setText(spanStr);
    }

    /**
     * On "active_success" it waits 1000 ms, finishes this screen and opens the ADAS settings
     * screen. The V7a variant is used on T100 or TS105 devices.
     */
    private final BroadcastReceiver activeSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            XLog.i(TAG,"激活成功广播");
            if ("active_success".equals(intent.getAction())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        if (Utils.isT100() || Utils.isTS105()) {
                            startActivity(new Intent(AdasScanActivity.this, AdasSettingV7aActivity.class));
                        } else {
                            startActivity(new Intent(AdasScanActivity.this, AdasSettingActivity.class));
                        }
                    }
                }, 1000);
            }
        }
    };

    /**
     * Requests a new QR code for the basic or senior version. On success it draws the code, shows
     * the price, arms a five-minute expiry and starts polling the order. Every call first cancels
     * the previous order's polling and timer.
     */
    private void fetchData(boolean isHigh) {
        // Cancelling here keeps an old order from being polled further and an old timer from
        // marking the new code as expired.
        handler.removeCallbacks(pollingRunnable);
        handler.removeCallbacks(timeRunnable);
        // With no network, only the error panel with "no network" is shown. No request is made and
        // no timer is armed.
        if (!NetWorkUtils.isNetworkAvailable(AdasScanActivity.this)) {
            layoutQR.setBackground(getDrawable(R.drawable.bg_qr_code_error));
            ivQrCode.setVisibility(View.GONE);
            rlQRError.setVisibility(View.VISIBLE);
            tvQRError.setText(R.string.no_network);
            return;
        }
        // When fired, this swaps the QR image for the "expired" error panel. Tapping that panel
        // requests a fresh code.
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                layoutQR.setBackground(getDrawable(R.drawable.bg_qr_code_error));
                ivQrCode.setVisibility(View.GONE);
                rlQRError.setVisibility(View.VISIBLE);
                tvQRError.setText(R.string.expired);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("cid", SystemPropertiesHelper.getDeviceId(this, false));
        // The server tells the versions apart by "senior" and "basics".
        if (isHigh) {
            params.put("versionType", "senior");
        } else {
            params.put("versionType", "basics");
        }
        params.put("requestIp", NetWorkUtils.getDeviceIPAddress(this));
        params.put("language", Locale.getDefault().getLanguage());
        // Each stored device code is sent only when its file yields a non-empty string.
        String device = FileUtils.readCodeFromFile();
        if (!device.isEmpty()) {
            params.put("device", device);
        }
        String deviceHigh = FileUtils.readCodeFromFileHigh();
        if (!deviceHigh.isEmpty()) {
            params.put("deviceHigh", deviceHigh);
        }
        // Gson needs this TypeToken to parse the generic Result wrapper around QrCodeBean.
        Type type = new TypeToken<Result<QrCodeBean>>() {
        }.getType();
        OkhttpUtils.getInstance().doPost("/adas/trade/qrcode", type, params, new OkhttpUtils.OkCallback<QrCodeBean>() {
            @Override
            public void onFailure(String code, String msg) {
                XLog.d(TAG, "qrcode error:" + msg);
                // Only CD019003 changes the screen: it shows the "no limit" message and clears the
                // price. Any other failure is only logged, and the screen keeps its previous
                // state.
                if ("CD019003".equals(code)) {
                    layoutQR.setBackground(getDrawable(R.drawable.bg_qr_code_error));
                    ivQrCode.setVisibility(View.GONE);
                    rlQRError.setVisibility(View.VISIBLE);
                    tvQRError.setText(R.string.no_limit);
                    tvPrice.setText("");
                }
            }

            @Override
            public void onResponse(QrCodeBean response) {
                // onDestroy clears the handler: the screen has been left.
                if (null == handler) {
                    return;
                }
                // The QR image is generated locally from the text the server returns.
                Bitmap bitmap = CodeUtils.textToQRCode(response.getQrCode());
                ivQrCode.setVisibility(View.VISIBLE);
                rlQRError.setVisibility(View.GONE);
                ivQrCode.setImageBitmap(bitmap);
                if (TextUtils.isEmpty(android.os.SystemProperties.get("ro.com.google.gmsversion", ""))) {
                    tvPrice.setText("¥" + response.getPrice());
                } else {
                    tvPrice.setText("$" + response.getPrice());
                }
                // 5 × 60 × 1000 = 300000 ms, so the code is marked expired five minutes after it
                // is shown unless a new fetch cancels the timer.
                long timeMillis = 5 * 60 * 1000;
                handler.postDelayed(timeRunnable, timeMillis);
                // Polling starts at once and carries isHigh forward, so the result is handled for
                // the version that was requested.
                pollingOrderStatus(response.getOrderNo(), isHigh);
            }
        });
    }

    /**
     * Sends a typed activation code together with the device id and npu flag. The reply's
     * versionType decides which activation broadcast is sent.
     */
    private void fetchAdasCode(final String cdkey) {
        Map params = new HashMap<>();
        params.put("cid", SystemPropertiesHelper.getDeviceId(this, false));
        params.put("cdKey", cdkey);
        params.put("npu", DVRApplication.getInstance().npuType);
        String device = FileUtils.readCodeFromFile();
        if (!device.isEmpty()) {
            params.put("device", device);
            // "basics" is sent only when a basic device code exists and the stored basic status
            // reads true.
            if (FileUtils.readStatusFromFile()) {
                params.put("versionType", "basics");
            }
        }
        String deviceHigh = FileUtils.readCodeFromFileHigh();
        if (!deviceHigh.isEmpty()) {
            params.put("deviceHigh", deviceHigh);
        }
        Type type = new TypeToken<Result<ActivationCodeBean>>() {
        }.getType();
        OkhttpUtils.getInstance().doPost("/adas/active/getDevId", type, params, new OkhttpUtils.OkCallback<ActivationCodeBean>() {
            @Override
            public void onFailure(String code, String msg) {
                // The server message is replaced by the local text for the code. An empty local
                // text means nothing is shown.
                msg = ResponseCodeHelper.getCodeMessage(AdasScanActivity.this, code);
                if (!msg.isEmpty()) {
                    // CD019003 and the "unauthorized" and "activation failed" texts appear in a
                    // dialog whose close button adds no action of its own. Every other mapped
                    // message is shown as a toast.
                    if (code.equals("CD019003")) {
                        new CustomDialog(AdasScanActivity.this).setMessage(msg).setNegativeButton(getString(R.string.close), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    } else if (getString(R.string.unauthorized).equals(msg) || getString(R.string.active_failed).equals(msg)) {
                        new CustomDialog(AdasScanActivity.this).setMessage(msg).setNegativeButton(getString(R.string.close), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    } else {
                        CustomToast.showToast(AdasScanActivity.this, msg);
                    }
                }
            }

            @Override
            public void onResponse(ActivationCodeBean response) {
                XLog.a(TAG, "获取激活序列号成功");
                // The same three keys are written by the QR path, with "order" and the order
                // number in place of "cdkey" and the code.
                SpUtils.putString(AdasScanActivity.this, "local_active_code", response.getDevId());
                SpUtils.putString(AdasScanActivity.this, "active_type", "cdkey");
                SpUtils.putString(AdasScanActivity.this, "order_or_key", cdkey);
                // The branch follows the server's versionType. "basics" sends the basic activation
                // broadcast. "senior" either upgrades an already-active basic install or sends the
                // high broadcast. Any other value does nothing further.
                if (response.getVersionType().equals("basics")) {
                    //通知激活基础版
                    Intent quamedex = new Intent("quamedex.action.active.Adas");
                    sendBroadcast(quamedex);
                } else if (response.getVersionType().equals("senior")) {
                    if (FileUtils.readStatusFromFile()) {
                        XToast.getInstance().Text(getString(R.string.adas_upgrade_success)).show();
                        // This uses a fresh Handler rather than the shared one, so it still fires
                        // after onDestroy sets that field to null. By then mTWCS is also null, so
                        // the writes are skipped.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mTWCS) {
                                    mTWCS.write(40730, 1, 0, "sync");
                                    mTWCS.write(0x202, 1, 0);
                                }
                            }
                        }, 3000);
                    } else {
                        Intent quamedex = new Intent("quamedex.action.active.Adas.high");
                        sendBroadcast(quamedex);
                    }
                }
            }
        });
    }

    /**
     * Makes one status request per call. Each retry reposts a newly built runnable that calls this
     * method again, so there is only ever one pending poll. That poll is the one held in
     * pollingRunnable.
     */
    private void pollingOrderStatus(final String orderNo, boolean isHigh) {
        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                pollingOrderStatus(orderNo, isHigh);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderNo);
        Type type = new TypeToken<Result<String>>() {
        }.getType();
        OkhttpUtils.getInstance().doGet("/adas/trade/polling", type, params, new OkhttpUtils.OkCallback<String>() {
            @Override
            public void onFailure(String code, String msg) {
                XLog.d(TAG, "recurringOrderStatus error:" + msg);
                // CD019004 ends polling and shows the "activation failed" dialog. Any other
                // failure retries after 2000 ms, as long as the screen has not been destroyed.
                if ("CD019004".equals(code)) {
                    new CustomDialog(AdasScanActivity.this).setMessage(getString(R.string.active_failed)).setNegativeButton(getString(R.string.close), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                } else if (null != handler) {
                    handler.postDelayed(pollingRunnable, 2000);
                }
            }

            @Override
            public void onResponse(String activeCode) {
                // A non-empty string is the activation code and means payment succeeded. A null or
                // empty reply means the order is still pending and is polled again in 2 s.
                if (activeCode != null && !activeCode.isEmpty()) {
                    XLog.d(TAG, "扫码支付成功");
                    if (null != handler) {
                        // Stops any poll still queued, so no further status requests are made for
                        // this order.
                        handler.removeCallbacks(pollingRunnable);
                    }
                    SpUtils.putString(AdasScanActivity.this, "local_active_code", activeCode);
                    SpUtils.putString(AdasScanActivity.this, "active_type", "order");
                    SpUtils.putString(AdasScanActivity.this, "order_or_key", orderNo);
                    // Unlike the code path, the version here comes from the QR request (isHigh),
                    // not from the server reply.
                    if (isHigh) {
                        if (FileUtils.readStatusFromFile()) {
                            XToast.getInstance().Text(getString(R.string.adas_upgrade_success)).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != mTWCS) {
                                        mTWCS.write(40730, 1, 0, "sync");
                                        mTWCS.write(0x202, 1, 0);
                                    }
                                }
                            }, 3000);
                        } else {
                            Intent quamedex = new Intent("quamedex.action.active.Adas.high");
                            sendBroadcast(quamedex);
                        }
                    } else {
                        //激活基础版
                        Intent quamedex = new Intent("quamedex.action.active.Adas");
                        sendBroadcast(quamedex);
                    }
                } else {
                    if (null != handler) {
                        handler.postDelayed(pollingRunnable, 2000);
                    }
                }
            }
        });
    }

    /**
     * Wires the toolbar, the QR error panel, the Wi-Fi name shortcut and the confirm button. It
     * runs in onCreate before the first QR fetch.
     */
    private void initListener() {
        rlQRError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the error panel drops any pending poll and requests a fresh code
                // for the currently selected version.
                if (null != pollingRunnable) {
                    handler.removeCallbacks(pollingRunnable);
                }
                fetchData(adasSelectHigh);
            }
        });
        findViewById(R.id.toolbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvWiFiName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shown Wi-Fi name copies it into the input field.
                editText.setText(tvWiFiName.getText());
            }
        });
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cdkey = editText.getText().toString().trim();
                // An empty entry after trimming only shows a prompt. Nothing is sent and the tap
                // time is not recorded.
                if (cdkey.isEmpty()) {
                    CustomToast.showToast(AdasScanActivity.this, getString(R.string.enter_adas_code));
                    return;
                }
                if (!NetWorkUtils.isNetworkAvailable(AdasScanActivity.this)) {
                    CustomToast.showToast(AdasScanActivity.this, getString(R.string.net_error_not_active));
                    return;
                }
                // Taps within 3000 ms of the last accepted one are ignored. For example, with an
                // accepted tap at t=0, a tap at 2500 ms is dropped and one at 3100 ms passes. The
                // empty-input and network checks run before this filter.
                if (System.currentTimeMillis() - clickTime < 3000) {
                    //过滤连续快速点击
                    return;
                }
                clickTime = System.currentTimeMillis();
                // When no activation is flagged as in progress, the code is always sent. While one
                // is in progress, it is sent only on npu devices whose high status file reads
                // false.
                if (!Constant.isActivating) {
                    fetchAdasCode(cdkey);
                } else {
                    if (DVRApplication.getInstance().npuType && !FileUtils.readStatusFromFileHigh()) {
                        fetchAdasCode(cdkey);
                    }
                }
            }
        });
        tvToolBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the QR pane and the code-entry pane. The toolbar text always
                // names the pane not currently shown.
                if (wifiLayout.getVisibility() == View.GONE) {
                    scanLayout.setVisibility(View.GONE);
                    wifiLayout.setVisibility(View.VISIBLE);
                    tvToolBarRight.setText(R.string.scan_code_to_activate);
                    String wifiName = WifiUtils.getConnectedWifiInfo(AdasScanActivity.this);
                    // The Wi-Fi name is hidden when it is null, empty or the placeholder "<unknown
                    // ssid>".
                    if (null == wifiName || wifiName.isEmpty() || "<unknown ssid>".equals(wifiName)) {
                        tvWiFiName.setVisibility(View.GONE);
                    } else {
                        tvWiFiName.setVisibility(View.VISIBLE);
                        tvWiFiName.setText(wifiName);
                    }
                } else {
                    scanLayout.setVisibility(View.VISIBLE);
                    wifiLayout.setVisibility(View.GONE);
                    tvToolBarRight.setText(getString(R.string.activation_code));
                }
            }
        });
    }

    /**
     * Without npu, only the basic QR code is fetched and the high tab is hidden. With npu and no
     * high status, the high QR code is fetched. Both tabs are then selectable unless basic is
     * already active, in which case the basic tab is hidden. With npu and high already active, no
     * QR request is made here.
     */
    private void adasSelectInit() {
        if (!DVRApplication.getInstance().npuType) {
            fetchData(false);
            ivAd.setImageResource(R.drawable.adas_basic);
            tvAdasSelectHigh.setVisibility(View.GONE);
            adasSelectHigh = false;
        } else {
            if (!FileUtils.readStatusFromFileHigh()) {
                ivAd.setImageResource(R.drawable.adas_high);
                fetchData(true);
                adasSelectHigh = true;
                if (!FileUtils.readStatusFromFile()) {
                    tvAdasSelectHigh.setBackgroundResource(R.drawable.bg_adas_pay_select_high);
                    tvAdasSelectHigh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the tab that is already selected returns early, so no
                            // duplicate QR request is made.
                            if (adasSelectHigh) return;
                            adasSelectHigh = true;
                            tvAdasSelectHigh.setBackgroundResource(R.drawable.bg_adas_pay_select_high);
                            // A background resource of 0 removes the selection highlight from the
                            // other tab.
                            tvAdasSelectBasic.setBackgroundResource(0);
                            fetchData(adasSelectHigh);
                        }
                    });
                    tvAdasSelectBasic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirrors the high tab: it switches to the basic version only when
                            // high was selected, then fetches a basic QR code.
                            if (!adasSelectHigh) return;
                            adasSelectHigh = false;
                            tvAdasSelectHigh.setBackgroundResource(0);
                            tvAdasSelectBasic.setBackgroundResource(R.drawable.bg_adas_pay_select_basic);
                            fetchData(adasSelectHigh);
                        }
                    });
                } else {
                    tvAdasSelectBasic.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only defers to the superclass. Polling keeps running while the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The TAG handler is removed before the handle is closed. Setting the field to null is
        // what the delayed writes check for.
        if (null != mTWCS) {
            mTWCS.removeHandler(TAG);
            mTWCS.close();
            mTWCS = null;
        }
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(activeSuccessReceiver);
        // Removes the queued poll and expiry before the handler reference is dropped. Setting it
        // to null afterwards makes later network callbacks skip reposting and the QR update.
        handler.removeCallbacks(pollingRunnable);
        handler.removeCallbacks(timeRunnable);
        handler = null;
    }
}
