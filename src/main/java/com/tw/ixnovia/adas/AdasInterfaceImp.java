/*
 * Wraps the ADAS detection library singleton for the rest of the package. The constructor fills in
 * the library's init parameters with a fixed 320x160 input size, and init() then calls the
 * library's Init, then Create, then applies feature settings. AdasModel holds one of these through
 * BaseModel and calls setAdasEnable to switch the three features on or off; release() frees the
 * library.
 */
package com.tw.ixnovia.adas;

import android.content.Context;
import android.util.Log;

import com.drarilio.adasIntegration.KyAdasInterface;
import com.drarilio.adasIntegration.data.KyAttribute;
import com.drarilio.adasIntegration.data.KyParameter;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.util.SpUtils;

public class AdasInterfaceImp {
    private String TAG = AdasInterfaceImp.class.getSimpleName();
    KyParameter.AlgoInitPara algoInitPara = null;
    private String deviceName = "dingwei";
    private KyAdasInterface kyAdasInterface;
    private Context mContext;

    /**
     * Both model-path arguments of AlgoInitPara receive the same baseModelPath. The 320x160 size
     * must match netw/neth in AdasModel, which resizes every frame to exactly that size before
     * calling Process.
     */
    public AdasInterfaceImp(Context context, String deviceName, String baseModelPath, String hardClip) {

        kyAdasInterface = KyAdasInterface.getInstance();
        algoInitPara = new KyParameter.AlgoInitPara(baseModelPath, baseModelPath, hardClip);
        algoInitPara.img_width = 320;
        algoInitPara.img_height = 160;

        mContext = context;
    }

    /**
     * Calls Init, then Create with a fixed model path and "ar0132.xml", then edits the attributes.
     * It returns Create's code; Init's code and the activation callback are only logged.
     */
    public int init() {
        // Initialize the KyAdasInterface
        int ret1 = kyAdasInterface.Init(algoInitPara, new KyAdasInterface.ActivateCallbackImp() {
            @Override
            public void onCallback(int i, String s) {
                Log.d(TAG, String.format("ActivateCallbackImp run, code %d, msg: %s", i, s));
            }
        });
        Log.d(TAG, "kyAdasInterface.Init: " + ret1);

        String binModel = "/sdcard/dvr_adas/basic/model_file";
        Log.d(TAG, "initAlgo: " + binModel);
        final KyParameter.AlgoCreatePara algoCreatePara = new KyParameter.AlgoCreatePara(KyParameter.AlgoType.ADAS_ALGO, binModel, binModel, "ar0132.xml");
        int ret2 = kyAdasInterface.Create(algoCreatePara);
        Log.d(TAG, "kyAdasInterface.AlgoCreate: " + ret2);

        KyAttribute.AdasAttr attr = kyAdasInterface.GetAttribute();
        attr.ldw.enable = true;
        attr.fcw.enable = true;
        attr.stop_go.enable = true;

        // A stored preset (default 0) picks the speeds: 0 gives 30, 1 gives 45, and 2 gives 60
        // with sen_type 1 for ldw and fcw. Any other value skips the switch, so those fields keep
        // what GetAttribute returned, while the enable flags are still set.
        switch (SpUtils.getInt(DVRApplication.getInstance(), "adas_switch_type", 0)) {
            case 0:
                attr.ldw.sen_type = 0;
                attr.fcw.sen_type = 0;
                attr.stop_go.sen_type = 0;
                attr.fcw.speed = 30;
                attr.ldw.speed = 30;
                break;
            case 1:
                attr.ldw.sen_type = 0;
                attr.fcw.sen_type = 0;
                attr.stop_go.sen_type = 0;
                attr.fcw.speed = 45;
                attr.ldw.speed = 45;
                break;
            case 2:
                attr.ldw.sen_type = 1;
                attr.fcw.sen_type = 1;
                attr.stop_go.sen_type = 0;
                attr.fcw.speed = 60;
                attr.ldw.speed = 60;
                break;
        }
        kyAdasInterface.SetAttribute(attr);
        return ret2;
    }

    public void release() {
        kyAdasInterface.Release();
    }

    public KyAdasInterface getKyAdasInterface() {
        return kyAdasInterface;
    }

    /**
     * Reads the current attributes, changes only the three enable flags and writes them back, so
     * speeds and sen_type from init() are kept.
     */
    public void setAdasEnable(boolean enable) {
        Log.e("Adas", "AdasEnable :" + enable);
        KyAttribute.AdasAttr attr = kyAdasInterface.GetAttribute();
        attr.ldw.enable = enable;
        attr.fcw.enable = enable;
        attr.stop_go.enable = enable;
        kyAdasInterface.SetAttribute(attr);
    }
}
