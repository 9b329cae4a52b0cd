package com.drarilio.data;

/**
 * What the overlay draws for one frame: the lane and forward-car results, the config they were
 * made with, and the speed in km/h.
 */
public class DrawInfo {
    private LdwInfo ldwResults;
    private FcwInfo fcwResults;
    private AdasConfig config;
    private float speed;

    public LdwInfo getLdwResults() {
        return ldwResults;
    }

    public void setLdwResults(LdwInfo ldwResults) {
        this.ldwResults = ldwResults;
    }

    public FcwInfo getFcwResults() {
        return fcwResults;
    }

    public void setFcwResults(FcwInfo fcwResults) {
        this.fcwResults = fcwResults;
    }

    public AdasConfig getConfig() {
        return config;
    }

    public void setConfig(AdasConfig config) {
        this.config = config;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
