package widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.icon.ImageResolver;

/**
 * One group of a pairing screen (gates, goals and passers): the group's colour, its name and the
 * number of units still to pair. Built in code, as the screens add one per group.
 */
public class GroupRowView extends LinearLayout {

    public final ImageView colorView;
    public final TextView nameView;
    public final TextView countView;

    public GroupRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        colorView = new ImageView(context);
        addView(colorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        countView = new TextView(context);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Group 0 (the pods in no group) shows no colour. */
    public void bind(int groupId, int count, String name) {
        if (groupId == 0) {
            colorView.setVisibility(View.GONE);
        } else {
            colorView.setVisibility(View.VISIBLE);
            colorView.setImageResource(ImageResolver.getGroupColor(groupId));
        }
        nameView.setText(name);
        countView.setText(String.valueOf(count));
    }
}
