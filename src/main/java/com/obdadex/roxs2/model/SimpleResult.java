/*
 * Holds only a Meta and converts itself to a Result whose data stays null.
 */
package com.obdadex.roxs2.model;

import java.io.Serializable;

public class SimpleResult implements Serializable {
    private static final long serialVersionUID = 5624280379764788129L;
    public Meta meta;

    public Result toResult() {
        Result result = new Result();
        // The same Meta object is shared rather than copied, so getCode and throwException on the
        // Result reflect this meta.
        result.meta = meta;
        return result;
    }

    @Override
    public String toString() {
        return "SimpleResult{" +
                "meta=" + meta +
                '}';
    }
}
