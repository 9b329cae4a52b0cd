package com.drarilio.data;

import android.graphics.Point;

/**
 * Lane departure result of one frame. state 0 is no departure, 1 departure to the left, 2 to the
 * right.
 */
public class LdwInfo {
    private int state;
    private LaneInfo left;
    private LaneInfo right;

    public int getState() {
        return state;
    }

    public LaneInfo getLeft() {
        return left;
    }

    public LaneInfo getRight() {
        return right;
    }

    /**
     * One lane line. isCredible is 1 when the line was found; points[0] is its far end and
     * points[1] its near end, in pixels of the detection frame.
     */
    public static class LaneInfo {
        private int isCredible;
        private Point[] points;

        public int getIsCredible() {
            return isCredible;
        }

        public Point[] getPoints() {
            return points;
        }
    }
}
