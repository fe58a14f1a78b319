/*
 * Keeps one player's colors in lowercase, with ff5e00 replaced by bb1000 both when the list is set
 * and again on each read.
 */
package com.obdadex.roxs2.model.competition;

import app.collection.CollectionUtils;

import app.util3.RoxsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompetitionParametersGroupPlayer implements Serializable {
    private static final long serialVersionUID = 7659411127861534651L;
    private List<String> colors;

    public CompetitionParametersGroupPlayer(List<String> colors) {
        setColors(colors);
    }

    // 把颜色 ff5e00 替换成 bb1000
    private void handleFF5E00(List<String> list) {
        if (!CollectionUtils.isEmpty(list)) {
            List<String> names = RoxsUtils.modelNames;
            String ff5e00 = "FF5E00".toLowerCase();
            for (int i = 0; i < list.size(); i++) {
                String color = list.get(i);
                if (color.contains(ff5e00)) {
                    list.set(i, color.replace(ff5e00, "BB1000".toLowerCase()));
                }
            }
        }
    }

    public List<String> getColors() {
        // Reapplied on read because a list filled by Gson's field deserialization never passes
        // through setColors.
        handleFF5E00(colors);
        return this.colors;
    }

    public void setColors(List<String> colors) {
        // Copies into a new list, so later changes to the caller's list don't show here; colors
        // must not be null.
        this.colors = new ArrayList<>();
        for (String s : colors) {
            this.colors.add(s.toLowerCase());
        }
        handleFF5E00(this.colors);
    }
}
