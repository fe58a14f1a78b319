/*
 * Holds one rox in a step: its letter, an optional device MAC and its colors. Colors are stored
 * lowercase and handed out uppercase as fresh lists, and the MAC is formatted when read.
 */
package com.obdadex.roxs2.model.sequenceplus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util3.RoxsUtils;

public class SequencePlusParametersStepRox implements Serializable {

    private final String letter;
    private String rox_mac;
    private List<String> colors;


    private static final long serialVersionUID = -9010550814157244529L;

    public SequencePlusParametersStepRox(String letter, List<String> colors) {
        this.letter = letter;
        setColors(colors);
    }

    public SequencePlusParametersStepRox(String letter, String rox_mac, List<String> colors) {
        this.letter = letter;
        this.rox_mac = rox_mac;
        setColors(colors);
    }

    public List<String> getColors() {

        // Builds a new uppercase list on each call, so changes to it do not reach the stored
        // colors.
        List<String> rt = new ArrayList<>();
        for (String su: colors) {
            rt.add(su.toUpperCase());
        }
        return rt;
    }

    public String getDeviceMac() {
        // A missing MAC reads as an empty string, as in steps built from the older sequence form.
        return this.rox_mac == null ? "" : RoxsUtils.formatMac(rox_mac);
    }
    public String getLetter() {
        return letter;
    }
    public String getRoxMac() {
        return rox_mac;
    }

    public void setColors(List<String> colors) {

        List<String> rt = new ArrayList<>();
        // Copies into a lowercase list; a null list or a null entry throws NullPointerException.
        for (String su: colors) {
            rt.add(su.toLowerCase());
        }
        this.colors = rt;
    }

}
