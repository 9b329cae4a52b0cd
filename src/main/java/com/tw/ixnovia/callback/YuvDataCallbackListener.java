/*
 * Receives preview frame bytes from shared memory, for front or back.
 */
package com.tw.ixnovia.callback;

/**
 * yuv数据回调
 */
public interface YuvDataCallbackListener {
    void getFrontPreviewData(byte[] data);

    void getBackPreviewData(byte[] data);
}
