/*
 * Six-camera variant opened through BaseCamera.open with arm mode 6, using the same direction
 * codes and vendor parameter keys as the four-camera class. Unlike the other variants it does not
 * check sleep start itself, though open still returns null while it is set.
 */
package com.tw.ixnovia.camera;

import android.hardware.Camera;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.util.Utils;

public class T527SixCamera extends BaseCamera {
    @Override
    public boolean openCamera() {
        mIndex = 0;
        camera_direct_front = 0;
        camera_direct_back = 2;
        camera_direct_left = 3;
        camera_direct_right = 1;
        mVideoBitRate = 4000000;
        CameraType = Constant.DVR_TYPE_SIX_CAMERA;
        mCameraPreViewWidth = Utils.getTPreViewWidth();
        mCameraPreViewHeight = Utils.getTPreViewHeight();
        // The photo is twice the preview width, for example 1280x720 giving 2560x720.
        mCameraPhotoWidth = mCameraPreViewWidth * 2;
        mCameraPhotoHeight = mCameraPreViewHeight;
        mPreviewFps = Utils.getPreviewFps();
        mCamera = open(mIndex, 6, mCameraPreViewWidth,
                mCameraPreViewHeight);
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
        parameters.set("camera-direct-left", camera_direct_left);
        parameters.set("camera-direct-right", camera_direct_right);
        parameters.setPreviewFrameRate(mPreviewFps);
        return parameters;
    }

    @Override
    public boolean previewMax(int index) {
        // Indexes here run 1 to 4 and are passed without adding one, so index 1 and any unmatched
        // index both send 0, the front code.
        int type = 0;
        switch (index) {
            case 1:
                type = camera_direct_front;
                break;
            case 2:
                type = camera_direct_back;
                break;
            case 3:
                type = camera_direct_left;
                break;
            case 4:
                type = camera_direct_right;
                break;
            default:
                break;
        }
        // Always reports true, even with no camera open.
        setPreviewMax(type);
        return true;
    }
}
