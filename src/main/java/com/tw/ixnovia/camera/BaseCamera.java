/*
 * Abstract base for the camera variants: subclasses fill in the sizes, frame rate, bit rate,
 * camera index and direction codes below from their openCamera and build Camera.Parameters from
 * them, while this class keeps the getters, release of up to five Camera handles, reflective calls
 * to vendor Camera methods, and a YUV frame channel over an Android MemoryFile. That channel needs
 * a fixed order: getYuvFileDescriptor creates the file and its descriptor, startYuvReadShareBuffer
 * then polls it on a handler thread every 20 ms and hands each frame to the registered listeners,
 * and stopYuvReadShareBuffer ends polling before the file is closed.
 */
package com.tw.ixnovia.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MemoryFile;
import android.os.Message;

import com.tw.ixnovia.callback.YuvDataCallbackListener;
import com.tw.ixnovia.service.DVRService;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseCamera {
    private static final String TAG = "BaseCamera";
    public CameraListener mListener;
    /**
     * A single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public ExecutorService mPhotoSaveExecutor = Executors.newSingleThreadExecutor();
    protected Camera mCamera;
    protected boolean isPreviewing = false;
    protected boolean isRecording = false;
    /**
     * Defaults until a subclass's openCamera overwrites them; the size getters below wrap these in
     * a new array on each call, so writing to a returned array leaves the fields unchanged.
     */
    protected int mCameraPreViewWidth = 1280;
    protected int mCameraPreViewHeight = 720;
    protected int mCameraRecordWidth = 1280;
    protected int mCameraRecordHeight = 720;
    protected int mCameraPhotoWidth = 1280;
    protected int mCameraPhotoHeight = 720;
    protected int mCameraPhotoWidth_recording = 1280;
    protected int mCameraPhotoHeight_recording = 720;
    protected int mPreviewFps = 25;
    protected int mVideoBitRate = 4000000;
    /**
     * Stays -1 until a subclass assigns it.
     */
    protected int CameraType = -1;   //1:t527 双摄像头，2:t527 四摄像头, 3:t527 六摄像头
    //6.t100单摄像头 7t100多摄像头
    protected int mIndex = 0;
    /**
     * Direction codes with defaults 1 to 4; subclasses may reassign them and pass them into
     * Camera.Parameters and, through previewMax, into setPreviewMax.
     */
    protected int camera_direct_front = 1;
    protected int camera_direct_back = 2;
    protected int camera_direct_left = 3;
    protected int camera_direct_right = 4;
    //yuv数据集合
    private List<YuvDataCallbackListener> listeners = new CopyOnWriteArrayList<>();
    private int mAudioSource = MediaRecorder.AudioSource.MIC;// 音频源设备
    private int mAudioChannel = 1;// 音频声道数
    private int mAudioSampleRate = 16000;// 音频采样率
    protected Camera.Parameters parameters;
    /**
     * Extra handles that release stops and frees before mCamera, but only while mCamera is
     * non-null.
     */
    protected Camera Camera0;
    protected Camera Camera1;
    protected Camera Camera2;
    protected Camera Camera3;

    /**
     * Yuv 共享内存相关变量 数据格式：｛0-19字节为读写标志,0：可读 １：可写｝，｛20字节以后为yuv数据｝
     */
    private static final int ShareBufferCanRead = 0;
    private static final int ShareBufferCanWrite = 1;
    /**
     * Header length: frame data starts at this byte and the file is this much larger than one
     * frame, while only byte 0 is checked or written as the flag.
     */
    private static final int mYuvShareBufferOffset = 20;
    /**
     * Message codes for ShareBufferHandler: one poll step, and the delayed close posted by
     * stopYuvReadShareBuffer.
     */
    private static final int MSG_READ_BUFFER_YUV = 2;
    private static final int MSG_CLOSE_BUFFER_YUV = 3;

    private ShareBufferHandler mShareBufferHandler;
    private MemoryFile mYuvMemoryFile;
    /**
     * Cached once created; while non-null, getYuvFileDescriptor returns it without recomputing the
     * frame length, so new width or height values are ignored until stop closes the file.
     */
    private FileDescriptor mYuvMemoryFileDescriptor = null;
    private byte[] mYuvShareBuffer;//yuv 临时数组
    private byte[] mYuvShareOffset;//标志offset 临时数组
    /**
     * True from start until stop; read messages arriving while false are dropped by the handler,
     * and a start while true returns at once.
     */
    private boolean isYuvLooper = false;//是否循环读取yuv数据
    /**
     * One frame at 1.5 bytes per pixel, as set by getYuvFileDescriptor; 0 until then.
     */
    private int mYuvShareBufferMemLen = 0;

    public int getCameraId() {
        return mIndex;
    }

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

    public int[] getCameraRecordWH() {
        return new int[]{mCameraRecordWidth, mCameraRecordHeight};
    }

    public int[] getCameraPreViewWH() {
        return new int[]{mCameraPreViewWidth, mCameraPreViewHeight};
    }

    public int[] getCameraPhotoWH() {
        return new int[]{mCameraPhotoWidth, mCameraPhotoHeight};
    }

    public int[] getCameraPhotoWH_Recording() {
        return new int[]{mCameraPhotoWidth_recording, mCameraPhotoHeight_recording};
    }

    /**
     * Reads Utils.getPreviewFps() at each call rather than returning mPreviewFps.
     */
    public int getFrameRate() {
        return Utils.getPreviewFps();
    }

    /**
     * Subclasses return true only when mCamera ends up non-null.
     */
    public abstract boolean openCamera();

    /**
     * Subclass versions read from mCamera, so openCamera must have succeeded first.
     */
    public abstract Camera.Parameters getParameters();

    /**
     * Everything is gated on mCamera: the extra handles go first, then the main one, and each is
     * nulled so a repeat call does nothing.
     */
    public void release() {
        XLog.i("releaseCamera");
        if (mCamera != null) {
            if (Camera0 != null) {
                Camera0.stopPreview();//停止预览，释放摄像头资源
                Camera0.release();
                Camera0 = null;
            }
            if (Camera1 != null) {
                Camera1.stopPreview();//停止预览，释放摄像头资源
                Camera1.release();
                Camera1 = null;
            }
            if (Camera2 != null) {
                Camera2.stopPreview();//停止预览，释放摄像头资源
                Camera2.release();
                Camera2 = null;
            }
            if (Camera3 != null) {
                Camera3.stopPreview();//停止预览，释放摄像头资源
                Camera3.release();
                Camera3 = null;
            }
            mCamera.stopPreview();//停止预览，释放摄像头资源
            mCamera.release();
            mCamera = null;
        }
    }

    public void setCameraListener(CameraListener listener) {
        mListener = listener;
    }

    public List<YuvDataCallbackListener> getListeners() {
        return listeners;
    }

    /**
     * Appends without a duplicate check, so a listener added twice is called twice per poll; the
     * copy-on-write list lets the poll thread iterate while other threads add or remove.
     */
    public void addYuvDataCallbackListener(YuvDataCallbackListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a single occurrence of the listener; an absent one is ignored.
     */
    public void removeYuvDataCallbackListener(YuvDataCallbackListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public Camera getCamera() {
        return this.mCamera;
    }

    public int getCamerType() {
        return CameraType;
    }

    public int getAudioSource() {
        return mAudioSource;
    }

    public int getAudioChannel() {
        return mAudioChannel;
    }

    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    /**
     * Calls a four-int Camera.open(cameraId, armMode, width, height) looked up by reflection at
     * run time; returns null during sleep start or when the lookup or call throws, which is only
     * logged.
     */
    protected static Camera open(int cameraId, int armMode, int width, int height) {
        Camera camera = null;
        try {
            XLog.i("open Camera:" + cameraId);
            if (DVRService.isSleepStart) {
                return null;
            }
            Class<?> camClass = Class.forName("android.hardware.Camera");
            Method camOpen = camClass.getMethod("open", int.class, int.class, int.class, int.class);
            // The receiver here is null, which reflection allows when the target method is static.
            camera = (Camera) camOpen.invoke(camera, cameraId, armMode, width, height);

        } catch (Exception e) {
            XLog.e("-----Error To open");
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * Returns false only when no camera is open; a failed reflective call to awCamSetPreviewMax is
     * logged and still returns true.
     */
    public boolean setPreviewMax(int index) {
        if (getCamera() == null) {
            return false;
        }
        try {
            Class<?> camClass = Class.forName("android.hardware.Camera");
            Method camSetPreviewMax = camClass.getMethod("awCamSetPreviewMax", int.class);
            camSetPreviewMax.invoke(getCamera(), index);
        } catch (Exception e) {
            XLog.e("-----Error To awCamSetPreviewMax");
            e.printStackTrace();
        }
        return true;
    }

    public abstract boolean previewMax(int index);

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public void setPreviewing(boolean previewing) {
        isPreviewing = previewing;
    }

    /**
     * 获取yuv 数据存储的文件描述符
     */
    @SuppressLint("DiscouragedPrivateApi")
    public FileDescriptor getYuvFileDescriptor(Context context, int width, int height) {
        // Once a descriptor exists, later calls return it unchanged whatever width and height they
        // pass.
        if (mYuvMemoryFileDescriptor != null) {
            return mYuvMemoryFileDescriptor;
        }
        // Example: 1280 x 720 gives 921600 * 3 / 2 = 1382400 bytes, and the file gets 20 more,
        // 1382420; a zero width or height skips creation and returns null.
        mYuvShareBufferMemLen = width * height * 3 / 2;
        if (mYuvMemoryFile == null && mYuvShareBufferMemLen > 0) {
            XLog.d("new mYuvMemoryFile()");
            try {
                mYuvMemoryFile = new MemoryFile(context.getPackageName(), mYuvShareBufferMemLen + mYuvShareBufferOffset);
                // The descriptor comes from MemoryFile's non-public getFileDescriptor; if this
                // throws, the file stays created but the method returns null.
                @SuppressLint("BlockedPrivateApi") Method getFileDescriptorMethod = mYuvMemoryFile.getClass().getDeclaredMethod("getFileDescriptor");
                if (getFileDescriptorMethod != null) {
                    mYuvMemoryFileDescriptor = (FileDescriptor) getFileDescriptorMethod.invoke(mYuvMemoryFile);
                } else {
                    XLog.e("err:getFileDescriptorMethod is null");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mYuvMemoryFileDescriptor;
    }

    public int getYuvShareBufferMemLen() {
        return mYuvShareBufferMemLen;
    }

    public int getYuvShareBufferOffset() {
        return mYuvShareBufferOffset;
    }

    /**
     * Needs getYuvFileDescriptor first: it writes to mYuvMemoryFile and sizes the frame array from
     * mYuvShareBufferMemLen, so a null file or zero length throws here. The handler thread is made
     * once and reused by later starts.
     */
    private void initYuvShareBuffer(Context context) {
        if (mShareBufferHandler == null) {
            HandlerThread ht = new HandlerThread(context.getPackageName());
            ht.start();
            mShareBufferHandler = new ShareBufferHandler(ht.getLooper());
        }
        mYuvShareBuffer = new byte[mYuvShareBufferMemLen];
        mYuvShareOffset = new byte[mYuvShareBufferOffset];
        for (int i = 0; i < mYuvShareBuffer.length; i++) {//重置yuv数据为0
            mYuvShareBuffer[i] = 0;
        }
        // Writing this frame-sized array at file offset 0 sets header byte 0 to writable and
        // zeroes the rest of the header and all but the last 20 data bytes.
        mYuvShareBuffer[0] = ShareBufferCanWrite;//主动把读状态改为可写
        try {
            mYuvMemoryFile.writeBytes(mYuvShareBuffer, 0, 0, mYuvShareBuffer.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with stop and the poll; the first read is posted with no delay.
     */
    public synchronized void startYuvReadShareBuffer(Context context) {
        XLog.i("startYuvReadShareBuffer isYuvLooper:" + isYuvLooper);
        if (isYuvLooper) {
            return;
        }
        isYuvLooper = true;
        initYuvShareBuffer(context);
        if (mShareBufferHandler != null) {
            mShareBufferHandler.removeMessages(MSG_READ_BUFFER_YUV); // the stopped loop's, so one loop runs
            mShareBufferHandler.sendEmptyMessage(MSG_READ_BUFFER_YUV);
        }
    }

    /**
     * Two-step stop. While polling, this only clears the flag and posts a close 50 ms later. That
     * close runs on the handler thread and, unless a start came in between, finds the flag false
     * and then closes the memory file and drops the arrays. Synchronized with the poll, so a close
     * never runs under a read.
     */
    public synchronized void stopYuvReadShareBuffer() {
        XLog.d("-stopYuvReadShareBuffer ");
        if (isYuvLooper) {
            isYuvLooper = false;
            if (mShareBufferHandler != null) {
                mShareBufferHandler.sendEmptyMessageDelayed(MSG_CLOSE_BUFFER_YUV, 50);
            }
        } else {
            if (mYuvMemoryFile != null) {
                XLog.d("-mYuvMemoryFile close ");
                mYuvMemoryFile.close();
                mYuvMemoryFile = null;
                // Nulling the descriptor makes the next getYuvFileDescriptor build a new file with
                // the sizes it is given.
                mYuvMemoryFileDescriptor = null;
            }
            mYuvShareBuffer = null;
            mYuvShareOffset = null;
        }
    }

    /**
     * Holds the instance lock for the whole step, so start and stop cannot change the arrays or
     * file mid-read.
     */
    private synchronized void readYuvShareBufferMsg() {
        try {
            if (mYuvMemoryFile != null) {
                mYuvMemoryFile.readBytes(mYuvShareOffset, 0, 0, mYuvShareBufferOffset);//读取０—－１９字节，判断是否可读
                // 0 means a new frame is waiting; after copying it, byte 0 is set to 1 so the flag
                // is handed back to writable.
                if (mYuvShareOffset[0] == ShareBufferCanRead) {//是否可读
                    mYuvMemoryFile.readBytes(mYuvShareBuffer, mYuvShareBufferOffset, 0, mYuvShareBuffer.length);//读取20－后共享内存数据
                    mYuvShareOffset[0] = ShareBufferCanWrite;//标记为可写
                    mYuvMemoryFile.writeBytes(mYuvShareOffset, 0, 0, 1);//标记为可写
                }
                //把前摄像头或者后摄像头yuv数据传给监听者
                if (listeners != null) {
                    // Listeners run on every poll even when no new frame was copied, and all get
                    // this same array, which the next read overwrites, so one that keeps data must
                    // copy it.
                    switch (mIndex) {
                        case 0:
                            if (mYuvShareBuffer == null) {
                                // Returning here also skips the reschedule below, ending the loop.
                                return;
                            }
                            for (YuvDataCallbackListener listener : listeners) {
                                // Frames are delivered only when one of these Utils chip checks is
                                // true; otherwise the loop still runs but calls nothing.
                                if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
                                    listener.getFrontPreviewData(mYuvShareBuffer);
                                }
                            }
                            break;
                        case 8:
                            if (mYuvShareBuffer == null) {
                                return;
                            }
                            for (YuvDataCallbackListener listener : listeners) {
                                if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {
                                    listener.getBackPreviewData(mYuvShareBuffer);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (isYuvLooper) {
                    // 20 ms between polls, at most 50 reads a second; a null file skips this,
                    // which also ends the loop.
                    mShareBufferHandler.sendEmptyMessageDelayed(MSG_READ_BUFFER_YUV, 20);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the HandlerThread made in initYuvShareBuffer, so reads and delayed closes happen in
     * queue order off the caller's thread.
     */
    public class ShareBufferHandler extends Handler {
        public ShareBufferHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_READ_BUFFER_YUV:
                    // Drops a read that was queued before a stop.
                    if (isYuvLooper) {
                        readYuvShareBufferMsg();
                    }
                    break;
                case MSG_CLOSE_BUFFER_YUV:
                    // A start since the stop keeps the buffer: its loop goes on.
                    synchronized (BaseCamera.this) {
                        if (!isYuvLooper) {
                            stopYuvReadShareBuffer();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
