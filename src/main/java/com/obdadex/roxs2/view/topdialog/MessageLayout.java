/*
 * Marks the top message container so TopMessageHelper can find it among decor view children by
 * type.
 */
package com.obdadex.roxs2.view.topdialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class MessageLayout extends CoordinatorLayout {
	public MessageLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
