/*
 * Stand-in for org.opencv.android.OpenCVLoader of the OpenCV Android SDK, which the desktop
 * org.openpnp:opencv jar lacks: initDebug() loads that jar's own native library for this machine.
 */
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            return false;
        }
    }
}
