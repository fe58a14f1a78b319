/*
 * Holds one logged BLE packet: a direction flag, a timestamp string, a device address, a
 * characteristic id and a hex payload. The constructor derives three display strings from them: a
 * formatted time, an arrow-prefixed hex dump, and a human-readable description. The description
 * comes from getParsedData, which switches on uuid and then on chosen byte pairs of the payload,
 * delegating LED, MP3 and event fields to private helpers. Payload offsets throughout count hex
 * characters, so byte n sits at characters 2n and 2n+1. Any packet no branch recognises is
 * described as "Unresolved".
 */
package com.obdadex.roxs2.model.debug;

import format.HexSpacer;

import signal.SignalParser;

import logging.CodeLogger;

import app.hex.HexUtils;

import com.obdadex.roxs2.model.event.SubROXsInfo;

import java.util.ArrayList;

import app.util3.TimeFormats;
import app.util3.RoxsUtils;

public class BleData {
    /**
     * type is compared with "0" (send) and "1" (receive); any other value is neither, so both
     * direction checks fail. ts must be a decimal integer string, because the constructor parses
     * it with Long.parseLong.
     */
    public String type,ts,formattedTime;
    public String mac,uuid,data,formattedData,parsedData;

    public BleData(String type, String ts, String mac, String uuid, String data) {
        this.type = type;
        this.ts = ts;
        this.formattedTime = TimeFormats.formatTimestamp("yyyy-MM-dd HH:mm:ss.SSS",Long.parseLong(ts));
        this.mac = mac;
        this.uuid = uuid;
        this.data = data;
        // Only type "0" gets the down arrow; "1" and any unknown type get the up arrow.
        this.formattedData=isSendData()?"↓ ":"↑ ";
        this.formattedData+= HexSpacer.withSeparator(data,' ');
        // This runs last because getParsedData reads uuid and data, which are assigned above. A
        // null uuid throws NullPointerException in its string switch.
        this.parsedData = getParsedData();
    }

    private boolean isSendData(){
        return "0".equals(this.type);
    }

    private boolean isReceiveData(){
        return "1".equals(this.type);
    }
    /**
     * Returns the first payload byte as two hex characters, or "" when the payload is shorter than
     * one byte, so the switches on it fall to their default.
     */
    private String get1(){
        return data.length()>=2?data.substring(0,2):"";
    }
    private String get2(){
        return data.length()>=4?data.substring(2,4):"";
    }
    /**
     * Returns the last two characters. Unlike get1 and get2, it does not check byte alignment, so
     * a 3-character payload yields characters 1-2.
     */
    private String getLast1(){
        return data.length()>=2?this.data.substring(this.data.length() - 2):"";
    }

    private String substring(int index,int len){
        return substring(this.data,index,len);
    }

    /**
     * Returns "" instead of throwing when the range runs past the end; for a 10-character string,
     * (6,4) gives characters 6-9 but (8,4) gives "". Callers that parse the result as hex then
     * throw NumberFormatException on "".
     */
    private String substring(String str,int index,int len){
        if(str.length()>=(index+len)){
            return str.substring(index,index+len);
        }
        return "";
    }

    /**
     * Brackets a value unless its text is empty: "" gives "", 5 gives "[5]", and null gives
     * "[null]".
     */
    public static String getWrappedStr(Object str) {
        return ("["+str+"]").equals("[]")? "":"["+str+"]";
    }

    /**
     * Maps the first payload byte to an event label. An unknown byte or a payload shorter than one
     * byte yields "", which callers treat as no event.
     */
    private String getEventString(){
        switch (get1()) {
            case "06":
                return "抛事件";
            case "08":
                return "竖起事件";
            case "07":
                return "翻转事件，当前朝上";
            case "09":
                return "翻转事件，当前朝下";
            case "04":
                return "监测平衡失败";
            case "05":
                return "监测平衡成功";
            case "02":
                return "监测拍成功";
            case "03":
                return "监测拍超时";
            case "35":
                return "雷达监测到物体";
            case "36":
                return "雷达监测超时";
            case "00":
                return "LED超时";
            case "01":
                return "LED二级事件超时";
            default:
                return "";
        }
    }

    /**
     * Byte 0 is the light status, and "00" returns the off label at once, without reading the
     * other fields. Characters 2-7 hold an RGB colour, matched only against upper-case hex
     * strings. Characters 16-19 hold a duration in hex units of 100 ms. For example, status "01"
     * with colour "FF0000" gives "<steady label>|FF0000[<red label>]|<n>ms".
     */
    private String getLedString(){
        //C3010064A6C300000500FF000000C80000
        String status,mode,color,time;
        status=get1();
        switch (status){
            case "02":
                status="呼吸";
                break;
            case "01":
                status="常亮";
                break;
            case "00":
                return "关闭";
            case "06":
                status="闪烁";
                break;
            default:
                status="";
        }
        mode=substring(2,6);
        switch (mode){
            case "FF0000":
                color="纯红";
                break;
            case "00FF00":
                color="纯绿";
                break;
            case "0000FF":
                color="纯蓝";
                break;
            case "00FFFF":
                color="青色";
                break;
            case "FFFF00":
                color="纯黄";
                break;
            case "FF00FF":
                color="紫红";
                break;
            case "FFFFFF":
                color="纯白";
                break;
            default:
                color="";
                break;
        }
        // If RoxsUtils.decodeString returned "0032", this would be 0x32 = 50, times 100, giving
        // "5000ms".
        time=Long.parseLong(RoxsUtils.decodeString(substring(16,4)),16)*100+"";
        time+="ms";
        return status+"|"+mode+ getWrappedStr(color)+"|"+time;
    }

    private String getMp3String(){
        // Byte 0 is parsed as hex before the command check, so FE becomes 254 and FF becomes 255.
        // All three fields are parsed first, so a payload shorter than 6 characters throws even
        // for the off command.
        int num=Integer.parseInt(substring(0,2),16);//FE:关闭, FF:设置音量
        String mode=substring(2,2);//0x00: loop all folders, 0x01: loop one folder, 0x02: repeat one audio, 0x03: random, 0x04: once
        int volume=Integer.parseInt(substring(4,2),16);
        switch (mode){
            case "00":
                mode="全部循环";
                break;
            case "01":
                mode="文件夹循环";
                break;
            case "02":
                mode="单曲循环";
                break;
            case "03":
                mode="随机";
                break;
            case "04":
                mode="单次";
                break;
            default:
                mode="";
                break;
        }

        if (num==254){
            return "关闭";
        }else if(num==255){
            return "设置音量"+ getWrappedStr(volume);
        }else {
            // For example, payload "030205" gives track 3, mode "02" and volume 5, so the result
            // is "3|<repeat-one label>|5".
            return num+"|"+mode+"|"+volume;
        }
    }
    /**
     * Reads the same three MP3 fields as getMp3String, but from bytes 13-15 (characters 26-31) of
     * a combined LED and MP3 frame. A track of 254 returns before the mode and volume are read.
     */
    private String getMp3String2(){
        //00000007050000040000000005000000
        int num1=Integer.parseInt(substring(26,2),16);
        if (num1==254){
            return "关闭";
        }
        String mode=substring(28,2);
        switch (mode){
            case "00":
                mode="全部循环";
                break;
            case "01":
                mode="文件夹循环";
                break;
            case "02":
                mode="单曲循环";
                break;
            case "03":
                mode="随机";
                break;
            case "04":
                mode="单次";
                break;
            default:
                mode="";
                break;
        }
        int volume=Integer.parseInt(substring(30,2),16);
        return num1+"|"+mode+"|"+volume;
    }

    /**
     * Dispatches on uuid, which must match these lower-case two-character strings exactly. Inside
     * each case it checks direction and command bytes. Each unmatched path breaks out to the final
     * "Unresolved".
     */
    private String getParsedData(){
        switch (uuid){
            case "02"://UID
                if (isSendData()){
                    return "验证UID";
                }
                // A received UID reply is decided by its last hex character. Values other than 1-3
                // break out to "Unresolved", and an empty payload throws.
                switch (data.charAt(data.length()-1)){
                    case '1':
                        return "UID认证通过";
                    case '2':
                        return "UID正在认证";
                    case '3':
                        return "UID认证超时";
                }
                break;
            case "03"://Token
                if (isSendData()){
                    return "验证Token";
                }
                break;
            case "04"://Date
                if (isSendData()){
                    // The payload bytes are passed to SignalParser.process, and the same array is
                    // then re-encoded and read as a hex count of seconds. It is scaled by 1000 for
                    // the formatter; for example, a re-encoded "0000003C" gives 60 * 1000 = 60000.
                    byte[] timeBytes=HexUtils.hexToBytes(data);
                    SignalParser.process(timeBytes);
                    long ts=Long.parseLong(HexUtils.bytesToHex(timeBytes, true),16)*1000;
                    return "设置ROX时间"+getWrappedStr(TimeFormats.formatTimestamp("yyyy-MM-dd HH:mm:ss",ts));
                }
                break;
            case "06":
                if (isSendData()){
                    return "<LED> "+getLedString();
                }
                break;
            case "08":
                break;
            case "09":
                // The last byte is lower-cased here, so "0A" and "0a" both reach the "0a" case.
                // get1 is not lower-cased, so the inner checks on byte 0 stay upper-case.
                switch (getLast1().toLowerCase()){
                    case "06":
                        if (isSendData()){
                            return "<LED> "+getLedString();
                        }
                        break;
                    case "08":
                        if (isSendData()){
                            return "<MP3> "+getMp3String();
                        }
                        break;
                    case "0a": {
                        // Distance (characters 6-9, in cm) and time (characters 14-17, in 100 ms
                        // units) are both parsed before byte 0 is checked. A payload too short for
                        // either therefore throws on every branch of this case.
                        String distance=Long.parseLong(RoxsUtils.decodeString(substring(6,4)),16)+"cm";
                        String time=Long.parseLong(RoxsUtils.decodeString(substring(14,4)),16)*100+"ms";
                        switch (get1()){
                            case "01":
                                return CodeLogger.concat("<传感器> 监测拍|",time);
                            case "07"://监测平衡
                                // Byte 14 is the balance angle in degrees and byte 15 is a timeout
                                // in 100 ms units; for example, "1E05" gives ∠30° and 500ms.
                                String angle=Integer.parseInt(substring(28,2),16)+"";
                                String to=Long.parseLong(substring(30,2),16)*100+"ms";
                                return "<传感器> 监测平衡|"+time+"|∠"+angle+"°"+to;
                            case "0A":
                                if (get2().equals("01")){
                                    // Byte 2 selects the sensor mode: "10" means ranging or hit
                                    // detection, and "20" means racket mode.
                                    switch (substring(4,2)){
                                        case "10"://测距/监测拍
                                            return "<传感器> 监测拍或测距|"+distance+"|"+time;
                                        case "20":
                                            return "<传感器> 球拍模式";
                                    }
                                }
                                break;
                        }
                        break;
                    }
                    case "0b":
                        if(isReceiveData()){
                            String event=getEventString();
                            if(!(event==null||event.length()==0)){
                                return "<事件> "+getEventString();
                            }
                        }
                        break;
                    case "0c":
                        // Under uuid 09 with last byte 0c, byte 0 is the command id.
                        switch (get1()){
                            case ("00")://禁拍
                                if (isSendData()){
                                    if (get2().equals("01")){
                                        return "禁拍";
                                    }else if(get2().equals("00")){
                                        return "取消禁拍";
                                    }
                                }
                                break;
                            case ("07")://修改静默关机时间
                                if (isSendData()){
                                    // Byte 1 is parsed as decimal, not hex, then multiplied by 15
                                    // minutes: "04" gives 60Min, while "0A" throws
                                    // NumberFormatException.
                                    String time=Integer.parseInt(get2())*15+"Min";
                                    return "更改静默关机时间"+getWrappedStr(time);
                                }
                            case "09":
                                if (isSendData()){
                                    // A flag of "01" in bytes 2, 3 or 4 adds that module to the
                                    // list. Byte 7 equal to "01" overrides the list with the
                                    // game-over label. An empty list wraps to "", leaving only the
                                    // label and a trailing space.
                                    ArrayList<String> actions=new ArrayList<>();
                                    if (substring(4,2).equals("01")){
                                        actions.add("LED");
                                    }
                                    if (substring(6,2).equals("01")) {
                                        actions.add("MP3");
                                    }
                                    if (substring(8,2).equals("01")){
                                        actions.add("加速度计");
                                    }
                                    if (substring(14,2).equals("01")){
                                        return "游戏结束";
                                    }
                                    return "关闭 "+getWrappedStr(String.join(",",actions));
                                }
                                break;
                            case "12":
                                if (isSendData()){
                                    return "读从机SN";
                                }else {
                                    // Bytes 1-16 are turned into text with the platform default
                                    // charset. If the payload is shorter than 34 characters,
                                    // substring returns "", so the reply has no bracketed SN.
                                    byte dataBytes[]=HexUtils.hexToBytes(substring(2,32));
                                    String sn=new String(dataBytes);
                                    return "回复从机SN"+getWrappedStr(sn);
                                }
                            case ("0F")://获取当前ROX状态
                                if (isSendData()){
                                    return "读取ROX信息(电量 硬件版本 固件版本)";
                                }
                                byte[] bytes = HexUtils.hexToBytes(data);
                                // Passes byte 16, byte 1, the trimmed text of bytes 2-9 and the
                                // trimmed text of bytes 10-15 to SubROXsInfo. The payload must
                                // therefore hold at least 17 bytes, or the indexing throws.
                                return "回复ROX信息" + new SubROXsInfo(mac,bytes[2+14],bytes[2-1],new String(bytes,2,8).trim(),new String(bytes,2+8,6).trim());
                            case "B1":
                                if (isSendData()){
                                    return "擦除UID";
                                }
                            case "B3":
                                if (isSendData()){
                                    return "设置灵敏度";
                                }
                                break;
                            case "C5":
                                if(isSendData()&&get2().equals("01")){
                                    // Characters 4-7 are read as hex and divided by 60 with
                                    // integer division: "0E10" (3600) gives 60Min, and "003B" (59)
                                    // gives 0Min.
                                    return "更改断开充电电源保持开机时间"+getWrappedStr(Long.parseLong(substring(4, 4),16)/60+"Min");
                                }
                                break;
                            case "C3":
                                switch (get2()){
                                    case "00":
                                        if(isSendData()){
                                            return "<传感器> 取消测距";
                                        }
                                        break;
                                    case "01"://切换模式 测距或者球拍模式
                                        if(isSendData()){
                                            // The variable named time holds both parts: distance
                                            // from characters 6-9 in cm, then "|" and characters
                                            // 14-17 times 100 ms.
                                            String time=Long.parseLong(RoxsUtils.decodeString(substring(6,4)),16)+"cm";
                                            time += "|"+Long.parseLong(RoxsUtils.decodeString(substring(14, 4)), 16)*100+"ms";
                                            String type=substring(4,2);
                                            switch (type){
                                                case "10"://测距
                                                    return "<传感器> 测距|"+time;
                                                case "20"://球拍模式
                                                    return "<传感器> 球拍模式";
                                            }
                                        }
                                }
                                break;
                        }
                        break;
                    case "80":
                        if (isSendData()){
                            // A combined frame: LED fields are read from the start of the payload
                            // and MP3 fields from bytes 13-15. Both are appended in one line.
                            return "<LED> "+getLedString()+" | <MP3> "+getMp3String2();
                        }
                        break;
                }
                break;
            case "0b":
                // Event notifications are described only when received and when byte 0 maps to a
                // known event; all others stay "Unresolved".
                if(isReceiveData()){
                    String event=getEventString();
                    if(!(event==null||event.length()==0)){
                        return "<事件> "+getEventString();
                    }
                }
                break;
            case "0c":
                // A 20-byte payload of all FF is reported as an interface the firmware lacks. This
                // check runs before any command byte is read.
                if (data.equals("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")){
                    return  "固件版本过低, 固件未实现的接口";
                }else {
                    switch (get1()){
                        case "11":
                            if (isSendData()){
                                return "读SN";
                            }else {
                                byte dataBytes[]=HexUtils.hexToBytes(substring(2,32));
                                String sn=new String(dataBytes);
                                return "回复SN"+getWrappedStr(sn);
                            }
                        case "13":
                            if (isSendData()){
                                return "读Bootloader版本";
                            }else {
                                byte[] dataBytes=HexUtils.hexToBytes(this.data);
                                // The version number is taken from the whole payload through
                                // RoxsUtils.parseVersionFromBytes and formatted with
                                // RoxsUtils.intToVersion.
                                return "回复Bootloader版本"+getWrappedStr(RoxsUtils.intToVersion(RoxsUtils.parseVersionFromBytes(dataBytes)));
                            }
                        case "14":
                            if (isSendData()){
                                return "读取激光雷达版本信息";
                            }else {
                                byte[] dataBytes=HexUtils.hexToBytes(this.data);
                                return "回复激光雷达版本"+getWrappedStr(RoxsUtils.intToVersion(RoxsUtils.parseVersionFromBytes(dataBytes)));
                            }
                        case ("00")://禁拍
                            if (isSendData()){
                                if (get2().equals("01")){
                                    return "禁拍";
                                }else if(get2().equals("00")){
                                    return "取消禁拍";
                                }
                            }
                            break;
                        case "A1"://快广播或慢或不广播
                            // For the advertising command, the last byte selects fast ("01"), none
                            // ("02") or slow ("03") advertising on the host.
                            switch (getLast1()){
                                case "01":
                                    if (isSendData()){
                                        return "设置主机 快广播";
                                    }
                                case "02":
                                    if (isSendData()){
                                        return "设置主机 不广播";
                                    }
                                case "03":
                                    if (isSendData()){
                                        return "设置主机 慢广播";
                                    }
                            }
                    }
                }
                // Inside uuid 0c, any command byte not listed above, and any reply not handled,
                // ends here with the same "Unresolved" as the other ids.
                return "Unresolved";
        }
        return "Unresolved";
    }

    public static void main(String[] args) {
    }
}
