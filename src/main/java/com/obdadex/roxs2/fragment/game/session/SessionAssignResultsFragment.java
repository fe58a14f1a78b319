/*
 * Lets the user pick an athlete, enter a drill name and a note, and post the current session's
 * scores to the server. The athlete list is fetched when the view is built, and the first entry is
 * selected if nothing is selected yet. Adding an athlete opens a profile dialog whose onClose
 * callback starts an avatar chain: photo picker, then UCrop, then an upload-token request, then a
 * form upload whose returned key and image go back into that dialog. Multi-player sessions post
 * one score per player colour, detouring to the identify-players screen while any colour lacks an
 * athlete; a SessionMultiPlayer event brings the updated model back and retries. A successful save
 * shows a dialog whose OK button finishes the host activity.
 */
package com.obdadex.roxs2.fragment.game.session;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.FileUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.task2.TextJoins;
import app.task2.MultiTypeHandler;

import app.listener.ViewClickListener;

import app.callback.ConfirmAction;

import com.lzy.okgo.model.Response;

import app.picker.ItemPickerDialog;

import app.api.ApiUrls;

import app.convert.LengthConverter;

import app.color.ColorResolver;

import app.collection.CollectionUtils;

import app.views.ViewHelper;

import app.ui.CommonUtils;

import app.util3.AppPaths;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.session.SessionIdentifyPlayersActivity;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.AthleteList;
import com.obdadex.roxs2.model.FilesUploadToken;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.event.AthleteAddSuccess;
import com.obdadex.roxs2.model.event.SessionMultiPlayer;
import com.obdadex.roxs2.model.session.CollectionSessionMulti;
import com.obdadex.roxs2.model.session.CollectionSessionMultiColors;
import com.obdadex.roxs2.model.session.SessionModel;
import com.obdadex.roxs2.view.dialog.EditProfileDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.Logger3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话分配结果片段
 */
public class SessionAssignResultsFragment extends BasePopFragment {

    private static final int REQUEST_CODE_AVATAR = 1001;
    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult before
     * the fragment is started; the picked Uri, or null on cancel, goes to handlePickedMedia.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> mPickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        handlePickedMedia(uri);
    });
    private TextView mTvAthlete;
    private TextView mTvAddAthletes;

    private EditText mEtDrillName;
    private EditText mEtNote;

    private Button mBtnCancel;
    private Button mBtnSave;

    private Group mGroup;

    /**
     * Read from the arguments in initData; onSessionMultiPlayer may replace it with a newer model.
     */
    private SessionModel mSessionModel;
    /**
     * Kept in a field because uploadAvatar later writes the avatar key and image into the dialog
     * opened by addAthlete.
     */
    private EditProfileDialog mAthleteEditDialog;
    /**
     * Created once in initData; getAthlete clears and refills this same instance, so the picker
     * dialog and selectedAthlete always index the latest fetched list.
     */
    private List<Athlete> mAthleteList;
    /**
     * Null means no athlete is chosen; saveResult refuses the single-player save in that case.
     */
    private Athlete mCurrentAthlete;
    /**
     * Key taken from the upload token before the upload starts, and handed to the dialog only
     * after the upload succeeds.
     */
    private String mAvatarKey;

    public SessionAssignResultsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SessionAssignResultsFragment.
     */
    public static SessionAssignResultsFragment newInstance(SessionModel sessionModel) {
        SessionAssignResultsFragment fragment = new SessionAssignResultsFragment();
        Bundle args = new Bundle();
        // The "session_model" key must match the one initData reads back.
        args.putSerializable("session_model", sessionModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.page_assign_results_fragment;
    }

    @Override
    public String getPageName() {
        return "Assign Workout Results";
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the model stays null.
            mSessionModel = (SessionModel) args.getSerializable("session_model");
        }
        // Must exist before getAthlete's callback, which only clears and refills it.
        mAthleteList = new ArrayList<>();
    }

    @Override
    public void initView(View inflatedView, Bundle savedInstanceState) {
        super.initView(inflatedView, savedInstanceState);

        mTvAthlete = inflatedView.findViewById(R.id.tvAthlete);
        mTvAddAthletes = inflatedView.findViewById(R.id.tvAddAthletes);
        mEtDrillName = inflatedView.findViewById(R.id.etDrillName);
        mEtNote = inflatedView.findViewById(R.id.etNote);
        mBtnCancel = inflatedView.findViewById(R.id.btnCancel);
        mBtnSave = inflatedView.findViewById(R.id.btnSave);
        mGroup = inflatedView.findViewById(R.id.groupNotCollection);

        // INVISIBLE hides the group but keeps its layout space, so the remaining views do not
        // shift for plan or multi-player sessions.
        if (mSessionModel.isPlan || mSessionModel.isMultiPlayer()) {
            mGroup.setVisibility(View.INVISIBLE);
        }

        // Starts the athlete fetch as soon as the views exist, because its callback writes into
        // mTvAthlete.
        getAthlete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理裁剪图片结果
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // 获取裁剪图片的上传token
            Uri resultUri = UCrop.getOutput(data);
            // The cropped file's absolute path is sent to the token endpoint; uploadAvatar later
            // reads the file from the file_path field of the token response.
            File resultFile = UriUtils.uri2File(resultUri);
            if (resultFile != null) {
                getFilesUploadToken(resultFile.getAbsolutePath());
            } else {
                Logger3.warn("Crop image resultUri is null");
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // This branch does not check requestCode, so any result carrying UCrop's error code is
            // logged here.
            final Throwable cropError = UCrop.getError(data);
            Logger3.error("cropError: ", cropError);
        }
    }

    /**
     * Replaces the session model with the one in the event and retries the multi-player save; if a
     * colour still has no athlete, saveResultMultiPlayer opens the identify screen again.
     */
    @Subscribe
    public void onSessionMultiPlayer(SessionMultiPlayer response) {
        mSessionModel = response.sessionModel;
        saveResultMultiPlayer();
    }

    @Override
    public void register() {
        super.register();
        // Paired with the unregister in unRegister; EventBus needs the @Subscribe method above to
        // accept this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvAddAthletes.setOnClickListener(onClickListener);
        mBtnCancel.setOnClickListener(onClickListener);
        mBtnSave.setOnClickListener(onClickListener);
        mTvAthlete.setOnClickListener(onClickListener);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
    }

    /**
     * One shared listener for every clickable view, dispatching on the view id.
     */
    private ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btnCancel:
                    back();
                    break;
                case R.id.btnSave:
                    saveResult();
                    break;
                case R.id.tvAthlete:
                    chooseAthlete();
                    break;
                case R.id.tvAddAthletes:
                    addAthlete();
                    break;
                default:
                    break;
            }
        }
    };

    private void addAthlete() {
        // A new dialog is built on each tap and replaces the previous one in mAthleteEditDialog.
        mAthleteEditDialog = new EditProfileDialog(_mActivity);
        mAthleteEditDialog.setTitle(R.string.athlete);
        mAthleteEditDialog.listener = new EditProfileDialog.OnEditProfileListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {
                // Closing the dialog's icon launches the photo picker for the avatar.
                chooseAvatar();
            }

            @Override
            public void onSave(String athlete, String email, String birth, String avatarKey) {
                // Sends the profile as form parameters, including the avatar key that uploadAvatar
                // set on the dialog.
                PostRequest<Result> request = new PostRequest<Result>(ApiUrls.ATHLETE_URL)
                    .params("athlete", athlete)
                    .params("email", email)
                    .params("birth", birth)
                    .params("avatar_key", avatarKey);
                request.execute(new ConfirmAction<Result>(_mActivity) {
                    @Override
                    public void onSuccess(Response<Result> response) {
                        TextJoins.log("onSuccess() called with: response = [", response, "]");
                        // Reloads the list; the current selection is kept if there is one, so the
                        // new athlete is not selected automatically.
                        getAthlete();
                        EventBus.getDefault().post(new AthleteAddSuccess());
                    }
                });
            }
        };
        mAthleteEditDialog.show();
    }

    private void chooseAthlete() {
        // Shows the fetched list with the current athlete; the chosen position is resolved through
        // selectedAthlete.
        ItemPickerDialog<Athlete> dialog = new ItemPickerDialog<>(_mActivity, mAthleteList, mCurrentAthlete, null);
        dialog.listener = position -> selectedAthlete(position);
        dialog.show();
    }

    private void cropImage(Uri imageUri) {
        UCrop.Options options = new UCrop.Options();
        // Square crop capped at 500 by 500 pixels.
        options.withAspectRatio(1, 1);
        options.withMaxResultSize(500, 500);
        options.setHideBottomControls(true);
        options.setStatusBarColor(ColorResolver.getColor(_mActivity, R.color.black));
        String fileName = FileUtils.getFileNameNoExtension(imageUri.getLastPathSegment());
        StringBuilder destinationFileName = MultiTypeHandler.newBuilderWith(fileName).append("_");
        // Output name is the source's last path segment without its extension, plus an underscore,
        // the current milliseconds and ".jpg" in the temp directory; for example "photo" becomes
        // "photo_<millis>.jpg".
        File file = new File(AppPaths.getTempDir(), destinationFileName.append(System.currentTimeMillis()).append(".jpg").toString());
        UCrop.of(imageUri, Uri.fromFile(file))
            .withOptions(options)
            .start(_mActivity, this);
    }

    private void getAthlete() {
        GetRequest<Result<AthleteList>> request = new GetRequest<Result<AthleteList>>(ApiUrls.ATHLETE_URL)
                .tag(this);
        request.execute(new ConfirmAction<Result<AthleteList>>(_mActivity) {
            @Override
            public void onSuccess(Response<Result<AthleteList>> response) {
                AthleteList athleteList = response.body.data;
                List<Athlete> list = athleteList.athlete_list;
                mAthleteList.clear();
                // A null or empty list leaves mAthleteList empty.
                if (!CollectionUtils.isEmpty(list)) {
                    mAthleteList.addAll(list);
                }
                if (mCurrentAthlete == null) {
                    // On an empty list, index 0 fails the range check in selectedAthlete, which
                    // clears the selection and the label.
                    selectedAthlete(0);
                }
            }
        });
    }

    private void getFilesUploadToken(String filePath) {
        GetRequest<Result<FilesUploadToken>> request = new GetRequest<Result<FilesUploadToken>>(ApiUrls.UPLOAD_TOKEN_URL)
            .tag(this)
            .params("file_path", filePath)
            .params("file_use", "athlete_avatar");
        request.execute(new ConfirmAction<Result<FilesUploadToken>>(_mActivity, false, false) {
            @Override
            public void onSuccess(Response<Result<FilesUploadToken>> response) {
                FilesUploadToken token = response.body.data;
                if (token.token != null && token.token.fields != null) {
                    // Saved before the upload so the upload's success callback can hand the key to
                    // the dialog.
                    mAvatarKey = token.token.fields.key;
                }
                // Called even when the token or its fields are missing; uploadAvatar returns early
                // in that case.
                uploadAvatar(token);
            }
        });
    }

    public void handlePickedMedia(Uri uri) {
        // Callback is invoked after the user selects a media item or closes the
        // photo picker.
        if (uri != null) {
            // A null Uri means the picker was closed without a selection.
            cropImage(uri);
        } else {
            Logger3.info("PhotoPicker, No media selected");
        }
    }

    /**
     * 消息弹窗
     *
     */
    private void popupSuccessDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle2(getString(R.string.success_));
        builder.setMessage2(getString(R.string.saved_workout_results_success));
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        // Not cancelable, so the OK button is the only way out and always finishes the activity.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok), view -> {
            dismissPromptDialog(dialog, view);
        });
        dialog.show(getChildFragmentManager());
    }

    public void dismissPromptDialog(PromptDialog dialog, View which) {
        // dismissAllowingStateLoss does not throw if the fragment state has already been saved;
        // the activity is then finished.
        dialog.dismissAllowingStateLoss();
        _mActivity.finish();
    }

    private void saveResult() {
        // Only multi-player sessions that are also collections or plans take the per-player path;
        // other multi-player sessions use the single-athlete save below.
        if (mSessionModel.isMultiPlayer() && (mSessionModel.isCollections || mSessionModel.isPlan)) {
            saveResultMultiPlayer();
            return;
        }
        if (mCurrentAthlete != null) {
            String drillName = ViewHelper.getText(mEtDrillName);
            String note = ViewHelper.getText(mEtNote);
            // The drill name and note are also written onto the selected athlete object, as well
            // as being sent.
            mCurrentAthlete.setDrill_name(drillName);
            mCurrentAthlete.setNote(note);

            // Fields shared by all three endpoints below.
            HttpParams params = new HttpParams();
            params.put("ts", mSessionModel.startTime);
            params.put("intensity", mSessionModel.scoreIntensity);
            params.put("focus", mSessionModel.scoreFocus);
            params.put("outcome", mSessionModel.scoreOutcome);
            params.put("total_time", mSessionModel.total_time);
            params.put("taps", mSessionModel.total_taps);
            params.put("athlete_id", mCurrentAthlete.id);
            params.put("drill_name", drillName);
            params.put("notes", note);

            PostRequest postRequest;
            // Collections is checked first, so when both flags are set the plan ids are not sent.
            if (mSessionModel.isCollections) {
                postRequest = new PostRequest<Result>(ApiUrls.SESSION_RESULT_URL)
                    .params(params)
                    .params("session_uid", mSessionModel.getSessionUid())
                    ;
                postRequest.execute(new ConfirmAction<Result>(_mActivity) {
                    @Override
                    public void onSuccess(Response<Result> response) {
                        TextJoins.log("onSuccess() called with: response = [", response, "]");
                        popupSuccessDialog();
                    }
                });
            } else if (mSessionModel.isPlan) {
                postRequest = new PostRequest<Result>(ApiUrls.SESSION_RESULT_URL)
                    .params(params)
                    .params("session_uid", mSessionModel.getSessionUid())
                    .params("user_plan_id", mSessionModel.user_plan_id)
                    .params("plan_details_id", mSessionModel.plan_details_id)
                ;
                postRequest.execute(new ConfirmAction<Result>(_mActivity) {
                    @Override
                    public void onSuccess(Response<Result> response) {
                        TextJoins.log("onSuccess() called with: response = [", response, "]");
                        popupSuccessDialog();
                    }
                });
            } else {
                // Sessions that are neither collection nor plan go to a different endpoint and are
                // identified by session id rather than uid.
                postRequest = new PostRequest<Result>(ApiUrls.SESSION_SAVE_URL)
                    .params(params)
                    .params("session_id", mSessionModel.getSessionId());
                postRequest.execute(new ConfirmAction<Result>(_mActivity) {
                    @Override
                    public void onSuccess(Response<Result> response) {
                        TextJoins.log("onSuccess() called with: response = [", response, "]");
                        popupSuccessDialog();
                    }
                });
            }
        } else {
            TopMessageHelper.show(getString(R.string.please_select_an_athlete));
        }
    }

    private void saveResultMultiPlayer() {
        CollectionSessionMulti multiPlayer = mSessionModel.multi_player;
        List<CollectionSessionMultiColors> playersColors = multiPlayer.players_colors;
        // Every colour must have an athlete; the first one missing opens the identify screen and
        // nothing is posted.
        for (CollectionSessionMultiColors playersColor : playersColors) {
            if (playersColor.getAthlete() == null) {
                SessionIdentifyPlayersActivity.start(_mActivity, mSessionModel, "assign_result");
                return;
            }
        }

        JSONObject jsonParams = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            String drillName = ViewHelper.getText(mEtDrillName);
            String note = ViewHelper.getText(mEtNote);
            // Each entry shares the session timestamp, scores and total time but carries that
            // player's own taps; two colours with 30 and 45 taps give a two-element array with
            // taps 30 and 45.
            for (CollectionSessionMultiColors playersColor : playersColors) {
                JSONObject object = new JSONObject();
                object.put("ts", mSessionModel.startTime);
                object.put("intensity", mSessionModel.scoreIntensity);
                object.put("focus", mSessionModel.scoreFocus);
                object.put("outcome", mSessionModel.scoreOutcome);
                object.put("total_time", mSessionModel.total_time);
                object.put("taps", playersColor.totalTaps);
                object.put("fictitious_athlete_id", playersColor.getFictitiousAthleteId());
                // After the guard above every colour has an athlete, so this check always passes
                // here.
                if (playersColor.getAthlete() != null) {
                    object.put("athlete_id", playersColor.getAthlete().id);
                }
                object.put("drill_name", drillName);
                object.put("notes", note);
                // Same session and plan fields as the single-player save, applied to each entry.
                if (mSessionModel.isCollections) {
                    object.put("session_uid", mSessionModel.getSessionUid());
                } else if (mSessionModel.isPlan) {
                    object.put("session_uid", mSessionModel.getSessionUid());
                    object.put("user_plan_id", mSessionModel.user_plan_id);
                    object.put("plan_details_id", mSessionModel.plan_details_id);
                }
                jsonArray.put(object);
            }
            jsonParams.put("multi_player_score", jsonArray);
        } catch (JSONException e) {
            // The error is logged and the request below is still sent with whatever jsonParams
            // holds at that point.
            Logger3.error("saveResultMultiPlayer: ", e);
        }

        // Sent as a JSON body of the form {"multi_player_score": [...]}.
        PostRequest<Result> request = new PostRequest<Result>(ApiUrls.MULTI_PLAYER_SCORE_URL)
            .upJson(jsonParams);
        request.execute(new ConfirmAction<Result>(_mActivity) {
            @Override
            public void onSuccess(Response<Result> response) {
                TextJoins.log("onSuccess() called with: response = [", response, "]");
                popupSuccessDialog();
            }
        });
    }

    public void selectedAthlete(int position) {
        // Any out-of-range position, such as 0 on an empty list, clears both the selection and the
        // label.
        if (position >= 0 && position < mAthleteList.size()) {
            mCurrentAthlete = mAthleteList.get(position);
            mTvAthlete.setText(mCurrentAthlete.athlete);
        } else {
            mCurrentAthlete = null;
            mTvAthlete.setText("");
        }
    }

    private void uploadAvatar(FilesUploadToken filesUploadToken) {
        FilesUploadToken.TokenBean tokenBean = filesUploadToken.token;
        // A missing token or field set ends the chain silently.
        if (tokenBean == null) return;
        FilesUploadToken.TokenBean.FieldsBean fieldsBean = tokenBean.fields;
        if (fieldsBean == null) return;

        // Despite the map's name, these values go through params() as multipart form fields
        // alongside the file, following the S3-style signed POST form layout.
        Map<String, String> headers = new HashMap<>(8);
        headers.put("Content-Type", fieldsBean.ContentType);
        headers.put("acl", fieldsBean.acl);
        headers.put("key", fieldsBean.key);
        headers.put("policy", fieldsBean.policy);
        headers.put("x-amz-algorithm", fieldsBean.xamzalgorithm);
        headers.put("x-amz-credential", fieldsBean.xamzcredential);
        headers.put("x-amz-date", fieldsBean.xamzdate);
        headers.put("x-amz-signature", fieldsBean.xamzsignature);

        String url = filesUploadToken.token.url;
        final PostRequest<String> request = new PostRequest<String>(url)
                .tag(this)
                .params(headers)
                .params("file", new File(filesUploadToken.file_path));
        request.execute(new ConfirmAction<String>(_mActivity, false, false) {
            @Override
            public void onSuccess(Response<String> response) {
                // On success the response body is loaded as the avatar image into the dialog's
                // close icon, and the stored key is set on the dialog so onSave sends it.
                if (LengthConverter.isSuccess(response)) {
                    String body = LengthConverter.getBody(response);
                    mAthleteEditDialog.avatarKey = mAvatarKey;
                    CommonUtils.loadImage(mAthleteEditDialog.getContext(), body, mAthleteEditDialog.closeIcon);
                } else {
                    onError(response);
                }
            }
        });
    }

    public void chooseAvatar() {
        // Images only; the result arrives at handlePickedMedia through mPickMedia.
        mPickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

}
