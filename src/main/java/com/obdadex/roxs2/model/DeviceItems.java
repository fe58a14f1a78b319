/*
 * Gson model whose JSON keys "001" and "002" map to two lists of entries, each entry carrying an
 * int created_at and a mac string.
 */
package com.obdadex.roxs2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceItems {
    @SerializedName("001")
    public List<_001Bean> _001;
    @SerializedName("002")
    public List<_002Bean> _002;

    public static class _001Bean {
        public int created_at;
        public String mac;
    }

    public static class _002Bean {
        public int created_at;
        public String mac;
    }
}
