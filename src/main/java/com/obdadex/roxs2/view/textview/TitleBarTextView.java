/*
 * A text view that can claim focus on demand through forcedFocus and detects all-caps from its
 * transformation method; its constructor schedules a UI task one second later.
 */
package com.obdadex.roxs2.view.textview;

import android.content.Context;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.task.UiTaskRunnable;

public class TitleBarTextView extends AppCompatTextView {

	public boolean forcedFocus;

	@Override
	public final boolean isAllCaps() {
		TransformationMethod method = getTransformationMethod();
		// Matched by simple class name, so any transformation method class with that name counts
		// as all caps.
		return method != null && method.getClass().getSimpleName().equals("AllCapsTransformationMethod");
	}

	public static final int policy;

	static {
		policy = 0;
	}

	@Override
	public final boolean isFocused() {
		return forcedFocus || super.isFocused();
	}

	public TitleBarTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		postDelayed(new UiTaskRunnable(16, this), 1000);
	}
}
