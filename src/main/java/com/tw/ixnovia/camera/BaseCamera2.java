/*
 * Wraps one Camera2 device behind an abstract base class. initCamera2 fetches the CameraManager
 * and starts a handler thread, openCameraDevice blocks until the device state callback fires, and
 * a createPreviewSession variant builds a session whose repeating request feeds a SurfaceTexture,
 * a YUV ImageReader and any extra surfaces passed in. Each frame from that reader is repacked as
 * NV21 and handed to the registered YUV listeners. takePicture sets a flag so the next frame
 * processed is also encoded as JPEG, written to a file and reported to a one-shot listener.
 * Subclasses supply openCamera, previewMax and the request settings, and release tears everything
 * down.
 */
package com.tw.ixnovia.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.tw.ixnovia.callback.YuvDataCallbackListener;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera2 API 基础类
 * 支持预览和拍照功能
 */
public abstract class BaseCamera2 {

    /**
     * Receives the result of takePicture. onPictureTaken gets the JPEG bytes that were also
     * written to the requested path. onPictureFailed is called when a capture is already running,
     * when the camera is not ready, or when the file could not be written.
     */
    public interface OnPictureTakenListener {
        void onPictureTaken(byte[] pictureData);
        void onPictureFailed();
    }

    protected CameraDevice mCameraDevice;
    protected CameraCaptureSession mCaptureSession;
    protected CameraManager mCameraManager;
    protected String mCameraId;

    /**
     * Wraps the caller's SurfaceTexture. Each new session releases the old one before creating its
     * own.
     */
    protected Surface mPreviewSurface;
    /**
     * Created lazily at the preview size on the first session and kept across sessions until
     * release. It is both the frame source for the YUV listeners and the only target of photo
     * captures, so a later change to the preview size does not resize it.
     */
    protected ImageReader mPreviewImageReader;
    /**
     * Closed and cleared in release when set; nothing in this class creates it.
     */
    protected ImageReader mPhotoImageReader;

    /**
     * The device, session, capture and image-available callbacks are all delivered on this thread
     * through mCameraHandler.
     */
    protected HandlerThread mCameraThread;
    protected Handler mCameraHandler;

    /**
     * Changed only through setPreviewing and setRecording; the session code in this class does not
     * update them.
     */
    protected boolean isPreviewing = false;
    protected boolean isRecording = false;
    /**
     * When non-null, JPEG encoding, file writing and the photo callback run on this executor
     * instead of on the camera thread.
     */
    public ExecutorService mPhotoSaveExecutor;
    /**
     * Set by takePicture and cleared once the photo path finishes or fails, so overlapping
     * requests are rejected.
     */
    private final AtomicBoolean mPhotoInProgress = new AtomicBoolean(false);
    /**
     * Volatile because it is set on the caller's thread and read and cleared on the camera thread
     * in the image listener. The volatile write also publishes the pending path and listener
     * stored just before it.
     */
    private volatile boolean mWaitingForPhoto = false;
    /**
     * Targets of the repeating request. updateRepeatingSurfaces rebuilds this list for every
     * session.
     */
    private final List<Surface> mRepeatingSurfaces = new ArrayList<>();
    /**
     * True when extra surfaces were supplied, which switches the repeating request from
     * TEMPLATE_PREVIEW to TEMPLATE_RECORD.
     */
    private boolean mUseRecordTemplate = false;
    /**
     * Pending photo state. takePicture sets these and handlePhotoFrame reads and clears them.
     */
    private String mPendingPhotoPath;
    private OnPictureTakenListener mPendingPhotoListener;
    /**
     * Replaced on each openCameraDevice call and counted down by whichever of the three state
     * callbacks fires first.
     */
    private CountDownLatch mCameraOpenLatch;

    /**
     * Preview size, 1280x720 by default. It sets the SurfaceTexture buffer size and the
     * ImageReader size, so it must be set before the first session is created.
     */
    protected int mCameraPreViewWidth = 1280;
    protected int mCameraPreViewHeight = 720;
    protected int mCameraRecordWidth = 1280;
    protected int mCameraRecordHeight = 720;

    protected int mCameraPhotoWidth = 1280;
    protected int mCameraPhotoHeight = 720;
    /**
     * Photo size used during recording. It is only exposed through getCameraPhotoWH_Recording.
     */
    protected int mCameraPhotoWidth_recording = 1280;
    protected int mCameraPhotoHeight_recording = 720;

    protected int mPreviewFps = 25;
    /**
     * 4 * 1000 * 1000 = 4,000,000, returned unchanged by getBitRate.
     */
    protected int mVideoBitRate = 4 * 1000 * 1000;

    /**
     * Stays -1 unless a subclass assigns it; returned by getCamerType.
     */
    protected int CameraType = -1;

    public CameraListener mListener;

    /**
     * Returns the integer mIndex, not the string mCameraId passed to CameraManager.
     */
    public int getCameraId() {
        return mIndex;
    }
    protected int mIndex = 0;
    /**
     * Fixed direction codes 1 to 4 (front, back, left, right), exposed through the getters below.
     */
    protected int camera_direct_front = 1;// 前
    protected int camera_direct_back = 2;// 后
    protected int camera_direct_left = 3;// 左
    protected int camera_direct_right = 4;// 右
    public int getCamera_direct_front() {
        return camera_direct_front;
    }
    public int getCamera_direct_back() {
        return camera_direct_back;
    }
    public int getCamera_direct_left() {
        return camera_direct_left;
    }

    public int getCamera_direct_right() {
        return camera_direct_right;
    }
    public int getPreviewFps() {
        return mPreviewFps;
    }

    public int getBitRate() {
        return mVideoBitRate;
    }

    /**
     * Builds a fresh {width, height} array on each call, so a caller that edits the array does not
     * change the fields.
     */
    public int[] getCameraRecordWH() {
        int[] vWidthHeight = new int[2];
        vWidthHeight[0] = mCameraRecordWidth;
        vWidthHeight[1] = mCameraRecordHeight;
        return vWidthHeight;
    }

    public int[] getCameraPreViewWH() {
        int[] vWidthHeight = new int[2];
        vWidthHeight[0] = mCameraPreViewWidth;
        vWidthHeight[1] = mCameraPreViewHeight;
        return vWidthHeight;
    }

    public int[] getCameraPhotoWH() {
        int[] vWidthHeight = new int[2];
        vWidthHeight[0] = mCameraPhotoWidth;
        vWidthHeight[1] = mCameraPhotoHeight;
        return vWidthHeight;
    }

    public int[] getCameraPhotoWH_Recording() {
        int[] vWidthHeight = new int[2];
        vWidthHeight[0] = mCameraPhotoWidth_recording;
        vWidthHeight[1] = mCameraPhotoHeight_recording;
        return vWidthHeight;
    }

    /**
     * Reads the rate from Utils, so it can differ from mPreviewFps returned by getPreviewFps.
     */
    public int getFrameRate() {
        return Utils.getPreviewFps();
    }

    /**
     * 初始化Camera2相关组件
     */
    protected void initCamera2(Context context) {
        // Must run before openCameraDevice. Without it mCameraManager is null and the open returns
        // false at once.
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        startCameraThread();
    }

    /**
     * 启动相机后台线程
     */
    private void startCameraThread() {
        // Does nothing if the thread already exists, so repeated initCamera2 calls share one
        // thread.
        if (mCameraThread == null) {
            mCameraThread = new HandlerThread("Camera2Thread");
            mCameraThread.start();
            mCameraHandler = new Handler(mCameraThread.getLooper());
        }
    }

    /**
     * 停止相机后台线程
     */
    private void stopCameraThread() {
        if (mCameraThread != null) {
            // quitSafely lets messages already queued run before the looper exits, and join waits
            // for the thread to end. If join is interrupted, the fields are still cleared.
            mCameraThread.quitSafely();
            try {
                mCameraThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCameraThread = null;
            mCameraHandler = null;
        }
    }
    /**
     * 打开相机设备
     */
    protected boolean openCameraDevice(String cameraId) {
        // Turns the asynchronous openCamera call into a blocking one with a boolean result. It
        // must not be called on the camera thread: the await would block the thread that delivers
        // onOpened, and the call would then time out.
        if (mCameraManager == null) {
            XLog.e("CameraManager未初始化");
            return false;
        }
        try {
            mCameraOpenLatch = new CountDownLatch(1);

            XLog.i("尝试打开相机: " + cameraId);
            mCameraManager.openCamera(cameraId, mStateCallback, mCameraHandler);
            // Waits up to 2500 ms. A timeout returns false even though the device may still open
            // later and set mCameraDevice.
            boolean opened = mCameraOpenLatch.await(2500, TimeUnit.MILLISECONDS);
            if (!opened) {
                XLog.e("打开相机超时");
                return false;
            }

            // The latch is released by failures too, so success is decided by whether onOpened
            // left a device here. onDisconnected and onError set it to null.
            return mCameraDevice != null;
        } catch (CameraAccessException e) {
            XLog.e("打开相机失败: " + e.getMessage());
            return false;
        } catch (InterruptedException e) {
            XLog.e("等待相机打开被中断");
            return false;
        }
    }


    /**
     * 相机设备状态回调
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Stores the device before counting down, so the waiting openCameraDevice sees it when
            // it wakes.
            mCameraDevice = camera;
            XLog.i("相机设备已打开: " + camera.getId());
            if (mCameraOpenLatch != null) {
                mCameraOpenLatch.countDown();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            XLog.e("相机设备断开连接");
            // Closes the device and releases any waiting opener immediately with a false result,
            // instead of letting it wait out the 2.5 s timeout.
            camera.close();
            mCameraDevice = null;
            if (mCameraOpenLatch != null) {
                mCameraOpenLatch.countDown();
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            XLog.e("相机设备错误: " + error);
            camera.close();
            mCameraDevice = null;
            if (mCameraOpenLatch != null) {
                mCameraOpenLatch.countDown();
            }
        }
    };

    /**
     * 创建预览 Session
     */
    public void createPreviewSession(SurfaceTexture surfaceTexture) {
        // Passing null extras gives two outputs (texture and reader) and the preview template.
        createPreviewSession(surfaceTexture, null);
    }

    /**
     * 创建预览 Session，并支持录制阶段传入额外输出 Surface
     */
    public void createPreviewSession(SurfaceTexture surfaceTexture, List<Surface> extraSurfaces) {
        if (mCameraDevice == null) {
            XLog.e("相机设备为空，无法创建预览会话");
            return;
        }

        if (surfaceTexture == null) {
            XLog.e("SurfaceTexture为空");
            return;
        }

        // Tears down the previous session and surface before building new ones. Each session gets
        // a fresh Surface around the texture.
        closeCaptureSession();
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        // Sets the buffer size so the camera outputs frames at the preview size into the texture.
        surfaceTexture.setDefaultBufferSize(mCameraPreViewWidth, mCameraPreViewHeight);
        mPreviewSurface = new Surface(surfaceTexture);

        List<Surface> outputs = new ArrayList<>();
        outputs.add(mPreviewSurface);

        // maxImages is 2. Together with acquireLatestImage and the close in the listener, this
        // keeps at most two frames held.
        if (mPreviewImageReader == null) {
            mPreviewImageReader = ImageReader.newInstance(
                    mCameraPreViewWidth,
                    mCameraPreViewHeight,
                    ImageFormat.YUV_420_888,
                    2
            );
            mPreviewImageReader.setOnImageAvailableListener(mOnPreviewImageAvailableListener, mCameraHandler);
        }

        outputs.add(mPreviewImageReader.getSurface());
        if (extraSurfaces != null) {
            outputs.addAll(extraSurfaces);
        }
        // Must run after mPreviewSurface and the reader are set, because it copies both into the
        // repeating list and chooses the template.
        updateRepeatingSurfaces(extraSurfaces);

        try {
            // Returns before the session exists. onConfigured runs later on the camera thread and
            // starts the repeating request. On configuration failure only a log is written, and
            // mCaptureSession stays null from the earlier close.
            mCameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mCaptureSession = session;
                    XLog.i("预览会话配置成功");
                    startRepeatingPreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    XLog.e("预览会话配置失败");
                }
            }, mCameraHandler);
        } catch (CameraAccessException e) {
            XLog.e("创建预览会话失败: " + e.getMessage());
        }
    }
    /**
     * 启动预览
     */
    private void startRepeatingPreview() {
        if (mCaptureSession == null || mCameraDevice == null) {
            return;
        }
        try {
            // Uses TEMPLATE_RECORD when extra surfaces were given, otherwise TEMPLATE_PREVIEW.
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(
                    mUseRecordTemplate ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
            List<Surface> repeatingSurfaces = new ArrayList<>(mRepeatingSurfaces);
            // If the list is empty, falls back to the preview surface and the reader.
            if (repeatingSurfaces.isEmpty()) {
                if (mPreviewSurface != null) {
                    repeatingSurfaces.add(mPreviewSurface);
                }
                if (mPreviewImageReader != null) {
                    repeatingSurfaces.add(mPreviewImageReader.getSurface());
                }
            }
            for (Surface surface : repeatingSurfaces) {
                builder.addTarget(surface);
            }
            // The subclass hook runs after the targets are added, on every start of the repeating
            // request, so its settings apply to each session.
            setupPreviewRequest(builder);
            mCaptureSession.setRepeatingRequest(builder.build(), mCaptureCallback, mCameraHandler);
            XLog.i((mUseRecordTemplate ? "录制" : "预览") + "请求已启动, targets=" + repeatingSurfaces.size());
        } catch (CameraAccessException e) {
            XLog.e("启动预览失败: " + e.getMessage());
        }
    }

    /**
     * Closes only the session and the texture surface. The device and the ImageReader stay open
     * for a later session.
     */
    public void stopPreviewSession() {
        closeCaptureSession();
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
    }

    /**
     * 同步创建预览会话，在超时时间内等待会话配置完成。
     */
    public boolean createPreviewSessionSync(SurfaceTexture surfaceTexture, List<Surface> extraSurfaces, long timeoutMs) {
        // Same setup as createPreviewSession, but it blocks until configuration finishes, fails,
        // or times out. Like openCameraDevice, it must not be called on the camera thread.
        if (mCameraDevice == null) {
            XLog.e("相机设备为空，无法创建预览会话");
            return false;
        }
        if (surfaceTexture == null) {
            XLog.e("SurfaceTexture为空");
            return false;
        }

        closeCaptureSession();
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }

        surfaceTexture.setDefaultBufferSize(mCameraPreViewWidth, mCameraPreViewHeight);
        mPreviewSurface = new Surface(surfaceTexture);

        List<Surface> outputs = new ArrayList<>();
        outputs.add(mPreviewSurface);

        if (mPreviewImageReader == null) {
            mPreviewImageReader = ImageReader.newInstance(
                    mCameraPreViewWidth,
                    mCameraPreViewHeight,
                    ImageFormat.YUV_420_888,
                    2
            );
            mPreviewImageReader.setOnImageAvailableListener(mOnPreviewImageAvailableListener, mCameraHandler);
        }

        outputs.add(mPreviewImageReader.getSurface());
        if (extraSurfaces != null) {
            outputs.addAll(extraSurfaces);
        }
        updateRepeatingSurfaces(extraSurfaces);

        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand its result to this method. The
        // latch countDown/await pair makes the write visible to the waiting thread.
        boolean[] configured = new boolean[] { false };
        try {
            mCameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mCaptureSession = session;
                    configured[0] = true;
                    // The repeating request is submitted before the latch is released, so a true
                    // return means the repeating request has already been sent.
                    startRepeatingPreview();
                    latch.countDown();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    XLog.e("同步预览会话配置失败");
                    mCaptureSession = null;
                    latch.countDown();
                }
            }, mCameraHandler);

            boolean completed = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            // On timeout false is returned, but the pending configuration is not cancelled and may
            // still set mCaptureSession afterwards.
            if (!completed) {
                XLog.e("同步预览会话配置超时");
                return false;
            }
            return configured[0];
        } catch (CameraAccessException e) {
            XLog.e("创建预览会话失败: " + e.getMessage());
            return false;
        } catch (InterruptedException e) {
            XLog.e("等待会话配置被中断");
            return false;
        }
    }

    /**
     * Drops any extra surfaces, which sets mUseRecordTemplate back to false and returns to the
     * two-target preview request.
     */
    public boolean restartPreviewOnlySessionSync(SurfaceTexture surfaceTexture, long timeoutMs) {
        return createPreviewSessionSync(surfaceTexture, null, timeoutMs);
    }

    /**
     * Example: one encoder surface gives three targets (texture, reader, encoder) and
     * TEMPLATE_RECORD. A null or empty list gives two targets and TEMPLATE_PREVIEW.
     */
    private void updateRepeatingSurfaces(List<Surface> extraSurfaces) {
        mRepeatingSurfaces.clear();
        if (mPreviewSurface != null) {
            mRepeatingSurfaces.add(mPreviewSurface);
        }
        if (mPreviewImageReader != null) {
            mRepeatingSurfaces.add(mPreviewImageReader.getSurface());
        }
        if (extraSurfaces != null) {
            mRepeatingSurfaces.addAll(extraSurfaces);
        }
        mUseRecordTemplate = extraSurfaces != null && !extraSurfaces.isEmpty();
    }
    /**
     * 拍照
     */
    public void takePicture(String photoSavePath, OnPictureTakenListener listener) {
        // Only one caller can flip the flag from false to true. A second caller gets
        // onPictureFailed at once and leaves the first request's pending state untouched.
        if (!mPhotoInProgress.compareAndSet(false, true)) {
            XLog.e("拍照正在进行中，忽略重复请求");
            if (listener != null) {
                listener.onPictureFailed();
            }
            return;
        }

        // Clears the flag it just set, so a later takePicture can proceed once the camera is
        // ready.
        if (mCameraDevice == null || mCaptureSession == null || mPreviewSurface == null || mPreviewImageReader == null) {
            XLog.e("相机未就绪，无法拍照");
            if (listener != null) {
                listener.onPictureFailed();
            }
            mPhotoInProgress.set(false);
            return;
        }

        // The path and listener are stored before the volatile flag is set, so the camera thread
        // sees them once it reads the flag as true.
        mPendingPhotoPath = photoSavePath;
        mPendingPhotoListener = listener;
        mWaitingForPhoto = true;

        try {
            // 只使用预览ImageReader捕获YUV
            CaptureRequest.Builder builder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // The still capture targets only the preview reader, so the photo has the preview
            // size. The listener does not tell still frames from repeating ones: the photo is
            // whichever frame it processes next after the flag is set.
            builder.addTarget(mPreviewImageReader.getSurface());
            setupCaptureRequest(builder);

            // These callbacks only log. The photo result is delivered through the image listener
            // and handlePhotoFrame.
            mCaptureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                                CaptureRequest request,
                                                TotalCaptureResult result) {
                    XLog.i("拍照捕获完成");
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session,
                                             CaptureRequest request,
                                             CaptureFailure failure) {
                    XLog.e("拍照捕获失败: " + failure.getReason());
                }
            }, mCameraHandler);
        } catch (CameraAccessException e) {
            XLog.e("发送拍照请求失败: " + e.getMessage());
        }
    }

    /**
     * Runs on the camera thread. It takes the pending path and listener and clears them before
     * encoding, so a later takePicture can store new ones.
     */
    private void handlePhotoFrame(byte[] nv21, int width, int height) {
        final String photoPath = mPendingPhotoPath;
        final OnPictureTakenListener callback = mPendingPhotoListener;
        mPendingPhotoPath = null;
        mPendingPhotoListener = null;

        if (nv21 == null) {
            notifyTakePictureFailed(callback);
            return;
        }

        if (mPhotoSaveExecutor != null) {
            mPhotoSaveExecutor.execute(() -> {
                byte[] jpegData = nv21ToJpeg(nv21, width, height);
                boolean saved = saveJpeg(photoPath, jpegData);
                if (callback != null) {
                    if (saved) {
                        callback.onPictureTaken(jpegData);
                    } else {
                        callback.onPictureFailed();
                    }
                }
                // The flag is cleared only after the callback returns, so no new capture can start
                // while this one is still saving.
                mPhotoInProgress.set(false);
            });
        } else {
            byte[] jpegData = nv21ToJpeg(nv21, width, height);
            boolean saved = saveJpeg(photoPath, jpegData);
            if (callback != null) {
                if (saved) {
                    callback.onPictureTaken(jpegData);
                } else {
                    callback.onPictureFailed();
                }
            }
            mPhotoInProgress.set(false);
        }
    }

    /**
     * compareAndSet clears the flag even when the listener is null. The callback fires only if a
     * capture was actually in progress.
     */
    private void notifyTakePictureFailed(OnPictureTakenListener listener) {
        if (mPhotoInProgress.compareAndSet(true, false) && listener != null) {
            listener.onPictureFailed();
        }
    }

    /**
     * 子类实现具体的预览请求配置
     */
    protected abstract void setupPreviewRequest(CaptureRequest.Builder builder);
    /**
     * Applied to the single still-capture request in takePicture; setupPreviewRequest is applied
     * to every repeating request.
     */
    protected abstract void setupCaptureRequest(CaptureRequest.Builder builder);

    /**
     * ImageReader帧回调
     */
    private final ImageReader.OnImageAvailableListener mOnPreviewImageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // acquireLatestImage drops older queued frames and keeps the newest. It
                    // returns null when nothing is queued.
                    Image image = reader.acquireLatestImage();
                    if (image == null) {
                        return;
                    }
                    try {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        byte[] yuvData = imageToYuvByteArray(image);
                        if (yuvData != null) {
                            // 若正在等待拍照帧，消费第一帧
                            if (mWaitingForPhoto) {
                                // Cleared before handling so exactly one frame becomes the photo.
                                mWaitingForPhoto = false;
                                handlePhotoFrame(yuvData, width, height);
                            }
                            if (listeners != null) {
                                for (YuvDataCallbackListener listener : listeners) {
                                    // The same array object goes to the photo path and to each
                                    // listener, and on the executor path the JPEG encoding may be
                                    // reading it at the same time.
                                    listener.getFrontPreviewData(yuvData);
                                }
                            }
                        }
                    } catch (IllegalStateException e) {
                        // Thrown when the reader is closed, for example during release, while a
                        // frame is being read.
                        XLog.e("YUV数据获取异常(ImageReader已关闭): " + e.getMessage());
                    } finally {
                        try {
                            // Closing returns the buffer to the reader. With maxImages of 2,
                            // images that are never closed would stop further frames from
                            // arriving.
                            image.close();
                        } catch (Exception closeEx) {
                            // 忽略关闭异常
                        }
                    }
                }
            };

    /**
     * 相机捕获回调
     */
    private final CameraCaptureSession.CaptureCallback mCaptureCallback =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                                CaptureRequest request,
                                                TotalCaptureResult result) {
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session,
                                           CaptureRequest request,
                                           CaptureFailure failure) {
                    XLog.e("捕获失败: " + failure.getReason());
                }
            };

    /**
     * Each step has its own try, so a failure in one still lets the others run, and the field is
     * cleared in every case.
     */
    private void closeCaptureSession() {
        if (mCaptureSession != null) {
            try {
                mCaptureSession.stopRepeating();
            } catch (Exception e) {
                XLog.e("停止重复请求异常: " + e.getMessage());
            }
            try {
                mCaptureSession.abortCaptures();
            } catch (Exception e) {
                XLog.e("中止捕获异常: " + e.getMessage());
            }
            try {
                mCaptureSession.close();
            } catch (Exception e) {
                XLog.e("关闭会话异常: " + e.getMessage());
            }
            mCaptureSession = null;
        }
    }

    /**
     * 将Image转换为NV21格式的byte数组
     */
    private byte[] imageToYuvByteArray(Image image) {
        // NV21 holds width*height Y bytes followed by interleaved V,U pairs at half resolution in
        // both directions. Example: 1280x720 gives ySize 921600 and an array of 1382400 bytes.
        Image.Plane[] planes = image.getPlanes();
        if (planes.length < 3) {
            return null;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        int ySize = width * height;

        byte[] nv21 = new byte[ySize + (ySize / 2)];

        // Y分量
        ByteBuffer yBuffer = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();

        if (yPixelStride == 1) {
            if (yRowStride == width) {
                // 完美对齐，直接整段读取
                yBuffer.get(nv21, 0, ySize);
            } else {
                // 逐行读取，跳过行尾填充
                for (int row = 0; row < height; row++) {
                    ((Buffer) yBuffer).position(row * yRowStride);
                    // Example: with rowStride 1344 and width 1280, row r is read from offset
                    // r*1344 and written at r*1280, skipping 64 padding bytes per row.
                    yBuffer.get(nv21, row * width, width);
                }
            }
        }

        // UV分量 (NV21)
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();

        int uRowStride = planes[1].getRowStride();
        int vRowStride = planes[2].getRowStride();
        int uPixelStride = planes[1].getPixelStride();
        int vPixelStride = planes[2].getPixelStride();

        int uvHeight = height / 2;
        int uvWidth = width / 2;
        int uvOffset = ySize;

        // V在前，U在后：V,U,V,U,V,U ...
        for (int row = 0; row < uvHeight; row++) {
            for (int col = 0; col < uvWidth; col++) {
                // Each chroma row fills width bytes (uvWidth pairs of 2). Example for width 1280,
                // row 2, col 3: vIndex = 921600 + 2560 + 6 = 924166 and uIndex = 924167.
                int vIndex = uvOffset + row * width + col * 2;
                int uIndex = vIndex + 1;

                // Absolute get() with rowStride and pixelStride reads the right sample whether
                // chroma is planar (pixelStride 1) or interleaved (pixelStride 2), and does not
                // move the buffer position.
                nv21[vIndex] = vBuffer.get(row * vRowStride + col * vPixelStride);
                nv21[uIndex] = uBuffer.get(row * uRowStride + col * uPixelStride);
            }
        }

        return nv21;
    }

    /**
     * Creates missing parent directories and overwrites any existing file. If the directory still
     * does not exist, FileOutputStream throws an IOException and false is returned.
     */
    private boolean saveJpeg(String path, byte[] jpegData) {
        if (path == null || jpegData == null) {
            return false;
        }

        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(jpegData);
            fos.flush();
            XLog.i("照片已保存: " + path + ", 大小: " + jpegData.length);
            return true;
        } catch (IOException e) {
            XLog.e("保存照片失败: " + e.getMessage());
            return false;
        }
    }

    private byte[] nv21ToJpeg(byte[] nv21, int w, int h) {
        if (nv21 == null) {
            return null;
        }
        // Null strides tell YuvImage the rows are tightly packed, which matches the array built by
        // imageToYuvByteArray. The JPEG covers the full frame at quality 95.
        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, w, h, null);
        Rect rect = new Rect(0, 0, w, h);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(rect, 95, baos);
        byte[] jpegData = baos.toByteArray();

        try {
            baos.close();
        } catch (IOException ignored) {
        }
        return jpegData;
    }

    /**
     * 释放相机资源
     */
    public void release() {
        // Order matters: the session closes before the device, and the thread is joined before the
        // readers close, so no image callback is left to run against a closed reader.
        // startCameraThread is reached only through initCamera2, so reuse after release needs
        // initCamera2 again.
        XLog.i("释放BaseCamera2资源");
        closeCaptureSession();
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        stopCameraThread();
        if (mPreviewImageReader != null) {
            mPreviewImageReader.close();
            mPreviewImageReader = null;
        }
        if (mPhotoImageReader != null) {
            mPhotoImageReader.close();
            mPhotoImageReader = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        mRepeatingSurfaces.clear();
        mUseRecordTemplate = false;
    }

    public CameraDevice getCameraDevice() {
        // Null before a successful open, after a disconnect or error, and after release.
        return mCameraDevice;
    }

    /**
     * 获取当前相机类型
     *
     * @return 当前相机类型
     */
    public int getCamerType() {
        return CameraType;
    }

    /**
     * 设置相机事件监听器
     *
     * @param listener 相机事件监听器
     */
    public void setCameraListener(CameraListener listener) {
        mListener = listener;
    }

    /**
     * 打开当前配置的相机设备。
     */
    public abstract boolean openCamera();

    /**
     * CopyOnWriteArrayList lets the camera thread iterate while other threads add or remove
     * listeners without a ConcurrentModificationException.
     */
    private List<YuvDataCallbackListener> listeners = new CopyOnWriteArrayList<>();

    public List<YuvDataCallbackListener> getListeners() {
        // Returns the live list, not a copy.
        return listeners;
    }

    public void addYuvDataCallbackListener(YuvDataCallbackListener listener) {
        // Duplicates are kept, so a listener added twice receives each frame twice.
        this.listeners.add(listener);
    }
    public void removeYuvDataCallbackListener(YuvDataCallbackListener listener) {
        // remove drops only the first matching entry.
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }
    public boolean isRecording() {
        return isRecording;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    /**
     * Implemented by subclasses; this class does not call it.
     */
    public abstract boolean previewMax(int index);
    public void setRecording(boolean recording) {
        // Only stores the value; no session or request is changed here.
        isRecording = recording;
    }

    public void setPreviewing(boolean previewing) {
        isPreviewing = previewing;
    }

}
