/*
 * Frame layout measured and laid out at the status provider's screen height, whatever height its
 * parent offers.
 */
package com.selrorix.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.wallpaper.AppContext;

public class LockAndroidLayout extends FrameLayout {

	public LockAndroidLayout(Context context) {
		super(context);
	}

	public LockAndroidLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockAndroidLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
		// The bottom is replaced by top plus the measured height, so children span the full screen
		// height even when the parent's bounds are shorter.
		super.onLayout(changed, left, top, right, top + getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(AppContext.getStatusProvider()
						.getScreenHeight(), View.MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change triggers a new measure and layout pass, so the forced height is applied
		// again.
		requestLayout();
	}

}
