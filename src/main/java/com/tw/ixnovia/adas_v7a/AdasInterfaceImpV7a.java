/*
 * Wraps an AdasInterface engine object and exposes its initialization, per-frame processing,
 * result getters and configuration. Most setters follow one pattern: read the engine's current
 * AdasConfig, fall back to the locally held adas_config when the engine returns null, change one
 * or more fields, then write the whole object back with setAdasConfig. Because the whole object is
 * written back, fields a setter does not touch keep their current values. init reuses the context
 * saved by the constructor.
 */
package com.tw.ixnovia.adas_v7a;

import android.content.Context;
import android.util.Log;

import com.drarilio.adas.AdasInterface;
import com.drarilio.data.AdasConfig;
import com.drarilio.data.FcwInfo;
import com.drarilio.data.LdwInfo;

public class AdasInterfaceImpV7a {

    private AdasInterface adasInterface;
    private Context mContext;

    /**
     * Fallback config used whenever getAdasConfig returns null. When that happens, setters change
     * this object itself, so their changes pile up here across calls.
     */
    private AdasConfig adas_config;

    /**
     * Fills adas_config with fixed defaults, then asks the engine for its current config; a
     * non-null result replaces the defaults entirely. The defaults are only kept locally, since
     * nothing here sends them to the engine.
     */
    public AdasInterfaceImpV7a(Context context, String param1, String param2, String version) {
        adasInterface = new AdasInterface(context, param1, param2, version);
        adas_config = new AdasConfig();
        adas_config.setX(320);
        adas_config.setY(180);
        adas_config.setVehicleHeight(1.2f);
        adas_config.setVehicleWidth(1.6f);
        adas_config.setIsCalibCredible(0);
        adas_config.setLdwSensitivity(1);
        adas_config.setFcwSensitivity(1);
        adas_config.setFcwMinVelocity(45);
        adas_config.setLdwMinVelocity(45);

        //读取当前的内存值
        AdasConfig config = adasInterface.getAdasConfig();
        if (config != null) {
            adas_config = config;
        }
        mContext = context;
    }

    /**
     * Passes the context stored by the constructor to adasInit and returns its int result
     * unchanged.
     */
    public int init() {

        return adasInterface.adasInit(mContext);
    }

    public void release() {
        adasInterface.adasRelease();
    }

    /**
     * Hands the frame bytes, size, channel count and speed straight to adasProcessINC and returns
     * its status unchanged; results are read afterwards through the getters below.
     */
    public int adasProcess(byte[] pic, int width, int height, int channel, float speed) {

        return adasInterface.adasProcessINC(pic, width, height, channel, speed);
    }

    public LdwInfo getLdwResults() {
        return adasInterface.getLdwResults();
    }

    public FcwInfo getFcwResults() {
        return adasInterface.getFcwResults();
    }

    public int getStopGoResults() {
        return adasInterface.getStopGoResults();
    }

    public int getVerifyResult() {
        return adasInterface.getVerifyResult();
    }

    public AdasConfig getAdasConfig() {
        return adasInterface.getAdasConfig();
    }

    /**
     * The flag is stored as an int, 1 for enabled and 0 for disabled.
     */
    public void setLdwEnable(boolean enable) {
        AdasConfig adasConfig;
        adasConfig = getAdasConfig();
        if (adasConfig == null) {
            adasConfig = adas_config;
        }

        adasConfig.setIsLdwEnable(enable ? 1 : 0);
        adasInterface.setAdasConfig(adasConfig);
    }

    public void setFcwEnable(boolean enable) {
        AdasConfig adasConfig;

        adasConfig = getAdasConfig();
        if (adasConfig == null) {
            adasConfig = adas_config;
        }

        adasConfig.setIsFcwEnable(enable ? 1 : 0);

        adasInterface.setAdasConfig(adasConfig);
    }

    public void setStgEnable(boolean enable) {
        AdasConfig adasConfig;

        adasConfig = getAdasConfig();
        if (adasConfig == null) {
            adasConfig = adas_config;
        }

        adasConfig.setIsStopgoEnable(enable ? 1 : 0);

        adasInterface.setAdasConfig(adasConfig);
    }

    /**
     * Sets both speed thresholds with a single write-back, where calling setLdwMinVelocity and
     * setFcwMinVelocity would take two.
     */
    public void setWarningSpeed(int ldw, int fcw) {
        AdasConfig adasConfig;

        adasConfig = getAdasConfig();
        if (adasConfig == null) {
            adasConfig = adas_config;
        }

        adasConfig.setLdwMinVelocity(ldw);
        adasConfig.setFcwMinVelocity(fcw);

        adasInterface.setAdasConfig(adasConfig);
    }

    public void setLdwMinVelocity(int minVelocity) {
        AdasConfig adasConfig;

        adasConfig = getAdasConfig();
        if (adasConfig == null) {
            adasConfig = adas_config;
        }

        adasConfig.setLdwMinVelocity(minVelocity);

        adasInterface.setAdasConfig(adasConfig);
    }


    public void setFcwMinVelocity(int minVelocity) {

        AdasConfig adasConfig;

        adasConfig = getAdasConfig();
        if (adasConfig == null) {
            adasConfig = adas_config;
        }

        adasConfig.setFcwMinVelocity(minVelocity);
        adasInterface.setAdasConfig(adasConfig);
    }

    /**
     * Switches LDW, FCW and stop-go together, which is the state isAdasStop checks for.
     */
    public void setAdasEnable(boolean enable) {
        AdasConfig adasConfig;
        Log.e("Adas", "AdasEnable :" + enable);

        adasConfig = getAdasConfig();
        if (adasConfig == null) {
            adasConfig = adas_config;
        }

        adasConfig.setIsLdwEnable(enable ? 1 : 0);
        adasConfig.setIsFcwEnable(enable ? 1 : 0);
        adasConfig.setIsStopgoEnable(enable ? 1 : 0);

        adasInterface.setAdasConfig(adasConfig);
    }

    /**
     * True only when all three flags are 0. For example, LDW 0, FCW 1 and stop-go 0 gives false.
     */
    public boolean isAdasStop() {
        AdasConfig adasConfig;

        adasConfig = getAdasConfig();
        if (adasConfig == null) {
            adasConfig = adas_config;
        }

        return (adasConfig.getIsLdwEnable() == 0) &&
                (adasConfig.getIsFcwEnable() == 0) &&
                (adasConfig.getIsStopgoEnable() == 0);
    }

    /**
     * Passes the given config to the engine as is, without the null fallback the other setters
     * use.
     */
    public void setAdasConfig(AdasConfig config) {
        adasInterface.setAdasConfig(config);
    }

    /**
     * Writes only the FCW sensitivity field; LDW sensitivity stays as it was.
     */
    public void setAdasSensor(int sensor) {
        AdasConfig adasConfig;

        adasConfig = getAdasConfig();
        if (adasConfig == null) {
            adasConfig = adas_config;
        }

        adasConfig.setFcwSensitivity(sensor);

        adasInterface.setAdasConfig(adasConfig);
    }

    /**
     * Copies six fields from config, each through its own setter, so each one is a separate
     * read-modify-write. Only the value 1 counts as enabled, so a flag of 2 turns the feature off.
     * Other fields of config are not copied, and a null config throws NullPointerException at the
     * first getter.
     */
    public void setAdasSetting(AdasConfig config) {
        setFcwEnable(config.getIsFcwEnable() == 1 ? true : false);
        setStgEnable(config.getIsStopgoEnable() == 1 ? true : false);
        setLdwEnable(config.getIsLdwEnable() == 1 ? true : false);
        setFcwMinVelocity(config.getFcwMinVelocity());
        setLdwMinVelocity(config.getLdwMinVelocity());
        setAdasSensor(config.getFcwSensitivity());
    }

    public int getPcwResult() {
        return adasInterface.getPcwResult();
    }

    public FcwInfo getPcwResults() {
        return adasInterface.getPcwResults();
    }


}
