/*
 * Centers a label together with its left or right compound drawable by shifting the canvas
 * sideways before the normal TextView drawing. Each draw measures the text, picks which drawable
 * to account for, sets matching gravity and translates the canvas horizontally.
 */
package com.obdadex.roxs2.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

	@Override
	public final void onDraw(Canvas canvas) {
		float textLength = getTextWidth();
		int padding = getCompoundDrawablePadding();
		switch (getDrawablePosition()) {
			case 0: {
				float drawableLength = textLength + padding;
				setGravity(Gravity.CENTER_VERTICAL);

				Drawable[] drawables = getCompoundDrawables();
				drawableLength += drawables == null ? 0 : drawables[0] == null ? 0 : drawables[0].getIntrinsicWidth();

				// Example: width 300, text 100, padding 10 and a left drawable 40 wide give 150 of
				// content, so the canvas moves right by 75; the padding is counted even when there
				// is no drawable.
				float left = (getWidth() - drawableLength) / 2;
				canvas.translate(left, 0);
				break;
			}

			case 2: {
				setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				Drawable[] drawables = getCompoundDrawables();
				float drawableLength = drawables == null ? 0 : drawables[2] == null ? 0 : drawables[2].getIntrinsicWidth();

				// Example: width 300, text 100, right drawable 40, text size 20 and padding 10
				// give -100 + 40 + 10 + 10, a shift of -40.
				float left = -(getWidth() - textLength) / 2 + drawableLength + getTextSize() / 2 + padding;
				canvas.translate(left, 0);
				break;
			}
		}

		super.onDraw(canvas);
	}

	/**
	 * Returns 2 only when a right drawable exists and there is no left one; every other case,
	 * including no drawables at all, takes the left-drawable path.
	 */
	private int getDrawablePosition() {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables == null)
			return 0;

		if (drawables[0] != null)
			return 0;

		if (drawables[2] != null)
			return 2;

		return 0;
	}

	private float getTextWidth() {
		Paint paint = getPaint();
		String str = getText().toString();
		return paint.measureText(str);
	}

	public DrawableCenterTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet, android.R.attr.textViewStyle);
	}
}
