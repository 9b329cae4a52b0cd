/*
 * Runs dashcam recording as a bindable service and reports each outcome to a client-supplied
 * Handler as one of the MESSAGE_ codes below. startRecord and stopRecord drive the application's
 * DVR object, and on QZ devices a Timer moves recording on to the next segment. Storage broadcasts
 * are passed to a background HandlerThread. There, ServiceHandler stops recording when the record
 * volume is ejected, and on mount it polls read/write access and RecordManager readiness before
 * asking the client to auto-record. The isRecording and isEJECT flags are shared by client calls,
 * the timer thread and the handler thread.
 */
package com.tw.ixnovia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.dvr.BaseDVR;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordService extends Service {
    private static final String TAG = "RecordService";

    /**
     * These codes go to the client Handler as Message.what through sendEmptyMessage, with no
     * arguments.
     */
    public static final int MESSAGE_START_RECORD = 0;      // 开始录制
    public static final int MESSAGE_NEXT_RECORD = 1;       // 继续录制
    public static final int MESSAGE_STOP_RECORD = 2;       // 停止录制
    public static final int MESSAGE_STORAGE_NOT_EXIT = 3;  // SD卡未插入或检测不到
    public static final int MESSAGE_INIT_FAILED = 4;       // 录像初始化失败
    public static final int MESSAGE_OPEN_CAMERA_FAILED = 5;
    public static final int MESSAGE_READ_WRITE_FAILED = 6;
    public static final int MSG_AUTO_RECORD = 7;

    /**
     * Passed as Intent actions by checkRecordPath, through sendMedia, to the background handler.
     */
    public static final String MESSAGE_MEDIA_MOUNTED = "media_mounted";
    public static final String MESSAGE_MEDIA_UNMOUNTED = "media_unmounted";
    private Handler mHandler;                  // 处理录制的Handler
    private RecordBinder mBinder = new RecordBinder();
    /**
     * Set only after the DVR returns RECORD_STATUS_SUCCESS and cleared by stopRecord, so it blocks
     * a second start and a stop without a start.
     */
    private boolean isRecording = false;
    private Timer mRecordTimer;
    private boolean isRecordPath = false;
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    /**
     * Set when the record volume is ejected and cleared on any mount; while it is true,
     * startRecord returns at once.
     */
    boolean isEJECT = false;
    /**
     * Reset to -1 every time the service is destroyed.
     */
    public static int firstBoot = -1;

    @Override
    public void onCreate() {
        // The handler thread has to exist before the receiver is registered, because onReceive
        // posts to mServiceHandler at once.
        registerRecordPathScan();
        registerPowerReceiver();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        XLog.d("onDestroy");
        firstBoot = -1;
        unRegisterPowerReceiver();
        unRecordPathScan();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Gives bound clients the service instance, so they can call setHandler and then startRecord
     * directly.
     */
    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    /**
     * 开始录制
     */
    public void startRecord() {


        // Without a handler nothing is started, so setHandler must be called first.
        if (isRecording || mHandler == null || isEJECT) {
            return;
        }
        int result = DVRApplication.getInstance().getDVR().startRecorder();
        XLog.i("startRecord[" + result + "]");

        // Each status maps to one client message; any result not listed here sends nothing and
        // leaves isRecording false.
        switch (result) {
            case Constant.RECORD_STATUS_INIT_ERROR:
                sendMessage(MESSAGE_INIT_FAILED);
                break;
            case Constant.RECORD_STATUS_STORAGE_ERROR:
                sendMessage(MESSAGE_STORAGE_NOT_EXIT);
                break;
            case Constant.RECORD_STATUS_SUCCESS:
                // Cancelling any old timer keeps a restart from leaving two segment tasks running.
                if (mRecordTimer != null) {
                    mRecordTimer.cancel();
                    mRecordTimer = null;
                }
                // QZ recorders have no max duration of their own: the timer starts each next segment.
                if (Utils.isQZ()) {
                    // A duration preference of 0 gives 60 000 ms and any other value gives 150 000
                    // ms; the first rollover comes one period after the start, then one every
                    // period.
                    long segmentMs = DVRPreference.getInstance().getRecordDuration() == 0 ? 60 * 1000 : 150 * 1000;
                    mRecordTimer = new Timer();
                    mRecordTimer.schedule(new RecordTimerTask(), segmentMs, segmentMs);
                }
                sendMessage(MESSAGE_START_RECORD);
                isRecording = true;
                break;
            case Constant.RECORD_STATUS_OPEN_CAMERA_FAILED:
                sendMessage(MESSAGE_OPEN_CAMERA_FAILED);
                break;
            case Constant.RECORD_STATUS_READ_WRITE_ERROR:
                sendMessage(MESSAGE_READ_WRITE_FAILED);
                break;
        }
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        try {
            XLog.i("stopRecord");
            // Does nothing unless startRecord succeeded, even if the DVR itself reports that it is
            // recording.
            if (!isRecording) {
                return;
            }
            // The timer is cancelled before the recorder stops, so no further setNextFile call
            // follows the stop.
            if (mRecordTimer != null) {
                mRecordTimer.cancel();
                mRecordTimer = null;
            }
            BaseDVR dvr = DVRApplication.getInstance().getDVR();
            if (dvr != null){
                dvr.stopRecorder();
            }
            sendMessage(MESSAGE_STOP_RECORD);
            isRecording = false;
        } catch (Exception e) {
            XLog.e(e.getMessage());
        }

    }

    /**
     * Prefers the DVR's own state and falls back to the local flag only when there is no DVR
     * object.
     */
    public boolean isRecording() {
        BaseDVR dvr = DVRApplication.getInstance().getDVR();
        if (dvr != null) {
            return dvr.isRecording();
        } else {
            return isRecording;
        }
    }

    public void setHandler(Handler h) {
        mHandler = h;
    }

    private void sendMessage(int msg) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(msg);
        } else {
            XLog.e(TAG, "mHandler == null");
        }
    }

    /**
     * Runs on the Timer thread once per segment period and asks the DVR to roll over to a new
     * file.
     */
    private class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            if (isRecording) {

                // If the reflective call throws, nextRes keeps 0 and is matched against the status
                // constants like any other result.
                int nextRes = 0;
                try {

                    nextRes = DVRApplication.getInstance().getDVR().setNextFile();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                // Other results are ignored; on a camera or storage failure the client is told,
                // and stopRecord then cancels this timer from its own thread.
                switch (nextRes) {
                    case Constant.RECORD_STATUS_SUCCESS:
                        sendMessage(MESSAGE_NEXT_RECORD);
                        break;
                    case Constant.RECORD_STATUS_OPEN_CAMERA_FAILED:
                        sendMessage(MESSAGE_OPEN_CAMERA_FAILED);
                        XLog.e(TAG,"setNextFile result = RECORD_STATUS_OPEN_CAMERA_FAILED");
                        stopRecord();
                        break;
                    case Constant.RECORD_STATUS_STORAGE_ERROR:
                        sendMessage(MESSAGE_STORAGE_NOT_EXIT);
                        XLog.e(TAG,"setNextFile result = RECORD_STATUS_STORAGE_ERROR");
                        stopRecord();
                        break;
                }

            }
        }
    }


    private void registerRecordPathScan() {
        // The second argument, 11, is the thread priority.
        HandlerThread thread = new HandlerThread("RecordPathScan", 11);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    private void registerPowerReceiver() {
        IntentFilter commandFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        commandFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        commandFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        commandFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        commandFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry file: URIs, and without this data scheme the filter would not
        // match them.
        commandFilter.addDataScheme("file");
        registerReceiver(mMediaReceiver, commandFilter);
    }

    private void unRegisterPowerReceiver() {
        if (mMediaReceiver != null) {
            unregisterReceiver(mMediaReceiver);
            mMediaReceiver = null;
        }
    }

    private void unRecordPathScan() {
        // Stops the scan thread; any pending 500 ms retries posted to it are dropped.
        mServiceLooper.quit();
    }

    private BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The receiver does no work itself and passes the intent to the background thread;
            // what = -1 is never read by the handler.
            Message msg = mServiceHandler.obtainMessage();
            msg.what = -1;
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);
        }
    };

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;

            // The match with the record path is an exact string comparison against the URI path,
            // so "/mnt/sd" and "/mnt/sd/" count as different volumes.
            String recordMediaPath = DVRPreference.getInstance().getRecordPath();
            String currMediaPath = intent.getData().getPath();

            // The storage path list is refreshed on every event, whatever its action.
            Utils.getInstance().setPathlists(Utils.getStoragePath());

            if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {

                if (recordMediaPath.equals(currMediaPath)) {
                    XLog.d("-----ACTION_MEDIA_EJECT-------移除外部存储,停止录制！");
                    // Set even when nothing is recording, so a later startRecord is refused until
                    // some volume mounts.
                    isEJECT = true;
                    if (isRecording) {
                        stopRecord();
                        // Records that recording was stopped while the app was in the background.
                        if (!DVRApplication.getInstance().isAppForeground()) {
                            DVRApplication.getInstance().setInBackstageStopRecord(true);
                        }
                    }
                }

            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                XLog.d("-----ACTION_MEDIA_MOUNTED-------外部存储挂载" + recordMediaPath + "," + currMediaPath + "," + DVRApplication.getInstance().isAppForeground());

                // Cleared on any mount, including a volume that is not the record path.
                isEJECT = false;

                // Auto-recording continues only when the mounted volume is the record path,
                // auto-record is enabled, and the app is in the foreground.
                if (!recordMediaPath.equals(currMediaPath)

                        || !DVRPreference.getInstance().isAutoRecord()
                        || !DVRApplication.getInstance().isAppForeground()) {
                    return;
                }

                checkReadWriteAndBindService();
            } else if (intent.getAction().equals(MESSAGE_MEDIA_UNMOUNTED)) {
            } else if (intent.getAction().equals(MESSAGE_MEDIA_MOUNTED)) {
            }
        }
    }

    /**
     * Retry counter for checkReadWriteAndBindService; it starts at -1 and is reset to 0 after
     * success or after giving up.
     */
    private int checkNumber = -1;

    /**
     * Creates <recordPath>/DCIM/DVR/ if it is missing, then requires the folder to be both
     * readable and writable.
     */
    public boolean checkFrontStorageReadWrite() {

        String recordMediaPath = DVRPreference.getInstance().getRecordPath();
        File checkRecordPathFile = new File(recordMediaPath + "/DCIM/DVR/");

        if (!checkRecordPathFile.exists()) {
            checkRecordPathFile.mkdirs();
            Utils.mkdirFolder(this);
        }

        boolean isRead = checkRecordPathFile.canRead();
        boolean isWrite = checkRecordPathFile.canWrite();


        return isRead && isWrite;
    }

    /**
     * Polls every 500 ms. Starting from -1, failures raise checkNumber to 0..9 with a retry each
     * time, and the eleventh failure reaches 10 and gives up after about 5 s; later rounds start
     * from 0 and give up after ten failures.
     */
    private void checkReadWriteAndBindService() {

        if (checkFrontStorageReadWrite() && RecordManager.getInstance(getApplicationContext()).isInit()) {

            if (mHandler != null) {
                mHandler.removeMessages(MSG_AUTO_RECORD);
                // Removing any queued MSG_AUTO_RECORD first leaves at most one pending request.
                mHandler.sendEmptyMessage(MSG_AUTO_RECORD);
            }
            checkNumber = 0;
        } else if (++checkNumber > 9) {
            // Each condition is checked again on its own, so that only a storage failure is
            // reported to the client.
            if (!checkFrontStorageReadWrite()) {
                sendMessage(MESSAGE_READ_WRITE_FAILED);
            }
            if (!RecordManager.getInstance(getApplicationContext()).isInit()) {
                XLog.i(TAG, "----请检查绑定服务");
            }
            checkNumber = 0;
            return;
        } else {
            scheduleCheckReadWriteRetry();
        }
    }

    private void scheduleCheckReadWriteRetry() {
        // Retries run on the background thread when it exists, otherwise on the client Handler's
        // looper.
        if (mServiceHandler != null) {
            mServiceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkReadWriteAndBindService();
                }
            }, 500);
            return;
        }
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkReadWriteAndBindService();
                }
            }, 500);
        }
    }

    /**
     * Checks only that the root of the record path can be read, not the DVR subfolder.
     */
    public boolean isRecordPath() {
        String recordMediaPath = DVRPreference.getInstance().getRecordPath();
        File imagesFoldersFile = new File(recordMediaPath);

        return imagesFoldersFile.canRead();
    }

    /**
     * Feeds a synthetic intent into the same handler path that real media broadcasts use,
     * including the storage list refresh.
     */
    private void sendMedia(String action, String path) {
        Intent intent = new Intent(action);
        intent.setData(Uri.parse(path));
        Message msg = mServiceHandler.obtainMessage();
        msg.what = -1;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    public void checkRecordPath() {

        if (checkFrontStorageReadWrite()) {
            sendMedia(MESSAGE_MEDIA_MOUNTED, "file://" + DVRPreference.getInstance().getRecordPath());
        } else {
            sendMedia(MESSAGE_MEDIA_UNMOUNTED, "file://" + DVRPreference.getInstance().getRecordPath());
        }

    }
}
