/*
 * Runs recording, preview, photos and watermarks on an android.hardware.Camera, reaching the
 * platform's extra camera methods (awCamRecInit, awCamRecStart, awCamRecStop and others) by
 * reflection. A recording starts with startRecorder, which checks the camera, storage access and
 * free space, then initRecorder prepares the file and initCameraRec/awCamRecInit sets up the
 * native recorder before startRecord starts it. While recording, setNextFile rolls over to a new
 * segment, and stopRecorder ends it, releases the recorder and drops tiny files. The recording and
 * previewing flags live on mBaseCamera and decide whether preview calls touch the camera preview
 * or only its rendering. mCurrentRecordPath, mPreFrontFile and isLock track the file being
 * written, the file that can be locked and emergency locking.
 */
package com.tw.ixnovia.dvr;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tw.ixnovia.callback.YuvDataCallbackListener;
import com.tw.ixnovia.camera.BaseCamera;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.util.StorageUtils;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Desc 照像机录像管理
 */
public class QzCameraDVR extends BaseDVR {
    private static final String TAG = "CameraDVR";
    /**
     * Path the native recorder is writing to, set only after awCamRecInit or awCamRecStartNextFile
     * returns without error; stopRecord reads it to delete a file shorter than 1024 bytes.
     */
    String mCurrentRecordPath;

    public QzCameraDVR(BaseCamera camera, Context context) {
        super(camera);
        this.mContext = context;
    }

    @Override
    public void startPreview(SurfaceTexture previewTexture, int cameraVideoMode) {
        if (mBaseCamera.getCamera() == null) {
            if (mListener != null) {
                mListener.onStartPreviewFailed();
            }
            return;
        }
        mBaseCamera.getCamera().setParameters(getParameters());
        try {
            mBaseCamera.getCamera().setPreviewTexture(previewTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!mBaseCamera.isRecording()) {
            mBaseCamera.getCamera().startPreview();
        } else {
            // 录像中只恢复渲染
            startRender();
        }
        mBaseCamera.setPreviewing(true);
    }


    @Override
    public void startCameraPreview() {
        Log.d(TAG, "startCameraPreview: ");
        if (Utils.isT100()) {
            mBaseCamera.getCamera().setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    for (YuvDataCallbackListener l : mBaseCamera.getListeners()) {
                        Log.d(TAG, "onPreviewFrame: " + data);
                        l.getFrontPreviewData(data);
                    }
                }
            });
        }
    }

    @Override
    public void startPreview(SurfaceHolder surfaceHolder, int cameraVideoMode) throws IOException {
        if (mBaseCamera.getCamera() == null) {
            if (mListener != null) {
                mListener.onStartPreviewFailed();
            }
            return;
        }
        // 判断相机预览状态是否可以启动和关闭
        if (mBaseCamera.isPreviewing()) {
            stopPreview();
        }
        mBaseCamera.getCamera().setParameters(getParameters());
        mBaseCamera.getCamera().setPreviewDisplay(surfaceHolder);
        if (mBaseCamera.isRecording()) {
            // 录像中只恢复渲染
            XLog.i("startRender");
            startRender();
        } else {
            // For the two-camera type the camera preview is started and stopped once before the
            // real start below.
            if(DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_TWO_CAMERA_QZ) {
                XLog.i("startPreview");
                mBaseCamera.getCamera().startPreview();
                mBaseCamera.getCamera().stopPreview();
            }
            mBaseCamera.getCamera().startPreview();
        }
        awCamSetPreviewType(mBaseCamera, Utils.getTwoCameraArrange());
        mBaseCamera.setPreviewing(true);
    }

    @Override
    public void stopPreview() {
        if (mBaseCamera.getCamera() == null) {
            return;
        }
        XLog.i("stopPreview");
        if (mBaseCamera.isPreviewing()) {
            if (mBaseCamera.isRecording()) {
                // 录像中只停止渲染，不停止预览
                XLog.i("----- To stopRender");
                stopRender();
            } else {
                XLog.i("----- To stopPreview");
                stopWaterMark();
                mBaseCamera.getCamera().stopPreview();
            }
            mBaseCamera.setPreviewing(false);
        }
    }

    /**
     * Picks the reflective method name by platform: awCamRenderStart on T537, T527 or T733 and
     * startRender elsewhere. A missing method or a failing call is logged and swallowed, so
     * callers cannot tell whether rendering resumed.
     */
    void startRender() {
        if (mBaseCamera.getCamera() == null) {
            return;
        }
        XLog.i("----- To startRender");
        try {
            Method method =
                    Camera.class.getMethod(Utils.isT537() || Utils.isT527() || Utils.isT733() ? "awCamRenderStart" : "startRender");
            method.invoke(mBaseCamera.getCamera());
        } catch (Exception e) {
            XLog.e("-----Error To awCamRenderStart");
            e.printStackTrace();
        }
    }

    /**
     * Mirror of startRender: awCamRenderStop on T537, T527 or T733 and stopRender elsewhere, with
     * errors logged and swallowed.
     */
    void stopRender() {
        if (mBaseCamera.getCamera() == null) {
            return;
        }
        XLog.i("----- To stopRender");
        try {
            Method method = Camera.class.getMethod(Utils.isT537() || Utils.isT527() || Utils.isT733() ?
                    "awCamRenderStop" : "stopRender");
            method.invoke(mBaseCamera.getCamera());
        } catch (Exception e) {
            XLog.e("-----Error To awCamRenderStop");
            e.printStackTrace();
        }
    }

    /**
     * Reads the camera's current parameters and overlays them with the preview size (index 0
     * width, index 1 height of getCameraPreViewWH), the four camera-direct keys and the preview
     * frame rate. Nothing is applied here; callers pass the result to setParameters. The camera
     * must be non-null.
     */
    public Camera.Parameters getParameters() {
        Camera.Parameters parameters = mBaseCamera.getCamera().getParameters();
        parameters.setPreviewSize(mBaseCamera.getCameraPreViewWH()[0], mBaseCamera.getCameraPreViewWH()[1]);
        parameters.set("camera-direct-front", mBaseCamera.getCamera_direct_front());
        parameters.set("camera-direct-back", mBaseCamera.getCamera_direct_back());
        parameters.set("camera-direct-left", mBaseCamera.getCamera_direct_left());
        parameters.set("camera-direct-right", mBaseCamera.getCamera_direct_right());
        parameters.setPreviewFrameRate(mBaseCamera.getPreviewFps());
        return parameters;
    }

    @Override
    public int startRecorder() {
        if (mBaseCamera.getCamera() == null) {
            return Constant.RECORD_STATUS_OPEN_CAMERA_FAILED;
        }
        if (!checkFrontStorageReadWrite()) {
            return Constant.RECORD_STATUS_READ_WRITE_ERROR;
        }
        if (checkStorageSpace()) {//检查空间是否足够，是否往下执行
            if (initRecorder()) {
                startRecord();
                // A start that failed inside startRecord left the camera idle.
                return mBaseCamera.isRecording() ? Constant.RECORD_STATUS_SUCCESS : Constant.RECORD_STATUS_INIT_ERROR;
            } else {
                return Constant.RECORD_STATUS_INIT_ERROR;
            }

        } else {//外接，内置已满
            return Constant.RECORD_STATUS_STORAGE_ERROR;
        }
    }

    /**
     * A second call while recording is ignored. The recording flag is set only when the reflective
     * awCamRecStart returned without throwing; a failure is just logged.
     */
    public void startRecord() {
        if (mBaseCamera.isRecording()) {
            XLog.d("--startRecord fail  already start--");
            return;
        }
        try {
            Method method = Camera.class.getMethod("awCamRecStart");
            method.invoke(mBaseCamera.getCamera());
            XLog.d("--awCamRecStart successed--");
            mBaseCamera.setRecording(true);
        } catch (Exception e) {
            XLog.e("-----Error To awCamRecStart" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Gathers frame rate, bit rate, record width and height and the preferred format, then picks a
     * new file for this camera type. mPreFrontFile is set before the space check, so stopRecorder
     * and setNextFile can lock that file later. Audio is 1 (sound) unless mute is on, then 0;
     * audio bitrate is always 0.
     */
    private boolean initRecorder() {
        int frameRate = mBaseCamera.getFrameRate();
        int bitRate = mBaseCamera.getBitRate();
        int width = mBaseCamera.getCameraRecordWH()[0];
        int height = mBaseCamera.getCameraRecordWH()[1];
        int format = DVRPreference.getInstance().getRecordFormat();
        String frontFilePath = getVideoFile(mBaseCamera.getCamerType());
        mPreFrontFile = frontFilePath;
        if (checkStorageSpace()) {//检查空间是否足够，是否往下执行
            // Example: with mute enabled audio becomes 0 and is passed as the audio mode argument
            // of awCamRecInit.
            int audio = 1;
            if (DVRPreference.getInstance().isRecordMute()) {//静音0，有声1
                audio = 0;
            }
            return initCameraRec(frontFilePath, format, width, height, frameRate, bitRate, audio, 0);
        } else {//外接，内置已满
            return false;
        }
    }

    /**
     * 该函数主要用于对底层录像环境的初始化
     *
     * @param recordPath         设置录像文件的路径
     * @param format             设置录像文件的封装格式
     * @param width              设置录像的宽度
     * @param height             设置录像的高度
     * @param frameRate          设置录像的帧率
     * @param bitRate            设置录像的码率
     * @param audio              设置录像的音频模式（静音0，有声1）
     * @param audioBitrate       设置录像的音频比特率
     */
    public boolean initCameraRec(String recordPath, int format, int width, int height, int frameRate,
                              int bitRate, int audio, int audioBitrate) {
        return awCamRecInit(recordPath, format, width, height, frameRate, bitRate, audio, audioBitrate);
    }

    /**
     * Returns false when the camera is null or the reflective call fails, true otherwise. The int
     * arguments are boxed for Method.invoke to match the Integer.TYPE signature looked up above.
     */
    boolean awCamRecInit(String filename, int format, int width, int height, int framerate, int bitrate, int audiomode
            , int audiobitrate) {
        boolean res = false;
        XLog.i("awCamRecInit  filename:" + filename + ",format:" + format + ",width:" + width + ",height:" + height + "," +
                "framerate:" + framerate + ",bitrate:" + bitrate + ",audiomode:" + audiomode + ",audiobitrate:" +
                audiobitrate);
        if (mBaseCamera.getCamera() == null) {
            return res;
        }
        try {
            Method method = Camera.class.getMethod("awCamRecInit",
                    String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE,
                    Integer.TYPE);
            method.invoke(mBaseCamera.getCamera(), filename, format, width, height, framerate, bitrate, audiomode, audiobitrate);
            res = true;
            mCurrentRecordPath = filename;
        } catch (Exception e) {
            XLog.e("-----Error To awCamRecInit: " + e);
        }
        return res;
    }

    @Override
    public void stopRecorder() {
        if (mBaseCamera != null) {
            stopRecord(mBaseCamera);
            if (isLock) {//紧急录像
                StorageUtils.lockFile(mPreFrontFile);
                mPreFrontFile = "";
                isLock = false;
            }
        }
    }

    /**
     * The recording flag is cleared before the native stop, so the camera counts as idle even if
     * awCamRecStop throws. Any exception skips the release and the size check.
     */
    public void stopRecord(BaseCamera cameraDevice) {
        XLog.d("--stopRecord--isRecording:" + cameraDevice.isRecording());
        if (!cameraDevice.isRecording()) {
            return;
        }
        cameraDevice.setRecording(false);
        try {
            Method method = Camera.class.getMethod("awCamRecStop");
            method.invoke(cameraDevice.getCamera());
            XLog.d("awCamRecStop successed");
            // Release follows a successful stop; without it the next awCamRecInit would run on a
            // recorder that was never torn down.
            awCamRecRelease(cameraDevice);

            if (mCurrentRecordPath != null && !"".equals(mCurrentRecordPath)) {
                File recordFile = new File(mCurrentRecordPath);
                if (recordFile.exists()) {
                    FileInputStream fis = new FileInputStream(recordFile);
                    // For a local file, available() gives the remaining bytes, which at offset
                    // zero is the file size.
                    long size = fis.available();
                    fis.close();
                    // Example: a 512-byte file is deleted and a 2048-byte file is kept.
                    if (size < 1024) {
                        XLog.d("stopRecord check record file mCurrentRecordPath:" + mCurrentRecordPath + " size small " +
                                "1024 delete!");
                        // 小于1K的录像文件删除
                        recordFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            XLog.e("-----Error To awCamRecStop", e);
        }
    }

    /**
     * Frees the native recorder after awCamRecStop; errors are logged only.
     */
    private void awCamRecRelease(BaseCamera cameraDevice) {
        try {
            Method method = Camera.class.getMethod("awCamRecRelease");
            method.invoke(cameraDevice.getCamera());
        } catch (Exception e) {
            XLog.e("-----Error To awCamRecRelease: " + e);
        }
    }

    @Override
    public int setNextFile() {
        String filepath = getVideoFile(mBaseCamera.getCamerType());
        if (checkStorageSpace()) {//检查空间是否足够，是否往下执行
            setNextFile(filepath);
            if (isLock) {//紧急录像
                StorageUtils.lockFile(mPreFrontFile);
            }
            mPreFrontFile = filepath;
            return 0;
        } else {//外接，内置已满
            return 2;
        }
    }

    /**
     * 该函数主要用于切换下一段录像文件
     *
     * @param filename 录像文件名
     */
    public void setNextFile(String filename) {
        try {
            Method method = Camera.class.getMethod("awCamRecStartNextFile", String.class);
            method.invoke(mBaseCamera.getCamera(), filename);
            mCurrentRecordPath = filename;
            XLog.d("-----awCamRecStartNextFile  mCurrentRecordPath" + mCurrentRecordPath);
        } catch (Exception e) {
            XLog.e("-----Error To awCamRecStartNextFile");
        }
    }

    @Override
    public void release() {
        XLog.i(TAG, "------release");
        if (mBaseCamera != null) {
            mBaseCamera.release();
            mBaseCamera = null;
        }
    }

    @Override
    public boolean takePicture() {
        if (mBaseCamera.getCamera() != null) {
            if (Utils.isT100() || Utils.isT5Q()) {
                takePictureAsync();
            } else {
                takePictureSync();
            }
        }
        return true;
    }

    @Override
    public void setWaterMark(BaseCamera baseCamera, String text, int size) {
        // On these chips, text and size are ignored and the native watermark is simply switched on.
        if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
            try {
                Method method = Camera.class.getMethod("awCamStartWaterMark");
                method.invoke(baseCamera.getCamera());
            } catch (Exception e) {
                XLog.e("-----Error To startWaterMark");
                e.printStackTrace();
            }
        } else {
            try {
                Method method = Camera.class.getMethod("SetWatermark", String.class, Integer.TYPE);
                // The text is appended after a fixed prefix, so text "ABC" becomes
                // "0,0,0,0,60,ABC"; size goes as the second argument.
                String sparam = "0,0,0,0,60," + text;
                method.invoke(baseCamera.getCamera(), sparam, size);
            } catch (Exception e) {
                XLog.d("setWaterMark -------> not have startWaterMark method!!!");
            }
        }
    }

    @Override
    public void stopWaterMark(BaseCamera baseCamera) {
        XLog.i("----- To stopWaterMark");
        if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
            try {
                Method method = Camera.class.getMethod("awCamStopWaterMark");
                method.invoke(baseCamera.getCamera());
            } catch (Exception e) {
                XLog.e("-----Error To stopWaterMark");
                e.printStackTrace();
            }
        } else {
            setWaterMark(baseCamera, "TEST", 0);
        }
    }

    /**
     * The file path is fixed before capture. The JPEG bytes from the callback are written by
     * savePicture and the result goes to mListener. An exception from takePicture itself is
     * reported as a failure.
     */
    public void takePictureAsync() {
        final String path = getPictureFile(mBaseCamera.getCamerType());
        try {
            mBaseCamera.getCamera().takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] picdata, Camera camera) {
                    boolean succ = savePicture(path, picdata);
                    if (succ) {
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
            e.printStackTrace();
            if (mListener != null) {
                mListener.onTakePictureFailed();
            }
        }
    }

    /**
     * Creates missing parent directories, then writes all bytes. Returns false when opening or
     * writing throws; a failure while closing is only logged and still returns true.
     */
    public static boolean savePicture(String path, byte[] picdata) {
        Log.d("tt", "----savePicture--- ");
        File objFile = new File(path);
        File objParFile = objFile.getParentFile();
        if (!objParFile.exists()) {
            objParFile.mkdirs();
        }
        boolean isSaveSuccess = true;
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(objFile);
            outputStream.write(picdata);
            Log.d("tt", "-----Take Picture OK----");
        } catch (FileNotFoundException e) {
            isSaveSuccess = false;
            Log.d("tt", "-----Fail To Take Picture For FileNotFoundException----");
            e.printStackTrace();
        } catch (IOException e) {
            isSaveSuccess = false;
            Log.d("tt", "-----Fail To Take Picture For IOException----");
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    Log.d("tt", "-----Take Picture OK----finish");
                } catch (IOException e) {
                    Log.d("tt", "-----Fail To Take Picture For IOException----" + e);
                    e.printStackTrace();
                }
            }
        }
        return isSaveSuccess;
    }

    /**
     * Despite its name, the capture runs on an RxJava io thread and the three callbacks are empty.
     * The picture path is set both through awCamSetPicturePath and the picture-path parameter, so
     * the camera is expected to write the file itself.
     */
    public void takePictureSync() {
        final String path = getPictureFile(mBaseCamera.getCamerType());
        Camera.ShutterCallback sc = new Camera.ShutterCallback() {//快门按下的回调
            public void onShutter() {

            }
        };
        Camera.PictureCallback raw = new Camera.PictureCallback() {      //原始数据的回调
            public void onPictureTaken(byte[] data, Camera c) {
            }
        };
        Camera.PictureCallback jpeg = new Camera.PictureCallback() {         //jpeg文件的回调

            public void onPictureTaken(byte[] data, Camera c) {
            }
        };
        // Flowable.just emits one item, and observeOn(Schedulers.io()) moves accept onto an io
        // thread, so the reflective calls and the capture leave the calling thread.
        Flowable.just("takePictureAsync")
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (mBaseCamera.getCamera() != null) {
                            setPictureFile(mBaseCamera, path);
                            setPictureParams(mBaseCamera, path);
                            try {
                                mBaseCamera.getCamera().takePicture(sc, raw, jpeg);
                                // Success is reported only if the file already exists right after
                                // takePicture returns; if not, the listener gets no callback at
                                // all.
                                File objFile = new File(path);
                                if (mListener != null && objFile.exists()) {
                                    mListener.onTakePictureSuccess();
                                }
                            } catch (Exception e) {
                                XLog.e("-----Error To takePictureAsync-------");
                                e.printStackTrace();
                                if (mListener != null) {
                                    mListener.onTakePictureFailed();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Ensures the photo directory from the preferences exists, then sets picture size (photo width
     * by height), picture-path and picture-watermark, and applies them to the camera at once.
     */
    public void setPictureParams(BaseCamera cameraDevice, String path) {
        String resolution = cameraDevice.getCameraPhotoWH()[0] + "x" + cameraDevice.getCameraPhotoWH()[1];
        XLog.i("setPictureParams -- size: " + resolution + "," + path);
        File file = new File(DVRPreference.getInstance().getPhotoPath());
        if (!file.exists()) {
            XLog.i("setPicturePath:" + file.getName() + " no exists and create.");
            file.mkdirs();
        }
        Camera.Parameters parameters = cameraDevice.getCamera().getParameters();
        parameters.setPictureSize(cameraDevice.getCameraPhotoWH()[0], cameraDevice.getCameraPhotoWH()[1]);
        parameters.set("picture-path", path);
        parameters.set("picture-watermark", "true");
        cameraDevice.getCamera().setParameters(parameters);
    }

    /**
     * Creates the parent directory of the target path if needed, then passes the path to the
     * native awCamSetPicturePath; any error, including a missing method, is logged only.
     */
    private void setPictureFile(BaseCamera baseCamera, String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                XLog.i("setPicturePath:" + path + " no exists and create.");
                parent.mkdirs();
            }
            Method method = Camera.class.getMethod("awCamSetPicturePath", String.class);
            method.invoke(baseCamera.getCamera(), path);
        } catch (Exception e) {
            XLog.e("-----Error To awCamSetPicturePath", e);
        }
    }

    // 设置双摄像头的预览排列方式
    public boolean awCamSetPreviewType(BaseCamera cameraDevice, int previewType) {
        // Returns false only when the camera is null; a failing reflective call is logged and the
        // method still returns true.
        boolean result = false;
        XLog.d("awCamSetPreviewType mode" + previewType);
        if (cameraDevice.getCamera() == null) {
            return result;
        }
        try {
            Method method = Camera.class.getMethod("awCamSetPreviewType", Integer.TYPE);
            method.invoke(cameraDevice.getCamera(), previewType);
        } catch (Exception e) {
            XLog.e("-----Error To awCamSetPreviewType");
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isRecording() {
        return mBaseCamera.isRecording();
    }

}
