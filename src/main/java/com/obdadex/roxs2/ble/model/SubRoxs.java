/*
 * Describes one device attached to a host: its addresses, type code, position, and status fields
 * such as firmware version, battery, signal, doze and group. Capability checks compare type with
 * fixed string codes, and supportSymbol also gates symbols listed in ImageResolver on firmware
 * version for some types. Equality and hash use mac alone, so list lookups match by address even
 * when status fields differ. toString builds JSON-like text, with FWVer shown through
 * RoxsUtils.intToVersion.
 */
package com.obdadex.roxs2.ble.model;

import app.icon.ImageResolver;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import app.log.Logger3;

import app.util3.RoxsUtils;

/**
 * Cube object
 */
public class SubRoxs implements MultiItemEntity, Serializable {
    private static final long serialVersionUID = -2934722461813399863L;

    public String hostMac; // ble address of the host cube
    public String mac; // ble address
    public String type; // cube type
    public int index; // cube position

    public String HWVer; // hardware version number
    /**
     * Compared as a plain integer with the thresholds in supportSymbol and needReadBatteryModel,
     * and turned into text only for display.
     */
    public int FWVer; // firmware version number
    public int battery;
    public int signal;
    public boolean doze; // Sleep
    /**
     * RoxsGroup.getReaderList selects readers by this field.
     */
    public int groupId; // Grouping information
    public String sn;

    /**
     * Set only through setBatteryModel and compared case-insensitively with "0A" and "0B".
     */
    private String batteryModel; // battery model

    public SubRoxs(String hostMac, String mac, String type, int index) {
        this.hostMac = hostMac;
        this.mac = mac;
        // hostMac and mac are stored as given. The remaining status fields keep their defaults
        // until assigned.
        this.type = RoxsUtils.defaultCode(type);
        this.index = index;
    }

    public boolean hasLaser() {
        return "15".equals(type) || "18".equals(type) || "19".equals(type);
    }

    public boolean hasMatrixLED(String symbol) {
        // Uses the same type set as hasMatrixLED(), and the && skips supportSymbol and its log for
        // every other type.
        return ("15".equals(type) || "18".equals(type) || "19".equals(type)) && supportSymbol(symbol);
    }

    public boolean hasMatrixLED() {
        return "15".equals(type) || "18".equals(type) || "19".equals(type);
    }

    public boolean supportSymbol(String symbol) {
        // A symbol counts as new if either ImageResolver array holds it. New symbols are refused
        // for type "15" and need a minimum FWVer for "18" and "19". Any other symbol or type
        // returns true. For example, type "18" with FWVer 1025051 and a new symbol gives false,
        // while 1025052 gives true.
        boolean newSymbol = Arrays.asList(ImageResolver.symbols).contains(symbol) || Arrays.asList(ImageResolver.extraSymbols).contains(symbol);
        Logger3.debug("supportSymbol() called with: symbol = [" + symbol + "]" + " newSymbol = [" + newSymbol + "]");
        if (newSymbol) {
            if ("15".equals(type)) return false;
            if ("18".equals(type)) return FWVer >= 1025052;
            if ("19".equals(type)) return FWVer >= 19001005;
        }
        return true;
    }

    public String getInfoStr() {
        return mac + " - " + RoxsUtils.intToVersion(FWVer) + " - " + type;
    }

    public String getInfoStrShort() {
        return index + "\n" + type;
    }

    /**
     * 是否需要读取电池型号
     */
    public boolean needReadBatteryModel() {
        // Both a listed type and FWVer of at least 22170 are required. For example, type "11" at
        // 22169 returns false.
        return ("11".equals(type) || "13".equals(type) || "98".equals(type) || "99".equals(type)) && FWVer >= 22170;
    }

    /**
     * 是否可以切换电池型号
     */
    public boolean showBatteryModelSwitch() {
        boolean isOldBatteryModel = isBatteryModelOld();
        boolean isNewBatteryModel = isBatteryModelNew();

        // True only once a battery model code of "0A" or "0B" is known. A null or any other code
        // gives false.
        return isOldBatteryModel || isNewBatteryModel;
    }

    /**
     * 是否是老电池
     */
    public boolean isBatteryModelOld() {
        return batteryModel != null && "0A".equalsIgnoreCase(batteryModel);
    }

    public boolean isBatteryModelNew() {
        return batteryModel != null && "0B".equalsIgnoreCase(batteryModel);
    }

    public boolean isRoxs2D5ProX() {
        return "15".equals(type);
    }

    public boolean isRoxs2D5ProXNew() {
        return "18".equals(type);
    }

    public boolean isRoxs2D5Pro() {
        return "17".equals(type) || "20".equals(type);
    }

    public boolean isRoxs2D5Home() {
        return "16".equals(type) || "21".equals(type);
    }

    public boolean isRfidROX() {
        // HostRoxs and RoxsGroup use this check to route devices into reader lists or other lists.
        return "23".equals(type);
    }

    public boolean hasNrf24() {
        return "15".equals(type) || "18".equals(type) || "19".equals(type) || "17".equals(type) || "20".equals(type);
    }

    @Override
    public int getItemType() {
        // 1 marks attached devices in a multi-type adapter, while HostRoxs reports 0.
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubRoxs subRoxs = (SubRoxs) o;
        // Identity is the mac alone, which is what contains and remove in HostRoxs and RoxsGroup
        // rely on.
        return Objects.equals(mac, subRoxs.mac);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mac);
    }

    public void setBatteryModel(String code) {
        this.batteryModel = code;
    }

    @Override
    public String toString() {
        return "{" +
                "\"hostMac\":\"" + hostMac + "\"" +
                ",\"mac\":\"" + mac + "\"" +
                ",\"type\":\"" + type + "\"" +
                ",\"index\":" + index +
                ",\"HWVer\":\"" + HWVer + "\"" +
                ",\"FWVer\":" + RoxsUtils.intToVersion(FWVer) +
                ",\"battery\":" + battery +
                ",\"signal\":" + signal +
                ",\"doze\":" + doze +
                ",\"groupId\":" + groupId +
                ",\"sn\":\"" + sn + "\"" +
                '}';
    }
}
