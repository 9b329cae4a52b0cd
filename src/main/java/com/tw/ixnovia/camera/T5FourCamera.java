/*
 * Sets up a four-camera recorder. Outside sleep start, it reads the preview size and frame rate
 * from Utils, halves a 1920 width in smooth mode, opens camera ids 0 to 3 and starts preview on
 * each at that size. It then opens id 6 as the handle used by the rest of the class. getParameters
 * sizes that handle at twice the per-camera width and height, and previewMax maps a screen
 * position to a direction index for the base class. openCamera must run first, since both later
 * methods read mCamera and the sizes it sets.
 */
package com.tw.ixnovia.camera;

import android.hardware.Camera;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

public class T5FourCamera extends BaseCamera {

    @Override
    public boolean openCamera() {
        XLog.i(getClass());
        // In sleep start nothing is opened or reset, so the result reflects whatever mCamera
        // already held.
        if (!DVRService.isSleepStart) {
            camera_direct_front = 0;
            camera_direct_back = 2;
            camera_direct_left = 3;
            camera_direct_right = 1;
            CameraType = Constant.DVR_TYPE_FOUR_CAMERA;
            mCameraPreViewWidth = Utils.getTPreViewWidth();
            mCameraPreViewHeight = Utils.getTPreViewHeight();
            mPreviewFps = Utils.getPreviewFps();

            // Example: smooth model 1 with a 1920x1080 preview gives 960x1080 per camera. Any
            // other width, or another model value, leaves the width unchanged.
            if(DVRPreference.getInstance().getSmoothMdel() == 1 && mCameraPreViewWidth == 1920){
                mCameraPreViewWidth = mCameraPreViewWidth / 2;
            }

            Utils.getInstance().setSmoothMdel();
            Utils.getInstance().setPerspectiveArrangementModel();
            // release() runs before the opens so that handles from a previous openCamera are
            // dropped before the same ids are requested again.
            release();
            Camera0 = Camera.open(0);
            Camera1 = Camera.open(1);
            Camera2 = Camera.open(2);
            Camera3 = Camera.open(3);

            // 设置camera参数
            Camera.Parameters parameters0 = Camera0.getParameters();
            parameters0.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
            Camera0.setParameters(parameters0);
            Camera0.startPreview();
            Camera.Parameters parameters1 = Camera1.getParameters();
            parameters1.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
            Camera1.setParameters(parameters1);
            Camera1.startPreview();
            Camera.Parameters parameters2 = Camera2.getParameters();
            parameters2.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
            Camera2.setParameters(parameters2);
            Camera2.startPreview();
            Camera.Parameters parameters3 = Camera3.getParameters();
            parameters3.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
            Camera3.setParameters(parameters3);
            Camera3.startPreview();

            // combined view of the four cameras
            mCamera = Camera.open(6);
        }
        return mCamera != null;
    }

    @Override
    public Camera.Parameters getParameters() {
        parameters = mCamera.getParameters();
        // The combined frame is twice as wide and twice as tall as one camera. For example,
        // 1920x1080 per camera becomes 3840x2160, and 960x1080 in smooth mode becomes 1920x2160.
        parameters.setPreviewSize(mCameraPreViewWidth * 2, mCameraPreViewHeight * 2);
        parameters.setPreviewFrameRate(mPreviewFps);
        return parameters;
    }

    @Override
    public boolean previewMax(int position) {
        XLog.i("previewMax:" + position);
        // Positions 0 to 3 map to front, back, left and right, plus one, so left (3) gives 4. Any
        // other position keeps -2, which is still passed to setPreviewMax, and the method returns
        // true regardless.
        int index = -2;
        switch (position) {
            case 0:
                index = camera_direct_front + 1;
                break;
            case 1:
                index = camera_direct_back + 1;
                break;
            case 2:
                index = camera_direct_left + 1;
                break;
            case 3:
                index = camera_direct_right + 1;
                break;
        }
        setPreviewMax(index);
        return true;
    }
}
