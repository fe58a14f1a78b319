/*
 * Links one cardiocage position index to its on-screen ROXsView4 and an optional SubRoxs. It picks
 * the face image and text color shown in that view, using ImageResolver lookups keyed by the
 * index.
 */
package com.obdadex.roxs2.model.cardiocage;

import app.icon.ImageResolver;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.view.ROXsView4;

import java.io.Serializable;

public class Cardiocage implements Serializable {
    private final int index;

    public String letter;
    public ROXsView4 roxsView;
    public SubRoxs subRoxs;

    public Cardiocage(int index, ROXsView4 roxsView) {
        this.index = index;
        // The index selects from the letters array, so an index outside that array throws at
        // construction.
        this.letter = ImageResolver.letters[index];
        this.roxsView = roxsView;
    }

    public String getLedColor() {
        return ImageResolver.ledColor(index);
    }

    public int getRoxsImg() {
        // With no SubRoxs attached, the no-sub face is shown for every index.
        if (subRoxs == null) {
            return R.drawable.rox_face_no_sub;
        }
        return ImageResolver.roxsImage(index);
    }

    public void showRoxsImg() {
        // Without a view there is nothing to update.
        if (roxsView != null) {
            int roxsImg = getRoxsImg();
            roxsView.setImageResource(roxsImg);
            // Only the blue face gets white text; every other image gets the default text color.
            if (roxsImg == R.drawable.rox_face_blue) {
                roxsView.setTextColor(R.color.ready_count_white);
            } else {
                roxsView.setTextColor(R.color.roxs_text_default);
            }
        }
    }
}
