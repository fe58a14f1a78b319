/*
 * Immutable bundle of a MAC, a ProductRoxsItem, a single File, and a position current out of sum.
 * Every field is final, is set once in the constructor, and is returned unchanged by its getter.
 */
package com.obdadex.roxs2.model.event;

import com.obdadex.roxs2.model.db.ProductRoxsItem;

import java.io.File;

public class NewOta
{
    private final File otaFile;
    private final ProductRoxsItem productRoxsItem;
    private final int current;
    private final String mac;
    private final int sum;

    /**
     * The arguments are taken in the order mac, item, current, sum, file. None is validated, so
     * nulls and a current larger than sum are stored as given.
     */
    public NewOta(String mac, ProductRoxsItem productRoxsItem, int current, int sum, File otaFile)
    {
        this.mac = mac;
        this.productRoxsItem = productRoxsItem;
        this.current = current;
        this.sum = sum;
        this.otaFile = otaFile;
    }

    public int getCurrent()
    {
        return this.current;
    }

    public String getMac()
    {
        return this.mac;
    }

    public File getOtaFile()
    {
        return this.otaFile;
    }

    public ProductRoxsItem getProductRoxsItem()
    {
        return this.productRoxsItem;
    }

    public int getSum()
    {
        return this.sum;
    }

    /**
     * productRoxsItem is left out of this text, and otaFile prints as its path via File.toString;
     * for example, NewOta{mac='AA', current=2, sum=5, otaFile=/x/fw.bin}.
     */
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("NewOta{mac='");
        localStringBuilder.append(this.mac);
        localStringBuilder.append('\'');
        localStringBuilder.append(", current=");
        localStringBuilder.append(this.current);
        localStringBuilder.append(", sum=");
        localStringBuilder.append(this.sum);
        localStringBuilder.append(", otaFile=");
        localStringBuilder.append(this.otaFile);
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }
}
