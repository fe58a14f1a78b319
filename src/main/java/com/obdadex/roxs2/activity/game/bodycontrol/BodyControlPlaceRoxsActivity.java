/*
 * Screen shown before a body control round while players place their ROX. register switches on the
 * mode of all hosts, sends lighting commands for each game group and starts a tap hint animation
 * after 500 ms. Start resets statistics, turns all subs green unless the game id is 40, opens the
 * game's activity and closes this screen. Cancel, back and the system back key first return the
 * devices to default mode with sendModeDefault.
 */
package com.obdadex.roxs2.activity.game.bodycontrol;

import app.callback2.CommandCallback;
import app.mivoro.ChannelData;
import app.mivoro.LedPacket;
import app.stats.StatisticsUtil;


import app.listener.ViewClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;

public class BodyControlPlaceRoxsActivity extends BaseBleActivity {
    private final Game mGame = App.instance.game;
    private ImageView mImgMaskingTap;
    private Button mBtnStartRound;
    private Button mBtnCancel;

    /**
     * Shared by both buttons and routed by view id; any other id does nothing.
     */
    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.btn_start_round:
                    startRound();
                    break;
                case R.id.btn_cancel_round:
                    mNRF24Writer.sendModeDefault();
                    finish();
                    break;
            }
        }
    };

    /**
     * This back path and onBackPressedSupport both call sendModeDefault before leaving, so the
     * devices return to default mode however the screen is left.
     */
    @Override
    public void back() {
        mNRF24Writer.sendModeDefault();
        super.back();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_body_control_place_roxs;
    }

    @Override
    public String getPageSimpleName() {
        return "Ready To Play Program";
    }

    /**
     * Looks up the current game's name resource and appends " – Place Your ROX".
     */
    @Override
    public String getPageName() {
        int nameResId = App.instance.game.getName();
        String gameName = getString(nameResId);
        return gameName + " – Place Your ROX";
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        TextView tvPresetsTitle = findViewById(R.id.tv_presets_title);
        mImgMaskingTap = findViewById(R.id.img_masking_tap);
        mBtnStartRound = findViewById(R.id.btn_start_round);
        mBtnCancel = findViewById(R.id.btn_cancel_round);
        Game game = App.instance.game;
        String presetsTitle = game.getGameModel().presetTitle;
        // The title view is shown only for a non-empty preset title; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(presetsTitle)) {
            tvPresetsTitle.setVisibility(View.VISIBLE);
            tvPresetsTitle.setText(presetsTitle);
        }
    }

    @Override
    public void onBackPressedSupport() {
        mNRF24Writer.sendModeDefault();
        super.onBackPressedSupport();
    }

    @Override
    public void register() {
        super.register();
        // Hosts are switched on before any lighting command is sent to their subs.
        mNRF24Writer.setAllHostsModeOn();
        lightUpAllRoxs();
        setAnim();
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnStartRound.setOnClickListener(mClickListener);
        mBtnCancel.setOnClickListener(mClickListener);
    }

    public static void runMaskAnimation(BodyControlPlaceRoxsActivity activity) {
        activity.startMaskAnimation();
    }

    private void startMaskAnimation() {
        Animation maskingTapAnim = AnimationUtils.loadAnimation(this, R.anim.masking_tap);
        mImgMaskingTap.startAnimation(maskingTapAnim);
    }

    private void clearAnim() {
        mImgMaskingTap.clearAnimation();
    }

    /**
     * Starts after a 500 ms delay on the image's handler; unRegister clears the animation.
     */
    private void setAnim() {
        mImgMaskingTap.postDelayed(this::startMaskAnimation, 500);
    }

    private void lightUpAllRoxs() {
        for (GameGroup gameGroup : mGame.getGameGroups()) {
            sendCmd(gameGroup);
        }
    }

    /**
     * Only game id 35 sends anything, and for that id each group must be a BodyControlGameGroup or
     * the cast fails. Balance ROX get the "FF0000" custom pattern one at a time. Each tap ROX gets
     * its own LedPacket, written to its host MAC and addressed by a ChannelData built from the ROX
     * index and "06".
     */
    private void sendCmd(GameGroup gameGroup) {
        if (mGame.getId() == 35) {
            BodyControlGameGroup bodyControlGameGroup = (BodyControlGameGroup) gameGroup;
            for (SubRoxs roxs : bodyControlGameGroup.balanceRoxsList) {
                mNRF24Writer.setSubCustomPattern("FF0000", roxs);
            }
            for (SubRoxs roxs : bodyControlGameGroup.tapRoxsList) {
                String hostMac = roxs.hostMac;
                ChannelData channelData = new ChannelData(roxs.index, "06");
                LedPacket packet = new LedPacket();
                packet.mode = "02";
                packet.rgb = "FFFFFF";
                packet.freq = 5;
                packet.lightLevel = 100;
                packet.lightStart = 20;
                packet.lightEnd = 100;
                // 65535 is the largest unsigned 16-bit value.
                packet.time = 65535;
                packet.ledBehavior = "FF";
                packet.mp3Behavior = "FF";
                packet.level = "00";
                packet.subnetControl = channelData;
                // Each write gets a new CommandCallback(3) for its result.
                mNRF24Writer.writePacket(hostMac, packet, new CommandCallback(3));
            }
        }
    }

    private void startRound() {
        // Statistics are cleared before the game activity starts, so the round begins from zero.
        StatisticsUtil.reset();
        // Game 40 skips the green command and keeps its current lights.
        if (mGame.getId() != 40) {
            mNRF24Writer.setAllSubsGreen();
        }
        Intent intent = new Intent(this, mGame.getGameActivity());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back in the game does not
        // return here.
        finish();
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // Stops the masking animation when the screen unregisters.
        clearAnim();
    }
}
