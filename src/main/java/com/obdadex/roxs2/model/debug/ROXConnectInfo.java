/*
 * Holds a connected device's address, firmware and product code, and joins them as "mac - fw -
 * productCode" for display.
 */
package com.obdadex.roxs2.model.debug;

public class ROXConnectInfo {

    public String mac;

    public String fw;

    public String productCode;

    public ROXConnectInfo(String mac, String fw, String productCode) {
        this.mac = mac;
        this.fw = fw;
        this.productCode = productCode;
    }

    public String getInfoStr() {
        return mac+" - "+fw+" - "+productCode;
    }
}
