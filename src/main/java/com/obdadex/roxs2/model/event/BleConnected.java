/*
 * Mutable holder pairing a device MAC string with a roxsName string. The constructor sets both
 * fields, setters can replace either one later, and toString renders them in a brace-wrapped,
 * single-quoted form.
 */
package com.obdadex.roxs2.model.event;

public class BleConnected
{
    private String mac;
    private String roxsName;

    public BleConnected(String mac, String roxsName)
    {
        this.mac = mac;
        this.roxsName = roxsName;
    }

    public String getMac()
    {
        return this.mac;
    }

    public String getRoxsName()
    {
        return this.roxsName;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public void setRoxsName(String roxsName)
    {
        this.roxsName = roxsName;
    }

    /**
     * Values are appended without escaping, so a null prints as null. For example, mac AA and
     * roxsName R1 give BleConnected{mac='AA', roxsName='R1'}.
     */
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("BleConnected{mac='");
        localStringBuilder.append(this.mac);
        localStringBuilder.append('\'');
        localStringBuilder.append(", roxsName='");
        localStringBuilder.append(this.roxsName);
        localStringBuilder.append('\'');
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }
}
