/*
 * Sets up a single camera. Outside sleep start, it applies the smooth and perspective models,
 * releases old handles and opens camera id 5. getParameters uses the base class preview size and
 * frame rate, and copies that size into the record and photo sizes, since openCamera sets none of
 * them.
 */
package com.tw.ixnovia.camera;

import android.hardware.Camera;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.util.Utils;

/**
 * 描述：单路
 */
public class T5OneCamera extends BaseCamera {

    @Override
    public boolean openCamera() {
        if (!DVRService.isSleepStart) {
            CameraType = Constant.DVR_TYPE_ONE_CAMERA;
            Utils.getInstance().setSmoothMdel();
            Utils.getInstance().setPerspectiveArrangementModel();
            release();
            mCamera = Camera.open(5);
        }
        return mCamera != null;
    }

    @Override
    public Camera.Parameters getParameters() {
        parameters = mCamera.getParameters();
        mCameraRecordWidth = mCameraPreViewWidth;
        mCameraRecordHeight = mCameraPreViewHeight;
        mCameraPhotoWidth = mCameraPreViewWidth;
        mCameraPhotoHeight = mCameraPreViewHeight;
        parameters.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
        parameters.setPreviewFrameRate(mPreviewFps);
        return parameters;
    }

    @Override
    public boolean previewMax(int position) {
        // Returns true for every position without changing any view.
        return true;
    }
}
