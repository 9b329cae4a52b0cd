/*
 * Callback the ADAS model uses to request a warning sound by index.
 */
package com.tw.ixnovia.adas;

public interface ISoundListener {
    void playSound(int index);
}
