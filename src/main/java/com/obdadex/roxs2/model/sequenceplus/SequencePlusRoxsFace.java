/*
 * Describes one face in a sequence: its sub-device, a letter, and the image and color drawn from
 * ImageResolver tables. Two faces are equal exactly when their letters are equal, so sets and maps
 * keyed by faces merge faces sharing a letter whatever their device. setRes and resetColor fill
 * image and color from the tables, and isDoze and setDoze go straight to the doze flag on the
 * SubRoxs.
 */
package com.obdadex.roxs2.model.sequenceplus;

import app.icon.ImageResolver;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;
import java.util.Objects;

public class SequencePlusRoxsFace implements Serializable {

    private static final long serialVersionUID = 6452778140487174929L;
    private SubRoxs subRoxs;
    private int image;
    private String color;
    private String letter;
    private boolean match;


    public SequencePlusRoxsFace(SubRoxs subRoxs) {
        this.subRoxs = subRoxs;
    }

    public SequencePlusRoxsFace(SubRoxs subRoxs, int image, String color, String letter) {
        this.subRoxs = subRoxs;
        this.image = image;
        this.color = color;
        this.letter = letter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SequencePlusRoxsFace roxs = (SequencePlusRoxsFace) o;
        return Objects.equals(letter, roxs.letter);
    }

    public String getColor() {
        return color;
    }

    public int getImage() {
        return image;
    }

    /**
     * 获取字母
     */
    public String getLetter() {
        return letter;
    }

    public SubRoxs getSubRoxs() {
        return subRoxs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(letter);
    }

    public boolean isDoze() {
        return subRoxs.doze;
    }

    public boolean isMatch() {
        return match;
    }

    /**
     * Finds the letter among the first 52 table entries and takes image and color at that
     * position; an unknown or null letter falls back to index 0.
     */
    public void resetColor() {
        int index = 0;
        int len = 26 * 2;
        for (int i = 0; i < len; i++) {
            if (ImageResolver.letters[i].equals(letter)) {
                index = i;
                break;
            }
        }
        image = ImageResolver.imageAt(index);
        color = ImageResolver.colorAt(index);
    }

    public void setDoze(boolean doze) {
        subRoxs.doze = doze;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    /**
     * Image and color cycle with a period of seven while the letter follows index directly: index
     * 9 gives table slot 2 and the letter at 9.
     */
    public void setRes(int index) {
        int pos = index % 7;
        image = ImageResolver.images[pos];
        color = ImageResolver.colorsByIndex[pos];
        letter = ImageResolver.letters[index];
    }

    public void setSubRoxs(SubRoxs subRoxs) {
        this.subRoxs = subRoxs;
    }
}
