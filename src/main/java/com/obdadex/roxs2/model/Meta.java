/*
 * Serializable record of a message, an int code and an error string, all printed by toString.
 */
package com.obdadex.roxs2.model;

import java.io.Serializable;

public class Meta implements Serializable {

    private static final long serialVersionUID = 3117537769737374465L;

    public String message;
    public int code;
    public String error;

    @Override
    public String toString() {
        return "Meta{" +
                "message='" + message + '\'' +
                ", code=" + code +
                ", error='" + error + '\'' +
                '}';
    }
}
