/*
 * Holds setup inputs for the algorithm. AlgoType names which algorithm to create, and
 * AlgoCreatePara bundles it with model, config and camera-calibration file names. AlgoInitPara
 * carries the image size, log and activation paths and a device identifier. All fields are public
 * and unvalidated.
 */
package com.drarilio.adasIntegration.data;

public class KyParameter {
    //AlgoType
    public static enum AlgoType {
        ADAS_ALGO(1);

        private final int value;

        private AlgoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps the numeric value back to a name. Only 1 is recognised; any other value yields an
         * empty string.
         */
        public String getType() {
            switch (value) {
                case 1:
                    return "ADAS_ALGO";
                default:
                    return "";
            }
        }
    }


    //AlgoCreatePara
    public static class AlgoCreatePara {
        public AlgoType algoType;
        public String modelPath;
        public String configPath;
        public String cameraCalibXmlName;



        public AlgoCreatePara(AlgoType algoType,
                              String modelPath,
                              String configPath,
                              String cameraCalibXmlName) {
            this.algoType = algoType;
            this.modelPath = modelPath;
            this.configPath = configPath;
            this.cameraCalibXmlName = cameraCalibXmlName;
        }

    }

    //AlgoInitPara
    public static class AlgoInitPara {
        public int img_width;
        public int img_height;
        public String logPath;
        public String activationPath;
        public String deivceUuid;

        public AlgoInitPara() {
        }

        /**
         * img_width and img_height stay 0 with this constructor unless they are assigned
         * afterwards.
         */
        public AlgoInitPara(String logPath, String activationPath, String deivceUuid) {
            this.logPath = logPath;
            this.activationPath = activationPath;
            this.deivceUuid = deivceUuid;
        }

    }
}
