/*
 * Builds a three-part title bar in code: a back label pinned left, a larger title centred, and an
 * optional action label pinned right, all in white text on the guide_bar_bg colour. The
 * constructor creates the three TextViews and gives each the bar's 48dp height. It then reads
 * centerText and rightText from the layout's attributes. Callers can later change the title,
 * attach click listeners to the left and right labels, or show and hide the right one.
 */
package com.android.common.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xly.jktx.R;

/**
 * Title bar: back on the left, the title in the centre and an action on the right. The layout may
 * give the title (centerText) and the action's label (rightText); the action shows when it has one.
 */
public class GuideBar extends RelativeLayout {
	private final TextView leftView;
	private final TextView centerView;
	private final TextView rightView;

	public GuideBar(Context context) {
		this(context, null);
	}

	public GuideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.guide_bar_bg));
		// 48dp in pixels, used both as the bar's minimum height and as every label's height; at
		// density 2 it is 96px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		setMinimumHeight(height);

		leftView = newText(context, "返回");
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(leftView, lp);

		centerView = newText(context, null);
		centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lp.addRule(CENTER_IN_PARENT);
		addView(centerView, lp);

		rightView = newText(context, null);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(rightView, lp);

		// The attributes are read after the labels exist because they set the labels' text; the
		// TypedArray is recycled once both strings are taken.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GuideBar);
		centerView.setText(a.getString(R.styleable.GuideBar_centerText));
		String right = a.getString(R.styleable.GuideBar_rightText);
		a.recycle();
		rightView.setText(right);
		// Without rightText the action label is GONE and takes no space until
		// setRightViewVisible(true) is called.
		setRightViewVisible(!TextUtils.isEmpty(right));
	}

	private static TextView newText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setGravity(Gravity.CENTER);
		// 12dp of side padding, derived from density (24px at density 2); there is no vertical
		// padding, since height comes from the layout params.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, 0, pad, 0);
		return tv;
	}

	public void setCenterText(String text) {
		centerView.setText(text);
	}

	public void setOnLeftViewClickListener(View.OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}

	public void setOnRightViewClickListener(View.OnClickListener listener) {
		rightView.setOnClickListener(listener);
	}

	public void setRightViewVisible(boolean visible) {
		rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
