package com.tw.ixnovia.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link span drawn in the given colour without underline; a click goes to the listener.
 */
public class CustomClickableSpan extends ClickableSpan {
    private final int mColor;
    private final View.OnClickListener mListener;

    public CustomClickableSpan(int color, View.OnClickListener listener) {
        mColor = color;
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        mListener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }
}
