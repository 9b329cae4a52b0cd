/*
 * Callback that PermissionsManager calls exactly once per request.
 */
package com.tw.ixnovia.permission;

public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
