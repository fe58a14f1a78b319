/*
 * Lets the player pair sub-ROXs into gates by tapping them, one row view per game group. Taps and
 * window-range detections both go to onTapAfter. It lights the sub green and collects it in the
 * group's temporary list, and once two subs are collected they form a Gates that is taken out of
 * the remaining list. reset and readyToComplete resend colors and laser patterns to the unpaired
 * subs through sendCmd. nextPage makes every leftover sub a gate of its own before opening the
 * custom setup screen.
 */
package com.obdadex.roxs2.activity.game.ballpassing;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseNRF24SettingActivity;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Gates;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.allen.library.SuperButton;

import app.util.AppHelper;
import app.icon.RoxsTypeLabels;
import app.listener.ViewClickListener;
import widget.GroupRowView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGatesActivity extends BaseNRF24SettingActivity {
    private LinearLayout mLlRoxs;
    private ArrayList<BallPassingGameGroup> mGameGroups;
    private ImageView mImgInfo;
    private SuperButton mBtnReset;
    private Button mBtnNextPage;

    /**
     * Keyed by groupId so setGroup can find a group's row; it is filled in addROXsView, and until
     * then setGroup finds no view and does nothing.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, GroupRowView> mRoxsViewMap = new HashMap<>();

    /**
     * Both are passed to every sendSubLaserPattern call; mLaserDistance is only assigned when the
     * level check in initData passes, otherwise it keeps the int default 0.
     */
    private String mWindowMode;
    private int mLaserDistance;

    /**
     * Puts each row in the map before calling setGroup so the bind finds it, then appends it to
     * the layout; needs mGameGroups from initData and mLlRoxs from initView.
     */
    private void addROXsView() {
        for (BallPassingGameGroup group : mGameGroups) {
            GroupRowView view = new GroupRowView(this);
            mRoxsViewMap.put(group.groupId, view);
            setGroup(group);
            mLlRoxs.addView(view);
        }
    }

    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.img_info:
                    popInfoDialog();
                    break;
                case R.id.btn_reset:
                    reset();
                    break;
                case R.id.btn_next_page:
                    nextPage();
                    break;
            }
        }
    };

    @Override
    public String getPageName() {
        return "Create Gates";
    }

    @Override
    public void initData() {
        super.initData();
        mGameGroups = (ArrayList<BallPassingGameGroup>) mGame.getGameGroups();

        if (AppHelper.isNormalLevel("Normal_15")) {
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel("Normal_15");
        } else {
            mWindowMode = "20";
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mImgInfo = findViewById(R.id.img_info);
        mLlRoxs = findViewById(R.id.ll_roxs);
        mBtnReset = findViewById(R.id.btn_reset);
        mBtnNextPage = findViewById(R.id.btn_next_page);
        addBackListener(findViewById(R.id.img_back));
        addROXsView();
    }

    @Override
    public void setListener() {
        super.setListener();
        mImgInfo.setOnClickListener(onClickListener);
        mBtnReset.setOnClickListener(onClickListener);
        mBtnNextPage.setOnClickListener(onClickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ball_passing_create_gates;
    }

    /**
     * Matches on both host MAC and index across all groups and stops at the first match. Example:
     * tapping A gives temp [A] and lights A green; tapping B gives [A, B], which becomes a gate,
     * is removed from remaining and empties temp. A repeat tap on A while it is still in temp is
     * ignored, and once A has left remaining every later tap on it is ignored too.
     */
    private void onTapAfter(String macAddress, int subIndex) {
        for (BallPassingGameGroup group : mGameGroups) {
            for (SubRoxs subRoxs : group.subRoxsList) {
                if (subRoxs.hostMac.equals(macAddress) && subRoxs.index == subIndex) {
                    List<SubRoxs> selectedSubRoxsList = group.tempSubRoxsList;
                    if (!group.remainingSubRoxsList.contains(subRoxs) || selectedSubRoxsList.contains(subRoxs)) {
                        return;
                    }
                    mNRF24Writer.setSubGreenBright(subRoxs);

                    selectedSubRoxsList.add(subRoxs);

                    if (selectedSubRoxsList.size() == 2) {
                        //组成一组新的Gates
                        Gates gates = new Gates();
                        gates.roxs.addAll(selectedSubRoxsList);
                        group.addGates(gates);
                        group.remainingSubRoxsList.removeAll(selectedSubRoxsList);
                        selectedSubRoxsList.clear();
                    }

                    setGroup(group);

                    return;
                }
            }
        }
    }

    /**
     * Physical taps and window-range detections feed the same pairing logic, each after the base
     * handling.
     */
    @Override
    public void onTapNotify(String macAddress, int subIndex) {
        super.onTapNotify(macAddress, subIndex);
        onTapAfter(macAddress, subIndex);
    }

    @Override
    public void onWindowRangeDetected(String macAddress, int subIndex) {
        super.onWindowRangeDetected(macAddress, subIndex);
        onTapAfter(macAddress, subIndex);
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        back();
    }

    /**
     * Stops before the base back handling; onBackPressedSupport also routes through here.
     */
    @Override
    public void back() {
        stop();
        super.back();
    }

    @Override
    public void readyToComplete() {
        super.readyToComplete();
        sendCmd();
    }

    private void popInfoDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(CreateGatesActivity.this);
        builder.args.putInt("message_id", R.string.ball_passing_create_gates_info);

        PromptDialog promptDialog = (PromptDialog) builder.create();
        promptDialog.setPositiveButton(getString(R.string.close), view -> promptDialog.dismissAllowingStateLoss());
        promptDialog.show(getSupportFragmentManager());
    }

    /**
     * Clears every group's gates and refreshes its row, switches all hosts on, then sends patterns
     * to whatever is left in each group's remaining list.
     */
    private void reset() {
        for (BallPassingGameGroup group : mGameGroups) {
            group.clearGates();
            setGroup(group);
        }
        mNRF24Writer.setAllHostsModeOn();
        sendCmd();
    }

    /**
     * Stops first, and fills every group's gates list and empties remaining before the custom
     * setup screen opens.
     */
    public void nextPage() {
        stop();

        // Every ROXs not paired yet becomes a gate of its own
        for (BallPassingGameGroup group : mGameGroups) {
            for (SubRoxs roxs : group.remainingSubRoxsList) {
                Gates gates = new Gates();
                gates.roxs.add(roxs);
                group.addGates(gates);
            }
            group.remainingSubRoxsList.clear();
        }
        Intent intent = new Intent(this, BallPassingCustomSetupActivity.class);
        startActivity(intent);
    }

    /**
     * First removes from remaining any sub already held by one of the group's gates, so paired
     * subs get no pattern. Each sub still left gets its group's color, looked up by groupId, and
     * the laser pattern chosen in initData.
     */
    private void sendCmd() {
        for (BallPassingGameGroup group : mGameGroups) {
            for (Gates gates : group.gatesList) {
                group.remainingSubRoxsList.removeAll(gates.roxs);
            }
            for (SubRoxs subRoxs : group.remainingSubRoxsList) {
                mNRF24Writer.setSubCustomPattern(RoxsTypeLabels.colors[group.groupId], subRoxs);
                mNRF24Writer.sendSubLaserPattern(subRoxs, mWindowMode, mLaserDistance);
            }
        }
    }

    /**
     * The row count is subs minus gates: a group of 6 subs with 2 gates shows 4. Group 0 gets the
     * other label, and every other group gets the group label formatted with its id.
     */
    private void setGroup(BallPassingGameGroup group) {
        GroupRowView view = mRoxsViewMap.get(group.groupId);
        if (view != null) {
            if (group.groupId == 0) {
                view.bind(group.groupId, group.subRoxsList.size() - group.gatesList.size(), getString(R.string.other));
            } else {
                view.bind(group.groupId, group.subRoxsList.size() - group.gatesList.size(), getString(R.string.group, group.groupId));
            }
        }
    }
}
