/*
 * Shared base for the recorders, holding either one multi-channel camera in mBaseCamera or a front
 * and reverse pair. Listener, YUV-callback and watermark calls fan out to whichever of the three
 * slots are non-null. Subclasses supply the preview, recording, photo, file-rollover and watermark
 * primitives, while this class supplies storage checks and file naming. The shared isLock flag and
 * each camera's type pick both the folder that checkStorageSpace frees space in and the folder
 * that getVideoFile names files in. Photo outcomes reach mListener on the main thread through
 * notifyTakePicture.
 */
package com.tw.ixnovia.dvr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.tw.ixnovia.callback.YuvDataCallbackListener;
import com.tw.ixnovia.camera.BaseCamera;
import com.tw.ixnovia.camera.CameraListener;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.StorageUtils;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class BaseDVR {
    private static final String TAG = "BaseDVR";

    /**
     * 1 * 1024 * 1024 * 1024 is 1,073,741,824 bytes (1 GiB). The product is computed in int, but
     * 2^30 fits, so it does not overflow. checkStorageSpace treats recording space below this as
     * short.
     */
    protected long mMinSpace = 1 * 1024 * 1024 * 1024;

    // 拍照所需的最小空间
    protected long mTakePictureMinSpace = 1 * 1024 * 1024;

    /* 用于分辨当前是否是在进行锁定视频状态 */
    boolean isLock;

    /**
     * The one-camera constructor fills only this slot and the two-camera constructor fills only
     * the front and reverse slots, so each fan-out method below checks all three for null.
     */
    protected BaseCamera mBaseCamera;
    protected BaseCamera mFrontCamera;
    protected BaseCamera mReverseCamera;

    protected String mPreFrontFile;
    protected String mPreReverseFile;

    /**
     * Set by setCameraListener and read by notifyTakePicture at the moment its posted task runs.
     */
    public CameraListener mListener;

    /**
     * Created on the first acquirePowerLock call and reused afterwards.
     */
    private PowerManager.WakeLock mWakeLock;

    public BaseDVR(BaseCamera camera) {
        mBaseCamera = camera;
    }

    public BaseDVR(BaseCamera frontCamera, BaseCamera reverseCamera) {
        mFrontCamera = frontCamera;
        mReverseCamera = reverseCamera;
    }

    /**
     * Neither constructor assigns this, so it has to be set before acquirePowerLock runs, because
     * that method dereferences it on first use.
     */
    Context mContext;

    /**
     * For each non-null slot with the watermark preference on, this calls startWaterMark, which
     * itself covers every non-null camera; each null slot only logs an error. In a front and
     * reverse setup startWaterMark therefore runs twice per call.
     */
    public void cameraSetWaterMark(String waterMarkDateTime) {
        if (mBaseCamera != null) {
            if (DVRPreference.getInstance().haveWaterMark()) {
                startWaterMark(waterMarkDateTime);
            }
        } else {
            XLog.e("cameraStopPreview mBaseCamera == null");
        }
        if (mFrontCamera != null) {
            if (DVRPreference.getInstance().haveWaterMark()) {
                startWaterMark(waterMarkDateTime);
            }
        } else {
            XLog.e("cameraStopPreview mFrontCamera == null");
        }
        if (mReverseCamera != null) {
            if (DVRPreference.getInstance().haveWaterMark()) {
                startWaterMark(waterMarkDateTime);
            }
        } else {
            XLog.e("cameraStopPreview mReverseCamera == null");
        }
    }


    /**
     * Creates <record path>/DCIM/DVR/ when absent, then returns true only if the folder is both
     * readable and writable. A failed mkdirs shows up as false, since canRead and canWrite are
     * false for a missing folder.
     */
    protected boolean checkFrontStorageReadWrite() {
        String strTFCardPath = DVRPreference.getInstance().getRecordPath();

        File f = new File(strTFCardPath + "/DCIM/DVR/");
        boolean isReadWrite = false;
        if (f != null) {
            if (!f.exists()) {
                f.mkdirs();
            }

            boolean canRead = f.canRead();
            boolean canWrite = f.canWrite();

            if (canRead && canWrite) {
                isReadWrite = true;
            }
        }
        return isReadWrite;
    }

    /**
     * 检测Storage存储的空间
     */
    protected boolean checkStorageSpace() {
        // Fails at once when the record root is missing or not readable and writable. Otherwise it
        // picks this camera's folder and creates it. When free space on the root is short, it runs
        // FileUtils.removeOldFile on that folder and checks again.
        String strTFCardPath = DVRPreference.getInstance().getRecordPath();

        File f = new File(DVRPreference.getInstance().getRecordPath());
        boolean isReadWrite = false;
        if (f != null) {
            boolean canRead = f.canRead();
            boolean canWrite = f.canWrite();
            boolean exists = f.exists();

            if (canRead && canWrite && exists) {
                isReadWrite = true;
            }
        }
        XLog.i("录制U盘读取正常:" + isReadWrite);
        if (!isReadWrite) {
            return false;
        }

        File fileFolder = null;
        String dataCardPath = "";
        // The lock folder wins over the per-type folders. Otherwise the slots are checked in
        // order, and a later match overwrites an earlier one; both alone types map to two/.
        // Example: record path /mnt/usb with a four-channel mBaseCamera gives
        // /mnt/usb/DCIM/DVR/four/.
        if (isLock) {
            dataCardPath = strTFCardPath + "/DCIM/DVR/lock/";
            fileFolder = new File(dataCardPath);
        } else {
            if (mBaseCamera != null) {
                if (mBaseCamera.getCamerType() == Constant.DVR_TYPE_ONE_CAMERA) {
                    dataCardPath = strTFCardPath + "/DCIM/DVR/one/";
                } else if (mBaseCamera.getCamerType() == Constant.DVR_TYPE_TWO_CAMERA) {
                    dataCardPath = strTFCardPath + "/DCIM/DVR/two/";
                } else if (mBaseCamera.getCamerType() == Constant.DVR_TYPE_FOUR_CAMERA) {
                    dataCardPath = strTFCardPath + "/DCIM/DVR/four/";
                } else if (mBaseCamera.getCamerType() == Constant.DVR_TYPE_SIX_CAMERA) {
                    dataCardPath = strTFCardPath + "/DCIM/DVR/six/";
                }
            }
            if (mFrontCamera != null) {
                if (mFrontCamera.getCamerType() == Constant.DVR_TYPE_TWO_ALONE_FRONT_CAMERA) {
                    dataCardPath = strTFCardPath + "/DCIM/DVR/two/";
                }
            }
            if (mReverseCamera != null) {
                if (mReverseCamera.getCamerType() == Constant.DVR_TYPE_TWO_ALONE_REVERSE_CAMERA) {
                    dataCardPath = strTFCardPath + "/DCIM/DVR/two/";
                }
            }

            fileFolder = new File(dataCardPath);
        }

        if (!fileFolder.exists())
            fileFolder.mkdirs();
        // Free space is measured on the record root, not on the subfolder.
        long storageSize = StorageUtils.getAvailableSpace(strTFCardPath);

        // Both sides are truncated to whole megabytes. Because mMinSpace is a whole number of
        // megabytes, this matches a byte comparison: 1,073,741,823 free bytes give 1023 MB, which
        // is below 1024 MB.
        long storageMb = storageSize / 1024 / 1024;
        long minSpaceMb = mMinSpace / 1024 / 1024;

        if (storageMb < minSpaceMb) {
            XLog.i("可用的剩余存储空间 = " + storageMb + "m, 小于最小指定存储空间 = "
                    + minSpaceMb + "m");
        }

        // If the volume is short and this camera's folder is empty, there is nothing here to
        // delete, so the check fails without touching other folders.
        if ((new File(dataCardPath).canRead())
                && (new File(dataCardPath).listFiles().length == 0)) {
            if (storageMb < minSpaceMb) {
                XLog.d("U盘空间不足,需手动清除数据!");
                return false;
            }
        }

        // Holds removeOldFile's result, and stays false when space was already enough or the
        // folder was empty.
        boolean deleted = false;
        if ((new File(dataCardPath).canRead())
                && (new File(dataCardPath).listFiles().length > 0)) {
            // 如果本次空间不足
            if (storageMb < minSpaceMb && Objects.requireNonNull(new File(dataCardPath).listFiles()).length > 0) {
                XLog.d("空间不足,清一次文件:" + dataCardPath);
                deleted = FileUtils.removeOldFile(dataCardPath);
            }
        }

        // Re-enters the whole check while space is still short after a deletion, and answers with
        // its result. Nothing deleted (no folder for this camera, or the file stayed) means short.
        if (StorageUtils.getAvailableSpace(strTFCardPath) < mMinSpace) {
            XLog.d("空间仍不足，准备继续删除之前的文件!");
            return deleted && checkStorageSpace();
        }

        // Reached when the root has at least mMinSpace bytes free, whether or not a file was
        // removed on this pass.
        XLog.d("本次录制空间足够");
        return true;
    }

    /**
     * 检查存储空间
     */
    private boolean canTakePicture() {
        // Loops while the photo folder's volume has less than mMinSpace free, deleting one .jpg
        // per pass. It stops with false when the folder lists as null or empty, or holds no .jpg,
        // since nothing more can be freed.
        boolean canTake = true;
        String folderPath = DVRPreference.getInstance().getPhotoPath();
        while (StorageUtils.getAvailableSpace(folderPath) < mMinSpace) {
            File fileFolder = new File(folderPath);
            File[] photos = fileFolder.listFiles();
            if (null == photos || photos.length == 0) {
                canTake = false;
                break;
            } else {
                List<String> fileList = new ArrayList<>();
                for (File photo : photos) {
                    if (photo.getName().endsWith(".jpg"))
                        fileList.add(photo.getAbsolutePath());
                }
                // 没有可删除的照片
                if (fileList.isEmpty()) {
                    canTake = false;
                    break;
                }
                // This is plain string order on full paths in one folder. Files are therefore
                // ordered by their name prefix (four_, one_, six_, two_ and so on) before the rest
                // of the name, and the first one is the one deleted.
                Collections.sort(fileList);
                String oldestPhoto = fileList.get(0);
                File file = new File(oldestPhoto);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return canTake;
    }

    /**
     * Builds <folder><prefix><current date-time>.ts, using the lock folder while isLock is set and
     * the per-type video folder otherwise. The folder strings are joined directly, so each
     * DVRPreference path must end with a separator for the name to land inside it. An unmatched
     * type returns an empty string. Example: a two-channel camera that is not locked gives
     * getTwoVideoPath() + "two_" + date-time + ".ts".
     */
    protected String getVideoFile(int cameraType) {
        String filepath = "";

        switch (cameraType) {
            case Constant.DVR_TYPE_ONE_CAMERA:
                if (isLock) {
                    filepath = DVRPreference.getInstance().getLockPath()
                            + "one_" + Utils.getCurrentDateTime() + ".ts";
                } else {
                    filepath = DVRPreference.getInstance().getOneVideoPath()
                            + "one_" + Utils.getCurrentDateTime() + ".ts";
                }
                break;
            case Constant.DVR_TYPE_TWO_CAMERA:
                if (isLock) {
                    filepath = DVRPreference.getInstance().getLockPath()
                            + "two_" + Utils.getCurrentDateTime() + ".ts";
                } else {
                    filepath = DVRPreference.getInstance().getTwoVideoPath()
                            + "two_" + Utils.getCurrentDateTime() + ".ts";
                }
                break;

            case Constant.DVR_TYPE_FOUR_CAMERA:
                if (isLock) {
                    filepath = DVRPreference.getInstance().getLockPath()
                            + "four_"
                            + Utils.getCurrentDateTime() + ".ts";
                } else {
                    filepath = DVRPreference.getInstance().getFourVideoPath()
                            + "four_"
                            + Utils.getCurrentDateTime() + ".ts";
                }
                break;
            case Constant.DVR_TYPE_SIX_CAMERA:
                if (isLock) {
                    filepath = DVRPreference.getInstance().getLockPath()
                            + "six_" + Utils.getCurrentDateTime()
                            + ".ts";
                } else {
                    filepath = DVRPreference.getInstance().getSixVideoPath()
                            + "six_" + Utils.getCurrentDateTime()
                            + ".ts";
                }
                break;
            case Constant.DVR_TYPE_TWO_ALONE_FRONT_CAMERA:
                // Front and reverse files keep their f_ and r_ prefixes in the lock folder too, so
                // the two started in one second do not share a path.
                if (isLock) {
                    filepath = DVRPreference.getInstance().getLockPath()
                            + "f_" + Utils.getCurrentDateTime() + ".ts";
                } else {
                    filepath = DVRPreference.getInstance().getTwoVideoPath()
                            + "f_" + Utils.getCurrentDateTime() + ".ts";
                }
                break;
            case Constant.DVR_TYPE_TWO_ALONE_REVERSE_CAMERA:
                if (isLock) {
                    filepath = DVRPreference.getInstance().getLockPath()
                            + "r_" + Utils.getCurrentDateTime() + ".ts";
                } else {
                    filepath = DVRPreference.getInstance().getTwoVideoPath()
                            + "r_" + Utils.getCurrentDateTime() + ".ts";
                }
                break;
            default:
                break;
        }

        return filepath;
    }

    /**
     * Uses the same naming as getVideoFile, but every type writes .jpg into the photo folder, with
     * no lock variant. The alone front and reverse types get two_f_ and two_r_. An unmatched type
     * returns null here rather than an empty string.
     */
    protected String getPictureFile(int cameraType) {
        String filepath = null;
        switch (cameraType) {
            case Constant.DVR_TYPE_ONE_CAMERA:
                filepath = DVRPreference.getInstance().getPhotoPath() + "one_"
                        + Utils.getCurrentDateTime() + ".jpg";
                break;
            case Constant.DVR_TYPE_TWO_CAMERA:
                filepath = DVRPreference.getInstance().getPhotoPath() + "two_"
                        + Utils.getCurrentDateTime() + ".jpg";
                break;

            case Constant.DVR_TYPE_FOUR_CAMERA:
                filepath = DVRPreference.getInstance().getPhotoPath() + "four_"
                        + Utils.getCurrentDateTime() + ".jpg";
                break;
            case Constant.DVR_TYPE_SIX_CAMERA:
                filepath = DVRPreference.getInstance().getPhotoPath() + "six_"
                        + Utils.getCurrentDateTime() + ".jpg";
                break;
            case Constant.DVR_TYPE_TWO_ALONE_FRONT_CAMERA:
                filepath = DVRPreference.getInstance().getPhotoPath()
                        + "two_f_" + Utils.getCurrentDateTime() + ".jpg";
                break;
            case Constant.DVR_TYPE_TWO_ALONE_REVERSE_CAMERA:
                filepath = DVRPreference.getInstance().getPhotoPath()
                        + "two_r_" + Utils.getCurrentDateTime() + ".jpg";
                break;
            default:
                break;
        }

        return filepath;
    }

    public long getMinSpace() {
        return mMinSpace;
    }

    public long getTakePictureMinSpace() {
        return mTakePictureMinSpace;
    }

    /**
     * Subclasses open preview on either a SurfaceHolder or a SurfaceTexture; camtype is passed
     * through to them.
     */
    public abstract void startPreview(SurfaceHolder holder, int camtype)
            throws IOException;

    public abstract void startPreview(SurfaceTexture surface, int camtype);

    public abstract void stopPreview();

    public abstract int startRecorder();

    public abstract void stopRecorder();

    public abstract boolean isRecording();

    public abstract void release();

    public abstract boolean takePicture();

    /**
     * The reflection exceptions in this signature are checked, so every caller has to catch or
     * declare them.
     */
    public abstract int setNextFile() throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException;

    /** Reports a photo's outcome to mListener on the main thread. */
    protected void notifyTakePicture(boolean saved) {
        // Posting to the main looper runs the listener on the UI thread, whichever thread reports
        // the photo. mListener is read when the task runs, so a listener swapped in meanwhile
        // receives the result, and a null one drops it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                if (saved) {
                    mListener.onTakePictureSuccess();
                } else {
                    mListener.onTakePictureFailed();
                }
            }
        });
    }

    /**
     * Pushes the listener to every non-null camera and keeps it for notifyTakePicture, so camera
     * events and photo results reach the same object.
     */
    public void setCameraListener(CameraListener cameraListener) {
        if (mBaseCamera != null) {
            mBaseCamera.setCameraListener(cameraListener);
        }

        if (mFrontCamera != null) {
            mFrontCamera.setCameraListener(cameraListener);
        }

        if (mReverseCamera != null) {
            mReverseCamera.setCameraListener(cameraListener);
        }

        mListener = cameraListener;
    }

    /**
     * In a front and reverse setup, the same listener is registered on both cameras and receives
     * frames from each. removeYuvDataCallbackListener undoes this on the same slots.
     */
    public void addYuvDataCallbackListener(YuvDataCallbackListener listener) {
        if (mBaseCamera != null) {
            mBaseCamera.addYuvDataCallbackListener(listener);
        }

        if (mFrontCamera != null) {
            mFrontCamera.addYuvDataCallbackListener(listener);
        }

        if (mReverseCamera != null) {
            mReverseCamera.addYuvDataCallbackListener(listener);
        }
    }

    public void removeYuvDataCallbackListener(YuvDataCallbackListener listener) {
        if (mBaseCamera != null) {
            mBaseCamera.removeYuvDataCallbackListener(listener);
        }

        if (mFrontCamera != null) {
            mFrontCamera.removeYuvDataCallbackListener(listener);
        }

        if (mReverseCamera != null) {
            mReverseCamera.removeYuvDataCallbackListener(listener);
        }
    }

    /**
     * Creates the partial wake lock tagged "DVR" once, then acquires it without a timeout. Wake
     * locks are reference-counted by default, so each call needs a matching release before the
     * device can sleep.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquirePowerLock() {

        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DVR");
        }

        mWakeLock.acquire();
    }

    public boolean isLock() {
        return isLock;
    }

    /**
     * Affects only paths chosen afterwards: checkStorageSpace and getVideoFile read the flag on
     * each call.
     */
    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    /**
     * Only the single-camera slot takes this; front and reverse cameras are left unchanged.
     */
    public void setAWCameraPreviewMax(int max) {
        XLog.a("setAWCameraPreviewMax " + max);

        if (mBaseCamera != null) {
            mBaseCamera.previewMax(max);
        }
    }

    /**
     * Applies mode 1 to each non-null camera through the subclass's setWaterMark; stopWaterMark
     * below mirrors this without a mode.
     */
    public void startWaterMark(String data) {

        XLog.d("----startWaterMark ");
        if (mBaseCamera != null) {
            setWaterMark(mBaseCamera, data, 1);
        }

        if (mFrontCamera != null) {
            setWaterMark(mFrontCamera, data, 1);
        }

        if (mReverseCamera != null) {
            setWaterMark(mReverseCamera, data, 1);
        }
    }

    public void stopWaterMark() {
        XLog.d("----stopWaterMark ");
        if (mBaseCamera != null) {
            stopWaterMark(mBaseCamera);
        }

        if (mFrontCamera != null) {
            stopWaterMark(mFrontCamera);
        }

        if (mReverseCamera != null) {
            stopWaterMark(mReverseCamera);
        }
    }

    public abstract void setWaterMark(BaseCamera baseCamera, String data,
                                      int mode);

    public abstract void stopWaterMark(BaseCamera baseCamera);

    public abstract void startCameraPreview();

}
