/*
 * One shared instance: Text stores the message and show posts it to a main-looper Handler. Call
 * Text right before show, since other callers share the same instance.
 */
package com.tw.ixnovia.util.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tw.ixnovia.common.DVRApplication;

/**
 * 应用级 Toast, 可在任意线程调用 (在主线程显示)。
 */
public class XToast {
    private static final XToast INSTANCE = new XToast();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mText;

    public static XToast getInstance() {
        return INSTANCE;
    }

    public XToast Text(String text) {
        mText = text;
        return this;
    }

    public void show() {
        // Copies the text now, so a later Text call doesn't change a toast that is already posted.
        final String text = mText;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DVRApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
