/*
 * Four-camera variant opened through BaseCamera.open with arm mode 4 at the preview size, skipping
 * everything while sleep start is set. Direction codes map front 0, right 1, back 2, left 3, and
 * getParameters writes them into vendor camera-direct keys alongside preview size and frame rate.
 */
package com.tw.ixnovia.camera;

import android.hardware.Camera;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.util.Utils;

public class T527FourCamera extends BaseCamera {
    @Override
    public boolean openCamera() {
        if (!DVRService.isSleepStart) {
            mIndex = 0;
            camera_direct_front = 0;
            camera_direct_back = 2;
            camera_direct_left = 3;
            camera_direct_right = 1;
            mVideoBitRate = 4000000;
            CameraType = Constant.DVR_TYPE_FOUR_CAMERA;
            mCameraPreViewWidth = Utils.getTPreViewWidth();
            mCameraPreViewHeight = Utils.getTPreViewHeight();
            // Photo width is doubled before any halving below: with 1920x1080 and smooth mode 1,
            // preview becomes 960x1080 while the photo stays 3840x1080.
            mCameraPhotoWidth = mCameraPreViewWidth * 2;
            mCameraPhotoHeight = mCameraPreViewHeight;
            mPreviewFps = Utils.getPreviewFps();
            if (DVRPreference.getInstance().getSmoothMdel() == 1 && mCameraPreViewWidth == 1920) {
                mCameraPreViewWidth = mCameraPreViewWidth / 2;
            }
            Utils.getInstance().setSmoothMdel();
            mCamera = open(mIndex, 4, mCameraPreViewWidth, mCameraPreViewHeight);
        }
        if (mCamera != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Camera.Parameters getParameters() {
        parameters = mCamera.getParameters();
        parameters.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
        parameters.set("camera-direct-front", camera_direct_front);
        parameters.set("camera-direct-back", camera_direct_back);
        parameters.set("camera-direct-left", camera_direct_left);
        parameters.set("camera-direct-right", camera_direct_right);
        parameters.setPreviewFrameRate(mPreviewFps);
        return parameters;
    }

    @Override
    public boolean previewMax(int index) {
        // Maps view index 0 to 3 onto front, back, left, right codes plus one, so index 1 sends 2
        // + 1 = 3; any other index sends -2.
        int type = -2;
        switch (index) {
            case 0:
                type = camera_direct_front + 1;
                break;
            case 1:
                type = camera_direct_back + 1;
                break;
            case 2:
                type = camera_direct_left + 1;
                break;
            case 3:
                type = camera_direct_right + 1;
                break;
            default:
                break;
        }
        // The result of setPreviewMax is ignored; this always returns true.
        setPreviewMax(type);
        return true;
    }
}
