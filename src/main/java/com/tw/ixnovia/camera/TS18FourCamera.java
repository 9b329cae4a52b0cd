/*
 * Sets fixed sizes for a four-input handle: 2560x1440 for preview and photo, and 1920x1080 for
 * record and recording-time photo. It then opens the camera id held in CameraId. getParameters
 * applies the preview size to both the preview and the JPEG picture.
 */
package com.tw.ixnovia.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.util.log.XLog;

public class TS18FourCamera extends BaseCamera {

    /**
     * Starts at 0 and is the only id openCamera passes to Camera.open.
     */
    int CameraId = 0;

    @Override
    public boolean openCamera() {
        XLog.i(getClass());
        CameraType = Constant.DVR_TYPE_FOUR_CAMERA;
        mVideoBitRate = 4000 * 1000;
        mCameraPreViewWidth = 2560;
        mCameraPreViewHeight = 1440;
        mCameraRecordWidth = 1920;
        mCameraRecordHeight = 1080;
        mCameraPhotoWidth = mCameraPreViewWidth;
        mCameraPhotoHeight = mCameraPreViewHeight;
        mCameraPhotoWidth_recording = 1920;
        mCameraPhotoHeight_recording = 1080;
        release();
        mCamera = Camera.open(CameraId);
        return mCamera != null;
    }

    public void stopPreview() {
        if (mCamera == null) {
            return;
        }
        if (isPreviewing) {
            release();
            isPreviewing = false;
        }
    }

    @Override
    public Camera.Parameters getParameters() {
        parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
        parameters.setPictureSize(mCameraPreViewWidth, mCameraPreViewHeight);
        // This class never sets mPreviewFps, so the rate comes from base class state.
        parameters.setPreviewFrameRate(mPreviewFps);
        return parameters;
    }

    @Override
    public boolean previewMax(int position) {
        return false;
    }
}
