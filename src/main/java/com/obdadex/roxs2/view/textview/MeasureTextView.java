/*
 * Reports the view's measured height to an optional listener after each measure pass.
 */
package com.obdadex.roxs2.view.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MeasureTextView extends AppCompatTextView {

	/**
	 * After each measure with a positive height, hands that height to the listener.
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		// Zero heights are skipped, and the listener can fire several times per layout because
		// onMeasure may run repeatedly.
		if (height > 0 && listener != null) {
			listener.onMeasureAfter(height);
		}
	}


	public interface OnMeasureAfterListener {
		void onMeasureAfter(int measuredHeight);
	}

	public void setOnMeasureAfterListener(OnMeasureAfterListener listener) {
		this.listener = listener;
	}

	/**
	 * Null means no callback; being public, it can be set directly as well as through the setter.
	 */
	public OnMeasureAfterListener listener;

	public MeasureTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs, 0);
	}
}
