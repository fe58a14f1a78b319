/*
 * Holds an int len and an md5 string, both set by the constructor; toString prints both.
 */
package com.obdadex.roxs2.model;

public class MLVHead {
    public int len;
    public String md5;

    public MLVHead(int len, String md5) {
        this.len = len;
        this.md5 = md5;
    }
    @Override
    public String toString() {
        return "MLVHead{" +
                "len=" + len +
                ", md5='" + md5 + '\'' +
                '}';
    }

}
