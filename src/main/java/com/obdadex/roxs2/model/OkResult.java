/*
 * Serializable wrapper around a single int is_ok, which toString prints.
 */
package com.obdadex.roxs2.model;

import java.io.Serializable;

public class OkResult implements Serializable {

    private static final long serialVersionUID = 3882265445934527155L;
    public int is_ok;
    @Override
    public String toString() {
        return "OkResult{" +
                "is_ok=" + is_ok +
                '}';
    }
}
