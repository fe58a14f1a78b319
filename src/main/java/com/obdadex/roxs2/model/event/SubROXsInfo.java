/*
 * Public-field record of a MAC, an index, a battery number, and firmware and hardware version
 * strings, all writable after construction.
 */
package com.obdadex.roxs2.model.event;

import com.obdadex.roxs2.model.debug.BleData;

public class SubROXsInfo
{
    public int battery;
    public String fw_ver;
    public String hw_ver;
    public int index;
    public String mac;

    public SubROXsInfo(String mac, int index, int battery, String fw_ver, String hw_ver)
    {
        this.mac = mac;
        this.index = index;
        this.battery = battery;
        this.hw_ver = hw_ver;
        this.fw_ver = fw_ver;
    }

    /**
     * The label names the four fields in Chinese and prints them as index, battery, hw_ver,
     * fw_ver. That order puts hardware before firmware, the reverse of the constructor arguments.
     * The joined text is then passed through BleData.getWrappedStr.
     */
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("index|电量|硬件|固件 > ");
        localStringBuilder.append(this.index);
        localStringBuilder.append("|");
        localStringBuilder.append(this.battery);
        localStringBuilder.append("|");
        localStringBuilder.append(this.hw_ver);
        localStringBuilder.append("|");
        localStringBuilder.append(this.fw_ver);
        return BleData.getWrappedStr(localStringBuilder.toString());
    }
}
