/*
 * Draws a draggable crosshair: a dashed vertical and a dashed horizontal line across the whole
 * view, corner brackets around their crossing, and icon bitmaps placed along both lines. init
 * prepares paints, scale factors and bitmaps, then posts a task that centres the crossing once the
 * view has a size. onTouchEvent moves one line per gesture and redraws, and onDraw places
 * everything from xAxis and yAxis. getXCalib and getYCalib turn those same two positions into
 * calibration values using the scale factors and fixed offsets.
 */
package com.tw.ixnovia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tw.ixnovia.R;
import com.tw.ixnovia.common.DVRApplication;

/**
 * 添加垂直和水平线的自定义View
 */
public class CalibLineView extends View {

    /**
     * linePaint draws the two full-length dashed lines with a 4 px stroke, and boxPaint draws the
     * solid 6 px corner brackets.
     */
    private Paint linePaint;
    private Paint boxPaint;
    private float xAxis; // 垂直线的x坐标
    private float yAxis; // 水平线的y坐标
    private float boxSize; // box线的长度（这里假设为正方形）
    private Bitmap xAxisDrawable;
    private Bitmap yAxisDrawable;
    private Bitmap xMoveDrawable;
    private Bitmap yMoveDrawable;

    // 标记是否正在移动垂直线
    private boolean isMovingXAxis;
    // 标记是否正在移动水平线
    private boolean isMovingYAxis;

    /**
     * These are the app's front width and height divided by an 800 by 450 reference, and both
     * calibration getters divide by them.
     */
    private float scaleX;
    private float scaleY;

    private float drawableOffset;
    private int offsetX; // X轴校准偏移
    private int offsetY; // Y轴校准偏移

    public CalibLineView(Context context) {
        super(context);
        init();
    }

    public CalibLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalibLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        boxSize = 100;
        isMovingXAxis = false;
        isMovingYAxis = false;
        drawableOffset = -20;
        offsetX = 80;
        offsetY = 45;

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#FF6500"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        // 设置虚线间隔
        linePaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
        // The cast to float comes before the division, so an int width is not truncated; a front
        // width of 1600 gives scaleX 2.0.
        scaleX = (float) DVRApplication.getInstance().getFrontWidth() / 800;
        scaleY = (float) DVRApplication.getInstance().getFrontHeight() / 450;

        // decodeResource returns null when a resource cannot be decoded, which is why onDraw
        // checks each bitmap before drawing it.
        xAxisDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.icon_x);
        yAxisDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.icon_y);
        xMoveDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.icon_x_move);
        yMoveDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.icon_y_move);

        boxPaint = new Paint();
        boxPaint.setColor(Color.parseColor("#FF6500"));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(6);

        // 等待View完成布局后再获取宽高
        post(() -> {
            // 初始位置（中点）
            xAxis = getWidth() / 2f;
            yAxis = getHeight() / 2f;
            // Any draw that runs before this task sees xAxis and yAxis at 0, so the lines sit on
            // the left and top edges until the crossing is centred.
            invalidate();
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制垂直和水平线
        canvas.drawLine(xAxis, 0, xAxis, getHeight(), linePaint);
        canvas.drawLine(0, yAxis, getWidth(), yAxis, linePaint);

        // 绘制box线（这里假设为正方形）
        float boxLeft = xAxis - boxSize / 2f;
        float boxTop = yAxis - boxSize / 2f;
        float boxRight = xAxis + boxSize / 2f;
        float boxBottom = yAxis + boxSize / 2f;

        // Each corner leg is 30 of the box's 100, which leaves a 40 px gap in the middle of every
        // side.
        float cornerLineLength = 30; // 每条线的长度
        // 左上角折线
        canvas.drawLine(boxLeft - 3, boxTop, boxLeft + cornerLineLength, boxTop, boxPaint);
        canvas.drawLine(boxLeft, boxTop, boxLeft, boxTop + cornerLineLength, boxPaint);
        // 右上角折线
        canvas.drawLine(boxRight + 3, boxTop, boxRight - cornerLineLength, boxTop, boxPaint);
        canvas.drawLine(boxRight, boxTop, boxRight, boxTop + cornerLineLength, boxPaint);
        // 左下角折线
        canvas.drawLine(boxLeft - 3, boxBottom, boxLeft + cornerLineLength, boxBottom, boxPaint);
        canvas.drawLine(boxLeft, boxBottom, boxLeft, boxBottom - cornerLineLength, boxPaint);
        // 右下角折线
        canvas.drawLine(boxRight + 3, boxBottom, boxRight - cornerLineLength, boxBottom, boxPaint);
        canvas.drawLine(boxRight, boxBottom, boxRight, boxBottom - cornerLineLength, boxPaint);


        // The x icon stays at x 90 with its vertical centre following the horizontal line, and the
        // y icon below stays at y 79 with its horizontal centre following the vertical line.
        if (xAxisDrawable != null) {
            float drawableYAxis = yAxis - xAxisDrawable.getHeight() / 2f;
            canvas.drawBitmap(xAxisDrawable, 90, drawableYAxis, null);
        }

        if (yAxisDrawable != null) {
            float drawableXAxis = xAxis - yAxisDrawable.getWidth() / 2f;
            canvas.drawBitmap(yAxisDrawable, drawableXAxis, 79, null);
        }

        if (xMoveDrawable != null) {
            float drawableYAxis = yAxis - xMoveDrawable.getHeight() / 2f;
            // Each move icon is drawn twice, one bitmap size in from both edges; a 40 px icon in
            // an 800 px wide view lands at x 40 and x 720.
            canvas.drawBitmap(xMoveDrawable, xMoveDrawable.getWidth(), drawableYAxis, null);

            drawableYAxis = yAxis - xMoveDrawable.getHeight() / 2f;
            canvas.drawBitmap(xMoveDrawable, getWidth() - xMoveDrawable.getWidth() * 2, drawableYAxis, null);
        }

        if (yMoveDrawable != null) {
            float drawableXAxis = xAxis - yMoveDrawable.getWidth() / 2f;
            canvas.drawBitmap(yMoveDrawable, drawableXAxis, yMoveDrawable.getHeight(), null);

            drawableXAxis = xAxis - yMoveDrawable.getWidth() / 2f;
            canvas.drawBitmap(yMoveDrawable, drawableXAxis, getHeight() - yMoveDrawable.getHeight() * 2, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 判断按下的位置是垂直线还是水平线
                if (Math.abs(event.getX() - xAxis) < 50) {
                    isMovingXAxis = true;
                } else if (Math.abs(event.getY() - yAxis) < 50) {
                    isMovingYAxis = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isMovingXAxis) {
                    // 更新垂直线的位置
                    xAxis = event.getX();
                    invalidate(); // 重新绘制
                } else if (isMovingYAxis) {
                    // 更新水平线的位置
                    yAxis = event.getY();
                    invalidate(); // 重新绘制
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 手指抬起，取消移动状态
                isMovingXAxis = false;
                isMovingYAxis = false;
                break;
        }

        // Returning true for every action, even a press that misses both lines, keeps this view
        // receiving the rest of the gesture.
        return true; // 表示事件已被处理
    }

    public float getXCalib() {
        // The x position is halved, divided by scaleX, then reduced by offsetX; with scaleX 2 and
        // xAxis 640 this gives 640 / 2 / 2 - 80 = 80.
        return xAxis / 2 / scaleX - offsetX;
    }

    public float getYCalib() {
        // There is no halving here; with scaleY 2 and yAxis 450 the result is 450 / 2 - 45 = 180.
        return yAxis / scaleY - offsetY;
    }
}
