/*
 * Reads a height and a width from the MyRadioButton styleable and, only when both are set, resizes
 * each of the four compound drawables to that size. All the work happens once, in the
 * three-argument constructor, which the other two constructors delegate to.
 */
package com.tw.ixnovia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.tw.ixnovia.R;

/**
 * RadioButton that sizes its compound drawables to the styled width and
 * height, when both are set.
 */
@SuppressLint("AppCompatCustomView")
public class MyRadioButton extends RadioButton {

	/**
	 * -2 marks a dimension as unset. getLayoutDimension also returns -2 for wrap_content, so a
	 * styled wrap_content counts as unset too.
	 */
	private float compoundDrawables_width = -2;
	private float compoundDrawables_height = -2;

	public MyRadioButton(Context context) {
		this(context, null);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyRadioButton, defStyleAttr, 0);
		int indexCount = typedArray.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int index = typedArray.getIndex(i);
			// styleable index 0 is the height, 1 the width
			if (index == R.styleable.MyRadioButton_drawableHeightMy) {
				compoundDrawables_height = typedArray.getLayoutDimension(
						index, (int) compoundDrawables_height);
			} else if (index == R.styleable.MyRadioButton_drawableWidthMy) {
				compoundDrawables_width = typedArray.getLayoutDimension(index,
						(int) compoundDrawables_width);
			}
		}
		typedArray.recycle();

		// super() has already applied any compound drawables from XML. The array holds left, top,
		// right and bottom, with null for empty slots.
		Drawable[] drawables = this.getCompoundDrawables();
		Drawable left = drawables[0];
		Drawable top = drawables[1];
		Drawable right = drawables[2];
		Drawable bottom = drawables[3];

		setBounds(left);
		setBounds(top);
		setBounds(right);
		setBounds(bottom);

		// setCompoundDrawables uses each drawable's own bounds, so the sizes set above take
		// effect. If either dimension is unset, the bounds applied by super() stay.
		setCompoundDrawables(left, top, right, bottom);
	}

	private void setBounds(Drawable drawable) {
		if (drawable != null && compoundDrawables_height != -2
				&& compoundDrawables_width != -2)
			drawable.setBounds(0, 0, (int) compoundDrawables_width, (int) compoundDrawables_height);
	}
}
