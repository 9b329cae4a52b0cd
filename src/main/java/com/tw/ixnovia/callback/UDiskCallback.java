package com.tw.ixnovia.callback;

/**
 * u盘 接口回调
 */
public interface UDiskCallback {
    /**
     * u盘插入
     */
    void onAttachDeviceCallBack();
    /**
     *  u盘拔出
     */
    void onDetachDeviceCallBack();
}
