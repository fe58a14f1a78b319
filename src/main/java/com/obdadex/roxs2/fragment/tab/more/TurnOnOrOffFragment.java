/*
 * Screen for two device timers, a keep-on time and an automatic turn-off time, both in minutes.
 * initView finds the two steppers and loads their last saved values from preferences. The done
 * button calls onDone, which saves both values, sends one packet per host to every host in
 * mNRF24Writer's list and then closes the screen.
 */
package com.obdadex.roxs2.fragment.tab.more;

import app.ble.RoxsCommander;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;

import java.util.ArrayList;

import app.prefs.PrefsHolder;

import logging.CodeLogger;

import app.util3.AppConstants;
import app.util3.RoxsUtils;

import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;

import app.callback2.CommandCallback;

public class TurnOnOrOffFragment extends BaseBleFragment {
    private ImageButton mImgbBack;
    private AddSubtractViewDialog mAddSubtractViewOn;
    private AddSubtractViewDialog mAddSubtractViewOff;
    private Button mBtnDone;

    public static TurnOnOrOffFragment newInstance() {
        return new TurnOnOrOffFragment();
    }

    /**
     * The off stepper moves in 15-minute steps to match the 15-minute units onDone sends.
     */
    private void setRange() {
        mAddSubtractViewOn.minValue = 0;
        mAddSubtractViewOn.buyMax = 60;
        mAddSubtractViewOn.step = 5;
        mAddSubtractViewOn.baseStep = 5;
        mAddSubtractViewOn.setExtraText(getString(R.string.minute));
        // Defaults of 20 and 45 minutes apply until onDone first saves a value.
        mAddSubtractViewOn.setNumber(PrefsHolder.getInstance("").prefs.getInt("keep_on_time", 20));

        mAddSubtractViewOff.minValue = 15;
        mAddSubtractViewOff.buyMax = 540;
        mAddSubtractViewOff.step = 15;
        mAddSubtractViewOff.baseStep = 15;
        mAddSubtractViewOff.setExtraText(getString(R.string.minute));
        mAddSubtractViewOff.setNumber(PrefsHolder.getInstance("").prefs.getInt("auto_turn_off", 45));
    }

    @Override
    public String getPageName() {
        return "Turn On / Off Options";
    }

    @Override
    public void initView(final View view, final Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mImgbBack = view.findViewById(R.id.imgb_back);
        mAddSubtractViewOn = view.findViewById(R.id.add_subtract_view_on);
        mAddSubtractViewOff = view.findViewById(R.id.add_subtract_view_off);
        mBtnDone = view.findViewById(R.id.btn_done);

        setRange();
    }

    @Override
    public void setListener() {
        super.setListener();
        super.addBackListener(mImgbBack);

        mBtnDone.setOnClickListener(v -> onDone());
    }

    /** The done button (also reached through ConfirmDismissListener): sends both times to every host. */
    public static void onDoneClick(TurnOnOrOffFragment fragment, View view) {
        fragment.onDone();
    }

    private void onDone() {
        RoxsCommander writer = mNRF24Writer;
        int offNumber = mAddSubtractViewOff.getNumber();
        // Saved before any write, so the preference changes even when no host is listed.
        PrefsHolder.getInstance("").putInt(offNumber, "auto_turn_off");
        // shutdown time is sent in 15-minute units
        int shutdownUnits = offNumber / 15;
        // Example: 45 minutes gives 3 units and 540 gives 36; integer division drops any
        // remainder, so 50 would also give 3.
        CodeLogger.logValue(shutdownUnits, "changeShutdownTime() called with: time = [", "]");
        // With an empty host list nothing is sent, but both values are still saved.
        for (HostRoxs roxs : (ArrayList<HostRoxs>) writer.hosts) {
            String mac = roxs.mac;
            String time = AppConstants.toHexString(2, String.valueOf(shutdownUnits));
            ChannelData options = new ChannelData(255, "0c");
            SignedAuthPacket packet = new SignedAuthPacket();
            packet.head = "07";
            // The shutdown packet carries its value in body, while the keep-on packet below
            // carries it in tail with a fixed body.
            packet.body = time;
            packet.tail = "00";
            packet.key = options;
            // Each host is addressed by its own MAC with a fresh packet and callback.
            writer.writePacket(mac, packet, new CommandCallback(3));
        }

        RoxsCommander onWriter = mNRF24Writer;
        int onNumber = mAddSubtractViewOn.getNumber();
        PrefsHolder.getInstance("").putInt(onNumber, "keep_on_time");
        // keep-on time is sent in seconds
        int keepOnSeconds = onNumber * 60;
        // Example: 20 minutes is sent as 1200 seconds.
        CodeLogger.logValue(keepOnSeconds, "changeKeepOnTime() called with: time = [", "s]");
        for (HostRoxs roxs : (ArrayList<HostRoxs>) onWriter.hosts) {
            String mac = roxs.mac;
            String time = RoxsUtils.intToHex(keepOnSeconds, 4);
            ChannelData options = new ChannelData(255, "0c");
            SignedAuthPacket packet = new SignedAuthPacket();
            packet.head = "C5";
            packet.body = "01";
            packet.tail = time;
            packet.key = options;
            onWriter.writePacket(mac, packet, new CommandCallback(3));
        }
        // The screen closes right after the writes are requested; their results are handled by the
        // CommandCallback objects.
        pop();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_turn_on_or_off;
    }
}
