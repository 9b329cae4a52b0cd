/*
 * Two-input variant of the camtype-driven setup. The /sys/class/car_reverse/camtype value picks
 * 3840x1080 for types 2 and 3 and 2560x720 otherwise, and it also picks the frame rate before
 * camera id 1 is opened. getParameters applies that size to both the preview and the JPEG picture,
 * and stopPreview releases the handle only while previewing.
 */
package com.tw.ixnovia.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.util.SysClassNode;
import com.tw.ixnovia.util.log.XLog;

/**
 * 描述：TS10S 全景双路
 */
public class TS10STwoCamera extends BaseCamera {

    @Override
    public boolean openCamera() {
        XLog.i(getClass());
        CameraType = Constant.DVR_TYPE_TWO_CAMERA;
        mVideoBitRate = 4000 * 1000;
        int camType = SysClassNode.getIntSysClassNode("/sys/class/car_reverse/camtype");
        // Each width is double a 16:9 width at the same height: 3840 = 2 x 1920 at 1080, and 2560
        // = 2 x 1280 at 720.
        if (camType == 2 || camType == 3) {
            mCameraPreViewWidth = 3840;
            mCameraPreViewHeight = 1080;
        } else {
            mCameraPreViewWidth = 2560;
            mCameraPreViewHeight = 720;
        }
        mCameraPhotoWidth = mCameraPreViewWidth;
        mCameraPhotoHeight = mCameraPreViewHeight;
        // Recording-time photos stay at 1280x720 whatever the camtype.
        mCameraPhotoWidth_recording = 1280;
        mCameraPhotoHeight_recording = 720;
        // Types 0, 2 and 4 give 25 fps and types 1, 3 and 5 give 30. Other values leave
        // mPreviewFps as it was. For example, type 1 previews at 2560x720 and 30 fps.
        switch (camType) {
            case 0:
                mPreviewFps = 25;
                break;
            case 1:
                mPreviewFps = 30;
                break;
            case 2:
                mPreviewFps = 25;
                break;
            case 3:
                mPreviewFps = 30;
                break;
            case 4:
                mPreviewFps = 25;
                break;
            case 5:
                mPreviewFps = 30;
                break;
            default:
                break;
        }
        release();
        mCamera = Camera.open(1);
        return mCamera != null;
    }

    public void stopPreview() {
        XLog.d("stopPreview");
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
        parameters.setPreviewFrameRate(mPreviewFps);
        return parameters;
    }

    @Override
    public boolean previewMax(int position) {
        return false;
    }
}
