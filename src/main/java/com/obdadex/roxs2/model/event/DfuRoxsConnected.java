/*
 * Mutable holder for a MAC and an optional productCode, with a constructor for each case. The
 * two-argument constructor delegates to the one-argument form and then sets the code. toString
 * emits JSON-shaped text.
 */
package com.obdadex.roxs2.model.event;

public class DfuRoxsConnected
{
    private String mac;
    private String productCode;

    /**
     * With this constructor productCode stays null, and toString then prints "null" inside quotes.
     */
    public DfuRoxsConnected(String mac)
    {
        this.mac = mac;
    }

    public DfuRoxsConnected(String mac, String productCode)
    {
        this(mac);
        this.productCode = productCode;
    }

    public String getMac()
    {
        return this.mac;
    }

    public String getProductCode()
    {
        return this.productCode;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public void setProductCode(String productCode)
    {
        this.productCode = productCode;
    }

    /**
     * Nothing is escaped, so a quote inside a value breaks the JSON shape. For example, mac AA and
     * productCode P1 give {"mac":"AA","productCode":"P1"}.
     */
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("{\"mac\":\"");
        localStringBuilder.append(this.mac);
        localStringBuilder.append('"');
        localStringBuilder.append(",\"productCode\":\"");
        localStringBuilder.append(this.productCode);
        localStringBuilder.append('"');
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }
}
