/*
 * Stand-in for com.quamedex.Adas, the Java face of the vendor's high-version ADAS engine
 * (libkyalgo_sdkhigh and libkyalgo_androidhigh, loaded by ControllerHigh). The engine checks the
 * activation key, and this stand-in never activates: initAdas answers failure (0 would be ok), so
 * settings change nothing, no frame is analysed, no warning or result reaches the callback, and no
 * vanishing point is ever learned.
 */
package com.quamedex;

import com.drarilio.algodata.AdasEventData;

public class Adas {
    /** Activation refused (0 would be ok). */
    private static final int REFUSED = -1;

    public interface WarnCallBack {
        void getWarn(WarnType warnType);

        void getResult(AdasEventData.AlgoEventData algoEventData);
    }

    public int initAdas(String modelPath, String activePath, String outPath, String activeKey) {
        return REFUSED;
    }

    public void setAdasBasic() {
    }

    public void setAdasLevelHigh() {
    }

    public void setAdasLevelMid() {
    }

    public void setAdasLevelLow() {
    }

    public void setAdasEnable(boolean enable) {
    }

    public void release() {
    }

    public void setSpeed(float speed) {
    }

    public boolean getVpValid() {
        return false;
    }

    public void cleanVp() {
    }

    public void getAdasEventResult(byte[] data, int width, int height, boolean flag, WarnCallBack callBack) {
    }
}
