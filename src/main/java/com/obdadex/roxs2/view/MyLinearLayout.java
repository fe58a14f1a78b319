/*
 * A vertical LinearLayout that builds one row per adapter item instead of recycling rows the way a
 * list does. setAdapter inflates the rows through ItemAdapter.getView, or rebinds the existing
 * rows in place when the item count has not changed. getView stores a ViewHolder in each row's
 * tag, so rebinding skips inflation.
 */
package com.obdadex.roxs2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdadex.roxs2.R;

import java.util.ArrayList;
import java.util.List;

public class MyLinearLayout extends LinearLayout {

    public ItemAdapter adapter;
    /**
     * Rows are kept in the adapter's item order, and the list's size is compared with the item
     * count to decide between rebuilding and rebinding.
     */
    public final ArrayList<View> childViews = new ArrayList<>();

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
        // A null adapter leaves the current rows on screen untouched.
        if (this.adapter == null) {
            return;
        }

        // Existing child views are rebound when the item count is unchanged
        if (childViews.size() != this.adapter.items.size()) {
            // When the counts differ, all rows are removed and recreated; with 3 rows and 5 items,
            // five new rows are inflated.
            removeAllViews();
            childViews.clear();
            for (int i = 0; i < this.adapter.items.size(); ++i) {
                View itemView = this.adapter.getView(i, null);
                addView(itemView);
                childViews.add(itemView);
            }
        } else {
            for (int i = 0; i < childViews.size(); ++i) {
                this.adapter.getView(i, childViews.get(i));
            }
        }
    }

    public static abstract class ItemAdapter<T> {

        public final List<T> items;
        public final Context context;
        public final int layoutRes;

        public ItemAdapter(Context context, List<T> items) {
            this.context = context;
            // Every adapter inflates the same fixed row layout, whatever its subclass.
            this.layoutRes = R.layout.part_competition_information_sng_leaderboard_item;
            // A null list becomes an empty one, so setAdapter then builds no rows.
            this.items = items == null ? new ArrayList<>() : items;
        }

        public final View getView(int position, View convertView) {
            ViewHolder holder;
            if (convertView == null) {
                // Because the parent is null, layout params declared on the row's root are not
                // applied, and addView gives the row the LinearLayout defaults.
                convertView = LayoutInflater.from(context).inflate(layoutRes, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // A view passed in must have been made by getView, because its tag is cast to
                // ViewHolder.
                holder = (ViewHolder) convertView.getTag();
            }
            T competitionPlayer = items.get(position);
            onBindViewHolder(holder, position, competitionPlayer);
            return convertView;
        }

        protected abstract void onBindViewHolder(ViewHolder holder, int index, T item);

    }

    public static final class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Looks up the view by id on every call and sets its text, so the id must name a TextView
         * inside the row.
         */
        public final void setText2(int id, CharSequence text) {
            TextView textView = itemView.findViewById(id);
            textView.setText(text);
        }

    }

}
