/*
 * Shows the camera preview through a MirrorRenderer that owns a GL thread. startPreviewMirror
 * builds a renderer, takes its input SurfaceTexture and gives it to startPreview, so each camera
 * frame wakes onFrameAvailable on the GL thread, which draws it onto the view with the current
 * mirror flags. The flags are volatile fields written by any caller and read on every frame. The
 * synchronized public methods keep one renderer at a time: it is replaced on each
 * startPreviewMirror and dropped by releaseMirror, which stops the preview before freeing the
 * texture the camera draws into.
 */
package com.tw.ixnovia.dvr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.tw.ixnovia.camera.BaseCamera;
import com.tw.ixnovia.util.log.XLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * TS105: ZxCameraDVR with the preview drawn through OpenGL ES, so that the left and the right half
 * of the side-by-side camera frame (front and rear) can each be mirrored. Recording and
 * takePicture still take the camera's own frames; the mirrors show in the preview and in
 * takePictureMirror.
 */
public class ZxCameraDVRGl extends ZxCameraDVR {
    private static final String TAG = "CameraDVRGl";
    /**
     * Volatile because they are set from the caller's thread and read on the GL thread in
     * render().
     */
    private volatile boolean mMirrorLeft = false;
    private volatile boolean mMirrorRight = false;
    /**
     * Null whenever no GL preview runs; only the synchronized methods replace or clear it.
     */
    private MirrorRenderer mRenderer;

    public ZxCameraDVRGl(BaseCamera baseCamera, Context mContext) {
        super(baseCamera, mContext);
    }

    /**
     * Only MirrorRenderer reads this flag, so it changes nothing while the preview goes straight
     * onto the view's surface.
     */
    public void setMirrorLeft(boolean mirror) {
        mMirrorLeft = mirror;
    }

    public void setMirrorRight(boolean mirror) {
        mMirrorRight = mirror;
    }

    /**
     * The camera previews into the renderer's texture, which is drawn onto surface (width x
     * height). While recording, or when GL cannot start, the camera goes straight onto surface
     * as in ZxCameraDVR, unmirrored.
     */
    public synchronized void startPreviewMirror(SurfaceTexture surface, int width, int height) {
        // Stays null unless a renderer started, which makes the call below fall back to the view's
        // own surface.
        SurfaceTexture input = null;
        // If any check fails, GL is skipped and an existing renderer is left as it is.
        if (surface != null && mBaseCamera != null && mBaseCamera.getCamera() != null
                && !mBaseCamera.isRecording()) {
            if (mRenderer != null) {
                // The camera still draws into the old renderer's texture.
                mBaseCamera.getCamera().stopPreview();
                mRenderer.release();
            }
            mRenderer = new MirrorRenderer();
            // Blocks for up to 2000 ms while the GL thread sets up EGL.
            input = mRenderer.start(surface, width, height);
            if (input == null) {
                XLog.e(TAG, "GL镜像预览启动失败，直接预览");
                // start has already released the failed renderer; only the reference is dropped
                // here.
                mRenderer = null;
            }
        }
        startPreview(input != null ? input : surface, 0);
    }

    /**
     * The view's surface is gone: the preview stops as in ZxCameraDVR.stopPreview, then the
     * renderer is released.
     */
    public synchronized void releaseMirror() {
        // Stopping first keeps the camera from drawing into the renderer's input texture while it
        // is freed.
        stopPreview();
        if (mRenderer != null) {
            mRenderer.release();
            mRenderer = null;
        }
    }

    /**
     * Saves the mirrored preview as shown (view size) to filePath; the outcome reaches mListener
     * on the main thread. Without a renderer there is nothing mirrored to save.
     */
    public synchronized void takePictureMirror(String filePath) {
        if (mRenderer == null) {
            notifyTakePicture(false);
            return;
        }
        mRenderer.capture(filePath);
    }

    /**
     * Owns an EGL context on its own thread. Each camera frame is drawn as one full-view quad; the
     * fragment shader flips x inside a half when that half's mirror is on.
     */
    private class MirrorRenderer implements SurfaceTexture.OnFrameAvailableListener {
        /**
         * Maps the quad's corners from -1..1 to texture coordinates 0..1, e.g. (-1,-1) becomes
         * (0,0) and (1,1) becomes (1,1).
         */
        private static final String VERTEX_SHADER =
                "attribute vec4 aPosition;\n"
                        + "varying vec2 vCoord;\n"
                        + "void main() {\n"
                        + "    gl_Position = aPosition;\n"
                        + "    vCoord = (aPosition.xy + 1.0) * 0.5;\n"
                        + "}\n";
        /**
         * Each flip stays inside its half: on the left 0.5 - x turns 0.1 into 0.4, on the right
         * 1.5 - x turns 0.6 into 0.9. The flip is applied before uTexMatrix, in view coordinates,
         * and the float flags are tested against 0.5 because they are only ever 0 or 1.
         */
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\n"
                        + "uniform samplerExternalOES sTexture;\n"
                        + "uniform mat4 uTexMatrix;\n"
                        + "uniform float uMirrorLeft;\n"
                        + "uniform float uMirrorRight;\n"
                        + "varying vec2 vCoord;\n"
                        + "void main() {\n"
                        + "    vec2 c = vCoord;\n"
                        + "    if (c.x < 0.5) {\n"
                        + "        if (uMirrorLeft > 0.5) c.x = 0.5 - c.x;\n"
                        + "    } else if (uMirrorRight > 0.5) {\n"
                        + "        c.x = 1.5 - c.x;\n"
                        + "    }\n"
                        + "    gl_FragColor = texture2D(sTexture, (uTexMatrix * vec4(c, 0.0, 1.0)).xy);\n"
                        + "}\n";

        /**
         * Every EGL and GL call runs here, since the context is current only on this thread. A
         * thread can be started once, so each renderer is started at most once.
         */
        private final HandlerThread mThread = new HandlerThread("GlMirror");
        private Handler mHandler;
        /**
         * These start as the EGL "no" values so release destroys only what setUp created.
         */
        private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
        /**
         * Volatile: written on the GL thread by setUp and read by start on the caller's thread;
         * null also marks a released renderer.
         */
        private volatile SurfaceTexture mInput;
        private final float[] mTexMatrix = new float[16];
        /**
         * 8 floats of 4 bytes: the four corners as x/y pairs, in a direct buffer as
         * glVertexAttribPointer needs.
         */
        private final FloatBuffer mQuad = ByteBuffer.allocateDirect(8 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        private int mWidth;
        private int mHeight;
        private int mTexture;
        private int mProgram;
        private int aPosition;
        private int uTexMatrix;
        private int uMirrorLeft;
        private int uMirrorRight;

        /**
         * Returns the texture the camera must preview into, or null (renderer already released)
         * when GL could not be set up in time.
         */
        SurfaceTexture start(SurfaceTexture output, int width, int height) {
            mWidth = width;
            mHeight = height;
            // Bottom-left, bottom-right, top-left, top-right: as a triangle strip, two triangles
            // that cover the whole viewport. position(0) rewinds after the put.
            mQuad.put(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f}).position(0);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            CountDownLatch latch = new CountDownLatch(1);
            mHandler.post(() -> {
                try {
                    setUp(output);
                } catch (RuntimeException e) {
                    XLog.e(TAG, "GL初始化失败：", e);
                } finally {
                    // Counted down in finally, so a failed setUp ends the wait at once instead of
                    // after the timeout.
                    latch.countDown();
                }
            });
            boolean ready = false;
            try {
                // A timeout is possible while setUp still runs; the release posted below then runs
                // after it on the same queue and frees what it made.
                ready = latch.await(2000, TimeUnit.MILLISECONDS) && mInput != null;
            } catch (InterruptedException e) {
                XLog.e(TAG, "等待GL初始化被中断");
            }
            if (!ready) {
                release();
                return null;
            }
            return mInput;
        }

        private void setUp(SurfaceTexture output) {
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The major version goes into index 0 and the minor into index 1.
            if (mDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
                throw new RuntimeException("eglInitialize failed");
            }
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Asks for one matching config; none found counts as failure.
            if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, numConfigs, 0)
                    || numConfigs[0] == 0) {
                throw new RuntimeException("eglChooseConfig failed");
            }
            mEglContext = EGL14.eglCreateContext(mDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            // The window surface wraps the view's SurfaceTexture, so each swap shows on the view.
            mEglSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], output,
                    new int[]{EGL14.EGL_NONE}, 0);
            if (mEglContext == EGL14.EGL_NO_CONTEXT || mEglSurface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(mDisplay, mEglSurface, mEglSurface, mEglContext)) {
                throw new RuntimeException("EGL context/surface failed: " + EGL14.eglGetError());
            }

            // A compile or link error throws, which start treats as a GL failure.
            mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(mProgram);
            int[] linked = new int[1];
            GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linked, 0);
            if (linked[0] == 0) {
                throw new RuntimeException("glLinkProgram: " + GLES20.glGetProgramInfoLog(mProgram));
            }
            // Looked up once here and reused by render() on every frame.
            aPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
            uTexMatrix = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
            uMirrorLeft = GLES20.glGetUniformLocation(mProgram, "uMirrorLeft");
            uMirrorRight = GLES20.glGetUniformLocation(mProgram, "uMirrorRight");

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mTexture = textures[0];
            // Camera frames arrive as external OES images, so this texture target is required;
            // clamping keeps edge samples from wrapping.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // Frame callbacks go to mHandler so they run where the context is current. mInput is
            // set last, so start sees it only after setup has finished.
            SurfaceTexture input = new SurfaceTexture(mTexture);
            input.setOnFrameAvailableListener(this, mHandler);
            mInput = input;
        }

        private int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                throw new RuntimeException("glCompileShader: " + GLES20.glGetShaderInfoLog(shader));
            }
            return shader;
        }

        /**
         * Draws the latest camera frame into the back buffer; the mirror flags are read per frame,
         * so a change shows on the next frame.
         */
        private void render() {
            // The transform belongs to the frame latched by the last updateTexImage.
            mInput.getTransformMatrix(mTexMatrix);
            GLES20.glViewport(0, 0, mWidth, mHeight);
            GLES20.glUseProgram(mProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
            GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, mTexMatrix, 0);
            GLES20.glUniform1f(uMirrorLeft, mMirrorLeft ? 1f : 0f);
            GLES20.glUniform1f(uMirrorRight, mMirrorRight ? 1f : 0f);
            GLES20.glEnableVertexAttribArray(aPosition);
            // Two floats per vertex, tightly packed.
            GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, mQuad);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Frames still queued after release find no input and are dropped.
            if (mInput == null) {
                return;
            }
            // Latches the newest camera frame into mTexture; this must run on the thread that
            // holds the context.
            mInput.updateTexImage();
            render();
            EGL14.eglSwapBuffers(mDisplay, mEglSurface);
        }

        /**
         * Reads the drawn view back on the GL thread; JPEG encoding and the file write run on the
         * camera's photo executor.
         */
        void capture(String filePath) {
            mHandler.post(() -> {
                if (mInput == null) {
                    notifyTakePicture(false);
                    return;
                }
                // Copied into locals because the lambda on the executor needs fixed values.
                int width = mWidth;
                int height = mHeight;
                // Redraws into the back buffer without a swap, so the read below gets the current
                // mirrored frame.
                render();
                // 4 bytes per RGBA pixel, e.g. 1280 x 720 needs 3,686,400 bytes.
                ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                // Encoding is moved off the GL thread so preview frames keep being drawn.
                mBaseCamera.mPhotoSaveExecutor.execute(() -> {
                    Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    frame.copyPixelsFromBuffer(pixels);
                    // GL rows start at the bottom.
                    Matrix flip = new Matrix();
                    flip.preScale(1f, -1f);
                    Bitmap photo = Bitmap.createBitmap(frame, 0, 0, width, height, flip, false);
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    // JPEG quality 95 of 100.
                    photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
                    // The result of savePicture is reported as the outcome of the capture.
                    notifyTakePicture(savePicture(filePath, jpeg.toByteArray()));
                });
            });
        }

        /**
         * The EGL objects and the input texture are freed on the GL thread, which then ends.
         */
        void release() {
            // Posted so it runs after any pending setUp or frame already in the GL thread's queue.
            mHandler.post(() -> {
                try {
                    if (mInput != null) {
                        // The listener is removed first so no further frame callbacks reach a
                        // released texture.
                        mInput.setOnFrameAvailableListener(null);
                        mInput.release();
                        mInput = null;
                    }
                    if (mDisplay != EGL14.EGL_NO_DISPLAY) {
                        // The context is unbound before its surface and the context itself are
                        // destroyed.
                        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                                EGL14.EGL_NO_CONTEXT);
                        if (mEglSurface != EGL14.EGL_NO_SURFACE) {
                            EGL14.eglDestroySurface(mDisplay, mEglSurface);
                        }
                        if (mEglContext != EGL14.EGL_NO_CONTEXT) {
                            EGL14.eglDestroyContext(mDisplay, mEglContext);
                        }
                        EGL14.eglTerminate(mDisplay);
                    }
                } catch (RuntimeException e) {
                    XLog.e(TAG, "GL释放失败：", e);
                }
            });
            // quitSafely lets the cleanup already in the queue run before the looper stops.
            mThread.quitSafely();
        }
    }
}
