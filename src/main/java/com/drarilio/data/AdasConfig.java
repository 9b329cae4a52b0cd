package com.drarilio.data;

/**
 * Settings of the basic ADAS engine. The calibration point x/y is in the engine's detection frame;
 * the flags and credibility are 0 or 1; velocities are km/h thresholds below which LDW/FCW stay
 * silent; vehicle height and width are in metres.
 */
public class AdasConfig {
    //标定点
    private int x;
    private int y;
    //标定是否可信 1可信
    private int isCalibCredible;
    //灵敏度
    private int ldwSensitivity;
    private int fcwSensitivity;
    //报警最低车速
    private int fcwMinVelocity;
    private int ldwMinVelocity;
    //功能开关 1开
    private int isLdwEnable;
    private int isFcwEnable;
    private int isStopgoEnable;
    //车辆尺寸 米
    private float vehicleHeight;
    private float vehicleWidth;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getIsCalibCredible() {
        return isCalibCredible;
    }

    public void setIsCalibCredible(int isCalibCredible) {
        this.isCalibCredible = isCalibCredible;
    }

    public int getLdwSensitivity() {
        return ldwSensitivity;
    }

    public void setLdwSensitivity(int ldwSensitivity) {
        this.ldwSensitivity = ldwSensitivity;
    }

    public int getFcwSensitivity() {
        return fcwSensitivity;
    }

    public void setFcwSensitivity(int fcwSensitivity) {
        this.fcwSensitivity = fcwSensitivity;
    }

    public int getFcwMinVelocity() {
        return fcwMinVelocity;
    }

    public void setFcwMinVelocity(int fcwMinVelocity) {
        this.fcwMinVelocity = fcwMinVelocity;
    }

    public int getLdwMinVelocity() {
        return ldwMinVelocity;
    }

    public void setLdwMinVelocity(int ldwMinVelocity) {
        this.ldwMinVelocity = ldwMinVelocity;
    }

    public int getIsLdwEnable() {
        return isLdwEnable;
    }

    public void setIsLdwEnable(int isLdwEnable) {
        this.isLdwEnable = isLdwEnable;
    }

    public int getIsFcwEnable() {
        return isFcwEnable;
    }

    public void setIsFcwEnable(int isFcwEnable) {
        this.isFcwEnable = isFcwEnable;
    }

    public int getIsStopgoEnable() {
        return isStopgoEnable;
    }

    public void setIsStopgoEnable(int isStopgoEnable) {
        this.isStopgoEnable = isStopgoEnable;
    }

    public void setVehicleHeight(float vehicleHeight) {
        this.vehicleHeight = vehicleHeight;
    }

    public void setVehicleWidth(float vehicleWidth) {
        this.vehicleWidth = vehicleWidth;
    }
}
