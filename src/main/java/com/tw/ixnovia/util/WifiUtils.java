/*
 * Reads the SSID of the current Wi-Fi connection. It returns null, after showing a toast, when
 * fine-location permission is missing, and also returns null when no Wi-Fi manager or connection
 * info is available.
 */
package com.tw.ixnovia.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.tw.ixnovia.util.log.XLog;

public class WifiUtils {
    public static String getConnectedWifiInfo(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "需要位置权限以获取 Wi-Fi 信息", Toast.LENGTH_SHORT).show();
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {

                XLog.a("WifiUtils", "ssid:" + wifiInfo.getSSID());
                // getSSID wraps names in double quotes. Every quote is removed, including any
                // inside the name.
                return wifiInfo.getSSID().replace("\"", "");
            }
        }

        return null;
    }
}
