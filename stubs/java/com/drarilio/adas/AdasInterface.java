/*
 * Stand-in for com.drarilio.adas.AdasInterface, the Java face of the vendor's V7a ADAS engine
 * (libkylib, loaded by DVRApplication). The engine checks the activation code, and this stand-in
 * never activates: adasInit answers a refused verification, so no frame is ever analysed and there
 * are no lane, car, pedestrian or stop-go results. The config the app writes is kept in memory and
 * read back, as the engine's own memory copy (none until the app writes one).
 */
package com.drarilio.adas;

import android.content.Context;

import com.drarilio.data.AdasConfig;
import com.drarilio.data.FcwInfo;
import com.drarilio.data.LdwInfo;

public class AdasInterface {
    /** Refused verification, and no frame processed (1 would be a verified key). */
    private static final int REFUSED = -1;

    public static String sDeviceCode;
    public static String sUuid;

    private int mVerifyResult = 0;
    private AdasConfig mAdasConfig;

    public AdasInterface(Context context, String modelPath, String activePath, String activeCode) {
    }

    public int adasInit(Context context) {
        mVerifyResult = REFUSED;
        return mVerifyResult;
    }

    public void adasRelease() {
    }

    public int adasProcessINC(byte[] data, int width, int height, int channel, float speed) {
        return REFUSED;
    }

    public LdwInfo getLdwResults() {
        return null;
    }

    public FcwInfo getFcwResults() {
        return null;
    }

    public int getStopGoResults() {
        return 0;
    }

    public int getVerifyResult() {
        return mVerifyResult;
    }

    public AdasConfig getAdasConfig() {
        return mAdasConfig;
    }

    public void setAdasConfig(AdasConfig config) {
        mAdasConfig = config;
    }

    public int getPcwResult() {
        return 0;
    }

    public FcwInfo getPcwResults() {
        return null;
    }
}
