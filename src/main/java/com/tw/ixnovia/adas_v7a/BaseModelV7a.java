/*
 * Base for frame-processing models. The constructor starts a named HandlerThread and a Handler on
 * its looper; subclasses post work to it from process. release removes a given runnable's pending
 * posts and quits the thread. The protected fields are written by callers and read on the handler
 * thread.
 */
package com.tw.ixnovia.adas_v7a;

import android.os.Handler;
import android.os.HandlerThread;

import com.tw.ixnovia.adas.ISoundListener;

public abstract class BaseModelV7a {

    protected byte[] mBuffer;
    protected int mWidth;
    protected int mHeight;
    protected int mChannel;
    protected AdasInterfaceImpV7a mAdasInterfaceImp;
    protected boolean mRunning = false;
    protected Handler mHandler;
    protected ISoundListener mSoundListener;
    protected HandlerThread mThread;

    /**
     * The thread is started before getLooper is called, so mHandler is usable as soon as
     * construction ends.
     */
    public BaseModelV7a(String threadName) {
        mThread = new HandlerThread(threadName);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    //algorithm running flag
    public void setRunning(boolean running) {
        mRunning = running;
    }

    public boolean getRunning() {
        return mRunning;
    }

    public void setAdasInterfaceImp(AdasInterfaceImpV7a adasInterfaceImp) {
        mAdasInterfaceImp = adasInterfaceImp;
    }

    public void setSoundListener(ISoundListener adasSoundListener) {
        mSoundListener = adasSoundListener;
    }

    /**
     * Nulling mHandler makes later process calls return early. quitSafely lets messages that are
     * already due finish. The null checks make a second call do nothing.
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

    public abstract void process(byte[] buffer, int width, int height, int channel);

    public abstract Runnable getRunnable();

}
