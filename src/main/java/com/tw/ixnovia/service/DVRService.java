/*
 * Keeps a started, unbound background service that listens for device messages and voice
 * broadcasts and brings the recording app forward during reversing or turn events. onCreate opens
 * a TWCS link and registers mHandler on it, and it registers a VoiceControlReceiver whose
 * view-change callback reuses setDVRIntent. All message work runs on the main looper in mHandler,
 * which posts its own TOREVER and TOREVER2 messages back to itself. The static isSleepStart flag
 * is shared state: sleep messages set it, and while it is true those self-posted launches are
 * dropped. onStartCommand promotes the service to the foreground through a minimum-importance
 * notification.
 */
package com.tw.ixnovia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;

import com.tw.ixnovia.R;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.common.PreviewChangeListener;
import com.tw.ixnovia.ui.activity.RecordActivity;
import com.tw.ixnovia.ui.receiver.VoiceControlReceiver;
import com.tw.ixnovia.util.TWCS;
import com.tw.ixnovia.util.Utils;
import com.tw.ixnovia.util.log.XLog;

public class DVRService extends Service {
    private static final String TAG = "DVRService";
    /**
     * Last turn value seen in a 0x020C message. It starts at -1, so the first report always counts
     * as a change.
     */
    private int flagIndex = -1;
    private int flagIndex2 = 0;
    private TWCS mTWCS;
    /**
     * Static so other classes can read it. onDestroy clears it, so a later instance starts in the
     * awake state.
     */
    public static boolean isSleepStart = false;

    private VoiceControlReceiver mVoiceControlReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; no client can bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        mTWCS = TWCS.open();
        // If open returns null, no handler is registered and the writes are skipped. mHandler then
        // gets only the messages it sends to itself.
        if (mTWCS != null) {
            mTWCS.addHandler(TAG, mHandler);
            mTWCS.write(0x010A, 0xFF);
            mTWCS.write(0x9E10, 0x01);
        }

        //语音交互
        mVoiceControlReceiver = new VoiceControlReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.percherry.roundadas.ALLROUND_LOOKING_3D");
        filter.addAction("com.percherry.roundadas.LOOK_AROUND_360_SPEECH");
        registerReceiver(mVoiceControlReceiver , filter);
        mVoiceControlReceiver.setReviewChangeListener(new PreviewChangeListener() {
            @Override
            public void voiceChangeView(int flag) {
                // Every voice view change except flag 6 opens the record screen the same way a
                // reverse event does.
                if (flag != 6) {
                    setDVRIntent();
                }
            }

            @Override
            public void takephoto() {

            }

            @Override
            public void isPreviewIng(int flag) {

            }

            @Override
            public void shortClick() {

            }

        });
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        XLog.i("---onDestroy---");
        // This pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mVoiceControlReceiver);
        if (mTWCS != null) {
            mTWCS.removeHandler(TAG);
            mTWCS.close();
            mTWCS = null;
        }
        isSleepStart = false;
        super.onDestroy();
    }

    /**
     * Last reverse state from 0x9F1C, 1 while reversing. It starts at -1, so the first report is
     * never treated as a repeat.
     */
    private int mReverse = -1;
    /**
     * This is bound to the main looper, so every case runs on the UI thread and the fields it
     * touches need no locking.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0202:
                case 0x8202:
                    switch (msg.arg1) {
                        case 0:
                        case 1://休眠
                            XLog.i("---***--- 休眠00/01 ---***---");
                            isSleepStart = true;
                            // Release and exit run on a new thread with its own Looper, so the
                            // default Handler constructor has a looper to attach to.
                            new Thread() {
                                public void run() {
                                    Looper.prepare();
                                    new Handler().post(runnable);
                                    Looper.loop();
                                }

                            }.start();
                            break;
                        case 5:
                        case 9://通讯连接
                            XLog.i("---***--- 通讯连接05/09 ---***---");
                            isSleepStart = false;
                            break;
                        case 6://唤醒
                            isSleepStart = false;
                            // On wake, error cleanup runs off the main thread so the handler is
                            // not blocked.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.getInstance().onDeleteErrorDatas();
                                }
                            }).start();
                            break;
                        default:
                            break;
                    }
                    break;
                case TOREVER:
                    if (!isSleepStart) setDVRIntent();
                    break;
                case TOREVER2:
                    // The launch intent carries view_type2, mapped from the turn value: 1 gives 3,
                    // 2 gives 2, and any other value, such as 3, gives 5.
                    if (!isSleepStart) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tw.ixnovia");
                        int viewType = 5;
                        if (msg.arg1 == 1) {
                            viewType = 3;
                        } else if (msg.arg1 == 2) {
                            viewType = 2;
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("view_type2", viewType);
                        startActivity(intent);
                    }
                    break;
                case 0x020C:
                    XLog.i("0X020C:"+msg.arg1+","+msg.arg2);
                    int turnRestart = Settings.System.getInt(getContentResolver(), "TURN_RESTART", 0x07);
                    // Repeated reports of the same value are ignored, so each turn change triggers
                    // at most one launch.
                    if (flagIndex != msg.arg1) {
                        flagIndex = msg.arg1;
                        DVRPreference.getInstance().setKEY_LEFT_RIGHT_VIEW(msg.arg1);
                        // Value 3 triggers a launch only when the SYSTEM_LRREVERSE setting is 0.
                        // It defaults to 1 when unset.
                        if (msg.arg1 == 3 && Settings.System.getInt(getContentResolver(), "SYSTEM_LRREVERSE", 1) == 0) {
                            Message message = new Message();
                            message.what = TOREVER2;
                            message.arg1 = flagIndex;
                            mHandler.sendMessage(message);
                        }
                        if ((msg.arg1 == 1 || msg.arg1 == 2) && DVRApplication.getInstance().isFourCamera()) {
                            int speed = DVRApplication.getInstance().getGpsSpees();//GPS
                            // TURN_RESTART selects a minimum GPS speed: 7 always passes, 6 needs
                            // 60, 5 needs 50, down to 1 needing 10. Any other value never passes.
                            // With setting 3, speed 35 launches and speed 25 does not.
                            if (turnRestart == 0x07 || (speed >= 60 && turnRestart == 0x06) || (speed >= 50 && turnRestart == 0x05)
                                    || (speed >= 40 && turnRestart == 0x04) || (speed >= 30 && turnRestart == 0x03)
                                    || (speed >= 20 && turnRestart == 0x02) || (speed >= 10 && turnRestart == 0x01)) {
                                Message message = new Message();
                                message.what = TOREVER2;
                                message.arg1 = flagIndex;
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                    break;
                case 0x9F1C://倒车
                    if (mReverse == msg.arg1) {
                        break;
                    }
                    // A nonzero persist.reverse.vr property ignores reverse reports entirely, and
                    // mReverse is left unchanged.
                    if (SystemProperties.getInt("persist.reverse.vr", 0) != 0) {
                        break;
                    }
                    mReverse = msg.arg1;
                    // REVERSE_DELAY is the wait in milliseconds before TOREVER fires, 0 when
                    // unset. Removing first keeps only one TOREVER pending.
                    int delay = Settings.System.getInt(getApplicationContext().getContentResolver(), "REVERSE_DELAY", 0);
                    if (mReverse == 1) {
                        mHandler.removeMessages(TOREVER);
                        mHandler.sendEmptyMessageDelayed(TOREVER, delay);
                    } else {
                        // When reversing ends, the status-bar broadcast is sent with false and any
                        // pending TOREVER is cancelled, so a short reverse never opens the screen.
                        hideStatusBar(false);
                        mHandler.removeMessages(TOREVER);
                    }
                    // When Utils reports a window shown, the pending TOREVER is cleared and posted
                    // again, so the delay counts from this point.
                    if (mReverse == 1 && Utils.getInstance().getIsShowWindow()) {
                        mHandler.removeMessages(TOREVER);
                        mHandler.sendEmptyMessageDelayed(TOREVER, delay);
                    }
                    break;
                case 0x010A:
                    try {
                        if (msg.arg1 == 0 && msg.obj != null) {
                            String buffer = (String)msg.obj;
                            String[] strs = buffer.split("-");
                            if (TWCS.mModel == -1) {
                                try {
                                    String str = strs[2];
                                    // The first two hex characters of the third dash-separated
                                    // part become the model, and the next character becomes
                                    // mCType. For example, "1A3" gives 0x1A (26) and 3.
                                    TWCS.mModel = Integer.parseInt(str.substring(0, 2), 16);
                                    try {
                                        TWCS.mCType = Integer.parseInt(str.substring(2, 3), 16);
                                    } catch (Exception e) {
                                    }
                                    int debug = 0x01;
                                    try {
                                        // Characters 4 to 6 of the fourth part are read as hex. If
                                        // they are missing or invalid, debug stays 1, so bit 0 is
                                        // set and the 0x0112 write still happens.
                                        debug = Integer.parseInt(strs[3].substring(4, 6), 16);
                                    } catch (Exception e) {
                                        debug = 0x01;
                                    }
                                    if ((debug & 0x01) == 0x01) mTWCS.write(0x0112, 0xFF);
                                } catch (Exception e) {
                                }
                                if (TWCS.mModel == -1) TWCS.mModel = 0x00;
                            }
                        }
                    } catch (Exception e) {
                        XLog.i(TAG, e.getMessage());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // This runs when sleep starts: it releases RecordManager and exits the application
                // only if a DVR object exists.
                RecordManager.getInstance(getApplicationContext()).release();
                if (DVRApplication.getInstance().getDVR() != null) DVRApplication.getInstance().exit();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(e.getMessage());
            }
        }
    };

    private void setDVRIntent() {
        // The app is relaunched unless it is in the foreground, no window is shown, and
        // RecordActivity is the current activity.
        if (!DVRApplication.getInstance().isAppForeground() || Utils.getInstance().getIsShowWindow()
                || !Utils.getInstance().getCurActivity().equals("RecordActivity")) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.tw.ixnovia");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        }
        Intent intent = new Intent();
        intent.setAction("com.android.systemui.SUPER_STATUS");
        // The status bar is hidden only while mReverse is 1. Voice-triggered calls outside
        // reversing send false.
        intent.putExtra("hideStatusBar", mReverse == 1);
        DVRService.this.sendBroadcast(intent);
    }

    private void hideStatusBar(boolean show) {
        Intent intent = new Intent("com.android.systemui.SUPER_STATUS");
        intent.putExtra("hideStatusBar", show);
        sendBroadcast(intent);
    }

    /**
     * These are message codes the handler posts to itself, separate from the device message values
     * above.
     */
    public static final int TOREVER = 0xA1;
    public static final int TOREVER2 = 0xA2;
    // Sets an ID for the notification, so it can be updated.
    private int notifyID = Process.myPid();
    /**
     * The builder and the channel must use this same id, or the notification has no valid channel.
     */
    private String CHANNEL_ID = "tw_dvr";
    /**
     * This is called on every onStartCommand, so the channel is created again and the same
     * foreground notification, keyed by the process id, is reposted.
     */
    private void createNotificationChannel() {
        // Create a notification and set the notification channel.
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        // Android 12 and later require a PendingIntent to state its mutability, so FLAG_IMMUTABLE
        // is added only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, RecordActivity.class), PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis());
        } else {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, RecordActivity.class),  0))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis());
        }

        builder.setChannelId(CHANNEL_ID);
        // Create the channel for the notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,"DVR", NotificationManager.IMPORTANCE_MIN); //设置最低优先级,隐藏图标
        notificationManager.createNotificationChannel(notificationChannel);
        Notification notification = builder.build();
        // Foreground state ties the service to this notification. It lets the service keep running
        // in the background while it waits for device messages.
        startForeground(notifyID,notification);

    }
}
