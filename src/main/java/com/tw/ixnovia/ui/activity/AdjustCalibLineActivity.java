/*
 * Shows live front-camera frames and lets the user move a calibration line that sets the ADAS
 * vanishing point. Frames arrive through the DVR's YUV callback, registered in onCreate and
 * removed in onDestroy, and each frame is turned into a bitmap for the preview. Both buttons
 * return result code 1 with a "result" extra of "confirm" or "cancel", then close the screen.
 */
package com.tw.ixnovia.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.drarilio.adasIntegration.KyAdasInterface;
import com.drarilio.adasIntegration.data.KyCalibInfo;
import com.tw.ixnovia.R;
import com.tw.ixnovia.callback.YuvDataCallbackListener;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.widget.CalibLineView;

import java.io.ByteArrayOutputStream;

public class AdjustCalibLineActivity extends BaseActivity implements YuvDataCallbackListener, View.OnClickListener {

    private ImageView ivPreview;
    private Button btnAdjust;
    private Button btnCancel;
    private CalibLineView calibLineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_calib_line);
        ivPreview = findViewById(R.id.iv_preview);
        btnAdjust = findViewById(R.id.btn_adjust_calib);
        btnCancel = findViewById(R.id.btn_cancel);
        calibLineView = findViewById(R.id.calib_line_view);
        DVRApplication.getInstance().getDVR().addYuvDataCallbackListener(this);
        btnCancel.setOnClickListener(this);
        btnAdjust.setOnClickListener(this);
    }

    @Override
    public void getFrontPreviewData(final byte[] bytes) {
        // Each frame goes to JPEG at quality 50 and back to a Bitmap. The ImageView is then
        // updated through runOnUiThread, so the view is only touched on the UI thread.
        int width = Utils.getTPreViewWidth();
        int height = Utils.getTPreViewHeight();
        // The preview frame is decoded as an NV21 image of the front camera's preview size
        YuvImage image = new YuvImage(bytes, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 50, stream);
        byte[] rawImage = stream.toByteArray();
        final Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivPreview.setImageBitmap(bitmap);
            }
        });

    }

    /**
     * Rear camera frames are ignored.
     */
    @Override
    public void getBackPreviewData(byte[] bytes) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_adjust_calib:
                // The calibration is rewritten only when the status file reports calibrated, but
                // the confirm result is returned either way.
                if (FileUtils.readStatusFromFile()) {
                    KyAdasInterface kai = DVRApplication.getInstance().getController().getKyAdasInterface();
                    KyCalibInfo info = kai.GetCalibInfo();
                    // Camera height and vehicle info are kept from the current calibration. The
                    // line position is divided by 640 and 360, so a point at 320, 180 becomes 0.5,
                    // 0.5.
                    KyCalibInfo newCalib = new KyCalibInfo(info.cameraHeight,
                            new KyCalibInfo.VpInfo(1, calibLineView.getXCalib() / 640f, calibLineView.getYCalib() / 360f), info.vehicleInfo);
                    kai.SetCalibInfo(newCalib);
                }
                setResult(1, new Intent().putExtra("result", "confirm"));
                finish();
                break;
            case R.id.btn_cancel:
                setResult(1, new Intent().putExtra("result", "cancel"));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so frames stop arriving once the screen is gone.
        DVRApplication.getInstance().getDVR().removeYuvDataCallbackListener(this);
    }
}
