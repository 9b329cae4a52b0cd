/*
 * Holds the camera mounting height, a VpInfo point with a validity flag, and distances from the
 * camera to the bumper and to both wheels. The Type enum tags a calibration as ADAS (1) or rear
 * (2), but no CalibInfo field holds a Type.
 */
package com.drarilio.algodata;

/* 外参矫正信息*/
public class CalibInfo {
    public enum Type {
        CALIB_ADAS(1),
        CALIB_REAR(2);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public float cameraHeight;
    public VpInfo vpInfo;
    public VehicleInfo vehicleInfo;

    public CalibInfo(float cameraHeight ,
                     VpInfo vpInfo ,
                     VehicleInfo vehicleInfo) {
        this.cameraHeight = cameraHeight;
        this.vpInfo = vpInfo;
        this.vehicleInfo = vehicleInfo;
    }

    /**
     * Leaves vpInfo and vehicleInfo null, so both getters return null until the fields are
     * assigned.
     */
    public CalibInfo(){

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

    public static class VpInfo {
        public int valid;
        public float vpX;
        public float vpY;

        /**
         * valid is an int rather than a boolean, and its value is not checked here.
         */
        public VpInfo(int valid ,
                      float vpX ,
                      float vpY) {
            this.valid = valid;
            this.vpX = vpX;
            this.vpY = vpY;
        }

    }

    public static class VehicleInfo {
        public float cameraToBumper;
        public float cameraToLeftWheel;
        public float cameraToRightWheel;

        public VehicleInfo(float cameraToBumper ,
                           float cameraToLeftWheel ,
                           float cameraToRightWheel) {
            this.cameraToBumper = cameraToBumper;
            this.cameraToLeftWheel = cameraToLeftWheel;
            this.cameraToRightWheel = cameraToRightWheel;
        }

    }
}
