/*
 * Single-camera variant with fixed sizes: 2560x1440 for preview and photo, and 1280x720 for record
 * and recording-time photo. It opens the id in CameraId after releasing earlier handles.
 * getParameters applies the preview size to both the preview and the JPEG picture, and takes the
 * frame rate from base state, since this class never sets it.
 */
package com.tw.ixnovia.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.util.log.XLog;

public class TS18OneCamera extends BaseCamera {

    int CameraId = 0;

    @Override
    public boolean openCamera() {
        XLog.i(getClass());
        CameraType = Constant.DVR_TYPE_ONE_CAMERA;
        mVideoBitRate = 4000 * 1000;
        mCameraPreViewWidth = 2560;
        mCameraPreViewHeight = 1440;
        mCameraRecordWidth = 1280;
        mCameraRecordHeight = 720;
        mCameraPhotoWidth = mCameraPreViewWidth;
        mCameraPhotoHeight = mCameraPreViewHeight;
        mCameraPhotoWidth_recording = 1280;
        mCameraPhotoHeight_recording = 720;
        release();
        mCamera = Camera.open(CameraId);
        return mCamera != null;
    }

    @Override
    public Camera.Parameters getParameters() {
        parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
        parameters.setPictureSize(mCameraPreViewWidth, mCameraPreViewHeight);
        parameters.setPreviewFrameRate(mPreviewFps);
        return parameters;
    }

    @Override
    public boolean previewMax(int position) {
        // Returns false for every position without touching the camera.
        return false;
    }
}
