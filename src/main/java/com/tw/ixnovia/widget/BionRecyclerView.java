/*
 * Adds no behaviour to RecyclerView; its three constructors pass their arguments straight to the
 * parent so the layout inflater can build it with attributes and styles.
 */
package com.tw.ixnovia.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The file grid's RecyclerView, declared in activity_file.
 */
public class BionRecyclerView extends RecyclerView {

    public BionRecyclerView(Context context) {
        super(context);
    }

    public BionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BionRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
