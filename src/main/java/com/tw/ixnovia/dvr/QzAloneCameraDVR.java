/*
 * Drives a front and a reverse camera that are opened separately, and calls vendor methods on
 * android.hardware.Camera by reflection for recording, segment switching, render, watermark,
 * mirroring, shared YUV memory and picture paths. A preview start applies the camera parameters,
 * mirrors on T100, starts the preview and hands a shared-memory descriptor to the driver before
 * the YUV reader starts. startRecorder checks the cameras and storage, then initialises and starts
 * recording on one camera. stopRecorder stops both cameras and locks the previous files when
 * isLock is set, and setNextFile rolls to a new segment. Each BaseCamera keeps its own previewing
 * and recording flags, while mCurrentRecordPath is shared by both cameras.
 */
package com.tw.ixnovia.dvr;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tw.ixnovia.callback.YuvDataCallbackListener;
import com.tw.ixnovia.camera.BaseCamera;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.util.StorageUtils;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 多路独立摄像头录制处理
 */
public class QzAloneCameraDVR extends BaseDVR {
    private static final String TAG = "CameraDVR";
    /**
     * Holds the path from the last successful awCamRecInit or awCamRecStartNextFile, whichever
     * camera made the call; stopRecord reads it to delete a recording shorter than 1024 bytes.
     */
    String mCurrentRecordPath;
    /**
     * When true, every preview start passes a shared-memory descriptor to the driver and starts
     * the YUV reader; nothing in this class sets it to false.
     */
    private boolean mYuvShareBufferEnabled = true;
    /**
     * The width and height size the descriptor from getYuvFileDescriptor and are also sent to
     * awCamSetShareBuffer with the frame rate below.
     */
    private int mYuvShareBufferWidth = 1920;
    private int mYuvShareBufferHeight = 1080;
    private int mYuvShareBufferFps = 25;

    /**
     * Both cameras are stored by the base constructor; the context is kept for the YUV share
     * buffer calls made during preview.
     */
    public QzAloneCameraDVR(BaseCamera frontCamera, BaseCamera reverseCamera, Context context) {
        super(frontCamera, reverseCamera);
        this.mContext = context;
    }

    @Override
    public void startPreview(SurfaceTexture surfaceTexture, int position) {
        // Only the two alone-camera type constants select a camera here.
        BaseCamera baseCamera = null;
        // 6为前摄像头，7为后摄像头
        if (position == Constant.DVR_TYPE_TWO_ALONE_FRONT_CAMERA) {
            baseCamera = mFrontCamera;
        } else if (position == Constant.DVR_TYPE_TWO_ALONE_REVERSE_CAMERA) {
            baseCamera = mReverseCamera;
        }


        // If the camera is not open, the listener (when set) is told the preview failed, and the
        // method returns before the texture is bound.
        if (baseCamera.getCamera() == null) {
            if (mListener != null)
                mListener.onStartPreviewFailed();
            return;
        }
        // The parameters are applied before the texture is bound, so the preview starts with the
        // configured size and frame rate.
        baseCamera.getCamera().setParameters(getParameters(baseCamera));
        try {
            // An IOException from binding is only printed, and the method still goes on to start
            // the preview.
            baseCamera.getCamera().setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Utils.isT100()) {
            int mirror = Utils.getInstance().getMirror_T100();

            // Only the lowest bit of the T100 mirror value is read: a value of 3 gives true and a
            // value of 2 gives false. The result is applied to whichever camera is being
            // previewed.
            boolean mirrorCameraFront = (mirror & 0x01) == 0x01;
            setCameraMirror(baseCamera.getCamera(), mirrorCameraFront);

        }
        // The preview is not restarted while the camera is recording.
        if (!baseCamera.isRecording()) {
            baseCamera.getCamera().startPreview();
        }

        // When the camera is not recording, the preview is started and the driver gets the shared
        // YUV memory; the length and offset are read from the same camera after it has produced
        // the descriptor.
        if (!baseCamera.isRecording()) {
            baseCamera.getCamera().startPreview();
            if (mYuvShareBufferEnabled) {
                FileDescriptor fileDescriptor = baseCamera.getYuvFileDescriptor(mContext, mYuvShareBufferWidth, mYuvShareBufferHeight);
                int memLen = baseCamera.getYuvShareBufferMemLen();
                int offset = baseCamera.getYuvShareBufferOffset();
                setMemoryFileFileDescriptor(baseCamera, fileDescriptor, baseCamera.getCameraId(), memLen, offset, mYuvShareBufferWidth, mYuvShareBufferHeight, mYuvShareBufferFps);
                if (mYuvShareBufferEnabled)
                    baseCamera.startYuvReadShareBuffer(mContext);
            }
        }
        // The previewing flag is set even when the camera was already recording; startRecorder
        // will not record on a camera without this flag.
        baseCamera.setPreviewing(true);
    }

    @Override
    public void startCameraPreview() {
        // Only on T100 does this set the smooth mode to 0 and install a per-frame callback on the
        // front camera; on other platforms the method does nothing.
        if (Utils.isT100()) {
            DVRPreference.getInstance().setSmoothMdel(0);
            // The front camera must already be open. On each frame the callback walks the current
            // listener collection and hands the raw frame bytes to getFrontPreviewData.
            mFrontCamera.getCamera().setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    for (YuvDataCallbackListener listener : mFrontCamera.getListeners()) {
                        listener.getFrontPreviewData(data);
                    }

                }
            });
        }

    }

    @Override
    public void startPreview(SurfaceHolder holder, int position) throws IOException {
        // Uses the same camera selection as the texture variant, but mirroring is set before the
        // parameters, and an IOException from setPreviewDisplay goes to the caller.
        BaseCamera baseCamera = null;
        // 6为前摄像头，7为后摄像头
        if (position == Constant.DVR_TYPE_TWO_ALONE_FRONT_CAMERA) {
            baseCamera = mFrontCamera;
        } else if (position == Constant.DVR_TYPE_TWO_ALONE_REVERSE_CAMERA) {
            baseCamera = mReverseCamera;
        }

        if (baseCamera.getCamera() == null) {
            if (mListener != null)
                mListener.onStartPreviewFailed();
            return;
        }
        if (Utils.isT100()) {
            int mirror = Utils.getInstance().getMirror_T100();

            boolean mirrorCameraFront = (mirror & 0x01) == 0x01;
            setCameraMirror(baseCamera.getCamera(), mirrorCameraFront);

        }
        baseCamera.getCamera().setParameters(getParameters(baseCamera));

        baseCamera.getCamera().setPreviewDisplay(holder);
        // A camera that is already previewing goes to stopPreview, which only logs, so that branch
        // does not start the preview; otherwise the preview is started here.
        if (baseCamera.isPreviewing()) {
            stopPreview();
        } else {
            XLog.i(baseCamera + ",startPreview");
            baseCamera.getCamera().startPreview();
        }

        // As in the texture variant, a camera that is not recording gets startPreview and the
        // shared YUV memory setup, whichever branch ran above.
        if (!baseCamera.isRecording()) {
            baseCamera.getCamera().startPreview();
            if (mYuvShareBufferEnabled) {
                FileDescriptor fileDescriptor = baseCamera.getYuvFileDescriptor(mContext, mYuvShareBufferWidth, mYuvShareBufferHeight);
                int memLen = baseCamera.getYuvShareBufferMemLen();
                int offset = baseCamera.getYuvShareBufferOffset();
                setMemoryFileFileDescriptor(baseCamera, fileDescriptor, baseCamera.getCameraId(), memLen, offset, mYuvShareBufferWidth, mYuvShareBufferHeight, mYuvShareBufferFps);
                if (mYuvShareBufferEnabled)
                    baseCamera.startYuvReadShareBuffer(mContext);
            }
        }
        baseCamera.setPreviewing(true);
    }

    @Override
    public void stopPreview() {
        // Returns early only when neither camera holds an open Camera; otherwise it only logs, and
        // the previewing flags of both cameras stay unchanged.
        if (mFrontCamera.getCamera() == null && mReverseCamera.getCamera() == null) {
            return;
        }

        XLog.i("stopPreview");
    }

    /**
     * Calls the vendor awCamRenderStart by reflection; a missing method or a driver error is
     * logged and swallowed, so the caller gets no result.
     */
    void startRender(BaseCamera baseCamera) {
        if (baseCamera.getCamera() == null) {
            return;
        }
        XLog.i("----- To startRender");

        try {
            Method method = Class.forName("android.hardware.Camera").getMethod("awCamRenderStart");
            method.invoke(baseCamera.getCamera());
        } catch (Exception e) {
            XLog.e("-----Error To awCamRenderStart");
            e.printStackTrace();
        }
    }

    /**
     * Mirror of startRender using awCamRenderStop, with the same log-and-continue handling of
     * errors.
     */
    void stopRender(BaseCamera baseCamera) {
        if (baseCamera.getCamera() == null) {
            return;
        }
        XLog.i("----- To stopRender");
        try {
            Method method = Class.forName("android.hardware.Camera").getMethod("awCamRenderStop");
            method.invoke(baseCamera.getCamera());
        } catch (Exception e) {
            XLog.e("-----Error To awCamRenderStop");
            e.printStackTrace();
        }
    }

    /**
     * 设置参数
     */
    public Camera.Parameters getParameters(BaseCamera baseCamera) {
        // Reads the camera's current parameters and overrides the preview size, the four direction
        // keys and the preview fps; the result is not applied here, and callers pass it to
        // setParameters.
        Camera.Parameters parameters = baseCamera.getCamera().getParameters();
        //预览大小
        parameters.setPreviewSize(baseCamera.getCameraPreViewWH()[0], baseCamera.getCameraPreViewWH()[1]);
        // These driver-specific keys take their values as the camera object supplies them.
        parameters.set("camera-direct-front", baseCamera.getCamera_direct_front());
        parameters.set("camera-direct-back", baseCamera.getCamera_direct_back());
        parameters.set("camera-direct-left", baseCamera.getCamera_direct_left());
        parameters.set("camera-direct-right", baseCamera.getCamera_direct_right());

        //预览帧率
        parameters.setPreviewFrameRate(baseCamera.getPreviewFps());

        return parameters;
    }

    /**
     * 开始录制
     */
    @Override
    public int startRecorder() {
        // Return codes: 1 means a camera object exists but has not been opened, 4 means the
        // storage read/write check failed, 2 means there is no space or no camera, 3 means init
        // failed, the camera was not previewing or its start failed, and 0 means success. The
        // checks run in that order.
        if (mFrontCamera != null && mFrontCamera.getCamera() == null) {
            return Constant.RECORD_STATUS_OPEN_CAMERA_FAILED;
        }
        if (mReverseCamera != null && mReverseCamera.getCamera() == null) {
            return Constant.RECORD_STATUS_OPEN_CAMERA_FAILED;
        }

        if (!checkFrontStorageReadWrite()) {
            return Constant.RECORD_STATUS_READ_WRITE_ERROR;
        }

        if (!checkStorageSpace()) {
            return Constant.RECORD_STATUS_STORAGE_ERROR;
        }

        // Records on one camera only: the front camera if it exists, and the reverse camera only
        // when the front one is null. initRecorder runs before the preview check, so a camera that
        // is not previewing has still been through awCamRecInit and has its file path stored.
        if (mFrontCamera != null) {
            boolean initState = initRecorder(mFrontCamera);
            boolean previewState = mFrontCamera.isPreviewing();

            if (initState && previewState) {
                startRecord(mFrontCamera);
            } else {
                XLog.d("--startRecord fail -- " + initState + ",," + previewState);
                return Constant.RECORD_STATUS_INIT_ERROR;
            }
        } else if (mReverseCamera != null) {
            boolean initState =  initRecorder(mReverseCamera);
            boolean previewState = mReverseCamera.isPreviewing();
            if (initState && previewState) {
                startRecord(mReverseCamera);
            } else {
                XLog.d("--startRecord fail -- " + "," + initState + "," + previewState);
                return Constant.RECORD_STATUS_INIT_ERROR;
            }
        } else {
            return 2;
        }
        // A start that failed inside startRecord left the camera idle.
        return isRecording() ? Constant.RECORD_STATUS_SUCCESS : Constant.RECORD_STATUS_INIT_ERROR;
    }

    /**
     * A camera that is already recording is only logged; awCamRecStart is still invoked.
     */
    public void startRecord(BaseCamera baseCamera) {
        if (baseCamera.isRecording()) {
            XLog.d("--startRecord fail  already start--");
        }
        try {
            Method method = Class.forName("android.hardware.Camera").getMethod("awCamRecStart");
            method.invoke(baseCamera.getCamera());
            XLog.d("--awCamRecStart successed--");
            // The recording flag is set only after the invoke returns, so a reflection or driver
            // error leaves it false; startRecorder then turns this into RECORD_STATUS_INIT_ERROR
            // through isRecording.
            baseCamera.setRecording(true);
        } catch (Exception e) {
            XLog.e("-----Error To awCamRecStart");
            e.printStackTrace();
        }
    }

    /**
     * 初始化录像参数
     */
    private boolean initRecorder(BaseCamera baseCamera) {
        // The new path replaces mPreFrontFile or mPreReverseFile before the storage check, so even
        // a failed init overwrites the stored previous path.
        String filePath = getVideoFile(baseCamera.getCamerType());
        if (baseCamera.getCamerType() == Constant.DVR_TYPE_TWO_ALONE_FRONT_CAMERA) {
            mPreFrontFile = filePath;
        } else if (baseCamera.getCamerType() == Constant.DVR_TYPE_TWO_ALONE_REVERSE_CAMERA) {
            mPreReverseFile = filePath;
        }
        // Storage is checked again here because initRecorder only returns false and does not say
        // why.
        if (checkStorageSpace()) {
            int frameRate = baseCamera.getFrameRate();

            int bitRate = baseCamera.getBitRate();

            int recordWidth = baseCamera.getCameraRecordWH()[0];
            int recordHeight = baseCamera.getCameraRecordWH()[1];
            boolean recordMute = DVRPreference.getInstance().isRecordMute();
            // A muted recording sends audio mode 0 and rate 0; otherwise it sends mode 1 at 16000.
            int audioMode = recordMute ? 0 : 1;
            int audioRate = recordMute ? 0 : 16000;
            // True only when awCamRecInit was invoked without an exception.
            if (!initCameraRec(baseCamera, filePath, DVRPreference.getInstance().getRecordFormat(), recordWidth, recordHeight, frameRate, bitRate, audioMode, audioRate)) {

                XLog.e(TAG, "-initRecorder--- error cameraType：" + baseCamera.getCamerType());
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * 设置录像参数
     */
    public boolean initCameraRec(BaseCamera baseCamera, String filePath, int format, int recordWidth, int recordHeight, int frameRate, int bitRate, int audioMode, int audioRate) {
        // Thin wrapper that passes every argument to awCamRecInit and returns its result.
        if (!awCamRecInit(baseCamera, filePath, format, recordWidth, recordHeight, frameRate, bitRate, audioMode, audioRate)) {
            return false;
        }
        return true;
    }


    boolean awCamRecInit(BaseCamera baseCamera, String filePath, int format, int recordWidth, int recordHeight, int frameRate, int bitRate, int audioMode, int audioRate) {
        XLog.i("awCamRecInit " + " filename:" + filePath + ",format:" + format + ",width:" + recordWidth + ",height:" + recordHeight + ",framerate:" + frameRate + ",bitrate:" + bitRate + ",audiomode:" + audioMode + ",audiobitrate:" + audioRate);
        if (baseCamera.getCamera() == null) {
            return false;
        }
        try {
            // The eight-argument signature must match the vendor method exactly, or getMethod
            // throws and the catch returns false.
            Method method = Class.forName("android.hardware.Camera").getMethod("awCamRecInit", new Class[]{String.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class});
            method.invoke(baseCamera.getCamera(), new Object[]{filePath, format, recordWidth, recordHeight, frameRate, bitRate, audioMode, audioRate});
            // The shared path is stored only after the driver call returns normally.
            this.mCurrentRecordPath = filePath;
        } catch (Exception e) {
            XLog.e("-----Error To awCamRecInit: " + e);
            return false;
        }
        return true;
    }

    public void setMemoryFileFileDescriptor(BaseCamera baseCamera, FileDescriptor fileDescriptor, int cameraId, int memLen, int memOffset, int width, int height, int fps) {
        XLog.d(TAG, "-----setMemoryFileFileDescriptor," +
                "fileDescriptor:" + fileDescriptor +
                ",cameraId:" + cameraId + ",memLen:" + memLen +
                ",offset:" + memOffset + ",width:" + width +
                ",height:" + height + ",fps:" + fps);
        if (baseCamera.getCamera() == null) {
            return;
        }
        try {
            // dup gives the driver its own descriptor for the same shared memory. Any failure,
            // from dup or from reflection, is only logged, and the caller still starts the YUV
            // reader.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fileDescriptor);
            Method method = Class.forName("android.hardware.Camera").getMethod("awCamSetShareBuffer", ParcelFileDescriptor.class, int.class, int.class, int.class, int.class, int.class, int.class);
            method.invoke(baseCamera.getCamera(), pfd, cameraId, memLen, memOffset, width, height, fps);
            Log.d("tt", "=======awCamSetShareBuffer=========");
        } catch (Exception e) {
            Log.d("tt", "Error To awCamSetShareBuffer " + e);
        }
    }

    /**
     * 停止录制
     */
    @Override
    public void stopRecorder() {
        XLog.i("xiang", "stopRecorder: " + (mFrontCamera != null) + "," + (mReverseCamera != null));
        // Each camera that is not null is stopped; stopRecord returns early for a camera that is
        // not recording.
        if (mFrontCamera != null) {
            stopRecord(mFrontCamera);
            // Locking the front file does not clear isLock; only the reverse branch clears it,
            // after its own file is locked.
            if (isLock) {
                StorageUtils.lockFile(mPreFrontFile);
                mPreFrontFile = "";

            }
        }
        if (mReverseCamera != null) {
            stopRecord(mReverseCamera);
            if (isLock) {
                StorageUtils.lockFile(mPreReverseFile);
                mPreReverseFile = "";
                isLock = false;
            }
        }
    }

    public void stopRecord(BaseCamera baseCamera) {
        XLog.d("--stopRecord--isRecording:" + baseCamera.isRecording());
        if (!baseCamera.isRecording()) {
            return;
        }
        // The flag is cleared before the stop call, so if awCamRecStop throws, the camera already
        // counts as idle and awCamRecRelease is skipped.
        baseCamera.setRecording(false);
        try {
            Method method = Class.forName("android.hardware.Camera").getMethod("awCamRecStop");
            method.invoke(baseCamera.getCamera());
            XLog.d("awCamRecStop successed");
            // The recorder is released after a successful stop, before the file size check.
            awCamRecRelease(baseCamera);
            // The shared path belongs to whichever camera initialised or rolled over last, not
            // always to baseCamera.
            if (mCurrentRecordPath != null && !"".equals(mCurrentRecordPath)) {
                File file = new File(mCurrentRecordPath);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    // The bytes available from a fresh stream stand in for the file size: 800
                    // bytes means the file is deleted, while 1024 bytes keeps it.
                    long available = fis.available();
                    fis.close();
                    if (available < 1024L) {
                        XLog.d("stopRecord check record file mCurrentRecordPath:" + mCurrentRecordPath + " size small 1024 delete!");
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            XLog.e("-----Error To awCamRecStop", e);
        }
    }

    private void awCamRecRelease(BaseCamera baseCamera) {
        try {
            Method method = Class.forName("android.hardware.Camera").getMethod("awCamRecRelease");
            method.invoke(baseCamera.getCamera());
        } catch (Exception e) {
            XLog.e("-----Error To awCamRecRelease: " + e);
        }
    }


    /**
     * 设置下一段文件，继续录像
     *
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    @Override
    public int setNextFile() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Returns 2 when storage is short; otherwise it returns 0 even on T100, where the result
        // of startRecorder is discarded.
        if (!checkStorageSpace()) {
            return 2;
        }
        // The front path is created before the branch but is used only on platforms other than
        // T100.
        String frontFilePath = getVideoFile(mFrontCamera.getCamerType());

        if (Utils.isT100()) {

            XLog.i("准备录制下一段!");

            // T100 splits segments with a full stop and restart: stopRecorder locks and clears the
            // previous files when isLock is set, and startRecorder creates new paths through
            // initRecorder.
            stopRecorder();

            startRecorder();

        } else {
            // Other platforms switch files while recording continues, and this path requires both
            // cameras. Each previous segment is locked when isLock is set and then replaced by the
            // new path; isLock is not cleared here.
            setNextFile(mFrontCamera, frontFilePath);
            if (isLock) {
                StorageUtils.lockFile(mPreFrontFile);
            }
            mPreFrontFile = frontFilePath;
            String reverseFilePath = getVideoFile(mReverseCamera.getCamerType());
            setNextFile(mReverseCamera, reverseFilePath);
            if (isLock) {
                StorageUtils.lockFile(mPreReverseFile);
            }
            mPreReverseFile = reverseFilePath;
        }
        return 0;
    }

    public void setNextFile(BaseCamera baseCamera, String newRecordPath) {
        if (baseCamera.getCamera() == null) {
            return;
        }
        try {
            // mCurrentRecordPath changes only after a successful call, so after setNextFile has
            // run for both cameras it holds the reverse camera's path.
            Method awCamRecStartNextFile = Class.forName("android.hardware.Camera").getMethod("awCamRecStartNextFile", String.class);
            awCamRecStartNextFile.invoke(baseCamera.getCamera(), newRecordPath);
            mCurrentRecordPath = newRecordPath;
            XLog.d("-----awCamRecStartNextFile  mCurrentRecordPath" + mCurrentRecordPath);
        } catch (Exception e) {
            XLog.e("-----Error To awCamRecStartNextFile");
        }
    }

    @Override
    public void release() {
        XLog.i(TAG, "------release");
        // Each camera is released and its field set to null, so afterwards startRecorder,
        // takePicture and isRecording see no camera.
        if (mFrontCamera != null) {
            mFrontCamera.release();
            mFrontCamera = null;
        }
        if (mReverseCamera != null) {
            mReverseCamera.release();
            mReverseCamera = null;
        }
    }

    @Override
    public boolean takePicture() {

        // T100 takes a JPEG through the standard callback and saves the bytes itself; other
        // platforms have the driver write to a path on an io thread. True is returned either way,
        // and the outcome reaches the listener.
        if (Utils.isT100()) {
            if (mFrontCamera != null && mFrontCamera.getCamera() != null) {
                takePictureAsync(mFrontCamera);

            }
            if (mReverseCamera != null && mReverseCamera.getCamera() != null) {
                takePictureAsync(mReverseCamera);
            }
        } else {
            if (mFrontCamera != null && mFrontCamera.getCamera() != null) {
                takePicture(mFrontCamera);

            }
            if (mReverseCamera != null && mReverseCamera.getCamera() != null) {
                takePicture(mReverseCamera);
            }
        }

        return true;
    }

    @Override
    public void setWaterMark(BaseCamera baseCamera, String text, int value) {
        // T527, T733 and T537 use awCamStartWaterMark and ignore text and value; other platforms
        // send SetWatermark with text after a fixed comma-separated prefix.
        if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
            try {
                Method metWaterMark = Class.forName("android.hardware.Camera").getMethod("awCamStartWaterMark");
                metWaterMark.invoke(baseCamera.getCamera());
            } catch (Exception e) {
                XLog.e("-----Error To startWaterMark");
                e.printStackTrace();
            }
        } else {
            try {
                Method metWaterMark = Class.forName("android.hardware.Camera").getMethod("SetWatermark", String.class, int.class);
                metWaterMark.invoke(baseCamera.getCamera(), "0,0,0,0,60," + text, value);
            } catch (Exception e) {
                // On other platforms a missing SetWatermark method is logged at debug level only.
                XLog.d("setWaterMark -------> not have startWaterMark method!!!");
            }
        }
    }

    @Override
    public void stopWaterMark(BaseCamera baseCamera) {
        XLog.i("----- To stopWaterMark");

        if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
            try {
                Method metWaterMark = Class.forName("android.hardware.Camera").getMethod("awCamStopWaterMark");
                metWaterMark.invoke(baseCamera.getCamera());
            } catch (Exception e) {
                XLog.e("-----Error To stopWaterMark");
                e.printStackTrace();
            }
        } else {
            // Other platforms have no stop method here, so SetWatermark is sent again with the
            // text "TEST" and value 0.
            setWaterMark(baseCamera, "TEST", 0);
        }

    }

    public void takePictureAsync(final BaseCamera baseCamera) {
        // The path is fixed before the capture, so the asynchronous JPEG callback writes to the
        // file chosen now.
        final String path = getPictureFile(baseCamera.getCamerType());
        try {
            // The shutter and raw callbacks are null, so only the JPEG bytes reach savePicture.
            baseCamera.getCamera().takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    boolean saved = savePicture(path, data);
                    if (saved) {
                        if (mListener != null) {
                            mListener.onTakePictureSuccess();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onTakePictureFailed();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown by takePicture itself is reported to the listener as a failed
            // picture.
            e.printStackTrace();
            XLog.a(e.getMessage());
            if (mListener != null) {
                mListener.onTakePictureFailed();
            }
        }
    }

    public static boolean savePicture(String filePath, byte[] data) {
        FileOutputStream fileOutputStream = null;
        Log.d("tt", "----savePicture--- ");
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        // The result of mkdirs is not checked; if the directory cannot be made, opening the stream
        // throws FileNotFoundException and the method returns false.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            Log.d("tt", "-----Take Picture OK----");
            // The finally block still closes the stream after this return; a failed close is only
            // logged and the result stays true.
            return true;
        } catch (FileNotFoundException e) {
            Log.d("tt", "-----Fail To Take Picture For FileNotFoundException----");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("tt", "-----Fail To Take Picture For IOException----");
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                    Log.d("tt", "-----Take Picture OK----finish");
                } catch (IOException e) {
                    Log.d("tt", "-----Fail To Take Picture For IOException----" + e);
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public void takePicture(final BaseCamera baseCamera) {
        // These callbacks do nothing, because the driver writes the picture to the path given by
        // awCamSetPicturePath and the picture-path parameter.
        final String path = getPictureFile(baseCamera.getCamerType());
        Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };

        Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        };

        Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        };

        // The capture runs on the RxJava io scheduler, so the caller's thread does not wait for
        // setParameters and takePicture.
        Flowable.just("takePictureAsync").observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (baseCamera.getCamera() != null) {
                    // The driver path is set first, then the picture parameters, and only then is
                    // the capture requested.
                    setPictureFile(baseCamera, path);
                    setPictureParams(baseCamera, path);
                    try {
                        baseCamera.getCamera().takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
                        if (mListener != null) {
                            // Success is reported only if the file already exists when takePicture
                            // returns; if it does not exist yet, the listener gets neither success
                            // nor failure.
                            File f = new File(path);
                            if (f.exists())
                                mListener.onTakePictureSuccess();
                        }
                    } catch (Exception e) {
                        XLog.e("-----Error To takePictureAsync-------");
                        e.printStackTrace();
                        if (mListener != null)
                            mListener.onTakePictureFailed();
                    }
                }
            }
        });
    }

    public void setPictureParams(BaseCamera baseCamera, String path) {
        XLog.i("setPictureParams -- size: " +
                baseCamera.getCameraPhotoWH()[0] + "x" + baseCamera.getCameraPhotoWH()[1]
                + "," + path);
        // Creates the photo directory from the preferences, which is separate from the parent of
        // path that setPictureFile creates.
        File pictureDir = new File(DVRPreference.getInstance().getPhotoPath());
        if (!pictureDir.exists()) {
            XLog.i("setPicturePath:" + pictureDir.getName() + " no exists and create.");
            pictureDir.mkdirs();
        }
        Camera.Parameters parameters = baseCamera.getCamera().getParameters();
        parameters.setPictureSize(baseCamera.getCameraPhotoWH()[0], baseCamera.getCameraPhotoWH()[1]);
        // The driver-specific keys carry the target file and enable the picture watermark in the
        // same setParameters call.
        parameters.set("picture-path", path);
        parameters.set("picture-watermark", "true");

        baseCamera.getCamera().setParameters(parameters);
    }


    private void setPictureFile(BaseCamera baseCamera, String path) {
        try {
            File pictureDir = new File(path).getParentFile();
            if (!pictureDir.exists()) {
                XLog.i("setPicturePath:" + path + " no exists and create.");
                pictureDir.mkdirs();
            }
            Method method = Class.forName("android.hardware.Camera").getMethod("awCamSetPicturePath", String.class);
            method.invoke(baseCamera.getCamera(), path);
        } catch (Exception e) {
            XLog.e("-----Error To awCamSetPicturePath", e);
        }
    }

    private void setCameraMirror(Camera camera, boolean mirror) {
        try {
            Method method = Class.forName("android.hardware.Camera").getMethod("setCameraFlipStatus", int.class);
            // The vendor flip call takes 1 for mirrored and 0 for normal; an error is logged and
            // the preview goes on unmirrored.
            int flip = mirror ? 1 : 0;
            method.invoke(camera, flip);
        } catch (Exception e) {
            Log.d("tt", "-----Error To setCameraFlipStatus " + e);
            e.printStackTrace();
        }
    }


    @Override
    public boolean isRecording() {
        // True while either camera records: startRecorder starts only one of them.
        return (mFrontCamera != null && mFrontCamera.isRecording())
                || (mReverseCamera != null && mReverseCamera.isRecording());
    }

}
