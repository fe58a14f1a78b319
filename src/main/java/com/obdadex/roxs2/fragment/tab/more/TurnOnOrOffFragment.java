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

import app.ble.CommandPacket;
import app.mivoro.PacketOptions;

import app.callback2.CommandCallback;

public class TurnOnOrOffFragment extends BaseBleFragment {
    private ImageButton mImgbBack;
    private AddSubtractViewDialog mAddSubtractViewOn;
    private AddSubtractViewDialog mAddSubtractViewOff;
    private Button mBtnDone;

    public static TurnOnOrOffFragment newInstance() {
        return new TurnOnOrOffFragment();
    }

    private void setRange() {
        mAddSubtractViewOn.min = 0;
        mAddSubtractViewOn.max = 60;
        mAddSubtractViewOn.step = 5;
        mAddSubtractViewOn.minStep = 5;
        mAddSubtractViewOn.setExtraText(getString(R.string.minute));
        mAddSubtractViewOn.setNumber(PrefsHolder.getInstance("").prefs.getInt("keep_on_time", 20));

        mAddSubtractViewOff.min = 15;
        mAddSubtractViewOff.max = 540;
        mAddSubtractViewOff.step = 15;
        mAddSubtractViewOff.minStep = 15;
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

        mBtnDone.setOnClickListener(v -> {
            RoxsCommander writer = mNRF24Writer;
            int offNumber = mAddSubtractViewOff.getNumber();
            PrefsHolder.getInstance("").putInt(offNumber, "auto_turn_off");
            // shutdown time is sent in 15-minute units
            int shutdownUnits = offNumber / 15;
            CodeLogger.logValue(shutdownUnits, "changeShutdownTime() called with: time = [", "]");
            for (HostRoxs roxs : (ArrayList<HostRoxs>) writer.hosts) {
                String mac = roxs.mac;
                String time = AppConstants.toHexString(2, String.valueOf(shutdownUnits));
                PacketOptions options = new PacketOptions(255, "0c");
                CommandPacket packet = new CommandPacket();
                packet.cmd = "07";
                packet.param = time;
                packet.value = "00";
                packet.options = options;
                writer.sendCommand(mac, packet, new CommandCallback(3));
            }

            RoxsCommander onWriter = mNRF24Writer;
            int onNumber = mAddSubtractViewOn.getNumber();
            PrefsHolder.getInstance("").putInt(onNumber, "keep_on_time");
            // keep-on time is sent in seconds
            int keepOnSeconds = onNumber * 60;
            CodeLogger.logValue(keepOnSeconds, "changeKeepOnTime() called with: time = [", "s]");
            for (HostRoxs roxs : (ArrayList<HostRoxs>) onWriter.hosts) {
                String mac = roxs.mac;
                String time = RoxsUtils.intToHex(keepOnSeconds, 4);
                PacketOptions options = new PacketOptions(255, "0c");
                CommandPacket packet = new CommandPacket();
                packet.cmd = "C5";
                packet.param = "01";
                packet.value = time;
                packet.options = options;
                onWriter.sendCommand(mac, packet, new CommandCallback(3));
            }
            pop();
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_turn_on_or_off;
    }
}
