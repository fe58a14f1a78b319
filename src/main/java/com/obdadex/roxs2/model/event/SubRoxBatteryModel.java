/*
 * Extracts an index and a battery model code from a hex-text value, guarding each substring with a
 * length check.
 */
package com.obdadex.roxs2.model.event;

public class SubRoxBatteryModel
{
    private final String mac;
    private String batteryModel;
    private int index;

    /**
     * index is parsed as hex from characters 36 to 37 only for mlv input of at least 38
     * characters; otherwise it stays 0. batteryModel keeps characters 4 to 5 as text and is null
     * when the value is shorter than 6.
     */
    public SubRoxBatteryModel(String mac, String value, boolean mlv)
    {
        this.mac = mac;
        if ((mlv) && (value.length() >= 38)) {
            this.index = Integer.parseInt(value.substring(36, 38), 16);
        }
        if (value.length() >= 6) {
            this.batteryModel = value.substring(4, 6);
        }
    }

    public String getBatteryModel()
    {
        return this.batteryModel;
    }

    public int getIndex()
    {
        return this.index;
    }

    public String getMac()
    {
        return this.mac;
    }
}
