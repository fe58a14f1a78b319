/*
 * Holds one group's light setup: how many units light, how many of those show a wrong signal, and
 * the right and wrong signal strings. The constructor copies the signals in lowercase and rewrites
 * one fixed substring in them. Each getter repeats that rewrite on the stored list, then returns
 * an uppercase copy, so callers never change the stored lists through the result.
 */
package com.obdadex.roxs2.model.ledprogram;

import app.collection.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util3.RoxsUtils;

public class LedProgramParametersGroup implements Serializable {

    private static final long serialVersionUID = 6683640200166472556L;

    public int active_rox;
    public int wrong_rox;

    private final List<String> right_signals = new ArrayList<>();
    private final List<String> wrong_signals = new ArrayList<>();

    /**
     * Needs lowercase input, since the searched text is lowercased. Example: "ff5e00" becomes
     * "bb1000", which the getters return as "BB1000".
     */
    private void handleFF5E00(List<String> signals) {
        if (!CollectionUtils.isEmpty(signals)) {
            List<String> logos = RoxsUtils.modelNames;
            String FF5E00 = "FF5E00".toLowerCase();
            for (int i = 0; i < signals.size(); i++) {
                String signal = signals.get(i);
                if (signal.contains(FF5E00)) {
                    signals.set(i, signal.replace(FF5E00, "BB1000".toLowerCase()));
                }
            }
        }
    }

    /**
     * Rewrites the stored list in place before copying it, so a call changes stored state as well
     * as returning a fresh list.
     */
    public List<String> getRightSignals() {
        // 这里 get 时也处理一次
        handleFF5E00(right_signals);
        List<String> temp = new ArrayList<>();
        for (String signal : right_signals) {
            temp.add(signal.toUpperCase());
        }
        return temp;
    }

    public List<String> getWrongSignals() {
        // 同上
        handleFF5E00(wrong_signals);
        List<String> temp = new ArrayList<>();
        for (String signal : wrong_signals) {
            temp.add(signal.toUpperCase());
        }
        return temp;
    }

    /**
     * Signal lists must hold no null entries, since each one is lowercased.
     */
    public LedProgramParametersGroup(int active_rox, int wrong_rox, List<String> right_signals
            , List<String> wrong_signals) {
        this.active_rox = active_rox;
        this.wrong_rox = wrong_rox;
        for (String signal : right_signals) {
            this.right_signals.add(signal.toLowerCase());
        }
        for (String signal : wrong_signals) {
            this.wrong_signals.add(signal.toLowerCase());
        }

        handleFF5E00(this.right_signals);
        handleFF5E00(this.wrong_signals);
    }
}
