/*
 * Shows a message in a banner added on top of the current activity's decor view and records it as
 * a WarningEvent. A fresh TopMessage is built per call, its MessageLayout inflated, pushed below
 * the status bar and filled with the text, then the shared handler gets message 0 at once and
 * message 1 after the duration. The event is saved when the stored uid is non-zero, otherwise
 * queued in the app's pending list.
 */
package com.obdadex.roxs2.view.topdialog;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.db.WarningEvent;

import tracking.ActivityTracker;
import app.prefs.PrefsHolder;

import java.lang.ref.Reference;

public final class TopMessageHelper {

	public static void show(final String message) {
		TopMessage.DURATION duration = TopMessage.DURATION.LONG_LONG;
		TopMessage topMessage = new TopMessage();
		Reference activityRef = ActivityTracker.Holder.instance.currentActivityRef;
		topMessage.activity = activityRef != null ? (Activity) activityRef.get() : null;
		// With no live activity nothing is shown, but the event is still recorded through the same
		// uid check before returning.
		if (topMessage.activity == null) {
			if (PrefsHolder.getInstance("").preferences.getLong("uid", 0L) != 0L)
				new WarningEvent(message).save();
			else
				App.instance.pendingList.add(new WarningEvent(message));
			return;
		}
		if (topMessage.decorView == null)
			topMessage.decorView = (ViewGroup) topMessage.activity.getWindow().getDecorView();

		// Each call builds a new TopMessage, so this branch always runs: any MessageLayout already
		// on the decor view is removed and a new one appended as the last child, drawn above the
		// content.
		if (topMessage.messageLayout == null) {
			final ViewGroup container = topMessage.decorView;
			int index = -2;
			for (int idx = 0; idx < container.getChildCount(); idx++)
				if (container.getChildAt(idx) instanceof MessageLayout) {
					index = idx;
					break;
				}

			if (-2 != index)
				topMessage.decorView.removeViewAt(index);

			topMessage.messageLayout = (MessageLayout) LayoutInflater.from(topMessage.activity)
				.inflate(R.layout.top_message_layout, topMessage.decorView, false);
			topMessage.decorView.addView(topMessage.messageLayout, topMessage.decorView.getChildCount());
		}

		topMessage.messageLayout.setVisibility(View.INVISIBLE);

		TextView textView = (TextView) topMessage.messageLayout.findViewById(R.id.text_view);
		textView.setTag("TAG_OFFSET");
		Object tag;
		// the status bar offset is applied only once per view
		if ((tag = textView.getTag(-123)) == null || !(boolean) tag) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
			int statusBarHeight;
			{
				Resources resources = Resources.getSystem();
				// The status bar height comes from the system dimension resource and is added to
				// the text view's top margin.
				statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height",
					"dimen", "android"));
			}
			layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + statusBarHeight,
				layoutParams.rightMargin, layoutParams.bottomMargin);
			textView.setTag(-123, true);
		}

		topMessage.messageLayout.setPadding(0, 0, 0, 0);

		textView.setText(message);

		topMessage.messageLayout.setElevation(5);
		long timeMills;
		switch (duration) {
			case SHORT:
				timeMills = 1000;
				break;

			case MEDIUM:
				timeMills = 1500;
				break;

			case LONG:
				timeMills = 2000;
				break;

			case LONG_LONG:
				timeMills = 3000;
				break;

			default:
				timeMills = 1500;
		}

		// Clearing every pending message first keeps an earlier banner's delayed message from
		// acting on this one; with LONG_LONG the second message follows 3000 ms later.
		TopMessage.handler.removeCallbacksAndMessages(null);
		TopMessage.handler.sendMessage(TopMessage.handler.obtainMessage(0, topMessage));
		TopMessage.handler.sendMessageDelayed(TopMessage.handler.obtainMessage(1, topMessage), timeMills);

		if (PrefsHolder.getInstance("").preferences.getLong("uid", 0L) != 0L)
			new WarningEvent(message).save();
		else
			App.instance.pendingList.add(new WarningEvent(message));
	}


}
