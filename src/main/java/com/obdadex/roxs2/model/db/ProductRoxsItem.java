/*
 * Stored record of one device's battery, signal, hardware and firmware versions and the update
 * file matched to it, with a multi-line text dump.
 */
package com.obdadex.roxs2.model.db;

import org.litepal.crud.LitePalSupport;

import app.util3.RoxsUtils;

public class ProductRoxsItem extends LitePalSupport {
    public String mac;
    public int battery;
    public String HWVer;
    public int FWVer;
    public int BLVer;
    public int LIDARVer;
    public int otaFileVer; // bin/zip 文件的版本号
    public String otaFilePath; // bin/zip 文件的存放地址
    public String otaFileHash; // bin/zip 文件的散列值
    public int signal;
    public boolean updatable;

    @Override
    public String toString() {
        // FWVer, BLVer and LIDARVer are integers turned into version text by
        // RoxsUtils.intToVersion, while otaFileVer is printed as the raw int; signal and updatable
        // are left out.
        return "ROXs: \n" +
                "Mac=" + mac + "\n" +
                "Battery=" + battery + "\n" +
                "HWVer=" + HWVer + "\n" +
                "FWVer=" + RoxsUtils.intToVersion(FWVer) + "\n" +
                "BLVer=" + RoxsUtils.intToVersion(BLVer) + "\n" +
                "LIDARVer=" + RoxsUtils.intToVersion(LIDARVer) + "\n" +
                "OtaFileVer=" + otaFileVer + "\n" +
                "OtaFilePath=" + otaFilePath + "\n" +
                "OtaFileHash=" + otaFileHash;
    }
}
