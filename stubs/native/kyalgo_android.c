/*
 * Stand-in for libkyalgo_android.so, the JNI layer of the vendor's basic ADAS engine behind
 * com.drarilio.adasIntegration.KyAdasInterface (loaded by KyAdasInterface and adas.Controller).
 * The engine checks the activation code, and this stand-in never activates: Init tells the
 * activation callback it refused and answers failure, Create answers failure, so no engine is
 * ever created and every call that needs one answers failure (Process: no result). GetAttribute
 * and GetCalibInfo answer what an engine that was never created holds: every warning off at
 * speed 0 with no upper speed limit, and an empty calibration without a valid vanishing point.
 */
#include <jni.h>

#define ALGO_FAIL (-1)

#define ATTR_CLASS "com/drarilio/adasIntegration/data/KyAttribute$Attr"
#define ADAS_ATTR_CLASS "com/drarilio/adasIntegration/data/KyAttribute$AdasAttr"
#define CALIB_INFO_CLASS "com/drarilio/adasIntegration/data/KyCalibInfo"

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_Create(JNIEnv *env, jobject thiz, jobject para)
{
    return ALGO_FAIL;
}

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_Release(JNIEnv *env, jobject thiz)
{
    return ALGO_FAIL;
}

JNIEXPORT jstring JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_GetVersion(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_Init(JNIEnv *env, jobject thiz, jobject para,
                                                        jobject callback)
{
    if (callback != NULL) {
        jclass cls = (*env)->GetObjectClass(env, callback);
        jmethodID onCallback = (*env)->GetMethodID(env, cls, "onCallback", "(ILjava/lang/String;)V");
        (*env)->CallVoidMethod(env, callback, onCallback, ALGO_FAIL,
                               (*env)->NewStringUTF(env, "activation refused"));
    }
    return ALGO_FAIL;
}

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_Invoke(JNIEnv *env, jobject thiz, jobject para)
{
    return ALGO_FAIL;
}

JNIEXPORT jobject JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_GetAttribute(JNIEnv *env, jobject thiz)
{
    jclass attrCls = (*env)->FindClass(env, ATTR_CLASS);
    jmethodID attrInit = (*env)->GetMethodID(env, attrCls, "<init>", "(ZII)V");
    jclass adasCls = (*env)->FindClass(env, ADAS_ATTR_CLASS);
    jmethodID adasInit = (*env)->GetMethodID(env, adasCls, "<init>",
            "(ZL" ATTR_CLASS ";L" ATTR_CLASS ";L" ATTR_CLASS ";L" ATTR_CLASS ";L" ATTR_CLASS ";)V");
    /* fcw, ldw, disclose, vir_bumper, stop_go: off, speed 0, sensitivity 0 */
    jobject items[5];
    int i;
    for (i = 0; i < 5; i++) {
        items[i] = (*env)->NewObject(env, attrCls, attrInit, JNI_FALSE, 0, 0);
    }
    return (*env)->NewObject(env, adasCls, adasInit, JNI_FALSE,
                             items[0], items[1], items[2], items[3], items[4]);
}

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_SetAttribute(JNIEnv *env, jobject thiz, jobject attr)
{
    return ALGO_FAIL;
}

JNIEXPORT jobject JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_GetCalibInfo(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->FindClass(env, CALIB_INFO_CLASS);
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    return (*env)->NewObject(env, cls, init);
}

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_SetCalibInfo(JNIEnv *env, jobject thiz, jobject info)
{
    return ALGO_FAIL;
}

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_SetCalibVehicleInfo(JNIEnv *env, jobject thiz,
                                                                       jfloat cameraH, jobject vehicle)
{
    return ALGO_FAIL;
}

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_SetCalibVpInfo(JNIEnv *env, jobject thiz, jobject vp)
{
    return ALGO_FAIL;
}

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_RestoreAutoCalib(JNIEnv *env, jobject thiz)
{
    return ALGO_FAIL;
}

JNIEXPORT jobject JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_Process(JNIEnv *env, jobject thiz, jobject frame)
{
    return NULL;
}

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_Destroy(JNIEnv *env, jobject thiz)
{
    return ALGO_FAIL;
}

JNIEXPORT jint JNICALL
Java_com_drarilio_adasIntegration_KyAdasInterface_Test(JNIEnv *env, jobject thiz)
{
    return ALGO_FAIL;
}
