/*
 * Immutable bundle of a MAC, a position current out of a total sum, and a list of Files. The list
 * reference is stored and returned as given, so it is shared with the caller.
 */
package com.obdadex.roxs2.model.event;

import java.io.File;
import java.util.ArrayList;

public class NewMlvOta
{
    private final ArrayList<File> files;
    private final int current;
    private final String mac;
    private final int sum;

    /**
     * The arguments are taken in the order mac, current, sum, files. current and sum are not
     * checked against each other or against the list size.
     */
    public NewMlvOta(String mac, int current, int sum, ArrayList<File> files)
    {
        this.mac = mac;
        this.current = current;
        this.sum = sum;
        this.files = files;
    }

    public int getCurrent()
    {
        return this.current;
    }

    public ArrayList<File> getFiles()
    {
        return this.files;
    }

    public String getMac()
    {
        return this.mac;
    }

    public int getSum()
    {
        return this.sum;
    }

    /**
     * The files list prints through ArrayList.toString, which shows each File's path in brackets,
     * e.g. NewMlvOta{mac='AA', current=1, sum=3, files=[a.bin]}.
     */
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("NewMlvOta{mac='");
        localStringBuilder.append(this.mac);
        localStringBuilder.append('\'');
        localStringBuilder.append(", current=");
        localStringBuilder.append(this.current);
        localStringBuilder.append(", sum=");
        localStringBuilder.append(this.sum);
        localStringBuilder.append(", files=");
        localStringBuilder.append(this.files);
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }
}
