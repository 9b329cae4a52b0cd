/*
 * Plain holder of two floats with getters and setters; both start at 0 and no range is checked.
 */
package com.tw.ixnovia.widget;

/**
 * A mutable point in surface pixels.
 */
public class KyPoint {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
