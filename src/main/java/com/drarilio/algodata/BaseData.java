/*
 * Defines the shared data types for algorithm output: lane lines with curve parameters, detected
 * objects with boxes and points, version strings, and enums for warning types and lane positions.
 * The three warning enums store each nonzero constant as its own single bit. Each of these enums
 * has a getName that maps a value back to its constant. AlgoLine instead keeps its plain value.
 */
package com.drarilio.algodata;

public class BaseData {
    /* AlgoLdwLine */
    public static class AlgoLdwLine {
        public int cred;
        public int type;
        public AlgoLine which;
        public float curve;
        public float distance;
        public AlgoCurveLane laneInfo;

        /**
         * which and laneInfo are stored by reference, and no argument is checked.
         */
        public AlgoLdwLine(int cred,
                           int type,
                           AlgoLine which,
                           float curve,
                           float distance,
                           AlgoCurveLane laneInfo) {
            this.cred = cred;
            this.type = type;
            this.which = which;
            this.curve = curve;
            this.distance = distance;
            this.laneInfo = laneInfo;
        }
    }

    //AlgoCurveLane
    public static class AlgoCurveLane {
        public float a;
        public float b;
        public float c;
        public float d;
        public int min_y;
        public int max_y;
        public int type;
        public float curve_degree;

        /**
         * min_y and max_y are stored without checking that min_y is at most max_y.
         */
        public AlgoCurveLane(float a,
                             float b,
                             float c,
                             float d,
                             int min_y,
                             int max_y,
                             int type,
                             float curve_degree) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
            this.min_y = min_y;
            this.max_y = max_y;
            this.type = type;
            this.curve_degree = curve_degree;
        }
    }

    //AlgoAdasWarnType
    public static enum AlgoAdasWarnType {
        ALGO_ADAS_WARN_TYPE_NONE(0),
        ALGO_ADAS_WARN_TYPE_FCW(1),
        ALGO_ADAS_WARN_TYPE_FDW(2),
        ALGO_ADAS_WARN_TYPE_FPW(3),
        ALGO_ADAS_WARN_TYPE_LDW_L(4),
        ALGO_ADAS_WARN_TYPE_LDW_R(5),
        ALGO_ADAS_WARN_TYPE_CAMERA_OCCLUSION(6),
        ALGO_ADAS_WARN_TYPE_STOP_GO(7),
        ALGO_ADAS_WARN_TYPE_FORWARD_CAR_SLIDE(8),
        ALGO_ADAS_WARN_TYPE_VIRTUAL_BUMPERS(9),
        ALGO_ADAS_WARN_TYPE_LDW_LEFT(10),
        ALGO_ADAS_WARN_TYPE_LDW_RIGHT(11),
        ALGO_ADAS_WARN_TYPE_DANGER_OVERTAKE(12),
        ALGO_ADAS_WARN_TYPE_LCHANGE_L(13),
        ALGO_ADAS_WARN_TYPE_LCHANGE_R(14);

        private final int value;

        /**
         * Turns the declared number into a bit mask: 0 stays 0, and any other n becomes 1 << (n -
         * 1). For example, LDW_L(4) gives 8 and LCHANGE_R(14) gives 8192, so every nonzero
         * constant has its own bit.
         */
        private AlgoAdasWarnType(int value) {
            if (value == 0) {
                this.value = value;
            } else {
                this.value = 1<<(value-1);
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans all constants for an exact match, widening each int value to long. A value
         * combining bits, such as 1 | 8 = 9, or an unknown bit returns null rather than a
         * constant. Masks must therefore be split into single bits before lookup.
         */
        public static AlgoAdasWarnType getName(long value) {
            for (AlgoAdasWarnType algoWarnType : values()) {
                if (algoWarnType.getValue() == value) {
                    return algoWarnType;
                }
            }
            return null;
        }
    }


    //AlgoRearWarnType
    public static enum AlgoRearWarnType {
        ALGO_RCW_WARN_TYPE_NONE(0),
        ALGO_RCW_WARN_TYPE_RCW_REAR(1),
        ALGO_RCW_WARN_TYPE_RCW_PRE(2),
        ALGO_RCW_WARN_TYPE_LCA_LEFT(3),
        ALGO_RCW_WARN_TYPE_LCA_RIGHT(4);

        private final int value;

        /**
         * Same mapping as the ADAS enum: RCW_REAR(1) gives 1, RCW_PRE(2) gives 2, LCA_LEFT(3)
         * gives 4 and LCA_RIGHT(4) gives 8.
         */
        private AlgoRearWarnType(int value) {
            if (value == 0) {
                this.value = value;
            } else {
                this.value = 1<<(value-1);
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Exact-match lookup only; combined masks and unknown values return null.
         */
        public static AlgoRearWarnType getName(long value) {
            for (AlgoRearWarnType algoWarnType : values()) {
                if (algoWarnType.getValue() == value) {
                    return algoWarnType;
                }
            }
            return null;
        }
    }

    //AlgoWarnType
    public static enum AlgoWarnType {
        ALGO_WARN_TYPE_NONE(0),
        ALGO_WARN_TYPE_FCW(1),
        ALGO_WARN_TYPE_FDW(2),
        ALGO_WARN_TYPE_FPW(3),
        ALGO_WARN_TYPE_LDW(4),
        ALGO_WARN_TYPE_FRONT_OCCLUSION(5),
        ALGO_WARN_TYPE_REAR_OCCLUSION(6),
        ALGO_WARN_TYPE_FPRE(7),
        ALGO_WARN_TYPE_STOP_GO(8),
        ALGO_WARN_TYPE_FORWARD_CAR_SLIDE(9),
        ALGO_WARN_TYPE_VIRTUAL_BUMPERS(10),
        ALGO_WARN_TYPE_RCW(11),
        ALGO_WARN_TYPE_RCW_PRE(12),
        ALGO_WARN_TYPE_LCA_LEFT(13),
        ALGO_WARN_TYPE_LCA_RIGHT(14),
        ALGO_WARN_TYPE_DANGER_OVERTAKE(15);


        private final int value;

        /**
         * Same bit mapping over fifteen nonzero constants: FCW(1) gives 1 and DANGER_OVERTAKE(15)
         * gives 16384, both inside the int range.
         */
        private AlgoWarnType(int value) {
            if (value == 0) {
                this.value = value;
            } else {
                this.value = 1<<(value-1);
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for masks with several bits set.
         */
        public static AlgoWarnType getName(long value) {
            for (AlgoWarnType algoWarnType : values()) {
                if (algoWarnType.getValue() == value) {
                    return algoWarnType;
                }
            }
            return null;
        }
    }

    //AlgoLine
    public enum AlgoLine {
        ALGO_ADAS_LINE_LL(0),
        ALGO_ADAS_LINE_L(1),
        ALGO_ADAS_LINE_R(2),
        ALGO_ADAS_LINE_RR(3);

        private final int value;

        /**
         * Unlike the warning enums, the value is kept as given, from 0 to 3.
         */
        private AlgoLine(int value){
            this.value = value;
        }

        public int getValue(){
           return  value;
        }

        /**
         * Returns null for any value outside 0 to 3.
         */
        public static AlgoLine getName(int value){
            for (AlgoLine algoLine :
                    AlgoLine.values()) {
                if (algoLine.getValue() == value){
                    return algoLine;
                }
            }
            return null;
        }
    }

    public static class version{
        public String java_sdk_version;
        public String sdk_version;
        public Box2f test;

        /**
         * test is not set by either constructor and stays null unless assigned.
         */
        public version(String java_sdk_version ,
                       String sdk_version) {
            this.java_sdk_version = java_sdk_version;
            this.sdk_version = sdk_version;
        }

        /**
         * Leaves both version strings null.
         */
        public version(){

        }
    }

    public static class AlgoObject {
        public int type;
        public float score;
        public float time_to_contact;
        public float attc;
        public Point2f relative_distance;
        public Point2f relative_velocity;
        public Box2f bbox;
        public int id;
        public Point2f[] landmarks;
        public float rotation;
        public int has_plate;
        public Box2f plate_bbox;
        public String plate_number;
        public int plate_length;

        /**
         * The plate fields (has_plate, plate_bbox, plate_number, plate_length) are not parameters,
         * so they stay 0 or null until assigned. Points, boxes and the landmarks array are stored
         * by reference.
         */
        public AlgoObject(int type,
                          float score,
                          float time_to_contact,
                          float attc,
                          Point2f relative_distance,
                          Point2f relative_velocity,
                          Box2f bbox,
                          int id,
                          Point2f[] landmarks,
                          float rotation ) {
            this.type = type;
            this.score = score;
            this.time_to_contact = time_to_contact;
            this.attc = attc;
            this.relative_distance = relative_distance;
            this.relative_velocity = relative_velocity;
            this.bbox = bbox;
            this.id = id;
            this.landmarks = landmarks;
            this.rotation = rotation;
        }

    }

    public static class Box2f {
        public float xmin;
        public float ymin;
        public float xmax;
        public float ymax;

        /**
         * Stores the corners as given; nothing checks that xmin is at most xmax or that ymin is at
         * most ymax.
         */
        public Box2f(float xmin,
                     float ymin,
                     float xmax,
                     float ymax) {
            this.xmax = xmax;
            this.ymin = ymin;
            this.xmin = xmin;
            this.ymax = ymax;
        }
    }

    public static class Point2f {
        public float x;
        public float y;

        public Point2f(float x,
                       float y) {
            this.x = x;
            this.y = y;
        }
    }
}
