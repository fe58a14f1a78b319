/*
 * Wraps one rox face chosen for a step in a sequence-plus game group, together with the color
 * strings that rox may show. Letter, color, image and sub-rox are all read through to the wrapped
 * face, so equality and hashing follow the face letter alone. getRandomSignal picks one of the
 * colors per call. The parameter builder copies the letter, normalized MAC and colors out of each
 * instance.
 */
package com.obdadex.roxs2.model.sequenceplus;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import app.util3.RoxsUtils;

public class SequencePlusGameGroupStepRox implements Serializable {
    private SequencePlusRoxsFace roxsFace;
    private List<String> colors = new ArrayList<>();
    private static final long serialVersionUID = -6761288100192500060L;

    /**
     * Starts with three hex colors: red, green and blue.
     */
    public SequencePlusGameGroupStepRox(SequencePlusRoxsFace sequencePlusRoxsFace) {
        this.roxsFace = sequencePlusRoxsFace;
        colors.add("FF0000");
        colors.add("00FF00");
        colors.add("0000FF");
    }




    public SequencePlusGameGroupStepRox(SequencePlusRoxsFace sequencePlusRoxsFace, List<String> colors) {
        this.roxsFace = sequencePlusRoxsFace;
        // Keeps the caller's list itself, so later changes to that list show here.
        this.colors = colors;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SequencePlusGameGroupStepRox stepRox = (SequencePlusGameGroupStepRox) o;
        // Two instances with the same letter are equal even if their faces or colors differ, and
        // hashCode matches this.
        return Objects.equals(getLetter(), stepRox.getLetter());
    }

    public String getColor() {
        return this.roxsFace.getColor();
    }

    public List<String> getColors() {
        return colors;
    }

    public int getImage() {
        return this.roxsFace.getImage();
    }

    public String getLetter() {
        return this.roxsFace.getLetter();
    }

    public String getMac() {
        SubRoxs subRoxs = roxsFace.getSubRoxs();
        // If the face returns no sub-rox, reading mac throws NullPointerException.
        return RoxsUtils.normalizeMac(subRoxs.mac);
    }

    public String getRandomSignal(Random random) {
        // With the three default colors this picks index 0, 1 or 2; an empty list makes nextInt
        // throw IllegalArgumentException.
        return colors.get(random.nextInt(colors.size()));
    }

    public SequencePlusRoxsFace getRoxsFace() {
        return this.roxsFace;
    }

    public SubRoxs getSubRoxs() {
        return this.roxsFace.getSubRoxs();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getLetter());
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setRoxsFace(SequencePlusRoxsFace sequencePlusRoxsFace) {
        this.roxsFace = sequencePlusRoxsFace;
    }
}
