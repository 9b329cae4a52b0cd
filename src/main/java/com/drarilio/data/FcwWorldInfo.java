/*
 * Carries the world-frame distances and velocities of tracked cars and moves them through an
 * Android Parcel. writeToParcel emits car_num and then five values per car, and the Parcel
 * constructor reads them back in the same order. The two loops must stay in step with each other
 * and with the argument order of the CarWorldInfo constructor.
 */
package com.drarilio.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FcwWorldInfo implements Parcelable {
    private int car_num;

    public CarWorldInfo[] getCar() {
        return cars;
    }

    private CarWorldInfo cars[] = new CarWorldInfo[5];

    /**
     * Restores car_num and the first car_num cars into the default array of five slots.
     */
    protected FcwWorldInfo(Parcel in) {
        car_num = in.readInt();
        for (int i = 0; i < car_num; i++) {
            // Java evaluates the four readFloat calls left to right, which matches the disY, vY,
            // disX, vX order used when writing.
            cars[i] = new CarWorldInfo(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readInt());
        }
    }

    public FcwWorldInfo(final int num_car, final CarWorldInfo[] cars) {
        this.car_num = num_car;
        this.cars = cars;
    }

    public static class CarWorldInfo {
        public float disX, disY, vX, vY;
        public int idx;

        /**
         * Arguments come in disY, vY, disX, vX order, not declaration order; swapping a pair still
         * compiles but exchanges the axes.
         */
        public CarWorldInfo(final float disY, final float vY,
                            final float disX, final float vX, final int idx) {
            this.disX = disX;
            this.disY = disY;
            this.vX = vX;
            this.vY = vY;
            this.idx = idx;
        }
    }

    public int getCarNum() {
        return car_num;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(car_num);
        // Loops to car_num rather than cars.length, so only the first car_num entries are written,
        // and each of them must be non-null.
        for (int i = 0; i < car_num; i++) {
            dest.writeFloat(cars[i].disY);
            dest.writeFloat(cars[i].vY);
            dest.writeFloat(cars[i].disX);
            dest.writeFloat(cars[i].vX);
            dest.writeInt(cars[i].idx);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FcwWorldInfo> CREATOR = new Creator<FcwWorldInfo>() {
        @Override
        public FcwWorldInfo createFromParcel(Parcel in) {
            return new FcwWorldInfo(in);
        }

        @Override
        public FcwWorldInfo[] newArray(int size) {
            return new FcwWorldInfo[size];
        }
    };
}
