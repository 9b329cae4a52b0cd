/*
 * Java front end to a native algorithm library: the class loads the library once when it is first
 * initialized, and almost every method is a native call that passes the com.drarilio.algodata
 * holders across JNI. Only create and getVersion have Java bodies. create forwards to the private
 * native createAlgo, and getVersion joins the Java-side version string with the one the native
 * side reports.
 */
package com.drarilio.algomgr;

import com.drarilio.algodata.AdasEventData;
import com.drarilio.algodata.Attribute;
import com.drarilio.algodata.BaseData;
import com.drarilio.algodata.CalibInfo;
import com.drarilio.algodata.Manager;
import com.drarilio.algodata.RearEventData;
import com.drarilio.utils.Tools;

public class AlgoManager {
    static {
        System.loadLibrary("kyalgo_android");
    }

    public int create(Manager.AlgoCreatePara algoCreatePara) {
        return createAlgo(algoCreatePara);
    }

    public native int invoke(Manager.InvokeCmd cmd, Manager.AlgoCmdPara para);

    public native AdasEventData.AlgoEventData adasProcessImage(Manager.ImageInfo image);

    public native int deInit();

    public native int destroy();

    public native Attribute.AdasAttr getAdasAttr();

    public native int setAdasAttr(Attribute.AdasAttr attr);

    public native Attribute.RearAttr getRearAttr();

    public native int setRearAttr(Attribute.RearAttr attr);

    public native int setLogLevel(Manager.LogLevel level);

    public native RearEventData.AlgoEventData rearProcessImage(Manager.ImageInfo image);

    public native int setCalibInfo(CalibInfo.Type type, CalibInfo calibData);

    public native CalibInfo getCalibInfo(CalibInfo.Type type);

    public native int clearCalibInfoAndStartAutoCalib(CalibInfo.Type type);

    public native String getSDKVersion();

    public native int getAlgoFuseWarnType();


    private native int createAlgo(Manager.AlgoCreatePara data);

    public native int init(String caryear, String projectName, String configPath, Manager.ActiveAlgoType activeAlgoType,
                            Tools.ActivateCallbackInterface activateCallbackInterface);

    public native Manager.LogLevel getLogLevel();


    public String TAG = "algo_mgr";
    /**
     * getVersion reads this public field each time it is called, so reassigning it changes the
     * reported Java version.
     */
    public String VER = "v1.0.0";

    public BaseData.version getVersion() {
        BaseData.version version = new BaseData.version();
        version.java_sdk_version = VER;
        version.sdk_version = getSDKVersion();
        return version;
    }

}
