/*
 * Lets the player choose which ROX the current game uses: all available ROX as one group, each
 * saved group with enough usable ROX, or an assignment-ordered set checked against stored
 * CardiocageAssign rows. Setup depends on order: initData must create mData and read the game's
 * minimum before initAdapter wraps mData, and initAdapter must run before initView, whose initRv
 * attaches the adapter. The host and group lists are the list objects App.instance held at
 * construction. Each choice ends in nextPage, which builds GameGroup instances by reflection,
 * stores them on the game and opens the game's target activity.
 */
package com.obdadex.roxs2.activity.game.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brightness.GameRegistry;
import app.icon.ImageResolver;
import app.layout2.SequenceViewHelper;
import app.bitmap.BitmapUtils;
import app.listener.ViewClickListener;
import app.log.Logger3;
import app.collection.CollectionUtils;
import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.db.CardiocageAssign;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.blankj.utilcode.util.ReflectUtils;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class ChooseGroupNewActivity extends BaseContentActivity {

    private ImageView mImgAllRox;
    private ImageView mImgAllRoxCount;
    private ImageView mImgBack;
    private ImageView mImgCardiocage;
    private ConstraintLayout mConsAllRox;
    private ConstraintLayout mConsCardiocage;
    private ConstraintLayout mConsGroups;
    private RecyclerView mRvGroups;
    private TextView mTvAllRoxCount;
    private TextView mTvGroupsHint;
    private TextView mTvTitle;
    private TextView mTvUseAllRox;
    private TextView mTvUseCardiocage;
    private TextView mTvUseGroups;

    /**
     * Handles taps on the three option tiles by view id. Its instance initializer sets the static
     * BitmapUtils.lastClickTime to 0 each time the listener is built.
     */
    private final ViewClickListener mClickListener;
    private BaseQuickAdapter<RoxsGroup, BaseViewHolder> mAdapter;
    private Game mGame;
    private List<RoxsGroup> mData;

    /**
     * The minimum number of available ROX, readers excluded, that the all-ROX option and each
     * listed group must reach. It is read from the game in initData.
     */
    private int minDeviceCount;
    /**
     * True only when stored assignments exist and every checked one matches the MAC of an
     * available ROX. It is set by initCognicage.
     */
    private boolean mApplyCognicage;
    /**
     * True when more than 21 assignments were stored. Only then does applyCognicage show its
     * one-time warning before continuing.
     */
    private boolean mSortMore;
    /**
     * These hold the references App.instance had when this activity was constructed, so later
     * edits to those same lists are seen here.
     */
    private final List<HostRoxs> mHostRoxsList;
    private final List<RoxsGroup> mRoxsGroups;

    /**
     * Choice codes passed to nextPage; any other value leaves the group list empty.
     */
    private static final int TYPE_ALL_ROX = 1;
    private static final int TYPE_GROUPS = 2;
    private static final int TYPE_COGNICAGE = 3;

    public ChooseGroupNewActivity() {
        App instance = App.instance;
        mHostRoxsList = instance.hostRoxsList;
        mRoxsGroups = instance.roxsGroups;

        mClickListener = new ViewClickListener() {
            {
                BitmapUtils.lastClickTime = 0L;
            }

            @SuppressLint("NonConstantResourceId")
            @Override
            public void onSingleClick(View v) {
                switch(v.getId()) {
                    case R.id.rlAllRox:
                        onAllRoxClicked(ChooseGroupNewActivity.this);
                        break;
                    case R.id.rlCardiocage:
                        onCognicageClicked(ChooseGroupNewActivity.this);
                        break;
                    case R.id.rlGroups:
                        onGroupsClicked(ChooseGroupNewActivity.this);
                        break;
                }
            }
        };
    }

    /**
     * Static routers called by the click listener; each one forwards to the matching instance
     * method.
     */
    public static void onAllRoxClicked(final ChooseGroupNewActivity ctx) {
        ctx.useAllRox();
    }

    public static void onGroupsClicked(final ChooseGroupNewActivity ctx) {
        ctx.useGroups();
    }

    public static void onCognicageClicked(final ChooseGroupNewActivity ctx) {
        ctx.applyCognicage();
    }

    private void applyCognicage() {
        // The warning shows only when more than 21 assignments exist and RoxsUtils still allows
        // the tip. Marking the tip as shown right after show() makes it appear once.
        if (mSortMore && RoxsUtils.shouldShowCognicageTips()) {
            PromptDialog.Builder builder = new PromptDialog.Builder(this);
            builder.setMessage2(getString(R.string.illuminator_use_warning));
            builder.setButtonColor(1);
            PromptDialog dialog = (PromptDialog) builder.build();

            dialog.setPositiveButton(getString(R.string.btn_ok), view -> onCognicagePromptConfirmed(dialog, view));

            // With cancel disabled, the only way out is OK, which always continues to the
            // assignment option.
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager());

            RoxsUtils.markCognicageTipShown();
        } else {
            nextPage(TYPE_COGNICAGE);
        }
    }

    private void useAllRox() {
        // The count is recomputed on every tap. With too few ROX the tap simply does nothing and
        // shows no message.
        if (setAllRox()) {
            nextPage(TYPE_ALL_ROX);
        }
    }

    private void useGroups() {
        // setGroups refills mData, so nextPage sees the current filtered list. When no group
        // reaches minDeviceCount, a prompt names that minimum.
        if (setGroups()) {
            nextPage(TYPE_GROUPS);
        } else {
            // 提示dialog
            String message = getString(R.string.no_group_no_enough_roxs, minDeviceCount);
            popupDialog(message);
        }
    }

    private void onCognicagePromptConfirmed(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
        nextPage(TYPE_COGNICAGE);
    }

    @SuppressLint("NotifyDataSetChanged")
    public boolean setGroups() {
        // mData is rebuilt in place because the adapter holds this same list. Example: with a
        // minimum of 3 and groups having 2, 3 and 5 available ROX, the last two are kept and the
        // method returns true.
        mData.clear();
        for (int i = 0, len = mRoxsGroups.size(); i < len; i++) {
            // 只保留可用ROX数不少于最小值的组
            RoxsGroup roxsGroup = mRoxsGroups.get(i);
            int count = roxsGroup.getAvailableRoxsCountExcludeRfid();
            if (count >= minDeviceCount) mData.add(roxsGroup);
        }

        mAdapter.notifyDataSetChanged();
        return mData.size() > 0;
    }

    /**
     * Gathers each host's available ROX, in host order, into a new list; the list is empty when
     * there are no hosts.
     */
    private ArrayList<SubRoxs> getSubRoxs() {
        ArrayList<SubRoxs> available = new ArrayList<>();
        for (HostRoxs hostRoxs : mHostRoxsList) {
            available.addAll(hostRoxs.getAvailableRoxsList());
        }
        return available;
    }

    @Override
    public String getPageName() {
        // mGame is set in initData, so this expects initData to have run first.
        return getString(mGame.getName()) + " – ROX Selection Setup";
    }

    @Override
    public String getPageSimpleName() {
        return "Program Setup";
    }

    private void initCognicage() {
        mApplyCognicage = false;
        mSortMore = false;
        // clearIfBelowLimit runs on the loaded rows before they are checked. An empty result
        // leaves both flags false.
        List<CardiocageAssign> availableAssigns = LitePal.findAll(CardiocageAssign.class);
        RoxsUtils.clearIfBelowLimit(availableAssigns);
        if (!CollectionUtils.isEmpty(availableAssigns)) {
            // Only the first 21 assignments take part in the MAC check. For example, 25 rows set
            // mSortMore and only rows 0 to 20 are checked.
            if (availableAssigns.size() > 21) {
                mSortMore = true;
                availableAssigns = availableAssigns.subList(0, 21);
            }

            ArrayList<SubRoxs> availableRoxsList = getSubRoxs();
            for (CardiocageAssign assign : availableAssigns) {
                // A single assignment whose MAC matches no available ROX makes the option
                // unavailable and stops the check at once.
                if (notContainRox(availableRoxsList, assign.mac)) {
                    mApplyCognicage = false;
                    return;
                }
            }
            mApplyCognicage = true;
        }
    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        mAdapter = new BaseQuickAdapter<RoxsGroup, BaseViewHolder>(R.layout.item_choose_group_new, mData) {
            @Override
            protected void convert(BaseViewHolder holder, RoxsGroup item) {
                // A group with a null ROX list shows "0". With 4 available ROX and 1 reader the
                // label reads "4+1"; with no readers it reads just "4".
                int count = 0;
                int readerCount = 0;
                String roxsCount = "0";
                if (item.subRoxsList != null) {
                    count = item.getAvailableRoxsCountExcludeRfid();
                    readerCount = item.getAvailableReaderCount();
                }
                if (readerCount > 0) {
                    roxsCount = count + "+" + readerCount;
                } else {
                    roxsCount = count + "";
                }
                // The picture is chosen by groupId, and the second label formats that same groupId
                // through group_count.
                holder.setImageResource(R.id.imgPic, ImageResolver.getGroupImageRes(item.groupId))
                        .setText(R.id.tvRoxsCount, roxsCount)
                        .setText(R.id.tvRoxsCount2, getString(R.string.group_count, item.groupId));
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
        // The game comes from App.instance and must be set before this screen opens; the minimum
        // is read once, here.
        mGame = App.instance.game;
        minDeviceCount = mGame.getGameRequirements().getMinDeviceCount();
        // This list must exist before initAdapter, which hands it to the adapter.
        mData = new ArrayList<>();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mImgBack = findViewById(R.id.rlBack);
        mTvTitle = findViewById(R.id.tvTitle);
        mConsAllRox = findViewById(R.id.rlAllRox);
        mImgAllRox = findViewById(R.id.imgAllRox);
        mImgAllRoxCount = findViewById(R.id.imgAllRoxCount);
        mTvAllRoxCount = findViewById(R.id.tvAllRoxCount);
        mTvUseAllRox = findViewById(R.id.tvUseAllRox);
        mConsGroups = findViewById(R.id.rlGroups);
        mRvGroups = findViewById(R.id.rvGroups);
        mTvUseGroups = findViewById(R.id.tvUseGroups);
        mTvGroupsHint = findViewById(R.id.tvGroupsHint);
        mConsCardiocage = findViewById(R.id.rlCardiocage);
        mImgCardiocage = findViewById(R.id.imgCardiacage);
        mTvUseCardiocage = findViewById(R.id.tvUseCardiocage);

        // Uses the singular string for a minimum of exactly 1 and the counted string otherwise.
        if (minDeviceCount == 1) {
            mTvGroupsHint.setText(getString(R.string.at_least_one_roxs));
        } else {
            mTvGroupsHint.setText(getString(R.string.at_least_roxs, minDeviceCount));
        }
        // initRv comes first so the adapter is attached before setGroups notifies it. setAllRox
        // and setGroups then fill the count and the group list shown on open.
        initRv();
        setAllRox();
        setGroups();

        // 不支持的游戏隐藏Cardiocage；条件不满足时置为不可用
        int gameId = mGame.getId();
        // Only games passing one of the three GameRegistry checks show the assignment tile. When
        // setCognicage fails, the tile is disabled and its image and text are drawn at half
        // opacity.
        if (GameRegistry.isVariantA(gameId) || GameRegistry.isVariantB(gameId) || GameRegistry.isVariantC(gameId)) {
            if (!setCognicage()) {
                mConsCardiocage.setEnabled(false);
                mImgCardiocage.setAlpha(0.5f);
                mTvUseCardiocage.setAlpha(0.5f);
            }
        } else {
            mConsCardiocage.setVisibility(View.GONE);
        }
    }

    private void initRv() {
        SequenceViewHelper.configureRecyclerView(mRvGroups, true);
        // Sets up a two-column grid, with 10.0f passed to GridSpacingDecoration as the spacing.
        mRvGroups.addItemDecoration(new GridSpacingDecoration(this, 10.0f));
        mRvGroups.setLayoutManager(new GridLayoutManager(this, 2));
        mRvGroups.setAdapter(mAdapter);
    }

    /**
     * Returns true when no ROX in source has exactly the target MAC. The match uses case-sensitive
     * String.equals, and an empty source returns true.
     */
    private boolean notContainRox(List<SubRoxs> source, String target) {
        for (SubRoxs subRoxs : source) {
            if (subRoxs.mac.equals(target)) return false;
        }

        return true;
    }

    /**
     * Builds the list for the chosen option and stores it on the game, even when it is empty. It
     * then logs the list and opens the game's target activity. This screen is not finished, so
     * back returns here.
     */
    private void nextPage(final int type) {
        ArrayList<GameGroup> gameGroups = new ArrayList<>();

        Class<GameGroup> gameGroupClass = mGame.getGameGroupClass();
        GameGroup gameGroup;
        switch(type) {
            case TYPE_ALL_ROX:
                ArrayList<SubRoxs> availableSubRoxsList = getSubRoxs();
                // All available ROX go into one RoxsGroup with id 0.
                gameGroups.add(newPartnerGroup(gameGroupClass, new RoxsGroup(0, availableSubRoxsList)));
                break;
            case TYPE_GROUPS:
                int i, len;
                // Creates one game group per entry in mData, which holds the groups kept by the
                // last setGroups call.
                for (i = 0, len = mData.size(); i < len; i++) {
                    RoxsGroup data = mData.get(i);
                    GameGroup g = newPartnerGroup(gameGroupClass, data);
                    gameGroups.add(g);
                }
                break;
            case TYPE_COGNICAGE:
                ArrayList<SubRoxs> subRoxsList = getSubRoxs();
                // The ROX are ordered by RoxsUtils.sortByAssignment before grouping. The loop then
                // only sees the single group just added and resets its colors if it is a
                // SequencePlusGameGroup.
                RoxsUtils.sortByAssignment(subRoxsList);
                RoxsGroup roxsGroup = new RoxsGroup(0, subRoxsList);
                gameGroup = newPartnerGroup(gameGroupClass, roxsGroup);
                gameGroups.add(gameGroup);
                for (GameGroup group : gameGroups) {
                    if (group instanceof SequencePlusGameGroup) {
                        ((SequencePlusGameGroup) group).resetColorByCogniCage();
                    }
                }
                // Only this option calls setCardiocageStart(true); the other options leave that
                // flag untouched.
                mGame.setCardiocageStart(true);
                break;
        }
        mGame.setGameGroups(gameGroups);
        Logger3.log(gameGroups);
        startActivity(new Intent(this, mGame.getChooseGroupTargetActivity()));
    }

    /**
     * Uses ReflectUtils to call the game group class's constructor that takes a RoxsGroup, so the
     * class the game returns must have such a constructor.
     */
    private GameGroup newPartnerGroup(Class<GameGroup> gameGroupClass, RoxsGroup roxsGroup) {
        ReflectUtils ref = ReflectUtils.reflect(gameGroupClass);
        ref = ref.newInstance(roxsGroup);
        return (GameGroup) ref.get();
    }

    // Bridges of the prompt click routers.
    public static void confirmCognicagePrompt(ChooseGroupNewActivity ctx, PromptDialog dialog, View view) {
        ctx.onCognicagePromptConfirmed(dialog, view);
    }

    public static void dismissPromptDialog(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    private void popupDialog(String message) {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(message);
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.build();
        // OK only dismisses this prompt; nothing else follows it.
        dialog.setPositiveButton(getString(R.string.btn_ok), view -> dialog.dismissAllowingStateLoss());
        dialog.show(getSupportFragmentManager());
    }

    private boolean setAllRox() {
        // Both counts come from RoxsUtils over every host in mHostRoxsList.
        int availableRoxsCount = RoxsUtils.getAvailableRoxsCount2(mHostRoxsList);
        int availableReaderCount = RoxsUtils.getAvailableReaderCount2(mHostRoxsList);
        // 有阅读器时显示为 ROX数+阅读器数
        if (availableReaderCount > 0) {
            mTvAllRoxCount.setText(availableRoxsCount + "+" + availableReaderCount);
        } else {
            mTvAllRoxCount.setText(String.valueOf(availableRoxsCount));
        }

        // Readers are shown but do not count toward the minimum. For example, 5 ROX and 2 readers
        // with a minimum of 6 show "5+2" and return false.
        return availableRoxsCount >= minDeviceCount;
    }

    private boolean setCognicage() {
        // Both flags are recomputed from storage on each call.
        initCognicage();
        return mApplyCognicage;
    }

    @Override
    public void setListener() {
        super.setListener();
        // The back handler goes on the rlBack view. The three tiles share mClickListener, which
        // tells them apart by id.
        super.addBackListener(mImgBack);
        mConsAllRox.setOnClickListener(mClickListener);
        mConsGroups.setOnClickListener(mClickListener);
        mConsCardiocage.setOnClickListener(mClickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_choose_group_new;
    }

}
