/*
 * Holds two static network checks. One walks every network interface and returns the first
 * non-loopback IPv4 address as text, or null. The other reports whether ConnectivityManager lists
 * any network in the CONNECTED state.
 */
package com.tw.ixnovia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetWorkUtils {

    public static String getDeviceIPAddress(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String result = addr.getHostAddress();
                        // IPv6 text always contains a colon and IPv4 text never does, so the first
                        // IPv4 address in enumeration order wins; any exception is printed and the
                        // method yields null.
                        boolean isIPv4 = result.indexOf(':') < 0;

                        if (isIPv4)
                            return result;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 当前网络是否可用
     */
    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any listed network is connected, whatever its type.
        for (int i = 0; i < connectivityManager.getAllNetworkInfo().length; i++) {
            NetworkInfo.State state = connectivityManager.getAllNetworkInfo()[i].getState();
            if (NetworkInfo.State.CONNECTED == state) {
                return true;
            }
        }
        return false;
    }

}
