/*
 * Three version strings, fw, c0001 and remote, each starting at "0.0.0", so a new instance holds
 * version-shaped values rather than nulls.
 */
package com.obdadex.roxs2.model;

public class MLVData {

    public static final String DEFAULT_VERSION = "0.0.0";

    public String fw = DEFAULT_VERSION;
    public String c0001 = DEFAULT_VERSION;
    public String remote = DEFAULT_VERSION;

    @Override
    public String toString() {
        return "MLVData{" +
                "fw='" + fw + '\'' +
                ", c0001='" + c0001 + '\'' +
                ", remote='" + remote + '\'' +
                '}';
    }

}
