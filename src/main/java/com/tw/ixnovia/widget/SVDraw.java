/*
 * Draws ADAS inference results on a transparent SurfaceView that sits over a video, and builds a
 * separate top-down OpenCV image of the same results. setVideoSize stores the source and surface
 * sizes, and adjustVideoSize turns them into a uniform scale and centring padding. The imageFloat…
 * and imagetInt1080… helpers then use these to map image coordinates to surface pixels.
 * surfaceCreated starts a HandlerThread and publishes its DrawHandler through a static field;
 * MSG_DRAW messages carrying AlgoEventData reach drawResult on that thread, which clears the
 * canvas and draws warnings, boxes, the vanishing point and the lane area. warnCount keeps
 * per-warning frame counters across calls, so the lane colour can stay red for a while after a
 * warning ends.
 */
package com.tw.ixnovia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarilio.adasIntegration.data.KyBaseData;
import com.drarilio.adasIntegration.data.KyEventData;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class SVDraw extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Guards the paints, the draw thread and the handler, so a frame cannot be drawn while the
     * surface is being set up or torn down.
     */
    private final Object mLock = new Object();
    private Paint mPaint;
    private Paint mPaintText;

    private String TAG = "SVDraw";
    protected SurfaceHolder sh;

    private int[] mSize;

    private HandlerThread mDrawThread;
    public static final int MSG_DRAW = 1;
    /**
     * Static, so getDrawHandler returns the handler of the most recently created surface; it is
     * null before surfaceCreated and after surfaceDestroyed.
     */
    private static DrawHandler mHandler;
    /**
     * One counter each for warning bits 0x01, 0x02, 0x08, 0x10 and 0x400, in that order; the start
     * value 51 is above the 30-frame threshold, so no warning counts as recent at start-up.
     */
    private int[] warnCount = {51, 51, 51, 51, 51};

    private int mLine = 2;

    private int mDrawType = 2;  // 1-四角框, 2-雷达圈

    /**
     * Set whenever the sizes change and cleared by adjustVideoSize once the scale and padding are
     * recomputed.
     */
    private boolean mNeedUpdateSize = false;
    private int mSrcWidth = 0;
    private int mSrcHeight = 0;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * Uniform scale from source pixels to surface pixels; it stays 0 until adjustVideoSize has
     * valid sizes, so until then every mapped point lands on the padding offset.
     */
    private float srcRation = 0;
    /**
     * Offsets that centre the scaled image inside the surface (letterbox or pillarbox bars).
     */
    private int paddingWidth = 0;
    private int paddingHeight = 0;

    public SVDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        sh = getHolder();
        sh.addCallback(this);
        // 设置画布背景为透明
        sh.setFormat(PixelFormat.TRANSPARENT);
        // Puts this surface above the video surface so the transparent overlay is visible on top
        // of it.
        this.setZOrderOnTop(true);
    }

    /**
     * Callers must invoke this before results are drawn; identical repeated sizes return early and
     * keep the existing scale and padding.
     */
    public void setVideoSize(int srcWidth, int srcHeight, int surfaceWidth, int surfaceHeight) {
        if (mSrcWidth == srcWidth && mSrcHeight == srcHeight &&
                mSurfaceWidth == surfaceWidth && mSurfaceHeight == surfaceHeight) {
            return;
        }

        mSrcWidth = srcWidth;
        mSrcHeight = srcHeight;
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
        mNeedUpdateSize = true;
        adjustVideoSize();
    }

    public void setPlayerSize(int [] size) {
        mSize = size;
    }

    public static DrawHandler getDrawHandler() {
        return mHandler;
    }

    /**
     * Runs on the surface callback; it creates the shared paints and the draw thread whose looper
     * backs the new handler that receives MSG_DRAW.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mLock) {
            mPaint = new Paint();
            mPaintText = new Paint();
            mPaintText.setAntiAlias(true);/*去锯齿*/
            mPaintText.setStrokeWidth(3);
            mDrawThread = new HandlerThread("SVDrawThread");
            mDrawThread.start();
            mHandler = new DrawHandler(mDrawThread.getLooper());
        }
    }

    /**
     * Drops pending draw messages and stops the looper with quitSafely, which still handles
     * messages already due; nulling the handler makes getDrawHandler return null to producers
     * afterwards.
     */
    @SuppressLint("NewApi")
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "+++ surfaceDestroyed +++");
        synchronized (mLock) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_DRAW);
                mDrawThread.quitSafely();
                mHandler = null;
            }
        }
    }

    // 绘制推理结果
    public void drawResult(KyEventData.AlgoEventData algoEventData) {
        // The outer catch also receives anything thrown while unlocking inside the inner catch, so
        // a failing frame is logged instead of ending the draw thread.
        try{
            synchronized (mLock) {
                Canvas canvas = null;
                try {
                    canvas = sh.lockCanvas();
                    if (canvas != null) {
                        synchronized (sh) {
                            // Clearing first matters because lockCanvas can return the previous
                            // buffer contents; without it, boxes from older frames would remain.
                            cleanCanvas(canvas);
                            final int value = algoEventData.algoWarnType;

                            // Counters must be updated before drawStraightLine, which reads them
                            // to decide the lane colour.
                            drawWarn(canvas, value);

                            // fcw
                            int fcw_obj_size = algoEventData.algoAdasResult.algoAdasFcwResult.objsize;
                            KyBaseData.AlgoObject[] fcw_obj = algoEventData.algoAdasResult.algoAdasFcwResult.objects;
                            KyBaseData.Box2f box2f;
                            // Colour by object type: 1 green, 2 blue, 3 cyan, anything else red.
                            for(int i = 0; i < fcw_obj_size; i++){
                                box2f = fcw_obj[i].bbox;
                                int type = fcw_obj[i].type;
                                int color = Color.RED;
                                if(type == 1) {
                                    color = Color.GREEN;
                                } else if (type == 2) {
                                    color = Color.BLUE;
                                }else if (type == 3) {
                                    color = Color.CYAN;
                                }

                                // The object whose index equals cipv is forced to red only while
                                // warning bit 0x01 is set in this frame.
                                if (algoEventData.algoAdasResult.algoAdasFcwResult.cipv == i && (algoEventData.algoWarnType & 0x01) == 0x01) {
                                    color = Color.RED;
                                }
                                int rect[] = imageFloatRectMap2Surface(box2f.xmin, box2f.ymin, box2f.xmax, box2f.ymax);
                                KyBaseData.Point2f relative_distance = fcw_obj[i].relative_distance;
                                float radar[] = {relative_distance.x, relative_distance.y};
                                // A relative distance other than (0,0) selects the radar-circle
                                // style when mDrawType is 2.
                                drawRectangle(canvas, rect[0], rect[1], rect[2], rect[3], color, radar);
                            }


                            // ped
                            int ped_obj_size = algoEventData.algoAdasResult.algoAdasPedResult.objsize;
                            KyBaseData.AlgoObject[] ped_obj = algoEventData.algoAdasResult.algoAdasPedResult.objects;
                            KyBaseData.Box2f pedBox2f;
                            // Pedestrian colours: 1 yellow, 2 dark gray, 3 magenta, anything else
                            // red.
                            for(int i = 0; i < ped_obj_size; i++){
                                pedBox2f = ped_obj[i].bbox;
                                int type = ped_obj[i].type;
                                int color = Color.RED;
                                if(type == 1) {
                                    color = Color.YELLOW;
                                } else if (type == 2) {
                                    color = Color.DKGRAY;
                                } else if (type == 3) {
                                    color = Color.MAGENTA;
                                }
                                int rect[] = imageFloatRectMap2Surface(pedBox2f.xmin, pedBox2f.ymin, pedBox2f.xmax, pedBox2f.ymax);
                                // A zero distance always makes drawRectangle use the filled
                                // corner-box style for pedestrians.
                                float radar[] = {0, 0};
                                drawRectangle(canvas, rect[0], rect[1], rect[2], rect[3], color, radar);
                            }

                            // vp
                            int vp[] = imageFloatPointMap2Surface(algoEventData.algoAdasResult.algoAdasCalibResult.vpx,algoEventData.algoAdasResult.algoAdasCalibResult.vpy);
                            // The vanishing point is mapped every frame but its cross is drawn
                            // only when calib_history is 0.
                            if (algoEventData.algoAdasResult.algoAdasCalibResult.calib_history == 0) {
                                drawVPInfo(canvas, vp[0], vp[1]);
                            }

                            KyBaseData.AlgoLdwStraightLine ldwStraightLineLeft = algoEventData.algoAdasResult.algoAdasLdwResult.line_straight[0];
                            KyBaseData.AlgoLdwStraightLine ldwStraightLineRight = algoEventData.algoAdasResult.algoAdasLdwResult.line_straight[1];

                            // The lane quadrilateral needs both lines; if either has no points, no
                            // lane area is drawn.
                            if (ldwStraightLineLeft.has_points && ldwStraightLineRight.has_points) {
                                int ldwPoint[][] = new int[4][];
                                ldwPoint[0] = imageFloatPointMap2Surface(ldwStraightLineLeft.points[0].x, ldwStraightLineLeft.points[0].y);
                                ldwPoint[1] = imageFloatPointMap2Surface(ldwStraightLineLeft.points[1].x, ldwStraightLineLeft.points[1].y);
                                ldwPoint[2] = imageFloatPointMap2Surface(ldwStraightLineRight.points[0].x, ldwStraightLineRight.points[0].y);
                                ldwPoint[3] = imageFloatPointMap2Surface(ldwStraightLineRight.points[1].x, ldwStraightLineRight.points[1].y);
                                drawStraightLine(canvas, ldwPoint, value);
                            }
                        }
                        sh.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sh.unlockCanvasAndPost(canvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 车道线数据Three-order
    private void drawKyPath(Canvas canvas, KyBaseData.AlgoCurveLane laneInfo, int color) {
        // Evaluates the cubic x = a·y³ + b·y² + c·y + d in 1920x1080 image pixels and maps each
        // point to the surface.
        Paint mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.FILL);
        Path mPath = new Path();

        float a = laneInfo.a;
        float b = laneInfo.b;
        float c = laneInfo.c;
        float d = laneInfo.d;

        int max_y = laneInfo.max_y;
        int min_y = laneInfo.min_y;

        int ldwPoint[] = imagetInt1080Map2Surface((int) (a * Math.pow(max_y, 3) + b * Math.pow(max_y, 2) + c * max_y + d), max_y);
        mPath.moveTo(ldwPoint[0], ldwPoint[1]);

        // Walks y downward one pixel at a time from max_y and stops before min_y itself; if max_y
        // ≤ min_y, the path holds only the starting point.
        while (!(max_y <= min_y)) {
            ldwPoint = imagetInt1080Map2Surface((int) (a * Math.pow(max_y, 3) + b * Math.pow(max_y, 2) + c * max_y + d), max_y);
            mPath.lineTo(ldwPoint[0], ldwPoint[1]);

            max_y--;
        }

        canvas.drawPath(mPath, mPaint);
    }

    /**
     * For each bit, a set bit resets its counter to 0 and the counter is then incremented, so it
     * reads 1 while the warning is active. Once the bit clears, the counter keeps rising until it
     * passes 30 and then holds at 31. Example: bit set at frame k gives 1, frame k+29 gives 30,
     * and frame k+30 gives 31, where it stays. A value of 30 or less therefore means the warning
     * was active within the last 29 frames.
     */
    private void drawWarn(Canvas canvas, int value) {
        int tempValue;
        tempValue = value & 0x01;
        if(tempValue == 0x01){
            if(warnCount[0] != 0){
                warnCount[0] = 0;
            }
        }

        if(warnCount[0] > 30 && tempValue != 0x01){

        }else{
            warnCount[0]++;
        }

        tempValue = value & 0x02;
        if(tempValue == 0x02){
            if(warnCount[1] != 0){
                warnCount[1] = 0;
            }

        }

        if(warnCount[1] > 30 && tempValue != 0x02){

        }else{
            warnCount[1]++;
        }

        tempValue = value & 0x08;
        if(tempValue == 0x08){
            if(warnCount[2] != 0){
                warnCount[2] = 0;
            }
        }

        if(warnCount[2] > 30 && tempValue != 0x08){

        }else{
            warnCount[2]++;
        }

        tempValue = value & 0x10;
        if(tempValue == 0x10){
            if(warnCount[3] != 0){
                warnCount[3] = 0;
            }
        }

        if(warnCount[3] > 30 && tempValue != 0x10){

        }else{
            warnCount[3]++;
        }

        tempValue = value & 0x400;
        if(tempValue == 0x400){
            if(warnCount[4] != 0){
                warnCount[4] = 0;
            }
        }

        if(warnCount[4] > 30 && tempValue != 0x400){

        }else{
            warnCount[4]++;
        }
    }

    /**
     * CLEAR mode writes fully transparent pixels, so the video below shows through wherever
     * nothing is drawn this frame.
     */
    private void cleanCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Point order is left start, left end, right start, right end. The path goes 0→1→3→2, and
     * filling closes it into the quadrilateral between the two lanes. The gradient runs from the
     * mid-x of the two end points (opaque) to the mid-x of the two start points (transparent).
     * setAlpha(128) then halves the whole fill.
     */
    private void drawStraightLine(Canvas canvas, int ldwPoint[][], int value) {
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setColor(Color.CYAN);
        mPaint.setShader(new LinearGradient((ldwPoint[1][0] + ldwPoint[3][0]) / 2.0f, ldwPoint[1][1], (ldwPoint[0][0] + ldwPoint[2][0]) / 2.0f, ldwPoint[0][1], Color.CYAN, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        mPaint.setAlpha(128);
        // Red is used when lane bit 0x08 or 0x10 is set now, or its counter shows it was set
        // within the last 29 frames; otherwise the area is cyan.
        if ((value & 0x08) == 0x08 || (value & 0x10) == 0x10 || warnCount[2] <= 30 || warnCount[3] <= 30) {
            mPaint.setColor(Color.RED);
            mPaint.setShader(new LinearGradient((ldwPoint[1][0] + ldwPoint[3][0]) / 2.0f, ldwPoint[1][1], (ldwPoint[0][0] + ldwPoint[2][0]) / 2.0f, ldwPoint[0][1], Color.RED, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            mPaint.setAlpha(128);
        }

        Path mPath = new Path();

        mPath.moveTo(ldwPoint[0][0], ldwPoint[0][1]);
        mPath.lineTo(ldwPoint[1][0], ldwPoint[1][1]);
        mPath.lineTo(ldwPoint[3][0], ldwPoint[3][1]);
        mPath.lineTo(ldwPoint[2][0], ldwPoint[2][1]);

        canvas.drawPath(mPath, mPaint);
    }

    private void drawLine(Canvas canvas, int x0, int y0, int x1, int y1) {
        Paint mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x0, y0, x1, y1, mPaint);
    }

    /**
     * Shares mPaintText with drawRectangle, so size, colour and alignment are set again on every
     * call.
     */
    private void drawText(Canvas canvas, String text, int[] location) {
        mPaintText.setColor(Color.RED);
        mPaintText.setTextSize(40);
        mPaintText.setAntiAlias(true);/*去锯齿*/
        mPaintText.setTextAlign(Paint.Align.LEFT);
        // 设置文本的坐标点
        canvas.drawText(text, location[0], location[1], mPaintText);
    }

    // location: relative distance (x, y); when both are zero a corner box is drawn instead of a radar circle
    private void drawRectangle(Canvas canvas, int upperLeftX, int upperLeftY, int lowerRightX, int lowerRightY, int color, float[] location) {
        // mPaint is shared across calls, so colour, style and alpha are reset here before either
        // branch uses it.
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAlpha(255);

        // Because && binds tighter than ||, this reads as mDrawType == 1 or both distances zero.
        if (mDrawType == 1 || location[0] == 0 && location[1] == 0) {
            mPaint.setStrokeWidth(0);
            // 设置透明度
            mPaint.setAlpha(60);
            // 设置填充
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new RectF(upperLeftX, upperLeftY, lowerRightX, lowerRightY), mPaint);
            // 设置线宽
            mPaint.setStrokeWidth(2);
            // setColor also sets alpha from the colour, so the corner marks are opaque yellow even
            // though the fill used alpha 60.
            mPaint.setColor(Color.YELLOW);
            // draw lines
            canvas.drawLine(upperLeftX, upperLeftY, upperLeftX, upperLeftY + 15, mPaint);
            canvas.drawLine(upperLeftX, upperLeftY, upperLeftX + 15, upperLeftY, mPaint);

            canvas.drawLine(upperLeftX, lowerRightY, upperLeftX, lowerRightY - 15, mPaint);
            canvas.drawLine(upperLeftX, lowerRightY, upperLeftX + 15, lowerRightY, mPaint);

            canvas.drawLine(lowerRightX, lowerRightY, lowerRightX, lowerRightY - 15, mPaint);
            canvas.drawLine(lowerRightX, lowerRightY, lowerRightX - 15, lowerRightY, mPaint);

            canvas.drawLine(lowerRightX, upperLeftY, lowerRightX, upperLeftY + 15, mPaint);
            canvas.drawLine(lowerRightX, upperLeftY, lowerRightX - 15, upperLeftY, mPaint);
        } else {
            mPaint.setStrokeWidth(2);

            // The circle radius is half the longer side, using integer division. Example: a box
            // 120x80 gives radius 60, margin 15 and radar arcs of radius 75.
            int rectX = (upperLeftX + lowerRightX) / 2;
            int rectY = (upperLeftY + lowerRightY) / 2;

            float radius = 0;
            int width = lowerRightX - upperLeftX;
            int height = lowerRightY - upperLeftY;

            int radiusMarge = 0;

            if (width > height) {
                radius = width / 2;
            } else {
                radius = height / 2;
            }
            radiusMarge = (int)radius / 4;


            canvas.drawCircle(rectX, rectY, radius, mPaint);

            RectF radarF = new RectF(rectX - radius - radiusMarge, rectY - radius - radiusMarge, rectX + radius + radiusMarge, rectY + radius + radiusMarge);
            // Arcs span −30°..30° on the right and 150°..210° on the left, on a circle enlarged by
            // the margin.
            canvas.drawArc(radarF, -30, 60, false, mPaint);
            canvas.drawArc(radarF, 150, 60, false, mPaint);

            // 设置透明度
            mPaint.setAlpha(60);
            // 设置填充
            mPaint.setStyle(Paint.Style.FILL);
            // The same circle is filled again at alpha 60 over its opaque outline.
            canvas.drawCircle(rectX, rectY, radius, mPaint);

            String text = String.format("%.1fm", location[0]);
            // The label shows location[1] with one decimal, e.g. 12.34 becomes "12.3m".
            text = String.format("%.1fm", location[1]);


            int textSize = 50;
            // Text size steps with box width: at least 200 gives 50, 100–199 gives 40, 50–99 gives
            // 25, smaller gives 15.
            if(width >= 200){
                mPaintText.setTextSize(textSize);
            }else if(width >= 100 && width < 200){
                mPaintText.setTextSize((int)(textSize*0.8));
            }else if(width >= 50 && width < 100){
                mPaintText.setTextSize((int)(textSize*0.5));
            }else{
                mPaintText.setTextSize((int)(textSize*0.3));
            }

            float stringLength=mPaintText.measureText(text);
            float fontHeight = mPaintText.getTextSize();


            mPaintText.setColor(color);

            // Centres the label on the circle horizontally and places its baseline half the text
            // size below the centre.
            canvas.drawText(text, rectX - stringLength / 2.0F,
                    rectY + fontHeight / 2.0F,
                    mPaintText);
        }
    }

    /**
     * Marks the vanishing point with a red cross whose arms reach 15 pixels from the centre.
     */
    private void drawVPInfo(Canvas canvas, int vpx, int vpy) {
        Paint mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        int radius = 15;

        canvas.drawLine(vpx, vpy - radius, vpx, vpy + radius, mPaint);
        canvas.drawLine(vpx - radius, vpy, vpx + radius, vpy, mPaint);
    }

    /**
     * Needs surfaceCreated to have run, since mHandler is null otherwise; the message carries no
     * result object.
     */
    public void test(){
        Message msg = new Message();
        msg.what = MSG_DRAW;
        mHandler.sendMessage(msg);
        Log.d(TAG, "test function run");
    }

    /**
     * Inner class, so each message is drawn by the enclosing view; msg.obj must hold a
     * KyEventData.AlgoEventData.
     */
    public class DrawHandler extends Handler {
        public DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_DRAW) {
                Log.d(TAG, "before drawResult");

                KyEventData.AlgoEventData algoEventData = (KyEventData.AlgoEventData)msg.obj;
                drawResult(algoEventData);
            }
        }
    }

    /**
     * The canvas is 2000 rows by 200 columns. Column 100 is lateral zero at 10 px per unit, giving
     * a range of −10..10, and each row step is 1/20 of a longitudinal unit, giving a range of
     * 0..100. The result is resized to width x height, then flipped vertically so greater distance
     * appears at the top. The returned Mat is newly created for the caller.
     */
    public static org.opencv.core.Mat drawBirdsEyeView(KyEventData.AlgoEventData algoEventData, int width, int height) {
        KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasFcwResult fcw_result = algoEventData.algoAdasResult.algoAdasFcwResult;
        KyEventData.AlgoEventData.AlgoAdasResult adasResult = algoEventData.algoAdasResult;
        Mat birdsEyeViewMat = org.opencv.core.Mat.zeros(2000, 200, CvType.CV_8UC3);

        // fcw
        int fcw_obj_size = fcw_result.objsize;
        KyBaseData.AlgoObject[] fcw_obj = fcw_result.objects;

        for(int i = 0; i < fcw_obj_size; i++){
            Scalar color = new Scalar(255, 0, 0);

            KyBaseData.Point2f relativeDistance = fcw_obj[i].relative_distance;

            // In OpenCV's usual BGR order, (0,0,255) is red; it marks the cipv object while warn
            // is 1.
            if (fcw_obj[i].type == 2) {
                color = new Scalar(0, 255, 0);
            } else if (fcw_obj[i].type == 1) {
                color = new Scalar(255, 255, 0);
            } else if (fcw_obj[i].type == 0) {
                color = new Scalar(0, 255, 255);
            } else if (fcw_obj[i].type == 3) {
                color = new Scalar(255, 0, 255);
            }

            if (fcw_result.warn == 1 && fcw_result.cipv == i) {
                color = new Scalar(0, 0, 255);
            }

            // Example: a relative distance (1.5, 30) centres a filled, antialiased ellipse (line
            // type 16) at (115, 600) with half-axes 5 by 40.
            Imgproc.ellipse(birdsEyeViewMat, new Point( 100 + relativeDistance.x*10, relativeDistance.y*20), new Size( 5,40),  360, 0, 360, color, -1, 16, 0);
        }

        // ldw
        KyEventData.AlgoEventData.AlgoAdasResult.AlgoAdasLdwResult ldwResult = algoEventData.algoAdasResult.algoAdasLdwResult;

        for (int nLine = 0; nLine < ldwResult.lineNum; nLine++) {

            KyBaseData.AlgoLdwLine algoLdwLine = ldwResult.line[nLine];
            List<MatOfPoint> points = new ArrayList<>();
            int min_y = algoLdwLine.laneInfo.min_y;
            int max_y = algoLdwLine.laneInfo.max_y;
            int type = algoLdwLine.laneInfo.type;
            float a = algoLdwLine.laneInfo.a;
            float b = algoLdwLine.laneInfo.b;
            float c = algoLdwLine.laneInfo.c;
            float d = algoLdwLine.laneInfo.d;

            float fLenght= max_y - min_y;
            int length = Math.round(fLenght);

            // Lanes spanning less than one unit of y are skipped.
            if(length >= 1){
                int x_max = -10000;
                int x_min = 10000;

                List<org.opencv.core.Point> lane = new ArrayList<>();
                // Clamping the y range to ±10000 bounds the sampling loop to at most about 200000
                // points.
                if(min_y < -10000)
                    min_y = -10000;

                if(max_y > 10000)
                    max_y = 10000;

                // Samples every 0.1 in y and uses the same scale as the objects, x·10 + 100 and
                // y·20, so lanes and objects line up.
                for (double y = min_y; y < max_y; y+=0.1) {//row iternals
                    double x=a*(y*y*y)+b*(y*y)+c*y+d;
                    org.opencv.core.Point point = new org.opencv.core.Point((int)(x*10) + 100, (int)(y*20));

                    lane.add(point);

                    if(x < x_min){
                        x_min = (int) (x);
                    }

                    if(x > x_max){
                        x_max = (int) (x);
                    }
                }

                Scalar color = new Scalar(255, 0, 0);
                if (type == 1) { //White real line
                    color = new Scalar(255, 0, 0);
                } else if (type == 2) { //White virtual line
                    color = new Scalar(0, 255, 0);
                } else if (type == 3) { //Orange real line
                    color = new Scalar(0, 165, 255);
                } else if (type == 4) { //Yellow virtual line
                    color = new Scalar(0, 255, 255);
                } else if (type == 5) { //road side
                    color = new Scalar(0, 0, 255);
                } else if (type == 6) { //fence
                    color = new Scalar(255, 0, 255);
                }

                // The samples form one open curve.
                points.add(new MatOfPoint(lane.toArray(new org.opencv.core.Point[0])));
                Imgproc.polylines(birdsEyeViewMat, points, false, color, 3);
                // MatOfPoint holds native memory, so it is released as soon as polylines has used
                // it.
                for (MatOfPoint point : points) {
                    point.release();
                }
            }
        }

        Imgproc.resize(birdsEyeViewMat, birdsEyeViewMat, new Size(width, height));
        // Flip code 0 mirrors around the horizontal axis, so row 0 (zero distance) ends at the
        // bottom.
        Core.flip(birdsEyeViewMat, birdsEyeViewMat, 0);
        return birdsEyeViewMat;
    }

    /**
     * x and y are fractions of the source size. Example: a 1920x1080 source on a 1280x800 surface
     * gives scale 0.6667, padding (0, 40), and (0.5, 0.5) maps to (640, 400).
     */
    public int[] imageFloatPointMap2Surface(float x, float y) {
        return new int[]{
                Math.round(x * mSrcWidth * srcRation) + paddingWidth,
                Math.round(y * mSrcHeight * srcRation) + paddingHeight
        };
    }

    public int[] imageFloatRectMap2Surface(float x1, float y1, float x2, float y2) {
        return new int[]{
                Math.round(x1 * mSrcWidth * srcRation) + paddingWidth,
                Math.round(y1 * mSrcHeight * srcRation) + paddingHeight,
                Math.round(x2 * mSrcWidth * srcRation) + paddingWidth,
                Math.round(y2 * mSrcHeight * srcRation) + paddingHeight
        };
    }

    /**
     * Treats x and y as pixels of a 1920x1080 frame and rescales them to the actual source size
     * before applying scale and padding.
     */
    public int[] imagetInt1080Map2Surface(int x, int y) {
        return new int[]{
                Math.round(x * mSrcWidth * srcRation / 1920) + paddingWidth,
                Math.round(y * mSrcHeight * srcRation / 1080) + paddingHeight
        };
    }

    private void adjustVideoSize() {
        // While either size is zero, the flag stays set and the previous scale and padding remain
        // in use.
        if (mSrcWidth == 0 || mSrcHeight == 0) {
            return;
        }

        if (mSurfaceHeight == 0 || mSurfaceWidth == 0) {
            return;
        }

        if (!mNeedUpdateSize) {
            return;
        }
        mNeedUpdateSize = false;

        // Taking the smaller ratio fits the whole image inside the surface without distortion; the
        // other axis gets the padding.
        srcRation = Math.min(((float) (mSurfaceWidth)) / ((float) (mSrcWidth)), ((float) (mSurfaceHeight)) / ((float) (mSrcHeight)));
        int imageSurfaceWidth = Math.round(mSrcWidth * srcRation);
        int imageSurfaceHeight = Math.round(mSrcHeight * srcRation);

        // The integer division floors before rounding, so an odd gap of 81 gives 40 on the leading
        // side.
        paddingWidth = Math.round((mSurfaceWidth - imageSurfaceWidth) / 2);
        paddingHeight = Math.round((mSurfaceHeight - imageSurfaceHeight) / 2);
    }


}
