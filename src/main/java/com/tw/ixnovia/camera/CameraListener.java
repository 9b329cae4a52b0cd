/*
 * Callbacks for a failed preview start and for photo capture results.
 */
package com.tw.ixnovia.camera;

public interface CameraListener {
    void onStartPreviewFailed();

    void onTakePictureSuccess();

    void onTakePictureFailed();
}
