/*
 * Wraps one Adas engine instance. The constructor creates the engine, initializes it with the
 * model, config and output paths and the activation key, and keeps the returned status. A later
 * init() call applies the basic and level settings and hands that stored status back to the
 * caller.
 */
package com.tw.ixnovia.adashigh;

import android.content.Context;
import android.util.Log;

import com.quamedex.Adas;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.util.SpUtils;

public class AdasInterfaceImpHigh {

    private final String TAG = "AdasInterfaceImpHigh";
    public Adas adas;
    private Context mContext;

    public AdasInterfaceImpHigh(Context context, String model_file_dir, String high_path, String txt_adas_out, String active_key) {
        adas = new Adas();
        mContext = context;
        ret = adas.initAdas(model_file_dir, high_path, txt_adas_out, active_key);
        Log.d(TAG, "AdasInterfaceImpHigh: " + ret);
    }

    /**
     * Field initializers run before the constructor body wherever they appear, so ret is -1 first
     * and is then replaced by the initAdas result.
     */
    int ret = -1;

    /**
     * Applies the basic setup, then the level stored under "adas_switch_type"
     * (0 high, 1 mid, 2 low).
     *
     * @return the result of initAdas
     */
    public int init() {
        Log.d(TAG, "init: ");
        adas.setAdasBasic();
        int switchType = SpUtils.getInt(DVRApplication.getInstance(), "adas_switch_type", 0);
        // A stored value other than 0, 1 or 2 selects no level, so only the basic setup is
        // applied.
        switch (switchType) {
            case 0:
                adas.setAdasLevelHigh();
                break;
            case 1:
                adas.setAdasLevelMid();
                break;
            case 2:
                adas.setAdasLevelLow();
                break;
        }
        return ret;
    }

    public void setAdasEnable(boolean enable) {
        Log.e("Adas", "AdasEnable :" + enable);
        adas.setAdasEnable(enable);
    }

    public void release() {
        adas.release();
    }
}
