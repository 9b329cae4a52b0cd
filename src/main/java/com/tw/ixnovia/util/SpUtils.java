/*
 * Static key-value access to one private preferences file, dvr_sp, shared by every caller; each
 * call looks the file up again through the given context.
 */
package com.tw.ixnovia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写 (激活码、激活类型、设备号、ADAS 等级等), 同一个文件。
 */
public class SpUtils {
    private static final String SP_NAME = "dvr_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, not null.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getSp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }
}
