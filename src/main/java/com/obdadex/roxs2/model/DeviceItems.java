package com.obdadex.roxs2.model;

import java.util.List;

public class DeviceItems {
    /**
     * The fields start with an underscore because Java names can't begin with a digit.
     */
    @W5.b_2("001")
    public List<_001Bean> _001;
    @W5.b_2("002")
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
