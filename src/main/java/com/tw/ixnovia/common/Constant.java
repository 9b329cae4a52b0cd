/*
 * Holds app-wide constants as static fields: broadcast action and key strings, integer codes for
 * camera layouts, recording formats, status results and video-input types, storage folders under
 * DCIM, sysfs paths for picture controls, and arrays of drawable resource IDs. Every field is
 * final except the isActivating flag. Several integer families reuse the same numbers, so a code
 * has meaning only together with its family, e.g. 0 is both DVR_TYPE_ONE_CAMERA and
 * DVR_TYPE_FRONT_VIEW. The nested SetiingsFile class groups a properties file path with property
 * key names.
 */
package com.tw.ixnovia.common;

import com.tw.ixnovia.R;

public class Constant {

    public static final String ACTION_ACTIVE_ADAS = "quamedex.action.active.Adas";

    /**
     * This string is the plain ADAS action plus ".high", so under exact matching the two are
     * distinct actions that share a prefix.
     */
    public static final String ACTION_ACTIVE_ADAS_HIGH = "quamedex.action.active.Adas.high";

    /**
     * Start and stop of YUV delivery are separate actions, and a receiver registered for only one
     * sees only that transition.
     */
    public static final String ACTION_START_YUV = "quamedex.action.start.yuv";

    public static final String ACTION_STOP_YUV = "quamedex.action.stop.yuv";

    /**
     * Camera-count layout codes 0 to 3; TS20OneCamera2.openCamera stores DVR_TYPE_ONE_CAMERA in
     * CameraType.
     */
    public static final int DVR_TYPE_ONE_CAMERA = 0;// 一颗摄像头

    public static final int DVR_TYPE_TWO_CAMERA = 1;// 两颗摄像头

    public static final int DVR_TYPE_FOUR_CAMERA = 2;// 四颗摄像头

    public static final int DVR_TYPE_SIX_CAMERA = 3;// 六颗摄像头

    /**
     * Shares 4 with DVR_TYPE_360_VIEW, and DVR_TYPE_IMAGE_CAMERA shares 5 with
     * DVR_TYPE_LEFT_RIGHT_VIEW. A stored code cannot tell either pair apart, and a switch cannot
     * list both members of a pair as case labels.
     */
    public static final int DVR_TYPE_LOCK_CAMERA = 4;// 锁车画面

    public static final int DVR_TYPE_360_VIEW = 4;// 360 View

    public static final int DVR_TYPE_IMAGE_CAMERA = 5;// 单个影像预览

    /**
     * 6 is also DVR_TYPE_TWO_ALONE_FRONT_CAMERA, so a stored 6 reads as either.
     */
    public static final int DVR_TYPE_CLOSE_VIEW = 6;// 关闭DVR

    public static final int DVR_TYPE_LEFT_RIGHT_VIEW = 5;// 车机两实时左 右显示

    /**
     * Single-view codes 0 to 3 reuse the camera-count numbers, e.g. 1 is both DVR_TYPE_REAR_VIEW
     * and DVR_TYPE_TWO_CAMERA, so the surrounding code decides which is meant.
     */
    public static final int DVR_TYPE_FRONT_VIEW = 0;

    public static final int DVR_TYPE_REAR_VIEW = 1;

    public static final int DVR_TYPE_LEFT_VIEW = 2;

    public static final int DVR_TYPE_RIGHT_VIEW = 3;

    public static final int DVR_TYPE_TWO_ALONE_FRONT_CAMERA = 6;

    public static final int DVR_TYPE_TWO_ALONE_REVERSE_CAMERA = 7;

    public static final String OPEN_360 = "open360";

    public static final String CLOSE_360 = "close360";

    public static final String INIT_SUCCESS = "init_success";

    public static final String ACTIVE_TYPE = "active_type";

    /**
     * ACTIVE_CODE and LOCAL_ACTIVE_CODE are different keys, so a value saved under one is not
     * found under the other, and the same holds for the status keys.
     */
    public static final String ACTIVE_CODE = "active_code";

    public static final String LOCAL_ACTIVE_CODE = "local_active_code";

    public static final String LOCAL_ACTIVE_STATUS = "local_active_status";

    /**
     * Intent actions are matched as exact strings, so this and PJL_360_ACTION2 are two separate
     * actions despite their shared prefix.
     */
    public static final String PJL_360_ACTION = "com.percherry.roundadas.ALLROUND_LOOKING_3D";

    /**
     * SDK 360 全景功能
     */
    public static final String PJL_360_ACTION2 = "com.percherry.roundadas.LOOK_AROUND_360_SPEECH";

    public static final String ACTIVE_SUCCESS = "active_success";

    /**
     * Folder paths start and end with '/', so they go between a root with no trailing slash and a
     * file name with no leading slash, e.g. root + PHOTO_PATH + name.
     */
    public static final String LOCK_VIDEO_PATH = "/DCIM/DVR/lock/";

    public static final String PHOTO_PATH = "/DCIM/DVR/photo/";

    public static final String ADAS_SWITCH_TYPE = "adas_switch_type";

    /**
     * Every other DVR folder in this class, lock and photo included, is a subfolder of this one.
     */
    public static final String TAG_DVR_PATH = "/DCIM/DVR/";

    public static final String TAG_FOUR_DVR_PATH = "/DCIM/DVR/four/";

    public static final String TAG_TWO_DVR_PATH = "/DCIM/DVR/two/";

    public static final String TAG_SIX_DVR_PATH = "/DCIM/DVR/six/";

    public static final String TAG_ONE_DVR_PATH = "/DCIM/DVR/one/";

    /**
     * Each picture control has an av node and an av2 node, and the 2-suffixed constant names the
     * av2 one, so setting both inputs takes two writes.
     */
    public static final String SHARPNESS = "/sys/class/tw/av/sharpness";

    public static final String SHARPNESS2 = "/sys/class/tw/av2/sharpness";

    public static final String SATURATION = "/sys/class/tw/av/saturation";

    public static final String SATURATION2 = "/sys/class/tw/av2/saturation";

    public static final String CONTRAST = "/sys/class/tw/av/contrast";

    public static final String CONTRAST2 = "/sys/class/tw/av2/contrast";

    public static final String BRIGHTNESS = "/sys/class/tw/av/brightness";

    public static final String BRIGHTNESS2 = "/sys/class/tw/av2/brightness";

    public static final String ALL_VIEW = "allView";

    public static final String FRONT_VIEW = "frontView";

    /**
     * Matching is by value: BEHIND_VIEW holds "rearView", so a lookup built from the constant's
     * name would not match.
     */
    public static final String BEHIND_VIEW = "rearView";

    public static final String RIGHT_VIEW = "rightView";

    public static final String LEFT_VIEW = "leftView";

    public static final String NARROW_VIEW = "narrowView";

    public static final String ORDER_OR_KEY = "order_or_key";

    /**
     * Bit 0 picks the codec (0 H264, 1 H265) and bit 1 the container (0 TS, 1 MP4), e.g. 3 is
     * binary 11, which is H265 in MP4.
     */
    public static final int RECORD_FORMAT_H264_TS = 0;

    public static final int RECORD_FORMAT_H265_TS = 1;

    public static final int RECORD_FORMAT_H264_MP4 = 2;

    public static final int RECORD_FORMAT_H265_MP4 = 3;

    /** 正在激活标志位 **/
    public static volatile Boolean isActivating = false;

    public static final int RETURN_MOUNT = 40479;

    public static final String TW_SUPER_STATUS = "com.android.systemui.SUPER_STATUS";


    /**
     * Even codes are 25 Hz and odd codes 30 Hz, 0–1 are 720P and 2–3 are 1080P. These are not the
     * camtype codes read in TS20OneCamera2.openCamera, where 2 means 1080P at 30 fps; here 2 is
     * 1080P at 25 Hz.
     */
    public static final int CAMERA_INFO_720P_25HZ = 0;
    public static final int CAMERA_INFO_720P_30HZ = 1;
    public static final int CAMERA_INFO_1080P_25HZ = 2;
    public static final int CAMERA_INFO_1080P_30HZ = 3;

    /**
     * 0 is success and each nonzero value names one failure cause, so a single comparison with
     * RECORD_STATUS_SUCCESS separates success from all failures.
     */
    public static final int RECORD_STATUS_SUCCESS = 0;
    public static final int RECORD_STATUS_OPEN_CAMERA_FAILED = 1;
    public static final int RECORD_STATUS_STORAGE_ERROR = 2;
    public static final int RECORD_STATUS_INIT_ERROR = 3;
    public static final int RECORD_STATUS_READ_WRITE_ERROR = 4;

    /**
     * The ZX and QZ input-type families overlap at 0 and 1, so a code has meaning only once its
     * family is known.
     */
    public static final int TVD_TYPE_360_ZX = 0;
    public static final int TVD_TYPE_AHD_ZX = 1;
    public static final int TVD_TYPE_FOUR_CAMERA_ZX = 2;
    public static final int TVD_TYPE_TWO_CAMERA_ZX = 3;

    public static final int TVD_TYPE_360_QZ = 0;
    public static final int TVD_TYPE_AHD_QZ = 1;
    public static final int TVD_TYPE_CVBS_QZ = 2;
    /**
     * The QZ family defines no 3 or 4, since the values jump from 2 to 5.
     */
    public static final int TVD_TYPE_TWO_CAMERA_QZ = 5;
    public static final int TVD_TYPE_FOUR_CAMERA_QZ = 6;
    public static final int TVD_TYPE_SIX_CAMERA_QZ = 7;
    public static final int TVD_TYPE_TWO_T100M_CAMERA_QZ = 8;
    public static final int TVD_TYPE_ONE_T100M_CAMERA_QZ = 9;


    /**
     * Index 0 holds rd_1_0 and indices 1 to 8 count down from rd_1_8, so index i ≥ 1 gives rd_1_(9
     * - i), e.g. index 2 gives rd_1_7. Valid indices run from 0 to 8.
     */
    public static final int[] mRd1Img = {
            R.drawable.rd_1_0,
            R.drawable.rd_1_8,
            R.drawable.rd_1_7,
            R.drawable.rd_1_6,
            R.drawable.rd_1_5,
            R.drawable.rd_1_4,
            R.drawable.rd_1_3,
            R.drawable.rd_1_2,
            R.drawable.rd_1_1
    };
    /**
     * Same order and length as mRd1Img, with _v resources, so one index picks the matching entry
     * in either array.
     */
    public static final int[] mRd1Img_v = {
            R.drawable.rd_1_0_v,
            R.drawable.rd_1_8_v,
            R.drawable.rd_1_7_v,
            R.drawable.rd_1_6_v,
            R.drawable.rd_1_5_v,
            R.drawable.rd_1_4_v,
            R.drawable.rd_1_3_v,
            R.drawable.rd_1_2_v,
            R.drawable.rd_1_1_v
    };

    /**
     * Seven entries: index i ≥ 1 gives rd_2_(7 - i), e.g. index 1 gives rd_2_6 and index 6 gives
     * rd_2_1.
     */
    public static final int[] mRd2Img = {
            R.drawable.rd_2_0,
            R.drawable.rd_2_6,
            R.drawable.rd_2_5,
            R.drawable.rd_2_4,
            R.drawable.rd_2_3,
            R.drawable.rd_2_2,
            R.drawable.rd_2_1
    };
    /**
     * Keeps mRd2Img's order, so mRd2Img[i] and mRd2Img_v[i] hold the same position.
     */
    public static final int[] mRd2Img_v = {
            R.drawable.rd_2_0_v,
            R.drawable.rd_2_6_v,
            R.drawable.rd_2_5_v,
            R.drawable.rd_2_4_v,
            R.drawable.rd_2_3_v,
            R.drawable.rd_2_2_v,
            R.drawable.rd_2_1_v
    };

    /**
     * Same seven-entry layout as mRd2Img, and an index above 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] mRd3Img = {
            R.drawable.rd_3_0,
            R.drawable.rd_3_6,
            R.drawable.rd_3_5,
            R.drawable.rd_3_4,
            R.drawable.rd_3_3,
            R.drawable.rd_3_2,
            R.drawable.rd_3_1
    };

    public static final int[] mRd3Img_v = {
            R.drawable.rd_3_0_v,
            R.drawable.rd_3_6_v,
            R.drawable.rd_3_5_v,
            R.drawable.rd_3_4_v,
            R.drawable.rd_3_3_v,
            R.drawable.rd_3_2_v,
            R.drawable.rd_3_1_v
    };

    /**
     * Index 3 gives rd_4_4, following the 7 - i rule.
     */
    public static final int[] mRd4Img = {
            R.drawable.rd_4_0,
            R.drawable.rd_4_6,
            R.drawable.rd_4_5,
            R.drawable.rd_4_4,
            R.drawable.rd_4_3,
            R.drawable.rd_4_2,
            R.drawable.rd_4_1
    };

    public static final int[] mRd4Img_v = {
            R.drawable.rd_4_0_v,
            R.drawable.rd_4_6_v,
            R.drawable.rd_4_5_v,
            R.drawable.rd_4_4_v,
            R.drawable.rd_4_3_v,
            R.drawable.rd_4_2_v,
            R.drawable.rd_4_1_v
    };

    public static final int[] mRd5Img = {
            R.drawable.rd_5_0,
            R.drawable.rd_5_6,
            R.drawable.rd_5_5,
            R.drawable.rd_5_4,
            R.drawable.rd_5_3,
            R.drawable.rd_5_2,
            R.drawable.rd_5_1
    };
    /**
     * Matches mRd5Img position for position, and both have seven entries.
     */
    public static final int[] mRd5Img_v = {
            R.drawable.rd_5_0_v,
            R.drawable.rd_5_6_v,
            R.drawable.rd_5_5_v,
            R.drawable.rd_5_4_v,
            R.drawable.rd_5_3_v,
            R.drawable.rd_5_2_v,
            R.drawable.rd_5_1_v
    };

    /**
     * As in the other seven-entry arrays, the highest-numbered drawable sits at index 1, not at
     * the end.
     */
    public static final int[] mRd6Img = {
            R.drawable.rd_6_0,
            R.drawable.rd_6_6,
            R.drawable.rd_6_5,
            R.drawable.rd_6_4,
            R.drawable.rd_6_3,
            R.drawable.rd_6_2,
            R.drawable.rd_6_1
    };

    public static final int[] mRd6Img_v = {
            R.drawable.rd_6_0_v,
            R.drawable.rd_6_6_v,
            R.drawable.rd_6_5_v,
            R.drawable.rd_6_4_v,
            R.drawable.rd_6_3_v,
            R.drawable.rd_6_2_v,
            R.drawable.rd_6_1_v
    };

    public static final int[] mRd7Img = {
            R.drawable.rd_7_0,
            R.drawable.rd_7_6,
            R.drawable.rd_7_5,
            R.drawable.rd_7_4,
            R.drawable.rd_7_3,
            R.drawable.rd_7_2,
            R.drawable.rd_7_1
    };
    public static final int[] mRd7Img_v = {
            R.drawable.rd_7_0_v,
            R.drawable.rd_7_6_v,
            R.drawable.rd_7_5_v,
            R.drawable.rd_7_4_v,
            R.drawable.rd_7_3_v,
            R.drawable.rd_7_2_v,
            R.drawable.rd_7_1_v
    };
    /**
     * Twelve entries: index i ≥ 1 gives rd_8_(12 - i), e.g. index 1 gives rd_8_11 and index 11
     * gives rd_8_1, so indices 0 to 6 reach only down to rd_8_6.
     */
    public static final int[] mRd8Img = {
            R.drawable.rd_8_0,
            R.drawable.rd_8_11,
            R.drawable.rd_8_10,
            R.drawable.rd_8_9,
            R.drawable.rd_8_8,
            R.drawable.rd_8_7,
            R.drawable.rd_8_6,
            R.drawable.rd_8_5,
            R.drawable.rd_8_4,
            R.drawable.rd_8_3,
            R.drawable.rd_8_2,
            R.drawable.rd_8_1
    };
    public static final int[] mRd8Img_v = {
            R.drawable.rd_8_0_v,
            R.drawable.rd_8_11_v,
            R.drawable.rd_8_10_v,
            R.drawable.rd_8_9_v,
            R.drawable.rd_8_8_v,
            R.drawable.rd_8_7_v,
            R.drawable.rd_8_6_v,
            R.drawable.rd_8_5_v,
            R.drawable.rd_8_4_v,
            R.drawable.rd_8_3_v,
            R.drawable.rd_8_2_v,
            R.drawable.rd_8_1_v
    };

    /**
     * Same twelve-entry layout as mRd8Img, with valid indices 0 to 11.
     */
    public static final int[] mRd9Img = {
            R.drawable.rd_9_0,
            R.drawable.rd_9_11,
            R.drawable.rd_9_10,
            R.drawable.rd_9_9,
            R.drawable.rd_9_8,
            R.drawable.rd_9_7,
            R.drawable.rd_9_6,
            R.drawable.rd_9_5,
            R.drawable.rd_9_4,
            R.drawable.rd_9_3,
            R.drawable.rd_9_2,
            R.drawable.rd_9_1
    };

    public static final int[] mRd9Img_v = {
            R.drawable.rd_9_0_v,
            R.drawable.rd_9_11_v,
            R.drawable.rd_9_10_v,
            R.drawable.rd_9_9_v,
            R.drawable.rd_9_8_v,
            R.drawable.rd_9_7_v,
            R.drawable.rd_9_6_v,
            R.drawable.rd_9_5_v,
            R.drawable.rd_9_4_v,
            R.drawable.rd_9_3_v,
            R.drawable.rd_9_2_v,
            R.drawable.rd_9_1_v
    };

    /**
     * Seven entries again, so an index of 7 or more that is valid for mRd9Img throws here.
     */
    public static final int[] mRd10Img = {
            R.drawable.rd_10_0,
            R.drawable.rd_10_6,
            R.drawable.rd_10_5,
            R.drawable.rd_10_4,
            R.drawable.rd_10_3,
            R.drawable.rd_10_2,
            R.drawable.rd_10_1
    };

    public static final int[] mRd10Img_v = {
            R.drawable.rd_10_0_v,
            R.drawable.rd_10_6_v,
            R.drawable.rd_10_5_v,
            R.drawable.rd_10_4_v,
            R.drawable.rd_10_3_v,
            R.drawable.rd_10_2_v,
            R.drawable.rd_10_1_v
    };

    public static final int[] mRd11Img = {
            R.drawable.rd_11_0,
            R.drawable.rd_11_6,
            R.drawable.rd_11_5,
            R.drawable.rd_11_4,
            R.drawable.rd_11_3,
            R.drawable.rd_11_2,
            R.drawable.rd_11_1
    };

    public static final int[] mRd11Img_v = {
            R.drawable.rd_11_0_v,
            R.drawable.rd_11_6_v,
            R.drawable.rd_11_5_v,
            R.drawable.rd_11_4_v,
            R.drawable.rd_11_3_v,
            R.drawable.rd_11_2_v,
            R.drawable.rd_11_1_v
    };

    public static final int[] mRd12Img = {
            R.drawable.rd_12_0,
            R.drawable.rd_12_6,
            R.drawable.rd_12_5,
            R.drawable.rd_12_4,
            R.drawable.rd_12_3,
            R.drawable.rd_12_2,
            R.drawable.rd_12_1
    };
    public static final int[] mRd12Img_v = {
            R.drawable.rd_12_0_v,
            R.drawable.rd_12_6_v,
            R.drawable.rd_12_5_v,
            R.drawable.rd_12_4_v,
            R.drawable.rd_12_3_v,
            R.drawable.rd_12_2_v,
            R.drawable.rd_12_1_v
    };
    /**
     * Index 6 gives rd_13_1, the last entry.
     */
    public static final int[] mRd13Img = {
            R.drawable.rd_13_0,
            R.drawable.rd_13_6,
            R.drawable.rd_13_5,
            R.drawable.rd_13_4,
            R.drawable.rd_13_3,
            R.drawable.rd_13_2,
            R.drawable.rd_13_1
    };
    public static final int[] mRd13Img_v = {
            R.drawable.rd_13_0_v,
            R.drawable.rd_13_6_v,
            R.drawable.rd_13_5_v,
            R.drawable.rd_13_4_v,
            R.drawable.rd_13_3_v,
            R.drawable.rd_13_2_v,
            R.drawable.rd_13_1_v
    };
    public static final int[] mRd14Img = {
            R.drawable.rd_14_0,
            R.drawable.rd_14_6,
            R.drawable.rd_14_5,
            R.drawable.rd_14_4,
            R.drawable.rd_14_3,
            R.drawable.rd_14_2,
            R.drawable.rd_14_1
    };
    public static final int[] mRd14Img_v = {
            R.drawable.rd_14_0_v,
            R.drawable.rd_14_6_v,
            R.drawable.rd_14_5_v,
            R.drawable.rd_14_4_v,
            R.drawable.rd_14_3_v,
            R.drawable.rd_14_2_v,
            R.drawable.rd_14_1_v
    };
    public static final int[] mRd15Img = {
            R.drawable.rd_15_0,
            R.drawable.rd_15_6,
            R.drawable.rd_15_5,
            R.drawable.rd_15_4,
            R.drawable.rd_15_3,
            R.drawable.rd_15_2,
            R.drawable.rd_15_1
    };
    public static final int[] mRd15Img_v = {
            R.drawable.rd_15_0_v,
            R.drawable.rd_15_6_v,
            R.drawable.rd_15_5_v,
            R.drawable.rd_15_4_v,
            R.drawable.rd_15_3_v,
            R.drawable.rd_15_2_v,
            R.drawable.rd_15_1_v
    };
    /**
     * Nine entries like mRd1Img: index i ≥ 1 gives rd_16_(9 - i), e.g. index 8 gives rd_16_1.
     */
    public static final int[] mRd16Img = {
            R.drawable.rd_16_0,
            R.drawable.rd_16_8,
            R.drawable.rd_16_7,
            R.drawable.rd_16_6,
            R.drawable.rd_16_5,
            R.drawable.rd_16_4,
            R.drawable.rd_16_3,
            R.drawable.rd_16_2,
            R.drawable.rd_16_1
    };
    /**
     * Its order matches mRd16Img, so one index serves both arrays.
     */
    public static final int[] mRd16Img_v = {
            R.drawable.rd_16_0_v,
            R.drawable.rd_16_8_v,
            R.drawable.rd_16_7_v,
            R.drawable.rd_16_6_v,
            R.drawable.rd_16_5_v,
            R.drawable.rd_16_4_v,
            R.drawable.rd_16_3_v,
            R.drawable.rd_16_2_v,
            R.drawable.rd_16_1_v
    };


    /**
     * A non-static inner class, but its fields are compile-time String constants, so
     * Constant.SetiingsFile.File_Path can be read without any instance.
     */
    public class SetiingsFile{

        public static final String File_Path = "/twdataconfig/build.prop";

        /**
         * Android treats properties whose names start with ro. as read-only once set.
         */
        public static final String Device_id = "ro.tw.device.id";

        /**
         * Android keeps properties whose names start with persist. across reboots, so values under
         * these keys survive a restart.
         */
        public static final String KEY_CAMERA_CSIUSE = "persist.reverse.csiuse";

        public static final String Key_Reverse_Type = "persist.camera.reverse";

        public static final String Key_disp_brightness = "persist.display.brightness";

        public static final String Key_disp_gamma = "persist.display.gamma";

        public static final String Key_disp_temperature = "persist.display.temperature";

        public static final String Key_disp_contrast = "persist.display.contrast";

        public static final String Key_disp_saturation = "persist.display.saturation";

        public static final String Key_Camera_Format = "persist.tw360.tvi";

        public static final String Key_spdifout_status = "persist.spdifout.status";

        public static final String Key_videoout_status = "persist.videoout.status";

        public static final String Key_mirror = "persist.car.mirror";

    }
}
