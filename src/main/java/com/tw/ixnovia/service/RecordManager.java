/*
 * Keeps one app-wide binding to RecordService and relays its messages. init binds asynchronously;
 * onServiceConnected stores the service and gives it mHandler, and from then on the service posts
 * MESSAGE_* codes that mHandler turns into RecordListener calls. Until the connection arrives, and
 * after release, every command is a no-op because mRecordService is null. release stops recording,
 * detaches the handler and unbinds, in that order.
 */
package com.tw.ixnovia.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.tw.ixnovia.R;
import com.tw.ixnovia.dvr.RecordListener;
import com.tw.ixnovia.util.log.XLog;

/**
 * 界面与 RecordService 之间的桥梁: 绑定服务, 把服务的 MESSAGE_* 消息转成 RecordListener 回调。
 * 服务未绑定时的调用直接忽略。
 */
public class RecordManager {
    private static final String TAG = "RecordManager";
    private static RecordManager sInstance;

    /**
     * Application context, so the singleton holds no Activity however long it lives.
     */
    private final Context mContext;
    private RecordService mRecordService;
    /**
     * Single listener slot: registering replaces the previous listener, and messages that arrive
     * with none registered are dropped.
     */
    private RecordListener mListener;
    /**
     * True only from a successful bindService until unbind; kept apart from mRecordService because
     * the connection arrives later than the bind call.
     */
    private boolean isBound = false;
    private SurfaceTexture mSurfaceTexture;
    private SurfaceTexture mSurfaceTexture2;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RecordService.MESSAGE_START_RECORD:
                    if (mListener != null) mListener.onStartRecord();
                    break;
                case RecordService.MESSAGE_STOP_RECORD:
                    if (mListener != null) mListener.onStopRecord();
                    break;
                case RecordService.MESSAGE_STORAGE_NOT_EXIT:
                    onFailed(R.string.storage_not_exit);
                    break;
                case RecordService.MESSAGE_INIT_FAILED:
                // Init and open failures both report the same camera message.
                case RecordService.MESSAGE_OPEN_CAMERA_FAILED:
                    onFailed(R.string.open_camera_failed);
                    break;
                case RecordService.MESSAGE_READ_WRITE_FAILED:
                    onFailed(R.string.no_storage_permission);
                    break;
                // The service asks for recording to begin; this goes back through startRecord,
                // which reaches the service only if it is still connected.
                case RecordService.MSG_AUTO_RECORD:
                    startRecord();
                    break;
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            XLog.i(TAG, "RecordService connected");
            mRecordService = ((RecordService.RecordBinder) service).getRecordService();
            mRecordService.setHandler(mHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isBound stays true here because the binding itself remains, so init will not bind
            // twice and release still unbinds.
            mRecordService = null;
        }
    };

    private RecordManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized RecordManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecordManager(context);
        }
        return sInstance;
    }

    public void init() {
        if (isBound) {
            return;
        }
        // bindService returns false when the service can't be bound, and isBound then stays false
        // so a later init tries again. The connection comes later, so isInit is still false right
        // after this returns.
        isBound = mContext.bindService(new Intent(mContext, RecordService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Tells whether the connection has arrived, not whether bindService was called.
     */
    public boolean isInit() {
        return mRecordService != null;
    }

    public void release() {
        if (mRecordService != null) {
            // Recording stops and the handler is cleared before unbinding, so the service has no
            // handler left to post to.
            mRecordService.stopRecord();
            mRecordService.setHandler(null);
            mRecordService = null;
        }
        if (isBound) {
            mContext.unbindService(mConnection);
            isBound = false;
        }
    }

    public boolean isRecording() {
        return mRecordService != null && mRecordService.isRecording();
    }

    public void startRecord() {
        if (mRecordService != null) {
            mRecordService.startRecord();
        }
    }

    public void stopRecord() {
        if (mRecordService != null) {
            mRecordService.stopRecord();
        }
    }

    public void checkRecordPath() {
        if (mRecordService != null) {
            mRecordService.checkRecordPath();
        }
    }

    public void registerListener(RecordListener listener) {
        mListener = listener;
    }

    public void unRegisterListener() {
        mListener = null;
    }

    public void setSurfaceTexture(SurfaceTexture surface) {
        mSurfaceTexture = surface;
    }

    public void setSurfaceTexture2(SurfaceTexture surface) {
        mSurfaceTexture2 = surface;
    }

    public void setSurfaceView(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    /**
     * Resolves the string resource through the application context and hands the text to the
     * listener.
     */
    private void onFailed(int resId) {
        if (mListener != null) {
            mListener.onRecordFailed(mContext.getString(resId));
        }
    }
}
