/*
 * Builds a toolbar from layout_common_toolbar.xml, set up by CustomToolBar attributes from XML.
 * initView reads visibility flags, texts and drawable ids, then applies them to the inflated child
 * views. It adds the inflated layout as the first child. Only the title view is kept as a field,
 * so setTitleText can change the title after construction.
 */
package com.tw.ixnovia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tw.ixnovia.R;

public class CustomToolBar extends ConstraintLayout {

    private TextView titleTv;

    private Boolean isLeftBtnVisible;
    private int leftResId;

    private Boolean isLeftTvVisible;
    private String leftTvText;

    private Boolean isRightBtnVisible;
    private int rightResId;

    private Boolean isRightTvVisible;
    private String rightTvText;

    private Boolean isTitleVisible;
    private String titleText;

    private int backgroundResId;

    public CustomToolBar(Context context) {
        // A null attribute set gives every attribute its default: flags false, resource ids -1 and
        // texts null.
        this(context, null);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Every constructor calls this, and each call inflates the layout again and adds another copy
     * at index 0.
     */
    public void initView(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomToolBar);
        isLeftBtnVisible = typedArray.getBoolean(R.styleable.CustomToolBar_isLeftBtnVisible, false);
        // -1 marks a missing drawable, and it is checked before any background is set.
        leftResId = typedArray.getResourceId(R.styleable.CustomToolBar_leftBtn_src, -1);

        isLeftTvVisible = typedArray.getBoolean(R.styleable.CustomToolBar_isLeftTvVisible, false);
        // A text is read only when the attribute is present; otherwise the field stays null.
        if (typedArray.hasValue(R.styleable.CustomToolBar_leftTv_text)) {
            leftTvText = typedArray.getString(R.styleable.CustomToolBar_leftTv_text);
        }

        isRightBtnVisible = typedArray.getBoolean(R.styleable.CustomToolBar_isRightBtnVisible, false);
        rightResId = typedArray.getResourceId(R.styleable.CustomToolBar_rightBtn_src, -1);

        isRightTvVisible = typedArray.getBoolean(R.styleable.CustomToolBar_isRightTvVisible, false);
        if (typedArray.hasValue(R.styleable.CustomToolBar_rightTv_text)) {
            rightTvText = typedArray.getString(R.styleable.CustomToolBar_rightTv_text);
        }

        isTitleVisible = typedArray.getBoolean(R.styleable.CustomToolBar_isTitleVisible, false);
        if (typedArray.hasValue(R.styleable.CustomToolBar_title_text)) {
            titleText = typedArray.getString(R.styleable.CustomToolBar_title_text);
        }


        backgroundResId = typedArray.getResourceId(R.styleable.CustomToolBar_bar_background, -1);
        // The array is recycled only after every attribute has been read, because it must not be
        // used after recycling.
        typedArray.recycle();//注意回收

        // 加载布局文件 layout_common_toolbar.xml
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false, layout params come from this parent, and the view is added
        // explicitly at the end.
        View view = inflater.inflate(R.layout.layout_common_toolbar, this, false);

        Button leftBtn = view.findViewById(R.id.toolbar_left_btn);
        TextView leftTv = view.findViewById(R.id.toolbar_left_tv);
        titleTv = view.findViewById(R.id.toolbar_title_tv);
        Button rightBtn = view.findViewById(R.id.toolbar_right_btn);
        TextView rightTv = view.findViewById(R.id.toolbar_right_tv);

        // A flag only switches a view to VISIBLE; a false flag leaves the visibility that the
        // layout file gives it.
        if (isLeftBtnVisible) {
            leftBtn.setVisibility(VISIBLE);
        }
        if (isLeftTvVisible) {
            leftTv.setVisibility(VISIBLE);
        }
        if (isRightBtnVisible) {
            rightBtn.setVisibility(VISIBLE);
        }
        if (isRightTvVisible) {
            rightTv.setVisibility(VISIBLE);
        }
        if (isTitleVisible) {
            titleTv.setVisibility(VISIBLE);
        }

        // 更新控件属性或其他操作
        leftTv.setText(leftTvText);
        rightTv.setText(rightTvText);
        titleTv.setText(titleText);

        if (leftResId != -1) {
            leftBtn.setBackgroundResource(leftResId);
        }
        if (rightResId != -1) {
            rightBtn.setBackgroundResource(rightResId);
        }
        // bar_background is applied to the inflated child, not to this ConstraintLayout itself.
        if (backgroundResId != -1) {
            view.setBackgroundResource(backgroundResId);
        }

        // 添加加载的布局到当前的 CustomToolBar
        this.addView(view, 0);
    }

    /**
     * This relies on titleTv having been set by initView, and it does not change the title's
     * visibility.
     */
    public void setTitleText(String titleText) {
        this.titleTv.setText(titleText);
    }
}
