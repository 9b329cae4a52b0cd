/*
 * Holds four integer vehicle signals with getters and setters, and moves them through an Android
 * Parcel. writeToParcel and the Parcel constructor both use the order speed, sflag, lflag, light,
 * which differs from the declaration order. A Parcel carries no field names, so changing the order
 * on only one side would put values into the wrong fields.
 */
package com.drarilio.data;

import android.os.Parcel;
import android.os.Parcelable;

public class KyCarInfo implements Parcelable {
    //速度
    private int speed;
    //刹车灯
    private int lflag;
    //左右阙
    private int sflag;
    //大灯
    private int light;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(speed);
        dest.writeInt(sflag);
        dest.writeInt(lflag);
        dest.writeInt(light);
    }

    protected KyCarInfo(Parcel in) {
        speed = in.readInt();
        sflag = in.readInt();
        lflag = in.readInt();
        light = in.readInt();
    }

    @Override
    public String toString() {
        return "KyCarInfo{" +
                "speed=" + speed +
                ", sflag=" + sflag +
                ", lflag=" + lflag +
                ", light=" + light +
                '}';
    }

    public static final Creator<KyCarInfo> CREATOR = new Creator<KyCarInfo>() {
        @Override
        public KyCarInfo createFromParcel(Parcel in) {
            return new KyCarInfo(in);
        }

        @Override
        public KyCarInfo[] newArray(int size) {
            return new KyCarInfo[size];
        }
    };

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSflag() {
        return sflag;
    }

    public void setSflag(int sflag) {
        this.sflag = sflag;
    }

    public int getLflag() {
        return lflag;
    }

    public void setLflag(int lflag) {
        this.lflag = lflag;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    /**
     * Public no-argument constructor that leaves all four signals at 0, so a caller can fill them
     * through the setters.
     */
    public KyCarInfo() {
        
    }
    
    /**
     * Returns 0 because the object writes only plain ints and has no file descriptors to declare.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
