/*
 * Drives a developer screen that plays, stops and deletes numbered MP3 tracks on a BLE device
 * given by its MAC address. The track list comes from range text such as "1,4~6", which getData
 * turns into a sorted set of indexes capped at 253; with no saved text the list holds 1 to 253.
 * Valid text typed into the field is saved to preferences and replaces the list, so the next visit
 * starts from it. Play and stop go out as SoundPacket writes through mWriter. Deletes are raw
 * writes on vendorChar5/vendorChar6, and their result comes back as a notification subscribed in
 * register and dropped in unRegister. writeMlvVer splits a JSON version record into 20-byte
 * packets for PacketQueue.
 */
package com.obdadex.roxs2.fragment.dev;

import app.checksum.ChecksumUtils;

import app.support.TextPayload;

import logging.CodeLogger;

import app.ble.BleUuids;
import app.ble.PacketQueue;

import app.mivoro.SoundPacket;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.validation.CompetitionValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.model.MLVData;
import com.obdadex.roxs2.model.MLVHead;

import app.adapter.FragmentHolder;
import app.adapter.GroupViewHolder;
import com.inuker.bluetooth.library.BleNotifyResponse;
import app.util.AppHelper;
import app.hex.HexUtils;
import app.json.JsonParser;
import app.log.Logger3;
import app.prefs.PrefsHolder;
import signal.SignalParser;
import app.util3.AppConstants;

import app.listener.TextChangedListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class Mp3ControlFragment extends BaseBleFragment {
    /**
     * Accepts one to three digits without a leading zero, joined by commas or tildes, such as "3"
     * or "1,4~6,9". Values up to 999 pass here and getData later caps them at 253; the text
     * watcher repeats the same pattern inline.
     */
    public static final String REG = "^[1-9]\\d{0,2}(?:[,~][1-9]\\d{0,2})*$";
    private Button mBtnMp3Stop;
    private Button mBtnMp3Loop;
    private EditText mEtData;
    private ListView mLvMp3;
    private FragmentHolder<Integer> mAdapter;
    private List<Integer> mData;
    private String mMp3RegText;
    private String mMac;
    /**
     * Row position, not track number, that the loop button plays. playMp3 clamps it to the last
     * row, so a position left over after the list shrinks still lands on a row.
     */
    private int mPosition = 1;

    /**
     * initData reads the MAC back from the "mac" argument; without arguments mMac stays null.
     */
    public static Mp3ControlFragment newInstance(String mac) {
        Bundle args = new Bundle();
        args.putString("mac", mac);
        Mp3ControlFragment fragment = new Mp3ControlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Each row's listeners capture the position and track number the row had when it was
        // bound.
        mAdapter = new Mp3ItemAdapter(this, mData) {
            @Override
            public void bindView(GroupViewHolder viewHolder, Integer mp3Index, int position) {
                viewHolder.setText(R.id.mIndex, String.valueOf(mp3Index));
                // The clicked row becomes the target for the loop button too. Until a row is
                // clicked, the loop button plays the item at position 1, the second row, or the
                // last row when the list is shorter.
                viewHolder.setOnClickListener(R.id.mIndex, v -> {
                    mPosition = position;
                    playMp3(v);
                });
                // The row's swipe menu closes, the file is deleted on the pod and the row leaves
                // the list.
                viewHolder.setOnClickListener(R.id.mDelete, new SwipeDeleteListener(this, viewHolder, mp3Index, position));
            }
        };
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            mMac = getArguments().getString("mac");
        }
        // initAdapter hands this list to the adapter, so it must exist by then or the adapter
        // receives null.
        mData = new ArrayList<>();
        // In this code the key is written only by the text watcher, after the text matched the
        // pattern.
        mMp3RegText = PrefsHolder.getInstance("").preferences.getString("mp3_reg_text", "");
        if (!TextUtils.isEmpty(mMp3RegText)) {
            List<Integer> mp3Index = getData(mMp3RegText);
            mData.addAll(mp3Index);
        } else {
            // With no saved text every index from 1 to 253 is listed, the same ceiling getData
            // clamps to.
            for (int i = 1; i < 254; i++) {
                mData.add(i);
            }
        }
    }

    @Override
    public void initView(View mainView, Bundle savedInstanceState) {
        super.initView(mainView, savedInstanceState);
        mBtnMp3Loop = mainView.findViewById(R.id.bt_loop);
        mBtnMp3Stop = mainView.findViewById(R.id.bt_stop);
        mEtData = mainView.findViewById(R.id.et_data);
        mLvMp3 = mainView.findViewById(R.id.lv_mp3);
        // Relies on initAdapter having already set mAdapter.
        mLvMp3.setAdapter(mAdapter);
        if (!TextUtils.isEmpty(mMp3RegText)) {
            mEtData.setText(mMp3RegText);
        }
    }

    @Override
    public void register() {
        super.register();
        // Subscribes on the same vendorChar5/vendorChar6 pair that deleteMp3 writes to, which is
        // how delete results come back.
        mClient.notify(mMac, BleUuids.vendorChar5
                , BleUuids.vendorChar6
                , new BleNotifyResponse() {
                    @Override
                    public void onResponse(int code) {
                        CodeLogger.logCode(code, "onResponse() called with: code = [", "]: ");
                    }

                    @Override
                    public void onNotify(byte[] data) {
                        String hex = HexUtils.bytesToHex(data, false);
                        Logger3.info("[OTA接口], value = [" + hex + "]: ");
                        // The reply is judged by character positions in its hex text. The fifth
                        // character must be '0', and then the eighth is '1' for success or '0' for
                        // failure. Any other value does nothing, and charAt throws when the text
                        // has fewer than eight characters.
                        if (hex.charAt(4) == '0') {
                            if (hex.charAt(7) == '1') {
                                Logger3.info("删除文件成功");
                                // Only redraws the rows; the data list itself is not changed here.
                                mAdapter.notifyDataSetChanged();
                                // One shared toast is made once, then given new text and shown
                                // again, so every result reuses the same toast.
                                if (AppHelper.toast == null) {
                                    AppHelper.toast = Toast.makeText(App.instance, "Delete success", Toast.LENGTH_SHORT);
                                }
                                AppHelper.toast.setText("Delete success");
                                AppHelper.toast.show();
                            } else if (hex.charAt(7) == '0') {
                                Logger3.error("删除文件失败");
                                if (AppHelper.toast == null) {
                                    AppHelper.toast = Toast.makeText(App.instance, "Delete failed", Toast.LENGTH_SHORT);
                                }
                                AppHelper.toast.setText("Delete failed");
                                AppHelper.toast.show();
                            }
                        }
                    }
                });
    }

    @Override
    public void setListener() {
        // The buttons use the same handlers that the static bridges onPlayClick and onStopClick
        // call.
        mBtnMp3Loop.setOnClickListener(this::playMp3);
        mBtnMp3Stop.setOnClickListener(this::stopMp3);
        mEtData.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String trim = s.toString().trim();
                if (trim.length() <= 0) {
                    trim = "";
                }
                Logger3.info("afterTextChanged() called with: s = [" + trim + "]");
                // Empty or malformed text fails the match. It only turns the field red and leaves
                // the list and the saved text as they were.
                if (trim.matches("^[1-9]\\d{0,2}(?:[,~][1-9]\\d{0,2})*$")) {
                    mEtData.setTextColor(AppHelper.getColorFromResource(R.color.green));
                    // Saved before the list changes, so the next initData rebuilds this same list.
                    PrefsHolder.getInstance("").putString("mp3_reg_text", trim);
                    List<Integer> dataList = getData(trim);
                    // The adapter's own list is cleared and refilled rather than replaced, so the
                    // adapter keeps its reference. For example, "5,2~4" leaves rows 2, 3, 4 and 5.
                    List<Integer> adapterData = mAdapter.data;
                    adapterData.clear();
                    adapterData.addAll(dataList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mEtData.setTextColor(AppHelper.getColorFromResource(R.color.red));
                }
            }
        });
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // Drops the subscription made in register; the result code is ignored.
        mClient.unnotify(mMac, BleUuids.vendorChar5, BleUuids.vendorChar6,
                code -> {
                });
    }

    private void playMp3(View view) {
        List<Integer> items = mAdapter.data;
        if (items.isEmpty()) {
            return;
        }
        // The empty check above keeps size - 1 from reaching -1. With mPosition 1, a one-row list
        // gives min(1, 0), which is row 0, and a three-row list gives row 1.
        int position = Math.min(mPosition, items.size() - 1);
        // Sends the track number stored at that row, not the row position, with mode "00".
        mWriter.sendPacket(mMac, new SoundPacket(mAdapter.getItem(position).intValue(), "00"),
                code -> {
                });
    }

    /**
     * Does not depend on the list or mPosition, so it works even when the list is empty.
     */
    public void stopMp3(View view) {
        SoundPacket packet = new SoundPacket();
        packet.tag = "02";
        packet.mode = "00";
        packet.channel = 254;
        mWriter.sendPacket(mMac, packet,
                code -> {
                });
    }

    private void deleteMp3(Integer mp3Index) {
        // The track number is left-padded to three characters before "music.mp3", so every index
        // from 1 to 253 gives a number part of the same width.
        String mp3FileName = AppConstants.padLeft(3, String.valueOf(mp3Index)) + "music.mp3";
        byte[] arr = HexUtils.hexToBytes("04000000");
        // The command bytes from "04000000" are joined with the file name by
        // SignalParser.buildPayload. The write's result code is ignored; the outcome arrives only
        // as the notification handled in register.
        byte[] bytes = SignalParser.buildPayload(arr, mp3FileName.getBytes());
        mClient.write(mMac, BleUuids.vendorChar5, BleUuids.vendorChar6, bytes,
                code -> {
                });
    }

    /**
     * Sends a JSON-serialised MLVData in 20-byte packets. The first packet carries the version
     * text, then come packets for an MLVHead holding the data length and checksum, then packets
     * for the data itself, then a two-byte end marker.
     */
    private void writeMlvVer() {
        Logger3.info("写入音乐库版本信息");
        MLVData mlvData = new MLVData();
        Gson gson = JsonParser.gson;
        String ver = gson.toJson(mlvData);
        Logger3.debug(ver);
        // Creates the shared PacketQueue lazily with double-checked locking, so concurrent callers
        // end up with one instance.
        if (PacketQueue.instance == null) {
            synchronized (PacketQueue.class) {
                if (PacketQueue.instance == null) {
                    PacketQueue.instance = new PacketQueue();
                }
            }
        }
        PacketQueue queue = PacketQueue.instance;
        TextPayload payload = new TextPayload(ver);
        // With no MAC nothing is queued and nothing is sent.
        if (TextUtils.isEmpty(mMac)) {
            Logger3.error("writeMlvVer: 无效mac");
        } else {
            byte[] data = payload.toBytes();
            LinkedList<byte[]> packets = new LinkedList<>();
            // If the payload yields no bytes, the queue still receives a list, left empty, and
            // sendNext still runs.
            if (data != null) {
                // The version payload is copied into a zeroed 20-byte buffer. A shorter payload
                // leaves trailing zeros, and one over 20 bytes makes arraycopy throw.
                byte[] first = new byte[20];
                byte[] version = SignalParser.buildPayload(HexUtils.hexToBytes("01000000"), "1.0.1_4".getBytes());
                Logger3.info("写入第一包".concat(new String(version)));
                System.arraycopy(version, 0, first, 0, version.length);
                packets.offer(first);
                byte[] head = gson.toJson(new MLVHead(data.length, ChecksumUtils.checksum(data))).getBytes();
                // Each 20-byte packet: "0100" + 2-byte sequence number, then up to 16 payload bytes
                int index = 1;
                int headOffset = 0;
                // Worked example: a 40-byte header gives packets carrying 16, 16 and 8 bytes,
                // numbered 1, 2 and 3, and the data packets continue from 4. Unused bytes in the
                // last packet stay zero.
                do {
                    int remain = head.length - headOffset;
                    byte[] rest = new byte[remain];
                    System.arraycopy(head, headOffset, rest, 0, head.length - headOffset);
                    byte[] packet;
                    if (remain <= 16) {
                        packet = new byte[20];
                        // Integer.toString(index, 16) writes the sequence number in hex, so 10
                        // becomes "a". It is padded to four characters and put after "0100" before
                        // decoding to bytes.
                        byte[] prefix = HexUtils.hexToBytes("0100" + AppConstants.padLeft(4, Integer.toString(index, 16)));
                        System.arraycopy(prefix, 0, packet, 0, prefix.length);
                        System.arraycopy(rest, 0, packet, 4, remain);
                        headOffset += remain;
                    } else {
                        packet = new byte[20];
                        byte[] prefix = HexUtils.hexToBytes("0100" + AppConstants.padLeft(4, Integer.toString(index, 16)));
                        System.arraycopy(prefix, 0, packet, 0, prefix.length);
                        System.arraycopy(head, headOffset, packet, 4, 16);
                        headOffset += 16;
                    }
                    index++;
                    packets.offer(packet);
                } while (headOffset < head.length);
                int dataOffset = 0;
                // Runs at least once, so an empty data array still yields one packet holding only
                // the prefix.
                do {
                    int remain = data.length - dataOffset;
                    byte[] rest = new byte[remain];
                    System.arraycopy(data, dataOffset, rest, 0, data.length - dataOffset);
                    byte[] packet;
                    if (remain <= 16) {
                        packet = new byte[20];
                        byte[] prefix = HexUtils.hexToBytes("0100" + AppConstants.padLeft(4, Integer.toString(index, 16)));
                        System.arraycopy(prefix, 0, packet, 0, prefix.length);
                        System.arraycopy(rest, 0, packet, 4, remain);
                        dataOffset += remain;
                    } else {
                        packet = new byte[20];
                        byte[] prefix = HexUtils.hexToBytes("0100" + AppConstants.padLeft(4, Integer.toString(index, 16)));
                        System.arraycopy(prefix, 0, packet, 0, prefix.length);
                        System.arraycopy(data, dataOffset, packet, 4, 16);
                        dataOffset += 16;
                        // Here the index advances only after a full chunk. The final chunk takes
                        // the current index and ends the loop, so numbering runs on without a gap
                        // from the header packets.
                        index++;
                    }
                    packets.offer(packet);
                } while (dataOffset < data.length);
                // Two-byte end marker queued after the last data packet.
                packets.offer(HexUtils.hexToBytes("0102"));
            }
            // Replaces whatever the queue had pending with this list before sendNext starts
            // sending. The completion callback only logs.
            queue.pending = packets;
            queue.sendNext(mMac, payload, () -> Logger3.info("写入音乐库版本信息完成"));
        }
    }

    /**
     * The track list's adapter; the row listeners (Mp3ItemClickListener, SwipeDeleteListener) reach
     * the fragment through it.
     */
    public static class Mp3ItemAdapter extends FragmentHolder<Integer> {
        public final Mp3ControlFragment fragment;

        public Mp3ItemAdapter(Mp3ControlFragment fragment, List<Integer> data) {
            // Uses the fragment's _mActivity as the adapter's context together with the single-row
            // layout.
            super(R.layout.item_view_mp3_index, fragment._mActivity, data);
            this.fragment = fragment;
        }
    }

    /** The result of a write whose outcome the screen does not use. */
    public static final class Holder {
        public static int value;
    }

    // Bridges of the click and write-result routers (app.listeners) and the row listeners.
    public static void onPlayClick(Mp3ControlFragment fragment, View view) {
        fragment.playMp3(view);
    }

    public static void onStopClick(Mp3ControlFragment fragment, View view) {
        fragment.stopMp3(view);
    }

    public static void setPosition(Mp3ControlFragment fragment, int position) {
        // No bounds check here; playMp3 clamps the value when it plays.
        fragment.mPosition = position;
    }

    public static String getMac(Mp3ControlFragment fragment) {
        return fragment.mMac;
    }

    public static void removeMp3(Mp3ControlFragment fragment, Integer mp3Index) {
        // Only sends the delete command; the list and its rows are not changed here.
        fragment.deleteMp3(mp3Index);
    }

    public static FragmentHolder<Integer> getAdapter(Mp3ControlFragment fragment) {
        return fragment.mAdapter;
    }

    // The write results below are ignored, as the screen's own writes ignore them.
    public static void deleteMp3Callback(int code) {
    }

    public static void unRegisterCallback(int code) {
    }

    public static void setListenerItemCallback(int code) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mp3_control;
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Splits the text on commas. A part with a tilde becomes every number from the smallest to the
     * largest of its tilde-separated numbers, and a plain part becomes that one number. Numbers
     * above 253 are cut to 253, and parts that fail to parse (-1) or are not positive are dropped.
     * A HashSet removes duplicates and the result is sorted ascending, so "9~7,3,300" gives 3, 7,
     * 8, 9 and 253.
     */
    private List<Integer> getData(String text) {
        String[] split;
        HashSet<Integer> set = new HashSet<>();
        for (String str : text.split(",")) {
            if (str.contains("~")) {
                split = str.split("~");
                int max = 0;
                // min starts from the first number and is lowered by any smaller one, so the
                // reversed range "9~7" still counts up from 7. "1~5~2" covers 1 to 5.
                int min = CompetitionValidator.parseIntOrDefault(-1, split[0]);
                for (String s : split) {
                    int parseIntOrDefault = CompetitionValidator.parseIntOrDefault(-1, s);
                    if (max < parseIntOrDefault) {
                        max = parseIntOrDefault;
                    }
                    if (min > parseIntOrDefault) {
                        min = parseIntOrDefault;
                    }
                }
                if (max > 0) {
                    // Only max is capped, so a range lying wholly above 253, such as "300~400",
                    // leaves min above max and adds nothing.
                    if (max > 253) {
                        max = 253;
                    }
                    while (min <= max) {
                        set.add(min);
                        min++;
                    }
                }
            } else {
                int parseIntOrDefault2 = CompetitionValidator.parseIntOrDefault(-1, str);
                // A part that fails to parse gives -1 and is skipped, while "500" alone is stored
                // as 253.
                if (parseIntOrDefault2 > 0) {
                    if (parseIntOrDefault2 > 253) {
                        parseIntOrDefault2 = 253;
                    }
                    set.add(parseIntOrDefault2);
                }
            }
        }
        List<Integer> mp3s = new ArrayList<>(set);
        Collections.sort(mp3s);
        return mp3s;
    }
}
