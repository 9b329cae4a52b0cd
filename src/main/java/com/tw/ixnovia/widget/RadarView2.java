package com.tw.ixnovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The parking radar panel of radar_land / radar_port. The fragments only show or hide it; no
 * radar distances are fed to it, so it draws nothing of its own.
 */
public class RadarView2 extends View {

    public RadarView2(Context context) {
        super(context);
    }

    public RadarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
