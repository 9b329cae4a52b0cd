/*
 * Java binding to the native kyalgo_android library. A lazily created singleton exposes native
 * methods that exchange the data classes from the data package, and a Java helper pads the device
 * IMEI to 15 characters.
 */
package com.drarilio.adasIntegration;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.drarilio.adasIntegration.data.KyAttribute;
import com.drarilio.adasIntegration.data.KyCalibInfo;
import com.drarilio.adasIntegration.data.KyEventData;
import com.drarilio.adasIntegration.data.KyInfo;
import com.drarilio.adasIntegration.data.KyParameter;

public class KyAdasInterface {
    private static KyAdasInterface instance;
    private KyAdasInterface() {
    }

    /**
     * 获取实例
     * @return
     */
    public static KyAdasInterface getInstance() {
        // Double-checked creation: the lock is taken only while instance is still null, so later
        // calls return without synchronizing.
        if (instance == null) {
            synchronized (KyAdasInterface.class) {
                if (instance == null) {
                    instance = new KyAdasInterface();
                }
            }
        }
        return instance;
    }

    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method here can be called; a load failure surfaces as UnsatisfiedLinkError.
        System.loadLibrary("kyalgo_android");
    }

    /**
     * 见：Algo_Create
     * @param algoCreatePara
     * @return
     */
    public native int Create(KyParameter.AlgoCreatePara algoCreatePara);

    /**
     * 见：Algo_Release
     * @return
     */
    public native int Release();

    /**
     * 见：Algo_GetVersion
     * @return
     */
    public native String GetVersion();

    /**
     * 见：Algo_Init
     * @param algoInitPara
     * @param iActivateCallback
     * @return
     */
    public native int Init(KyParameter.AlgoInitPara algoInitPara, ActivateCallbackImp iActivateCallback);

    /**
     * 见：Algo_Invoke
     * @param algoCmdPara
     * @return
     */
    public native int Invoke(KyInfo.AlgoCmdPara algoCmdPara);

    /**
     * 见：Algo_GetAttribute
     * @return
     */
    public native KyAttribute.AdasAttr GetAttribute();

    /**
     * 见：Algo_SetAttribute
     * @param attribute
     * @return
     */
    public native int SetAttribute(KyAttribute.AdasAttr attribute);

    /**
     * 见：Algo_GetCalibInfo
     * @return
     */
    public native KyCalibInfo GetCalibInfo();

    /**
     * 见：Algo_SetCalibInfo
     * @param calibInfo
     * @return
     */
    public native int SetCalibInfo(KyCalibInfo calibInfo);

    /**
     * 见：Algo_SetCalibVehicleInfo
     * @param cameraH
     * @param vehicle
     * @return
     */
    public native int SetCalibVehicleInfo(float cameraH, KyCalibInfo.VehicleInfo vehicle);

    /**
     * 见：Algo_SetCalibVpInfo
     * @param vp
     * @return
     */
    public native int SetCalibVpInfo(KyCalibInfo.VpInfo vp);

    /**
     * 见：Algo_RestoreAutoCalib
     * @return
     */
    public native int RestoreAutoCalib();

    /**
     * 见：Algo_Process
     * @param frame
     * @return
     */
    public native KyEventData.AlgoEventData Process(KyInfo.ImageInfo frame);

    /**
     * 见：Algo_Destroy
     * @return
     */
    public native int Destroy();

    /**
     * 见：Algo_Test
     * @return
     */
    public native int Test();

    /**
     * 获取IMEI号，不足15位时在前面补"@"
     * @param context
     * @return
     */
    public String GetDeviceId(Context context) {
        // Reading the device id needs the telephony service from the given context, and on Android
        // it also needs the phone-state permission.
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = TelephonyMgr.getDeviceId();
        // Pads on the left: a 14-character id gains one "@", while an id of 15 or more characters
        // gives zero or negative iLen and is returned unchanged.
        int iLen = 15 - deviceid.length();
        for (int i = iLen; i > 0; i--) {
            deviceid = "@" + deviceid;
        }
        return deviceid;
    }

    /**
     * 回调接口
     * 激活结果回调
     */
    public interface ActivateCallbackImp {
        /**
         * Implemented by the caller and handed to Init; this class never calls onCallback itself.
         */
        void onCallback(int handle, String data);
    }
}
