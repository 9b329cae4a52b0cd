/*
 * Runs a camera DVR on the legacy android.hardware.Camera API. It previews onto a SurfaceTexture,
 * records H.264 in MPEG-2 TS segments through MediaRecorder, and takes JPEG stills that are saved
 * off the camera callback. The Camera held by BaseCamera is shared by every path: preview uses it
 * locked, initRecorder unlocks it and hands it to MediaRecorder, and stopRecorder reconnects it
 * after the recorder is released. The last SurfaceTexture passed to startPreview is kept so that a
 * recorder built later can draw its preview onto it. When MediaRecorder reports its maximum
 * duration, the next segment file is queued.
 */
package com.tw.ixnovia.dvr;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.tw.ixnovia.callback.YuvDataCallbackListener;
import com.tw.ixnovia.camera.BaseCamera;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ZxCameraDVR extends BaseDVR {
    private static final String TAG = "CameraDVR";
    /**
     * Preview target remembered for initRecorder; if startRecorder runs before any startPreview,
     * the recorder gets a null preview display.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Non-null only from a successful initRecorder until stopRecorder or a failed start;
     * setNextFileExecute dereferences it, so it must run only while a recorder exists.
     */
    MediaRecorder mediaRecorder;
    /**
     * Result of the last automatic rollover from the info listener (0 ok, 2 failure); stays -1
     * until the first rollover and is only logged by setNextFile.
     */
    private int NextFileStatus = -1;

    public ZxCameraDVR(BaseCamera baseCamera, Context mContext) {
        super(baseCamera);
        this.mContext = mContext;
    }

    @Override
    public void startPreview(SurfaceTexture surface, int rotate) {
        // Without a camera, only the listener is told; no state changes.
        if (mBaseCamera.getCamera() == null) {
            if (mListener != null) {
                mListener.onStartPreviewFailed();
            }
            return;
        }

        // While recording, the camera is unlocked and owned by MediaRecorder, so it is not
        // reconfigured here; the texture is only stored and handed to the recorder.
        if (mBaseCamera.isRecording()) {
            XLog.i(TAG, "Camera is recording, skipping setPreviewTexture");
            this.mSurfaceTexture = surface;
            // 检查MediaRecorder是否正在使用，并更新预览显示
            if (mediaRecorder != null) {
                // 设置MediaRecorder的预览显示
                mediaRecorder.setPreviewDisplay(new android.view.Surface(surface));
                XLog.i(TAG, "Updated preview display for MediaRecorder");
            }
        } else {
            this.mSurfaceTexture = surface;

            // Parameters are applied before setPreviewTexture and startPreview so that preview
            // begins at the configured size and frame rate.
            Camera.Parameters parameters = getParameters(mBaseCamera);

            // 使用前确保parameters已设置到相机
            mBaseCamera.getCamera().setParameters(parameters);

            try {
                // 设置预览纹理
                mBaseCamera.getCamera().setPreviewTexture(surface);
            } catch (IOException e) {
                // A failed setPreviewTexture is only logged; preview is still started and the
                // previewing flag still set.
                e.printStackTrace();
            }

            // 开始预览
            mBaseCamera.getCamera().startPreview();
            // The previewing flag is what stopPreview checks before releasing the camera; the
            // display orientation is then fixed at 0.
            mBaseCamera.setPreviewing(true);
            mBaseCamera.getCamera().setDisplayOrientation(0);
        }
    }

    @Override
    public void startPreview(SurfaceHolder surfaceHolder, int rotate) throws IOException {

    }


    @Override
    public void startCameraPreview() {
        // The frame callback is installed only on these device models; each frame's byte array is
        // passed, unchanged, to every listener registered on the BaseCamera.
        if(Utils.isTS10S() || Utils.isTS105() || Utils.isTS20()) {
            mBaseCamera.getCamera().setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // 确保数据被传递给监听器
                    for (YuvDataCallbackListener listener : mBaseCamera.getListeners()) {
                        listener.getFrontPreviewData(data);
                    }
                }
            });
        }
    }

    /**
     * Starts from the camera's current parameters and overrides four of them; the caller must
     * apply the result with setParameters. Example: a preview pair {1280, 720} gives a 1280x720
     * preview and 1280x720 JPEG stills at the preview fps.
     */
    public Camera.Parameters getParameters(BaseCamera baseCamera) {
        Camera.Parameters parameters = baseCamera.getCamera().getParameters();
        //JPEG格式
        parameters.setPictureFormat(ImageFormat.JPEG);

        parameters.setPreviewSize(baseCamera.getCameraPreViewWH()[0], baseCamera.getCameraPreViewWH()[1]);
        parameters.setPictureSize(baseCamera.getCameraPreViewWH()[0], baseCamera.getCameraPreViewWH()[1]);
        parameters.setPreviewFrameRate(baseCamera.getPreviewFps());
        return parameters;
    }

    @Override
    public void stopPreview() {
        if (mBaseCamera.getCamera() == null) {
            return;
        }

        // Stopping preview releases the whole camera through BaseCamera, not just the preview
        // stream; the flag is cleared only after the release.
        if (mBaseCamera.isPreviewing()) {
            releaseCamera();
            mBaseCamera.setPreviewing(false);
        }
    }

    protected void releaseCamera() {
        XLog.i("releaseCamera");
        if (mBaseCamera.getCamera() != null) {
            mBaseCamera.release();
        }
    }

    @Override
    public int startRecorder() {
        // Checks run in order: camera, storage access, free space, recorder setup. Each failure
        // returns its own status code and leaves no recorder running.
        if (mBaseCamera.getCamera() == null) {
            return Constant.RECORD_STATUS_OPEN_CAMERA_FAILED;
        }

        if (!checkFrontStorageReadWrite()) {
            return Constant.RECORD_STATUS_READ_WRITE_ERROR;
        }

        if (!checkStorageSpace()) {
            XLog.e(TAG, "存储空间不足，无法开始录制");
            return Constant.RECORD_STATUS_STORAGE_ERROR;
        }

        XLog.i(TAG, "开始初始化录制器");
        if (!initRecorder(mBaseCamera)) {
            XLog.e(TAG, "录制器初始化失败");
            return Constant.RECORD_STATUS_INIT_ERROR;
        }

        if (mediaRecorder == null) {
            XLog.e(TAG, "录制器对象为空，无法开始录制");
            return Constant.RECORD_STATUS_INIT_ERROR;
        }

        try {
            XLog.i(TAG, "准备启动MediaRecorder");
            mediaRecorder.start();
            // The recording flag is set only after start() succeeds, so a failed start never sends
            // startPreview into the recording branch.
            mBaseCamera.setRecording(true);
            XLog.i(TAG, "MediaRecorder启动成功，开始录制");
            return Constant.RECORD_STATUS_SUCCESS;
        } catch (RuntimeException ex) {
            XLog.e(TAG, "Could not start media recorder. ", ex);
            
            // 释放MediaRecorder资源
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    XLog.i(TAG, "MediaRecorder资源释放成功");
                } catch (Exception e) {
                    XLog.e(TAG, "释放MediaRecorder资源失败：", e);
                }
            }
            
            // 重新锁定相机
            Camera camera = mBaseCamera.getCamera();
            if (camera != null) {
                try {
                    camera.lock();
                    XLog.i(TAG, "相机重新锁定成功");
                } catch (RuntimeException e) {
                    XLog.e(TAG, "相机重新锁定失败：", e);
                }
            }
            
            return Constant.RECORD_STATUS_INIT_ERROR;
        }
    }

    private boolean initRecorder(BaseCamera baseCamera) {
        // The duration preference indexes mins when it is below 2; anything from 2 up falls back
        // to index 1. Index 1 trims 30 s: 0 gives 60000 ms, 1 gives 180000 - 30000 = 150000 ms,
        // and 5 also gives 150000 ms.
        int[] mins = new int[]{1, 3};
        int recordDuration = DVRPreference.getInstance().getRecordDuration();
        int i = (recordDuration < 2) ? recordDuration : 1;
        long maxDurationInMs = (i == 1) ? 60 * 1000 * mins[i] - 30 * 1000 : 60 * 1000 * mins[i];

        // Any earlier recorder is discarded first, so only one recorder ever holds the camera.
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // 确保相机存在
        Camera camera = baseCamera.getCamera();
        if (camera == null) {
            XLog.e(TAG, "相机对象为空，无法初始化录制器");
            return false;
        }

        try {
            // 在录制开始前，先获取相机参数
            camera.getParameters();
            XLog.i(TAG, "成功获取相机参数");
        } catch (RuntimeException e) {
            XLog.e(TAG, "获取相机参数失败：", e);
        }

        // 在设置MediaRecorder前，必须调用unlock()，这是MediaRecorder的要求
        try {
            // An unlock failure aborts before any recorder is created, leaving the camera locked.
            camera.unlock();
            XLog.i(TAG, "相机解锁成功");
        } catch (RuntimeException e) {
            XLog.e(TAG, "相机解锁失败：", e);
            return false;
        }

        // The setter order follows MediaRecorder's state machine: camera and source, then output
        // format, then encoder, rate, size and duration, then output file and prepare. Moving a
        // call across these steps throws IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);

        // 设置视频源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // 设置输出格式和编码器
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // The frame rate follows the preview fps, but the size comes from the separate record
        // width and height, which may differ from the preview size.
        int cameraPreviewFps = mBaseCamera.getPreviewFps();
        mediaRecorder.setVideoFrameRate(cameraPreviewFps);
        XLog.i(TAG, "设置视频帧率：" + cameraPreviewFps);

        int width = baseCamera.getCameraRecordWH()[0];
        int height = baseCamera.getCameraRecordWH()[1];
        XLog.i(TAG, "使用配置的录制尺寸：" + width + "x" + height);

        mediaRecorder.setVideoSize(width, height);

        // 设置最大录制时长
        mediaRecorder.setMaxDuration((int) maxDurationInMs);
        XLog.i(TAG, "设置最大录制时长：" + maxDurationInMs + "ms");

        // 设置预览显示，确保画面能正常显示
        if (mSurfaceTexture != null) {
            mediaRecorder.setPreviewDisplay(new android.view.Surface(mSurfaceTexture));
            XLog.i(TAG, "设置预览显示成功");
        } else {
            XLog.e(TAG, "预览纹理为空，无法设置预览显示");
            mediaRecorder.setPreviewDisplay(null);
        }

        // 设置输出文件
        String fileName = getVideoFile(mBaseCamera.getCamerType());
        mediaRecorder.setOutputFile(fileName);
        XLog.i(TAG, "设置输出文件：" + fileName);

        try {
            // 准备MediaRecorder
            mediaRecorder.prepare();
            XLog.i(TAG, "MediaRecorder准备成功");
        } catch (Exception e) {
            // After a prepare failure the recorder is released and the camera relocked, so the
            // camera is left usable for preview again.
            XLog.e(TAG, "MediaRecorder准备失败：", e);
            
            // 确保MediaRecorder被正确释放
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            
            // 重新锁定相机
            try {
                camera.lock();
            } catch (RuntimeException lockException) {
                XLog.e(TAG, "相机重新锁定失败：", lockException);
            }
            
            return false;
        }
        // 设置录制监听器，处理分段逻辑
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    XLog.a("setNextFileExecute:准备执行下一段录制");
                    NextFileStatus = setNextFileExecute();
                }
            }
        });
        return true;
    }

    @Override
    public void stopRecorder() {
        XLog.i(TAG, "开始停止录制");
        // The flag is cleared before stopping, so startPreview stops routing textures to the
        // recorder even if stop() throws.
        mBaseCamera.setRecording(false);

        if (mediaRecorder != null) {
            // stop() may throw, for example when nothing was recorded. It is only logged; the
            // finally blocks still reset and release the recorder and always null the field.
            try {
                XLog.i(TAG, "停止MediaRecorder");
                mediaRecorder.stop();
                XLog.i(TAG, "MediaRecorder停止成功");
            } catch (RuntimeException e) {
                // 处理stop失败的情况
                XLog.e(TAG, "停止MediaRecorder失败（可能已停止）：", e);
            } finally {
                try {
                    XLog.i(TAG, "重置MediaRecorder");
                    mediaRecorder.reset();
                    XLog.i(TAG, "释放MediaRecorder");
                    mediaRecorder.release();
                    XLog.i(TAG, "MediaRecorder释放成功");
                } catch (Exception e) {
                    XLog.e(TAG, "释放MediaRecorder资源失败：", e);
                } finally {
                    mediaRecorder = null;
                }
            }
        }

        // 重新连接相机
        Camera camera = mBaseCamera.getCamera();
        if (camera != null) {
            try {
                XLog.i(TAG, "重新连接相机");
                // reconnect() takes the camera back after MediaRecorder used it, in place of
                // lock(); both failure kinds are only logged.
                camera.reconnect();
                XLog.i(TAG, "相机重新连接成功");
            } catch (IOException e) {
                XLog.e(TAG, "相机重新连接失败：", e);
            } catch (RuntimeException e) {
                // 处理相机重新连接的异常情况
                XLog.e(TAG, "相机重新连接失败（可能已释放）：", e);
            }
        }

        XLog.i(TAG, "录制停止完成");
    }

    /**
     * Returns 0 when a new segment file was queued and 2 when space is short or setNextOutputFile
     * throws. Every call generates a new file name, even when the queue fails.
     */
    public int setNextFileExecute() {
        if (checkStorageSpace()) {
            try {
                String nextFileName = getVideoFile(mBaseCamera.getCamerType());
                File nextOutputFile = new File(nextFileName);
                mediaRecorder.setNextOutputFile(nextOutputFile);
                XLog.a("setNextFileExecute:" + nextOutputFile);
            } catch (IOException | IllegalStateException e) {
                XLog.e("couldn't set next file:", e);
                return 2;
            }
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * @return 0:设置成功 2:空间不足或设置失败
     */
    @Override
    public int setNextFile() {
        // Logs the status of the last automatic rollover, then queues another file itself.
        XLog.a("setNextFile:" + NextFileStatus);
        return setNextFileExecute();
    }

    @Override
    public void release() {
        XLog.i(TAG, "------release");
        // Afterwards mBaseCamera is null, and every other method here dereferences it, so none may
        // be called after release.
        if (mBaseCamera != null) {
            mBaseCamera.release();
            mBaseCamera = null;
        }
    }

    @Override
    public void setWaterMark(BaseCamera baseCamera, String waterMark, int mode) {
    }

    @Override
    public void stopWaterMark(BaseCamera baseCamera) {
    }

    @Override
    public boolean takePicture() {
        XLog.i(TAG, "开始拍照");
        Camera camera = mBaseCamera.getCamera();
        // Every failure before capture reports onTakePictureFailed and returns false
        // synchronously.
        if (camera == null) {
            XLog.e(TAG, "相机对象为空，无法拍照");
            if (mListener != null) {
                mListener.onTakePictureFailed();
            }
            return false;
        }
        
        // The path is fixed before capture and captured by the callbacks below.
        String fileName = getPictureFile(mBaseCamera.getCamerType());
        if (fileName == null || fileName.isEmpty()) {
            XLog.e(TAG, "生成照片路径失败");
            if (mListener != null) {
                mListener.onTakePictureFailed();
            }
            return false;
        }

        try {
            // 获取支持的照片尺寸
            Camera.Parameters params = camera.getParameters();
            if (params == null) {
                XLog.e(TAG, "获取相机参数失败");
                if (mListener != null) {
                    mListener.onTakePictureFailed();
                }
                return false;
            }
            
            // Only logs the first supported size; the picture size actually used is the one set in
            // getParameters.
            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            if (pictureSizes != null && !pictureSizes.isEmpty()) {
                // 记录第一个支持的照片尺寸
                Camera.Size selectedSize = pictureSizes.get(0);
                XLog.i(TAG, "支持的照片尺寸：" + selectedSize.width + "x" + selectedSize.height);
            }
            
            // 执行拍照
            camera.takePicture(null, null, (data, camera1) -> {
                XLog.i(TAG, "拍照回调触发");
                // 检查原始字节数据
                if (data == null || data.length == 0) {
                    XLog.e(TAG, "拍照数据为空");
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                        if (mListener != null) {
                            mListener.onTakePictureFailed();
                        }
                        // 恢复预览
                        Camera cam = mBaseCamera.getCamera();
                        if (cam != null) {
                            try {
                                cam.startPreview();
                            } catch (RuntimeException e) {
                                XLog.e(TAG, "恢复预览失败：", e);
                            }
                        }
                    });
                    return;
                }
                
                // 使用线程池处理照片保存
                if (mBaseCamera.mPhotoSaveExecutor != null) {
                    // The file is written on the executor thread; the listener result and preview
                    // restart are then posted to the main looper.
                    mBaseCamera.mPhotoSaveExecutor.execute(() -> {
                        // 保存照片
                        XLog.i(TAG, "开始保存照片：" + fileName);
                        boolean saveSuccess = savePicture(fileName, data);
                        XLog.i(TAG, "照片保存结果：" + saveSuccess);
                        
                        // 在主线程中回调结果
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                            if (mListener != null) {
                                if (saveSuccess) {
                                    mListener.onTakePictureSuccess();
                                } else {
                                    mListener.onTakePictureFailed();
                                }
                            }
                            
                            // 恢复预览
                            Camera cam = mBaseCamera.getCamera();
                            if (cam != null) {
                                try {
                                    cam.startPreview();
                                    XLog.i(TAG, "预览恢复成功");
                                } catch (RuntimeException e) {
                                    XLog.e(TAG, "恢复预览失败：", e);
                                }
                            }
                        });
                    });
                } else {
                    // 线程池未初始化，回调失败并恢复预览
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                        XLog.e(TAG, "照片保存线程池未初始化");
                        if (mListener != null) {
                            mListener.onTakePictureFailed();
                        }
                        // 恢复预览
                        Camera cam = mBaseCamera.getCamera();
                        if (cam != null) {
                            try {
                                cam.startPreview();
                            } catch (RuntimeException e) {
                                XLog.e(TAG, "恢复预览失败：", e);
                            }
                        }
                    });
                }
            });
            
            // True means only that the capture was issued; success or failure arrives later
            // through the listener.
            return true;
        } catch (RuntimeException e) {
            XLog.e(TAG, "拍照执行失败：", e);
            if (mListener != null) {
                mListener.onTakePictureFailed();
            }
            // 尝试恢复预览
            try {
                camera.startPreview();
            } catch (RuntimeException ex) {
                XLog.e(TAG, "恢复预览失败：", ex);
            }
            return false;
        } catch (Exception e) {
            XLog.e(TAG, "拍照发生异常：", e);
            if (mListener != null) {
                mListener.onTakePictureFailed();
            }
            return false;
        }
    }

    /**
     * Returns true only when the whole array is written and flushed. Missing parent directories
     * are created first, and a mkdirs failure returns false.
     */
    public static boolean savePicture(String filePath, byte[] data) {
        XLog.i(TAG, "开始保存照片：" + filePath);
        
        // 检查参数
        if (filePath == null || filePath.isEmpty()) {
            XLog.e(TAG, "照片路径为空");
            return false;
        }
        if (data == null || data.length == 0) {
            XLog.e(TAG, "照片数据为空");
            return false;
        }
        
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            File parentDir = file.getParentFile();
            
            // 确保父目录存在
            if (parentDir != null && !parentDir.exists()) {
                XLog.i(TAG, "创建父目录：" + parentDir.getAbsolutePath());
                boolean dirCreated = parentDir.mkdirs();
                if (!dirCreated) {
                    XLog.e(TAG, "创建父目录失败：" + parentDir.getAbsolutePath());
                    return false;
                }
            }
            
            // 写入文件
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            
            XLog.i(TAG, "照片保存成功：" + filePath + "，大小：" + data.length + "字节");
            return true;
        } catch (FileNotFoundException e) {
            XLog.e(TAG, "文件未找到：" + filePath, e);
        } catch (IOException e) {
            XLog.e(TAG, "写入文件失败：" + filePath, e);
        } catch (SecurityException e) {
            XLog.e(TAG, "权限不足，无法写入文件：" + filePath, e);
        } finally {
            // 关闭文件输出流
            if (fos != null) {
                try {
                    fos.close();
                    XLog.i(TAG, "文件输出流关闭成功");
                } catch (IOException e) {
                    XLog.e(TAG, "关闭文件输出流失败", e);
                }
            }
        }
        return false;
    }

    @Override
    public boolean isRecording() {
        // Reflects the BaseCamera flag set by startRecorder and cleared by stopRecorder.
        return mBaseCamera.isRecording();
    }
}
