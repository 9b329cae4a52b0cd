/*
 * Single-camera variant that always opens camera id 4 through the standard Camera.open, with
 * preview, photo and record sizes all taken from the Utils CSI preview size.
 */
package com.tw.ixnovia.camera;

import android.hardware.Camera;
import android.tw.john.TWUtil;

import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

public class T100OneCamera extends BaseCamera {
    private String TAG = "T100OneCamera";
    TWUtil mTW = new TWUtil();

    @Override
    public boolean openCamera() {
        mTW = new TWUtil();
        // CameraType is 6 only while sleep start skips the open; otherwise it is reset to 0 below.
        CameraType = 6;
        if (!DVRService.isSleepStart) {
            CameraType = 0;
            mCameraPreViewWidth = Utils.getCSIPreViewWidth();
            mCameraPreViewHeight = Utils.getCSIPreViewHeight();
            mCameraPhotoWidth = mCameraPreViewWidth;
            mCameraPhotoHeight = mCameraPreViewHeight;
            mCameraRecordWidth = mCameraPreViewWidth;
            mCameraRecordHeight = mCameraPreViewHeight;
            Utils.getInstance().setSmoothMdel();
            Utils.getInstance().setPerspectiveArrangementModel();
            release();
            mCamera = Camera.open(4);
            XLog.i(mCameraPreViewWidth + "," + mCameraPreViewHeight);
        }


        // With sleep start set, the result reflects only a camera kept from an earlier open.
        if (mCamera != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Camera.Parameters getParameters() {
        // Needs a successful openCamera, since mCamera is dereferenced directly.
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
