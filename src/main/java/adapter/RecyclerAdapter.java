/*
 * Adapts a list to a RecyclerView: onCreateViewHolder inflates layoutId into a GroupViewHolder
 * wrapped in an ItemViewHolder, onBindViewHolder passes the inner holder, the item and its
 * position to the subclass's convert, and row taps go to onItemClickListener. The data and the
 * listener are public and can be swapped at any time, and getItemCount reads the list on every
 * call.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupViewHolder;

import java.util.List;

/**
 * RecyclerView adapter over a list: each row is inflated from one layout and bound by convert();
 * a tap on a row goes to onItemClickListener.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapter.ItemViewHolder> {
    public final Context context;
    public final int layoutId;
    public List<T> data;
    public ItemClickCallback onItemClickListener;

    public RecyclerAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void convert(GroupViewHolder holder, T item, int position);

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null convertView makes GroupViewHolder.get always inflate a new row; RecyclerView
        // reuses ItemViewHolders itself.
        return new ItemViewHolder(GroupViewHolder.get(null, parent, layoutId));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The listener is set again on each bind and reads the position when tapped, not when
        // bound, so a row shifted by later inserts reports its current index. A row being removed
        // has NO_POSITION, and its tap is dropped.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(holder, v, pos);
            }
        });
        convert(holder.holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding is never reached for it.
        return data == null ? 0 : data.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final GroupViewHolder holder;

        public ItemViewHolder(GroupViewHolder holder) {
            super(holder.itemView);
            this.holder = holder;
        }
    }

    public interface ItemClickCallback {
        void onItemClick(ItemViewHolder holder, View view, int position);
    }
}
