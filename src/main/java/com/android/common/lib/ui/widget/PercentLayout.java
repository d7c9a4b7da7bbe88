/*
 * A holder class whose only member is a nested RelativeLayout subclass that adds nothing to
 * RelativeLayout.
 */
package com.android.common.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentLayout {

	/**
	 * A RelativeLayout; in layouts it is written as
	 * view class="com.android.common.lib.ui.widget.PercentLayout$PercentRelativeLayout".
	 */
	public static class PercentRelativeLayout extends RelativeLayout {

		public PercentRelativeLayout(Context context) {
			super(context);
		}

		/**
		 * This is the constructor that layout inflation uses.
		 */
		public PercentRelativeLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
