/*
 * Holds one driving event as plain mutable fields, with a getter and setter for each field and a
 * toString that prints every field in declaration order. Most measurements are stored as short, so
 * setters take values from -32768 to 32767 only. A caller holding an int must cast, and the cast
 * wraps silently: (short) 40000 becomes -25536. No setter validates or converts units; each value
 * is kept exactly as passed.
 */
package com.drarilio.data;

/**
 * Implements no interface, so unlike the Parcelable classes beside it, an Event cannot be written
 * to a Parcel directly.
 */
public class Event {
    //事件唯一标识
    private int flag;
    //事件发生时的UTC时间
    private long time;
    //事件发生的位置,WGS-84协议
    private float lat;
    /**
     * Like lat, stored as float, which keeps 24 bits of precision. For a coordinate between 64 and
     * 128 degrees the smallest step is 2^-17 degrees, about 7.6e-6, which is under a metre on the
     * ground.
     */
    private float lon;
    //车头方向，正北为0°，正东为90°
    private short heading;
    //车速
    private short speed;
    //事件类型
    private short type;
    //车辆状态
    private short car_state;
    //与前车车距预警
    private short car_dis;
    //前车碰撞预警
    private short crash_time;
    //人脸位置信息，前向给出前车位置信息
    private short x;
    /**
     * x, y, w and h describe one box as four independent shorts; nothing ties them together or
     * checks that w and h are positive.
     */
    private short y;
    private short w;
    private short h;
    //车道线类型
    private short lane_type;
    //车道线偏移状态
    private short lane_state;
    //车道线的偏移量 分辨率为60/256厘米
    private short lane_mid_offset;
    //行人冲突状态
    private short ped_state;
    //行人数量
    private short ped_num;
    //行人距离
    private short ped_dis;
    //疲劳状态
    private short fatigue_type;
    //眼部闭合
    private short eye_close;
    //嘴部距离
    private short mouth_distance;
    //吸烟/打电话
    private short smoke_phone;
    //头部角度
    private short pitch;
    private short yaw;
    private short roll;
    //车道偏离距离 米
    private short lane_dis;
    //车道偏离碰撞时间 秒
    private short lane_ttc;
    //车道宽度 米
    private short lane_width;
    //车道曲率 厘米-1
    private short lane_curve;


    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public short getHeading() {
        return heading;
    }

    /**
     * With 0 as north and 90 as east, a compass heading fits the short as 0 to 359; the value is
     * stored as given, so 360 or a negative value is not normalized.
     */
    public void setHeading(short heading) {
        this.heading = heading;
    }

    public short getSpeed() {
        return speed;
    }

    public void setSpeed(short speed) {
        this.speed = speed;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getCar_state() {
        return car_state;
    }

    public void setCar_state(short car_state) {
        this.car_state = car_state;
    }

    public short getCar_dis() {
        return car_dis;
    }

    public void setCar_dis(short car_dis) {
        this.car_dis = car_dis;
    }

    public short getCrash_time() {
        return crash_time;
    }

    public void setCrash_time(short crash_time) {
        this.crash_time = crash_time;
    }

    public short getX() {
        return x;
    }

    public void setX(short x) {
        this.x = x;
    }

    public short getY() {
        return y;
    }

    public void setY(short y) {
        this.y = y;
    }

    public short getW() {
        return w;
    }

    public void setW(short w) {
        this.w = w;
    }

    public short getH() {
        return h;
    }

    public void setH(short h) {
        this.h = h;
    }

    public short getLane_type() {
        return lane_type;
    }

    public void setLane_type(short lane_type) {
        this.lane_type = lane_type;
    }

    public short getLane_state() {
        return lane_state;
    }

    public void setLane_state(short lane_state) {
        this.lane_state = lane_state;
    }

    public short getLane_mid_offset() {
        return lane_mid_offset;
    }

    /**
     * Kept raw in units of 60/256 cm: multiply by 60 and divide by 256 to get centimetres. A raw
     * 128 means 30 cm and a raw -256 means -60 cm. The short range caps the offset at about ±7680
     * cm.
     */
    public void setLane_mid_offset(short lane_mid_offset) {
        this.lane_mid_offset = lane_mid_offset;
    }

    public short getPed_state() {
        return ped_state;
    }

    public void setPed_state(short ped_state) {
        this.ped_state = ped_state;
    }

    public short getPed_num() {
        return ped_num;
    }

    public void setPed_num(short ped_num) {
        this.ped_num = ped_num;
    }

    public short getPed_dis() {
        return ped_dis;
    }

    public void setPed_dis(short ped_dis) {
        this.ped_dis = ped_dis;
    }

    public short getFatigue_type() {
        return fatigue_type;
    }

    public void setFatigue_type(short fatigue_type) {
        this.fatigue_type = fatigue_type;
    }

    public short getEye_close() {
        return eye_close;
    }

    public void setEye_close(short eye_close) {
        this.eye_close = eye_close;
    }

    public short getMouth_distance() {
        return mouth_distance;
    }

    public void setMouth_distance(short mouth_distance) {
        this.mouth_distance = mouth_distance;
    }

    public short getSmoke_phone() {
        return smoke_phone;
    }

    public void setSmoke_phone(short smoke_phone) {
        this.smoke_phone = smoke_phone;
    }

    public short getPitch() {
        return pitch;
    }

    public void setPitch(short pitch) {
        this.pitch = pitch;
    }

    public short getYaw() {
        return yaw;
    }

    public void setYaw(short yaw) {
        this.yaw = yaw;
    }

    public short getRoll() {
        return roll;
    }

    public void setRoll(short roll) {
        this.roll = roll;
    }

    public short getLane_dis() {
        return lane_dis;
    }

    /**
     * Whole metres in a short, as are lane_ttc in seconds and lane_width in metres, so the caller
     * must round or truncate fractional values before the cast; for example (short) 2.7f gives 2.
     */
    public void setLane_dis(short lane_dis) {
        this.lane_dis = lane_dis;
    }

    public short getLane_ttc() {
        return lane_ttc;
    }

    public void setLane_ttc(short lane_ttc) {
        this.lane_ttc = lane_ttc;
    }

    public short getLane_width() {
        return lane_width;
    }

    public void setLane_width(short lane_width) {
        this.lane_width = lane_width;
    }

    public short getLane_curve() {
        return lane_curve;
    }

    public void setLane_curve(short lane_curve) {
        this.lane_curve = lane_curve;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation in declaration order, so a new field must be
        // added here by hand to appear in the output; time prints as the raw long, and lat and lon
        // use Float's default formatting.
        return "Event{" +
                "flag=" + flag +
                ", time=" + time +
                ", lat=" + lat +
                ", lon=" + lon +
                ", heading=" + heading +
                ", speed=" + speed +
                ", type=" + type +
                ", car_state=" + car_state +
                ", car_dis=" + car_dis +
                ", crash_time=" + crash_time +
                ", x=" + x +
                ", y=" + y +
                ", w=" + w +
                ", h=" + h +
                ", lane_type=" + lane_type +
                ", lane_state=" + lane_state +
                ", lane_mid_offset=" + lane_mid_offset +
                ", ped_state=" + ped_state +
                ", ped_num=" + ped_num +
                ", ped_dis=" + ped_dis +
                ", fatigue_type=" + fatigue_type +
                ", eye_close=" + eye_close +
                ", mouth_distance=" + mouth_distance +
                ", smoke_phone=" + smoke_phone +
                ", pitch=" + pitch +
                ", yaw=" + yaw +
                ", roll=" + roll +
                ", lane_dis=" + lane_dis +
                ", lane_ttc=" + lane_ttc +
                ", lane_width=" + lane_width +
                ", lane_curve=" + lane_curve +
                '}';
    }
}
