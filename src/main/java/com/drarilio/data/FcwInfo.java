package com.drarilio.data;

/**
 * Forward collision result of one frame. state 0 is none, 1 caution, 2 warning, 3 alarm; it
 * concerns car[0], the nearest car. Only the first carNum entries of car hold data.
 */
public class FcwInfo {
    private int state;
    private int carNum;
    private CarInfo[] car;

    public int getState() {
        return state;
    }

    public int getCarNum() {
        return carNum;
    }

    /**
     * Returns the stored array itself, so writes by the caller reach this object.
     */
    public CarInfo[] getCar() {
        return car;
    }

    /**
     * One car ahead: distance in metres, time to collision in seconds, and its box in the
     * detection frame.
     */
    public static class CarInfo {
        private float dis;
        private float t;
        private RectInt carRect;

        public float getDis() {
            return dis;
        }

        public float getT() {
            return t;
        }

        public RectInt getCarRect() {
            return carRect;
        }
    }
}
