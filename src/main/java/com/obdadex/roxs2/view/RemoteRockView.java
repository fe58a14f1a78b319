/*
 * A row of six image slots in which the slot at selected shows a circle background and all the
 * others are cleared. Each slot's tag holds its index, so one shared onClick can tell which slot
 * was tapped. setPosition changes the selection from code, and refresh redraws all six slots to
 * match selected.
 */
package com.obdadex.roxs2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdadex.roxs2.R;

import java.util.ArrayList;

public class RemoteRockView extends LinearLayout implements View.OnClickListener {

    public final ArrayList<ImageView> itemViews;
    /**
     * This is the index of the highlighted slot; it starts at 0, so the first slot is highlighted
     * after construction.
     */
    public int selected = 0;
    public OnPositionSelectedListener listener;

    public RemoteRockView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View view = inflate(context, R.layout.mod_remote_rock, this);

        ImageView rock1 = view.findViewById(R.id.rock_1);
        ImageView rock2 = view.findViewById(R.id.rock_2);
        ImageView rock3 = view.findViewById(R.id.rock_3);
        ImageView rock4 = view.findViewById(R.id.rock_4);
        ImageView rock5 = view.findViewById(R.id.rock_5);
        ImageView rock6 = view.findViewById(R.id.rock_6);

        itemViews = new ArrayList<>(6);
        itemViews.add(rock1);
        itemViews.add(rock2);
        itemViews.add(rock3);
        itemViews.add(rock4);
        itemViews.add(rock5);
        itemViews.add(rock6);

        for (int i = 0; i < itemViews.size(); ++i) {
            ImageView itemView = itemViews.get(i);
            // The tag stores the list index, which onClick reads back.
            itemView.setTag(i);
            itemView.setOnClickListener(this);
        }
        refresh();
    }

    public final void refresh() {
        for (int i = 0; i < itemViews.size(); ++i) {
            ImageView itemView = itemViews.get(i);
            if (i == selected) {
                itemView.setImageResource(R.drawable.part_roxs_circle_item_bg);
            } else {
                // Resource id 0 clears the image.
                itemView.setImageResource(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int position = (int) tag;
            // A tap changes the selection only when a listener is set; without one the tap does
            // nothing. The listener is called before selected changes, so it can still read the
            // old value.
            if (listener != null) {
                listener.onPositionSelected(position);
                selected = position;
                refresh();
            }
        }
    }

    public void setOnSelectedListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    public void setPosition(int index) {
        // There is no range check: an index outside 0 to 5 clears every slot, and the listener is
        // not called.
        this.selected = index;
        refresh();
    }

    public interface OnPositionSelectedListener {

        void onPositionSelected(int position);

    }

}
