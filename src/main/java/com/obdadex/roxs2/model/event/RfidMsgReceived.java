/*
 * Parses a hex-text reading from a MAC into a time value, a serial, a decimal-tail serial, and an
 * optional index. Every field comes from fixed character offsets in data, so data must be at least
 * 40 characters long or substring throws.
 */
package com.obdadex.roxs2.model.event;

import app.util3.AppConstants;

public class RfidMsgReceived
{
    private final String mac;
    private int index;
    private String sn;
    private String sn10;
    private final boolean timeout;
    private int time_spent;

    public RfidMsgReceived(String mac, boolean timeout, String data)
    {
        this.mac = mac;
        this.timeout = timeout;
        if (!timeout)
        {
            // Characters 2 to 9 are eight hex digits. parseInt with radix 16 throws
            // NumberFormatException for anything above 7fffffff.
            this.time_spent = Integer.parseInt(data.substring(2, 10), 16);
            // sn is the 14 characters at offsets 10 to 23.
            this.sn = data.substring(10, 24);
            // last 6 hex digits of the serial converted to a zero-padded decimal
            StringBuilder sn10Builder = new StringBuilder();
            sn10Builder.append(this.sn.substring(0, this.sn.length() - 6));
            // For example, a tail of 0001ff parses to 511, which padLeft then widens to six
            // characters.
            sn10Builder.append(AppConstants.padLeft(6, String.valueOf(Integer.parseInt(this.sn.substring(this.sn.length() - 6), 16))));
            this.sn10 = sn10Builder.toString();
        }
        // This check runs even on timeout, when sn, sn10 and time_spent keep their null or 0
        // defaults. The index is set only when characters 38 to 39 are lowercase 0b; otherwise it
        // stays 0.
        if ("0b".equals(data.substring(38, 40))) {
            this.index = Integer.parseInt(data.substring(36, 38), 16);
        }
    }

    public int getIndex()
    {
        return this.index;
    }

    public String getMac()
    {
        return this.mac;
    }

    public String getSn()
    {
        return this.sn;
    }

    public String getSn10()
    {
        return this.sn10;
    }

    public int getTime_spent()
    {
        return this.time_spent;
    }

    public boolean isTimeout()
    {
        return this.timeout;
    }

    /**
     * index and sn10 are omitted from this text, and a timeout prints sn as null inside quotes.
     */
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("{\"mac\":\"");
        localStringBuilder.append(this.mac);
        localStringBuilder.append('"');
        localStringBuilder.append(",\"timeout\":");
        localStringBuilder.append(this.timeout);
        localStringBuilder.append(",\"time_spent\":");
        localStringBuilder.append(this.time_spent);
        localStringBuilder.append(",\"sn\":\"");
        localStringBuilder.append(this.sn);
        localStringBuilder.append('"');
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }
}
