/*
 * Static helpers for MAC strings, dotted version numbers, countdown options, login data and device
 * lists. State is shared through PrefsHolder.of("") and ACache. saveLoginInfo stores the token and
 * uid that replaceTemplateTokens and the cognicage tip methods read back. saveEncodedKeys writes
 * the m1k value that getStoredKey decodes. sortByAssignment orders devices by CardiocageAssign
 * records loaded through LitePal. Methods from getAllDeviceCount2 on are one-line delegates.
 */
package app.util3;

import android.text.TextUtils;

import app.validation.CompetitionValidator;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.club.ClubRoleInfo;
import com.obdadex.roxs2.model.db.CardiocageAssign;
import com.obdadex.roxs2.model.event.LoginInElsewhereEvent;
import com.obdadex.roxs2.utils.cache.ACache;
import com.blankj.utilcode.util.Utils;

import app.collection.CollectionUtils;
import app.json.JsonParser;
import app.prefs.PrefsHolder;
import app.codec.KeyCodec;
import logging.CodeLogger;
import app.hex.HexUtils;
import app.icon.ImageResolver;
import signal.SignalParser;
import app.log.Logger3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.litepal.LitePal;

public final class RoxsUtils {
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so "#ff5e00-x1" matches with group 1 "ff5e00" and group
     * 2 "x1". The '#' and '-' are optional, and group 2 may be empty.
     */
    public static final Pattern PATTERN = Pattern.compile("^#?([0-9A-F]{6})-?(\\w*)$", 2);
    public static final List<String> modelNames;
    public static final List<String> modelNameList;
    /** Cache keys of the bound pod MACs. */
    public static final List<String> modelOrder;
    public static final List<String> modelPhoto;
    public static final List<String> entries;
    public static final List<String> MACS_KEYS = java.util.Collections.singletonList(ACache.MACS_KEY);

    static {
        // modelOrder, modelPhoto and entries hold the same list object as modelNames.
        // modelNameList is a fixed-size view of the ImageResolver.names array.
        modelNames = ImageResolver.nameList;
        modelNameList = Arrays.asList(ImageResolver.names);
        modelOrder = modelNames;
        modelPhoto = modelNames;
        entries = modelNames;
    }

    /**
     * Only lists with fewer than 21 entries are emptied. A 5-entry list ends up empty, while a
     * 21-entry list and null are left as they are.
     */
    public static void clearIfBelowLimit(List<CardiocageAssign> list) {
        if (list == null || list.size() >= 21) {
            return;
        }
        list.clear();
    }

    /**
     * The array converted back to hex is the one passed to SignalParser.transform, so the result
     * shows whatever that call changed in place.
     */
    public static String decodeString(String hex) {
        byte[] xor = HexUtils.toBytes(hex);
        SignalParser.transform(xor);
        return HexUtils.toHex(xor, true);
    }

    /**
     * The name is upper-cased and compared with the first 8 entries of ImageResolver.names. The
     * matching index picks the value from ImageResolver.codes. An empty name or no match gives 0.
     */
    public static int findCodeByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            int i = 0;
            while (true) {
                String[] strArr = ImageResolver.names;
                if (i >= 8) {
                    return 0;
                }
                if (strArr[i].equals(name.toUpperCase())) {
                    return ImageResolver.codes[i];
                }
                i++;
            }
        } else {
            return 0;
        }
    }

    /**
     * Joins each pair of characters with colons and upper-cases the result: "a1b2c3" gives
     * "A1:B2:C3". An odd-length input throws StringIndexOutOfBoundsException at the last
     * substring.
     */
    public static String formatMac(String mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length(); i += 2) {
            sb.append(mac.substring(i, i + 2));
            if (i < mac.length() - 2) {
                sb.append(":");
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Decodes the m1k preference written by saveEncodedKeys. If nothing is stored, it returns an
     * empty string.
     */
    public static String getStoredKey() {
        String encrypted = PrefsHolder.of("").prefs.getString("m1k", "");
        return !TextUtils.isEmpty(encrypted) ? KeyCodec.decode(encrypted) : "";
    }

    /**
     * Looks the name up as a string resource of this package. A name with no resource comes back
     * unchanged, and a null or empty name gives "".
     */
    public static String getStringByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            int identifier = Utils.getApp().getResources().getIdentifier(name, "string", Utils.getApp().getPackageName());
            return identifier != 0 ? App.instance.getString(identifier) : name;
        }
        return "";
    }

    /**
     * Despite the variable names, this inverts versionToInt. For 1002003, i = 1002, patch = 2,
     * minor = 1 and major = 3, so the result is "1.2.3".
     */
    public static String intToVersion(int version) {
        int i = version / 1000;
        int patch = i % 1000;
        int minor = (i / 1000) % 1000;
        int major = version % 1000;
        return minor + "." + patch + "." + major;
    }

    public static boolean isCountdownOption(String option) {
        return "After 10s".equals(option) || (option != null && option.startsWith("Countdown"));
    }

    /**
     * Compares the Gson JSON of both objects, so fields Gson skips do not count, and two nulls
     * compare equal.
     */
    public static <T> boolean isJsonDifferent(T obj, T obj1) {
        com.google.gson.Gson gson = JsonParser.gson;
        return !gson.toJson(obj).equals(gson.toJson(obj1));
    }

    /**
     * Returns true when the data is null or shorter than 13 bytes, when the MAC has fewer than 8
     * hex digits without colons, or when any exception occurs, such as a null mac. Only bytes 7 to
     * 10 decide the comparison, because just 8 hex digits are compared.
     */
    public static boolean isPayloadMismatch(String mac, byte[] responseData) {
        if (responseData == null) {
            return true;
        }
        try {
            if (responseData.length >= 13) {
                // The payload starts at byte 7; its first 8 hex digits must match the MAC's
                int copyLen = 13;
                if (13 > responseData.length) {
                    copyLen = responseData.length;
                }
                int copyLen2 = copyLen - 7;
                byte[] payload;
                if (copyLen2 <= 0) {
                    payload = SignalParser.EMPTY;
                } else {
                    byte[] data = new byte[copyLen2];
                    System.arraycopy(responseData, 7, data, 0, copyLen2);
                    payload = data;
                }
                String payloadHex = HexUtils.toHex(payload, true);
                String macNorm = normalizeMac(mac);
                String macPrefix;
                if (macNorm == null || macNorm.length() < 8) {
                    macPrefix = null;
                } else {
                    macPrefix = macNorm.substring(0, 8);
                }
                String payloadPrefix;
                if (payloadHex.length() >= 8) {
                    payloadPrefix = payloadHex.substring(0, 8);
                } else {
                    payloadPrefix = null;
                }
                return macPrefix == null || !macPrefix.equals(payloadPrefix);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static String mapModelCode(String code) {
        return "BB1000".equals(code) ? "FF5E00" : code;
    }

    /**
     * The flag key includes the uid from ACache, so each account has its own flag.
     * shouldShowCognicageTips reads the same key.
     */
    public static void markCognicageTipShown() {
        String key = CodeLogger.concat2("cognicage_count_tips_", ACache.get().getString("uid"));
        PrefsHolder.of("").putBoolean(key, true);
    }

    /**
     * "AA:BB" gives "aabb". A null mac throws NullPointerException.
     */
    public static String normalizeMac(String mac) {
        return mac.replace(":", "").toLowerCase();
    }

    /**
     * For "Countdown_30", the second '_'-separated part, "30", goes to
     * CompetitionValidator.parseIntOr with 0 as the other argument. "Countdown" with no underscore
     * throws ArrayIndexOutOfBoundsException. Any other option gives 0.
     */
    public static int parseCountdownSeconds(String option) {
        if ("After 10s".equals(option)) {
            return 10;
        }
        if (option != null && option.startsWith("Countdown")) {
            String[] split = option.split("_");
            return CompetitionValidator.parseIntOr(0, split[1]);
        }
        return 0;
    }

    /**
     * Turns hex into a decimal string, then applies defaultCode. "1a" gives "26", while "0" and
     * null both give "11". Text that is not hex throws NumberFormatException.
     */
    public static String parseHexCode(String hex) {
        String code = hex != null ? String.valueOf(Integer.valueOf(hex, 16)) : hex;
        return defaultCode(code);
    }

    /**
     * Needs at least 4 bytes. A byte 1 of 0xFF gives 0. Otherwise bytes 1 to 3 are read unsigned,
     * so {x, 1, 2, 3} becomes "1.2.3" and then 1002003.
     */
    public static int parseVersionFromBytes(byte[] raw) {
        if (raw[1] == -1) {
            return 0;
        }
        String version = (raw[1] & 255) + "." + (raw[2] & 255) + "." + (raw[3] & 255);
        return versionToInt(version);
    }

    public static void saveLoginInfo(String token, String uid, String m1k, String klk3, String avatar, String nickname, ClubRoleInfo roleInfo) {
        ACache.get().putString("token", token);
        PrefsHolder prefsHolder = PrefsHolder.of("");
        // Turn the uid characters into a number, the last character being the lowest digit
        char[] chars = uid.toCharArray();
        long numericUid = 0L;
        long weight = 1L;
        for (int i = chars.length - 1; i >= 0; i--) {
            // Example: "1a" gives 10 * 1 + 1 * 40 = 50. A character outside the 62-character
            // alphabet adds -1 times its weight, and long uids wrap past the long range.
            numericUid += "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(chars[i]) * weight;
            weight *= (long) 40;
        }
        prefsHolder.prefs.edit().putLong("uid", numericUid).apply();
        ACache.get().putString("uid", uid);
        saveEncodedKeys(m1k, klk3);
        PrefsHolder.of("").putString("avatar", avatar);
        PrefsHolder.of("").putString("nickname", nickname);
        // club_role_info is written only when getData() is non-null, so any earlier value stays.
        // club_license is always overwritten.
        ClubRoleInfo clubRole = roleInfo.getData();
        if (clubRole != null) {
            PrefsHolder.of("").putString("club_role_info", JsonParser.gson.toJson(clubRole));
        }
        PrefsHolder.of("").putString("club_license", roleInfo.club_license);
    }

    /**
     * Reorders the list in place. Devices whose MAC matches a stored assignment come first, in
     * assignment order, and each is taken once. Unmatched devices follow in their original order.
     */
    public static void sortByAssignment(ArrayList<SubRoxs> devices) {
        if (CollectionUtils.isEmpty(devices)) {
            return;
        }
        ArrayList<SubRoxs> source = new ArrayList<>(devices);
        devices.clear();
        List<CardiocageAssign> assignments = LitePal.findAll(CardiocageAssign.class);
        // With fewer than 21 stored assignments the list is cleared here, so the original order is
        // kept. With more than 21, only the first 21 are used.
        clearIfBelowLimit(assignments);
        List<CardiocageAssign> snapshot = assignments.size() > 21 ? assignments.subList(0, 21) : assignments;
        Iterator<CardiocageAssign> assignIt = snapshot.iterator();
        while (assignIt.hasNext()) {
            CardiocageAssign assign = assignIt.next();
            Iterator<SubRoxs> deviceIt = source.iterator();
            while (deviceIt.hasNext()) {
                SubRoxs device = deviceIt.next();
                if (device.mac.equals(assign.mac)) {
                    devices.add(device);
                    deviceIt.remove();
                    break;
                }
            }
        }
        if (source.size() > 0) {
            devices.addAll(source);
        }
    }

    /**
     * Both keys are always written. If either encode throws, klk3 is stored empty, and m1k keeps
     * its encoded value only when the first encode succeeded.
     */
    public static void saveEncodedKeys(String keyInHex, String confirmCodeInHex) {
        String encM1k = "";
        try {
            encM1k = KeyCodec.encode(keyInHex);
            String encKlk3 = KeyCodec.encode(confirmCodeInHex);
            confirmCodeInHex = encKlk3;
        } catch (Exception e) {
            e.printStackTrace();
            confirmCodeInHex = "";
        }
        PrefsHolder.of("").putString("m1k", encM1k);
        PrefsHolder.of("").putString("klk3", confirmCodeInHex);
    }

    /**
     * Adds the MAC to the shared App.instance.roxsIdSet, where a duplicate is ignored, then saves
     * the whole set through ACache.saveMacs.
     */
    public static void saveMac(String macStr) {
        HashSet<String> roxsSet = App.instance.roxsIdSet;
        roxsSet.add(macStr);
        ACache.get().saveMacs(roxsSet);
        Logger3.log("saveMacs: 已绑定ROXs: " + roxsSet);
    }

    public static boolean shouldShowCognicageTips() {
        String key = CodeLogger.concat2("cognicage_count_tips_", ACache.get().getString("uid"));
        return !PrefsHolder.of("").prefs.getBoolean(key, false);
    }

    /**
     * Integer.toHexString gives lowercase digits, so 255 becomes "ff" before padding. A negative
     * value gives eight two's-complement digits.
     */
    public static String toHexPadded(int value, int width) {
        return AppConstants.padStart(width, Integer.toHexString(value));
    }

    /**
     * Expects a MAC like "AA:BB:CC:DD:EE:FF", where characters 12-13 and 15-16 are the last two
     * octets. Each is XORed with 0xAA, so EE becomes 44 and FF becomes 55. Applying this twice to
     * an upper-case MAC restores it, and shorter strings throw.
     */
    public static String xorMacSuffix(String macStr) {
        String firstHex = macStr.substring(12, 14);
        String secondHex = macStr.substring(15, 17);
        String firstXor = AppConstants.padStart(2, Integer.toHexString(Integer.parseInt(firstHex, 16) ^ 170).toUpperCase());
        String secondXor = AppConstants.padStart(2, Integer.toHexString(Integer.parseInt(secondHex, 16) ^ 170).toUpperCase());
        return new StringBuilder(macStr).replace(12, 14, firstXor).replace(15, 17, secondXor).toString();
    }

    /**
     * An empty preference or a null parse result falls back to a new ClubRoleInfo built with
     * "general_user".
     */
    public static ClubRoleInfo getClubRoleInfo() {
        String value = PrefsHolder.of("").prefs.getString("club_role_info", "");
        ClubRoleInfo clubRole = !TextUtils.isEmpty(value) ? JsonParser.gson.fromJson(value, ClubRoleInfo.class) : null;
        return clubRole == null ? new ClubRoleInfo("general_user") : clubRole;
    }

    /**
     * Adds the sizes of each host's subRoxsList and readerList. An empty host list gives 0.
     */
    public static int getAllDeviceCount(List<HostRoxs> hostRoxsList) {
        int roxsCount = 0;
        for (HostRoxs host : hostRoxsList) {
            roxsCount += host.subRoxsList.size();
            roxsCount += host.readerList.size();
        }
        CodeLogger.logCount(roxsCount, "getAllDeviceCount() called with: roxsCount = [", "]");
        return roxsCount;
    }

    public static int getAvailableReaderCount(List<HostRoxs> hostRoxsList) {
        int roxsCount = 0;
        for (HostRoxs host : hostRoxsList) {
            for (SubRoxs reader : host.readerList) {
                if (!reader.doze) {
                    roxsCount++;
                }
            }
        }
        CodeLogger.logCount(roxsCount, "getAvailableReaderCount() called with: roxsCount = [", "]");
        return roxsCount;
    }

    public static int getAvailableRoxsCount(List<HostRoxs> hostRoxsList) {
        int roxsCount = 0;
        for (HostRoxs host : hostRoxsList) {
            roxsCount += host.getAvailableRoxsCount();
        }
        CodeLogger.logCount(roxsCount, "getAvailableRoxsCount() called with: roxsCount = [", "]");
        return roxsCount;
    }

    /**
     * Example: "1.2.3" gives 1 * 1000000 + 2 * 1000 + 3 = 1002003. A part of 1000 or more spills
     * into the next field, and fewer than three parts throws.
     */
    public static int versionToInt(String version) {
        String[] parts = version.split("\\.");
        return (Integer.parseInt(parts[0]) * 1000000) + (Integer.parseInt(parts[1]) * 1000) + Integer.parseInt(parts[2]);
    }

    public static String defaultCode(String code) {
        return (TextUtils.isEmpty(code) || "0".equals(code) || "00".equals(code)) ? "11" : code;
    }

    /**
     * With no stored token, it posts LoginInElsewhereEvent on the default EventBus and returns "".
     * Otherwise every occurrence of each of the four placeholders is replaced.
     */
    public static String replaceTemplateTokens(String template) {
        String token = ACache.get().getString("token");
        if (TextUtils.isEmpty(token)) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new LoginInElsewhereEvent(null, null));
            return "";
        }
        String replaced = template.replace("[X-User-Agent]", AppPaths.getUserAgent()).replace("[token]", token);
        return replaced.replace("[custom_role]", getClubRoleInfo().getCustom_role()).replace("[club_license]", PrefsHolder.of("").prefs.getString("club_license", ""));
    }

    public static int getAllDeviceCount2(List<HostRoxs> hostRoxsList) {
        return getAllDeviceCount(hostRoxsList);
    }

    public static int getBoundRoxsCount(List<HostRoxs> hostRoxsList) {
        return getAllDeviceCount(hostRoxsList);
    }

    public static int getAvailableReaderCount2(List<HostRoxs> hostRoxsList) {
        return getAvailableReaderCount(hostRoxsList);
    }

    public static int countAvailableReaders(List<HostRoxs> hostRoxsList) {
        return getAvailableReaderCount(hostRoxsList);
    }

    public static int getAvailableRoxsCount2(List<HostRoxs> hostRoxsList) {
        return getAvailableRoxsCount(hostRoxsList);
    }

    public static int countAvailableRoxsExcludeRfid(List<HostRoxs> hostRoxsList) {
        return getAvailableRoxsCount(hostRoxsList);
    }

    public static boolean isCountdownCondition(String option) {
        return isCountdownOption(option);
    }

    public static int getCountdownSeconds(String option) {
        return parseCountdownSeconds(option);
    }

    public static String resolveStringResource(String name) {
        return getStringByName(name);
    }

    public static <T> boolean hasChanged(T obj, T obj1) {
        return isJsonDifferent(obj, obj1);
    }

    public static String intToHex(int value, int width) {
        return toHexPadded(value, width);
    }

    public static String toColorHex(String code) {
        return mapModelCode(code);
    }

    public static int formatFwVer(String version) {
        return versionToInt(version);
    }

    public static ClubRoleInfo getUserConfig() {
        return getClubRoleInfo();
    }
}
