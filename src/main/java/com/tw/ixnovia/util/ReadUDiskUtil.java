/*
 * Turns media mount broadcasts into UDiskCallback calls. setOnUDiskCallBack stores the callback
 * and registers one receiver on the application context the first time. unregisterReceiver removes
 * the receiver and clears the callback. The receiver reads mCallback as each broadcast arrives, so
 * replacing the callback needs no new registration.
 */
package com.tw.ixnovia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tw.ixnovia.callback.UDiskCallback;

/**
 * U盘插拔监听: 外部存储挂载/移除时回调 UDiskCallback。
 */
public class ReadUDiskUtil {
    private static ReadUDiskUtil sInstance;
    private final Context mContext;
    private UDiskCallback mCallback;
    private boolean isRegistered = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no callback is set are ignored.
            if (mCallback == null) {
                return;
            }
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                mCallback.onAttachDeviceCallBack();
            } else {
                mCallback.onDetachDeviceCallBack();
            }
        }
    };

    private ReadUDiskUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ReadUDiskUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReadUDiskUtil(context);
        }
        return sInstance;
    }

    public void setOnUDiskCallBack(UDiskCallback callback) {
        mCallback = callback;
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Media broadcasts carry the volume's file: URI as data, and a filter without a data
            // scheme does not match intents that have data.
            filter.addDataScheme("file");
            mContext.registerReceiver(mReceiver, filter);
            isRegistered = true;
        }
    }

    public void unregisterReceiver() {
        if (isRegistered) {
            mContext.unregisterReceiver(mReceiver);
            isRegistered = false;
        }
        mCallback = null;
    }
}
