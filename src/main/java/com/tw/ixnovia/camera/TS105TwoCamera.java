/*
 * Configures a two-input panoramic handle from system properties. When persist.front.camera.chip
 * equals 9963, the sizes come from persist.camera.mode4 and camera id 0 is opened. Otherwise the
 * sizes come from persist.tw360.mode, the persist.zt360.half1080 flag is written, and camera id 2
 * is opened. getParameters applies the preview size to both the preview and the JPEG picture, and
 * stopPreview releases the handle only while previewing.
 */
package com.tw.ixnovia.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.util.log.XLog;

/**
 * 描述：TS-105 全景双路
 */

public class TS105TwoCamera extends BaseCamera {
    /**
     * Set on each openCamera call and read again after the size choice to pick the camera id.
     */
    boolean is9963;

    @Override
    public boolean openCamera() {
        XLog.i(getClass());
        CameraType = Constant.DVR_TYPE_TWO_CAMERA;
        mVideoBitRate = 4000 * 1000;
        // Parsed before the chip check, so a non-numeric persist.tw360.mode throws
        // NumberFormatException even when the 9963 branch would ignore it.
        int mode = Integer.parseInt(SystemProperties.get("persist.tw360.mode", "0"));
        String chip = SystemProperties.get("persist.front.camera.chip", "");
        // TextUtils.equals treats the empty default as not equal to 9963, so a missing chip
        // property goes to the else branch.
        is9963 = TextUtils.equals(chip, "9963");
        if (is9963) {
            String camMode = SystemProperties.get("persist.camera.mode4", "0");
            switch (Integer.parseInt(camMode)) {
                // Modes 0 and 1 set only the preview size, so the record and photo sizes keep
                // whatever earlier state held.
                case 0:
                    mCameraPreViewWidth = 720;
                    mCameraPreViewHeight = 480;
                    break;
                case 1:
                    mCameraPreViewWidth = 720;
                    mCameraPreViewHeight = 576;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 10:
                case 11:
                case 12:
                case 13:
                    // Here the preview width is twice the record width (2560 = 2 x 1280) at the
                    // same height. Modes 6 to 9 instead keep all three sizes at 1920x1080.
                    mCameraPreViewWidth = 2560;
                    mCameraPreViewHeight = 720;
                    mCameraRecordWidth = 1280;
                    mCameraRecordHeight = 720;
                    mCameraPhotoWidth = 1280;
                    mCameraPhotoHeight = 720;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    mCameraPreViewWidth = 1920;
                    mCameraPreViewHeight = 1080;
                    mCameraRecordWidth = 1920;
                    mCameraRecordHeight = 1080;
                    mCameraPhotoWidth = 1920;
                    mCameraPhotoHeight = 1080;
                    break;
                default:
                    break;
            }
        } else {
            // Modes 0 and 2 give 3840x1080, twice the 1920 record width. Modes 1 and 3 use
            // 1920x1080 everywhere and are the only ones that set the flag to 1.
            switch (mode) {
                case 0:
                case 2:
                    mCameraPreViewWidth = 3840;
                    mCameraPreViewHeight = 1080;
                    mCameraRecordWidth = 1920;
                    mCameraRecordHeight = 1080;
                    mCameraPhotoWidth = 1920;
                    mCameraPhotoHeight = 1080;
                    SystemProperties.set("persist.zt360.half1080", "0");
                    break;
                case 1:
                case 3:
                    mCameraPreViewWidth = 1920;
                    mCameraPreViewHeight = 1080;
                    mCameraRecordWidth = 1920;
                    mCameraRecordHeight = 1080;
                    mCameraPhotoWidth = 1920;
                    mCameraPhotoHeight = 1080;
                    SystemProperties.set("persist.zt360.half1080", "1");
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    mCameraPreViewWidth = 2560;
                    mCameraPreViewHeight = 720;
                    mCameraRecordWidth = 1280;
                    mCameraRecordHeight = 720;
                    mCameraPhotoWidth = 1280;
                    mCameraPhotoHeight = 720;
                    SystemProperties.set("persist.zt360.half1080", "0");
                    break;
                // An unlisted value changes no size and leaves the flag unwritten.
                default:
                    break;
            }
        }
        // Recording-time photos follow the record size, which stays from earlier state when 9963
        // mode 0 or 1 was chosen.
        mCameraPhotoWidth_recording = mCameraRecordWidth;
        mCameraPhotoHeight_recording = mCameraRecordHeight;
        mPreviewFps = 30;
        release();
        if (is9963) {
            mCamera = Camera.open(0);
        } else {
            XLog.a();
            mCamera = Camera.open(2);
        }

        return mCamera != null;
    }

    public void stopPreview() {
        XLog.d("stopPreview");
        if (mCamera == null) {
            return;
        }
        // isPreviewing is cleared after release, so repeated calls return without releasing again.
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
