/*
 * Immutable pairing of a MAC with an int otaType, both set once in the constructor.
 */
package com.obdadex.roxs2.model.event;

public class OtaFinish
{
    private final String mac;
    private final int otaType;

    public OtaFinish(String mac, int otaType)
    {
        this.mac = mac;
        this.otaType = otaType;
    }

    public String getMac()
    {
        return this.mac;
    }

    public int getOtaType()
    {
        return this.otaType;
    }

    /**
     * otaType prints as a bare number, e.g. OtaFinish{mac='AA', otaType=2}; a null mac prints as
     * null.
     */
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("OtaFinish{mac='");
        localStringBuilder.append(this.mac);
        localStringBuilder.append('\'');
        localStringBuilder.append(", otaType=");
        localStringBuilder.append(this.otaType);
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }
}
