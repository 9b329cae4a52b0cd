/*
 * Runs an Android ADAS settings screen that shows which ADAS variant is enabled, the saved
 * sensitivity gear, the on/off switches and whether front calibration is valid, and sends gear
 * changes to the chosen backend. onCreate binds the views and restores their state, then calls
 * initAdas to shape the version panel, initListener to wire clicks and switches, and fetchAdasData
 * to request activation details from the server. The gear is saved under the "adas_switch_type"
 * key as 0 for high, 1 for mid and 2 for low, and onCreate maps that key back to the selected
 * layout. Calibration clicks either swap the functions panel for a calibration-instructions panel
 * or reset calibration and close the screen. A broadcast is sent whenever the screen is destroyed.
 */
package com.tw.ixnovia.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.drarilio.adasIntegration.KyAdasInterface;
import com.drarilio.adasIntegration.data.KyAttribute;
import com.google.gson.reflect.TypeToken;
import com.tw.ixnovia.R;
import com.tw.ixnovia.adas.Controller;
import com.tw.ixnovia.adashigh.ControllerHigh;
import com.tw.ixnovia.bean.AdasVersionData;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.http.OkhttpUtils;
import com.tw.ixnovia.http.Result;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.SpUtils;
import com.tw.ixnovia.util.SystemPropertiesHelper;
import com.tw.ixnovia.util.TWCS;
import com.tw.ixnovia.util.log.XLog;
import com.tw.ixnovia.util.toast.CustomToast;
import com.tw.ixnovia.widget.CustomToolBar;

import java.util.HashMap;
import java.util.Map;

/**
 * ADAS settings screen. The ADAS backend is picked once in onCreate: ControllerHigh when the high
 * status file is set, otherwise the basic Controller when the basic one is, and none when neither
 * is. Gear clicks, calibration and the device code all follow that choice.
 */
public class AdasSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used by the fetchAdasData callbacks.
     */
    public static final String TAG = "AdasSettingActivity";
    // 布局选择
    private RelativeLayout layoutLowGear,layoutMidGear, layoutHighGear;
    // 前方校准状态
    private Button btnFrontCalib;
    // 校准
    private Button btnStartCalib;
    /**
     * Opens AdjustCalibLineActivity for a result, which onActivityResult checks using
     * REQUEST_CODE.
     */
    private Button btnFrontCalibCorrection;
    // 取消校准
    private Button btnCancel;
    // 条款
    private TextView tvTerms;
    // 高阶冠
    private ImageView ivCrown;
    /**
     * The version label is drawn in the asset font loaded in onCreate; the upgrade link opens
     * AdasScanActivity and initAdas hides it for the high variant, and for the basic variant when
     * npuType is false.
     */
    private TextView tvAdasVersion, tvAdasUpgrade;
    private TextView tvFunctionContent;
    private TextView tvFunctionHigherContent;
    // 激活时间
    private TextView tvActivatedTime;
    // 激活序列号
    private TextView tvActivatedSerialNumber;
    // toolbar
    private CustomToolBar customToolBar;
    // adas开关
    private Switch swAdas;
    // adas预警播报开关
    private Switch swWaringBroadcast;

    /**
     * Request code passed with the correction screen and matched again in onActivityResult.
     */
    private int REQUEST_CODE = 0x007b;

    private TWCS mTWCS = null;
    private TextView tvFunctionTitle;
    private TextView tvFunctionHigherTitle;
    /**
     * Set in onCreate only for the basic variant; otherwise it stays null.
     */
    private Controller controller;
    /**
     * Set in onCreate only for the high variant; otherwise it stays null.
     */
    private ControllerHigh controllerHigh;
    /**
     * Captured once in onCreate; onClick branches on this flag instead of reading the status files
     * again.
     */
    boolean adasSelectHigh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_adas_setting);

        // The high file is checked first, so if both status files report enabled, the high
        // controller is used and controller stays null.
        if (FileUtils.readStatusFromFileHigh()) {
            adasSelectHigh = true;
            controllerHigh = DVRApplication.getInstance().getControllerHigh();
        } else if(FileUtils.readStatusFromFile()){
            adasSelectHigh = false;
            controller = DVRApplication.getInstance().getController();
        }

        findViewById(R.id.toolbar_left_btn).setOnClickListener(v-> this.finish());

        mTWCS = TWCS.open();
        tvActivatedTime = findViewById(R.id.tv_activated_time);
        tvActivatedSerialNumber = findViewById(R.id.tv_activated_serial_number);
        tvAdasVersion = findViewById(R.id.tv_adas_version);
        tvAdasUpgrade = findViewById(R.id.tv_upgrade_higher);
        ivCrown = findViewById(R.id.iv_crown);
        tvFunctionTitle = findViewById(R.id.tv_function_title);
        tvFunctionHigherTitle = findViewById(R.id.tv_function_higher_title);
        tvFunctionContent = findViewById(R.id.tv_function_content);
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

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/庞门正道标题体3.0.ttf");
        tvAdasVersion.setTypeface(typeface);

        // Mid is the fallback selection: it stays selected when no ADAS variant is enabled, or
        // when the stored gear value is not 0, 1 or 2.
        layoutMidGear.setSelected(true);
        boolean hasAdas = FileUtils.readStatusFromFile() || FileUtils.readStatusFromFileHigh();
        if (hasAdas) {
            // A missing key reads as 0, so a device with no saved gear shows the high gear
            // selected.
            int switchType = SpUtils.getInt(DVRApplication.getInstance(), "adas_switch_type", 0);
            switch (switchType) {
                case 0:
                    layoutLowGear.setSelected(false);
                    layoutMidGear.setSelected(false);
                    layoutHighGear.setSelected(true);
                    break;
                case 1:
                    layoutLowGear.setSelected(false);
                    layoutMidGear.setSelected(true);
                    layoutHighGear.setSelected(false);
                    break;
                case 2:
                    layoutLowGear.setSelected(true);
                    layoutMidGear.setSelected(false);
                    layoutHighGear.setSelected(false);
                    break;
                default:
                    break;
            }
        }
        // Both switches are restored before initListener attaches their listeners, so restoring
        // them does not trigger the preference writes in those listeners.
        swAdas.setChecked(DVRPreference.getInstance().getAdasOpen());
        swWaringBroadcast.setChecked(DVRPreference.getInstance().getAdasWaringBroadcastOpen());

        // Works out whether the vanishing-point calibration is valid; this decides whether the
        // status button shows the success icon or the error icon.
        boolean adasValid = false;
        if (FileUtils.readStatusFromFileHigh()) {
            if (controllerHigh.isInit() == false) {
                adasValid = false;
            } else {
                adasValid = controllerHigh.getadas().getVpValid();
            }
        } else {
            // On the basic path, a missing controller, an uninitialised controller or a null
            // interface all count as not calibrated.
            if (controller == null || controller.isInit() == false)
                adasValid = false;
            else {
                if (controller.getKyAdasInterface() == null) {
                    adasValid = false;
                } else {
                    // Only a valid field equal to exactly 1 counts as calibrated; any other value
                    // shows the error state.
                    if (controller.getKyAdasInterface().GetCalibInfo().getVpInfo().valid != 1)
                        adasValid = false;
                    else
                        adasValid = true;
                }
            }
        }

        // The success icon clears the button's foreground, while the error state adds the
        // bg_btn_foreground overlay.
        if (hasAdas && adasValid) {
            Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_front_calib_succes);
            btnFrontCalib.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            btnFrontCalib.setForeground(null);
        } else {
            Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_front_calib_error);
            btnFrontCalib.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            btnFrontCalib.setForeground(getDrawable(R.drawable.bg_btn_foreground));
        }

        // Listeners are attached only after the switches have been restored; the network request
        // runs last and fills in its text views asynchronously.
        initAdas();
        initListener();
        fetchAdasData();
    }
    /**
     * Shapes the version panel: the high variant gets the crown icon, a gold-tinted label and only
     * the advanced content; the basic variant keeps its function text. If neither status file is
     * set, the layout's defaults are left unchanged.
     */
    private void initAdas() {
        if (FileUtils.readStatusFromFileHigh()) {
            ivCrown.setImageResource(R.drawable.icon_higher_crown);
            tvAdasVersion.setTextColor(Color.parseColor("#EFE0BE"));
            tvAdasVersion.setText(R.string.higher_version);
            tvAdasUpgrade.setVisibility(View.GONE);
            tvFunctionTitle.setVisibility(View.GONE);
            tvFunctionContent.setVisibility(View.GONE);
            tvFunctionHigherContent.setText(R.string.advanced_adas_content);
        } else if (FileUtils.readStatusFromFile()) {
            tvAdasVersion.setText(R.string.basic_version);
            // With the basic variant and npuType false, the upgrade link and the higher-tier
            // section are both hidden.
            if (!DVRApplication.getInstance().npuType) {
                tvAdasUpgrade.setVisibility(View.GONE);
                tvFunctionHigherTitle.setVisibility(View.GONE);
                tvFunctionHigherContent.setVisibility(View.GONE);
            }
        }
    }

    private void initListener() {
        layoutLowGear.setOnClickListener(this);
        layoutMidGear.setOnClickListener(this);
        layoutHighGear.setOnClickListener(this);
        btnFrontCalib.setOnClickListener(this);
        tvAdasUpgrade.setOnClickListener(this);
        btnFrontCalibCorrection.setOnClickListener(this);
        btnStartCalib.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        layoutLowGear.setOnClickListener(this);
        layoutMidGear.setOnClickListener(this);
        layoutHighGear.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        // The ADAS switch writes straight to the preference; gear clicks, calibration clicks and
        // the warning-broadcast switch all read that preference.
        swAdas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DVRPreference.getInstance().setAdasOpen(isChecked);
            }
        });

        // The warning broadcast can only be turned on while ADAS is on. Otherwise the switch is
        // forced off and false is stored, and a toast is shown only when the user tried to turn it
        // on.
        swWaringBroadcast.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (DVRPreference.getInstance().getAdasOpen()) {
                DVRPreference.getInstance().setAdasWaringBroadcastOpen(isChecked);
            } else {
                if (isChecked) {
                    CustomToast.showToast(AdasSettingActivity.this, getString(R.string.open_adas_switch));
                }
                // This setChecked(false) calls the listener again with isChecked false; that
                // second call stores false and shows no toast, so the two calls do not loop.
                swWaringBroadcast.setChecked(false);
                DVRPreference.getInstance().setAdasWaringBroadcastOpen(false);
            }
        });
    }

    /**
     * Requests activation time and serial number for this device. With the high variant, the
     * device code comes from the high code file; otherwise it comes from the basic code file.
     */
    private void fetchAdasData() {
        String deviceCode;
        String code = FileUtils.readCodeFromFile();
        if (FileUtils.readStatusFromFileHigh()) {
            deviceCode = FileUtils.readCodeFromFileHigh();
        } else {
            deviceCode = code;
        }
        Map<String, String> map = new HashMap<>();
        // cid is the system device id, and device is the variant-specific code chosen above.
        map.put("cid", SystemPropertiesHelper.getDeviceId(this, false));
        map.put("device", deviceCode);
        // The response is parsed as Result<AdasVersionData>, and onResponse receives the unwrapped
        // data.
        OkhttpUtils.getInstance().doGet("/adas/active/getDeviceData",
                new TypeToken<Result<AdasVersionData>>(){}.getType(), map,
                new OkhttpUtils.OkCallback<AdasVersionData>() {
                    @Override
                    public void onFailure(String code, String msg) {
                        // A failure is only logged, so the two activation text views keep whatever
                        // the layout shows.
                        XLog.a(TAG, "获取Adas版本信息失败");
                    }

                    @Override
                    public void onResponse(AdasVersionData adasVersionData) {
                        XLog.a(TAG, "获取Adas版本信息成功");
                        // A null payload leaves the views unchanged.
                        if (adasVersionData == null) {
                            return;
                        }
                        String activationTime = getString(R.string.activation_time) + adasVersionData.getActivateTime();

                        String serialNumber = getString(R.string.serial_number) + adasVersionData.getDevId();

                        SpannableString spannableTime = new SpannableString(activationTime);
                        SpannableString spannableSerial = new SpannableString(serialNumber);

                        // Fixed offsets colour the value after the label in translucent white
                        // (alpha 0x70). They assume the activation-time label is 5 characters long
                        // and the serial label is 6. For example, a 5-character label followed by
                        // a 10-character time gives the span 5..15, which covers just the time.
                        spannableTime.setSpan(new ForegroundColorSpan(Color.parseColor("#70ffffff")), 5, activationTime.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableSerial.setSpan(new ForegroundColorSpan(Color.parseColor("#70ffffff")), 6, spannableSerial.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tvActivatedTime.setText(spannableTime);
                        tvActivatedSerialNumber.setText(spannableSerial);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each gear click checks the ADAS switch and whether a variant is present. It then updates
        // the three-way selection, applies the level to the backend and saves the gear index.
        switch (v.getId()) {
            case R.id.btn_front_calib_status:
                // Calibration actions need the ADAS switch to be on; otherwise only a toast is
                // shown.
                if (DVRPreference.getInstance().getAdasOpen()) {
                    if (adasSelectHigh) {
                        if (controllerHigh.isInit() == false) {
                            return;
                        }
                        // An invalid vanishing point swaps in the calibration-instructions panel.
                        // A valid one is cleared and the screen closes, so tapping the status when
                        // already calibrated resets the calibration.
                        if (controllerHigh.getadas().getVpValid() == false) {
                            customToolBar.setTitleText(getString(R.string.calibration_instructions));
                            findViewById(R.id.layout_functions).setVisibility(View.GONE);
                            findViewById(R.id.layout_calib_example).setVisibility(View.VISIBLE);
                        } else {
                            //清空车道线vp灭点参数
                            controllerHigh.getadas().cleanVp();
                            finish();
                        }
                    } else {
                        if (controller == null || controller.isInit() == false) {
                            return;
                        }
                        // On the basic path, a valid field of 0 shows the instructions; any other
                        // value restores auto calibration through the KyAdasInterface singleton
                        // and closes the screen.
                        if (controller.getKyAdasInterface().GetCalibInfo().getVpInfo().valid == 0) {
                            customToolBar.setTitleText(getString(R.string.calibration_instructions));
                            findViewById(R.id.layout_functions).setVisibility(View.GONE);
                            findViewById(R.id.layout_calib_example).setVisibility(View.VISIBLE);
                        } else {
                            KyAdasInterface.getInstance().RestoreAutoCalib();
                            finish();
                        }
                    }
                } else {
                    CustomToast.showToast(this, getString(R.string.open_adas_switch));
                }
                break;
            // Brings back the functions panel that the calibration branch hid.
            case R.id.btn_cancel_calib:
                findViewById(R.id.layout_functions).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_calib_example).setVisibility(View.GONE);
                break;
            case R.id.btn_start_calib:
                finish();
                break;
            // The basic-variant gear table applied below is: high = sensitivity 0 and speed 30,
            // mid = sensitivity 0 and speed 45, low = sensitivity 1 and speed 60. LDW, FCW and
            // stop-go are enabled in every gear.
            case R.id.layout_high:
                if (DVRPreference.getInstance().getAdasOpen()) {
                    // The status files are read again here; if neither is set, the click changes
                    // nothing.
                    boolean hasAdas = FileUtils.readStatusFromFile() || FileUtils.readStatusFromFileHigh();
                    if (hasAdas) {
                        layoutLowGear.setSelected(false);
                        layoutMidGear.setSelected(false);
                        layoutHighGear.setSelected(true);
                        if (adasSelectHigh) {
                            controllerHigh.getadas().setAdasLevelHigh();
                        } else {
                            // The current attributes are read, changed in place and written back
                            // through the controller, so fields not set here keep their existing
                            // values.
                            KyAttribute.AdasAttr adasAttr = controller.getKyAdasInterface().GetAttribute();
                            adasAttr.ldw.enable = true;
                            adasAttr.fcw.enable = true;
                            adasAttr.stop_go.enable = true;
                            adasAttr.stop_go.sen_type = 0;
                            adasAttr.fcw.sen_type = 0;
                            adasAttr.ldw.sen_type = 0;
                            adasAttr.fcw.speed = 30;
                            adasAttr.ldw.speed = 30;
                            controller.setAdasAttr(adasAttr);
                        }
                        // The index stored here is the one onCreate maps back to the high layout
                        // the next time the screen opens.
                        SpUtils.putInt(DVRApplication.getInstance(), "adas_switch_type", 0);
                    }
                } else {
                    CustomToast.showToast(this, getString(R.string.open_adas_switch));
                }

                break;
            // Same flow as the high gear, but with speed 45 and stored index 1.
            case R.id.layout_mid:
                if (DVRPreference.getInstance().getAdasOpen()) {
                    boolean hasAdas1 = FileUtils.readStatusFromFile() || FileUtils.readStatusFromFileHigh();
                    if (hasAdas1) {
                        layoutLowGear.setSelected(false);
                        layoutMidGear.setSelected(true);
                        layoutHighGear.setSelected(false);
                        if (adasSelectHigh) {
                            controllerHigh.getadas().setAdasLevelMid();
                        } else {
                            KyAttribute.AdasAttr adasAttr = controller.getKyAdasInterface().GetAttribute();
                            adasAttr.ldw.enable = true;
                            adasAttr.fcw.enable = true;
                            adasAttr.stop_go.enable = true;
                            adasAttr.stop_go.sen_type = 0;
                            adasAttr.fcw.sen_type = 0;
                            adasAttr.ldw.sen_type = 0;
                            adasAttr.fcw.speed = 45;
                            adasAttr.ldw.speed = 45;
                            controller.setAdasAttr(adasAttr);
                        }
                        SpUtils.putInt(DVRApplication.getInstance(), "adas_switch_type", 1);
                    }
                } else {
                    CustomToast.showToast(this, getString(R.string.open_adas_switch));
                }
                break;
            // Low gear is the only one that uses sensitivity type 1; it uses speed 60 and stored
            // index 2.
            case R.id.layout_low:
                if (DVRPreference.getInstance().getAdasOpen()) {
                    boolean hasAdas1 = FileUtils.readStatusFromFile() || FileUtils.readStatusFromFileHigh();
                    if (hasAdas1) {
                        layoutLowGear.setSelected(true);
                        layoutMidGear.setSelected(false);
                        layoutHighGear.setSelected(false);
                        if (adasSelectHigh) {
                            controllerHigh.getadas().setAdasLevelLow();
                        } else {
                            KyAttribute.AdasAttr adasAttr = controller.getKyAdasInterface().GetAttribute();
                            adasAttr.ldw.enable = true;
                            adasAttr.fcw.enable = true;
                            adasAttr.stop_go.enable = true;
                            adasAttr.stop_go.sen_type = 1;
                            adasAttr.fcw.sen_type = 1;
                            adasAttr.ldw.sen_type = 1;
                            adasAttr.fcw.speed = 60;
                            adasAttr.ldw.speed = 60;
                            controller.setAdasAttr(adasAttr);
                        }
                        SpUtils.putInt(DVRApplication.getInstance(), "adas_switch_type", 2);
                    }
                } else {
                    CustomToast.showToast(this, getString(R.string.open_adas_switch));
                }
                break;
            case R.id.tv_terms:
                startActivity(new Intent(this, WebActivity.class));
                break;
            case R.id.tv_upgrade_higher:
                startActivity(new Intent(this, AdasScanActivity.class));
                break;
            case R.id.btn_front_calib_correction:
                startActivityForResult(new Intent(this, AdjustCalibLineActivity.class), REQUEST_CODE);
                break;
        }
    }

    /**
     * Closes this screen only when the correction screen returns the "result" extra equal to
     * "confirm". The result code is ignored, and null data or any other value keeps the screen
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && data != null) {
            String result = data.getStringExtra("result");
            if ("confirm".equals(result)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whatever closed the screen: the back button, calibration, start
        // calibration or a confirmed correction.
        sendBroadcast(new Intent("quamedex.action.start.yuv"));
    }
}
