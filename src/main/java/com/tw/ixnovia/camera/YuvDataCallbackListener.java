/*
 * Receives raw preview frame bytes, with separate methods for back and front.
 */
package com.tw.ixnovia.camera;

public interface YuvDataCallbackListener {
    public void getBackPreviewData(byte[] data);
    public void getFrontPreviewData(byte[] data);
}
