package com.obdadex.roxs2.view.textview;

import listener.GroupStepListener;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obdadex.roxs2.view.dialog.PromptDialog;

public class MeasureTextView extends AppCompatTextView {

	/**
	 * After each measure with a positive height, hands that height to PromptDialog together with
	 * the listener's context and dialog.
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		if (height > 0 && listener != null) {
			// The listener must be a GroupStepListener; any other implementation throws
			// ClassCastException here.
			GroupStepListener groupStepListener = (GroupStepListener)listener;
			PromptDialog.adjustScrollHeight(height, (Context) groupStepListener.context, (PromptDialog) groupStepListener.dialog);
		}
	}


	/**
	 * This has no methods; the work happens through the cast in onMeasure.
	 */
	public interface OnMeasureAfterListener {
	}

	public void setOnMeasureAfterListener(OnMeasureAfterListener listener) {
		this.listener = listener;
	}

	public OnMeasureAfterListener listener;

	public MeasureTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs, 0);
	}
}
