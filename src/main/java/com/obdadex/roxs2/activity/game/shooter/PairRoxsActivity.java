/*
 * Sets up shooter groups by letting the user tap ROXs to mark each one as goal or passer. Each tap
 * or window-range event finds the ROXs among the groups, moves it between its group's goal and
 * passer lists and sends the matching light and laser pattern. sendCmd re-sends the patterns for
 * every ROXs when the screen is ready and after a reset. Moving on checks that each group has
 * enough of both roles, calls the inherited stop() and opens ShooterCustomSetupActivity.
 */
package com.obdadex.roxs2.activity.game.shooter;

import app.icon.RoxsTypeLabels;

import app.util.AppHelper;

import app.listener.ViewClickListener;

import widget.GroupRowView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseNRF24SettingActivity;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.shooter.ShooterGameGroup;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.allen.library.SuperButton;

import java.util.ArrayList;
import java.util.List;

public class PairRoxsActivity extends BaseNRF24SettingActivity {

    private ImageView mImgInfo;
    private LinearLayout mLlRoxs;

    private SuperButton mBtnReset;
    private Button mBtnNextPage;

    private ArrayList<ShooterGameGroup> mGameGroups;

    private String mWindowMode;
    private int mLaserDistance;

    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.imgInfo:
                    popInfoDialog();
                    break;
                case R.id.btnNextPage:
                    nextPage();
                    break;
                case R.id.btnReset:
                    reset();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void back() {
        // Calls the inherited stop() before the base back handling, as nextPage does before
        // leaving.
        stop();
        super.back();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        back();
    }

    private void addROXsView() {
        // One row view per group, in group order, labelled by setGroup.
        for (ShooterGameGroup gameGroup : mGameGroups) {
            GroupRowView view = new GroupRowView(this);
            setGroup(view, gameGroup);
            mLlRoxs.addView(view);
        }
    }

    @Override
    public void readyToComplete() {
        super.readyToComplete();
        // Once the base setup is ready, every ROXs gets its role pattern, so earlier assignments
        // are shown again.
        sendCmd();
    }

    @Override
    public void initData() {
        super.initData();
        mGameGroups = (ArrayList<ShooterGameGroup>) mGame.getGameGroups();

        // When the "Normal_15" level counts as normal, window mode "10" is used with a laser
        // distance parsed from that level; otherwise mode "20" is sent and mLaserDistance keeps
        // its default 0.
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

        mImgInfo = (ImageView) findViewById(R.id.imgInfo);
        mLlRoxs = (LinearLayout) findViewById(R.id.llRoxs);
        mBtnReset = (SuperButton) findViewById(R.id.btnReset);
        mBtnNextPage = (Button) findViewById(R.id.btnNextPage);
        addBackListener(findViewById(R.id.btnBack));

        addROXsView();
    }

    @Override
    public String getPageName() {
        return "Shooter Use Groups Setup";
    }

    @Override
    public void onWindowRangeDetected(String hostMac, int index) {
        super.onWindowRangeDetected(hostMac, index);
        // Both detection paths end in onTapAfter, so a window-range hit toggles a ROXs just like a
        // tap.
        onTapAfter(hostMac, index);
    }

    @Override
    public void onTapNotify(String hostMac, int index) {
        super.onTapNotify(hostMac, index);
        onTapAfter(hostMac, index);
    }

    /**
     * Moves the tapped ROXs between the goal and passer lists of its group.
     */
    private void onTapAfter(String macApp, int indexApp) {
        for (ShooterGameGroup group : mGameGroups) {
            for (SubRoxs roxs : group.subRoxsList) {
                // A ROXs is matched by host MAC and index; the first match ends the search, so
                // only one ROXs changes per event.
                if (roxs.hostMac.equals(macApp) && roxs.index == indexApp) {
                    mNRF24Writer.sendSubFlashConfig(roxs);
                    List<SubRoxs> goalRoxsList = group.goalRoxs;
                    List<SubRoxs> passerRoxsList = group.passerRoxs;
                    List<String> goalRoxsMacList = group.goalRoxsMacList;
                    List<String> passerRoxsMacList = group.passerRoxsMacList;
                    boolean contains = goalRoxsList.contains(roxs);
                    String[] colors = RoxsTypeLabels.colors;
                    // The MAC lists are updated together with the ROXs lists so both stay in step;
                    // passers get the custom pattern and goals the plain pattern, both in the
                    // group's color taken from RoxsTypeLabels.colors by groupId.
                    if (contains) {
                        goalRoxsList.remove(roxs);
                        goalRoxsMacList.remove(roxs.mac);
                        passerRoxsList.add(roxs);
                        passerRoxsMacList.add(roxs.mac);
                        mNRF24Writer.setSubCustomPattern(colors[group.groupId], roxs);
                    } else if (passerRoxsList.contains(roxs)) {
                        passerRoxsList.remove(roxs);
                        passerRoxsMacList.remove(roxs.mac);
                        goalRoxsList.add(roxs);
                        goalRoxsMacList.add(roxs.mac);
                        mNRF24Writer.setSubPattern(colors[group.groupId], roxs);
                    }
                    // A ROXs in neither list is not moved but still receives the flash and laser
                    // commands.
                    mNRF24Writer.sendSubLaserPattern(roxs, mWindowMode, mLaserDistance);
                    return;
                }
            }
        }
    }

    public static void dismissDialog(PromptDialog dialog, View view) {
        // dismissAllowingStateLoss lets the dialog close even after the activity state has been
        // saved; the view argument is not used.
        dialog.dismissAllowingStateLoss();
    }


    public void nextPage() {
        // Game 37 needs at least two goal and two passer ROXs per group, other games one of each;
        // e.g. under game 37 a group with one goal and three passers shows the message and the
        // page stays.
        int goalMin = mGame.getId() == 37 ? 2 : 1;
        for (ShooterGameGroup group : mGameGroups) {
            List<SubRoxs> goalRoxsList = group.goalRoxs;
            List<SubRoxs> passerRoxsList = group.passerRoxs;
            if (goalRoxsList.size() < goalMin || passerRoxsList.size() < goalMin) {
                TopMessageHelper.show(getString(R.string.allocate_active_passive_roxs, goalMin));
                return;
            }
        }
        stop();
        startActivity(new Intent(this, ShooterCustomSetupActivity.class));
    }

    private void popInfoDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.args.putInt("message_id", R.string.shooter_target_roxs_info);
        PromptDialog promptDialog = (PromptDialog) builder.create();
        promptDialog.setPositiveButton(getString(R.string.i_know), view -> dismissDialog(promptDialog, view));
        promptDialog.show(getSupportFragmentManager());
    }

    private void reset() {
        for (ShooterGameGroup group : mGameGroups) {
            // After each group's own reset, all hosts are switched on and the patterns are sent
            // again for whatever lists remain.
            group.resetGroup();
        }
        mNRF24Writer.setAllHostsModeOn();
        sendCmd();
    }

    /**
     * Goal ROXs receive setSubPattern and passers setSubCustomPattern, the same split onTapAfter
     * uses, each followed by the current laser window settings.
     */
    private void sendCmd() {
        for (ShooterGameGroup gameGroup : mGameGroups) {
            List<SubRoxs> goalRoxsList = gameGroup.goalRoxs;
            List<SubRoxs> passerRoxsList = gameGroup.passerRoxs;
            for (SubRoxs roxs : goalRoxsList) {
                mNRF24Writer.setSubPattern(RoxsTypeLabels.colors[gameGroup.groupId], roxs);
                mNRF24Writer.sendSubLaserPattern(roxs, mWindowMode, mLaserDistance);
            }
            for (SubRoxs subRoxs1 : passerRoxsList) {
                mNRF24Writer.setSubCustomPattern(RoxsTypeLabels.colors[gameGroup.groupId], subRoxs1);
                mNRF24Writer.sendSubLaserPattern(subRoxs1, mWindowMode, mLaserDistance);
            }
        }
    }

    private void setGroup(GroupRowView view, ShooterGameGroup group) {
        // Group 0 gets the nature_group label; other groups are numbered by id, e.g. id 2 fills
        // group_num with 2.
        if (group.groupId == 0) {
            view.bind(group.groupId, group.subRoxsList.size(), getString(R.string.nature_group));
        } else {
            view.bind(group.groupId, group.subRoxsList.size(), getString(R.string.group_num, group.groupId));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_pair_roxs;
    }

    @Override
    public void setListener() {
        super.setListener();
        mImgInfo.setOnClickListener(onClickListener);
        mBtnReset.setOnClickListener(onClickListener);
        mBtnNextPage.setOnClickListener(onClickListener);
    }
}
