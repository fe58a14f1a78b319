package app.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row views of a {@link FragmentHolder} list, looked up once per row and kept on the row's tag.
 */
public final class GroupViewHolder {

    public final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    private GroupViewHolder(View itemView) {
        this.itemView = itemView;
        itemView.setTag(this);
    }

    /** The holder of a recycled row, or a new row inflated from {@code layoutId}. */
    public static GroupViewHolder get(View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
            return (GroupViewHolder) convertView.getTag();
        }
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View viewById(int viewId) {
        return getView(viewId);
    }

    public View findView(int viewId) {
        return getView(viewId);
    }

    public GroupViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public GroupViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
