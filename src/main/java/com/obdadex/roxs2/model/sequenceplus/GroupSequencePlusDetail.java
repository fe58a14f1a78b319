/*
 * One sequence step: a letter with its color list, whose getter strips a random marker and fills
 * in defaults when nothing is left.
 */
package com.obdadex.roxs2.model.sequenceplus;

import app.icon.ImageResolver;

import java.io.Serializable;
import java.util.List;

public class GroupSequencePlusDetail implements Serializable {

    private static final long serialVersionUID = -4922581052657437491L;

    public String letter;
    private List<String> colors;

    /**
     * 移除 colors 中的 random 数据项，
     * 若移除后为空，则填入默认颜色
     */
    private void removeRandom() {
        int removeIndex = -1;
        for (int i = 0; i < colors.size(); i++) {
            // Only the first "RANDOM" entry, matched in any case, is removed; any later ones stay.
            if ("RANDOM".equalsIgnoreCase(colors.get(i))) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex >= 0) {
            colors.remove(removeIndex);
        }
        // If the list ends up empty, the first eight ImageResolver.defaultColors are appended in
        // lowercase.
        if (colors.size() == 0) {
            String[] defaultColors = ImageResolver.defaultColors;
            for (int i = 0; i < 8; i++) {
                colors.add(defaultColors[i].toLowerCase());
            }
        }
    }

    public List<String> getOriginalColors() {
        // The getter changes the stored list and returns that same list, so each call removes one
        // more RANDOM entry if any remain.
        removeRandom();
        return colors;
    }
}
