/*
 * Identifies a numbered player within a group and derives its event id and display name from the
 * two.
 */
package com.obdadex.roxs2.model.competition;

import android.content.Context;

import com.obdadex.roxs2.R;

import java.io.Serializable;

public class VrPlayer implements Serializable {

    private static final long serialVersionUID = -2937411839448364072L;

    private int id;

    private int number;
    private final int groupId;

    public int getId() {
        return id;
    }

    public VrPlayer(int groupId, int number) {

        this.groupId = groupId;
        setNumber(number);
    }

    /**
     * The id is recomputed on each number change: group 2, number 3 gives -203.
     */
    public void setNumber(int number) {
        this.number = number;
        // 由组号和编号得出唯一 Id
        id = - (groupId * 100 + number);
    }

    public String getName(Context context) {

        String name =  context.getString(R.string.player) + " " + number;
        // A group above 0 adds a prefix, such as G2, directly before the player label.
        return groupId > 0 ? "G"+groupId+ name : name;
    }
}
