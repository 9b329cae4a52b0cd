/*
 * Holds the ADAS feature settings exchanged through the native SetAttribute and GetAttribute
 * calls. There is a master switch plus one Attr for each of five warning features, and each Attr
 * holds on/off, a speed threshold, an optional upper speed and a sensitivity.
 */
package com.drarilio.adasIntegration.data;

/**
 * Description: Adas属性
 */
public class KyAttribute {
    /**
     * 子项
     */
    public static class Attr {
        /**
         * Leaves upper_speed at -1, the marker for no upper limit.
         */
        public Attr(boolean enable, int speed, int sen_type) {
            this.enable = enable;
            this.speed = speed;
            this.sen_type = sen_type;
        }

        /**
         * Same as the three-argument form but sets an explicit upper speed; here the upper speed
         * comes before sen_type.
         */
        public Attr(boolean enable, int speed, int upperSpeed, int sen_type) {
            this.enable = enable;
            this.speed = speed;
            this.sen_type = sen_type;
            this.upper_speed = upperSpeed;
        }

        /**
         * 开关
         */
        public boolean enable;
        /**
         * 速度（km/h）
         */
        public int speed;
        /**
         * 速度上限（km/h）
         */
        public int upper_speed = -1;  //未指定速度上限时默认为-1
        /**
         * 灵敏度
         */
        public int sen_type;
    }

    /**
     * 属性
     */
    public static class AdasAttr {
        /**
         * Adas总开关
         */
        public boolean enable;

        /**
         * 前向碰撞
         */
        public Attr fcw;

        /**
         * 车道偏离
         */
        public Attr ldw;

        /**
         * 车辆前方90米(行人提前预警）
         */
        public Attr disclose;

        /**
         * 虚拟保险杠
         */
        public Attr vir_bumper;
        /**
         * 起步提醒
         */
        public Attr stop_go;

        /**
         * 默认构造函数
         */
        public AdasAttr(){
        }

        /**
         * 构造函数
         * @param enable_ Adas总开关
         * @param fcw_ 前向碰撞
         * @param ldw_ 车道偏离
         * @param disclose_ 车辆前方90米
         * @param vir_bumper_ 虚拟保险杠
         * @param stop_go_ 起步提醒
         */
        public AdasAttr(boolean enable_, Attr fcw_, Attr ldw_, Attr disclose_, Attr vir_bumper_, Attr stop_go_) {
            // Stores the given references as they are; any of them may be null, in which case
            // getData returns null for it and toString throws.
            this.enable = enable_;
            this.fcw = fcw_;
            this.ldw = ldw_;
            this.disclose = disclose_;
            this.vir_bumper = vir_bumper_;
            this.stop_go = stop_go_;
        }
        /**
         * 子项值
         * @return
         */
        @Override
        public String toString() {
            // Reads every field of all five Attr objects, so each must be non-null, which the
            // default constructor does not provide. The output lists disclose before ldw, not in
            // field order.
            return String.format("[toString enable, speed, upperspeed, sensitivity] enable: %b, \n fcw attr: %b %d %d %d, \n  disclose attr: %b %d %d %d, "
                            + "\n  ldw: %b %d %d %d, \n  vir_bumper: %b %d %d %d, \n  stop_go: %b %d %d %d", enable, fcw.enable, fcw.speed, fcw.upper_speed,
                    fcw.sen_type, disclose.enable, disclose.speed, disclose.upper_speed, disclose.sen_type, ldw.enable, ldw.speed, ldw.upper_speed,
                    ldw.sen_type, vir_bumper.enable, vir_bumper.speed, vir_bumper.upper_speed, vir_bumper.sen_type, stop_go.enable, stop_go.speed, stop_go.upper_speed, stop_go.sen_type);
        }

        /**
         * 开始关闭
         * @return
         */
        public boolean getEnable() {
            return enable;
        }

        public Attr getData(String key) {
            Attr attr = null;
            // Keys are the exact field names; an unknown key returns null, and a null key throws
            // NullPointerException from the string switch.
            switch (key) {
                case "fcw":
                    attr = this.fcw;
                    break;
                case "ldw":
                    attr = this.ldw;
                    break;
                case "disclose":
                    attr = this.disclose;
                    break;
                case "vir_bumper":
                    attr = this.vir_bumper;
                    break;
                case "stop_go":
                    attr = this.stop_go;
                    break;
            }
            return attr;
        }
    }


}
