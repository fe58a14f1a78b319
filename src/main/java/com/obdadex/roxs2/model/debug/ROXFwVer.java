/*
 * Reads a firmware version from an advertising packet. The packet is hex-encoded and characters
 * 38-45 (bytes 19-22) are split into major, minor and patch, which getVerString joins with dots.
 */
package com.obdadex.roxs2.model.debug;

import app.hex.HexUtils;

import app.log.Logger3;

public class ROXFwVer {
    public int major,minor,patch;

    public ROXFwVer(byte[] data) {
        String bleData = HexUtils.bytesToHex(data, true);
        String fwVer = null;
        try {
            fwVer = bleData.substring(38, 46);
        }catch (Exception e){
            fwVer="fwVer is null";
            Logger3.log("searchTypeBonded: 广播固件版本解析出错");
        }
        String major_h,minor_h,patch_h,patch_l;
        // Byte 19 is minor, byte 22 is major, and patch is byte 21 followed by byte 20. For
        // example, "01020304" gives 4.1.770, since "0302" is 770. A failed parse leaves the
        // remaining fields at 0.
        minor_h=fwVer.substring(0,2);
        patch_h=fwVer.substring(4,6);
        patch_l=fwVer.substring(2,4);
        patch_h=patch_h+patch_l;
        major_h=fwVer.substring(6,8);
        try {
            major = Integer.parseInt(major_h, 16);
            minor = Integer.parseInt(minor_h,16);
            patch = Integer.parseInt(patch_h,16);
        }catch (NumberFormatException e){
            Logger3.log("searchTypeBonded: 广播固件版本解析出错");
        }
    }

    public String getVerString(){
        return major+"."+minor+"."+patch;
    }
}
