/*
 * Plain data holders and enums shared with the native interface: pixel boxes and points,
 * lane-curve and lane-departure records, detected-object records, a version pair, and three
 * warning enums whose numbers become single-bit flags. Constructors only copy their arguments, and
 * none checks the stated pixel ranges or box ordering, so callers must keep those rules. Each enum
 * offers getValue for the encoded number and a linear getName lookup that returns null when
 * nothing matches.
 */
package com.drarilio.adasIntegration.data;

/**
 * Description: Adas基本数据
 */
public class KyBaseData {
    /**
     * 表示边框或者面积的数据结构
     * 边框需满足两个条件：
     * 1）xmin < xmax && ymin < ymax;
     * 2）边框需在图像内，即上下左右不越界。
     */
    public static class Box2f {

        /**
         * Parameters are ordered xmin, ymin, xmax, ymax, which differs from the order of the field
         * declarations below.
         */
        public Box2f(float xmin_, float ymin_, float xmax_, float ymax_) {
            xmax = xmax_;
            ymin = ymin_;
            xmin = xmin_;
            ymax = ymax_;
        }

        // x 轴方向最大值，默认单位为像素。 xmin < xmax && xmax <= wdith
        public float xmax;
        // y 轴方向最小值，默认单位为像素。 ymin < ymax && ymin >= 0
        public float ymin;
        //x 轴方向最小值，默认单位为像素。 xmin < xmax
        public float xmin;
        //y 轴方向最大值，默认单位为像素。 ymin < ymax && ymax <= height
        public float ymax;
    }

    /**
     * 表示坐标点的数据结构
     * 点坐标需在图像内，即上下左右不越界。
     */
    public static class Point2f {
        /**
         * 构造函数
         * @param x_
         * @param y_
         */
        public Point2f(float x_, float y_) {
            x = x_;
            y = y_;
        }

        //单位像素，宽度为图像宽度，x >= 0 && x < width
        public float x;
        //单位像素，高度为图像高度，y >= 0 && y < height
        public float y;
    }

    /**
     * 算法版本号以及测试数据结构
     */
    public static class version {
        /**
         * 构造函数
         * @param java_version
         * @param c_version
         */
        public version(String java_version, String c_version) {
            // Leaves test null; the no-argument constructor leaves all three fields null.
            java_sdk_version = java_version;
            sdk_version = c_version;
        }

        public version() {
        }

        public String java_sdk_version;
        public String sdk_version;
        public KyBaseData.Box2f test;
    }

    /**
     * DrariLio 车道线类型定义
     */
    public static class AlgoCurveLane {
        /**
         * 构造函数
         * @param a_
         * @param b_
         * @param c_
         * @param d_
         * @param min_y_
         * @param max_y_
         * @param type_
         * @param curve_
         */
        public AlgoCurveLane(float a_, float b_, float c_, float d_, int min_y_, int max_y_, int type_, float curve_) {
            // The constructor's last argument fills curve_degree; a, b, c and d are the four cubic
            // coefficients in the order given.
            a = a_;
            b = b_;
            c = c_;
            d = d_;
            min_y = min_y_;
            max_y = max_y_;
            type = type_;
            curve_degree = curve_;
        }

        // 单位米，ldw车道线检测三次方程系数
        public float a;
        // 单位米， ldw车道线检测三次方程系数
        public float b;
        // 单位米， ldw车道线检测三次方程系数
        public float c;
        // 单位米， ldw车道线检测三次方程系数
        public float d;
        // 像素,车道线最小Y坐标
        public int min_y;
        // 像素,车道线最大Y坐标
        public int max_y;
        // 车道线是虚线还是实线，0实线，1虚线
        public int type;
        // 车道线的弯曲度
        public float curve_degree;
    }


    /**
     * 车道线方向枚举
     */
    public enum AlgoLine {
        /**
         * Codes 0 to 3 correspond to the which description in AlgoLdwLine.
         */
        ALGO_ADAS_LINE_LL(0),
        ALGO_ADAS_LINE_L(1),
        ALGO_ADAS_LINE_R(2),
        ALGO_ADAS_LINE_RR(3),;

        private final int value;

        /**
         * The number is stored explicitly, so getValue returns the listed code regardless of
         * declaration order or ordinal().
         */
        AlgoLine(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the four constants; any index outside 0 to 3 returns null.
         */
        public static AlgoLine getName(int index) {
            for (AlgoLine myEnum : AlgoLine.values()) {
                if (index == myEnum.value) {
                    return myEnum;
                }
            }
            return null;
        }
    }

    /**
     * 画车道线所需的数据
     */
    public static class AlgoLdwStraightLine {
        /**
         * 构造函数
         * @param has_points_
         * @param points_
         */
        public AlgoLdwStraightLine(boolean has_points_, Point2f[] points_) {
            has_points = has_points_;
            points = points_;
        }

        //是否检测到车道线
        public boolean has_points;
        //车道线下端点
        public Point2f[] points;
    }


    /**
     * 判断哪条车道线发生了偏移
     */
    public static class AlgoLdwLine {
        /**
         * 构造函数
         * @param which_
         * @param curve_
         * @param distance_
         * @param laneInfo_
         */
        public AlgoLdwLine(AlgoLine which_, float curve_, float distance_, AlgoCurveLane laneInfo_) {
            // which is already an AlgoLine, so a raw 0 to 3 code must first go through
            // AlgoLine.getName, which yields null for other codes.
            which = which_;
            curve = curve_;
            distance = distance_;
            laneInfo = laneInfo_;
        }

        public AlgoLine which; //哪条车道线发生了偏移，0代表左侧左车道线，1代表左侧右车道线，2代表右侧左车道线，3代表右侧右车道线
        public float curve; //车道线弯曲度
        public float distance; //车辆离车道线物理距离
        public KyBaseData.AlgoCurveLane laneInfo;
    }

    /**
     * Adas告警类型
     */
    public enum AlgoAdasWarnType {
        ALGO_ADAS_WARN_TYPE_NONE(0), // = 0,
        ALGO_ADAS_WARN_TYPE_FCW(1), // = 1 << 0,
        ALGO_ADAS_WARN_TYPE_FDW(2), // = 1 << 1,
        ALGO_ADAS_WARN_TYPE_FPW(3), // = 1 << 2,
        ALGO_ADAS_WARN_TYPE_LDW_L(4), // = 1 << 3,
        ALGO_ADAS_WARN_TYPE_LDW_R(5), // = 1 << 4,
        ALGO_ADAS_WARN_TYPE_CAMERA_OCCLUSION(6), // = 1 << 5,
        ALGO_ADAS_WARN_TYPE_FPRE(7), // = 1 << 6,
        ALGO_ADAS_WARN_TYPE_FDW_PRE(8), // = 1 << 7,
        ALGO_ADAS_WARN_TYPE_FPW_PRE(9), // = 1 << 8,
        ALGO_ADAS_WARN_TYPE_LDW_LEFT(10), // = 1 << 9,
        ALGO_ADAS_WARN_TYPE_STOP_GO(11), // = 1 << 10,
        ALGO_ADAS_WARN_TYPE_FORWARD_CAR_SLIDE(12), // = 1 << 11,
        ALGO_ADAS_WARN_TYPE_VIRTUAL_BUMPERS(13), // = 1 << 12,
        ALGO_ADAS_WARN_TYPE_LCHANGE_R(14), // = 1 << 13,
        ;

        /**
         * Holds the encoded bit, not the number in parentheses; getName compares against this
         * field.
         */
        private final int value;

        /**
         * Turns the listed number n into the bit 1 << (n - 1) and keeps 0 as 0: FCW(1) becomes 1,
         * LDW_L(4) becomes 8, and LCHANGE_R(14) becomes 8192.
         */
        AlgoAdasWarnType(int value) {
            if (value == 0) {
                this.value = value;
            } else {
                this.value = 1 << (value - 1);
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches one exact encoded value, so 0 returns NONE and a single bit returns its
         * constant. A mask with several bits set, such as 3 for FCW plus FDW, matches no constant
         * and returns null.
         */
        public static AlgoAdasWarnType getName(long index) {
            for (AlgoAdasWarnType myEnum : AlgoAdasWarnType.values()) {
                if (index == myEnum.value) {
                    return myEnum;
                }
            }
            return null;
        }
    }


    /**
     * 告警信息
     */
    public enum AlgoWarnType {
        /* 无告警 */
        ALGO_WARN_TYPE_NONE(0), //= 0
        /* 前向碰撞告警 */
        ALGO_WARN_TYPE_FCW(1), //= (1 << 0)
        /* 前向车距告警 */
        ALGO_WARN_TYPE_FDW(2), //= (1 << 1)
        /* 前向车碰预警 */
        ALGO_WARN_TYPE_FPW(3), //= (1 << 2)
        /* 车道偏离告警 */
        ALGO_WARN_TYPE_LDW(4), //= (1 << 3)
        /* 前景遮挡告警 */
        ALGO_WARN_TYPE_FRONT_OCCLUSION(5), //= (1 << 4)
        /* 后景遮挡告警 */
        ALGO_WARN_TYPE_REAR_OCCLUSION(6), //= (1 << 5)
        /* 前车启动提醒 */
        ALGO_WARN_TYPE_FPRE(7), //= (1 << 6)
        /* 起动提醒 */
        ALGO_WARN_TYPE_STOP_GO(8), //= (1 << 7)
        /* 前方来车 */
        ALGO_WARN_TYPE_FORWARD_CAR_SLIDE(9), //= (1 << 8)
        /* 虚拟保险杠 */
        ALGO_WARN_TYPE_VIRTUAL_BUMPERS(10), //= (1 << 9)
        /* 后向碰撞告警 */
        ALGO_WARN_TYPE_RCW(11), //=  (1 << 10)
        /* 后车启动提醒 */
        ALGO_WARN_TYPE_RCW_PRE(12), //=  (1 << 11)
        /* 后方车辆盲区提醒-左 */
        ALGO_WARN_TYPE_LCA_LEFT(13), //=  (1 << 12)
        /* 后方车辆盲区提醒-右 */
        ALGO_WARN_TYPE_LCA_RIGHT(14), //=  (1 << 13)
        /* 危险超车提醒预警 */
        ALGO_WARN_TYPE_DANGER_OVERTAKE(15);


        private final int value;

        /**
         * Uses the same encoding, so LDW(4) becomes 8 and DANGER_OVERTAKE(15) becomes 16384. A
         * given bit means something different here than in AlgoAdasWarnType: 8 is LDW here but
         * LDW_L there.
         */
        AlgoWarnType(int value) {
            if (value == 0) {
                this.value = value;
            } else {
                this.value = 1 << (value - 1);
            }

        }

        public int getValue() {
            return value;
        }

        /**
         * Exact-value lookup as in AlgoAdasWarnType: only 0 and single bits up to 16384 resolve.
         */
        public static AlgoWarnType getName(long index) {
            for (AlgoWarnType myEnum : AlgoWarnType.values()) {
                if (index == myEnum.value) {
                    return myEnum;
                }
            }
            return null;
        }
    }

    /**
     * 后景告警信息
     */
    public enum AlgoRearWarnType {
        /* 无告警 */
        ALGO_RCW_WARN_TYPE_NONE(0),
        /* 后向碰撞告警 */
        ALGO_RCW_WARN_TYPE_RCW_REAR(1),
        /* 后车启动提醒 */
        ALGO_RCW_WARN_TYPE_RCW_PRE(2),
        /* 后方车辆盲区提醒-左 */
        ALGO_RCW_WARN_TYPE_LCA_LEFT(3),
        /* 后方车辆盲区提醒-右 */
        ALGO_RCW_WARN_TYPE_LCA_RIGHT(4);


        private final int value;

        /**
         * Same encoding, giving 0, 1, 2, 4 and 8, where 8 means LCA_RIGHT rather than either of
         * the other enums' meanings.
         */
        AlgoRearWarnType(int value) {
            if (value == 0) {
                this.value = value;
            } else {
                this.value = 1 << (value - 1);
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for every value other than 0, 1, 2, 4 and 8.
         */
        public static AlgoRearWarnType getName(long index) {
            for (AlgoRearWarnType myEnum : AlgoRearWarnType.values()) {
                if (index == myEnum.value) {
                    return myEnum;
                }
            }
            return null;
        }
    }

    /**
     * DrariLio 检测物体类型
     */
    public static class AlgoObject {
        /**
         * 构造函数
         * @param type_
         * @param score_
         * @param time_to_contact_
         * @param attc_
         * @param relative_distance_
         * @param relative_velocity_
         * @param bbox_
         * @param id_
         * @param landmarks_
         * @param rotation_
         */
        public AlgoObject(int type_, float score_, float time_to_contact_, float attc_, Point2f relative_distance_, Point2f relative_velocity_, KyBaseData.Box2f bbox_, int id_, Point2f[] landmarks_, float rotation_) {
            // Leaves plate_bbox, plate_number, has_plate and plate_length at their defaults of
            // null and 0; they are set only by writing the fields directly.
            type = type_;
            score = score_;
            time_to_contact = time_to_contact_;
            attc = attc_;
            relative_distance = relative_distance_;
            relative_velocity = relative_velocity_;
            bbox = bbox_;
            id = id_;
            landmarks = landmarks_;
            rotation = rotation_;
        }
        //车，人，骑行者
        public int type;
        /**
         * 得分
         */
        public float score;
        /**
         * 检测到到发生碰撞的时间 /*单位秒，>0 表示追尾时间，<0 表示被追尾时间
         */
        public float time_to_contact;
        /**
         * 前车急刹车的减速度 /*单位：m/s^2
         */
        public float attc;
        /**
         * 距离目标距离
         */
        public KyBaseData.Point2f relative_distance;
        /**
         * 距离目标速度
         */
        public KyBaseData.Point2f relative_velocity;

        /**
         * 车检测框
         */
        public KyBaseData.Box2f bbox;

        /**
         * 车id
         */
        public int id;
        /**
         * 关键点
         */
        public KyBaseData.Point2f[] landmarks;
        /**
         * 车车身旋转偏移角 /0~360 度
         */
        public float rotation;
        /**
         * 车牌角点
         */
        public KyBaseData.Box2f plate_bbox;
        /**
         * 车牌称
         */
        public String plate_number;
        /**
         * 是否有车牌信息
         */
        public int has_plate;
        /**车牌长度**/
        public int plate_length;

    }
}
