/*
 * Serializable holder for one avatar image URL.
 */
package com.obdadex.roxs2.model.user;

import java.io.Serializable;

public class UserAvatar implements Serializable {

    private static final long serialVersionUID = -6871316254120269704L;

    public String url;

}
