/*
 * Setup screen shown before a target practice round. On register it switches all hosts on and
 * lights each group's ROX in its color, and it shows the preset title when one exists. Start round
 * resets statistics, stops the hosts, opens the game activity and closes this screen. Cancel, back
 * and the back press each call stopAllHosts before leaving.
 */
package com.obdadex.roxs2.activity.game.targetpractice;

import app.stats.StatisticsUtil;
import app.icon.RoxsTypeLabels;
import app.listener.ViewClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.targetpractice.TargetPractice;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;

import java.util.List;

public class TargetPracticePlaceRoxsActivity extends BaseBleActivity {
    private Button mBtnCancel;
    private Button mBtnStartRound;
    private TargetPractice mTargetPractice;

    /**
     * Gives the click listener a way to run the private startRound.
     */
    public static void startRoundFromClick(TargetPracticePlaceRoxsActivity activity) {
        activity.startRound();
    }

    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public final void onViewClick(View view) {
            // One listener serves both buttons; any id other than cancel or start round is
            // ignored.
            int id = view.getId();
            TargetPracticePlaceRoxsActivity activity = TargetPracticePlaceRoxsActivity.this;
            if (id != R.id.btn_cancel) {
                if (id == R.id.btn_start_round) {
                    startRoundFromClick(activity);
                }
            } else {
                activity.mNRF24Writer.stopAllHosts();
                activity.finish();
            }
        }
    };

    // Lights every ROX of each group in that group's color.
    private void lightUpAllRoxs() {
        for (TargetPracticeGameGroup group : (List<TargetPracticeGameGroup>) App.instance.game.getGameGroups()) {
            for (SubRoxs roxs : group.subRoxsList) {
                // The group's groupId indexes RoxsTypeLabels.colors, so every groupId must fall
                // within that array's range.
                mNRF24Writer.setSubCustomPattern(RoxsTypeLabels.colors[group.groupId], roxs);
            }
        }
    }

    private void startRound() {
        // Statistics are cleared and the hosts stopped before the game activity opens. finish then
        // removes this screen, so going back from the game does not return here.
        StatisticsUtil.reset();
        mNRF24Writer.stopAllHosts();
        startActivity(new Intent(this, GameTargetPracticeActivity.class));
        finish();
    }

    @Override
    public void back() {
        mNRF24Writer.stopAllHosts();
        super.back();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_place_your_roxs;
    }

    @Override
    public String getPageName() {
        // Joins the game's name string resource with a fixed suffix.
        return getString(App.instance.game.getName()) + " – Place Your ROX";
    }

    @Override
    public String getPageSimpleName() {
        return "Ready To Play Program";
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tvPresetsTitle = findViewById(R.id.tv_presets_title);
        mBtnStartRound = findViewById(R.id.btn_start_round);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mTargetPractice = (TargetPractice) App.instance.game.getGameModel();
        String presetTitle = mTargetPractice.presetTitle;
        // The title view is made visible only when a preset title exists; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(presetTitle)) {
            tvPresetsTitle.setVisibility(View.VISIBLE);
            tvPresetsTitle.setText(presetTitle);
        }
    }

    @Override
    public void onBackPressedSupport() {
        mNRF24Writer.stopAllHosts();
        super.onBackPressedSupport();
    }

    @Override
    public void register() {
        super.register();
        // Hosts are switched into mode before the lightRoxs calls made in lightUpAllRoxs.
        mNRF24Writer.setAllHostsModeOn();
        lightUpAllRoxs();
    }

    @Override
    public void setListener() {
        super.setListener();
        // The buttons come from initView; if setListener ran first, these fields would still be
        // null.
        mBtnStartRound.setOnClickListener(mClickListener);
        mBtnCancel.setOnClickListener(mClickListener);
    }
}
