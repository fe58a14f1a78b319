package com.obdadex.roxs2.model.debug;

/**
 * A MAC the BLE debug log can be filtered by; equal by MAC.
 */
public class ROXFilter {
    public String mac;
    public boolean selected;

    public ROXFilter(String mac) {
        this.mac = mac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ROXFilter)) return false;
        String other = ((ROXFilter) o).mac;
        return mac == null ? other == null : mac.equals(other);
    }

    @Override
    public int hashCode() {
        return mac == null ? 0 : mac.hashCode();
    }
}
