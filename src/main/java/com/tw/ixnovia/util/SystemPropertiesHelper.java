/*
 * Reads and writes Android system properties by reflection on the hidden
 * android.os.SystemProperties class, and derives screen, build, channel and device identifiers
 * from them and from the app's own data. Most getters compute their value on the first call and
 * keep it in a static field, so later calls return the same string for the life of the process;
 * the screen orientation is the exception and is re-read on every call. The channel getters build
 * on each other: getOemId and getFirstChannel split the manifest channel string from
 * getSourceChannel on "_". getDeviceId tries a storage CID file, then the IMEI, then getUniqueId,
 * which hashes build-derived digits with the Wi-Fi and Bluetooth addresses and stores the result
 * through SpUtils, reading the stored value back first on later runs.
 */
package com.tw.ixnovia.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.util.log.XLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;

public class SystemPropertiesHelper {

    /**
     * Fallback second-level channel that getOemId returns when the channel string has no "_" part;
     * getOemIdFromTopway also starts from it.
     */
    public final static String DEF_OEMID = "-1";
    /**
     * Key under which getUniqueId stores its hash and reads it back on later runs.
     */
    private final static String KEY_DEVICE_UNIQUE_ID = "device_unique_id";
    public final static String TAG = "SystemPropertiesHelper";
    /**
     * Static caches filled by the getters below; a null or empty value means the value has not
     * been computed yet, while sScreenOrientation is overwritten on every call.
     */
    private static String sScreenOrientation;
    private static String sScreenWidthPixels;
    private static String sScreenHeightPixels;
    private static String sOemId;
    private static String sFirstChannel;
    private static String sSystemVersion;
    private static String sAndroidVersion;
    private static String sSchemeTag;
    private static String sPlatformName;
    private static String sChannel; //渠道号
    private static String sUniqueId;

    //获取

    public static String getString(Context context, String key) {

        // Starts empty, so a missing class or a failed reflective call returns "" instead of null;
        // every failure except IllegalArgumentException is swallowed without a log.
        String value = "";
        try {
            // The class is not in the public SDK, so it is loaded by name through the context's
            // class loader; get is static, so the receiver passed to invoke is ignored.
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", String.class);
            value = (String) method.invoke(SystemProperties, key);
        } catch (IllegalArgumentException e) {
            // Only this exception is logged; value keeps its empty default.
            Log.w(TAG, "key超过32个字符");
        } catch (Exception e) {

        }
        return value;
    }

    public static String getString(Context context, String key, String def) {

        // Uses the two-argument get, so the property layer returns def itself when the key is
        // unset, and def is also what comes back if reflection fails.
        String value = def;
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", String.class, String.class);
            value = (String) method.invoke(SystemProperties, key, def);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "key超过32个字符");
        } catch (Exception e) {

        }
        return value;
    }

    public static Integer getInt(Context context, String key, int def) {

        // Same pattern boxed to Integer; for example, getInt(ctx, key, 5) returns 5 when the key
        // is unset or the class cannot be loaded.
        Integer value = def;
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getInt", String.class, int.class);
            value = (Integer) method.invoke(SystemProperties, key, def);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "key超过32个字符");
        } catch (Exception e) {

        }
        return value;
    }

    public static Long getLong(Context context, String key, long def) {

        // Same pattern boxed to Long, returning def on an unset key or any failure.
        Long value = def;
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getLong", String.class, long.class);
            value = (Long) method.invoke(SystemProperties, key, def);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "key超过32个字符");
        } catch (Exception e) {

        }
        return value;
    }

    public static Boolean getBoolean(Context context, String key, boolean def) {

        // Same pattern boxed to Boolean, returning def on an unset key or any failure.
        Boolean value = def;
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getBoolean", String.class, boolean.class);
            value = (Boolean) method.invoke(SystemProperties, key, def);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "key超过32个字符");
        } catch (Exception e) {

        }

        return value;
    }

    //设置

    public static void set(Context context, String key, String value) {

        // Returns nothing, so callers cannot tell whether the write took effect; an over-long key
        // or value is logged as a warning and any other failure only prints a stack trace.
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method set = SystemProperties.getMethod("set", String.class, String.class);//获取set方法
            set.invoke(SystemProperties, key, value);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "key超过32个字符或者value超过92个字符");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized static String getSystemVersion() {

        // Synchronized, so concurrent first calls read the property once; only null triggers a
        // read, so an empty result is cached as well. This needs DVRApplication to be initialised.
        if (sSystemVersion == null) {
            sSystemVersion = getString(DVRApplication.getInstance().getApplicationContext(), "ro.tw.version");
            XLog.e("ro.tw.version = %s", sSystemVersion);
        }

        return sSystemVersion;
    }

    public synchronized static String getAndroidVersion() {

        // Reads the release string through the same reflective property path and caches it the
        // same way as getSystemVersion.
        if (sAndroidVersion == null) {
            sAndroidVersion = getString(DVRApplication.getInstance().getApplicationContext(), "ro.build.version.release");
            XLog.e("ro.build.version.release = %s", sAndroidVersion);
        }

        return sAndroidVersion;
    }


    public synchronized static String getScreenOrientation() {
        // Tries a getForceRotation method on Configuration first; if the lookup or the call
        // throws, it falls back to the orientation constant of the app's current configuration.
        // Nothing is cached, so each call recomputes the value and logs it.
        try {
            Class cls = Configuration.class;
            Method method = cls.getMethod("getForceRotation", new Class[]{null});
            sScreenOrientation = String.valueOf(method.invoke(null, new Object[]{null}));
        } catch (Exception e) {
            XLog.e("竖屏获取屏幕方向方法发生错误.");
            sScreenOrientation = String.valueOf(DVRApplication.getInstance()
                    .getApplicationContext().getResources().getConfiguration().orientation);
        }
        XLog.e("sScreenOrientation = %s", sScreenOrientation);
        return sScreenOrientation;
    }

    public synchronized static boolean isPortraitScreen() {
        // In the fallback path "1" is Configuration.ORIENTATION_PORTRAIT; in the forced-rotation
        // path, whatever getForceRotation returns is compared as its string form.
        return "1".equals(getScreenOrientation());
    }

    public synchronized static String getScreenWidthPixels() {
        // Cached on the first call, so a later rotation or display change does not update the
        // stored width; getScreenHeightPixels behaves the same way.
        if (sScreenWidthPixels == null) {
            sScreenWidthPixels = String.valueOf(DVRApplication.getInstance()
                    .getApplicationContext().getResources().getDisplayMetrics().widthPixels);
            XLog.e("sScreenWidthPixels = %s", sScreenWidthPixels);
        }

        return sScreenWidthPixels;
    }

    public synchronized static String getScreenHeightPixels() {
        if (sScreenHeightPixels == null) {
            sScreenHeightPixels = String.valueOf(DVRApplication.getInstance()
                    .getApplicationContext().getResources().getDisplayMetrics().heightPixels);
            XLog.e("sScreenHeightPixels = %s", sScreenHeightPixels);
        }

        return sScreenHeightPixels;
    }

    public synchronized static String getSchemeTag() {
        if (sSchemeTag == null) {
            // Reads the ro.fota.oem property once and caches it, including an empty result.
            sSchemeTag = getString(DVRApplication.getInstance().getApplicationContext(), "ro.fota.oem");
            XLog.e("ro.fota.oem = %s", sSchemeTag);
        }

        return sSchemeTag;
    }


    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getPlatformName() {
        if (sPlatformName == null) {
            // Build.MODEL is a constant, so caching it only avoids repeated field reads.
            sPlatformName = Build.MODEL;
        }
        return sPlatformName;
    }

    /**
     * 获取2级渠道号
     */
    public static String getOemId(Context context) {

        // Takes the part after the first "_": "abc_12_x" gives "12", "_12" gives "12", and "abc"
        // or a null channel gives DEF_OEMID. DEF_OEMID is not empty, so the fallback is cached too
        // and later calls do not look again.
        if (TextUtils.isEmpty(sOemId)) {
            String source = getSourceChannel(context);
            if (!TextUtils.isEmpty(source) && source.contains("_")) {
                sOemId = source.split("_")[1];
            } else {
                sOemId = DEF_OEMID;
            }
        }

        XLog.d("二级渠道号 %s", sOemId);

        return sOemId;
    }

    /**
     * 获取1级渠道号
     */
    public static String getFirstChannel(Context context) {

        // Takes the part before the first "_": "abc_12" gives "abc" and "abc" gives "abc". A null
        // or empty channel leaves the field unset and returns null, so the next call tries again.
        if (TextUtils.isEmpty(sFirstChannel)) {
            String source = getSourceChannel(context);
            if (!TextUtils.isEmpty(source)) {
                if (source.contains("_")) {
                    sFirstChannel = source.split("_")[0];
                } else {
                    sFirstChannel = source;
                }
            }
        }

        XLog.d("一级渠道 %s", sFirstChannel);

        return sFirstChannel;
    }

    /**
     * 获取渠道号
     */
    public static String getSourceChannel(Context context) {

        // Reads the channel entry from the application's manifest meta-data and converts it with
        // toString, so a numeric entry becomes its decimal text. A missing entry or any lookup
        // error leaves sChannel null, so the next call tries again.
        if (TextUtils.isEmpty(sChannel)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(PackageUtil
                        .getPackageName(context), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    if (appInfo.metaData != null) {
                        //代表渠道取umeng定义好的
                        Object object = appInfo.metaData.get("UMENG_CHANNEL");
                        if (object != null) {
                            sChannel = object.toString();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        XLog.d("渠道号 %s", sChannel);

        return sChannel;
    }


    /**
     * 获取产商发来的 OEMid
     */
    private static String getOemIdFromTopway() {

        // Opens the platform helper by reflection, issues a write with a fixed code, formats the
        // returned value as lower-case hex and closes the helper. A nonzero open result or any
        // throw leaves DEF_OEMID. NoClassDefFoundError is caught as well because the helper class
        // may be absent at runtime.
        String oemId = DEF_OEMID;
        try {
            Class<?> TWUtil = Class.forName("android.tw.john.TWUtil");
            Object twUtil = TWUtil.newInstance();
            Method open = TWUtil.getDeclaredMethod("open", short[].class);
            int ret = (int) open.invoke(twUtil, (short[]) null);
            if (ret == 0) {
                Method write = TWUtil.getDeclaredMethod("write", int.class);
                oemId = String.format("%x", write.invoke(twUtil, 0xFFF1));
                Method close = TWUtil.getDeclaredMethod("close");
                close.invoke(twUtil);
                XLog.e("oemId = %s", oemId);
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            XLog.e(" 获取 OemId 异常 默认 = 0");
        }
        return oemId;
    }

    /**
     * 获取设备id：优先读取存储卡CID，其次IMEI，最后设备唯一id
     */
    public static String getDeviceId(Context context, boolean addChannelPrefix) {
        // When requested, every identifier except the final "0" gets the first channel plus "_" in
        // front; a null first channel makes string concatenation produce "null_".
        String prefix = addChannelPrefix ? (getFirstChannel(context) + "_") : "";
        String deviceUUID;
        BufferedReader rd = null;
        try {
            // Reads the CID line of the first MMC block device. An exception or an empty line
            // falls through to the IMEI, and the finally block closes the reader on every path,
            // including the early return.
            rd = new BufferedReader(new FileReader("/sys/class/block/mmcblk0/device/cid"));
            String sSpinfo = rd.readLine();
            if (!TextUtils.isEmpty(sSpinfo)) {
                deviceUUID = prefix + sSpinfo;
                return deviceUUID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        deviceUUID = getImei(context);
        if (!TextUtils.isEmpty(deviceUUID)) {
            return prefix + deviceUUID;
        }
        deviceUUID = getUniqueId(context);
        if (!TextUtils.isEmpty(deviceUUID)) {
            return prefix + deviceUUID;
        }
        // Reached only when all three sources are empty or null; the prefix is not added here.
        return "0";
    }

    public static String getImei(Context context) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when READ_PHONE_STATE is not granted; otherwise getDeviceId may still return
        // null, for example on a device without telephony, and getDeviceId then moves on to
        // getUniqueId.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager
                .PERMISSION_GRANTED) {
            return imei;
        }
        imei = telephonyManager.getDeviceId();
        return imei;
    }

    /**
     * 获取设备唯一id，不获取IMEI
     * 组成：md5（固定id，设备mac，蓝牙mac）
     * 固定id主要是通过获取build信息，算出一串数字
     */

    public static String getUniqueId(Context context) {
        //缓存一次后面不再获取
        if (TextUtils.isEmpty(sUniqueId)) {

            // A stored value takes priority over recomputing, so the id stays the same across runs
            // even if the addresses read differently later.
            String savedId = SpUtils.getString(context, KEY_DEVICE_UNIQUE_ID);

            if (!TextUtils.isEmpty(savedId)) {

                sUniqueId = savedId;

                return savedId;
            }

            String wifiAddress = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                    .getMacAddress();
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            String bluetoothAddress = bta != null ? bta.getAddress() : "";
            // Concatenates the build digits, the Wi-Fi address and the Bluetooth address in that
            // order; a missing adapter adds "", a null Wi-Fi address becomes the text "null", and
            // changing the order changes every newly computed id.
            String macs = getPseudoUniqueID() + wifiAddress + bluetoothAddress;
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (messageDigest != null) {

                // The digits and MAC strings are ASCII, so the character count passed as the
                // length equals the number of bytes.
                messageDigest.update(macs.getBytes(), 0, macs.length());
                byte[] messageDigestMD5 = messageDigest.digest();
                StringBuilder sb = new StringBuilder();
                for (byte bytes : messageDigestMD5) {
                    // Pads each byte to two hex digits: 0x0A gives "0a" and 0xAB gives "ab". The
                    // 16-byte digest therefore becomes 32 characters, which are then upper-cased.
                    if ((bytes & 0xff) <= 0x0f) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(bytes & 0xff));
                }
                sUniqueId = sb.toString().toUpperCase();

                // If MD5 could not be obtained, nothing is stored and the method returns the
                // field's earlier null or empty value.
                if (!TextUtils.isEmpty(sUniqueId)) {

                    //将第一次的值缓存
                    SpUtils.putString(context, KEY_DEVICE_UNIQUE_ID, sUniqueId);
                }
            }
        }

        return sUniqueId;
    }

    // 各 build 字段长度的个位数依次拼接
    private static String getPseudoUniqueID() {
        // Gives "35" followed by 13 single digits, 15 characters in all; for example, a
        // 12-character BOARD contributes 2 and a 6-character BRAND contributes 6.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        return m_szDevIDShort;
    }

}
