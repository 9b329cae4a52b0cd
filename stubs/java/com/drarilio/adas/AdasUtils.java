/*
 * Stand-in for com.drarilio.adas.AdasUtils, the vendor's helper that AdasVr uses for the device
 * code and for the uuid and activation key it keeps in the engine's config folder. The device code
 * is the app's own device id; the uuid and the key are one-line files named "uuid" and
 * "secret_key" in that folder (the refusing licence server never hands out either).
 */
package com.drarilio.adas;

import android.content.Context;
import android.util.Log;

import com.tw.ixnovia.util.SystemPropertiesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class AdasUtils {
    private static final String TAG = "AdasUtils";

    public static String getDeviceCode(Context context) {
        return SystemPropertiesHelper.getDeviceId(context, false);
    }

    public static String getLocalUuid(Context context, String configPath) {
        return read(configPath, "uuid");
    }

    public static void saveUuid(Context context, String uuid, String configPath) {
        write(configPath, "uuid", uuid);
    }

    public static String getLocalSecretKey(Context context, String configPath) {
        return read(configPath, "secret_key");
    }

    public static void saveSecretKey(Context context, String secretKey, String configPath) {
        write(configPath, "secret_key", secretKey);
    }

    private static String read(String dir, String name) {
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(dir, name)))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(String dir, String name, String value) {
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            writer.write(value);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + name, e);
        }
    }
}
