/*
 * Holds a chosen role with its interest and goal lists, plus free text typed for the "other" role.
 */
package com.obdadex.roxs2.model.user;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class UserRole implements Serializable {

    private static final long serialVersionUID = 4186878724748766664L;

    public static final String OTHER = "other";

    private String role;
    private List<String> interested;
    private List<String> goals;

    private String input = "";

    public List<String> getGoals() {
        return goals;
    }

    public String getInput() {
        return input == null ? "" : input;
    }

    public List<String> getInterested() {
        return interested;
    }

    public String getRole() {
        return role;
    }

    /**
     * Sends the typed text in place of the role only when the role is "other" and text exists. For
     * example, role "other" with input "Referee" yields "Referee", while empty input yields
     * "other".
     */
    public String getRoleForApi() {
        return OTHER.equals(role) && !TextUtils.isEmpty(input) ? input : role;
    }

    public void setInput(String input) {
        this.input = input;
    }
}
