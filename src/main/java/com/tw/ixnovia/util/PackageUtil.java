/*
 * Returns the application's package name, read through the application context.
 */
package com.tw.ixnovia.util;

import android.content.Context;

public class PackageUtil {
    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }
}
