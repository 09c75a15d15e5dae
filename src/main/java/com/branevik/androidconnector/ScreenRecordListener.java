/*
 * Callbacks the screen recorder uses to report start, stop and cancel outcomes to its owner.
 */
package com.branevik.androidconnector;

public interface ScreenRecordListener {
    void recordFeatureNotAvailable();
    void onRecordStart();
    void onRecordFailedToStart();
    void onRecordStop();
    void onRecordFailedToStop();
    void onRecordCancel();
    void onRecordFailedToCancel();
}
