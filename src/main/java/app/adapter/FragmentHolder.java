/*
 * Adapts a list to an AdapterView: getView takes a recycled row's GroupViewHolder from its tag or
 * inflates layoutId, then calls convert, which falls through bind to an empty bindView. A subclass
 * overrides whichever of the three it uses; one that overrides none leaves rows unfilled.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List-view adapter of one row layout: each row is filled by {@link #convert} (or one of the other
 * spellings the screens override).
 */
public abstract class FragmentHolder<T> extends BaseAdapter {

    public final int layoutId;
    public final Context context;
    public final List<T> data;

    public FragmentHolder(int layoutId, Context context, List<T> data) {
        this.layoutId = layoutId;
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem is never asked for one.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = GroupViewHolder.get(convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        // When a row was recycled, this is the same convertView that was passed in.
        return holder.itemView;
    }

    public void convert(GroupViewHolder holder, T item, int position) {
        bind(holder, item, position);
    }

    public void bind(GroupViewHolder holder, T item, int position) {
        bindView(holder, item, position);
    }

    public void bindView(GroupViewHolder holder, T item, int position) {
    }
}
