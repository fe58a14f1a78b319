/*
 * Shows one drill video in one of three modes chosen by the "main_cate_id" extra: -1 for a how-to
 * video, -2 for a community video, anything else for a regular drill. A regular drill also gets an
 * HTML description in a WebView, a list of tags and buttons. These buttons start the game, change
 * the setup or save a preset. Starting goes through GameLauncher, and its success callback or an
 * OnOrderMatchRoxSaved event leads to nextPage, which picks the next screen by game id. Saving a
 * preset can run a chain: pick an image, crop it, fetch an upload token, post a form upload, then
 * post the preset.
 */
package com.obdadex.roxs2.activity.video;

import com.blankj.utilcode.util.FileUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlPlaceRoxsActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.activity.game.competition.CompetitionIdentifyPlayersActivity;
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticePlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.model.FilesUploadToken;
import com.obdadex.roxs2.model.JSBridge;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.ballpassing.BallPassingSavePresets;
import com.obdadex.roxs2.model.bodycontrol.BodyControlSavePresets;
import com.obdadex.roxs2.model.competition.CompetitionSavePresets;
import com.obdadex.roxs2.model.db.WarningEvent;
import com.obdadex.roxs2.model.event.OnOrderMatchRoxSaved;
import com.obdadex.roxs2.model.event.PresetChange;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.indicator.IndicatorSavePresets;
import com.obdadex.roxs2.model.ledprogram.LedProgramSavePresets;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusSavePresets;
import com.obdadex.roxs2.model.memory.MemorySavePresets;
import com.obdadex.roxs2.model.openreact3.OpenReact3SavePresets;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.preset.SavePresets;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusSavePresets;
import com.obdadex.roxs2.model.shooter.ShooterSavePresets;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeSavePresets;
import com.obdadex.roxs2.model.video.HowToVideo;
import com.obdadex.roxs2.model.video.VideoItem;
import com.obdadex.roxs2.view.CustomFlowLayout;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;
import com.obdadex.roxs2.view.video.VideoPlayerDrill;
import com.blankj.utilcode.util.UriUtils;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiUrls;
import app.callback.ConfirmAction;
import app.listener.ViewClickListener;
import app.convert.LengthConverter;
import app.task2.TextJoins;
import app.brightness.GameLauncher;
import app.brightness.GameRegistry;
import app.json.JsonParser;
import app.lists.ListUtils;
import app.log.Logger3;
import com.lzy.okgo.model.Response;
import app.util3.AppPaths;
import app.util3.RoxsUtils;
import app.views.ViewHelper;

public class VideoDetailsActivity extends BaseContentActivity {
    /**
     * Registered as a field initializer, so it exists before the activity starts, which AndroidX
     * requires. The picked Uri, or null when the picker is dismissed, goes to onMediaPicked.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia
            = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::onMediaPicked);

    private String mTitle;
    private String mAction;
    private VideoItem mVideo;
    private Game mGame;
    private HowToVideo mHowToVideo;
    /**
     * Set only in getLayoutResId: -1 means how-to mode, -2 means community mode, and the default 0
     * or any other value means a regular drill.
     */
    private int mMainCateId;
    /**
     * Set in onPause so that onResume turns autoplay back on only after a real pause.
     */
    private boolean mVideoPause;
    /**
     * Set together with mPresetKey after a thumbnail upload succeeds. Both prefill the next
     * PresetInfo and are cleared once a preset is saved.
     */
    private String mPresetUrl;
    private String mPresetKey;
    /**
     * Holds the most recent dialog created by savePreset and stays null until then. The crop and
     * upload callbacks check for null before touching it.
     */
    private SavePresetsDialog mSavePresetsDialog;

    private VideoPlayerDrill mVideoPlayer;

    private TextView mTvTitle;
    private WebView mWeb;
    private JSBridge mBridge;
    private TextView mTvTags;
    private CustomFlowLayout mFlowFocus;
    private LinearLayout mLlSavePreset;
    private ImageButton mImgbBack;
    private LinearLayout mLlChangeSetup;
    private Button mBtnUseAllRox;
    private Button mBtnUseGroups;
    private Button mBtnGoProgram;
    private TextView mTvIntro;

    private boolean isHowTo() {
        return mMainCateId == -1;
    }

    private boolean isCommunity() {
        return mMainCateId == -2;
    }

    @Override
    public int getLayoutResId() {
        // The mode is read here together with the layout choice, so every later isHowTo or
        // isCommunity check sees the value stored by this call.
        mMainCateId = super.getIntent().getIntExtra("main_cate_id", 0);
        return isHowTo() || isCommunity()
                ? R.layout.activity_video_details2
                : R.layout.activity_video_details;
    }

    @Override
    public String getPageName() {
        // Built from whatever text the title view holds when asked, so the name follows the
        // mode-specific title set in initView.
        return "Drills – ".concat(ViewHelper.getText(mTvTitle));
    }

    @Override
    public String getPageSimpleName() {
        return "Drills Play";
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = super.getIntent();
        if (intent != null) {
            // Each extra may be absent. The how-to launcher sends only how_to_video, and the other
            // launchers send only video, plus title or action.
            mHowToVideo = (HowToVideo) intent.getSerializableExtra("how_to_video");
            mVideo = (VideoItem) intent.getSerializableExtra("video");
            mTitle = intent.getStringExtra("title");
            mAction = intent.getStringExtra("action");
            if (mVideo != null) {
                // When a video is present its game is resolved from game_id and handed to
                // App.instance, so mGame stays null in how-to mode until goProgram sets it.
                mGame = GameRegistry.findGame(mVideo.game_id);
                App.instance.setGame(mGame, false);
            }
        }
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        mTvTitle = findViewById(R.id.tv_title);
        mImgbBack = findViewById(R.id.imgb_back);
        mWeb = findViewById(R.id.web);
        mTvTags = findViewById(R.id.tv_tags);
        mFlowFocus = findViewById(R.id.flow_focus);
        mLlSavePreset = findViewById(R.id.ll_save_preset);
        mLlChangeSetup = findViewById(R.id.ll_change_setup);
        mBtnUseAllRox = findViewById(R.id.btn_use_all_rox);
        mBtnUseGroups = findViewById(R.id.btn_use_groups);
        mTvIntro = findViewById(R.id.tv_intro);
        mBtnGoProgram = findViewById(R.id.btn_go_program);
        mVideoPlayer = findViewById(R.id.gsyPlayer);
        addVideoListener();
        if (isHowTo()) {
            // How-to mode has no intro text. The go-program button appears only when the how-to
            // video is linked to a game, because goProgram resolves that game.
            mTvTitle.setText(mHowToVideo.title);
            setVideo(mHowToVideo.video_link);
            mTvIntro.setVisibility(View.GONE);
            if (mHowToVideo.noGame()) {
                mBtnGoProgram.setVisibility(View.GONE);
            } else {
                mBtnGoProgram.setVisibility(View.VISIBLE);
            }
        } else if (isCommunity()) {
            mTvTitle.setText(mVideo.intro_title);
            setVideo(mVideo.video_link);
            // A missing member intro is shown as an empty string rather than passed on as null.
            mTvIntro.setText(mVideo.member_intro == null ? "" : mVideo.member_intro);
            mBtnGoProgram.setVisibility(View.GONE);
        } else {
            // The WebView description is used only in the regular mode. The title and the player
            // are filled only when a video was passed in.
            setHtmlWebView();
            if (mVideo != null) {
                setViews();
                setVideo(mVideo.video_link);
            }
            initFlowLayout();
        }
    }

    private void addVideoListener() {
    }

    @Override
    public void setListener() {
        super.setListener();
        addBackListener(mImgbBack);
        // Listeners match the layout chosen in getLayoutResId. The second layout only wires the
        // go-program button, and the regular layout wires the four drill buttons.
        if (isHowTo() || isCommunity()) {
            mBtnGoProgram.setOnClickListener(onClickListener);
        } else {
            mLlSavePreset.setOnClickListener(onClickListener);
            mLlChangeSetup.setOnClickListener(onClickListener);
            mBtnUseAllRox.setOnClickListener(onClickListener);
            mBtnUseGroups.setOnClickListener(onClickListener);
        }
    }

    /**
     * Shared by both launch buttons: success moves on to the placement screen, and an error
     * message is shown in a single-button prompt.
     */
    private final GameLauncher.LaunchCallback onPrepareRoxListener
            = new GameLauncher.LaunchCallback() {
        @Override
        public void onSuccess() {
            nextPage();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            popupDialog(errorMessage);
        }
    };

    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_save_preset: {
                    savePreset();
                    break;
                }
                case R.id.btn_use_all_rox: {
                    // The fourth argument is true for "all rox" and false for groups, the opposite
                    // of the flag passed to logUseGroups below. The listener is set before start()
                    // so the result reaches onPrepareRoxListener.
                    GameLauncher gameLauncher = new GameLauncher(VideoDetailsActivity.this, mGame,
                            mVideo, true);
                    gameLauncher.listener = onPrepareRoxListener;
                    gameLauncher.start();
                    gameLauncher.release();
                    logUseGroups(false);
                    break;
                }
                case R.id.btn_use_groups: {
                    GameLauncher gameLauncher = new GameLauncher(VideoDetailsActivity.this, mGame,
                            mVideo, false);
                    gameLauncher.listener = onPrepareRoxListener;
                    gameLauncher.start();
                    gameLauncher.release();
                    logUseGroups(true);
                    break;
                }
                case R.id.btn_go_program: {
                    goProgram();
                    break;
                }
                case R.id.ll_change_setup: {
                    ChooseGroupDrillActivity.start(VideoDetailsActivity.this, mVideo);
                    break;
                }
                default:
            }
        }
    };

    private void logUseGroups(boolean userUseGroups) {
        // Logged only for games that GameRegistry reports as variant C. It records whether the
        // video's parameters use groups next to the choice the user made.
        int gameId = mGame.getId();
        if (GameRegistry.isVariantC(gameId)) {
            boolean paramsUseGroups = mVideo.getSequencePlusParameters().isGroupParams();
            // The JSON is assembled by hand. For a game id G, video uid U, group parameters and a
            // tap on the groups button, it gives
            // {"game_id":G,"video_uid":"U","params_use_groups":true,"user_use_groups":true}.
            String jsonEncode = "{\"game_id\":" + gameId + ",\"video_uid\":\""
                    + mVideo.video_uid + "\",\"params_use_groups\":" + paramsUseGroups
                    + ",\"user_use_groups\":" + userUseGroups + "}";
            new WarningEvent("order/sequence video drill use groups event", jsonEncode).save();
        }
    }

    private void setHtmlWebView() {
        mWeb.setBackgroundColor(0);
        // The resolved detail URL is extended with "&video_id=", so it yields a valid query only
        // if it already carries a query string. For example, base?a=1 becomes base?a=1&video_id=U,
        // plus &partner=true when the action extra is "partner".
        String url = RoxsUtils.replaceTemplateTokens(ApiUrls.videoDetail);
        if ("partner".equals(mAction)) {
            mWeb.loadUrl(url + "&video_id=" + mVideo.video_uid + "&partner=true");
        } else {
            mWeb.loadUrl(url + "&video_id=" + mVideo.video_uid);
        }
        // Installing CacheWebViewClient keeps links to other hosts out of this WebView and lets
        // resource loads go through the cache interceptor.
        mWeb.setWebViewClient(new CacheWebViewClient());
        WebSettings webSettings = mWeb.getSettings();
        // A fixed 100% text zoom stops the system font-size setting from rescaling the page.
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        mBridge = new JSBridge();
        // The page's JavaScript reaches mBridge under the name "JSBridge". unRegister also removes
        // mBridge from EventBus, and it is non-null only in the regular mode.
        mWeb.addJavascriptInterface(mBridge, "JSBridge");
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadsImagesAutomatically(true);
        mWeb.setHorizontalScrollBarEnabled(false);
        mWeb.setVerticalScrollBarEnabled(false);
    }

    private void setVideo(String url) {
        mVideoPlayer.playUrl(0, url);
    }

    private void setViews() {
        mTvTitle.setText(mVideo.title);
        int gameId = mGame.getId();
        switch (gameId) {
            case 40: {
                // Game id 40 hides the save-preset row. Every other id keeps it visible, which
                // fits onSavePresetsPositiveButtonClick having no case for 40.
                mLlSavePreset.setVisibility(View.GONE);
                break;
            }
            default:
        }
    }

    private void initFlowLayout() {
        List<String> tags = mVideo.tags;
        // When the tag list is empty by ListUtils.isEmpty, both the label and the flow layout are
        // hidden.
        if (ListUtils.isEmpty(tags)) {
            mTvTags.setVisibility(View.GONE);
            mFlowFocus.setVisibility(View.GONE);
        } else {
            // Existing children are cleared first so a second call does not duplicate tags. Each
            // tag, duplicates included, becomes one inflated chip in list order.
            mFlowFocus.removeAllViews();
            if (!ListUtils.isEmpty(tags)) {
                for (String tag : tags) {
                    View tagView = View.inflate(mFlowFocus.getContext(), R.layout.item_flow_tag, null);
                    ((TextView) tagView.findViewById(R.id.tv_tag)).setText(tag);
                    mFlowFocus.addView(tagView);
                }
            }
        }
    }

    /**
     * Passed to the save-preset dialog as its add-thumbnail action and limited to images. The
     * result arrives in onMediaPicked.
     */
    public void onChoosePresetThumb() {
        mPickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    public void onMediaPicked(Uri uri) {
        if (uri != null) {
            cropImage(uri);
        } else {
            Logger3.warn("PhotoPicker, No media selected");
        }
    }

    /**
     * The crop is fixed at 3:2 and capped at 1080x1080, so the largest result is 1080 by 720.
     * UCrop returns to onActivityResult with UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        float ratioX = 3, ratioY = 2;
        options.withAspectRatio(ratioX, ratioY);
        options.withMaxResultSize(1080, 1080);
        options.setHideBottomControls(true);
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.stgreen));
        // The output name is the picked file's last path segment without its extension, plus "_",
        // the current millisecond count and ".jpg", placed in the app's temp directory.
        String filename = FileUtils.getFileNameNoExtension(uri.getLastPathSegment());
        File imageCropFile = new File(AppPaths.getTempDir(),
                filename + "_" + System.currentTimeMillis() + ".jpg");
        UCrop.of(uri, Uri.fromFile(imageCropFile)).withOptions(options)
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful crop, the image path is shown in the dialog if it still exists. The
        // upload then starts either way, so the key and URL still get stored for the next dialog.
        super.onActivityResult(requestCode, resultCode, data);
        // Cropping is only reachable from the save-preset dialog, but mSavePresetsDialog is null
        // when the activity was recreated while the crop screen was open.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            //返回裁剪的图片
            Uri resultUri = UCrop.getOutput(data);
            File file = UriUtils.uri2File(resultUri);
            if (file != null) {
                String imagePath = file.getAbsolutePath();
                if (mSavePresetsDialog != null) {
                    mSavePresetsDialog.showChooseImg(imagePath);
                }
                getFilesUploadToken(imagePath);
            } else {
                // A crop result that UriUtils cannot map to a file is only logged, and no upload
                // starts.
                Logger3.error("Crop image resultUri is null");
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Logger3.errorDetail("cropError: ", cropError);
        }
    }

    private void getFilesUploadToken(String imagePath) {
        // Asks the server for upload credentials, sending the local crop path and the use
        // "preset". A failure resets the dialog's chosen image.
        GetRequest<Result<FilesUploadToken>> request = new GetRequest<Result<FilesUploadToken>>(ApiUrls.fileTokenUrl)
                .tag(this)
                .params("file_path", imagePath)
                .params("file_use", "preset");
        request.execute(new ConfirmAction<Result<FilesUploadToken>>(this, false, false) {
            @Override
            public void onSuccess(Response<Result<FilesUploadToken>> response) {
                // The token response also carries file_path, and uploadAvatar reads the file from
                // that path rather than from the locally known imagePath.
                FilesUploadToken data = response.body.data;
                uploadAvatar(data);
            }

            @Override
            public void onError(Response<Result<FilesUploadToken>> response) {
                super.onError(response);
                if (mSavePresetsDialog != null) {
                    mSavePresetsDialog.resetChooseImg();
                }
            }
        });
    }

    /**
     * If the token or its fields are missing, nothing happens: no upload runs, no error is shown
     * and the dialog keeps its image.
     */
    private void uploadAvatar(FilesUploadToken data) {
        FilesUploadToken.TokenBean tokenBean = data.token;
        if (tokenBean != null) {
            FilesUploadToken.TokenBean.FieldsBean fields = tokenBean.fields;
            if (fields != null) {
                // The eight signed form fields from the token are copied under the exact form
                // names the upload URL expects, and the file part is added after them.
                Map<String, String> params = new HashMap<>(8);
                params.put("Content-Type", fields.ContentType);
                params.put("acl", fields.acl);
                params.put("key", fields.key);
                params.put("policy", fields.policy);
                params.put("x-amz-algorithm", fields.xamzalgorithm);
                params.put("x-amz-credential", fields.xamzcredential);
                params.put("x-amz-date", fields.xamzdate);
                params.put("x-amz-signature", fields.xamzsignature);

                String url = data.token.url;
                PostRequest<String> request = new PostRequest<String>(url)
                        .tag(this)
                        .params(params)
                        .params("file", new File(data.file_path));
                request.execute(new ConfirmAction<String>(this, false, false) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // LengthConverter decides success from the response. On success the
                        // returned body becomes mPresetUrl and the signed key becomes mPresetKey.
                        // Any other outcome is routed to onError, so the dialog image resets just
                        // as on a transport failure.
                        if (LengthConverter.isSuccess(response)) {
                            String body = LengthConverter.getBody(response);
                            String key = fields.key;
                            mPresetKey = key;
                            mPresetUrl = body;
                            if (mSavePresetsDialog != null) {
                                mSavePresetsDialog.saveImgUrl(body);
                            }
                        } else {
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (mSavePresetsDialog != null) {
                            mSavePresetsDialog.resetChooseImg();
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps the current game id to the matching SavePresets subclass, built from the dialog's title
     * and description and the video's parameters for that game. Ids that share a case share a
     * type; for example, 43, 48 and 52 all save SequencePlus presets. Ids with no case, such as 40
     * or 41, save nothing.
     */
    public void onSavePresetsPositiveButtonClick(PresetInfo presetInfo) {
        int gameId = mGame.getId();
        switch (gameId) {
            case 34:
            case 44: {
                OpenReact3SavePresets savePresets = new OpenReact3SavePresets(
                        presetInfo.title, presetInfo.description, mVideo.getOpenReact3Parameters());
                addPreset(savePresets);
                break;
            }
            case 35: {
                BodyControlSavePresets savePresets = new BodyControlSavePresets(presetInfo.title,
                        presetInfo.description, mVideo.getBodyControlParameters());
                addPreset(savePresets);
                break;
            }
            case 36: {
                BallPassingSavePresets savePresets = new BallPassingSavePresets(presetInfo.title,
                        presetInfo.description, mVideo.getBallPassingParameters());
                addPreset(savePresets);
                break;
            }
            case 37:
            case 39: {
                ShooterSavePresets savePresets = new ShooterSavePresets(presetInfo.title,
                        presetInfo.description, mVideo.getShooterParameters());
                addPreset(savePresets);
                break;
            }
            case 38:
            case 46: {
                LightsOutPlusSavePresets savePresets = new LightsOutPlusSavePresets(presetInfo.title,
                        presetInfo.description, mVideo.getLightsOutPlusParameters());
                addPreset(savePresets);
                break;
            }
            case 42: {
                TargetPracticeSavePresets savePresets = new TargetPracticeSavePresets(
                        presetInfo.title, presetInfo.description,
                        mVideo.getTargetPracticeParameters());
                addPreset(savePresets);
                break;
            }
            case 43:
            case 48:
            case 52: {
                SequencePlusSavePresets savePresets = new SequencePlusSavePresets(
                        presetInfo.title, presetInfo.description,
                        mVideo.getSequencePlusParameters());
                addPreset(savePresets);
                break;
            }
            case 45: {
                CompetitionSavePresets savePresets = new CompetitionSavePresets(presetInfo.title,
                        presetInfo.description, mVideo.getCompetitionParameters());
                addPreset(savePresets);
                break;
            }
            case 47: {
                LedProgramSavePresets savePresets = new LedProgramSavePresets(presetInfo.title,
                        presetInfo.description, mVideo.getLedProgramParameters());
                addPreset(savePresets);
                break;
            }
            case 49: {
                IndicatorSavePresets savePresets = new IndicatorSavePresets(presetInfo.title,
                        presetInfo.description, mVideo.getIndicatorParameters());
                addPreset(savePresets);
                break;
            }
            case 50: {
                MemorySavePresets savePresets = new MemorySavePresets(presetInfo.title,
                        presetInfo.description, mVideo.getMemoryParameters());
                addPreset(savePresets);
                break;
            }
            default:
        }
    }

    private void addPreset(SavePresets presets) {
        // Each preset is tied to the video it came from before being serialized with Gson into the
        // "custom_game" form field.
        presets.setVideo_uid(mVideo.video_uid);
        String presets1 = JsonParser.gson.toJson(presets);
        String url = ApiUrls.presetSaveUrl;
        PostRequest<Result> post = new PostRequest<Result>(url);
        PostRequest<Result> request = post
                .params("custom_game", presets1)
                .params("file_key", mPresetKey);
        request.execute(new ConfirmAction<Result>(this) {
            @Override
            public void onSuccess(Response<Result> response) {
                TextJoins.log("onSuccess() called with: response = [", response, "]");
                popupSavePresetsSuccessDialog(presets.preset_title);
                // Other screens learn of the new preset through a PresetChange event. The key and
                // URL are then cleared so the next save starts without this thumbnail.
                EventBus.getDefault().post(new PresetChange());
                mPresetKey = null;
                mPresetUrl = null;
            }

            @Override
            public void onError(Response<Result> response) {
                // An unknown host gets its own save-failed dialog, and every other error goes to
                // the default ConfirmAction handling.
                if (response.exception instanceof UnknownHostException) {
                    popupSavePresetsFailureDialog();
                } else {
                    super.onError(response);
                }
            }
        });
    }

    private void savePreset() {
        // Prefilled with the video's title and aim and with any thumbnail already uploaded, so a
        // thumbnail uploaded before the dialog was closed carries over into a reopened dialog.
        PresetInfo presetInfo = new PresetInfo(mVideo.title, mVideo.aim, mPresetKey, mPresetUrl);
        SavePresetsDialog.SavePresetsBuilder dialogBuilder = new SavePresetsDialog.SavePresetsBuilder(this);
        dialogBuilder.bundle.putSerializable("preset_info", presetInfo);
        // Each tap builds a new dialog and replaces the stored reference, so upload callbacks
        // always update the latest dialog.
        mSavePresetsDialog = (SavePresetsDialog) dialogBuilder.create();
        mSavePresetsDialog.setPositiveButton(this::onSavePresetsPositiveButtonClick);
        mSavePresetsDialog.setAddThumbListener(this::onChoosePresetThumb);
        mSavePresetsDialog.show(getSupportFragmentManager());
    }

    private void popupNeedMoreRoxsDialog() {
        popupDialog(getString(R.string.m_need_more_roxs));
    }

    /**
     * Used for launcher errors and the not-enough-rox message, with one OK button that dismisses
     * it.
     */
    private void popupDialog(String message) {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(message);
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setPositiveButton(getString(R.string.ok), view -> dismissDialog(dialog, view));
        dialog.show(getSupportFragmentManager());
    }

    private void popupSavePresetsFailureDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle2(getString(R.string.save_preset_failed));
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setPositiveButton(getString(R.string.ok), view -> dismissFailureDialog(dialog, view));
        dialog.show(getSupportFragmentManager());
    }

    private void popupSavePresetsSuccessDialog(String preset_title) {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle2(getString(R.string.save_preset_success, preset_title));
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setPositiveButton(getString(R.string.dialog_button_ok_capital),
                view -> dismissSuccessDialog(dialog, view));
        dialog.show(getSupportFragmentManager());
    }

    private void goProgram() {
        // Resolves the game from the how-to video and makes it current, which replaces any game
        // set in initData.
        mGame = GameRegistry.findGame(mHowToVideo.game_id);
        App.instance.setGame(mGame, false);
        // The count of available rox is compared with the game's minimum. For example, 3 available
        // against a minimum of 4 shows the need-more dialog, while 4 or more opens the game's
        // intro screen.
        if (RoxsUtils.getAvailableRoxsCount2(App.instance.hostRoxsList) < mGame.getGameRequirements().getMinDeviceCount()) {
            popupNeedMoreRoxsDialog();
        } else {
            Intent intent = new Intent(VideoDetailsActivity.this, mGame.getIntroduceTargetActivity());
            startActivity(intent);
        }
    }

    private void nextPage() {
        int gameId = mGame.getId();
        // Game 35 and game 42 have their own placement screens, and game 45 goes to player
        // identification with "start_drill". Every other id uses the common PlaceRoxsActivity.
        switch (gameId) {
            case 35: {
                Intent intent = new Intent(VideoDetailsActivity.this, BodyControlPlaceRoxsActivity.class);
                startActivity(intent);
                break;
            }
            case 42: {
                Intent intent = new Intent(VideoDetailsActivity.this, TargetPracticePlaceRoxsActivity.class);
                startActivity(intent);
                break;
            }
            case 45: {
                CompetitionIdentifyPlayersActivity.start(this, "start_drill");
                break;
            }
            default: {
                Intent intent = new Intent(VideoDetailsActivity.this, PlaceRoxsActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    public static void dismissDialog(PromptDialog dialog, View which) {
        // dismissAllowingStateLoss avoids the exception a plain dismiss raises once the activity's
        // state has been saved.
        dialog.dismissAllowingStateLoss();
    }

    public static void dismissFailureDialog(PromptDialog dialog, View which) {
        dialog.dismissAllowingStateLoss();
    }

    private static void dismissSuccessDialog(PromptDialog dialog, View which) {
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    /**
     * With priority 998 this subscriber receives the event ahead of lower-priority subscribers on
     * the posting thread. Cancelling delivery then keeps those subscribers from handling it, so
     * only this screen moves on to nextPage.
     */
    @Subscribe(priority = 998)
    public void onOrderMatchRoxSaved(OnOrderMatchRoxSaved event) {
        EventBus.getDefault().cancelEventDelivery(event);
        nextPage();
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
        // mBridge exists only when the regular-mode WebView was set up, so the how-to and
        // community modes skip this step.
        if (mBridge != null) {
            EventBus.getDefault().unregister(mBridge);
        }
        // The player is released here, so it must not be used after unRegister.
        mVideoPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Autoplay is turned off while paused, and the flag records that onResume has something to
        // restore.
        mVideoPlayer.setAutoPlay(false);
        mVideoPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation leaves autoplay as it is. Only a resume that follows
        // onPause turns it back on.
        if (mVideoPause) {
            mVideoPlayer.setAutoPlay(true);
            mVideoPause = false;
        }
    }

    public static void start(Activity context, VideoItem video) {
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        intent.putExtra("video", video);
        context.startActivity(intent);
    }

    public static void start(Activity context, VideoItem video, String menuName) {
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        intent.putExtra("video", video);
        // menuName becomes the "action" extra, and the value "partner" adds partner=true to the
        // detail page URL.
        intent.putExtra("action", menuName);
        context.startActivity(intent);
    }

    public static void startHowTo(Context context, HowToVideo video) {
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        // -1 selects how-to mode, which reads only how_to_video.
        intent.putExtra("main_cate_id", -1);
        intent.putExtra("how_to_video", video);
        context.startActivity(intent);
    }

    public static void startCommunity(Context context, String title, VideoItem video) {
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        // -2 selects community mode, and the title and video go along as extras.
        intent.putExtra("main_cate_id", -2);
        intent.putExtra("title", title);
        intent.putExtra("video", video);
        context.startActivity(intent);
    }
}
