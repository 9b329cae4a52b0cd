/*
 * Single-camera variant opened with the standard Camera.open: the constructor maps the front-alone
 * type to id 0 and the reverse-alone type to id 2, leaving 0 for any other type, and openCamera
 * copies the preview size into record and photo sizes.
 */
package com.tw.ixnovia.camera;

import android.hardware.Camera;
import android.os.SystemProperties;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.util.Utils;

public class T100AloneCamera extends BaseCamera {

    public T100AloneCamera(int type) {
        this.CameraType = type;
        if (CameraType == Constant.DVR_TYPE_TWO_ALONE_FRONT_CAMERA) {
            this.mIndex = 0;
        } else if (CameraType == Constant.DVR_TYPE_TWO_ALONE_REVERSE_CAMERA) {
            this.mIndex = 2;
        }
    }

    @Override
    public boolean openCamera() {
        if (!DVRService.isSleepStart) {
            mCameraPreViewWidth = Utils.getTPreViewWidth();
            // A 1080 height becomes 1072 and sets persist.dvr.isadas to 1; any other height is
            // kept and sets it to 0.
            if (Utils.getTPreViewHeight() == 1080) {
                SystemProperties.set("persist.dvr.isadas", "1");
                mCameraPreViewHeight = 1072;
            } else {
                SystemProperties.set("persist.dvr.isadas", "0");
                mCameraPreViewHeight = Utils.getTPreViewHeight();
            }
            mCameraRecordWidth = mCameraPreViewWidth;
            mCameraRecordHeight = mCameraPreViewHeight;
            mCameraPhotoWidth = mCameraPreViewWidth;
            mCameraPhotoHeight = mCameraPreViewHeight;
            // Frees any handle this object holds before reopening.
            release();
            mCamera = Camera.open(mIndex);
        }
        // During sleep start nothing is opened, so this reports whether an earlier camera is still
        // held.
        if (mCamera != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Camera.Parameters getParameters() {
        parameters = mCamera.getParameters();// 要先获取参数
        parameters.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
        parameters.setPreviewFrameRate(mPreviewFps);
        return parameters;
    }

    @Override
    public boolean previewMax(int index) {
        return true;
    }
}
