/*
 * Callbacks reporting recording start, stop, time updates and failures.
 */
package com.tw.ixnovia.dvr;

public interface RecordListener {
    void onStartRecord();
    void onStopRecord();

    void onFreshTime(String time);
    void onRecordFailed(String source);
}
