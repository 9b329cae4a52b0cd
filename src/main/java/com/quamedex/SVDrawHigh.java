/*
 * Draws ADAS detection results on a transparent overlay surface: vehicle boxes or distance
 * circles, pedestrian and cycle icons, a vanishing-point cross and lane curves. surfaceCreated
 * starts a HandlerThread and publishes a static DrawHandler. A caller fetches it with
 * getDrawHandler and posts MSG_DRAW with an AdasEventData.AlgoEventData in obj, and drawResult
 * then renders that frame on the draw thread. Source coordinates reach surface pixels through
 * srcRation and padding, which adjustVideoSize computes once setVideoSize has been given nonzero
 * sizes; until then every point maps to the surface origin. The static drawBirdsEyeView separately
 * renders a top-down OpenCV Mat from the same data.
 */
package com.quamedex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.drarilio.algodata.AdasEventData;
import com.drarilio.algodata.BaseData;
import com.tw.ixnovia.R;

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

public class SVDrawHigh extends SurfaceView implements SurfaceHolder.Callback {
    protected SurfaceHolder sh;
    /**
     * Message code handled by DrawHandler; the message's obj must be an
     * AdasEventData.AlgoEventData or null.
     */
    public static final int MSG_DRAW = 1;

    // algoWarnType bit flags
    private static final int FCW_WARNING = 1;
    /**
     * Each flag is a single bit, so several warnings can be set at once; every check masks
     * algoWarnType with a flag and compares the result to that flag.
     */
    private static final int FDW_WARNING = 2;
    private static final int PCW_WARNING = 4;
    private static final int LDW_LDWA = 8;
    private static final int LDW_RDWA = 16;
    private static final int STOP_GO = 64;
    private static final int VIRTUAL_BUMPERS = 256;

    /**
     * Created and started in surfaceCreated and told to quit in surfaceDestroyed; a new thread is
     * made each time the surface is created.
     */
    private HandlerThread mDrawThread;
    /**
     * Held by surfaceCreated, surfaceDestroyed and the whole of drawResult, so destroying the
     * surface waits for a frame that is being drawn to be posted first.
     */
    private final Object mLock = new Object();

    /**
     * Static, so all instances share one handler and each surfaceCreated overwrites it; it is null
     * before the first creation and after surfaceDestroyed.
     */
    private static DrawHandler mHandler;
    private String TAG = "SVDraw";
    /**
     * Per-warning frame counters used by drawWarn and drawStraightLine, indexed FCW, FDW, left
     * LDW, right LDW, STOP_GO, PCW, VIRTUAL_BUMPERS. They start above 30, so no warning shows
     * until its flag is first seen.
     */
    private int[] warnCount = {51, 51, 51, 51, 51, 51, 51};
    private Paint mPaint;
    private Paint mPaintText;
    private int mLine = 2;
    /**
     * Any value but 1 lets drawRectangle use the circle-and-distance marker for objects whose
     * distance is not (0, 0).
     */
    private int mDrawType = 2;

    private int[] mSize;
    /**
     * Set by setVideoSize when any size changes and cleared by adjustVideoSize once the scale and
     * padding have been recomputed.
     */
    private boolean mNeedUpdateSize = false;
    private int mSrcWidth = 0;
    private int mSrcHeight = 0;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * Uniform scale from source pixels to surface pixels, so the whole source fits inside the
     * surface; it stays 0 until adjustVideoSize runs with all four sizes nonzero.
     */
    private float srcRation = 0.f;
    /**
     * Offsets that centre the scaled source on the surface; added to every mapped x and y.
     */
    private int paddingWidth = 0;
    private int paddingHeight = 0;

    /**
     * Transparent pixel format plus top z-order put this view above other surfaces, so pixels left
     * cleared show whatever lies beneath.
     */
    public SVDrawHigh(Context context, AttributeSet attrs) {
        super(context, attrs);
        sh = getHolder();
        sh.addCallback(this);
        sh.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
    }

    /**
     * Needs algoEventData with non-null FCW and LDW results whose arrays hold at least objsize and
     * lineNum entries. Draws on a 2000-row by 200-column canvas at 10 px per world x unit, centred
     * on column 100, and 20 px per world y unit. It then resizes to width by height and flips
     * vertically. The caller owns the returned Mat.
     */
    public static Mat drawBirdsEyeView(AdasEventData.AlgoEventData algoEventData, int width, int height) {
        //FCW
        AdasEventData.AlgoEventData.AlgoAdasResult.AlgoAdasFcwResult fcw_result = algoEventData.algoAdasResult.algoAdasFcwResult;

        // Rows come first: 2000 rows of forward distance by 200 columns of lateral offset, all
        // zero to start.
        Mat view = Mat.zeros(2000, 200, CvType.CV_8UC3);

        //车辆目标按类型着色绘制
        for (int i = 0; i < fcw_result.objsize; i++) {
            // Used for any type other than 0 to 3.
            Scalar color = new Scalar(255, 0, 0);
            BaseData.Point2f worldPos = fcw_result.objects[i].relative_distance;
            if (fcw_result.objects[i].type == 2) {
                color = new Scalar(0, 255, 0);
            } else if (fcw_result.objects[i].type == 1) {
                color = new Scalar(255, 255, 0);
            } else if (fcw_result.objects[i].type == 0) {
                color = new Scalar(0, 255, 255);
            } else if (fcw_result.objects[i].type == 3) {
                color = new Scalar(255, 0, 255);
            }
            // The object at index cipv is repainted when the FCW result's warn equals 1,
            // overriding its type colour.
            if (fcw_result.warn == 1 && fcw_result.cipv == i) {
                color = new Scalar(0, 0, 255);
            }
            // Axes of 5 by 40 on the unscaled canvas.
            Imgproc.ellipse(view, new Point(worldPos.x * 10 + 100, worldPos.y * 20),
                    new Size(5.0, 40), 360, 0, 360, //TOP-VIEW
                    color, Imgproc.FILLED, Imgproc.LINE_AA, 0);
        }
        //LDW车道线绘制
        AdasEventData.AlgoEventData.AlgoAdasResult.AlgoAdasLdwResult ldw_result = algoEventData.algoAdasResult.algoAdasLdwResult;
        // Reads ldw_result.line in world units, while drawResult draws from line_image in image
        // pixels.
        for (int i = 0; i < ldw_result.lineNum; i++) {
            BaseData.AlgoLdwLine ldwLine = ldw_result.line[i];
            List<MatOfPoint> warn_area = new ArrayList<>();
            int min_y = ldwLine.laneInfo.min_y;
            int max_y = ldwLine.laneInfo.max_y;
            int type = ldwLine.laneInfo.type;
            float a = ldwLine.laneInfo.a;
            float b = ldwLine.laneInfo.b;
            float c = ldwLine.laneInfo.c;
            float d = ldwLine.laneInfo.d;

            // Lanes spanning less than one unit are skipped, and the span is clamped to ±10000 so
            // the 0.1 step loop below runs at most 200000 times.
            if (max_y - min_y >= 1) {
                if (min_y < -10000) min_y = -10000;
                if (max_y > 10000) max_y = 10000;

                int minx = 10000;
                int maxx = -10000;
                List<Point> lane = new ArrayList<>();
                // Samples the cubic x = a·y³ + b·y² + c·y + d every 0.1 units of y. For example,
                // with a = b = 0, c = 0.1, d = -1.8 at y = 10, x = -0.8, giving column 92 and row
                // 200; the casts truncate toward zero.
                for (double y = min_y; y < max_y; y = y + 0.1) {
                    double x = (a * (y * y * y)) + (b * (y * y)) + (c * y) + d;
                    int xindex = (int) (x * 10) + 100;
                    int yindex = (int) (y * 20);
                    Point pt = new Point(xindex,yindex);//ADAS应用颠倒Y坐标
                    lane.add(pt);
                    if (x < minx) minx = (int) x;
                    if (x > maxx) maxx = (int) x;

                }

                // Default for any type outside 1 to 6.
                Scalar color = new Scalar(255, 0, 0);
                if (type == 1) {
                    color = new Scalar(255, 0, 0);
                } else if (type == 2) {
                    color = new Scalar(0, 255, 0);
                } else if (type == 3) {
                    color = new Scalar(0, 165, 255);
                } else if (type == 4) {
                    color = new Scalar(0, 255, 255);
                } else if (type == 5) {
                    color = new Scalar(0, 0, 255);
                } else if (type == 6) {
                    color = new Scalar(255, 0, 255);
                }
                // One open polyline per lane (the false argument leaves it unclosed), 3 px thick,
                // on the unscaled canvas.
                warn_area.add(new MatOfPoint(lane.toArray(new Point[0])));
                Imgproc.polylines(view, warn_area, false, color, 3);
            }


        }

        // Resizes and flips in place; flip code 0 mirrors about the horizontal axis, so world y =
        // 0 lands on the bottom row. An object at y = 30 sits on row 600 of 2000 before the flip
        // and about 70% of the way down the output afterwards.
        Imgproc.resize(view, view, new Size(width, height));
        Core.flip(view, view, 0);
        return view;
    }

    /**
     * Repeated calls with unchanged sizes return early; any change stores all four sizes and
     * recomputes scale and padding at once.
     */
    public void setVideoSize(int srcWidth, int srcHeight, int surfaceWidth, int surfaceHeight) {
        if (srcWidth == mSrcWidth && srcHeight == mSrcHeight &&
                surfaceWidth == mSurfaceWidth && surfaceHeight == mSurfaceHeight) {
            return;
        }
        mSrcWidth = srcWidth;
        mSrcHeight = srcHeight;
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
        mNeedUpdateSize = true;
        adjustVideoSize();

    }

    public void setPlayerSize(int[] size) {
        mSize = size;
    }

    /**
     * Callers must check for null, since the handler exists only between surfaceCreated and
     * surfaceDestroyed.
     */
    public static DrawHandler getDrawHandler() {
        return mHandler;
    }


    /**
     * Paints are created here, so the drawing helpers rely on this callback having run before the
     * first MSG_DRAW arrives.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mLock) {
            mPaint = new Paint();
            mPaintText = new Paint();
            mPaintText.setAntiAlias(true); //去掉锯齿
            mPaintText.setStrokeWidth(3);
            mDrawThread = new HandlerThread("SVDrawThread");
            mDrawThread.start();
            mHandler = new DrawHandler(mDrawThread.getLooper());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Pending draws are removed before the looper quits, and holding mLock means a frame already
     * inside drawResult is posted before the handler is dropped.
     */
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

    /**
     * Inner class, so each handler is bound to the view that created it and runs drawResult on
     * that view's draw thread looper.
     */
    public class DrawHandler extends Handler {
        public DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MSG_DRAW is acted on; other codes fall through. The cast happens outside
            // drawResult's try block, so an obj of another type throws here.
            switch (msg.what) {
                case MSG_DRAW:
                    Log.d(TAG, "before drawResult");
                    AdasEventData.AlgoEventData algoEventData = (AdasEventData.AlgoEventData) msg.obj;
                    SVDrawHigh.this.drawResult(algoEventData);
                    break;
            }
        }
    }

    /**
     * Holds mLock, then locks the canvas, clears it and draws vehicle objects, pedestrian icons,
     * the vanishing point and lane curves in that order before posting. If lockCanvas returns
     * null, nothing is drawn or posted. A null algoEventData throws just after the clear, and the
     * inner catch posts the cleared canvas.
     */
    public void drawResult(AdasEventData.AlgoEventData algoEventData) {
        try {
            synchronized (mLock) {
                Canvas canvas = sh.lockCanvas();
                try {
                    if (canvas != null) {
                        synchronized (sh) {
                            cleanCanvas(canvas);
                            //画矩形框和文本
                            int warnType = algoEventData.algoWarnType;

                            // Only the FCW result is null-checked; the pedestrian, calibration and
                            // LDW results are read unconditionally below.
                            if (algoEventData.algoAdasResult.algoAdasFcwResult != null) {
                                int objNum = algoEventData.algoAdasResult.algoAdasFcwResult.objsize;
                                BaseData.AlgoObject[] objects = algoEventData.algoAdasResult.algoAdasFcwResult.objects;
                                for (int i = 0; i < objNum; i++) {
                                    BaseData.Box2f bbox = objects[i].bbox;
                                    int type = objects[i].type;
                                    // The type-to-colour map differs from drawBirdsEyeView: 1
                                    // green, 2 blue, 3 cyan, anything else red.
                                    int color = Color.RED;
                                    if (type == 1) {
                                        color = Color.GREEN;
                                    } else if (type == 2) {
                                        color = Color.BLUE;
                                    } else if (type == 3) {
                                        color = Color.CYAN;
                                    }
                                    // For example, algoWarnType 2 (FDW only) with cipv equal to i
                                    // turns that object red whatever its type.
                                    if (algoEventData.algoAdasResult.algoAdasFcwResult.cipv == i
                                            && ((algoEventData.algoWarnType & FCW_WARNING) == FCW_WARNING
                                            || ((algoEventData.algoWarnType & FDW_WARNING) == FDW_WARNING))
                                    ) {
                                        color = Color.RED;
                                    }
                                    // Boxes are fractions of the source frame: xmin 0.25 with a
                                    // 1920-wide source, srcRation 0.5 and no padding maps to x
                                    // 240.
                                    int[] rectSurf = imageFloatRectMap2Surface(bbox.xmin, bbox.ymin, bbox.xmax, bbox.ymax);
                                    BaseData.Point2f pos = objects[i].relative_distance;
                                    // The relative distance goes along because (0, 0) makes
                                    // drawRectangle fall back to the plain box style.
                                    drawRectangle(canvas, rectSurf[0], rectSurf[1], rectSurf[2], rectSurf[3], color, new float[]{pos.x, pos.y});
                                }
                                Log.d(TAG, "drawResult: algoEventData.algoAdasResult.algoAdasPedResult.objsize" + algoEventData.algoAdasResult.algoAdasPedResult.objsize);
                            }
                            //画PCW的行人框
                            int pedNum = algoEventData.algoAdasResult.algoAdasPedResult.objsize;
                            BaseData.AlgoObject[] ped_objects = algoEventData.algoAdasResult.algoAdasPedResult.objects;
                            for (int i = 0; i < pedNum; i++) {
                                Log.d(TAG, "drawResult: pcw_objects[i].type" + ped_objects[i].type);
                                BaseData.Box2f bbox = ped_objects[i].bbox;
                                // Types other than 1 and 2 keep this icon and green.
                                int typeID = R.drawable.ic_people;
                                int objType = ped_objects[i].type;
                                int color = Color.GREEN;
                                if (objType == 1) { //people
                                    // Only the object at index cipp is marked, and only while the
                                    // PCW bit is set.
                                    if (algoEventData.algoAdasResult.algoAdasPedResult.cipp == i
                                            && ((algoEventData.algoWarnType & PCW_WARNING) == PCW_WARNING)) {
                                        color = Color.RED;
                                        typeID = R.drawable.ic_people_warn;
                                    } else {
                                        typeID = R.drawable.ic_people;
                                    }

                                } else if (objType == 2) { //cycle
                                    if (algoEventData.algoAdasResult.algoAdasPedResult.cipp == i
                                            && ((algoEventData.algoWarnType & PCW_WARNING) == PCW_WARNING)) {
                                        color = Color.RED;
                                        typeID = R.drawable.ic_moto_warn;
                                    } else {
                                        typeID = R.drawable.ic_moto;
                                    }
                                }
                                int[] rectSurf = imageFloatRectMap2Surface(bbox.xmin, bbox.ymin, bbox.xmax, bbox.ymax);
                                drawBitmap(canvas, rectSurf[0], rectSurf[1], rectSurf[2], rectSurf[3], typeID, color);
                            }

                            //VP
                            int[] vpSurf = imageFloatPointMap2Surface(algoEventData.algoAdasResult.algoAdasCalibResult.vpx, algoEventData.algoAdasResult.algoAdasCalibResult.vpy);
                            // The mapped point is computed every frame, but the cross is drawn
                            // only when calib_history is 0.
                            if (algoEventData.algoAdasResult.algoAdasCalibResult.calib_history == 0) {
                                drawVPInfo(canvas, vpSurf[0], vpSurf[1]);
                            }

                            Log.d(TAG, "drawResult: algoEventData.algoAdasResult.algoAdasLdwResult.lineNum   " + algoEventData.algoAdasResult.algoAdasLdwResult.lineNum);
                            //LDW KY
                            if (algoEventData.algoAdasResult.algoAdasLdwResult.lineNum > 0) {
                                int lineNum = algoEventData.algoAdasResult.algoAdasLdwResult.lineNum;
                                // line_image holds pixel coordinates of a 1920 by 1080 frame,
                                // which drawKyPath converts with imagetInt1080Map2Surface.
                                BaseData.AlgoLdwLine[] lines = algoEventData.algoAdasResult.algoAdasLdwResult.line_image;
                                for (int i = 0; i < lineNum; i++) {
                                    BaseData.AlgoCurveLane curve = lines[i].laneInfo;
                                    int type = lines[i].laneInfo.type;
                                    int color = Color.RED;
                                    if (type == 1) {
                                        color = Color.BLUE;
                                    } else if (type == 2) {
                                        color = Color.GREEN;
                                    }
                                    drawKyPath(canvas, curve, color);
                                }
                            }
                        }
                        // Posting only inside the null check matches lockCanvas: a null canvas has
                        // nothing to unlock.
                        sh.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posting here keeps an exception mid-draw from leaving the surface locked;
                    // the partly drawn frame is shown. A failure in this post is caught by the
                    // outer handler.
                    sh.unlockCanvasAndPost(canvas);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks integer y from max_y down toward min_y, evaluating the cubic, truncating x to int and
     * mapping each point to surface pixels. The last vertex is at min_y + 1 and the first is added
     * twice. With max_y 1000 and min_y 600 the path has one moveTo and 400 lineTo calls; if max_y
     * ≤ min_y it is a lone moveTo. The paint's FILL style fills the area enclosed by the path.
     */
    private void drawKyPath(Canvas canvas, BaseData.AlgoCurveLane curve, int color) {
        Paint myPaint = new Paint();
        myPaint.setColor(color);
        myPaint.setStrokeWidth(5);
        myPaint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        float a, b, c, d;
        a = curve.a;
        b = curve.b;
        c = curve.c;
        d = curve.d;
        int y = curve.max_y;
        int end_y = curve.min_y;
        int[] ldwPoint = imagetInt1080Map2Surface((int) (a * (Math.pow(y, 3)) + (b * Math.pow(y, 2)) + c * y + d), y);
        path.moveTo(ldwPoint[0], ldwPoint[1]);
        while (y > end_y) {
            ldwPoint = imagetInt1080Map2Surface((int) (a * (Math.pow(y, 3)) + (b * Math.pow(y, 2)) + c * y + d), y);
            path.lineTo(ldwPoint[0], ldwPoint[1]);
            y = y - 1;
        }
        canvas.drawPath(path, myPaint);
    }

    /**
     * A set flag resets its counter to 0, and the text is drawn while the counter is at most 30,
     * incrementing once per drawn frame. Each warning therefore stays on screen for the flagged
     * frame plus 30 more, and its counter then stops at 31. The last five texts share position
     * (250, 160) and overlap.
     */
    private void drawWarn(Canvas canvas, int warnType) {
        int mask = warnType & FCW_WARNING;
        if (FCW_WARNING == mask) {
            // Resetting only when nonzero has the same effect as an unconditional reset to 0.
            if (warnCount[0] != 0) warnCount[0] = 0;
        }
        if (warnCount[0] <= 30 || FCW_WARNING == mask) {
            drawText(canvas, "WARN_FCW", new int[]{250, 70});
            warnCount[0]++;
        }

        mask = warnType & FDW_WARNING;
        if (FDW_WARNING == mask) {
            if (warnCount[1] != 0) warnCount[1] = 0;
        }
        if (warnCount[1] <= 30 || FDW_WARNING == mask) {
            drawText(canvas, "WARN_FDW", new int[]{250, 100});
            warnCount[1]++;
        }

        mask = warnType & LDW_LDWA;
        if (LDW_LDWA == mask) {
            if (warnCount[2] != 0) warnCount[2] = 0;
        }
        if (warnCount[2] <= 30 || LDW_LDWA == mask) {
            drawText(canvas, "WARN_LDW_L", new int[]{250, 130});
            warnCount[2]++;
        }

        mask = warnType & LDW_RDWA;
        if (LDW_RDWA == mask) {
            if (warnCount[3] != 0) warnCount[3] = 0;
        }
        if (warnCount[3] <= 30 || LDW_RDWA == mask) {
            drawText(canvas, "WARN_LDW_R", new int[]{250, 160});
            warnCount[3]++;
        }

        //停走辅助
        mask = warnType & STOP_GO;
        if (STOP_GO == mask) {
            if (warnCount[4] != 0) warnCount[4] = 0;
        }
        if (warnCount[4] <= 30 || STOP_GO == mask) {
            drawText(canvas, "STOP_GO", new int[]{250, 160});
            warnCount[4]++;
        }

        //行人碰撞
        mask = warnType & PCW_WARNING;
        if (PCW_WARNING == mask) {
            if (warnCount[5] != 0) warnCount[5] = 0;
        }
        if (warnCount[5] <= 30 || PCW_WARNING == mask) {
            drawText(canvas, "WARN_PED", new int[]{250, 160});
            warnCount[5]++;
        }

        //虚拟安全杠
        mask = warnType & VIRTUAL_BUMPERS;
        if (VIRTUAL_BUMPERS == mask) {
            if (warnCount[6] != 0) warnCount[6] = 0;
        }
        if (warnCount[6] <= 30 || VIRTUAL_BUMPERS == mask) {
            drawText(canvas, "WARN_VIRTUAL_BUMPERS", new int[]{250, 160});
            warnCount[6]++;
        }
    }

    /**
     * CLEAR zeroes colour and alpha, so the overlay returns to fully transparent before each frame
     * is drawn.
     */
    private void cleanCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //擦除上次绘制内容
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }


    /**
     * roi holds four {x, y} points outlined in the order 0, 1, 3, 2. The gradient runs from the
     * midpoint of points 1 and 3, opaque, to the midpoint of 0 and 2, transparent, at half alpha.
     * Red replaces cyan while either lane flag is set or while either lane counter is still within
     * drawWarn's 30-frame hold.
     */
    private void drawStraightLine(Canvas canvas, int[][] roi, int warnType) {
        Paint myPaint = new Paint();
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(Color.CYAN);
        Shader mShader = new LinearGradient((roi[1][0] + roi[3][0]) / 2.0F, roi[1][1],
                (roi[0][0] + roi[2][0]) / 2.0F, roi[0][1],
                Color.CYAN, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        myPaint.setShader(mShader);
        myPaint.setAlpha(128);
        if (((warnType & LDW_LDWA) == LDW_LDWA || (warnType & LDW_RDWA) == LDW_RDWA)
                || warnCount[2] <= 30 || warnCount[3] <= 30) {
            myPaint.setColor(Color.RED);
            Shader mWarnShader = new LinearGradient((roi[1][0] + roi[3][0]) / 2.0F, roi[1][1],
                    (roi[0][0] + roi[2][0]) / 2.0F, roi[0][1],
                    Color.RED, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            myPaint.setShader(mWarnShader);
            myPaint.setAlpha(128);
        }
        Path path = new Path();
        path.moveTo(roi[0][0], roi[0][1]);
        path.lineTo(roi[1][0], roi[1][1]);
        path.lineTo(roi[3][0], roi[3][1]);
        path.lineTo(roi[2][0], roi[2][1]);
        canvas.drawPath(path, myPaint);
    }


    private void drawLine(Canvas canvas, int xs0, int ys0, int xe0, int ye0) {
        Paint myPaint = new Paint();
        myPaint.setColor(Color.RED);
        myPaint.setStrokeWidth(5);
        myPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(xs0, ys0, xe0, ye0, myPaint);
    }

    /**
     * Shares mPaintText with drawRectangle, which sets its own size and colour before drawing. pos
     * is the left end of the text baseline.
     */
    private void drawText(Canvas canvas, String text, int[] pos) {
        mPaintText.setColor(Color.RED);
        mPaintText.setTextSize(40);
        mPaintText.setAntiAlias(true); //去掉锯齿
        mPaintText.setTextAlign(Paint.Align.LEFT); //文字对其方式
        canvas.drawText(text, pos[0], pos[1], mPaintText);
    }

    /**
     * With mDrawType 1 or a (0, 0) distance it draws a translucent filled box with 15 px corner
     * ticks. Otherwise it draws a circle whose radius is half the larger side, two 60° side arcs a
     * quarter-radius outside it, and xy[1] in metres. A 100 by 60 box gives radius 50, arcs on
     * radius 62 and text size 40.
     */
    private void drawRectangle(Canvas canvas, int x1, int y1, int x2, int y2, int color, float[] xy) {
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAlpha(255);
        if (mDrawType == 1 || (xy[0] == 0.f && xy[1] == 0.f)) {
            mPaint.setStrokeWidth(0);
            mPaint.setAlpha(60);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new RectF(x1, y1, x2, y2), mPaint);
            // setColor restores the colour's own alpha, so the opaque Color constants make the
            // corner ticks fully opaque after the alpha-60 fill; drawLine ignores the FILL style.
            mPaint.setStrokeWidth(2);
            mPaint.setColor(color);
            final int length = 15;
            canvas.drawLine(x1, y1, x1, y1 + length, mPaint);
            canvas.drawLine(x1, y1, x1 + length, y1, mPaint);

            canvas.drawLine(x1, y2, x1, y2 - length, mPaint);
            canvas.drawLine(x1, y2, x1 + length, y2, mPaint);

            canvas.drawLine(x2, y2, x2, y2 - length, mPaint);
            canvas.drawLine(x2, y2, x2 - length, y2, mPaint);

            canvas.drawLine(x2, y1, x2, y1 + length, mPaint);
            canvas.drawLine(x2, y1, x2 - length, y1, mPaint);
            return;
        }
        mPaint.setStrokeWidth(2);
        int w = x2 - x1;
        int h = y2 - y1;
        int[] xyCenter = new int[]{(x2 + x1) / 2, (y2 + y1) / 2};
        int radius = (w > h) ? (w / 2) : (h / 2);
        canvas.drawCircle(xyCenter[0], xyCenter[1], (float) radius, mPaint);
        int lineLength = radius / 4;
        RectF oval = new RectF(xyCenter[0] - radius - lineLength,
                xyCenter[1] - radius - lineLength,
                xyCenter[0] + radius + lineLength,
                xyCenter[1] + radius + lineLength);
        // Android measures angles clockwise from 3 o'clock, so -30 to +30 is the right-hand arc
        // and 150 to 210 the left-hand one.
        canvas.drawArc(oval, -30, 60, false, mPaint);
        canvas.drawArc(oval, 150, 60, false, mPaint);
        mPaint.setAlpha(60);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(xyCenter[0], xyCenter[1], (float) radius, mPaint);
        String textleft = String.format("%.1fm", xy[0]);
        String textright = String.format("%.1fm", xy[1]);
        float textLength = 0;
        // Text size steps with box width: 50 from 200 px, 40 from 100, 25 from 50, and 15 below
        // that.
        if (w >= 200) {
            mPaintText.setTextSize(50);
            textLength = mPaintText.measureText(textright);
        } else if (w >= 100 && w < 200) {
            mPaintText.setTextSize((int) (50 * 0.8));
            textLength = mPaintText.measureText(textright);
        } else if (w >= 50 && w < 100) {
            mPaintText.setTextSize((int) (50 * 0.5));
            textLength = mPaintText.measureText(textright);
        } else {
            mPaintText.setTextSize((int) (50 * 0.3));
            textLength = mPaintText.measureText(textright);
        }
        mPaintText.setColor(color);
        // The text is centred horizontally on its measured width, and shifting the baseline down
        // by half the size roughly centres it vertically.
        canvas.drawText(textright, xyCenter[0] - textLength / 2,
                xyCenter[1] + mPaintText.getTextSize() / 2,
                mPaintText);

    }

    /**
     * Outlines the box with the shared mPaint, then decodes the icon on every call and scales it
     * to a square 2 × box width per side, ignoring height. A box at x1 100, y1 200, 40 wide and 90
     * tall gets an 80 px icon at (80, 190). A zero-width box makes createScaledBitmap throw, which
     * drawResult's inner catch handles.
     */
    private void drawBitmap(Canvas canvas, int x1, int y1, int x2, int y2, int resId, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAlpha(255);
        mPaint.setStrokeWidth(2);
        canvas.drawRect(new RectF(x1, y1, x2, y2), mPaint);
        Bitmap face = BitmapFactory.decodeResource(this.getResources(), resId);
        int scalFactor = 2;
        int width = x2 - x1;
        int height = y2 - y1;
        Bitmap newFace = Bitmap.createScaledBitmap(face, width * scalFactor, width * scalFactor, true);//重设位图大小
        //错位一定位置
        float x = (x1 + width / 2) - width;
        float y = (y1 + height / 2) - height / 6 - width;
        canvas.drawBitmap(newFace, x, y, paint);
    }

    /**
     * Plus-shaped cross with 15 px arms, 5 px thick, centred on the mapped point.
     */
    private void drawVPInfo(Canvas canvas, int xc, int yc) {
        Paint myPaint = new Paint();
        myPaint.setColor(Color.RED);
        myPaint.setStrokeWidth(5);
        myPaint.setStyle(Paint.Style.STROKE);
        int radius = 15;
        canvas.drawLine(xc, yc - radius, xc, yc + radius, myPaint);
        canvas.drawLine(xc - radius, yc, xc + radius, yc, myPaint);
    }

    /**
     * Sends MSG_DRAW with a null obj, so drawResult clears the overlay, throws on the null data,
     * and its catch posts the empty canvas. It throws if called while the handler is null.
     */
    public void test() {
        Message msg = new Message();
        msg.what = MSG_DRAW;
        mHandler.sendMessage(msg);
        Log.d(TAG, "test function run");
    }

    /**
     * Maps a point given as fractions of the source frame. With a 1280 by 720 source on a 1920 by
     * 1200 surface, srcRation is 1.5 and padding is (0, 60), so (0.5, 0.5) maps to (960, 600).
     */
    public int[] imageFloatPointMap2Surface(float x, float y) {
        return new int[]{
                Math.round(x * mSrcWidth * srcRation) + paddingWidth,
                Math.round(y * mSrcHeight * srcRation) + paddingHeight};
    }

    /**
     * The same mapping as imageFloatPointMap2Surface, applied to both corners; corner order is
     * kept, so the result is xmin, ymin, xmax, ymax.
     */
    public int[] imageFloatRectMap2Surface(float xmin, float ymin, float xmax, float ymax) {
        return new int[]{
                Math.round(xmin * mSrcWidth * srcRation) + paddingWidth,
                Math.round(ymin * mSrcHeight * srcRation) + paddingHeight,
                Math.round(xmax * mSrcWidth * srcRation) + paddingWidth,
                Math.round(ymax * mSrcHeight * srcRation) + paddingHeight};
    }

    /**
     * Maps pixel coordinates of a 1920 by 1080 frame by first converting them to fractions of that
     * size. With the setup above, (960, 540) also maps to (960, 600); the int product xmin ×
     * mSrcWidth is taken before the float scale.
     */
    public int[] imagetInt1080Map2Surface(int xmin, int ymin) {
        return new int[]{
                Math.round(xmin * mSrcWidth * srcRation / 1920) + paddingWidth,
                Math.round(ymin * mSrcHeight * srcRation / 1080) + paddingHeight};
    }

    /**
     * Returns without clearing the flag if any size is 0. Otherwise it picks the smaller of the
     * two axis scales, so the whole source fits inside the surface, and splits the leftover space
     * evenly as padding on both sides.
     */
    private void adjustVideoSize() {
        if (mSrcWidth == 0 || mSrcHeight == 0 || mSurfaceHeight == 0 || mSurfaceWidth == 0) {
            return;
        }
        if (!mNeedUpdateSize) {
            return;
        }
        mNeedUpdateSize = false;
        int newVideoWidth = 0;
        int newVideoHeight = 0;
        float kx = mSurfaceWidth / (float) mSrcWidth;
        float ky = mSurfaceHeight / (float) mSrcHeight;
        srcRation = Math.min(kx, ky);
        newVideoWidth = Math.round(mSrcWidth * srcRation);
        newVideoHeight = Math.round(mSrcHeight * srcRation);
        // The halving is integer division before Math.round, so an odd leftover such as 7 gives 3.
        paddingWidth = Math.round((mSurfaceWidth - newVideoWidth) / 2);
        paddingHeight = Math.round((mSurfaceHeight - newVideoHeight) / 2);
    }
}
