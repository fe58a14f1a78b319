/*
 * Lets the user run the current drill either on all available ROX or on the configured ROX groups,
 * and shows how many units each choice offers. Both choices refresh their counts, then start a
 * GameLauncher with the app's current game, the video from the intent and a true or false flag. A
 * successful launch and a received OnOrderMatchRoxSaved event both lead to nextPage, which picks
 * the next setup screen by game id. The device and group lists are shared application objects read
 * through App.instance, and the activity subscribes to EventBus only between register and
 * unRegister.
 */
package com.obdadex.roxs2.activity.video;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.brightness.GameLauncher;


import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.icon.ImageResolver;
import app.layout2.SequenceViewHelper;
import app.util3.RoxsUtils;
import decoration.GridSpacingDecoration;


import app.listener.ViewClickListener;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.ballpassing.BallPassingCustomSetupActivity;
import com.obdadex.roxs2.activity.game.shooter.ShooterCustomSetupActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.model.event.OnOrderMatchRoxSaved;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.video.VideoItem;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChooseGroupDrillActivity extends BaseContentActivity {
    private ImageView mImgBack, mImgAllRox, mImgAllRoxCount;
    private TextView mTvTitle, mTvAllRoxCount, mTvUseAllRox, mTvUseGroups;
    private ConstraintLayout mConsAllRox, mConsGroups;
    private RecyclerView mRvGroups;

    /**
     * These two constants are not read anywhere in this class; the choice is made by which view
     * was clicked.
     */
    private static final int TYPE_ALL_ROX = 1, TYPE_GROUPS = 2;

    /**
     * Both tappable sections share this listener and are told apart by view id; clicks from any
     * other id fall through the switch and do nothing.
     */
    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.cons_all_rox -> onAllRoxSelected();
                case R.id.cons_groups -> onGroupsSelected();
            }
        }
    };

    private void onAllRoxSelected() {
        useAllRox();
    }

    private void onGroupsSelected() {
        useGroups();
    }

    private void useAllRox() {
        setAllRox();
        // The fourth argument is true here and false in useGroups, and it is the only difference
        // between the two launches.
        final var launcher = new GameLauncher(this, mGame, mVideo, true);
        launcher.listener = onPrepareRoxListener;
        // A successful start leads to nextPage, and a failure shows its message in a dialog.
        launcher.start();
    }

    /**
     * Fills the all-ROX count label from the shared device list at the moment of the call, so it
     * is recomputed before each launch as well as at first display. For example, 5 ROX and 2
     * readers show "5+2", while 5 ROX and no readers show just "5".
     */
    private void setAllRox() {
        var hostRoxs = RoxsUtils.countAvailableRoxsExcludeRfid(mHostRoxsList);
        var readerCount = RoxsUtils.countAvailableReaders(mHostRoxsList);
        var warn = "";
        if (readerCount > 0) {
            warn = hostRoxs + "+" + readerCount;
        } else {
            warn = String.valueOf(hostRoxs);
        }
        mTvAllRoxCount.setText(warn);
    }

    private void useGroups() {
        setGroups();
        final var launcher = new GameLauncher(this, mGame, mVideo, false);
        launcher.listener = onPrepareRoxListener;
        launcher.start();
    }

    /**
     * Holds the same list object as App.instance.hostRoxsList, so the counts follow whatever that
     * list contains when setAllRox runs.
     */
    private final List<HostRoxs> mHostRoxsList = App.instance.hostRoxsList;

    @SuppressLint("NotifyDataSetChanged")
    public void setGroups() {
        // Clears and refills mData instead of replacing it, because the adapter was built over
        // that list object and would keep showing the old one if mData were reassigned.
        mData.clear();
        mData.addAll(mRoxsGroups);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same shared object as App.instance.roxsGroups; setGroups copies its current entries into
     * mData.
     */
    private final List<RoxsGroup> mRoxsGroups = App.instance.roxsGroups;
    private BaseQuickAdapter<RoxsGroup, BaseViewHolder> mAdapter;

    private final GameLauncher.LaunchCallback onPrepareRoxListener = new GameLauncher.LaunchCallback() {
        @Override
        public void onSuccess() {
            onRoxPrepared();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            ChooseGroupDrillActivity.this.showPrepareError(errorMsg);
        }
    };

    private void onRoxPrepared() {
        nextPage();
    }

    private Game mGame;
    private List<RoxsGroup> mData;
    private VideoItem mVideo;

    public static void start(Context context, VideoItem video) {
        var intent = new Intent(context, ChooseGroupDrillActivity.class);
        intent.putExtra("video", video);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_choose_group_drill;
    }

    @Override
    public void initData() {
        super.initData();
        mGame = App.instance.game;
        mData = new ArrayList<>();
        // The extra is read with the same "video" key that start writes; if the extra is missing,
        // mVideo stays null and is passed to GameLauncher as null.
        mVideo = (VideoItem) getIntent().getSerializableExtra("video");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mImgBack = findViewById(R.id.img_back);
        mTvTitle = findViewById(R.id.tv_title);
        mConsAllRox = findViewById(R.id.cons_all_rox);
        mImgAllRox = findViewById(R.id.img_all_rox);
        mImgAllRoxCount = findViewById(R.id.img_all_rox_count);
        mTvAllRoxCount = findViewById(R.id.tv_all_rox_count);
        mTvUseAllRox = findViewById(R.id.tv_use_all_rox);
        mConsGroups = findViewById(R.id.cons_groups);
        mRvGroups = findViewById(R.id.rv_groups);
        mTvUseGroups = findViewById(R.id.tv_use_groups);

        initRv();

        setAllRox();
        setGroups();
    }

    /**
     * mAdapter must already be built by initAdapter when this runs; otherwise the grid is given a
     * null adapter and shows nothing.
     */
    private void initRv() {
        SequenceViewHelper.configureRecyclerView(mRvGroups, true);
        mRvGroups.addItemDecoration(new GridSpacingDecoration(this, 10f));
        // Two columns, with GridSpacingDecoration given 10 as the spacing value between cells.
        mRvGroups.setLayoutManager(new GridLayoutManager(this, 2));
        mRvGroups.setAdapter(mAdapter);
    }

    @Override
    public String getPageName() {
        // For example, a game whose name resource reads "Shooter" gives "Shooter – ROX Selection
        // Setup".
        return getString(mGame.getName()) + " – ROX Selection Setup";
    }

    @Override
    public String getPageSimpleName() {
        return "Program Setup";
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mAdapter = new BaseQuickAdapter<>(R.layout.item_step_option_expandable, mData) {
            @Override
            protected void convert(BaseViewHolder helper, RoxsGroup item) {
                var hostRoxs = 0;
                var readerCount = 0;
                // A group with a null subRoxsList shows "0" instead of calling the count methods.
                if (item.subRoxsList != null) {
                    hostRoxs = item.getAvailableRoxsCountExcludeRfid();
                    readerCount = item.getAvailableReaderCount();
                }
                var warn = "";
                // Same format as the all-ROX label, so a group with 3 ROX and 1 reader shows
                // "3+1".
                if (readerCount > 0) {
                    warn = hostRoxs + "+" + readerCount;
                } else {
                    warn = String.valueOf(hostRoxs);
                }
                // The icon, the count label and the formatted name are all chosen from the group's
                // groupId.
                helper.setImageResource(R.id.img, ImageResolver.getGroupIconRes(item.groupId))
                        .setText(R.id.tv_rox_count, warn)
                        .setText(R.id.tv_name, getString(R.string.format_group, item.groupId)
                        );
            }
        };
    }

    @Override
    public void setListener() {
        super.setListener();
        addBackListener(mImgBack);
        mConsAllRox.setOnClickListener(mClickListener);
        mConsGroups.setOnClickListener(mClickListener);
    }

    @Override
    public void register() {
        super.register();
        // Must be paired with unRegister so the subscriber below stops receiving events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
    }

    private void showPrepareError(String errorMsg) {
        popupDialog(errorMsg);
    }

    private void popupDialog(String warn) {
        var mBuilder = new PromptDialog.Builder(this);
        mBuilder.setMessage(warn);
        // Uses button colour style 1 of PromptDialog.
        mBuilder.setButtonColor(1);
        final var promptDialog = (PromptDialog) mBuilder.create();
        promptDialog.setPositiveButton(getString(R.string.lp_ok),
                v -> dismissPromptDialog(promptDialog, v));
        promptDialog.show(getSupportFragmentManager());
    }

    /**
     * The clicked view is not used; the dialog is dismissed with state loss allowed, so dismissing
     * after the activity has saved its state does not throw.
     */
    public static void dismissPromptDialog(PromptDialog promptDialog, View v) {
        promptDialog.dismissAllowingStateLoss();
    }

    /**
     * Priority 999 puts this subscriber ahead of lower-priority subscribers in the posting thread,
     * and cancelling delivery keeps them from receiving the event at all.
     */
    @Subscribe(priority = 999)
    public void onOrderMatchRoxSaved(OnOrderMatchRoxSaved event) {
        EventBus.getDefault().cancelEventDelivery(event);
        nextPage();
    }

    private void nextPage() {
        // Id 36 opens the ball-passing setup, ids 37 and 39 both open the shooter setup, and every
        // other id opens the activity class the game itself returns, such as id 40 going to
        // mGame.getChooseGroupTargetActivity().
        switch (mGame.getId()) {
            case 36:
                // 进行ball 自定义设置
                startActivity(new Intent(this, BallPassingCustomSetupActivity.class));
                break;
            case 37:
            case 39:
                startActivity(new Intent(this, ShooterCustomSetupActivity.class));
                break;
            default:
                startActivity(new Intent(this, mGame.getChooseGroupTargetActivity()));
                break;
        }
    }
}
