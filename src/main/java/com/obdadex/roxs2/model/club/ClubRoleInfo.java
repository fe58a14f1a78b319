/*
 * Club role of the current user, with club, coach and athlete ids and a role string that falls
 * back to "general_user" when empty. The predicate methods compare that role with the fixed
 * strings club_admin and club_coach. roleType maps the role to 1, 2 or 3, but only after checking
 * a stored club license.
 */
package com.obdadex.roxs2.model.club;

import app.prefs.PrefsHolder;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import app.util3.RoxsUtils;

public class ClubRoleInfo
        implements Serializable, Cloneable
{
    public String club_license;
    private static final long serialVersionUID = 4366186543109460874L;
    private int club_id;
    private int coach_id;
    private int athlete_id;
    private String custom_role;

    public ClubRoleInfo() {}

    public ClubRoleInfo(String role)
    {
        this.custom_role = role;
    }

    private ClubRoleInfo(String role, int clubId, int coachId, int athlete_id)
    {
        this.custom_role = role;
        this.club_id = clubId;
        this.coach_id = coachId;
        this.athlete_id = athlete_id;
    }

    public int getAthlete_id()
    {
        return this.athlete_id;
    }

    public int getClub_id()
    {
        return this.club_id;
    }

    public int getCoach_id()
    {
        return this.coach_id;
    }

    public String getCustom_role()
    {
        // Null and empty roles both yield "general_user", so every check below works on a non-null
        // string.
        String role = this.custom_role;
        return !TextUtils.isEmpty(role) ? this.custom_role : "general_user";
    }

    public ClubRoleInfo getData()
    {
        // Returns a new instance with the role and the club, coach and athlete ids copied;
        // club_license is not carried over.
        return new ClubRoleInfo(getCustom_role(), getClub_id(), getCoach_id(), getAthlete_id());
    }

    public boolean isAdminOrCoach()
    {
        String str = getCustom_role();
        return str.equals("club_admin") || str.equals("club_coach");
    }

    public boolean isClubAdmin()
    {
        return "club_admin".equals(getCustom_role());
    }

    public boolean isClubCoach()
    {
        return "club_coach".equals(getCustom_role());
    }

    public boolean isClubData()
    {
        return isAdminOrCoach();
    }

    public int roleType()
    {
        // Reads club_license from the preferences held by PrefsHolder. A missing value, or any
        // value other than ACTIVE in any letter case, gives 3 before the role is examined.
        if (!"ACTIVE".equalsIgnoreCase(PrefsHolder.of("").prefs.getString("club_license", ""))) {
            return 3;
        }
        String str = getCustom_role();
        // With an active license: parent gives 2, club_admin or club_coach gives 1, and anything
        // else, including general_user, gives 3.
        switch (str)
        {
            case "parent":
                return 2;
            case "club_admin":
            case "club_coach":
                return 1;
            default:
                return 3;
        }
    }

    /**
     * Marker annotation with source retention, so it is not kept in the compiled class or at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RoleType {}
}
