/*
 * Colour picker whose checkable ROXsView5 tiles are collected from three rows in layout order.
 * Tile 0 stands for "RANDOM" and tile n (n ≥ 1) for ImageResolver.iconNames[n-1]. The same mapping
 * is used when bindViews applies images and preselection and when getColors turns checked tiles
 * back into names. Preselection comes from the list in the "blinking_color" argument read in
 * onCreate, which therefore has to run before bindViews. Clicks on the positive button go through
 * a TertiaryViewClickRouter built from 11 and this dialog.
 */
package com.obdadex.roxs2.view.dialog;

import app.icon.ImageResolver;
import app.listeners.TertiaryViewClickRouter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.ROXsView5;

import java.util.ArrayList;
import java.util.List;

import kale.ui.view.dialog.BaseCustomDialog;

public class SetColorDialog extends BaseCustomDialog {
    private List<String> colors;
    private Button mBtnPositive;
    private OnSetColorListener onSetColorListener;
    /**
     * Tile order fixes each tile's meaning: children of row 1 come first, then those of rows 2 and
     * 3.
     */
    private final List<ROXsView5> roxsViews= new ArrayList<>();

    // Entry point used by the click router set in setViews()
    public static void invokePositiveClick(SetColorDialog dialog, View view) {
        dialog.onPositiveClick(view);
    }

    private List<String> getColors() {
        List<String> colors = new ArrayList();
        for (int i = 0; i < this.roxsViews.size(); i++) {
            if (((ROXsView5) this.roxsViews.get(i)).getCbRoxsChecked()) {
                // Example: with tiles 0 and 3 checked the result is ["RANDOM", iconNames[2]].
                colors.add(i == 0 ? "RANDOM" : ImageResolver.iconNames[i - 1]);
            }
        }
        return colors;
    }

    private void setROXsView(int index, int res, String color) {
        // Indexes beyond the tiles found are skipped, so a layout with fewer tiles leaves the
        // extra icons unset.
        if (this.roxsViews.size() > index) {
            ROXsView5 roxsView = (ROXsView5) this.roxsViews.get(index);
            roxsView.setImage(res);
            // This only checks a tile and never unchecks one; colors must be non-null here.
            if (this.colors.contains(color)) {
                roxsView.setCbRoxsChecked(true);
            }
        }
    }

    public void bindViews(View view) {
        LinearLayout llColors1 = (LinearLayout) view.findViewById(R.id.ll_colors_1);
        LinearLayout llColors2 = (LinearLayout) view.findViewById(R.id.ll_colors_2);
        LinearLayout llColors3 = (LinearLayout) view.findViewById(R.id.ll_colors_3);
        this.mBtnPositive = (Button) view.findViewById(R.id.btn_positive);
        for (int i = 0; i < llColors1.getChildCount(); i++) {
            this.roxsViews.add((ROXsView5) llColors1.getChildAt(i));
        }
        for (int i = 0; i < llColors2.getChildCount(); i++) {
            this.roxsViews.add((ROXsView5) llColors2.getChildAt(i));
        }
        for (int i = 0; i < llColors3.getChildCount(); i++) {
            this.roxsViews.add((ROXsView5) llColors3.getChildAt(i));
        }
        setROXsView(0, R.drawable.img_logo, "RANDOM");
        int i2 = 0;
        int j = 0;
        while (true) {
            // Exactly eight icon tiles are filled: j=0 puts iconResIds[0] and iconNames[0] on tile
            // 1, and so on up to j=7 on tile 8.
            if (j >= 8) {
                return;
            }
            i2++;
            setROXsView(i2, ImageResolver.iconResIds[j], ImageResolver.iconNames[j]);
            j++;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read as a Serializable, so the caller must store a serializable List of names under
            // this key.
            this.colors = (List) arguments.getSerializable("blinking_color");
        }
    }

    public void setViews() {
        // 9 is UNDERLINE_TEXT_FLAG | ANTI_ALIAS_FLAG; setFlags replaces whatever flags the paint
        // had before.
        this.mBtnPositive.getPaint().setFlags(9);
        this.mBtnPositive.setOnClickListener(new TertiaryViewClickRouter(11, this));
    }

    private void onPositiveClick(View view) {
    }

    public int getLayoutResId() {
        return R.layout.dialog_set_color;
    }

    public void setOnSetColorListener(OnSetColorListener onSetColorListener) {
    }

    public interface OnSetColorListener {
    }
}
