/*
 * Sets up two cameras. Outside sleep start, it reads the preview size and rate, opens camera 0 and
 * a second camera chosen by the arrangement value, and starts preview on both. It then opens id 6
 * as the handle used by the rest of the class. getParameters doubles either the width or the
 * height of that handle, depending on the arrangement.
 */
package com.tw.ixnovia.camera;

import android.hardware.Camera;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

public class T5TwoCamera extends BaseCamera {
    /**
     * Read once when the object is built, before openCamera calls setPerspectiveArrangementModel,
     * so later changes to the arrangement are not seen by this instance.
     */
    int PerspectiveArrangement = Utils.getInstance().getPerspectiveArrangement();
    /**
     * These declarations hide the base class fields of the same name, so previewMax in this class
     * uses 1 and 2.
     */
    protected int camera_direct_front = 1;
    protected int camera_direct_back = 2;

    @Override
    public boolean openCamera() {
        XLog.i(getClass());
        if (!DVRService.isSleepStart) {
            CameraType = Constant.DVR_TYPE_TWO_CAMERA;
            mCameraPreViewWidth = Utils.getTPreViewWidth();
            mCameraPreViewHeight = Utils.getTPreViewHeight();
            mPreviewFps = Utils.getPreviewFps();
            Utils.getInstance().setPerspectiveArrangementModel();
            release();
            Camera0 = Camera.open(0);
            Camera2 = Camera.open(PerspectiveArrangement == 0 ? 2 : 1);
            Camera.Parameters parameters0 = Camera0.getParameters();
            parameters0.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
            Camera0.setParameters(parameters0);
            Camera0.startPreview();
            Camera.Parameters parameters2 = Camera2.getParameters();
            parameters2.setPreviewSize(mCameraPreViewWidth, mCameraPreViewHeight);
            Camera2.setParameters(parameters2);
            Camera2.startPreview();
            // combined view of both cameras
            mCamera = Camera.open(6);
        }
        return mCamera != null;
    }

    @Override
    public Camera.Parameters getParameters() {
        parameters = mCamera.getParameters();
        // Arrangement 0 doubles the width, so 1280x720 becomes 2560x720. Any other value doubles
        // the height, giving 1280x1440.
        if(PerspectiveArrangement == 0){
            parameters.setPreviewSize(2 * mCameraPreViewWidth, mCameraPreViewHeight);
        }else {
            parameters.setPreviewSize( mCameraPreViewWidth,2 * mCameraPreViewHeight);
        }
        parameters.setPreviewFrameRate(mPreviewFps);// 设置帧率
        return parameters;
    }

    @Override
    public boolean previewMax(int position) {
        // Positions other than 0 and 1 fall through with index 0. The null check after the switch
        // stops anything being forwarded when no handle is open.
        int index = 0;
        switch (position) {
            case 0:
                index = camera_direct_front;
                break;
            case 1:
                index = camera_direct_back;
                break;
        }
        if (mCamera == null) {
            return false;
        }
        setPreviewMax(index);
        return true;
    }
}
