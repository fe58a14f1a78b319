/*
 * Keeps the chosen colours as a plain list of strings rather than light views. initData seeds the
 * list with one default value, _clickColors lets a SelectionDialog replace it, and _setColors
 * loads it upper-cased. getColors and getColorsLowerCase return fresh copies in upper or lower
 * case, so callers never hold the live list.
 */
package com.obdadex.roxs2.activity.game.base;

import app.picker.SelectionDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCustomSetupColorsNewActivity extends BaseCustomSetupActivity {


    // 选择颜色
    private final List<String> mColors = new ArrayList<>();


    public void _clickColors() {
        
        // The dialog receives the live list; its callback clears it and copies in the new
        // selection.
        SelectionDialog selectionDialog = new SelectionDialog(this, mColors);
        selectionDialog.callback = list -> replaceColorList(list);
        selectionDialog.show();
    }

    private void replaceColorList(List list) {
        mColors.clear();
        mColors.addAll(list);
    }


    public static void replaceColors(BaseCustomSetupColorsNewActivity baseCustomSetupColorsNewActivity, ArrayList arrayList) {
        baseCustomSetupColorsNewActivity.replaceColorList(arrayList);
    }

    @Override
    public abstract int getLayoutResId();

    public void _setColors(List<String> colors) {
        mColors.clear();
        for (String color : colors) {
            mColors.add(color.toUpperCase());
        }
    }


    @Override
    public void initData() {
        super.initData();

        mColors.add("00FF00");
    }

    public List<String> getColors() {
        List<String> colors = new ArrayList<>();
        for (String color : mColors) {
            colors.add(color.toUpperCase());
        }
        return colors;
    }


    public List<String> getColorsLowerCase() {
        List<String> colors = new ArrayList<>();
        for (String color : mColors) {
            colors.add(color.toLowerCase());
        }
        return colors;
    }

}
