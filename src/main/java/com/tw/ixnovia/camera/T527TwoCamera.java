/*
 * Two-camera variant opened through BaseCamera.open with arm mode 2, skipped while sleep start is
 * set, with direction codes reset to 1 to 4 and only the front and back codes written to
 * parameters.
 */
package com.tw.ixnovia.camera;

import android.hardware.Camera;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

public class T527TwoCamera extends BaseCamera {
    /**
     * The constructor only logs the class; all setup waits for openCamera.
     */
    public T527TwoCamera() {
        XLog.i(this.getClass());
    }

    @Override
    public boolean openCamera() {
        if (!DVRService.isSleepStart) {
            mIndex = 0;
            CameraType = Constant.DVR_TYPE_TWO_CAMERA;
            camera_direct_front = 1;
            camera_direct_back = 2;
            camera_direct_left = 3;
            camera_direct_right = 4;
            mCameraPreViewWidth = Utils.getTPreViewWidth();
            mCameraPreViewHeight = Utils.getTPreViewHeight();
            // Arrangement 0 doubles the photo width (1280x720 gives 2560x720); any other value
            // doubles the height instead, giving 1280x1440.
            if (Utils.getInstance().getPerspectiveArrangement() == 0) {
                mCameraPhotoWidth = mCameraPreViewWidth * 2;
                mCameraPhotoHeight = mCameraPreViewHeight;
            } else {
                mCameraPhotoWidth = mCameraPreViewWidth;
                mCameraPhotoHeight = mCameraPreViewHeight * 2;
            }
            mPreviewFps = Utils.getPreviewFps();
            mCamera = open(mIndex, 2, mCameraPreViewWidth, mCameraPreViewHeight);
        }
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
        parameters.set("camera-direct-front", camera_direct_front);
        parameters.set("camera-direct-back", camera_direct_back);
        parameters.setPreviewFrameRate(mPreviewFps);
        return parameters;
    }

    @Override
    public boolean previewMax(int index) {
        // Index 0 sends the front code 1 and index 1 the back code 2; any other index sends 0.
        int type = 0;
        switch (index) {
            case 0:
                type = camera_direct_front;
                break;
            case 1:
                type = camera_direct_back;
                break;
            default:
                break;
        }
        // Unlike the other variants this returns false when no camera is open, before calling
        // setPreviewMax.
        if (mCamera == null)
            return false;

        setPreviewMax(type);
        return true;
    }
}
