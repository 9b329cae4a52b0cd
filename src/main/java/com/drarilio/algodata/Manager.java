/*
 * Groups enums and plain holders for creating and driving algorithm instances. These cover
 * algorithm types, which algorithms are active, creation parameters with device info, image and
 * vehicle-command inputs, invoke command codes and log levels. The class holds no behaviour beyond
 * getters.
 */
package com.drarilio.algodata;

public final class Manager {
    /**
     * An instance field, not static, so it can only be read through a Manager object, and each
     * object holds its own copy.
     */
    public int ALGO_MAX_NAME_LEN = 128;
    public enum AlgoType {
        ADAS_ALGO(1),
        REAR_ALGO(2);

        private final int value;

        private AlgoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public enum ActiveAlgoType{
        ACTIVE_ALGO_ADAS(1),
        ACTIVE_ALGO_REAR(2),
        /**
         * 3 equals the OR of the ADAS value 1 and the REAR value 2.
         */
        ACTIVE_ALGO_ADAS_REAR(3);

        private final int value;

        private ActiveAlgoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class AlgoCreatePara {
        public static class DeviceInfo{
            public int uidLen;
            public String UID;
        }

        /**
         * Static, so every AlgoCreatePara shares one DeviceInfo; setting the UID through one
         * instance changes it for all.
         */
        public static DeviceInfo deviceInfo = new DeviceInfo();
        public AlgoType algoType;
        public AlgoPara algoPara = new AlgoPara();

        public AlgoPara getAlgoPara() {
            return algoPara;
        }

        public AlgoType getAlgoType() {
            return algoType;
        }

        /**
         * A non-static inner class, so each AlgoPara belongs to an enclosing AlgoCreatePara; the
         * field initializer creates one per instance.
         */
        public class AlgoPara {
            public String configPath;
            public String modelPath;
        }
    }

    public static class ImageInfo{
        public int width;
        public int height;
        public long addr;
    }

    public static class AlgoCmdPara{
        public float speed;
        public int turnlight;
        public int brake;
    }

    public enum InvokeCmd {
        ADAS_CMD_SPEED(1),
        REAR_CMD_SPEED(2),
        CMD_BRAKE(3),
        CMD_TURNLIGHT(4);

        private final int value;

        InvokeCmd(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static enum LogLevel {
        LOG_LEVEL_ERR(1),
        LOG_LEVEL_INIT(2),
        LOG_LEVEL_WARN(3),
        LOG_LEVEL_INFO(4),
        LOG_LEVEL_DEBUG(5);

        private final int lavel;

        private LogLevel(int lavel) {
            this.lavel = lavel;
        }
        public int getLevel() {
            return lavel;
        }
    }
}
