/*
 * Reply envelope with no setters: fields are filled from outside (the tests pass Result.class to
 * OkhttpUtils), and isSuccess hands code to ResponseCodeHelper.
 */
package com.tw.ixnovia.http;

/**
 * 服务器统一返回结构: code 为 ResponseCodeHelper.SUCCESS_CODE 时 data 有效。
 */
public class Result<T> {
    private String code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return ResponseCodeHelper.isSuccess(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
