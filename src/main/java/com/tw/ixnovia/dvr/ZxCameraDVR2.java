package com.tw.ixnovia.dvr;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tw.ixnovia.callback.YuvDataCallbackListener;
import com.tw.ixnovia.camera.BaseCamera;
import com.tw.ixnovia.camera.BaseCamera2;
import com.tw.ixnovia.camera.CameraListener;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.util.log.XLog;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * TS20: the ZX recorder over a camera2 camera. Preview is a capture session on the view's
 * SurfaceTexture; recording adds the MediaRecorder's input surface to that session. File names,
 * segments, lock and storage follow ZxCameraDVR through BaseDVR's helpers.
 */
public class ZxCameraDVR2 extends BaseDVR {
    private static final String TAG = "CameraDVR2";
    /**
     * How long a caller waits for a capture session to be configured.
     */
    private static final long SESSION_TIMEOUT_MS = 3000;
    private BaseCamera2 mCamera2;
    private SurfaceTexture mSurfaceTexture;
    MediaRecorder mediaRecorder;
    private Surface mRecorderSurface;
    private int NextFileStatus = -1;

    /**
     * BaseDVR only knows BaseCamera, so it gets none and this class forwards to camera2 itself.
     */
    public ZxCameraDVR2(BaseCamera2 camera2, Context mContext) {
        super(null);
        mCamera2 = camera2;
        this.mContext = mContext;
    }

    @Override
    public void setCameraListener(CameraListener cameraListener) {
        super.setCameraListener(cameraListener);
        mCamera2.setCameraListener(cameraListener);
    }

    @Override
    public void addYuvDataCallbackListener(YuvDataCallbackListener listener) {
        mCamera2.addYuvDataCallbackListener(listener);
    }

    @Override
    public void removeYuvDataCallbackListener(YuvDataCallbackListener listener) {
        mCamera2.removeYuvDataCallbackListener(listener);
    }

    /**
     * While recording, the new session keeps the recorder's surface as an output, so recording
     * goes on with the new view.
     */
    @Override
    public void startPreview(SurfaceTexture surface, int rotate) {
        if (mCamera2.getCameraDevice() == null) {
            if (mListener != null) {
                mListener.onStartPreviewFailed();
            }
            return;
        }

        this.mSurfaceTexture = surface;
        boolean started;
        if (mCamera2.isRecording()) {
            started = mCamera2.createPreviewSessionSync(surface,
                    Collections.singletonList(mRecorderSurface), SESSION_TIMEOUT_MS);
        } else {
            started = mCamera2.restartPreviewOnlySessionSync(surface, SESSION_TIMEOUT_MS);
        }
        if (!started) {
            XLog.e(TAG, "预览会话创建失败");
            if (mListener != null) {
                mListener.onStartPreviewFailed();
            }
            return;
        }
        mCamera2.setPreviewing(true);
    }

    @Override
    public void startPreview(SurfaceHolder surfaceHolder, int rotate) throws IOException {

    }

    /**
     * Nothing to set up: BaseCamera2's preview reader already hands every frame to the listeners.
     */
    @Override
    public void startCameraPreview() {
    }

    /**
     * Only the session on the view's surface is closed; the camera stays open, so a later
     * startPreview can show it again.
     */
    @Override
    public void stopPreview() {
        if (mCamera2.getCameraDevice() == null) {
            return;
        }

        if (mCamera2.isPreviewing()) {
            mCamera2.stopPreviewSession();
            mCamera2.setPreviewing(false);
        }
    }

    /**
     * Returns 0 started, 1 no camera, 4 front storage not readable/writable, 2 not enough space, 3
     * recorder could not be prepared or started.
     */
    @Override
    public int startRecorder() {
        if (mCamera2.getCameraDevice() == null) {
            return Constant.RECORD_STATUS_OPEN_CAMERA_FAILED;
        }

        if (!checkFrontStorageReadWrite()) {
            return Constant.RECORD_STATUS_READ_WRITE_ERROR;
        }

        if (!checkStorageSpace()) {
            XLog.e(TAG, "存储空间不足，无法开始录制");
            return Constant.RECORD_STATUS_STORAGE_ERROR;
        }

        if (!initRecorder()) {
            XLog.e(TAG, "录制器初始化失败");
            return Constant.RECORD_STATUS_INIT_ERROR;
        }

        // The session gets the recorder's surface before start(), so the first frames are recorded.
        if (!mCamera2.createPreviewSessionSync(mSurfaceTexture,
                Collections.singletonList(mRecorderSurface), SESSION_TIMEOUT_MS)) {
            XLog.e(TAG, "录制会话创建失败");
            releaseRecorder();
            return Constant.RECORD_STATUS_INIT_ERROR;
        }

        try {
            mediaRecorder.start();
            mCamera2.setRecording(true);
            XLog.i(TAG, "MediaRecorder启动成功，开始录制");
            return Constant.RECORD_STATUS_SUCCESS;
        } catch (RuntimeException ex) {
            XLog.e(TAG, "Could not start media recorder. ", ex);
            releaseRecorder();
            return Constant.RECORD_STATUS_INIT_ERROR;
        }
    }

    private boolean initRecorder() {
        int[] mins = new int[]{1, 3};
        int recordDuration = DVRPreference.getInstance().getRecordDuration();
        int i = (recordDuration < 2) ? recordDuration : 1;
        // Same segments as ZxCameraDVR: 60000 ms for 0, 150000 ms otherwise.
        long maxDurationInMs = (i == 1) ? 60 * 1000 * mins[i] - 30 * 1000 : 60 * 1000 * mins[i];

        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        mediaRecorder = new MediaRecorder();
        // camera2 has no Camera to hand over: the recorder takes frames on its own input surface.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingBitRate(mCamera2.getBitRate());
        mediaRecorder.setVideoFrameRate(mCamera2.getPreviewFps());
        mediaRecorder.setVideoSize(mCamera2.getCameraRecordWH()[0], mCamera2.getCameraRecordWH()[1]);
        mediaRecorder.setMaxDuration((int) maxDurationInMs);

        String fileName = getVideoFile(mCamera2.getCamerType());
        mediaRecorder.setOutputFile(fileName);
        XLog.i(TAG, "设置输出文件：" + fileName);

        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            XLog.e(TAG, "MediaRecorder准备失败：", e);
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }
        mRecorderSurface = mediaRecorder.getSurface();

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

    /**
     * The session goes back to preview only before the recorder is released, so the camera never
     * draws into a released surface.
     */
    private void releaseRecorder() {
        mCamera2.restartPreviewOnlySessionSync(mSurfaceTexture, SESSION_TIMEOUT_MS);
        try {
            mediaRecorder.reset();
            mediaRecorder.release();
        } catch (Exception e) {
            XLog.e(TAG, "释放MediaRecorder资源失败：", e);
        } finally {
            mediaRecorder = null;
            mRecorderSurface = null;
        }
    }

    @Override
    public void stopRecorder() {
        XLog.i(TAG, "开始停止录制");
        mCamera2.setRecording(false);

        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                XLog.e(TAG, "停止MediaRecorder失败（可能已停止）：", e);
            }
            releaseRecorder();
        }
        XLog.i(TAG, "录制停止完成");
    }

    /**
     * Returns 0 when the next file is queued, 2 when space is short or the file cannot be set.
     */
    public int setNextFileExecute() {
        if (checkStorageSpace()) {
            try {
                File nextOutputFile = new File(getVideoFile(mCamera2.getCamerType()));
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

    @Override
    public int setNextFile() {
        XLog.a("setNextFile:" + NextFileStatus);
        return setNextFileExecute();
    }

    @Override
    public void release() {
        XLog.i(TAG, "------release");
        if (mCamera2 != null) {
            mCamera2.release();
            mCamera2 = null;
        }
    }

    @Override
    public void setWaterMark(BaseCamera baseCamera, String waterMark, int mode) {
    }

    @Override
    public void stopWaterMark(BaseCamera baseCamera) {
    }

    /**
     * true only means the capture was asked for. BaseCamera2 saves the frame as JPEG and the
     * outcome reaches mListener on the main thread.
     */
    @Override
    public boolean takePicture() {
        String fileName = getPictureFile(mCamera2.getCamerType());
        if (fileName == null) {
            notifyTakePicture(false);
            return false;
        }
        mCamera2.takePicture(fileName, new BaseCamera2.OnPictureTakenListener() {
            @Override
            public void onPictureTaken(byte[] pictureData) {
                notifyTakePicture(true);
            }

            @Override
            public void onPictureFailed() {
                notifyTakePicture(false);
            }
        });
        return true;
    }

    @Override
    public boolean isRecording() {
        return mCamera2.isRecording();
    }
}
