/*
 * Base for frame-processing models. Each instance starts its own HandlerThread in the constructor
 * and builds a Handler on its looper, so subclasses can post work away from the caller's thread.
 * Subclasses supply the Runnable and the process step, and use the shared fields for the engine
 * wrapper, the sound listener and the frame buffer with its size.
 */
package com.tw.ixnovia.adashigh;

import android.os.Handler;
import android.os.HandlerThread;

import com.tw.ixnovia.adas.ISoundListener;

public abstract class BaseModelHigh {

    protected boolean mRunning = false;
    protected HandlerThread mThread;
    protected Handler mHandler;
    protected AdasInterfaceImpHigh mAdasInterfaceImp;
    protected ISoundListener mSoundListener;
    protected byte[] mBuffer;
    protected int mWidth;
    protected int mHeight;
    protected int mChannel;


    public BaseModelHigh(String threadName) {
        mThread = new HandlerThread(threadName);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void setRunning(boolean running) {
        mRunning = running;
    }

    public boolean getRunning() {
        return mRunning;
    }

    public abstract Runnable getRunnable();

    public abstract void process(byte[] buffer, int width, int height, int channle);

    public void setAdasInterfaceImp(AdasInterfaceImpHigh adasInterfaceImp) {
        mAdasInterfaceImp = adasInterfaceImp;
    }

    public void setSoundListener(ISoundListener listener) {
        mSoundListener = listener;
    }

    /**
     * Removes pending posts of the given runnable only, then quits the thread once its queued
     * messages are done. Both fields are nulled, so a second call does nothing.
     */
    public void release(Runnable runnable) {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
        }
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
    }
}
