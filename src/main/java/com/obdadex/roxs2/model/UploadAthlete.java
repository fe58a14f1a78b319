/*
 * Carries an athlete's profile fields plus team, coach and class id lists in a Serializable
 * object, filled either through the two-argument constructor and setters or through the full
 * constructor. The two constructors leave different defaults: the short one leaves every field
 * except first name and email null, while the full one starts an empty parent email list and turns
 * an empty birthday into null. Setters store and getters return list references directly, so later
 * changes to a passed-in list are seen here.
 */
package com.obdadex.roxs2.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadAthlete implements Serializable {
    private static final long serialVersionUID = 8321685992467248180L;
    private String first_name;
    private String last_name;
    private String email;
    private String country;
    private String birthday;
    private String avatar;
    private String number;
    /**
     * Not a parameter of either constructor; it gets a value only from setParent_email_list or the
     * full constructor's empty list.
     */
    private List<String> parent_email_list;

    private List<Integer> team_id_list;
    private List<Integer> coach_id_list;
    private List<Integer> class_id_list;

    /**
     * Leaves parent_email_list, the id lists and birthday null, so a caller must set a list before
     * adding to it.
     */
    public UploadAthlete(String first_name, String email) {
        this.first_name = first_name;
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public List<Integer> getClass_id_list() {
        return class_id_list;
    }

    public List<Integer> getCoach_id_list() {
        return coach_id_list;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getNumber() {
        return number;
    }

    public List<String> getParent_email_list() {
        return parent_email_list;
    }

    public List<Integer> getTeam_id_list() {
        return team_id_list;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Unlike the full constructor, stores an empty birthday as given rather than as null.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setClass_id_list(List<Integer> class_id_list) {
        this.class_id_list = class_id_list;

    }

    public void setCoach_id_list(List<Integer> coach_id_list) {
        this.coach_id_list = coach_id_list;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setParent_email_list(List<String> parent_email_list) {
        this.parent_email_list = parent_email_list;
    }

    public void setTeam_id_list(List<Integer> team_id_list) {
        this.team_id_list = team_id_list;
    }

    public UploadAthlete(String first_name,
                         String last_name,
                         String email,
                         String country,
                         String birthday,
                         String avatar,
                         String number,
                         List<Integer> team_id_list,
                         List<Integer> class_id_list,
                         List<Integer> coach_id_list
    ) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.country = country;
        this.birthday = birthday;
        this.avatar = avatar;
        this.number = number;
        this.team_id_list = team_id_list;
        this.class_id_list = class_id_list;
        this.coach_id_list = coach_id_list;
        // A fresh mutable list, so adding parent emails works without calling the setter first.
        this.parent_email_list = new ArrayList<>();
        // TextUtils.isEmpty is true for both null and "", so an empty birthday becomes null while
        // any non-empty text is kept.
        if (TextUtils.isEmpty(this.birthday)) {
            this.birthday = null;
        }
    }
}
