/*
 * Maps the server's string result codes to checks and to user-facing text. Each isX method
 * compares one constant against the code with the constant on the left, so a null code gives
 * false. getCodeMessage takes most messages from string resources. It returns fixed Chinese text
 * for the success and no-downgrade codes, and "" for any code it does not list.
 */
package com.tw.ixnovia.http;

import android.content.Context;

import com.tw.ixnovia.R;

public class ResponseCodeHelper {
    public static final String ACTIVATION_FAIL_CODE = "CD019004";
    public static final String ACTIVATION_NUMBER_ERROR_CODE = "CD019005";
    public static final String ACTIVATION_NUMBER_INVALID_CODE = "CD019006";
    public static final String NOT_DOWNGRADED_CODE = "CD019007";
    public static final String ACTIVATION_NUMBER_ERROR_TOO_LOW = "CD011003";
    public static final String ACTIVATION_NUMBER_ERROR_TOO_HIGH = "CD011004";
    public static final String UNAUTHORIZED_CODE = "CD019003";
    public static final String QR_CODE_INVALID = "CD019002";
    public static final String SUCCESS_CODE = "0";

    /**
     * Only the exact string "0" counts as success, so "00" or " 0" do not.
     */
    public static boolean isSuccess(String code) {
        return SUCCESS_CODE.equals(code);
    }

    public static boolean isUnauthorized(String code) {
        return UNAUTHORIZED_CODE.equals(code);
    }

    public static boolean isActivationFail(String code) {
        return ACTIVATION_FAIL_CODE.equals(code);
    }

    public static boolean isActivationError(String code) {
        return ACTIVATION_NUMBER_ERROR_CODE.equals(code);
    }

    public static boolean isActivationInvalid(String code) {
        return ACTIVATION_NUMBER_INVALID_CODE.equals(code);
    }

    public static boolean isNotDowngraded(String code) {
        return NOT_DOWNGRADED_CODE.equals(code);
    }

    public static String getCodeMessage(Context context, String code) {
        // A switch on a String calls hashCode, so a null code throws NullPointerException here
        // instead of reaching default.
        switch (code) {
            case ACTIVATION_FAIL_CODE:
                return context.getString(R.string.active_failed);
            case ACTIVATION_NUMBER_ERROR_CODE:
                return context.getString(R.string.active_code_error);
            case ACTIVATION_NUMBER_INVALID_CODE:
                return context.getString(R.string.active_code_invalid);
            case ACTIVATION_NUMBER_ERROR_TOO_LOW:
                return context.getString(R.string.active_code_too_low);
            case UNAUTHORIZED_CODE:
                return context.getString(R.string.unauthorized);
            case SUCCESS_CODE:
                return "请求成功";
            case ACTIVATION_NUMBER_ERROR_TOO_HIGH:
                return context.getString(R.string.active_code_too_high);
            case NOT_DOWNGRADED_CODE:
                return "不可降级到基础版";
            // Unlisted codes, QR_CODE_INVALID among them, give an empty string, so a caller that
            // shows this result displays nothing.
            default:
                return "";
        }
    }
}
