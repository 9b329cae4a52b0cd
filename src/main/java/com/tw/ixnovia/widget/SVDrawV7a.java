/*
 * Draws driver-assistance results (a calibration marker, a shaded lane area and forward-vehicle
 * markers) on a transparent SurfaceView that sits over other views. Callers pass a DrawInfo to
 * processResult, which posts MSG_DRAW to a HandlerThread created in surfaceCreated; DrawHandler
 * then runs drawResult on that thread. Source coordinates are shifted by fixed offsets and
 * multiplied by scale ratios that surfaceChanged derives from an 800x450 reference size.
 * drawResult and clear both lock the canvas while holding the holder's monitor. After
 * surfaceDestroyed stops the thread and drops the handler, processResult does nothing until the
 * surface is created again.
 */
package com.tw.ixnovia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarilio.data.AdasConfig;
import com.drarilio.data.DrawInfo;
import com.drarilio.data.FcwInfo;
import com.drarilio.data.LdwInfo;
import com.drarilio.data.RectInt;

public class SVDrawV7a extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Holder for this surface; it is also the monitor that keeps drawResult and clear from locking
     * the canvas at the same time.
     */
    protected SurfaceHolder sh;
    private Path mPath;
    private RectF mRectF;
    private HandlerThread mDrawThread;
    private DrawHandler mHandler;
    /**
     * Reused holder for the calibration point after it has been mapped into view coordinates.
     */
    private KyPoint mPoint;
    private Paint paint;
    /**
     * Ratio of the current surface size to the 800x450 reference; stays 1.0 until surfaceChanged
     * runs.
     */
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    /**
     * Added to every source x/y before scaling; widths and heights are scaled without it.
     */
    private final int offsetX = 80;
    private final int offsetY = 45;
    /**
     * The only message code DrawHandler acts on.
     */
    public static final int MSG_DRAW = 1;
    public static final int MSG_SETCHECK = 2;
    private int mWidth;
    private int mHeight;

    private Rect mTextRect;
    private Bitmap mRedBitmap, mYellowBitmap, mGreenBitmap;
    private float mBitmapLeft, mBitmapTop;
    private final Object mLock = new Object();
    private Paint textPaint;

    /**
     * Registering the callback is what makes the surface lifecycle methods below run.
     */
    public SVDrawV7a(Context context, AttributeSet attrs) {
        super(context, attrs);
        sh = this.getHolder();
        sh.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With a 1600x900 surface, scaleX = 1600/800 = 2.0 and scaleY = 900/450 = 2.0, so a source
        // x of 100 lands at (100+80)*2 = 360.
        this.mWidth = width;
        this.mHeight = height;

        scaleX = width / 800.0F;
        scaleY = height / 450.0F;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        sh = getHolder();
        sh.addCallback(this);
        // A transparent format plus top z-order lets views below show through wherever drawResult
        // clears to TRANSPARENT.
        sh.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
        // Paints, rects and the path are created here, so drawResult relies on surfaceCreated
        // having run first.
        mRectF = new RectF();
        mPoint = new KyPoint();
        paint = new Paint();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(3);
        textPaint.setTextAlign(Paint.Align.CENTER);
        mTextRect = new Rect();
        mPath = new Path();
        // Drawing runs on this dedicated looper thread, not on the UI thread; the handler exists
        // only from this point on.
        mDrawThread = new HandlerThread("SVDrawThread");
        mDrawThread.start();
        mHandler = new DrawHandler(mDrawThread.getLooper());
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Queued draw messages are removed before the looper quits, and the handler is nulled so
        // later processResult calls are ignored.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DRAW);
            mHandler.removeMessages(MSG_SETCHECK);
            mDrawThread.quitSafely();
            mDrawThread = null;
            mHandler = null;
        }

        if (mRedBitmap != null && !mRedBitmap.isRecycled()) {
            mRedBitmap.recycle();
            mRedBitmap = null;
        }
        if (mYellowBitmap != null && !mYellowBitmap.isRecycled()) {
            mYellowBitmap.recycle();
            mYellowBitmap = null;
        }
        if (mGreenBitmap != null && !mGreenBitmap.isRecycled()) {
            mGreenBitmap.recycle();
            mGreenBitmap = null;
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public void processResult(DrawInfo info) {

        // The DrawInfo reference is handed to the draw thread as the message object; each call
        // queues one frame.
        if (mHandler != null) {
            Message m = mHandler.obtainMessage();
            m.what = MSG_DRAW;
            m.obj = info;
            mHandler.sendMessage(m);
        }

    }

    private void drawResult(DrawInfo drawInfo) {
        LdwInfo ldws = drawInfo.getLdwResults(); //LDWS 결과
        FcwInfo fcws = drawInfo.getFcwResults();
        AdasConfig config = drawInfo.getConfig();

        // Without a config nothing is drawn and the last posted frame stays on screen.
        if (config == null) return;

        // clear() also synchronizes on sh before lockCanvas, so a clear and a frame never
        // interleave. Every lockCanvas must be paired with unlockCanvasAndPost inside this block.
        synchronized (sh) {
            Canvas canvas = sh.lockCanvas();
            if (canvas != null) {
                // Wipes the previous frame so only this frame's shapes remain.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor("#FF6500"));
                paint.setStyle(Paint.Style.STROKE);
                textPaint.setTextSize(25);
                textPaint.setStrokeWidth(1);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setAntiAlias(true);
                paint.setStrokeWidth(4);

                //文字居中显示处理
                float fontTop = textPaint.getFontMetrics().top;
                float fontBottom = textPaint.getFontMetrics().bottom;
                int text_y = (int) (mTextRect.centerY() - (fontTop / 2 + fontBottom / 2));

                //set calib show
                textPaint.setTextSize(40);
                textPaint.setColor(Color.WHITE);
                //calibration point
                mPoint.setX((config.getX() + offsetX) * scaleX);
                mPoint.setY((config.getY() + offsetY) * scaleY);
                // The cross and corner brackets appear only while the calibration is flagged 0;
                // with any other value no marker is drawn.
                if (config.getIsCalibCredible() == 0) {
                    //draw cross
                    canvas.drawLine(mPoint.getX() - 20, mPoint.getY(), mPoint.getX() + 20, mPoint.getY(), paint);
                    canvas.drawLine(mPoint.getX(), mPoint.getY() - 20, mPoint.getX(), mPoint.getY() + 20, paint);
                    //draw rect window corners
                    canvas.drawLine(mPoint.getX() - 42, mPoint.getY() - 40, mPoint.getX() - 20, mPoint.getY() - 40, paint);
                    canvas.drawLine(mPoint.getX() - 40, mPoint.getY() - 40, mPoint.getX() - 40, mPoint.getY() - 20, paint);
                    canvas.drawLine(mPoint.getX() + 42, mPoint.getY() - 40, mPoint.getX() + 20, mPoint.getY() - 40, paint);
                    canvas.drawLine(mPoint.getX() + 40, mPoint.getY() - 40, mPoint.getX() + 40, mPoint.getY() - 20, paint);

                    canvas.drawLine(mPoint.getX() - 42, mPoint.getY() + 40, mPoint.getX() - 20, mPoint.getY() + 40, paint);
                    canvas.drawLine(mPoint.getX() - 40, mPoint.getY() + 40, mPoint.getX() - 40, mPoint.getY() + 20, paint);
                    canvas.drawLine(mPoint.getX() + 42, mPoint.getY() + 40, mPoint.getX() + 20, mPoint.getY() + 40, paint);
                    canvas.drawLine(mPoint.getX() + 40, mPoint.getY() + 40, mPoint.getX() + 40, mPoint.getY() + 20, paint);
                }

                //set lane show
                paint.setColor(Color.GREEN);
                paint.setStrokeWidth(3);

                // Entered if either side is credible, but both point arrays are read; each needs
                // at least two points, index 0 the upper end and index 1 the lower.
                if (ldws != null && (ldws.getLeft().getIsCredible() == 1 || ldws.getRight().getIsCredible() == 1)) {
                    Point[] leftPoints = ldws.getLeft().getPoints();
                    Point[] rightPoints = ldws.getRight().getPoints();
                    // The lane top is the higher (smaller y) of the two upper points, so both
                    // sides are extended to one common top line.
                    int top = leftPoints[0].y < rightPoints[0].y ? leftPoints[0].y : rightPoints[0].y;
                    int bottom = leftPoints[1].y > rightPoints[1].y ? leftPoints[1].y : rightPoints[1].y;
                    //兼容数值为0的场景
                    float leftB = 0;
                    // Intercept b of y = kx + b through the two points, in integer division; for
                    // (100,300) and (50,400): (50*300 - 100*400)/(50-100) = 500. If both x values
                    // are equal, b stays 0.
                    if (leftPoints[1].x - leftPoints[0].x != 0)
                        leftB = (leftPoints[1].x * leftPoints[0].y - leftPoints[0].x * leftPoints[1].y) / (leftPoints[1].x - leftPoints[0].x);

                    float leftK = 0;
                    // Slope from the upper point: (300 - 500)/100 = -2 for the example above; an
                    // upper x of 0 falls back to a slope of 1.
                    if (leftPoints[0].x != 0)
                        leftK = (leftPoints[0].y - leftB) / leftPoints[0].x;
                    else
                        leftK = 1;

                    int leftTopX = leftPoints[1].x;
                    // Solves x = (top - b)/k, e.g. (300 - 500)/-2 = 100; a zero slope keeps the
                    // lower point's x.
                    if (leftK != 0)
                        leftTopX = (int) ((top - leftB) / leftK);

                    // The right side repeats the same intercept, slope and top-x steps with the
                    // right points.
                    float rightB = 0;
                    if (rightPoints[1].x - rightPoints[0].x != 0)
                        rightB = (rightPoints[1].x * rightPoints[0].y - rightPoints[0].x * rightPoints[1].y) / (rightPoints[1].x - rightPoints[0].x);

                    float rightK = 0;
                    if (rightPoints[0].x != 0)
                        rightK = (rightPoints[0].y - rightB) / rightPoints[0].x;
                    else
                        rightK = 1;

                    int rightTopX = rightPoints[1].x;
                    if (rightK != 0)
                        rightTopX = (int) ((top - rightB) / rightK);

                    int leftBottomX, leftBottomY, leftTopX0, leftTopY0;
                    int rightBottomX, rightBottomY, rightTopX0;
                    // Lane corners are mapped to view coordinates; the right top uses leftTopY0
                    // because both sides share the same top.
                    leftBottomX = (int) ((leftPoints[1].x + offsetX) * scaleX);
                    leftBottomY = (int) ((leftPoints[1].y + offsetY) * scaleY);
                    leftTopX0 = (int) ((leftTopX + offsetX) * scaleX);
                    leftTopY0 = (int) ((top + offsetY) * scaleY);
                    rightBottomX = (int) ((rightPoints[1].x + offsetX) * scaleX);
                    rightBottomY = (int) ((rightPoints[1].y + offsetY) * scaleY);
                    rightTopX0 = (int) ((rightTopX + offsetX) * scaleX);

                    // States 1 and 2 give a red fill, any other state cyan; colour 0 is fully
                    // transparent, so the fill fades from the bottom edge up to the top line.
                    if (ldws.getState() == 1 || ldws.getState() == 2) {
                        paint.setShader(new LinearGradient(leftBottomX, leftBottomY, leftBottomX, leftTopY0, Color.parseColor("#FF0000"), 0, Shader.TileMode.CLAMP));
                    } else {
                        paint.setShader(new LinearGradient(leftBottomX, leftBottomY, leftBottomX, leftTopY0, Color.parseColor("#05E2FF"), 0, Shader.TileMode.CLAMP));
                    }

                    // A new path runs left bottom, left top, right top, right bottom; FILL closes
                    // it back to the start.
                    mPath = new Path();
                    mPath.moveTo(leftBottomX, leftBottomY);
                    mPath.lineTo(leftTopX0, leftTopY0);
                    mPath.lineTo(rightTopX0, leftTopY0);
                    mPath.lineTo(rightBottomX, rightBottomY);

                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(mPath, paint);
                    // The fill shader is cleared before the borders get their own gradients.
                    paint.setShader(null);
                    //--------border line

                    paint.setStyle(Paint.Style.STROKE);
                    // Borders are dashed: 100 px drawn, 20 px gap.
                    paint.setPathEffect(new DashPathEffect(new float[]{100, 20}, 0));

                    // State 1 turns the left border amber and state 2 the right border; otherwise
                    // they are white, each fading to transparent toward the top.
                    if (ldws.getState() == 1) {
                        paint.setColor(0xFFF6B404);
                        paint.setShader(new LinearGradient(leftBottomX, leftBottomY, leftBottomX, leftTopY0, 0xFFF6B404, 0x00F6B404, Shader.TileMode.CLAMP));
                    } else {
                        paint.setColor(0xFFFFFFFF);
                        paint.setShader(new LinearGradient(leftBottomX, leftBottomY, leftBottomX, leftTopY0, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
                    }
                    canvas.drawLine(leftTopX0, leftTopY0, leftBottomX, leftBottomY, paint);

                    if (ldws.getState() == 2) {
                        paint.setColor(0xFFF6B404);
                        paint.setShader(new LinearGradient(rightBottomX, rightBottomY, rightBottomX, leftTopY0, 0xFFF6B404, 0x00F6B404, Shader.TileMode.CLAMP));
                    } else {
                        paint.setColor(0xFFFFFFFF);
                        paint.setShader(new LinearGradient(rightBottomX, rightBottomY, rightBottomX, leftTopY0, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
                    }
                    canvas.drawLine(rightTopX0, leftTopY0, rightBottomX, rightBottomY, paint);

                    // The dash effect and shader are reset so the vehicle circles below are solid
                    // and flat-coloured.
                    paint.setPathEffect(null);
                    paint.setShader(null);
                }

                // Restores full opacity, since the gradients and colours above leave the paint in
                // varying states.
                paint.setAlpha(255);
                //set fcws show
                if (fcws != null) {
                    int fcwState = fcws.getState();
                    // Assumes getCar() holds at least getCarNum() entries; colours are reset to
                    // blue at the start of each car.
                    for (int i = 0; i < fcws.getCarNum(); i++) {
                        //正常车辆显示 蓝色
                        paint.setColor(Color.parseColor("#00bcd4"));
                        paint.setStrokeWidth(2);

                        //text color default blue
                        textPaint.setColor(Color.parseColor("#00bcd4"));

                        float distance = fcws.getCar()[i].getDis();
                        float ttc = fcws.getCar()[i].getT();
                        RectInt rect = fcws.getCar()[i].getCarRect();
                        //坐标转换为 在预览View上的 位置与大小,映射到800*450上
                        rect.setY((int) ((rect.getY() + offsetY) * scaleY));
                        rect.setX((int) ((rect.getX() + offsetX) * scaleX));
                        rect.setW((int) (rect.getW() * scaleX));
                        rect.setH((int) (rect.getH() * scaleY));

                        //最近车辆显示状态颜色
                        if (fcwState == 1 && i == 0) {
                            //黄色预警
                            paint.setColor(Color.parseColor("#ffff00"));
                            textPaint.setColor(Color.parseColor("#ffff00"));
                        } else if (fcwState == 2 && i == 0) {
                            if (ttc > 1.3f) {
                                //橘色报警
                                paint.setColor(Color.parseColor("#ff9800"));
                                textPaint.setColor(Color.parseColor("#ff9800"));
                            } else {
                                //红色报警
                                paint.setColor(Color.parseColor("#e51c23"));
                                textPaint.setColor(Color.parseColor("#e51c23"));
                            }
                        } else if (fcwState == 3 && i == 0) {
                            //红色报警
                            paint.setColor(Color.parseColor("#e51c23"));
                            textPaint.setColor(Color.parseColor("#e51c23"));
                        }

                        //显示距离信息,计算文字位置,放在圆形上方，根据字符长度来画
                        int center_w = rect.getX() + rect.getW() / 2;
                        int center_h = rect.getY() + rect.getH() / 2;
                        int radius_ = rect.getW() > rect.getH() ? rect.getW() / 2 : rect.getH() / 2;

                        // The distance label, truncated to whole metres, is drawn only when
                        // calibration is flagged 1.
                        if (config.getIsCalibCredible() == 1) {
                            String disText = (int) distance + "m";
                            float string_width = textPaint.measureText(disText);
                            if (string_width <= rect.getW()) {
                                mTextRect.set(center_w - radius_, center_h - radius_ - 10, center_w + radius_, center_h - radius_ - 10);
                            } else {
                                int disCenterW = (int) (center_w - radius_ - (string_width / 2 - radius_));
                                mTextRect.set(disCenterW, center_h - radius_ - 10, (int) (disCenterW + string_width), center_h - radius_ - 10);
                            }
                            //文字居中显示
                            float fontTop1 = textPaint.getFontMetrics().top;
                            float fontBottom1 = textPaint.getFontMetrics().bottom;
                            // Baseline = line y - (top + bottom)/2 of the font metrics, which
                            // centres the glyphs vertically on that line.
                            int text_y1 = (int) (mTextRect.centerY() - (fontTop1 / 2 + fontBottom1 / 2));

                            canvas.drawText(disText, mTextRect.centerX(), text_y1, textPaint);
                        }

                        //画圆形效果
                        canvas.drawCircle(center_w, center_h, radius_, paint);
                        //画弧线效果
                        mRectF.set(center_w - radius_ - radius_ / 4, center_h - radius_ - radius_ / 4
                                , center_w + radius_ + radius_ / 4, center_h + radius_ + radius_ / 4);
                        //画左右两段弧线
                        canvas.drawArc(mRectF, -30, 60, false, paint);
                        canvas.drawArc(mRectF, 150, 60, false, paint);
                        //画填充半透明效果
                        paint.setStyle(Paint.Style.FILL);
                        // A translucent fill at alpha 50 over the outline; style and alpha are
                        // restored for the next car.
                        paint.setAlpha(50);
                        canvas.drawCircle(center_w, center_h, radius_, paint);
                        paint.setAlpha(255);
                        paint.setStyle(Paint.Style.STROKE);
                    }
                }

                // Posting happens inside the synchronized block so the locked canvas is always
                // released before clear can lock it.
                sh.unlockCanvasAndPost(canvas);

            }
        }
    }


    /**
     * Wipes the surface to transparent; lockCanvas gives null when the surface is not available,
     * and then nothing is drawn.
     */
    public void clear() {
        synchronized (sh) {
            Canvas canvas = sh.lockCanvas();
            if (canvas != null) {
                // Erase the last lines
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                sh.unlockCanvasAndPost(canvas);
            }

        }
    }


    /**
     * Runs on the draw thread's looper, so drawResult never runs on the UI thread.
     */
    class DrawHandler extends Handler {
        DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Only MSG_DRAW leads to drawing; the message object must be a DrawInfo or the
                // cast fails.
                case MSG_DRAW: {
                    DrawInfo drawInfo = (DrawInfo) msg.obj;
                    drawResult(drawInfo);
                }
                break;
                default:
                    break;
            }

        }
    }
}
