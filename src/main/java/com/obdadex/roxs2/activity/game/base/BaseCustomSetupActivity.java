/*
 * Base screen for a game's custom setup. It wires the open-presets, save-presets and next-page
 * buttons, applies a preset handed over through the shared Game object, and saves presets to the
 * server. Saving a cover image runs as a chain: the photo picker result goes to cropImage, UCrop
 * returns to onActivityResult, the cropped path goes to getFilesUploadToken, and the returned
 * token drives uploadAvatar, which stores the uploaded key and URL in mPresetKey and mPresetUrl.
 * addPreset and editPreset later send that key with the preset JSON and post a PresetChange event
 * on success. The preset fields and mSavePresetsDialog are shared by these steps, so the dialog
 * must be built by savePresets, or a subclass's version of it, before any image callback touches
 * it.
 */
package com.obdadex.roxs2.activity.game.base;

import com.blankj.utilcode.util.FileUtils;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.PresetsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.FilesUploadToken;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.event.PresetChange;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.preset.EditPresets;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.preset.SavePresets;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;
import com.blankj.utilcode.util.UriUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashMap;

import app.api.ApiUrls;
import app.icon.RoxsTypeLabels;
import app.helpers.CommonHelpers;
import app.util3.AppPaths;
import app.callback.ConfirmAction;
import app.callback.StringResponseCallback;
import app.json.JsonParser;
import app.log.Logger3;
import com.lzy.okgo.model.Response;
import app.convert.LengthConverter;

/**
 * Subclasses supply the layout, the next-page action, the handling of a preset picked on the
 * presets screen (onActivityResult(Intent)) and updateUI for a preset handed over through the
 * game.
 */
public abstract class BaseCustomSetupActivity extends BaseVolumeValueActivity implements View.OnClickListener {

    // 已保存的自定义预设
    private View mImgbOpenPresets;
    // 保存自定义预设
    private View mImgbSavePresets;
    // 下一步
    private Button mBtnNextPage;

    /**
     * Set each time the save dialog is built; the crop result, the token error and the upload
     * callbacks all dereference it, so they rely on the dialog having been created first.
     */
    protected SavePresetsDialog mSavePresetsDialog;


    /**
     * Read once from App.instance when the activity object is constructed, so it is the game that
     * was current at that moment.
     */
    protected final Game mGame = App.instance.game;

    /**
     * Request code for the presets screen; only results with this code and RESULT_OK reach the
     * abstract onActivityResult(Intent).
     */
    public static final int REQUEST_CODE = 1000;


    /**
     * Upload key and URL of the cover image. They are filled from a loaded preset in
     * savePresetInfo or from a finished upload in uploadAvatar, and the key is sent as file_key by
     * addPreset and editPreset.
     */
    protected String mPresetKey;
    protected String mPresetUrl;

    /**
     * Id, title, description and video uid of the current preset, copied in savePresetInfo;
     * mPresetId stays 0 until a preset is copied in.
     */
    protected long mPresetId;
    protected String mPresetTitle;
    protected String mPresetDescription;
    protected String mVideoUid;


    @Override
    public abstract int getLayoutResId();

    public abstract void nextPage();
    public abstract void onActivityResult(Intent data);
    public abstract void updateUI(Preset preset);

    /** The settings on screen as the game's parameters; a screen without settings has none. */
    public Object getParameters() {
        return null;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mImgbOpenPresets = findViewById(R.id.imgb_open_presets);
        mImgbSavePresets = findViewById(R.id.imgb_save_presets);
        mBtnNextPage = findViewById(R.id.btn_next_page);

        // imgb_back goes to the parent's addBackListener; the three views found above may be null
        // when a layout omits them, which setListener checks before attaching clicks.
        addBackListener(findViewById(R.id.imgb_back));
    }



    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A preset handed over through the shared Game object is applied once and then cleared, so
        // a later new intent with no preset leaves the screen as it is.
        Preset preset = mGame.getPreset();
        if (preset != null) {
            updateUI(preset);
        }

        mGame.clearPreset();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Presets screen result: only a successful return is forwarded to the subclass.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            onActivityResult(data);
        }

        // Crop result: UCrop has written the cropped file to the destination built in cropImage;
        // its path is shown in the dialog at once and then uploaded.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            File file = UriUtils.uri2File(resultUri);
            if (file != null) {
                String path = file.getAbsolutePath(); // 裁剪后的绝对路径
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


    @Override
    public void doAction() {
        super.doAction();

        // After the parent's action, unless the game was started from a program card, the game's
        // stored custom preset is copied into this screen's fields.
        Preset presetInfo = mGame.getParamPresetInfo();
        if (!mGame.isStartByProgramCard()) { // 非程序卡
            savePresetInfo(presetInfo);
        }
    }


    @Override
    public void back() {
        setNormalDefaultVolume(); // 恢复默认音量

        super.back();
    }


    @Override
    public void setListener() {
        super.setListener();

        // The parent's volume button gets no click handler on this screen; the remaining buttons
        // all route to onClick.
        if (mImgbVolume != null) {
            mImgbVolume.setOnClickListener(null); // 音量禁用
        }
        if (mImgbOpenPresets != null) mImgbOpenPresets.setOnClickListener(this);
        if (mImgbSavePresets != null) mImgbSavePresets.setOnClickListener(this);
        if (mBtnNextPage != null) mBtnNextPage.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Dispatch by view id; a subclass can filter ids in its own onClick before calling through
        // to this one.
        int id = view.getId();
        if (id == R.id.imgb_open_presets) {
            openPresets();
        } else if (id == R.id.imgb_save_presets) {
            savePresets();
        } else if (id == R.id.btn_next_page) {
            nextPage();
        }
    }

    @Override
    public void onBackPressedSupport() {
        back();
    }


    /**
     * The same fixed colour string is returned for every alert light, whatever the game.
     */
    public String getAlertLedColor() {
        return "BB1000";
    }

    /**
     * index must lie within RoxsTypeLabels.colors, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public String getGroupLedColor(int index) {
        return RoxsTypeLabels.colors[index];
    }

    @Override
    public String getPageName() {
        // getName yields a string resource id, resolved here and followed by an en dash and a
        // fixed suffix.
        return getString(mGame.getName()) + " \u2013 Main Setup";
    }

    @Override
    public String getPageSimpleName() {
        return "Identify";
    }


    /**
     * Passes a fixed maximum of 18 to changeMaxVolume; back() calls this before the parent handles
     * leaving.
     */
    private void setNormalDefaultVolume() {
        changeMaxVolume(18);
    }



    /**
     * Save preset info
     *
     * @param presetInfo Preset info
     */
    public void savePresetInfo(Preset presetInfo) {
        // A null preset leaves every field unchanged.
        if (presetInfo != null) {
            mPresetId = presetInfo.id;
            mPresetTitle = presetInfo.preset_title;
            mPresetDescription = presetInfo.preset_description;
            mPresetKey = presetInfo.img;
            mPresetUrl = presetInfo.img_url;
            mVideoUid = presetInfo.getVideo_uid();

            // When called from doAction this is the same object that was passed in, so its title,
            // description and video uid are written back onto itself; a new Preset is stored on
            // the game only when none exists.
            Preset preset = mGame.getParamPresetInfo();
            if (preset == null) { // 暂存的自定义参数为空，则创建
                mGame.setParamPresetInfo(new Preset(mPresetTitle, mPresetDescription, mVideoUid));
            } else { // 保存自定义参数
                preset.setPresetInfo(mPresetTitle, mPresetDescription, mVideoUid);
            }
        }
    }


    /**
     * Open presets
     */
    public void openPresets() {
        // The presets screen's RESULT_OK result returns through onActivityResult with
        // REQUEST_CODE.
        Intent intent = new Intent(BaseCustomSetupActivity.this, PresetsActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Save presets
     */
    public void savePresets() {
        // The dialog opens with the current title, description and image key and URL; its positive
        // button and add-thumb listener are wired to this activity before it is shown.
        PresetInfo presetInfo = new PresetInfo(mPresetTitle, mPresetDescription, mPresetKey, mPresetUrl);
        SavePresetsDialog.SavePresetsBuilder builder = new SavePresetsDialog.SavePresetsBuilder(this);
        builder.bundle.putSerializable("preset_info", presetInfo);
        mSavePresetsDialog = (SavePresetsDialog) builder.build();
        mSavePresetsDialog.setPositiveButton(this::onSavePresetsPositiveButtonClick);
        mSavePresetsDialog.setAddThumbListener(this::onChoosePresetThumb);
        mSavePresetsDialog.show(getSupportFragmentManager());
    }

    // 自定义命名弹框回调
    public void onSavePresetsPositiveButtonClick(PresetInfo presetInfo) {
        // Only the description is updated, and only when the dialog returns the current title and
        // a preset id is loaded; a changed title or mPresetId of 0 leaves every field as it was,
        // and the title is never stored here.
        if (presetInfo != null) {
            if (presetInfo.title.equals(mPresetTitle)) {
                if (mPresetId != 0) {
                    mPresetDescription = presetInfo.description; // 保存描述信息
                }
            }
        }
    }

    // 选择封面
    public void onChoosePresetThumb() {
        // Opens the system photo picker limited to images; the chosen Uri arrives in
        // onMediaPicked.
        mPickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }



    // ActivityResult start
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::onMediaPicked);

    // 处理选择的图片
    private void onMediaPicked(Uri uri) {
        // A null uri means the picker closed without a choice; only a picked image goes on to
        // cropping.
        if (uri != null) {
            cropImage(uri);
        } else {
            Logger3.log("PhotoPicker, No media selected");
        }
    }

    // 裁剪图片
    private void cropImage(Uri uri) {

        // crop options
        UCrop.Options options = new UCrop.Options();
        // A 3:2 crop box, with the result capped at 1080 pixels on each side.
        float aspectRatioX = 3;
        float aspectRatioY = 2;
        options.withAspectRatio(aspectRatioX, aspectRatioY);
        options.withMaxResultSize(1080, 1080);
        // 去掉ucrop的底层布局
        options.setHideBottomControls(true);
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        // The output file goes to the temp directory, named from the source's last path segment
        // without extension plus an underscore, the current milliseconds and .jpg. For example,
        // segment photo.png becomes photo_ followed by the millis and .jpg, so repeated crops of
        // one image get separate files.
        String dir = AppPaths.getTempDir(); // 临时目录
        String lastPathSegment = uri.getLastPathSegment();
        String str = FileUtils.getFileNameNoExtension(lastPathSegment);
        str = str + "_" + System.currentTimeMillis() + ".jpg";
        File file = new File(dir, str);
        Uri destUri = Uri.fromFile(file);
        // UCrop starts its own activity; its result returns to onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, destUri)
                .withOptions(options)
                .start(BaseCustomSetupActivity.this);
    }
    // ActivityResult end



    /**
     * 获取上传的token
     *
     * @param filePath 本地绝对路径
     */
    private void getFilesUploadToken(String filePath) {
        // Asks the server for an upload token for the cropped file, sending its local path and a
        // fixed file_use of preset.
        GetRequest<Result<FilesUploadToken>> request =
                OkGo.<Result<FilesUploadToken>>get(ApiUrls.filesUploadTokenUrl)
                        .tag(this)
                        .params("file_path", filePath)
                        .params("file_use", "preset")
                ;

        request.execute(new ConfirmAction<Result<FilesUploadToken>>(BaseCustomSetupActivity.this, false, false) {
            @Override
            public void onSuccess(Response<Result<FilesUploadToken>> response) {
                // The token goes on to uploadAvatar through the static bridge; on error the
                // dialog's chosen image is reset.
                FilesUploadToken data = response.body.data;
                uploadPresetImage(BaseCustomSetupActivity.this, data);
            }

            @Override
            public void onError(Response<Result<FilesUploadToken>> response) {
                super.onError(response);
                mSavePresetsDialog.resetChooseImg();
            }
        });
    }

    /**
     * 添加预设
     */
    public void addPreset(final SavePresets presets) {
        // The current video uid overwrites whatever the SavePresets object held before it is
        // serialized.
        presets.setVideo_uid(mVideoUid);

        // POSTs the preset as JSON together with the cover image key from the last upload or
        // loaded preset.
        PostRequest<Result> request =
                OkGo.<Result>post(ApiUrls.customGameUrl)
                        .params("custom_game", JsonParser.INSTANCE.toJson(presets))
                        .params("file_key", mPresetKey);

        request.execute(new StringResponseCallback<Result>() {
            @Override
            public void onSuccess(Response<Result> response) { // 保存成功
                CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
                String msgStr = presets.preset_title;
                showSavePresetsSuccessDialog(BaseCustomSetupActivity.this, msgStr);

                // 发布预设属性改变EVENT
                EventBus.getDefault().post(new PresetChange());
            }

            @Override
            public void onError(Response<Result> response) {
                // Only a failed host lookup gets this screen's failure dialog; any other error
                // goes to the callback's own error handling.
                if (response.exception instanceof UnknownHostException) {
                    showSavePresetsFailureDialog(BaseCustomSetupActivity.this);
                } else {
                    super.onError(response);
                }
            }
        });
    }


    /**
     * 保存成功弹框
     *
     * @param msgStr 弹框信息
     */
    private void popupSavePresetsSuccessDialog(String msgStr) {
        // The message embeds the saved title; the positive button closes the dialog and reopens
        // the presets screen.
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(getString(R.string.dialog_save_presets_success_message, msgStr));
        builder.setMessageAlignment(1);
        final PromptDialog promptDialog = (PromptDialog) builder.build();
        promptDialog.setPositiveButton(getString(R.string.view_presets), (v) -> {
            promptDialog.dismissAllowingStateLoss();
            openPresets();
        });
        promptDialog.show(getSupportFragmentManager());
    }

    /**
     * Dismisses with state loss allowed, so it does not throw when the activity's state has
     * already been saved.
     */
    private static void dismissPromptDialog(PromptDialog promptDialog, View v) {
        promptDialog.dismissAllowingStateLoss();
    }

    private static void dismissFailureDialog(PromptDialog promptDialog, View v) {
        promptDialog.dismissAllowingStateLoss();
    }


    /**
     * 编辑预设
     *
     * @param presets 预设内容
     */
    public void editPreset(final EditPresets presets) {
        // Same flow as addPreset but sent as a PUT, and the PresetChange event carries 1 and the
        // edited preset's id.
        presets.setVideo_uid(mVideoUid);

        PutRequest<Result> request = OkGo.<Result>put(ApiUrls.customGameUrl)
                .params("custom_game", JsonParser.INSTANCE.toJson(presets))
                .params("file_key", mPresetKey)
                ;
        request.execute(new StringResponseCallback<Result>() {
            @Override
            public void onSuccess(Response<Result> response) { // 更新成功
                CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
                String msgStr = presets.preset_title;
                showSavePresetsSuccessDialog(BaseCustomSetupActivity.this, msgStr);

                // 发布预设属性改变EVENT
                EventBus.getDefault().post(new PresetChange(1, presets.id));
            }

            @Override
            public void onError(Response<Result> response) {
                if (response.exception instanceof UnknownHostException) {
                    showSavePresetsFailureDialog(BaseCustomSetupActivity.this);
                } else {
                    super.onError(response);
                }
            }
        });
    }



    /**
     * 保存失败弹框
     */
    private void popupSavePresetsFailureDialog() {
        // Failure dialog with a single confirm button that only closes it.
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(getString(R.string.dialog_save_presets_failure_message));
        builder.setMessageAlignment(1);
        final PromptDialog promptDialog = (PromptDialog) builder.build();
        promptDialog.setPositiveButton(getString(R.string.confirm), (v) -> promptDialog.dismissAllowingStateLoss());
        promptDialog.show(getSupportFragmentManager());
    }

    /**
     * The message is passed as a string resource id under message_id instead of as resolved text.
     */
    public void popupDialog(int stringId) {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.args.putInt("message_id", stringId);
        builder.setMessageAlignment(1);
        final PromptDialog promptDialog = (PromptDialog) builder.build();
        promptDialog.setPositiveButton(getString(R.string.confirm), (v) -> promptDialog.dismissAllowingStateLoss());
        promptDialog.show(getSupportFragmentManager());
    }

    // 取消弹框事件
    public static void onPromptDismiss(PromptDialog promptDialog, View v) {
        dismissPromptDialog(promptDialog, v);
    }

    /**
     * These static methods forward to the private instance methods of the given activity, so
     * lambdas and callbacks can reach them.
     */
    public static void handlePickedMedia(BaseCustomSetupActivity baseCustomSetupActivity, Uri uri) {
        baseCustomSetupActivity.onMediaPicked(uri);
    }
    public static void onSuccessDialogOk(BaseCustomSetupActivity baseCustomSetupActivity, PromptDialog promptDialog, View v) {
        baseCustomSetupActivity.onSuccessDismiss(promptDialog, v);
    }

    public static void onPromptDialogClick(BaseCustomSetupActivity baseCustomSetupActivity, PromptDialog promptDialog, View v) {
        baseCustomSetupActivity.onSuccessDismiss(promptDialog, v);
    }

    // 失败弹框 - 确定
    public static void onFailureDialogOk(PromptDialog promptDialog, View v) {
        dismissFailureDialog(promptDialog, v);
    }

    // 关闭成功弹框；打开预设页面
    private void onSuccessDismiss(PromptDialog promptDialog, View v) {
        promptDialog.dismissAllowingStateLoss();
        openPresets();
    }

    
    /**
     * Called from the token request's success callback; forwards to the private uploadAvatar.
     */
    public static void uploadPresetImage(BaseCustomSetupActivity baseCustomSetupActivity, FilesUploadToken filesUploadToken) {
        baseCustomSetupActivity.uploadAvatar(filesUploadToken);
    }
    
    public static void showSavePresetsSuccessDialog(BaseCustomSetupActivity baseCustomSetupActivity, String str) {
        baseCustomSetupActivity.popupSavePresetsSuccessDialog(str);
    }
    
    public static void showSavePresetsFailureDialog(BaseCustomSetupActivity baseCustomSetupActivity) {
        baseCustomSetupActivity.popupSavePresetsFailureDialog();
    }



    /**
     * 上传图片
     *
     * @param filesUploadToken 上传token
     */
    private void uploadAvatar(FilesUploadToken filesUploadToken) {
        // When the token or its fields are missing, this returns without uploading and without
        // resetting the dialog's image.
        FilesUploadToken.TokenBean token = filesUploadToken.token;
        if (token == null) return;

        FilesUploadToken.TokenBean.FieldsBean fields = token.fields;
        if (fields == null) return;

        // Each form field from the token is copied under the name the upload endpoint expects, and
        // the file is added after them as the file part.
        HashMap<String, String> fieldsMap = new HashMap<>(8);
        fieldsMap.put("Content-Type", fields.ContentType);
        fieldsMap.put("acl", fields.acl);
        fieldsMap.put("key", fields.key);
        fieldsMap.put("policy", fields.policy);
        fieldsMap.put("x-amz-algorithm", fields.xamzalgorithm);
        fieldsMap.put("x-amz-credential", fields.xamzcredential);
        fieldsMap.put("x-amz-date", fields.xamzdate);
        fieldsMap.put("x-amz-signature", fields.xamzsignature);

        // Posts to the URL carried in the token, uploading the file at filesUploadToken.file_path.
        PostRequest<String> request =
                OkGo.<String>post(filesUploadToken.token.url)
                        .tag(this)
                        .params(fieldsMap)
                        .params("file", new File(filesUploadToken.file_path));

        request.execute(new ConfirmAction<String>(BaseCustomSetupActivity.this, false, false) {
            @Override
            public void onSuccess(Response<String> response) {
                // On an accepted response the body becomes the image URL and the token's key
                // becomes mPresetKey, so a later save sends this key; a rejected response is
                // routed to onError, which resets the dialog's image.
                if (LengthConverter.isSuccess(response)) {
                    String url = LengthConverter.getBody(response);
                    String key = fields.key;
                    mPresetKey = key;
                    mPresetUrl = url;
                    mSavePresetsDialog.saveImgUrl(url); // 保存图片链接
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                mSavePresetsDialog.resetChooseImg();
            }
        });
    }


}
