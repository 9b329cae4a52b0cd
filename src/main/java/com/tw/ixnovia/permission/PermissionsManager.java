/*
 * One shared instance checks permissions against the given context and, for an Activity, asks the
 * system only for those not yet granted. The action is called once, before this method returns,
 * either with onGranted or with onDenied. The user's answer comes later through the activity's
 * onRequestPermissionsResult with request code 0.
 */
package com.tw.ixnovia.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 已授予时直接回调 onGranted; 否则向系统申请, 并以第一个未授予的权限回调 onDenied。
 */
public class PermissionsManager {
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        // Keeps the order of the input array, so onDenied names the earliest missing permission.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 0);
        action.onDenied(missing.get(0));
    }
}
