/*
 * Abstract base for a results-detail page bound to one group and round. The page shows a group
 * header and three buttons. Two buttons send athlete-to-result assignments to the server, and each
 * stored assignment is cached in App.instance.athleteCache (keyed by group and round) and in
 * App.instance.roxsMap (the last one for each group). doAction uploads athlete data first, then
 * assigns athletes to rounds in one of two modes chosen by App.instance.sessionFlag. The
 * preset-saving path runs pick image → crop → fetch upload token → upload signed form → addPreset,
 * and it carries the uploaded image key and URL between these steps in two fields.
 */
package com.obdadex.roxs2.fragment.game.base;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.FileUtils;
import org.greenrobot.eventbus.EventBus;
import app.task2.TextJoins;
import app.helpers.CommonHelpers;


import app.stats.StatisticsUtil;

import app.listeners.AdapterEventRouter;

import app.listener.ViewClickListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.AssignResultsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseFragment;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.FilesUploadToken;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.club.AssignResultsInfo;
import com.obdadex.roxs2.model.event.PresetChange;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.preset.SavePresets;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;
import com.blankj.utilcode.util.ReflectUtils;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.yalantis.ucrop.UCrop;


import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.log.Logger3;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;
import app.callback.ConfirmAction;
import app.json.JsonParser;
import app.convert.LengthConverter;
import app.api.ApiUrls;
import app.icon.ImageResolver;
import app.layout2.SequenceViewHelper;
import app.util3.AppPaths;

/**
 * Subclasses supply the layout, the group id (0 means all athletes) and the round (-1 means the
 * whole group). They also build the SavePresets sent through addPreset.
 */
public abstract class BaseResultDetailFragment extends BaseFragment {

    /**
     * Read once from App.instance.game when the fragment is constructed. Every later lookup uses
     * this captured Game.
     */
    protected final Game mGame = App.instance.game;

    /**
     * Set only by savePresets. The crop result and upload callbacks dereference it without a null
     * check, so they rely on the dialog having been opened first.
     */
    protected SavePresetsDialog mSavePresetsDialog;

    protected ImageView mImgBgRox;
    protected TextView mTvGroupName;
    /**
     * setListener dereferences these two buttons without a null check, so every subclass layout
     * must contain them. Only the assign-to-last button is optional.
     */
    private View mImgbAssignResults, mImgbSavePresets;

    // 分配给上一位 athlete
    private View mImgbAssignToLastAthlete;
    /**
     * Mirrors whether roxsMap held an entry for this group at the last status refresh.
     * assignToLastAthlete ignores clicks while it is false.
     */
    private boolean mAssignToLastAthlete;
    /**
     * Set after a successful image upload. It is passed into PresetInfo and sent as file_key, then
     * cleared after addPreset succeeds so the next preset does not reuse the image.
     */
    private String mPresetKey;
    private String mPresetUrl;

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public abstract int getLayoutResId();

    public abstract int getGroupId();

    public abstract int getRound();

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        mImgBgRox = rootView.findViewById(R.id.img_bg_rox);
        mTvGroupName = rootView.findViewById(R.id.tv_group_name);

        mImgbAssignToLastAthlete = rootView.findViewById(R.id.imgb_assign_to_last_athlete);
        mImgbAssignResults = rootView.findViewById(R.id.imgb_assign_results);
        mImgbSavePresets = rootView.findViewById(R.id.imgb_save_presets);
    }

    /**
     * Group 0 gets the all-athletes label; any other id is formatted into the roxs string, e.g.
     * group 3 fills the placeholder with 3. The background image is resolved from the same id.
     */
    public void setViews() {

        int groupId = getGroupId();
        if (groupId == 0) {
            mTvGroupName.setText(getString(R.string.all_athletes));
        } else {
            mTvGroupName.setText(getString(R.string.roxs, groupId));
        }

        int resId = ImageResolver.getGroupBackground(groupId);
        mImgBgRox.setImageResource(resId);
    }

    // 子类按需覆盖
    public void setAssignToAthleteBtnStatus() {
    }

    // 更新"分配给上一位 athlete"按钮显示状态
    public void setAssignToLastAthleteStatus() {
        if (mImgbAssignToLastAthlete == null) {
            // 本页面没有该按钮, 直接返回
            return;
        }
        // roxsMap is keyed by group id and holds the most recent AssignResultsInfo stored by
        // setAssignStatus or a successful single assignment. The cast assumes every value has that
        // type.
        AssignResultsInfo info = (AssignResultsInfo) App.instance.roxsMap.get(getGroupId());
        if (info != null) {
            mAssignToLastAthlete = true;
            this.mImgbAssignToLastAthlete.setAlpha(1f);
        } else {
            mAssignToLastAthlete = false;
            this.mImgbAssignToLastAthlete.setAlpha(0.6f); // gray
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        if (mImgbAssignToLastAthlete != null) {
            mImgbAssignToLastAthlete.setOnClickListener(onClickListener);
        }
        mImgbAssignResults.setOnClickListener(onClickListener);
        mImgbSavePresets.setOnClickListener(onClickListener);
    }

    /**
     * Created as a field initializer, so it already exists when setListener attaches it. Views are
     * told apart by resource id, and unknown ids fall through to no action.
     */
    private final ViewClickListener onClickListener =
            new ViewClickListener() {

                @SuppressLint("NonConstantResourceId")
                @Override
                public void onViewClick(View view) {
                    switch (view.getId()) {
                        case R.id.imgb_assign_to_last_athlete:
                            assignToLastAthlete();
                            break;
                        case R.id.imgb_assign_results:
                            assignResults();
                            break;
                        case R.id.imgb_save_presets:
                            savePresets();
                            break;
                        default:
                            break;
                    }
                }
            };

    // 分配给上一位 athlete
    private void assignToLastAthlete() {
        // The flag comes from the last setAssignToLastAthleteStatus call. If that refresh never
        // ran, the flag is false and the click does nothing.
        if (!mAssignToLastAthlete) {
            return;
        }
        int groupId = getGroupId();
        // The map is read again here instead of trusting the flag, so an entry that has gone
        // missing since the refresh sends no request.
        AssignResultsInfo assignResultsInfo = (AssignResultsInfo) App.instance.roxsMap.get(groupId);
        if (assignResultsInfo != null) {
            saveResultPlayer(assignResultsInfo);
        }
    }

    /**
     * Opens the assignment screen for this page's group and round. Any result it produces does not
     * pass through this fragment.
     */
    public void assignResults() {
        AssignResultsActivity.start(_mActivity, getGroupId(), getRound());
    }

    @Override
    public void doAction() {
        super.doAction();
        Logger3.debug("BaseResultDetailFragment#doAction() called");
        // The upload callback receives whether the game has started and hands it to
        // doActionWithResult.
        StatisticsUtil.uploadAthleteData(this::doActionWithResult);
    }

    /**
     * With sessionFlag set, the host activity is closed, and if the game started, one athlete per
     * group is assigned to every existing round. Without it, each athlete in each group gets a
     * round offset past roundsCount and is either only cached (scanToStart) or posted to the
     * server (game started).
     */
    private void doActionWithResult(boolean isStartedGame) {
        Logger3.info("uploadGameEvent isSuccess: " + isStartedGame);

        if (App.instance.sessionFlag) {
            // 关闭当前页面
            post(this::finishHostActivity);

            if (isStartedGame) {
                // The loop index serves as the position in gameGroups and as the key into
                // itemList. The server receives gameGroup.groupId, which can differ from that
                // position.
                ArrayList<? extends GameGroup> gameGroups = mGame.getGameGroups();
                int groupSize = gameGroups.size();

                // 每一组都 assign 一个人
                for (int groupId = 0; groupId < groupSize; groupId++) {
                    GameGroup gameGroup = gameGroups.get(groupId);
                    // Zero means the round list could not be read or is empty, and that group is
                    // skipped.
                    int roundSize = getGroupRoundSize(gameGroup);
                    if (roundSize == 0) {
                        Logger3.alert("远程开始模式下, 未开始 round, groupId: " + gameGroup.groupId);
                        continue; // 未开始 round
                    }
                    Athlete athlete = getAthlete(groupId);
                    if (null == athlete) {
                        Logger3.alert("远程开始模式下, 未找到 athlete, groupId: " + gameGroup.groupId);
                        continue;
                    }

                    AssignResultsInfo assignResultsInfo =
                            new AssignResultsInfo(athlete, mGame.getDefaultDrillName(), "");

                    // One request per round; for example, roundSize 3 sends rounds 0, 1 and 2 with
                    // the same athlete.
                    for (int round = 0; round < roundSize; round++) {
                        saveResultPlayer(assignResultsInfo, gameGroup.groupId, round);
                    }
                }
            }
        } else {

            for (GameGroup gameGroup : mGame.getGameGroups()) { // groups
                List<Athlete> athletes = gameGroup.athletes;
                int size = athletes.size(); // 每组运动员个数

                for (int j = 0; j < size; j++) {
                    Athlete athlete = athletes.get(j);

                    AssignResultsInfo assignResultsInfo =
                            new AssignResultsInfo(athlete, mGame.getDefaultDrillName(), "");

                    int roundsCount = gameGroup.roundsCount;
                    Logger3.debug("BaseResultDetailFragment#doAction: saveResultPlayer, groupId: " + gameGroup.groupId + ", roundsCount: " + roundsCount);

                    // Scan-to-start groups get no request. The assignment is only cached locally,
                    // at round roundsCount + j, e.g. roundsCount 2 gives athletes 0 and 1 rounds 2
                    // and 3.
                    if (gameGroup.scanToStart) {  // 先分配, 后开始
                        int round = roundsCount + j;
                        setAssignStatus(assignResultsInfo, gameGroup.groupId, round);
                    } else { // 开始 round 分配 athlete
                        // When the game has not started, nothing is cached or sent for non-scan
                        // groups.
                        if (isStartedGame) {
                            int round = roundsCount + j;
                            saveResultPlayer(assignResultsInfo, gameGroup.groupId, round);  // 要加 roundsCount 一起传给后台
                        }
                    }
                }
            }
            // Runs right after the loop. Posted requests complete asynchronously and refresh the
            // status again from setAssignStatus.
            setAssignToLastAthleteStatus();
        }
    }

    /**
     * Reads the athlete id at this position and builds an Athlete with an empty name. Any
     * exception from the lookup, cast or constructor is logged and gives null, so the caller skips
     * the group.
     */
    private static Athlete getAthlete(int groupId) {
        try {
            Integer athleteId = (Integer) App.instance.itemList.get(groupId);
            return new Athlete(athleteId, "", true);
        } catch (Exception e) {
            Logger3.error("getAthlete: ", e);
        }
        return null;
    }

    /**
     * Reads the GameGroup field named rounds by reflection and counts its entries. Only
     * ReflectException is caught and turned into 0; any other failure, such as a non-List value,
     * propagates.
     */
    private static int getGroupRoundSize(GameGroup group) {
        try {
            return ((List) ReflectUtils.reflect(group).field("rounds").get()).size();
        } catch (ReflectUtils.ReflectException e) {
            Logger3.error("getGroupRoundSize: ", e);
        }
        return 0;
    }

    /**
     * A round timestamp of -1 means the round has not started, and nothing is cached. Otherwise
     * the assignment is stored under group and round, and as the group's latest entry.
     */
    private void setAssignStatus(AssignResultsInfo assignResultsInfo, int groupId, int roundId) {
        long roundTs = StatisticsUtil.getGroupEventTs(groupId, roundId);
        if (roundTs == -1) {
            Logger3.alert("saveResultPlayer: roundTs == -1, groupId: " + groupId + ", round: " + roundId + "  [扫卡产生了 athlete, 但没有开始 round]");
            return;
        }
        SequenceViewHelper.putNested((HashMap) App.instance.athleteCache, groupId, roundId, assignResultsInfo);

        // 缓存到临时变量中
        App.instance.roxsMap.put(groupId, assignResultsInfo);

        // Server callbacks can arrive after the fragment detaches, so the buttons are refreshed
        // only while it is attached; the cache is updated either way.
        if (isAdded() && getActivity() != null) {
            setAssignToAthleteBtnStatus();
            setAssignToLastAthleteStatus();
        } else {
            Logger3.warn("setAssignStatus: isAdded() == false");
        }
    }

    /**
     * Round -1 maps to 1 (group assignment); any other round maps to 0, e.g. round 2 gives 0.
     */
    private int getAssignType() {
        int roundId = getRound();
        return (roundId == -1) ? 1 : 0; // -1 表示整组
    }

    /**
     * Builds the assignment for this page's own group and round, with ts taken from the first
     * session timestamp. round_ts is added only for a specific round, and club athletes also carry
     * team, class and coach ids.
     */
    private void saveResultPlayer(AssignResultsInfo assignResultsInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("ts", StatisticsUtil.firstSessionTs);
            json.put("drill_name", assignResultsInfo.getDrill_name());
            json.put("notes", assignResultsInfo.getNotes());
            json.put("athlete_id", assignResultsInfo.getAthlete_id());

            int groupId = getGroupId();
            json.put("group_id", groupId); // 0 是所有人

            int roundId = getRound();
            if (roundId != -1) { // -1 表示整组
                long round_ts = StatisticsUtil.getGroupEventTs(groupId, roundId);
                json.put("round_ts", round_ts);
            }
            // 0 round 类型, 1 group 类型
            json.put("assign_type", getAssignType());

            if (assignResultsInfo.isClubAthletes()) {
                json.put("athlete_type", "club_athlete");
                json.put("team_id", assignResultsInfo.getTeamId());
                json.put("class_id", assignResultsInfo.getClassId());
                json.put("coach_id", assignResultsInfo.getCoachId());
            } else {
                json.put("athlete_type", "other_athlete");
            }
        } catch (JSONException e) {
            Logger3.error("saveResultPlayer: ", e);
        }

        String url = ApiUrls.assignResultUrl;
        PostRequest<Result> postRequest = new PostRequest<>(url);
        postRequest.upJson(json);
        postRequest.execute(new ConfirmAction<Result>(_mActivity) {
            @Override
            public void onSuccess(Response<Result> response) {
                TextJoins.logJoined("onSuccess() called with: response = [", response, "]");
                int groupId = getGroupId();
                int roundId = getRound();

                // Group and round are read again when the response arrives, and the assignment is
                // cached under them.
                SequenceViewHelper.putNested((HashMap) App.instance.athleteCache, groupId, roundId, assignResultsInfo);

                // 缓存到临时变量中
                App.instance.roxsMap.put(groupId, assignResultsInfo);

                setAssignToAthleteBtnStatus();
                setAssignToLastAthleteStatus();

                // The success dialog needs a context, so it is skipped once the fragment is
                // detached. The cache update and statistics call still run.
                if (getContext() != null) {
                    popupSuccessDialog();
                }

                // 投递数据组
                StatisticsUtil.assignAthlete(json);
            }
        });
    }

    /**
     * Variant with an explicit group and round, always sent as a round assignment (type 0). Round
     * -1 omits round_ts. On success, setAssignStatus repeats the timestamp check before caching.
     */
    private void saveResultPlayer(AssignResultsInfo assignResultsInfo, int groupId, int roundId) {
        JSONObject json = new JSONObject();
        try {
            json.put("ts", StatisticsUtil.firstSessionTs);
            json.put("drill_name", assignResultsInfo.getDrill_name());
            json.put("notes", assignResultsInfo.getNotes());
            json.put("athlete_id", assignResultsInfo.getAthlete_id());
            json.put("group_id", groupId);
            if (roundId != -1) {
                long roundTs = StatisticsUtil.getGroupEventTs(groupId, roundId);
                if (roundTs == -1) {
                    Logger3.alert("saveResultPlayer: roundTs == -1, groupId: " + groupId + ", round: " + roundId + "  [扫卡产生了 athlete, 但没有开始 round]");
                    // This return sits inside the try block, so no request is built or sent for a
                    // round that has not started.
                    return;
                }
                json.put("round_ts", roundTs);
            }
            // 按 round 分配
            json.put("assign_type", 0);

            if (assignResultsInfo.isClubAthletes()) {
                json.put("athlete_type", "club_athlete");
                json.put("team_id", assignResultsInfo.getTeamId());
                json.put("class_id", assignResultsInfo.getClassId());
                json.put("coach_id", assignResultsInfo.getCoachId());
            } else {
                json.put("athlete_type", "other_athlete");
            }
        } catch (JSONException e) {
            Logger3.error("saveResultPlayer: ", e);
        }

        String url = ApiUrls.assignResultUrl;
        PostRequest<Result> postRequest = new PostRequest<>(url);
        postRequest.upJson(json);
        postRequest.execute(new ConfirmAction<Result>(_mActivity) {
            @Override
            public void onSuccess(Response<Result> response) {
                TextJoins.logJoined("onSuccess() called with: response = [", response, "]");
                setAssignStatus(assignResultsInfo, groupId, roundId);

                // 投递数据组
                StatisticsUtil.assignAthlete(json);
            }
        });
    }

    /**
     * Holds the latest success dialog so the delayed dismiss can reach it.
     */
    private PromptDialog dialog;

    private void popupSuccessDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle2(getString(R.string.prize_distribution_success));
        builder.setMessage2(getString(R.string.tag_unscanned));
        builder.setButtonColor(1);
        dialog = (PromptDialog) builder.build();
        dialog.show(getFragmentManager());
        // The dialog closes itself after 2000 ms. dismissAllowingStateLoss lets this work even
        // after the host's state has been saved.
        App.mainHandler.postDelayed(this::dismissCurrentDialog, 2000L);
    }

    /**
     * The view argument is unused; the signature only matches the button-click lambda.
     */
    private static void dismissCurrentHelperDialog(PromptDialog dialog, View v) {
        dialog.dismissAllowingStateLoss();
    }

    private void dismissCurrentDialog() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    // 保存模板
    private void savePresets() {
        // Title and description come from the game's parameter preset when there is one, otherwise
        // they are null. Key and URL are whatever the last successful upload left, possibly null.
        Preset preset = mGame.getParamPresetInfo();
        String preset_title = null, preset_description = null;
        if (preset != null) {
            preset_title = preset.preset_title;
            preset_description = preset.preset_description;
        }
        SavePresetsDialog.SavePresetsBuilder builder = new SavePresetsDialog.SavePresetsBuilder(_mActivity);
        PresetInfo presetInfo = new PresetInfo(preset_title, preset_description, mPresetKey, mPresetUrl);
        builder.bundle.putSerializable("preset_info", presetInfo);
        mSavePresetsDialog = (SavePresetsDialog) builder.build();
        // The confirm button is routed through an AdapterEventRouter built with 15 and this
        // fragment. The image button starts the photo picker.
        mSavePresetsDialog.setPositiveButton(new AdapterEventRouter(15, this));
        mSavePresetsDialog.setAddThumbListener(this::onChoosePresetThumb);
        mSavePresetsDialog.show(getFragmentManager());
    }

    /**
     * Receives the PresetInfo edited in the dialog. Subclasses turn it into SavePresets and call
     * addPreset.
     */
    public abstract void onSavePresetsPositiveButtonClick(PresetInfo presetInfo);

    public void addPreset(SavePresets savePresets) {
        // The video uid comes from the game's preset first, then from the parameter preset; if
        // both are null it is left unset.
        Preset preset1 = mGame.getPreset();
        Preset preset2 = mGame.getParamPresetInfo();
        if (preset1 != null) {
            savePresets.setVideo_uid(preset1.getVideo_uid());
        } else if (preset2 != null) {
            savePresets.setVideo_uid(preset2.getVideo_uid());
        }
        String url = ApiUrls.customGameUrl;
        PostRequest<Result> postRequest = new PostRequest<>(url);
        postRequest.params("custom_game", JsonParser.defaultParser.toJson(savePresets), new boolean[0]);
        postRequest.params("file_key", mPresetKey, new boolean[0]);
        postRequest.execute(new ConfirmAction<Result>(_mActivity) {
            @Override
            public void onSuccess(Response<Result> response) {
                TextJoins.logJoined("onSuccess() called with: response = [", response, "]");
                if (getContext() != null) {
                    popupSavePresetsSuccessDialog(savePresets.preset_title);
                }

                // 更新模板
                EventBus.getDefault().post(new PresetChange());

                // Clearing these stops a later preset from reusing this image.
                mPresetKey = null;
                mPresetUrl = null;
            }

            @Override
            public void onError(Response<Result> response) {
                // An unknown host is shown as the no-internet dialog while a context exists. Every
                // other error, or a detached fragment, falls back to the default handling.
                if (response.exception instanceof UnknownHostException) {
                    if (getContext() != null) {
                        popupSavePresetsFailureDialog();
                        return;
                    }
                }
                super.onError(response);
            }
        });
    }

    /**
     * The title string is formatted with the saved preset's title.
     */
    private void popupSavePresetsSuccessDialog(String title) {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle2(getString(R.string.choose_athletes_save_dialog_title, title));
        builder.setButtonColor(1);
        PromptDialog dialog2 = (PromptDialog) builder.build();
        dialog2.setPositiveButton(getString(R.string.ok), v -> dismissCurrentHelperDialog(dialog2, v));
        dialog2.show(getFragmentManager());
    }

    private void popupSavePresetsFailureDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle2(getString(R.string.no_internet_connection));
        builder.setButtonColor(1);
        PromptDialog dialog2 = (PromptDialog) builder.build();
        dialog2.setPositiveButton(getString(R.string.cancel_dialog_yes_button_hint), v -> hideFailureDialog(dialog2, v));
        dialog2.show(getFragmentManager());
    }

    /**
     * Passing 0, 0 suppresses the exit transition animation.
     */
    private void finishHostActivity() {
        _mActivity.finish();
        _mActivity.overridePendingTransition(0, 0);
    }

    private static void hideFailureDialog(PromptDialog dialog, View v) {
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // cropImage starts UCrop with this fragment, so the crop result arrives here. A successful
        // crop is shown in the dialog and then uploaded, starting with an upload token request.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            File image = UriUtils.uri2File(resultUri);
            if (image != null) {
                String path = image.getAbsolutePath();
                mSavePresetsDialog.showChooseImg(path);
                getFilesUploadToken(path);
            } else {
                Logger3.warn("Crop image resultUri is null");
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Logger3.error("cropError: ", cropError);
        }
    }

    /**
     * Registered while the fragment is constructed, as the Activity Result API requires
     * registration before the fragment is started.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia =
            registerForActivityResult(
                    new ActivityResultContracts.PickVisualMedia(),
                    this::handlePickedPhoto);

    public void onChoosePresetThumb() {
        // 仅限图片
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        // Only images can be picked. The chosen Uri reaches handlePickedPhoto, or null if the user
        // cancels.
        mPickMedia.launch(request);
    }

    private void handlePickedPhoto(Uri uri) {
        // Handle the returned Uri
        if (uri != null) {
            cropImage(uri);
        } else {
            Logger3.debug("PhotoPicker, No media selected");
        }
    }

    /**
     * Crops to a 3:2 ratio with output capped at 1080×1080. The output file goes in the app's temp
     * dir, named from the source segment plus the current millis, e.g. photo.png becomes
     * photo_<millis>.jpg.
     */
    private void cropImage(Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(3, 2);
        options.withMaxResultSize(1080, 1080);
        options.setHideBottomControls(true);
        options.setStatusBarColor(ContextCompat.getColor(_mActivity, R.color.white));

        String name = FileUtils.getFileNameNoExtension(sourceUri.getLastPathSegment());
        String fileName = CommonHelpers.builderOf(name).append("_")
                .append(System.currentTimeMillis())
                .append(".jpg")
                .toString();
        UCrop.of(sourceUri, Uri.fromFile(new File(AppPaths.getTempDir(), fileName)))
                .withOptions(options)
                .start(_mActivity, this);
    }

    /**
     * Asks the server for signed upload fields for this file, for preset use. The request is
     * tagged with the fragment. On failure the dialog's chosen image is reset.
     */
    private void getFilesUploadToken(String filePath) {
        String url = ApiUrls.filesUploadUrl;
        GetRequest<Result<FilesUploadToken>> request = new GetRequest<>(url);
        request.tag(this);
        request.params("file_path", filePath, new boolean[0]);
        request.params("file_use", "preset", new boolean[0]);
        request.execute(new ConfirmAction<Result<FilesUploadToken>>(_mActivity, false, false) {
            @Override
            public void onSuccess(Response<Result<FilesUploadToken>> response) {
                // The token body is handed straight to the upload step.
                FilesUploadToken filesUploadToken = response.body.data;
                uploadAvatar(filesUploadToken);
            }

            @Override
            public void onError(Response<Result<FilesUploadToken>> response) {
                super.onError(response);
                mSavePresetsDialog.resetChooseImg();
            }
        });
    }

    /**
     * Posts the file as a multipart form together with the signed fields from the token. A missing
     * token or missing fields returns silently, without resetting the dialog image.
     */
    private void uploadAvatar(FilesUploadToken filesUploadToken) {
        FilesUploadToken.TokenBean token = filesUploadToken.token;
        if (token == null) return;

        FilesUploadToken.TokenBean.FieldsBean fields = token.fields;
        if (fields == null) return;

        HashMap<String, String> params = new HashMap<>(8);
        params.put("Content-Type", fields.ContentType);
        params.put("acl", fields.acl);
        params.put("key", fields.key);
        params.put("policy", fields.policy);
        params.put("x-amz-algorithm", fields.xamzalgorithm);
        params.put("x-amz-credential", fields.xamzcredential);
        params.put("x-amz-date", fields.xamzdate);
        params.put("x-amz-signature", fields.xamzsignature);

        String url = filesUploadToken.token.url;
        PostRequest<String> request = new PostRequest<>(url);
        request.tag(this);
        request.params(params);
        // The uploaded file path comes from the token response, not from the cropped path passed
        // to getFilesUploadToken.
        request.params("file", new File(filesUploadToken.file_path));
        request.execute(new ConfirmAction<String>(_mActivity, false, false) {
            @Override
            public void onSuccess(Response<String> response) {
                // A response counts as uploaded only if LengthConverter accepts it. Then the
                // signed key becomes the preset's file_key and the body becomes the image URL; any
                // other response takes the error path and resets the image.
                if (LengthConverter.isSuccess(response)) {
                    String presetImgUrl = LengthConverter.getBody(response);
                    mPresetKey = fields.key;
                    mPresetUrl = presetImgUrl;
                    mSavePresetsDialog.saveImgUrl(presetImgUrl);
                } else {
                    this.onError(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                mSavePresetsDialog.resetChooseImg();
            }
        });
    }

    // Static bridges the routers call.
    public static void onPhotoPicked(BaseResultDetailFragment fragment, Uri uri) {
        fragment.handlePickedPhoto(uri);
    }

    /**
     * Lets a caller outside the class finish the host activity without the transition animation.
     */
    public static void runPosted(BaseResultDetailFragment fragment) {
        fragment.finishHostActivity();
    }

    /**
     * Entry for the athlete-data upload result, with the same handling as the callback passed in
     * doAction.
     */
    public static void onUploadGameEventResult(BaseResultDetailFragment fragment, boolean isStartedGame) {
        fragment.doActionWithResult(isStartedGame);
    }

    /**
     * Closes the no-internet dialog; the view argument is ignored.
     */
    public static void dismissPresetFailureDialog(PromptDialog dialog, View v) {
        hideFailureDialog(dialog, v);
    }
}
