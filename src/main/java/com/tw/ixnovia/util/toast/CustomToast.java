/*
 * Shows a short toast through the application context, so no Activity is held by it.
 */
package com.tw.ixnovia.util.toast;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
