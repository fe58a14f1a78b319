/*
 * Holds the colors assigned to one face and hands out LED colors from them. handleColor splits the
 * list into explicit colors and random markers and fixes a mode in caseNum, on which getLedColor
 * and getColorStateList both branch; currentIndex restarts at 0 whenever the list is replaced.
 */
package com.obdadex.roxs2.model.sequenceplus;

import app.icon.ImageResolver;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import app.util3.RoxsUtils;

public class SequencePlusRoxsAssign implements Serializable {

    private static final long serialVersionUID = -5249351174162220079L;
    public static final String COLOR_RANDOM = "RANDOM";

    public SequencePlusRoxsFace roxsFace;

    public int sequenceId;

    /**
     * Explicit colors only, in list order; null and COLOR_RANDOM entries are left out.
     */
    private final ArrayList<String> colorsNoNull = new ArrayList<>();


    private ArrayList<String> colors = new ArrayList<>();

    /**
     * Mode set by handleColor: 1 random only, 2 random plus one color, 3 random plus several, 4
     * exactly one color, 5 no random marker and any other count.
     */
    private int caseNum;
    private int currentIndex;

    public SequencePlusRoxsAssign(SequencePlusRoxsFace face) {
        roxsFace = face;
        // The default list is RANDOM plus three colors, so handleColor picks mode 3 and each LED
        // gets one of the three at random.
        colors.add(COLOR_RANDOM);
        colors.add("FF0000");
        colors.add("00FF00");
        colors.add("0000FF");
        handleColor();
    }

    public SequencePlusRoxsAssign(SequencePlusRoxsFace face, ArrayList<String> colors) {
        roxsFace = face;
        this.colors = colors;
        handleColor();
    }

    private void handleColor() {
        colorsNoNull.clear();
        currentIndex = 0;
        boolean isHasRandom = false;
        for (String color : colors) {
            if (color == null || COLOR_RANDOM.equals(color)) {
                isHasRandom = true;
                continue;
            }
            colorsNoNull.add(color);
        }
        int size = colorsNoNull.size();
        if (isHasRandom) {
            if (size == 0) {
                caseNum = 1;
            } else if (size == 1) {
                caseNum = 2;
            } else {
                caseNum = 3;
            }
        } else {
            if (size == 1) {
                caseNum = 4;
            } else {
                caseNum = 5;
            }
        }
    }

    /**
     * A single tint exists only in modes 2 and 4, where every LED gets the same color; the hex is
     * mapped through RoxsUtils.mapModelCode and prefixed with '#'. Other modes return null.
     */
    public ColorStateList getColorStateList() {
        switch (caseNum) {
            case 2:
            case 4:
                return ColorStateList.valueOf(Color.parseColor("#" + RoxsUtils.mapModelCode(colorsNoNull.get(0))));
        }
        return null;
    }

    public ArrayList<String> getColors() {
        return colors;
    }

    public String getLedColor(Random random) {
        switch (caseNum) {
            default:
                // Round-robin: with colors [A, B], calls return A, B, A, B, wrapping currentIndex
                // back to 0 at the end.
                String color = colorsNoNull.get(currentIndex);
                ++currentIndex;
                if (currentIndex == colorsNoNull.size()) {
                    currentIndex = 0;
                }
                return color;
            case 1:
                // No explicit colors: pick one of the first eight entries of
                // ImageResolver.randomColors.
                return ImageResolver.randomColors[random.nextInt(8)];
            case 3:
                return colorsNoNull.get(random.nextInt(colorsNoNull.size()));
            case 4:
            case 2:
                return colorsNoNull.get(0);

        }
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public String getSequenceLetter() {
        return roxsFace.getLetter();
    }

    public SubRoxs getSubRoxs() {
        return roxsFace.getSubRoxs();
    }

    /**
     * getColors returns this same list object, so edits made through it leave caseNum stale until
     * the list is passed in here again.
     */
    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
        handleColor();
    }
}
