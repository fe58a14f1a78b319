/*
 * Describes one session rule: a text and the hex color it applies to, with lookups from that color
 * to a localized color name and a face drawable. Colors are compared in upper case against eight
 * fixed hex codes, so "ff0000" and "FF0000" match alike.
 */
package com.obdadex.roxs2.model.session;

import android.content.Context;

import java.io.Serializable;
import com.obdadex.roxs2.R;

public class CollectionSessionInfoRules implements Serializable {

    private static final long serialVersionUID = -3146475834033462354L;
    private final String description;
    private final String color;
    private final boolean isAthleteColor;


    public CollectionSessionInfoRules(String description, String color) {
        this.description = description;
        // Every rule built by this constructor is marked as an athlete color, so getRoxDes returns
        // its description unchanged.
        this.isAthleteColor = true;
        this.color = color;
    }


    /**
     * When isAthleteColor is false, prefixes the description with the localized color name and a
     * '=' line: FF0000 with text Tap gives the red name, newline, '=', newline, Tap. An unlisted
     * color leaves the name empty, so the result starts with the newline.
     */
    public String getRoxDes(Context context) {
        if (isAthleteColor) {
            return description;
        }
        StringBuilder des = new StringBuilder();
        switch (color.toUpperCase()) {
            case "FF0000":
                des.append(context.getString(R.string.rox_color_red_text));
                break;
            case "00FF00":
                des.append(context.getString(R.string.rox_color_green_text));
                break;
            case "BB1000":
                des.append(context.getString(R.string.rox_color_dark_red_text));
                break;
            case "0000FF":
                des.append(context.getString(R.string.rox_color_blue_text));
                break;
            case "00FFFF":
                des.append(context.getString(R.string.rox_color_cyan_text));
                break;
            case "FFFF00":
                des.append(context.getString(R.string.rox_color_yellow_text));
                break;
            case "FF00FF":
                des.append(context.getString(R.string.rox_color_magenta_text));
                break;
            case "FFFFFF":
                des.append(context.getString(R.string.rox_color_white_text));
                break;
            default:
                break;
        }
        des.append("\n=\n").append(description);
        return des.toString();
    }

    /**
     * Maps the color to a face drawable regardless of isAthleteColor; an unlisted color returns 0,
     * which is not a valid resource id.
     */
    public int getRoxImage() {
        switch (color.toUpperCase()) {
            case "FF0000":
                return R.drawable.rox_face_red;
            case "00FF00":
                return R.drawable.rox_face_green;
            case "BB1000":
                return R.drawable.rox_face_dark_red;
            case "0000FF":
                return R.drawable.rox_face_blue;
            case "00FFFF":
                return R.drawable.rox_face_cyan;
            case "FFFF00":
                return R.drawable.rox_face_yellow;
            case "FF00FF":
                return R.drawable.rox_face_magenta;
            case "FFFFFF":
                return R.drawable.rox_face_white;
        }
        return 0;
    }
}
