/*
 * Opens the single-camera DVR input through Camera2 and sets up its capture requests. openCamera
 * picks a camera number from the system version string, sets preview, record and photo sizes and
 * the frame rate from the camtype sysfs code, then resolves the number to a Camera2 ID and opens
 * it with the inherited openCameraDevice. setupPreviewRequest reads the mPreviewFps that
 * openCamera stores, so the rate it applies depends on openCamera having run first.
 */
package com.tw.ixnovia.camera;

import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.util.SysClassNode;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

import java.util.concurrent.Executors;

public class TS20OneCamera2 extends BaseCamera2 {

    /**
     * Kept across calls: a version string that matches none of the checks keeps the value from an
     * earlier call, starting at 3.
     */
    int CameraId = 3;

    @Override
    public boolean openCamera() {
        // Versions are matched by substring, and the first check that hits wins, e.g. a version
        // containing V20.1.2 gives camera 2.
        if (Utils.getSystemVersion().contains("V20.1.1")||Utils.getSystemVersion().contains("V20.1.2")){
            CameraId=2;
        }else if (Utils.getSystemVersion().contains("V20.2.1")){
            CameraId = 3;
        }
        CameraType = Constant.DVR_TYPE_ONE_CAMERA;
        mVideoBitRate = 4000000;

        // Codes 2 to 5 set the size and fps. Any other value leaves the inherited preview size as it
        // is, at 30 fps.
        int value = SysClassNode.getIntSysClassNode("/sys/class/car_reverse/camtype");

        if (value == 2) {//1080P
            mCameraPreViewWidth = 1920;
            mCameraPreViewHeight = 1080;
            mPreviewFps = 30;
        } else if (value == 3) { //1080P25
            mCameraPreViewWidth = 1920;
            mCameraPreViewHeight = 1080;
            mPreviewFps = 25;
        } else if (value == 4) { //720P
            mCameraPreViewWidth = 1280;
            mCameraPreViewHeight = 720;
            mPreviewFps = 30;
        } else if (value == 5) { //720P25
            mCameraPreViewWidth = 1280;
            mCameraPreViewHeight = 720;
            mPreviewFps = 25;
        } else {
            mPreviewFps = 30;
        }
        // Record, photo and photo-while-recording sizes all copy the preview size chosen above,
        // e.g. camtype 4 gives 1280x720 for all three.
        mCameraRecordWidth = mCameraPreViewWidth;
        mCameraRecordHeight = mCameraPreViewHeight;

        mCameraPhotoWidth = mCameraPreViewWidth;
        mCameraPhotoHeight = mCameraPreViewHeight;

        mCameraPhotoWidth_recording = mCameraPreViewWidth;
        mCameraPhotoHeight_recording = mCameraPreViewHeight;

        // A new executor is made on each openCamera call, and its single thread writes saved
        // photos one at a time in submission order.
        mPhotoSaveExecutor = Executors.newSingleThreadExecutor();

        // 初始化Camera2
        initCamera2(DVRApplication.getInstance());

        // 查找真正存在的Camera2 ID
        mCameraId = String.valueOf(CameraId); // 默认使用Camera1的ID
        // With no camera manager the lookup is skipped and the plain number string is opened as it
        // is.
        if (mCameraManager != null) {
            try {
                String[] availableCameras = mCameraManager.getCameraIdList();
                boolean cameraIdExists = false;
                for (String id : availableCameras) {
                    if (id.equals(mCameraId)) {
                        cameraIdExists = true;
                        break;
                    }
                }
                // 如果Camera1的ID在Camera2中不存在，按索引取ID
                if (!cameraIdExists && availableCameras.length > 0) {
                    // 根据Camera1的ID映射到对应的Camera2 ID
                    if (CameraId < availableCameras.length) {
                        // CameraId doubles as an index into the reported list: with CameraId 2 and
                        // IDs {"0","1","5"}, "2" is absent so "5" is used, and with only two IDs
                        // the method returns false. An empty list skips this and keeps "2".
                        mCameraId = availableCameras[CameraId];
                        XLog.i("使用Camera2索引映射: Camera1 ID=" + CameraId + " -> Camera2 ID=" + mCameraId);
                    } else {
                        XLog.e("相机ID超出范围");
                        return false;
                    }
                }
            } catch (Exception e) {
                // Any failure while listing IDs ends the open with false, without trying the
                // default ID.
                XLog.e("获取相机ID列表失败: " + e.getMessage());
                return false;
            }
        }

        // 使用Camera2打开相机设备
        return openCameraDevice(mCameraId);
    }
    @Override
    protected void setupPreviewRequest(CaptureRequest.Builder builder) {
        // 预览请求配置
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        // Equal bounds fix the rate, e.g. mPreviewFps 25 gives Range(25, 25), so auto-exposure
        // cannot change the frame rate.
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                new Range<>(mPreviewFps, mPreviewFps));
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_AUTO);
    }
    
    @Override
    protected void setupCaptureRequest(CaptureRequest.Builder builder) {
        // 设置拍照请求参数
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        // Camera2 JPEG quality runs from 1 to 100.
        builder.set(CaptureRequest.JPEG_QUALITY, (byte) 95);
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_AUTO);
        builder.set(CaptureRequest.JPEG_ORIENTATION, 0); // 默认方向
    }

    @Override
    public boolean previewMax(int position) {
        // Always returns false, whatever the position.
        return false;
    }

}
