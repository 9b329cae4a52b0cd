/*
 * Holds a lane's state and geometry as public fields and moves it through an Android Parcel;
 * writeToParcel and the Parcel constructor follow the same field order.
 */
package com.drarilio.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LaneWorldInfo implements Parcelable {
    public int cred;
    public int state;
    public float shift;
    public float radius;
    public int type[] = new int[2];
    public float angle;

    protected LaneWorldInfo(Parcel in) {
        cred = in.readInt();
        state = in.readInt();
        shift = in.readFloat();
        radius = in.readFloat();
        // createIntArray reads the length written by writeIntArray and allocates a new array of
        // that size, so a received type may have other than two entries, and a null sent by
        // writeIntArray comes back as null.
        type = in.createIntArray();
        angle = in.readFloat();
    }
    public LaneWorldInfo(final int cred, final int state, final float shift, final float radius, final int[] type, final float angle) {
        this.cred = cred;
        this.state = state;
        this.shift = shift;
        this.radius = radius;
        this.type = type;
        this.angle = angle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cred);
        dest.writeInt(state);
        dest.writeFloat(shift);
        dest.writeFloat(radius);
        dest.writeIntArray(type);
        dest.writeFloat(angle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LaneWorldInfo> CREATOR = new Creator<LaneWorldInfo>() {
        @Override
        public LaneWorldInfo createFromParcel(Parcel in) {
            return new LaneWorldInfo(in);
        }

        @Override
        public LaneWorldInfo[] newArray(int size) {
            return new LaneWorldInfo[size];
        }
    };
}
