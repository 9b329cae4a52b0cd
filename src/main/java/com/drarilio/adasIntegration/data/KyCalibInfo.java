/*
 * Carries camera calibration exchanged through the native GetCalibInfo and SetCalibInfo calls: the
 * camera height plus a vanishing-point record and a vehicle-offset record, with getters and a
 * formatted dump. The Type enum exposes a single code, 1, for ADAS calibration.
 */
package com.drarilio.adasIntegration.data;

/**
 * Description: 校准信息
 */
public class KyCalibInfo {
    /**
     * 校准类型
     */
    public enum Type {
        CALIB_ADAS(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 构造函数
     */
    public KyCalibInfo() {
        // Creates empty nested records so the getters and toString work at once. cameraHeight
        // starts at 0, outside the documented 1.3 to 2.5 m range, and the vanishing point starts
        // with valid 0.
        vehicleInfo = new VehicleInfo();
        vpInfo = new VpInfo();
    }

    /**
     * 构造函数
     * @param cameraHeight_
     * @param vpInfo_
     * @param vehicleInfo_
     */
    public KyCalibInfo(float cameraHeight_, VpInfo vpInfo_, VehicleInfo vehicleInfo_) {
        // Keeps the passed references; a null vpInfo or vehicleInfo makes toString throw
        // NullPointerException because it reads their fields.
        cameraHeight = cameraHeight_;
        vpInfo = vpInfo_;
        vehicleInfo = vehicleInfo_;
    }

    /**
     * 单位：m，摄像头离地高度，1.3 ~ 2.5。
     */
    public float cameraHeight;
    /**
     * 消失点信息
     */
    public VpInfo vpInfo;
    /**
     * 相对车辆信息
     */
    public VehicleInfo vehicleInfo;

    /**
     * 打印内容
     * @return
     */
    @Override
    public String toString() {
        // valid is an int flag and so is printed with %d; the floats use %f, which shows six
        // decimal places.
        return String.format("[toString] cameraH: %f, vp_valid: %d, vpx: %f, vpy: %f, toBumper: %f, toLeftWheel: %f, toRightWheel: %f", cameraHeight,
                vpInfo.valid, vpInfo.vpX, vpInfo.vpY, vehicleInfo.cameraToBumper, vehicleInfo.cameraToLeftWheel, vehicleInfo.cameraToRightWheel);
    }


    public VpInfo getVpInfo() {
        return vpInfo;
    }

    public VehicleInfo getVehicleInfo() {
        return vehicleInfo;
    }

    public float getCameraHeight() {
        return cameraHeight;
    }

    /**
     * 消失点结构
     */
    public static class VpInfo {
        /**
         * 构造函数默认值
         */
        public VpInfo() {
            ;
        }

        /**
         * 构造函数
         * @param valid_
         * @param vpX_
         * @param vpY_
         */
        public VpInfo(int valid_, float vpX_, float vpY_) {
            // Nothing checks that valid is 0 or 1 or that the point lies inside the image.
            valid = valid_;
            vpX = vpX_;
            vpY = vpY_;
        }

        /**
         * 单位像素，消失点x, 0 ~ width
         */
        public float vpX;
        /**
         * 单位像素，消失点y, 0 ~ height
         */
        public float vpY;
        /**
         * 0：默认值，无效消失点；1：有效消失点。
         */
        public int valid;
    }

    /**
     * 车辆位置信息结构
     */
    public static class VehicleInfo {
        /**
         * 构造函数默认值
         */
        public VehicleInfo() {
            ;
        }

        /**
         * 构造函数
         * @param cameraToBumper_;
         * @param cameraToLeftWheel_;
         * @param cameraToRightWheel_;
         */
        public VehicleInfo(float cameraToBumper_, float cameraToLeftWheel_, float cameraToRightWheel_) {
            // Distances in metres are copied as given, with no sign or range check.
            cameraToBumper = cameraToBumper_;
            cameraToLeftWheel = cameraToLeftWheel_;
            cameraToRightWheel = cameraToRightWheel_;
        }

        /**
         * 单位：m,摄像头离车头距离
         */
        public float cameraToBumper;
        /**
         * 单位：m,摄像头离左轮距离
         */
        public float cameraToLeftWheel;
        /**
         * 单位：m,摄像头离右轮距离
         */
        public float cameraToRightWheel;
    }
}
