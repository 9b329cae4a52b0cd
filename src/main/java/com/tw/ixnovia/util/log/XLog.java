/*
 * Static wrappers over android.util.Log with the default tag DVR. Every message passes through
 * String.valueOf, so a null message logs as the text null.
 */
package com.tw.ixnovia.util.log;

import android.util.Log;

/**
 * 日志工具: android.util.Log 的简单封装, 默认 TAG 为 DVR。
 * a(...) 为总是输出的日志 (ASSERT 级别以 WARN 输出)。
 */
public class XLog {
    private static final String TAG = "DVR";

    public static void a() {
        // Logs the code position that called a(), as StackTraceElement prints it: class, method,
        // file and line.
        a(TAG, caller());
    }

    public static void a(String msg) {
        a(TAG, msg);
    }

    public static void a(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void d(Object obj) {
        d(TAG, String.valueOf(obj));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(Object obj) {
        i(TAG, String.valueOf(obj));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    private static String caller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Frame 0 is caller() itself and frame 1 is a(), so frame 2 is the code that called a(); a
        // shorter trace yields an empty message.
        return trace.length > 2 ? trace[2].toString() : "";
    }
}
