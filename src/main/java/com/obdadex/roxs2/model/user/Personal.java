/*
 * Holds a user's profile and turns the role, interest and goal strings into lookup keys. Both key
 * paths share one normalisation that swaps whitespace and the listed punctuation for underscores
 * and lower-cases the result. put overwrites the editable fields in one call and copies the lists'
 * contents.
 */
package com.obdadex.roxs2.model.user;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Personal implements Serializable {
    private static final long serialVersionUID = 5258387357175429970L;

    public String nickname;
    private String role;
    public String birth_date;
    public String avatar;
    public String country;
    public String partner;
    public String login_at;
    private int status;

    private List<String> interest;
    private List<String> goals;

    /**
     * Keeps positions: a null or empty entry yields an empty string in its slot, and a null list
     * yields an empty list. Example: "Rock & Roll" becomes "rock___roll", with one underscore each
     * for the two spaces and the ampersand.
     */
    private List<String> listToKey(List<String> keys) {
        List<String> list = new ArrayList<>();
        if (keys != null) {
            for (String k : keys) {
                // spaces and punctuation become underscores, then lower case
                list.add(!TextUtils.isEmpty(k) ? k.replaceAll("[\\s,&,(,),/,\\-,<,']", "_").toLowerCase() : "");
            }
        }

        return list;
    }

    public List<String> getGoalsToKey() {
        return listToKey(goals);
    }

    public List<String> getInterestToKey() {
        return listToKey(interest);
    }

    public String getRole() {
        return role == null ? "" : role;
    }

    public String getRoleToKey() {
        return !TextUtils.isEmpty(role) ? role.replaceAll("[\\s,&,(,),/,\\-,<,']", "_").toLowerCase() : "";
    }

    /**
     * An unset status of 0 reads as 1, but isPrivate still compares the raw value with 2.
     */
    public int getStatus() {
        return status == 0 ? 1 : status;
    }

    public boolean isPrivate() {
        return status == 2;
    }

    /**
     * interest and goals must be non-null, because their elements are copied with addAll into this
     * object's own lists, which are created on first use and cleared first.
     */
    public void put(String nickname, String birth_date, String country, String role,
                    List<String> interest, List<String> goals, int status) {
        this.nickname = nickname;
        this.birth_date = birth_date;
        this.country = country;
        this.role = role;
        if (this.interest == null) this.interest = new ArrayList<>();
        this.interest.clear();
        this.interest.addAll(interest);
        if (this.goals == null) this.goals = new ArrayList<>();
        this.goals.clear();
        this.goals.addAll(goals);
        this.status = status;
    }
}
