/*
 * Prepares the lights for a program round and starts it. When the screen registers, it wakes all
 * hosts and sends the same custom pattern to every ROX that App collects. The start button sends
 * one fixed packet to each host, opens the scan page and finishes this screen. Back always resets
 * the writer to its default mode. If App's ready flag is set, back clears it and opens
 * MainActivity; otherwise it falls through to the base back handling.
 */
package com.obdadex.roxs2.activity.game.challenge;

import app.callback2.CommandCallback;

import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;

import app.listener.ViewClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.challenge.Exercise;

import java.util.List;

public class ExerciseScanToStartPlaceRoxsActivity extends BaseBleActivity {

    private Button mBtnStartRound;
    /**
     * Built in the constructor and reacts only to the rlStartRound id. It is attached in
     * setListener, so initView must already have found the button.
     */
    private final ViewClickListener mClickListener;

    public ExerciseScanToStartPlaceRoxsActivity() {
        mClickListener = new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (v.getId() == R.id.rlStartRound)
                {
                    startRound();
                }
            }
        };
    }

    /**
     * Sends the start command to every host, then opens the scan page.
     */
    private void startRound() {
        // 遍历所有Host
        for (HostRoxs hostRoxs : mNRF24Writer.hosts) {
            // A new ChannelData and packet are built on each pass, so no two writes share a packet
            // object. Every host gets the same field values and its own CommandCallback(3).
            ChannelData channelData = new ChannelData(255, "0c");
            SignedAuthPacket packet = new SignedAuthPacket();
            packet.head = "09";
            packet.body = "00";
            packet.tail = "010100000000FF";
            packet.key = channelData;
            mNRF24Writer.writePacket(hostRoxs.mac, packet, new CommandCallback(3));
        }

        // Finishing after the start removes this screen from the back stack, so backing out of the
        // scan page does not return here.
        startActivity(new Intent(this, ExerciseScanActivity.class));
        finish();
    }

    @Override
    public void back() {
        // The default mode is sent before the branch, so both back paths reset it.
        mNRF24Writer.sendModeDefault();

        App instance = App.instance;
        // The ready flag works only once: clearing it here means the next back takes the super
        // path.
        if (instance.ready) {
            instance.ready = false;
            startActivity(new Intent(this, MainActivity.class));
        } else {
            super.back();
        }
    }

    @Override
    public void doAction() {
        super.doAction();

        App instance = App.instance;
        Exercise ex = instance.exercise;
        // A missing exercise passes a null uid rather than skipping the load.
        instance.loadClubAthletes(ex != null ? ex.uid : null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_scan_exercise_after;
    }

    @Override
    public String getPageName() {
        return "Place Your ROX";
    }

    @Override
    public String getPageSimpleName() {
        return "Ready To Play Program";
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mBtnStartRound = findViewById(R.id.rlStartRound);

        View rlBack = findViewById(R.id.rlBack);
        addBackListener(rlBack);
    }

    @Override
    public void onBackPressedSupport() {
        back();
    }

    @Override
    public void register() {
        super.register();

        // 唤醒 Hosts
        mNRF24Writer.setAllHostsModeOn();

        // Hosts are woken before the subs get their pattern. Each collected sub receives the same
        // "FFFFFF" pattern, one call per sub.
        List<SubRoxs> subRoxs = App.instance.collectSubRoxs();
        for (int i = 0, len = subRoxs.size(); i < len; i++) {
            SubRoxs subRox = subRoxs.get(i);
            mNRF24Writer.setSubCustomPattern("FFFFFF", subRox);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnStartRound.setOnClickListener(mClickListener);
    }

}
