/*
 * Gives frame models a dedicated HandlerThread, shared frame fields, a running flag, and
 * references to the ADAS wrapper and sound listener. Subclasses store each frame in the fields and
 * post getRunnable() to mHandler. Callers must set the wrapper and call setRunning(true) before
 * frames are processed, and release() ends the thread.
 */
package com.tw.ixnovia.adas;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class BaseModel {
    protected HandlerThread mThread;
    protected Handler mHandler;
    protected byte[] mBuffer;
    protected int mWidth;
    protected int mHeight;
    protected int mChannel;
    protected boolean mRunning = false;

    protected AdasInterfaceImp mAdasInterfaceImp;
    protected ISoundListener mSoundListener;

    public abstract void process(byte[] buffer, int width, int height, int channel);

    public void setRunning(boolean run) {
        mRunning = run;
    }

    public boolean getRunning() {
        return mRunning;
    }

    public void setAdasInterfaceImp(AdasInterfaceImp imp) {
        mAdasInterfaceImp = imp;
    }

    public void setSoundListener(ISoundListener soundListener) {
        mSoundListener = soundListener;
    }

    /**
     * The thread is started before its looper is read, so mHandler is ready as soon as the
     * constructor returns.
     */
    public BaseModel(String name) {
        mThread = new HandlerThread(name);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * Removes queued runs of the given runnable and nulls the handler, which makes later process()
     * calls return early. quitSafely lets messages already due finish first.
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

    public abstract Runnable getRunnable();
}
