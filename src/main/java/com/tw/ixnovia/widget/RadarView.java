/*
 * Draws eight sectors of concentric ring bands, four front and four rear, with each sector's band
 * count taken from a stored value. Call setR, setPercent and setAngle before the view is first
 * sized, because onSizeChanged builds each RadarArc from those values once and later updates only
 * its geometry. setFRadar and setRRadar store the values that onDraw hands to the arcs; they do
 * not request a redraw.
 */
package com.tw.ixnovia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View {
	/**
	 * One sector: its centre (startX, startY), endX (the x the outermost ring reaches), its
	 * angles, and slope, the signed pixel step between rings.
	 */
	private class RadarArc {
		int startX;
		int startY;
		int startAngle;
		int sweep;
		int endX;

		int minRadius;
		int maxRadius;
		int slope;
		int rred;
		int percent;

		public RadarArc(int minRadius_, int maxRadius_, int rred_, int percent_) {
			minRadius = minRadius_;
			maxRadius = maxRadius_;
			rred = rred_;
			percent = percent_;
		}

		/**
		 * Draws rValue rings, the first rred in red and the rest in green. Ring i starts at an x
		 * interpolated from startX (at minRadius) to endX (at maxRadius): with startX 100, endX 0
		 * and radii 0..10, ring 3 starts at x 70, which is radius 30.
		 */
		public void drawR(Canvas canvas, int rValue) {
			int i = 0;
			for (; i < rValue && i < rred; i++) {
				Paint rPaint = new Paint();
				rPaint.setColor(Color.RED);
				rPaint.setAntiAlias(true);
				int mX = (endX - startX) * (i - minRadius)
						/ (maxRadius - minRadius) + startX;
				drawdX(canvas, rPaint, mX);
			}
			for (; i < rValue; i++) {
				Paint rPaint = new Paint();
				rPaint.setColor(Color.GREEN);
				rPaint.setAntiAlias(true);
				int mX = (endX - startX) * (i - minRadius)
						/ (maxRadius - minRadius) + startX;
				drawdX(canvas, rPaint, mX);
			}
		}

		public void drawdX(Canvas canvas, Paint rPaint, int sX) {
			// dx is the gap share of one ring step. With slope -10 and percent 30, dx =
			// (int)(-2.5) = -2, so i runs from 0 to -7, drawing 8 one-pixel arcs outward and
			// leaving 2 px before the next ring.
			int dx = (int) (slope * percent / 100.0f + 0.5f);
			int i = 0;
			while (i > slope - dx) {
				drawX(canvas, rPaint, sX + i);
				i--;
			}
		}

		public void drawX(Canvas canvas, Paint rPaint, int sX) {
			// The oval is a square centred on (startX, startY) with half-side startX - sX, so sX
			// 70 with centre (100, 100) gives 70,70 to 130,130.
			RectF oval = new RectF(sX, startY + sX - startX, (startX * 2) - sX,
					startY + startX - sX);
			canvas.drawArc(oval, startAngle, sweep, false, rPaint);
		}
	}

	/**
	 * These stay null until the first onSizeChanged, which is why onDraw checks each one.
	 */
	private RadarArc mFLRadarArc = null;// front
	private RadarArc mFCLRadarArc = null;
	private RadarArc mFCRRadarArc = null;
	private RadarArc mFRRadarArc = null;

	private RadarArc mRLRadarArc = null;// rear
	private RadarArc mRCLRadarArc = null;
	private RadarArc mRCRRadarArc = null;
	private RadarArc mRRRadarArc = null;

	private int frontLeftValue;
	private int frontCenterLeftValue;
	private int frontCenterRightValue;
	private int frontRightValue;
	private int rearLeftValue;
	private int rearCenterLeftValue;
	private int rearCenterRightValue;
	private int rearRightValue;

	private int startAngle;
	private int angleStep;
	/**
	 * Defaults apply when the setters are not called: ring range 0 to 10, with the first 2 rings
	 * red. minRadius, mPercent and the angles start at 0.
	 */
	private int maxRadius = 10;
	private int minRadius;
	private int mRRed = 2;
	private int mPercent;

	public RadarView(Context context) {
		super(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFRadar(int left, int centerLeft, int centerRight, int right) {
		// Only the upper end is clamped, against the current maxRadius; a value of 0 or below
		// draws no rings.
		frontLeftValue = left > maxRadius ? maxRadius : left;
		frontCenterLeftValue = centerLeft > maxRadius ? maxRadius : centerLeft;
		frontCenterRightValue = centerRight > maxRadius ? maxRadius : centerRight;
		frontRightValue = right > maxRadius ? maxRadius : right;
	}

	public void setRRadar(int left, int centerLeft, int centerRight, int right){
		rearLeftValue = left > maxRadius ? maxRadius : left;
		rearCenterLeftValue = centerLeft > maxRadius ? maxRadius : centerLeft;
		rearCenterRightValue = centerRight > maxRadius ? maxRadius : centerRight;
		rearRightValue = right > maxRadius ? maxRadius : right;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (mFLRadarArc != null)
			mFLRadarArc.drawR(canvas, frontLeftValue);
		if (mFCLRadarArc != null)
			mFCLRadarArc.drawR(canvas, frontCenterLeftValue);
		if (mFCRRadarArc != null)
			mFCRRadarArc.drawR(canvas, frontCenterRightValue);
		if (mFRRadarArc != null)
			mFRRadarArc.drawR(canvas, frontRightValue);
		
		if (mRLRadarArc != null) 
			mRLRadarArc.drawR(canvas, rearLeftValue);
		if (mRCLRadarArc != null)
			mRCLRadarArc.drawR(canvas, rearCenterLeftValue);
		if (mRCRRadarArc != null)
			mRCRRadarArc.drawR(canvas, rearCenterRightValue);
		if (mRRRadarArc != null)
			mRRRadarArc.drawR(canvas, rearRightValue);
		super.onDraw(canvas);
	}

	/**
	 * Affects only arcs not yet created, since each RadarArc copies these values at construction.
	 */
	public void setR(int minR, int maxR, int rred) {
		minRadius = minR;
		maxRadius = maxR;
		mRRed = rred;
	}

	public void setPercent(int percent) {
		mPercent = percent;
	}

	public void setAngle(int begAngle, int angle) {
		startAngle = begAngle;
		angleStep = angle;
	}

	/**
	 * The front sector is centred in the top-left square of side min(w, h), with rings growing out
	 * to x 0. slope = -(side/2)/(maxRadius - minRadius), so side 200 with radii 0..10 gives -10.
	 * maxRadius must differ from minRadius, or the integer division throws.
	 */
	private void setFRadarArc(RadarArc rarc, int w, int h, int angle,
			int Sweep) {
		if (w < h) {
			rarc.startX = w / 2;
			rarc.startY = w / 2;
			rarc.endX = 0;
		} else {
			rarc.startX = h / 2;
			rarc.startY = h / 2;
			rarc.endX = 0;
		}
		rarc.slope = (rarc.endX - rarc.startX)
				/ (rarc.maxRadius - rarc.minRadius);
		rarc.startAngle = angle;
		rarc.sweep = Sweep;
	}

	private void setRRadarArc(RadarArc rarc, int w, int h, int angle,
			int Sweep) {
		// For the rear sector, a portrait view puts the centre in the bottom square. A landscape
		// view puts it in the right square, with endX at that square's left edge.
		if (w < h) {
			rarc.startX = w / 2;
			rarc.startY = h - w / 2;
			rarc.endX = 0;
		} else {
			rarc.startX = w - h / 2;
			rarc.startY = h / 2;
			rarc.endX = w - h;
		}
		rarc.slope = (rarc.endX - rarc.startX)
				/ (rarc.maxRadius - rarc.minRadius);
		rarc.startAngle = angle;
		rarc.sweep = Sweep;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldwidth,
			int oldheight) {
		if (mFLRadarArc == null)
			mFLRadarArc = new RadarArc(minRadius, maxRadius, mRRed, mPercent);
		// Front arcs tile clockwise from startAngle in the order FR, FCR, FCL, FL. Rear arcs start
		// 180 degrees earlier, in the order RL, RCL, RCR, RR. With startAngle 200 and angleStep
		// 35, the front covers 200 to 340 and the rear covers 20 to 160.
		setFRadarArc(mFLRadarArc, width, height, startAngle + angleStep * 3,
				angleStep);

		if (mFCLRadarArc == null)
			mFCLRadarArc = new RadarArc(minRadius, maxRadius, mRRed, mPercent);
		setFRadarArc(mFCLRadarArc, width, height, startAngle + angleStep * 2,
				angleStep);

		if (mFCRRadarArc == null)
			mFCRRadarArc = new RadarArc(minRadius, maxRadius, mRRed, mPercent);
		setFRadarArc(mFCRRadarArc, width, height, startAngle + angleStep,
				angleStep);

		if (mFRRadarArc == null)
			mFRRadarArc = new RadarArc(minRadius, maxRadius, mRRed, mPercent);
		setFRadarArc(mFRRadarArc, width, height, startAngle, angleStep);

		if (mRLRadarArc == null) 
			mRLRadarArc = new RadarArc(minRadius, maxRadius, mRRed, mPercent);
		setRRadarArc(mRLRadarArc, width, height, startAngle - 180, angleStep);

		if (mRCLRadarArc == null)
			mRCLRadarArc = new RadarArc(minRadius, maxRadius, mRRed, mPercent);
		setRRadarArc(mRCLRadarArc, width, height, startAngle - 180
				+ angleStep, angleStep);

		if (mRCRRadarArc == null)
			mRCRRadarArc = new RadarArc(minRadius, maxRadius, mRRed, mPercent);
		setRRadarArc(mRCRRadarArc, width, height, startAngle - 180 + 2
				* angleStep, angleStep);

		if (mRRRadarArc == null)
			mRRRadarArc = new RadarArc(minRadius, maxRadius, mRRed, mPercent);
		setRRadarArc(mRRRadarArc, width, height, startAngle - 180 + 3
				* angleStep, angleStep);
	}

}
