/*
 * Gives a button the shared normal background drawable and the btn_text colour, resolved against
 * the application instance; a null button is ignored.
 */
package com.obdadex.roxs2.view.dialog;

import android.graphics.Color;
import android.widget.Button;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;

import app.color.ColorResolver;

public final class ButtonStyler {

    static {
        Color.rgb(19, 20, 21);
    }

    public static void applyStyle(Button button) {
        if (button != null) {
            button.setBackgroundResource(R.drawable.btn_normal);
            button.setTextColor(ColorResolver.resolve(App.instance, R.color.btn_text));
        }
    }
}
