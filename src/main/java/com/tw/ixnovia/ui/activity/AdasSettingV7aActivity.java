/*
 * Shows the ADAS settings screen. It restores the sensitivity selection, the switch states and the
 * calibration icon from the calibration status file, the controller's AdasConfig and
 * DVRPreference, then routes clicks that update them. Every sensitivity or calibration change
 * reads the controller's AdasConfig, edits it and writes it back, and only while the ADAS switch
 * preference is on. Version, activation time and serial number come from a GET request whose
 * callback fills the labels. Calibration correction is handed to AdjustCalibLineActivity, and a
 * "confirm" result from it closes this screen as well.
 */
package com.tw.ixnovia.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.drarilio.data.AdasConfig;
import com.google.gson.reflect.TypeToken;
import com.tw.ixnovia.R;
import com.tw.ixnovia.adas_v7a.ControllerV7a;
import com.tw.ixnovia.bean.AdasVersionData;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.http.OkhttpUtils;
import com.tw.ixnovia.http.Result;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.SystemPropertiesHelper;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.util.toast.CustomToast;
import com.tw.ixnovia.widget.CustomToolBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AdasSettingV7aActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Log tag, used only by the version request's callbacks.
     */
    public static final String TAG = "AdasSettingActivity";

    private Button btnFrontCalib;
    private Button btnFrontCalibCorrection;
    private RelativeLayout layoutLowGear;
    private RelativeLayout layoutMidGear;
    private RelativeLayout layoutHighGear;
    private Switch swAdas;
    private Button btnStartCalib;
    private Button btnCancel;
    private TextView tvActivatedTime;
    private TextView tvActivatedSerialNumber;
    private TextView tvTerms;
    private Switch swWaringBroadcast;
    private TextView tvAdasVersion;
    private TextView tvAdasUpgrade;
    private TextView tvFunctionHigherTitle;
    private TextView tvFunctionHigherContent;
    private CustomToolBar customToolBar;
    /**
     * Shared controller taken from the application in onCreate. Every settings change reads its
     * AdasConfig and sets the whole config back.
     */
    private ControllerV7a controller;

    /**
     * Request code for AdjustCalibLineActivity, matched again in onActivityResult.
     */
    private int REQUEST_CODE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_adas_setting);
        controller = DVRApplication.getInstance().getmControllerV7a();
        findViewById(R.id.toolbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvActivatedTime = findViewById(R.id.tv_activated_time);
        tvActivatedSerialNumber = findViewById(R.id.tv_activated_serial_number);
        tvAdasVersion = findViewById(R.id.tv_adas_version);
        tvAdasUpgrade = findViewById(R.id.tv_upgrade_higher);
        tvFunctionHigherTitle = findViewById(R.id.tv_function_higher_title);
        tvFunctionHigherContent = findViewById(R.id.tv_function_higher_content);

        btnFrontCalib = findViewById(R.id.btn_front_calib_status);
        btnFrontCalibCorrection = findViewById(R.id.btn_front_calib_correction);

        layoutLowGear = findViewById(R.id.layout_low);
        layoutMidGear = findViewById(R.id.layout_mid);
        layoutHighGear = findViewById(R.id.layout_high);

        swAdas = findViewById(R.id.sw_adas);
        swWaringBroadcast = findViewById(R.id.sw_adas_early_warning_broadcast);

        btnStartCalib = findViewById(R.id.btn_start_calib);
        btnCancel = findViewById(R.id.btn_cancel_calib);

        tvTerms = findViewById(R.id.tv_terms);

        customToolBar = findViewById(R.id.setting_toolbar);

        // The custom font from assets is applied only to the version label.
        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/庞门正道标题体3.0.ttf");
        tvAdasVersion.setTypeface(face);

        // Middle sensitivity is the default. It stays selected when the status file reports
        // uncalibrated or the stored LDW sensitivity is outside 0 to 2.
        layoutMidGear.setSelected(true);

        // The controller's config is used for the gear selection only when the status file reports
        // calibrated.
        boolean isCalib = FileUtils.readStatusFromFile();
        if (isCalib) {
            int sensitivity = controller.getAdasConfig().getLdwSensitivity();
            // Sensitivities 0, 1 and 2 map to the low, middle and high rows, the same values
            // onClick writes for each row.
            switch (sensitivity) {
                case 0:
                    layoutLowGear.setSelected(true);
                    layoutMidGear.setSelected(false);
                    layoutHighGear.setSelected(false);
                    break;
                case 1:
                    layoutLowGear.setSelected(false);
                    layoutMidGear.setSelected(true);
                    layoutHighGear.setSelected(false);
                    break;
                case 2:
                    layoutLowGear.setSelected(false);
                    layoutMidGear.setSelected(false);
                    layoutHighGear.setSelected(true);
                    break;
            }

        }

        // Both switches are restored before initListener attaches their change listeners, so
        // restoring them does not write the preferences back.
        swAdas.setChecked(DVRPreference.getInstance().getAdasOpen());
        swWaringBroadcast.setChecked(DVRPreference.getInstance().getAdasWaringBroadcastOpen());

        // The success icon needs both a calibrated status file and a credible flag of 1. Any other
        // case shows the error icon with a foreground overlay.
        if (isCalib && controller.getAdasConfig().getIsCalibCredible() == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_front_calib_succes);
            btnFrontCalib.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            btnFrontCalib.setForeground(null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_front_calib_error);
            btnFrontCalib.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            btnFrontCalib.setForeground(getDrawable(R.drawable.bg_btn_foreground));
        }

        // fetchAdasData issues the request before initAdas sets the default basic label, so a
        // response handled after this replaces that default with the server's version.
        initListener();
        fetchAdasData();
        initAdas();

    }

    /**
     * Sends every clickable row, button and the terms text to onClick. Each switch gets its own
     * listener that persists its state to DVRPreference.
     */
    private void initListener() {

        layoutLowGear.setOnClickListener(this);
        layoutMidGear.setOnClickListener(this);
        layoutHighGear.setOnClickListener(this);

        btnFrontCalib.setOnClickListener(this);
        btnFrontCalibCorrection.setOnClickListener(this);
        btnStartCalib.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        layoutLowGear.setOnClickListener(this);
        layoutMidGear.setOnClickListener(this);
        layoutHighGear.setOnClickListener(this);

        tvTerms.setOnClickListener(this);

        swAdas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DVRPreference.getInstance().setAdasOpen(isChecked);
            }
        });

        swWaringBroadcast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The broadcast switch can only be stored as on while the ADAS switch is on.
                // Otherwise it is forced off, and the toast appears only when the user tried to
                // turn it on. The setChecked(false) call re-enters this listener with false, which
                // writes false again without a second toast.
                if (DVRPreference.getInstance().getAdasOpen()) {
                    DVRPreference.getInstance().setAdasWaringBroadcastOpen(isChecked);
                } else {
                    if (isChecked) {
                        CustomToast.showToast(AdasSettingV7aActivity.this, getString(R.string.open_adas_switch));
                    }
                    swWaringBroadcast.setChecked(false);
                    DVRPreference.getInstance().setAdasWaringBroadcastOpen(false);
                }

            }
        });

    }

    /**
     * Requests version data keyed by the device id property and the device code read from file.
     * The TypeToken keeps the generic Result<AdasVersionData> type so the response can be parsed
     * into it.
     */
    private void fetchAdasData() {
        String deviceCode = FileUtils.readCodeFromFile();
        Type resultType = new TypeToken<Result<AdasVersionData>>() {
        }.getType();
        Map<String, String> infos = new HashMap<>();
        infos.put("cid", SystemPropertiesHelper.getDeviceId(this, false));
        infos.put("device", deviceCode);
        OkhttpUtils.getInstance().doGet("/adas/active/getDeviceData", resultType, infos, new OkhttpUtils.OkCallback<AdasVersionData>() {
            @Override
            public void onFailure(String code, String msg) {
                XLog.a(TAG, "获取Adas版本信息失败");
            }

            @Override
            public void onResponse(AdasVersionData data) {
                XLog.a(TAG, "获取Adas版本信息成功");
                // A null payload leaves every label as it is.
                if (data == null) {
                    return;
                }
                // Only "basics" and "senior" change the version label; any other value keeps the
                // current text.
                if ("basics".equals(data.getVersion())) {
                    tvAdasVersion.setText(R.string.basic_version);
                } else if ("senior".equals(data.getVersion())) {
                    tvAdasVersion.setText(R.string.higher_version);
                }
                String activatedText = getString(R.string.activation_time) + data.getActivateTime();
                String deviceText = getString(R.string.serial_number) + data.getDevId();

                SpannableString activatedSpanString = new SpannableString(activatedText);
                SpannableString deviceSpanString = new SpannableString(deviceText);

                // Semi-transparent white colours the value part of each line.
                ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#70ffffff"));
                ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#70ffffff"));

                // The spans start at fixed offsets 5 and 6, so the leading label text keeps its
                // default colour; for a 20-character line the dimmed part covers indices 5 to 19.
                // The composed text must be at least that long, because setSpan rejects a start
                // beyond the end.
                activatedSpanString.setSpan(span1, 5, activatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                deviceSpanString.setSpan(span2, 6, deviceSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvActivatedTime.setText(activatedSpanString);
                tvActivatedSerialNumber.setText(deviceSpanString);
            }
        });
    }


    /**
     * Sets the basic-version defaults and hides the upgrade and advanced-function views.
     */
    private void initAdas() {
        tvAdasVersion.setText(R.string.basic_version);
        tvAdasUpgrade.setVisibility(View.GONE);
        tvFunctionHigherTitle.setVisibility(View.GONE);
        tvFunctionHigherContent.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // This requires ADAS on and an initialised controller. A credible flag of 0 opens the
            // in-page instructions only while the guidelines preference is 0, and otherwise does
            // nothing. A non-zero flag is reset to 0 in the config and the screen closes.
            case R.id.btn_front_calib_status:
                if (DVRPreference.getInstance().getAdasOpen()) {
                    // Returns without feedback when the controller is not ready, since the config
                    // below comes from it.
                    if (!controller.isInit()) {
                        return;
                    }
                    int calibCredibleStatus = controller.getAdasConfig().getIsCalibCredible();
                    if (calibCredibleStatus == 0) {
                        if (DVRPreference.getInstance().getCalibGuidelines() == 0) {
                            customToolBar.setTitleText(getString(R.string.calibration_instructions));
                            // The instructions page is shown by swapping the visibility of two
                            // layouts on this same screen; btn_cancel_calib swaps them back.
                            findViewById(R.id.layout_functions).setVisibility(View.GONE);
                            findViewById(R.id.layout_calib_example).setVisibility(View.VISIBLE);
                            return;
                        }

                    } else {
                        AdasConfig config = controller.getAdasConfig();
                        config.setIsCalibCredible(0);
                        controller.setAdasConfig(config);
                        finish();
                    }

                } else {
                    CustomToast.showToast(this, getString(R.string.open_adas_switch));
                }

                break;
            // Opens the calibration line adjuster; its result is checked in onActivityResult.
            case R.id.btn_front_calib_correction:
                Intent intent = new Intent(this, AdjustCalibLineActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            // Each gear row writes matching FCW and LDW values. Low uses sensitivity 0 with
            // minimum velocity 60, middle uses 1 with 45, and high uses 2 with 30. The status file
            // is read again on each click, and when it reports uncalibrated neither the selection
            // nor the config changes.
            case R.id.layout_low:
                if (DVRPreference.getInstance().getAdasOpen()) {
                    boolean isCalib = FileUtils.readStatusFromFile();
                    if (isCalib) {
                        layoutLowGear.setSelected(true);
                        layoutMidGear.setSelected(false);
                        layoutHighGear.setSelected(false);
                        // The whole config is fetched, edited and set back on the controller, so
                        // fields not touched here keep their values.
                        AdasConfig config = controller.getAdasConfig();
                        config.setFcwSensitivity(0);
                        config.setLdwSensitivity(0);
                        config.setFcwMinVelocity(60);
                        config.setLdwMinVelocity(60);
                        controller.setAdasConfig(config);
                    }
                } else {
                    CustomToast.showToast(this, getString(R.string.open_adas_switch));
                }
                break;
            case R.id.layout_mid:
                if (DVRPreference.getInstance().getAdasOpen()) {
                    boolean isCalib = FileUtils.readStatusFromFile();
                    if (isCalib) {
                        layoutLowGear.setSelected(false);
                        layoutMidGear.setSelected(true);
                        layoutHighGear.setSelected(false);
                        AdasConfig config = controller.getAdasConfig();
                        config.setFcwSensitivity(1);
                        config.setLdwSensitivity(1);
                        config.setFcwMinVelocity(45);
                        config.setLdwMinVelocity(45);
                        controller.setAdasConfig(config);
                    }
                } else {
                    CustomToast.showToast(this, getString(R.string.open_adas_switch));
                }
                break;
            case R.id.layout_high:
                if (DVRPreference.getInstance().getAdasOpen()) {
                    boolean isCalib = FileUtils.readStatusFromFile();
                    if (isCalib) {
                        layoutLowGear.setSelected(false);
                        layoutMidGear.setSelected(false);
                        layoutHighGear.setSelected(true);
                        AdasConfig config = controller.getAdasConfig();
                        config.setFcwSensitivity(2);
                        config.setLdwSensitivity(2);
                        config.setFcwMinVelocity(30);
                        config.setLdwMinVelocity(30);
                        controller.setAdasConfig(config);
                    }
                } else {
                    CustomToast.showToast(this, getString(R.string.open_adas_switch));
                }
                break;
            case R.id.btn_cancel_calib:
                findViewById(R.id.layout_functions).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_calib_example).setVisibility(View.GONE);
                break;
            // Starting calibration just closes this screen.
            case R.id.btn_start_calib:
                finish();
                break;
            // The terms text opens the web page activity.
            case R.id.tv_terms:
                startActivity(new Intent(AdasSettingV7aActivity.this, WebActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the adjuster's "confirm" result closes this screen. A "cancel" result, another
        // request code or a null intent leaves it open.
        if (requestCode == REQUEST_CODE && data != null && "confirm".equals(data.getStringExtra("result"))) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whichever path closed the screen.
        sendBroadcast(new Intent("quamedex.action.start.yuv"));
    }
}
