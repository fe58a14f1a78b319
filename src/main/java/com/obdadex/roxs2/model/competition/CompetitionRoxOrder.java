/*
 * An ordered list of Rox ids that is compared position by position with earlier orders to detect
 * repetition.
 */
package com.obdadex.roxs2.model.competition;

import app.layout.RecyclerLayoutHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompetitionRoxOrder implements Serializable {

    private static final long serialVersionUID = -2185072136044498025L;

    /** 存 RoxsId 用于判断是否存在重复 */
    private final List<String> macList = new ArrayList<>();


    private String get(int pos) {
        return macList.size() > pos ? macList.get(pos) : null;
    }

    public void add(String macName) {
        macList.add(macName);
    }
    @SuppressWarnings("ConstantConditions")
    public boolean haveRepeat(List<CompetitionRoxOrder> list) {

        CompetitionRoxOrder last_2_roxOrder = null;
        CompetitionRoxOrder last_1_roxOrder = RecyclerLayoutHelper.getFromEnd(list, 1);
        if(list.size() > 1) last_2_roxOrder = RecyclerLayoutHelper.getFromEnd(list, 2);

        // Positions are compared up to the shorter of this order and the order getFromEnd gives at
        // offset 1. That order is dereferenced, so it must not be null.
        int currentSize = macList.size();
        int minSize = Math.min(last_1_roxOrder.size(), currentSize);


        // A single compared position is never a repeat.
        if(minSize == 1) return false;

        int totalRoxNum = 0;
        int sameRoxNum = 0;

        for (int i = 0; i < minSize; i++) {

            String last_0_rid= get(i);
            String last_1_rid= last_1_roxOrder.get(i);
            String last_2_rid = null;
            if(last_2_roxOrder!=null) last_2_rid = last_2_roxOrder.get(i);

            totalRoxNum++;
            if(last_0_rid == null) continue;

            // 当连续出现三次时直接跳出
            if(last_0_rid.equals(last_1_rid) && last_0_rid.equals(last_2_rid)) return true;

            if(last_0_rid.equals(last_1_rid)) sameRoxNum++;
        }

        if(totalRoxNum <= 2) return false;

        // A repeat needs more than half the positions to match the previous order. With 4
        // positions, 3 matches give 3 > 2 and true, while 2 matches give false. The same id at one
        // position across three orders returns true earlier, even with only 2 positions.
        return sameRoxNum> totalRoxNum / 2;
    }

    public int size() {
        return macList.size();
    }
}
