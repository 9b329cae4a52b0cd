/*
 * Configures one panoramic camera handle from the persist.tw360.mode system property. The mode
 * picks the preview, record and photo sizes and writes the persist.zt360.half1080 flag, then
 * camera id 1 is opened. Unlike the T5 classes, it does not check sleep start. getParameters
 * applies the preview size to both the preview and the JPEG picture, and stopPreview releases the
 * handle only while previewing.
 */
package com.tw.ixnovia.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemProperties;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.util.log.XLog;

public class TS105FourCamera extends BaseCamera {

    @Override
    public boolean openCamera() {
        XLog.i(getClass());

        CameraType = Constant.DVR_TYPE_FOUR_CAMERA;
        mVideoBitRate = 4000000;
        // A non-numeric property makes Integer.parseInt throw NumberFormatException. An unlisted
        // number reaches default, which leaves the sizes from earlier state and the flag
        // unwritten.
        String mode = SystemProperties.get("persist.tw360.mode", "0");
        switch (Integer.parseInt(mode)) {
            case 0:
            case 2:
                mCameraPreViewWidth = 3840;
                mCameraPreViewHeight = 2160;
                mCameraRecordWidth = 1920;
                mCameraRecordHeight = 1080;
                mCameraPhotoWidth = 1920;
                mCameraPhotoHeight = 1080;
                SystemProperties.set("persist.zt360.half1080", "0");
                break;
            // Only modes 1 and 3 set the flag to 1, and there the preview equals the record size.
            // Modes 0 and 2 preview at twice the record width and height (3840x2160 against
            // 1920x1080).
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
                mCameraPreViewHeight = 1440;
                mCameraRecordWidth = 1280;
                mCameraRecordHeight = 720;
                mCameraPhotoWidth = 1280;
                mCameraPhotoHeight = 720;
                SystemProperties.set("persist.zt360.half1080", "0");
                break;
            default:
                break;
        }
        // Photos taken while recording use the record size, for example 1280x720 in modes 4 to 7.
        mCameraPhotoWidth_recording = mCameraRecordWidth;
        mCameraPhotoHeight_recording = mCameraRecordHeight;
        mPreviewFps = 30;
        release();
        mCamera = Camera.open(1);
        return mCamera != null;
    }

    public void stopPreview() {
        XLog.d("stopPreview");
        if (mCamera == null) {
            return;
        }
        // The flag is cleared after release, so a second call does nothing.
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
