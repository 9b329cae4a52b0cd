/*
 * Holds a device id, a version type and a first-time flag, all as strings, with plain getters and
 * setters and a toString that prints each field in quotes.
 */
package com.tw.ixnovia.bean;

public class ActivationCodeBean {
    private String devId;
    private String versionType;
    /**
     * A String rather than a boolean, so whatever text is set is stored as is.
     */
    private String isFirst;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getVersionType() {
        return versionType;
    }

    public void setVersionType(String versionType) {
        this.versionType = versionType;
    }

    public String getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(String isFirst) {
        this.isFirst = isFirst;
    }

    @Override
    public String toString() {
        return "ActivationCodeBean{" +
                "devId='" + devId + '\'' +
                ", versionType='" + versionType + '\'' +
                ", isFirst='" + isFirst + '\'' +
                '}';
    }
}
