/*
 * Wraps one camera whose role is fixed at construction. The front type selects index 0 and the
 * reverse type selects index 8. openCamera opens that index through the base open helper at the
 * preview size from Utils. Any other type leaves mIndex at its base value.
 */
package com.tw.ixnovia.camera;

import android.hardware.Camera;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

/**
 * 描述：单路/前视/后视
 */
public class T9AloneCamera extends BaseCamera {

    public T9AloneCamera(int camType) {
        XLog.i(getClass());
        CameraType = camType;
        if (CameraType == Constant.DVR_TYPE_TWO_ALONE_FRONT_CAMERA) {
            mIndex = 0;
        } else if (CameraType == Constant.DVR_TYPE_TWO_ALONE_REVERSE_CAMERA) {
            mIndex = 8;
        }
    }

    @Override
    public int getCamerType() {
        return CameraType;
    }

    @Override
    public boolean openCamera() {
        if (!DVRService.isSleepStart) {
            mCameraPreViewWidth = Utils.getTPreViewWidth();
            mCameraPreViewHeight = Utils.getTPreViewHeight();
            mCameraPhotoWidth = mCameraPreViewWidth;
            mCameraPhotoHeight = mCameraPreViewHeight;
            mCamera = open(mIndex, 1, mCameraPreViewWidth, mCameraPreViewHeight);
        }
        return mCamera != null;
    }

    @Override
    public Camera.Parameters getParameters() {
        parameters = mCamera.getParameters();
        // This class never sets mPreviewFps, so the frame rate comes from base class state.
        parameters.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
        parameters.setPreviewFrameRate(mPreviewFps);
        return parameters;
    }

    @Override
    public boolean previewMax(int position) {
        // Reports success only when a camera handle exists, and makes no view change.
        return mCamera != null;
    }
}
