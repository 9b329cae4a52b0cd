package com.tw.ixnovia.bean;

/**
 * Activation record from /adas/active/getDeviceData. version is "basics" or "senior"; activateTime
 * and devId are shown as text as they come.
 */
public class AdasVersionData {
    private String activateTime;
    private String devId;
    private String version;

    public String getActivateTime() {
        return activateTime;
    }

    public String getDevId() {
        return devId;
    }

    public String getVersion() {
        return version;
    }
}
