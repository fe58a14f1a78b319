/*
 * A dimmed image inside a clickable frame with a hidden checkbox. Check changes and frame clicks
 * are handed to listeners from app.listeners, each built with this view and the code 1. index and
 * listener are public state: setIndex records which item this view is, and setRoXsView5Listener
 * stores an ItemCheckListener.
 */
package com.obdadex.roxs2.view;

import app.listeners.SecondaryViewClickRouter;
import app.listeners.ToggleCheckedListener;

import app.util2.AppUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdadex.roxs2.R;

public class ROXsView5 extends FrameLayout {

    public final CheckBox checkBox;
    public final ImageView image;
    public final FrameLayout frame;

    public ROXsView5(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.iotems_roxs_view_5, this, true);
        // frame is looked up on this view rather than on the inflated one; because attach is true,
        // inflate returns this view as the root, so both are the same.
        frame = findViewById(R.id.multi_color_host_view);
        image = view.findViewById(R.id.roxs_view5_image);
        // The image starts at 40% opacity.
        image.setAlpha(0.4f);

        checkBox = view.findViewById(R.id.roxs_view5_checkbox);
        // The checkbox is hidden but still holds the checked state that the methods below set and
        // read.
        checkBox.setVisibility(GONE);
        checkBox.setOnCheckedChangeListener(new ToggleCheckedListener(1, this));

        frame.setOnClickListener(new SecondaryViewClickRouter(1, this));
    }

    public int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCbRoxsChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public boolean getCbRoxsChecked() {
        return checkBox.isChecked();
    }

    public void setImgWidth(int width){
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        // width is given in dp and converted to pixels. The image then scales to fit and adjusts
        // its bounds to keep its aspect ratio.
        layoutParams.width = AppUtils.dpToPx(getContext(), width);
        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
    }

    public void setImage(int resId){
        image.setImageResource(resId);
    }

    public ItemCheckListener listener;

    public void setRoXsView5Listener(ItemCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Takes an index and returns a boolean, and is kept in the public listener field.
     */
    public interface ItemCheckListener {

        boolean onChecked(int index);

    }

}
