/*
 * Serializable login result that pairs a token string with a UserBean. UserBean extends
 * ClubRoleInfo and adds avatar, email, gender, nickname and uid.
 */
package com.obdadex.roxs2.model;

import com.obdadex.roxs2.model.club.ClubRoleInfo;

import java.io.Serializable;

public class Login implements Serializable {
    private static final long serialVersionUID = 3927088091562938563L;

    public String token;

    public UserBean user;

    @Override
    public String toString() {
        return "Login{" +
                "token='" + token + '\'' +
                ", user=" + user +
                '}';
    }

    public static class UserBean extends ClubRoleInfo {
        private static final long serialVersionUID = 5018497845194709670L;
        public String avatar;
        public String email;
        public int gender;
        public String nickname;
        public String uid;

        /**
         * Lists only the five fields declared in UserBean, not those inherited from ClubRoleInfo,
         * so Login.toString shows the token plus these user fields.
         */
        @Override
        public String toString() {
            return "UserBean{" +
                    "avatar='" + avatar + '\'' +
                    ", email='" + email + '\'' +
                    ", gender=" + gender +
                    ", nickname='" + nickname + '\'' +
                    ", uid='" + uid + '\'' +
                    '}';
        }
    }
}
