/*
 * Immutable pairing of a MAC string with a msg string, set once in the constructor and exposed
 * through getters.
 */
package com.obdadex.roxs2.model.event;

public class SubDeviceOnlineStatus
{
    private final String mac;
    private final String msg;

    public SubDeviceOnlineStatus(String mac, String msg)
    {
        this.mac = mac;
        this.msg = msg;
    }

    public String getMac()
    {
        return this.mac;
    }

    public String getMsg()
    {
        return this.msg;
    }

    /**
     * Values are appended raw between single quotes, e.g. SubDeviceOnlineStatus{mac='AA',
     * msg='1'}; a null prints as null.
     */
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("SubDeviceOnlineStatus{mac='");
        localStringBuilder.append(this.mac);
        localStringBuilder.append('\'');
        localStringBuilder.append(", msg='");
        localStringBuilder.append(this.msg);
        localStringBuilder.append('\'');
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }
}
