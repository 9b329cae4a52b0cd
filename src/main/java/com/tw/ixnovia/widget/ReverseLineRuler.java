/*
 * Draws an adjustable reversing guide over a view: a trapezoid whose four corners come from
 * SharedPreferences or from screen-proportion defaults, split at quarter heights by three
 * horizontal rungs and outlined in red, yellow and green bands. onSizeChanged calls initData,
 * which fills the corner list, the six side points and the ten-slot outline. onDraw then strokes
 * the rungs and the outline, and adds corner handles in Adjust state. In Adjust state each touch
 * is hit-tested against the corners or the top edge, the matching entries in both corner lists are
 * replaced, resetSidePoint rebuilds the side points, and the view redraws. saveLineRuler persists
 * the corners and returns to Normal, while resetLineRuler recomputes the defaults without touching
 * saved values.
 */
package com.tw.ixnovia.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tw.ixnovia.R;
import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.util.Utils;

import java.util.ArrayList;

public class ReverseLineRuler extends View {

    /**
     * The value also names the SharedPreferences file holding the corners, so changing it orphans
     * saved positions.
     */
    private static final String TAG = "ReversePathView";

    /**
     * The four trapezoid corners in the order left-bottom, left-top, right-top, right-bottom;
     * validateTouch, drawIndicate and saveData2SP all index it by that order.
     */
    ArrayList<Point> rectPointList = new ArrayList<Point>();

    /**
     * Points at 25, 50 and 75 percent up the left edge (indices 0-2), then the same fractions up
     * the right edge (3-5); entries i and i+3 are the two ends of one rung.
     */
    ArrayList<Point> sidePointList = new ArrayList<Point>();
    /**
     * Outline polyline walked up the left edge, across the top and down the right edge: slots 0
     * and 9 are the bottom corners, 1-3 the left side points, 4-5 the top corners, and 6-8 the
     * right side points from top to bottom. init presets ten points so that set() by index works.
     */
    ArrayList<Point> allRectPointList = new ArrayList<Point>();

    /**
     * Preference keys for the corners, in rectPointList order.
     */
    private static final String POINT1 = "Point1";
    private static final String POINT2 = "Point2";
    private static final String POINT3 = "Point3";
    private static final String POINT4 = "Point4";
    private SharedPreferences sp;

    private Paint lineRulerPaint;
    private Path lineRulerPath;
    /**
     * Orange is used only for the rungs; drawLineRulerPath picks the outline colours per segment.
     */
    private int paintColor = Color.argb(255, 255, 102, 0);
    private LineRulerState lineRulerState;
    /**
     * initData overwrites these three and paddingBottom before reading them, so these initial
     * numbers never reach the geometry.
     */
    int echelonRecTopWith = 202;
    int echelonRecBottomWith = 696;
    int echelonRecTopHeight = 204;
    private int viewWith;
    private int viewHeight;
    int paddingBottom = 75;
    private Context context;
    Point pointStart;
    Point pointMiddle;
    Point pointEnd;
    /**
     * Working copies of the corners. After a drag, updateOnTouch puts new Point objects into the
     * lists, so these fields can lag behind rectPointList.
     */
    Point pointLeftBottom = new Point();
    Point pointLeftTop = new Point();
    Point pointRightTop = new Point();
    Point pointRightBottom = new Point();
    /**
     * Side points are reused across calls: resetSidePoint mutates them in place, so the list
     * entries and these fields are the same objects.
     */
    Point pl1 = new Point();
    Point pl2 = new Point();
    Point pl3 = new Point();
    Point pr1 = new Point();
    Point pr2 = new Point();
    Point pr3 = new Point();
    /**
     * When true, initData ignores stored corners for one pass; initData clears it at its end.
     */
    private boolean defaultLineRuler;
    /**
     * Outline stroke width, recomputed in initData as 0.6 percent of screen width; for example,
     * 1024 px gives 6.
     */
    int mStrokeWidth = 6;

    public ReverseLineRuler(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ReverseLineRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ReverseLineRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Runs from every constructor. rectPointList stays empty, so drawing is skipped, until
     * onSizeChanged supplies the view size and calls initData.
     */
    private void init() {
        for (int i = 0; i < 10; i++) {
            allRectPointList.add(new Point(0, 0));
        }
        lineRulerPath = new Path();
        lineRulerPaint = new Paint();
        lineRulerPaint.setAntiAlias(true);
        lineRulerPaint.setStyle(Paint.Style.STROKE);
        lineRulerPaint.setStrokeWidth(10);
        lineRulerPaint.setColor(paintColor);
        lineRulerPaint.setStrokeCap(Paint.Cap.ROUND);
        lineRulerPaint.setStyle(Paint.Style.STROKE);
        lineRulerPaint.setColor(paintColor);
        pointStart = new Point();
        pointMiddle = new Point();
        pointEnd = new Point();
        sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Builds the default trapezoid from screen proportions and view size, using each default
     * corner only when no stored value parses or defaults are forced. For a 1024x600 screen and
     * view at density 1: top width 256, bottom width 870, height 270, padding 75 and inset 307,
     * giving LB (77,525), LT (384,255), RT (640,255) and RB (947,525).
     */
    private void initData() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // 修改新的变量 使其支持16:9屏幕
        int iChangeDisPlay = Utils.getChangeDisPlay16_9();
        // A return of 1 derives the height from the width, for example 1280 wide gives 720;
        // otherwise the real height is kept and halved only in the case below.
        if (iChangeDisPlay == 1) {
            screenHeight = screenWidth * 9 / 16;
        } else {
            int reverseMode = DVRPreference.getInstance().getReverseMode();
            // 倒车模式为0且强制旋转开启时，只使用屏幕的一半高度
            if (reverseMode == 0
                    && SystemProperties.get("persist.sf.forcerotation").equals("1")) {
                screenHeight = screenHeight / 2;
            }
        }

        echelonRecTopWith = (int) (0.25 * screenWidth);
        echelonRecBottomWith = (int) (0.85 * screenWidth);
        echelonRecTopHeight = (int) (0.45 * screenHeight);
        paddingBottom = dp2px(context, 75);
        mStrokeWidth = (int) (screenWidth * 0.006);
        rectPointList.clear();
        pointLeftBottom = getDataFromSP(POINT1);
        // Each corner loads independently, and the defaults for the top corners build on the
        // corner placed before them. So a stored left-bottom with no stored left-top shifts the
        // default left-top along with it.
        if (pointLeftBottom == null || defaultLineRuler) {
            pointLeftBottom = new Point();
            pointLeftBottom.x = viewWith / 2 - echelonRecBottomWith / 2;
            pointLeftBottom.y = viewHeight - paddingBottom;
        }
        rectPointList.add(pointLeftBottom);
        allRectPointList.set(0, pointLeftBottom);
        // Horizontal inset from each bottom corner to the top corner on that side, half the width
        // difference, which keeps the default top edge centred over the bottom one.
        int space = (echelonRecBottomWith - echelonRecTopWith) / 2;
        pointLeftTop = getDataFromSP(POINT2);
        if (pointLeftTop == null || defaultLineRuler) {
            pointLeftTop = new Point();
            pointLeftTop.x = pointLeftBottom.x + space;
            pointLeftTop.y = pointLeftBottom.y - echelonRecTopHeight;
        }
        rectPointList.add(pointLeftTop);
        allRectPointList.set(4, pointLeftTop);
        pointRightTop = getDataFromSP(POINT3);
        if (pointRightTop == null || defaultLineRuler) {
            pointRightTop = new Point();
            pointRightTop.x = pointLeftTop.x + echelonRecTopWith;
            pointRightTop.y = pointLeftTop.y;
        }
        rectPointList.add(pointRightTop);
        allRectPointList.set(5, pointRightTop);
        pointRightBottom = getDataFromSP(POINT4);
        if (pointRightBottom == null || defaultLineRuler) {
            pointRightBottom = new Point();
            pointRightBottom.x = viewWith / 2 + echelonRecBottomWith / 2;
            pointRightBottom.y = viewHeight - paddingBottom;
        }
        rectPointList.add(pointRightBottom);
        allRectPointList.set(9, pointRightBottom);

        // Side points depend on all four corners, so they are rebuilt only after the last corner
        // is placed.
        resetSidePoint(pointLeftBottom, pointLeftTop, pointRightTop, pointRightBottom);
        defaultLineRuler = false;
    }


    /**
     * Interpolates each edge linearly from its bottom corner toward its top corner at 0.25, 0.5
     * and 0.75, truncating to int. With LB (77,525) and LT (384,255), pl1 is (int)153.75 = 153 and
     * (int)457.5 = 457. The right edge is handled the same way, starting from RB.
     */
    private void resetSidePoint(Point pointLeftBottom, Point pointLeftTop, Point pointRightTop, Point pointRightBottom) {
        sidePointList.clear();

        int leftSpaceX = pointLeftTop.x - pointLeftBottom.x;
        int leftSpaceY = pointLeftBottom.y - pointLeftTop.y;
        int rightSpaceX = pointRightBottom.x - pointRightTop.x;
        int rightSpaceY = pointRightBottom.y - pointRightTop.y;
        pl1.x = (int) (pointLeftBottom.x + leftSpaceX * 0.25);
        pl1.y = (int) (pointLeftBottom.y - leftSpaceY * 0.25);
        sidePointList.add(pl1);
        allRectPointList.set(1, pl1);
        pl2.x = (int) (pointLeftBottom.x + leftSpaceX * 0.5);
        pl2.y = (int) (pointLeftBottom.y - leftSpaceY * 0.5);
        sidePointList.add(pl2);
        allRectPointList.set(2, pl2);

        pl3.x = (int) (pointLeftBottom.x + leftSpaceX * 0.75);
        pl3.y = (int) (pointLeftBottom.y - leftSpaceY * 0.75);
        sidePointList.add(pl3);
        allRectPointList.set(3, pl3);

        // The right points go into outline slots 8, 7 and 6 in reverse, so the outline descends
        // the right side in order.
        pr1.x = (int) (pointRightBottom.x - rightSpaceX * 0.25);
        pr1.y = (int) (pointRightBottom.y - rightSpaceY * 0.25);
        sidePointList.add(pr1);

        allRectPointList.set(8, pr1);
        pr2.x = (int) (pointRightBottom.x - rightSpaceX * 0.5);
        pr2.y = (int) (pointRightBottom.y - rightSpaceY * 0.5);
        sidePointList.add(pr2);
        allRectPointList.set(7, pr2);

        pr3.x = (int) (pointRightBottom.x - rightSpaceX * 0.75);
        pr3.y = (int) (pointRightBottom.y - rightSpaceY * 0.75);
        sidePointList.add(pr3);
        allRectPointList.set(6, pr3);
    }

    /**
     * The measured size is the view size used for the defaults. Because this reloads stored
     * corners, any dragged but unsaved positions are replaced on a size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWith = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        initData();
    }

    /**
     * Rungs and outline are always drawn; handles appear only while adjusting. A null state,
     * before adjustLineRuler is called, counts as not adjusting.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLineRulerPath(canvas);
        if (lineRulerState == LineRulerState.Adjust) {
            drawIndicate(canvas);
        }
    }

    /**
     * 绘制坐标的游标
     */
    private void drawIndicate(Canvas canvas) {
        // The handle bitmap is centred on each corner by subtracting half its width and half its
        // height.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_point);
        canvas.drawBitmap(bitmap, rectPointList.get(0).x - bitmap.getWidth() / 2, rectPointList.get(0).y - bitmap.getHeight() / 2, new Paint());
        canvas.drawBitmap(bitmap, rectPointList.get(1).x - bitmap.getWidth() / 2, rectPointList.get(1).y - bitmap.getHeight() / 2, new Paint());
        canvas.drawBitmap(bitmap, rectPointList.get(2).x - bitmap.getWidth() / 2, rectPointList.get(2).y - bitmap.getHeight() / 2, new Paint());

        canvas.drawBitmap(bitmap, rectPointList.get(3).x - bitmap.getWidth() / 2, rectPointList.get(3).y - bitmap.getHeight() / 2, new Paint());
    }

    /**
     * 绘制线
     */
    private void drawLineRulerPath(Canvas canvas) {
        // The list is empty before the first initData, so nothing is drawn until the view has a
        // size.
        if (rectPointList.size() == 0) {
            return;
        }
        lineRulerPath.reset();
        lineRulerPaint.setColor(paintColor);
        lineRulerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        lineRulerPaint.setStrokeWidth(3);

        // Only i below half the list (0 to 2) adds a line, joining left side point i to right side
        // point i+3 at the same fraction of each edge. The moveTo calls for i 3 to 5 add no
        // visible segment.
        for (int i = 0; i < sidePointList.size(); i++) {
            lineRulerPath.moveTo(sidePointList.get(i).x, sidePointList.get(i).y);
            if (i < sidePointList.size() / 2) {
                lineRulerPath.lineTo(sidePointList.get(i + 3).x, sidePointList.get(i + 3).y);
            }
        }
        canvas.drawPath(lineRulerPath, lineRulerPaint);

        int color = Color.GREEN;
        // Segment i runs from outline slot i to slot i+1, nine segments in all. Segments 0 and 8
        // touch the bottom corners and are red; 1, 2, 6 and 7 span the middle half of each side in
        // yellow; 3, 4 and 5 cover the top quarter of each side plus the top edge in green.
        for (int i = 0; i < allRectPointList.size() - 1; i++) {
            switch (i) {
                case 0:
                case 8:
                    color = Color.argb(255, 255, 0, 0);
                    break;
                case 1:
                case 2:
                case 6:
                case 7:
                    color = Color.argb(255, 255, 255, 0);
                    break;
                case 3:
                case 4:
                case 5:
                    color = Color.argb(255, 0, 255, 0);
                    break;
            }
            drawLinePart(canvas, lineRulerPath, lineRulerPaint, color, allRectPointList.get(i), allRectPointList.get(i + 1));
        }
    }

    /**
     * Resets the shared path and restyles the shared paint for every segment, so the rung settings
     * from drawLineRulerPath do not carry over.
     */
    private void drawLinePart(Canvas canvas, Path lineRulerPath, Paint lineRulerPaint, int color, Point point1, Point point2) {
        lineRulerPath.reset();
        lineRulerPaint.setColor(color);
        lineRulerPaint.setStyle(Paint.Style.STROKE);
        lineRulerPaint.setStrokeWidth(mStrokeWidth);
        lineRulerPath.moveTo(point1.x, point1.y);
        lineRulerPath.lineTo(point2.x, point2.y);
        canvas.drawPath(lineRulerPath, lineRulerPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On every event, in any state, ancestors are stopped from intercepting the gesture until
        // UP or CANCEL releases them.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                updateOnTouch(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                updateOnTouch(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                updateOnTouch(event);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // In Adjust state the whole gesture is consumed so MOVE events keep arriving; otherwise
        // the default View handling decides.
        if (lineRulerState == LineRulerState.Adjust) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 根据手指移动的位置,改变对应的点
     */
    private void updateOnTouch(MotionEvent event) {
        // Each DOWN, MOVE and UP is hit-tested afresh. A drag therefore moves whichever corner's
        // target holds the finger at that moment, and a move that leaves the target stops the
        // drag.
        if (lineRulerState != LineRulerState.Adjust) {
            return;
        }
        TouchAreaTypeEnum typeEnum = validateTouch(event.getX(), event.getY());
        switch (typeEnum) {
            case LeftBottomPoint:
                // A corner move writes a new Point into matching slots of both lists: corner 0 to
                // slot 0, 1 to 4, 2 to 5 and 3 to 9.
                Point point = new Point((int) event.getX(), (int) event.getY());
                rectPointList.set(0, point);
                allRectPointList.set(0, point);
                break;
            case LeftTopPoint:
                Point leftTop = new Point((int) event.getX(), (int) event.getY());
                rectPointList.set(1, leftTop);
                allRectPointList.set(4, leftTop);
                break;
            case RightTopPoint:
                Point rightTop = new Point((int) event.getX(), (int) event.getY());
                rectPointList.set(2, rightTop);
                allRectPointList.set(5, rightTop);
                break;
            case RightBottomPoint:
                Point rightBottom = new Point((int) event.getX(), (int) event.getY());
                rectPointList.set(3, rightBottom);
                allRectPointList.set(9, rightBottom);
                break;
            case TopLine:
                // A top-edge drag keeps both top corners' x and moves only their y to the finger.
                Point top1 = new Point(rectPointList.get(1).x, (int) event.getY());
                Point top2 = new Point(rectPointList.get(2).x, (int) event.getY());
                rectPointList.set(1, top1);
                rectPointList.set(2, top2);
                allRectPointList.set(4, top1);
                allRectPointList.set(5, top2);
                break;
            // Illegal returns before resetSidePoint and invalidate, so touches away from the
            // handles leave the drawing unchanged.
            case Illegal:
                return;
        }
        resetSidePoint(rectPointList.get(0), rectPointList.get(1), rectPointList.get(2), rectPointList.get(3));
        //注意这里一定要调用invalidate方法，否则界面就不会更新了
        invalidate();
    }

    /**
     * 检查手指触摸的地方，并且返回对应的点类型
     *
     * @param x 手指触摸的x位置
     * @param y 手指触摸的y位置
     * @return 所属点的类型
     */
    private TouchAreaTypeEnum validateTouch(float x, float y) {
        // Each corner has a square target extending 32 dp each way, with exclusive bounds; at
        // density 1.5 that is 48 px, a 96 px square. Corners are tested in list order, so where
        // targets overlap the earlier corner wins.
        Point leftBottom = rectPointList.get(0);
        Point leftTop = rectPointList.get(1);
        Point rightTop = rectPointList.get(2);
        Point rightBottom = rectPointList.get(3);
        float leftBottomXLeft = leftBottom.x - dp2px(context, 32);
        float leftBottomXRight = leftBottom.x + dp2px(context, 32);
        float leftBottomYTop = leftBottom.y - dp2px(context, 32);
        float leftBottomYBottom = leftBottom.y + dp2px(context, 32);

        float leftTopXLeft = leftTop.x - dp2px(context, 32);
        float leftTopXRight = leftTop.x + dp2px(context, 32);
        float leftTopYTop = leftTop.y - dp2px(context, 32);
        float leftTopYBottom = leftTop.y + dp2px(context, 32);
        float rightTopXLeft = rightTop.x - dp2px(context, 32);
        float rightTopXRight = rightTop.x + dp2px(context, 32);
        float rightTopYTop = rightTop.y - dp2px(context, 32);
        float rightTopYBottom = rightTop.y + dp2px(context, 32);

        float rightBottomXLeft = rightBottom.x - dp2px(context, 32);
        float rightBottomXRight = rightBottom.x + dp2px(context, 32);
        float rightBottomYTop = rightBottom.y - dp2px(context, 32);
        float rightBottomYBottom = rightBottom.y + dp2px(context, 32);

        if ((x > leftBottomXLeft && x < leftBottomXRight) && (y > leftBottomYTop && y < leftBottomYBottom)) {
            return TouchAreaTypeEnum.LeftBottomPoint;
        } else if ((x > leftTopXLeft && x < leftTopXRight) && (y > leftTopYTop && y < leftTopYBottom)) {
            return TouchAreaTypeEnum.LeftTopPoint;
        } else if ((x > rightTopXLeft && x < rightTopXRight) && (y > rightTopYTop && y < rightTopYBottom)) {
            return TouchAreaTypeEnum.RightTopPoint;
        } else if ((x > rightBottomXLeft && x < rightBottomXRight) && (y > rightBottomYTop && y < rightBottomYBottom)) {
            return TouchAreaTypeEnum.RightBottomPoint;
        } else if ((x > leftTopXLeft && x < rightTopXLeft) && (y > leftTopYTop && y < leftTopYBottom)) {
            return TouchAreaTypeEnum.TopLine;
        } else {
            return TouchAreaTypeEnum.Illegal;
        }
    }

    /**
     * Truncates the scaled value; for example, 75 dp at density 1.5 is 112.5 and returns 112.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * Divides by density without rounding; for example, 150 px at density 2 gives 75.
     */
    public static float px2dp(Context context, float val) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return val / scale;
    }

    /**
     * Stores each corner as Point.toString(), the "Point(x, y)" form that getDataFromSP parses
     * back; apply() writes asynchronously.
     */
    private void saveData2SP() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(POINT1, rectPointList.get(0).toString());
        editor.putString(POINT2, rectPointList.get(1).toString());
        editor.putString(POINT3, rectPointList.get(2).toString());
        editor.putString(POINT4, rectPointList.get(3).toString());
        editor.apply();
    }

    public Point getDataFromSP(String key) {
        try {
            String value = sp.getString(key, null);
            if (value != null) {
                // Drops the six-character "Point(" prefix and the closing parenthesis, so
                // "Point(77, 525)" yields "77, 525", then 77 and 525 after trimming.
                String content = value.substring(6, value.length() - 1);
                String[] split = content.split(",");
                return new Point(Integer.valueOf(split[0].trim()), Integer.valueOf(split[1].trim()));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recomputes the defaults for the current size and redraws, but leaves stored values intact,
     * so they return on the next size change unless saveLineRuler runs first.
     */
    public void resetLineRuler() {
        defaultLineRuler=true;
        initData();
        invalidate();
    }

    /**
     * Only switches state: handles appear on the next draw, and touches start moving points.
     */
    public void adjustLineRuler() {
        lineRulerState = LineRulerState.Adjust;
        invalidate();
    }

    /**
     * Persists the four corners before leaving Adjust. Side points are not stored, since
     * resetSidePoint rebuilds them from the corners.
     */
    public void saveLineRuler() {
        saveData2SP();
        lineRulerState = LineRulerState.Normal;
        invalidate();
    }

    /**
     * Result of validateTouch, telling updateOnTouch which corner or edge to move.
     */
    public enum TouchAreaTypeEnum {
        /**
         * 代表左下角的点
         */
        LeftBottomPoint,
        /**
         * 代表左上角的点
         */
        LeftTopPoint,
        /**
         * 右上角的点
         */
        RightTopPoint,
        /**
         * 右下角的点
         */
        RightBottomPoint,
        /**
         * 代表上面的线
         */
        TopLine,
        /**
         * 非法区
         */

        Illegal

    }

    /**
     * Controls whether handles are drawn and whether touches edit the points.
     */
    public enum LineRulerState {
        /**
         * 能够调整坐标点
         */
        Adjust,
        /**
         * 已经调整完成
         */
        Normal
    }

}
