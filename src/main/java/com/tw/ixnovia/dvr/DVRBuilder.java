/*
 * Picks the camera implementation for the running board, opens it, and wraps it in the matching
 * BaseDVR subclass. It returns null when no board check matches or a camera fails to open. Board
 * checks come from Utils, and the channel layout comes from DVRApplication's tvd type and alone
 * mode, both read at call time. QZ boards get QzCameraDVR for one multi-channel camera or
 * QzAloneCameraDVR for per-channel cameras. ZX boards get ZxCameraDVR, while TS105 and TS20 take
 * their own DVR classes. Each camera is opened before its DVR is built, so callers receive either
 * null or a DVR whose cameras are open.
 */
package com.tw.ixnovia.dvr;

import android.content.Context;

import com.tw.ixnovia.camera.BaseCamera;
import com.tw.ixnovia.camera.T100AloneCamera;
import com.tw.ixnovia.camera.T100OneCamera;
import com.tw.ixnovia.camera.T527FourCamera;
import com.tw.ixnovia.camera.T527TwoCamera;
import com.tw.ixnovia.camera.T5FourCamera;
import com.tw.ixnovia.camera.T5OneCamera;
import com.tw.ixnovia.camera.T5TwoCamera;
import com.tw.ixnovia.camera.T9AloneCamera;
import com.tw.ixnovia.camera.TS105FourCamera;
import com.tw.ixnovia.camera.TS105TwoCamera;
import com.tw.ixnovia.camera.TS10SFourCamera;
import com.tw.ixnovia.camera.TS10STwoCamera;
import com.tw.ixnovia.camera.TS18FourCamera;
import com.tw.ixnovia.camera.TS18OneCamera;
import com.tw.ixnovia.camera.TS18TwoCamera;
import com.tw.ixnovia.camera.TS20OneCamera2;
import com.tw.ixnovia.common.Constant;
import com.tw.ixnovia.common.DVRApplication;
import com.tw.ixnovia.util.Utils;

public class DVRBuilder {

    /**
     * QZ is tested first, so a board passing both checks is built as QZ. Callers have to handle
     * the null returned when neither check matches.
     */
    public static BaseDVR build(Context context) {
        if (Utils.isQZ()) {
            return CameraDVR_QZ(context);
        } else if (Utils.isZX()) {
            return CameraDVR_ZX(context);
        }

        return null;
    }

    private static BaseDVR CameraDVR_QZ(Context context) {
        BaseCamera baseCamera = null;

        // A board outside both QZ families leaves baseCamera null, which the shared tail turns
        // into a null result.
        if (Utils.isT527() || Utils.isT733() || Utils.isT537()) {

            // Within this family, an unrecognised tvd type falls back to the two-channel camera.
            if (DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_TWO_CAMERA_QZ) {

                // Alone mode uses one camera object per channel, types 6 and 7. The ||
                // short-circuits, so the second is not opened when the first fails; a first one
                // left open when the second fails is released.
                if (DVRApplication.getInstance().getAloneMode()) {

                    baseCamera = new T9AloneCamera(Constant.DVR_TYPE_TWO_ALONE_FRONT_CAMERA);
                    BaseCamera baseCamera1 = new T9AloneCamera(Constant.DVR_TYPE_TWO_ALONE_REVERSE_CAMERA);

                    if (!baseCamera.openCamera() || !baseCamera1.openCamera()) {
                        baseCamera.release();
                        return null;
                    }

                    return new QzAloneCameraDVR(baseCamera, baseCamera1, context);
                } else {
                    baseCamera = new T527TwoCamera();
                }
            } else if (DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_QZ) {
                baseCamera = new T527FourCamera();
            } else {
                baseCamera = new T527TwoCamera();
            }

        } else if (Utils.isT5Q() || Utils.isT100()) {
            // The TP9951 variant puts its one camera in the front slot of the alone DVR and passes
            // a null reverse slot.
            if (Utils.isT100_TP9951()) {
                BaseCamera baseCamera1 = new T100OneCamera();

                if (!baseCamera1.openCamera()) {
                    return null;
                } else {
                    return new QzAloneCameraDVR(baseCamera1, null, context);
                }

            } else {
                // The tvd type is checked before alone mode, so alone mode applies only when the
                // type is neither four-channel nor the one-camera T100M type. For example, alone
                // mode with TVD_TYPE_FOUR_CAMERA_QZ still gives T5FourCamera.
                if (DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_QZ) {
                    baseCamera = new T5FourCamera();
                } else if (DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_ONE_T100M_CAMERA_QZ) {
                    baseCamera = new T5OneCamera();
                } else if (DVRApplication.getInstance().getAloneMode()) {
                    BaseCamera baseCamera1 = new T100AloneCamera(Constant.DVR_TYPE_TWO_ALONE_FRONT_CAMERA);
                    BaseCamera baseCamera2 = new T100AloneCamera(Constant.DVR_TYPE_TWO_ALONE_REVERSE_CAMERA);

                    // Follows the same open-then-release pattern as the alone branch above.
                    if (!baseCamera1.openCamera() || !baseCamera2.openCamera()) {
                        baseCamera1.release();
                        return null;
                    }

                    return new QzAloneCameraDVR(baseCamera1, baseCamera2, context);
                } else {
                    baseCamera = new T5TwoCamera();
                }
            }
        }

        // Shared tail for the single-camera QZ paths: the camera is opened here and only then
        // wrapped.
        if (baseCamera == null || !baseCamera.openCamera()) {
            return null;
        }
        return new QzCameraDVR(baseCamera, context);
    }

    private static BaseDVR CameraDVR_ZX(Context context) {
        BaseCamera baseCamera = null;

        // TS18 falls back to the one-channel camera for any other tvd type. TS10S and TS105 have
        // no fallback, so any other type leads to null.
        if (Utils.isTS18()) {
            if (DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_TWO_CAMERA_ZX) {
                baseCamera = new TS18TwoCamera();
            } else if (DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_ZX) {
                baseCamera = new TS18FourCamera();
            } else {
                baseCamera = new TS18OneCamera();
            }
        }
        // TS10S
        else if (Utils.isTS10S()) {
            if (DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_TWO_CAMERA_ZX) {
                baseCamera = new TS10STwoCamera();
            } else if (DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_ZX) {
                baseCamera = new TS10SFourCamera();
            }
        }
        else if (Utils.isTS105()) {
            if (DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_TWO_CAMERA_ZX) {
                baseCamera = new TS105TwoCamera();
            } else if (DVRApplication.getInstance().getTvdtype() == Constant.TVD_TYPE_FOUR_CAMERA_ZX) {
                baseCamera = new TS105FourCamera();
            }

            // TS105 returns here with ZxCameraDVRGl instead of reaching the shared ZxCameraDVR
            // tail.
            if (baseCamera == null || !baseCamera.openCamera()) {
                return null;
            }
            return new ZxCameraDVRGl(baseCamera, context);
        }
        else if (Utils.isTS20()) {
            // TS20 ignores the tvd type and always pairs TS20OneCamera2 with ZxCameraDVR2.
            TS20OneCamera2 camera2 = new TS20OneCamera2();

            if (!camera2.openCamera()) {
                return null;
            }

            return new ZxCameraDVR2(camera2, context);
        }

        // Shared tail for TS18 and TS10S.
        if (baseCamera == null || !baseCamera.openCamera()) {
            return null;
        }

        return new ZxCameraDVR(baseCamera, context);
    }

}
