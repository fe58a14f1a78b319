/*
 * Holds a token, a nested user and an integer status, where the user adds a nickname, email and
 * uid to what ClubRoleInfo already carries. Both classes are Serializable with fixed
 * serialVersionUIDs, and toString prints every field, the token included.
 */
package com.obdadex.roxs2.model;

import com.obdadex.roxs2.model.club.ClubRoleInfo;

import java.io.Serializable;

public class Register implements Serializable {
    private static final long serialVersionUID = -6233492212095138837L;

    public static class UserBean extends ClubRoleInfo {
        private static final long serialVersionUID = -1307608934893387296L;
        public String nickname;
        public String email;
        public String uid;

        @Override
        public String toString() {
            return "UserBean{" +
                    "nickname='" + nickname + '\'' +
                    ", email='" + email + '\'' +
                    ", uid='" + uid + '\'' +
                    '}';
        }
    }

    public String token;
    public UserBean user;
    public int status;

    /**
     * True only when status is 2; any other value, including the default 0, gives false.
     */
    public boolean isOperatingFrequency() {
        return status == 2;
    }

    @Override
    public String toString() {
        return "Register{" +
                "token='" + token + '\'' +
                ", user=" + user +
                ", status=" + status +
                '}';
    }
}
