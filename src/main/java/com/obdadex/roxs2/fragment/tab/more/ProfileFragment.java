/*
 * Shows and edits the signed-in user's profile and the athletes linked to it. Personal data is
 * fetched from the personal endpoint and cached in mPersonal. setPersonal renders it and derives
 * the selected role and the interest and goal keys that feed the role, interest, goal and tag
 * lists; editSave sends edits back. Athletes are loaded from the athlete endpoint and added or
 * edited through EditProfileDialog. Avatars for the user and for athletes share one chain: photo
 * picker, square crop, upload-token request, signed form upload, then a key post or a dialog
 * update, with mImgType carrying the target across these asynchronous steps.
 */
package com.obdadex.roxs2.fragment.tab.more;

import com.bumptech.glide.Glide;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.FileUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.recycler.RecyclerUtils;

import app.listeners.SecondaryViewClickRouter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;


import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.SplashActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.fragment.dev.ConfirmDismissListener;
import app.listeners.MultiEventRouter;
import com.obdadex.roxs2.fragment.user.ChangePwdFragment;
import com.obdadex.roxs2.fragment.user.DeleteAccountFragment;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.AthleteList;
import com.obdadex.roxs2.model.FilesUploadToken;
import com.obdadex.roxs2.model.OkResult;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.event.AthleteAddSuccess;
import com.obdadex.roxs2.model.event.PersonalInfoChange;
import com.obdadex.roxs2.model.user.Personal;
import com.obdadex.roxs2.model.user.UserAvatar;
import com.obdadex.roxs2.model.user.UserRole;
import com.obdadex.roxs2.utils.cache.ACache;
import com.obdadex.roxs2.view.dialog.EditProfileDialog;
import com.obdadex.roxs2.view.dialog.WheelPickerDialog;
import com.obdadex.roxs2.view.dialog.ConfirmDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.rclayout.RCImageView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.yalantis.ucrop.UCrop;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import adapter.RecyclerAdapter;
import app.adapter.GroupViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



import app.layout2.SequenceViewHelper;
import app.ui.CommonUtils;
import app.util3.AppPaths;
import app.util3.TimeFormats;
import app.util3.ViewUtils;
import app.util3.RoxsUtils;
import app.color.ColorResolver;
import app.prefs.PrefsHolder;
import app.api.ApiUrls;
import app.views.ViewHelper;
import app.json.JsonParser;
import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;
import app.log.Logger3;

import app.callback.JsonCallback;

import com.lzy.okgo.model.Response;

import app.listener.ViewClickListener;


import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.WheelCalendar;

/**
 * Set up through the BasePopFragment hooks: initData creates the option lists, initAdapter wraps
 * them in adapters, initView binds views and attaches the adapters, and setListener wires the
 * clicks. register and unRegister pair the EventBus subscription that delivers AthleteAddSuccess.
 */
public class ProfileFragment extends BasePopFragment {

    private static final int REQUEST_CODE_AVATAR = 1001;
    /**
     * Avatar targets stored in mImgType; every step after the crop branches on them, and
     * getFilesUploadToken treats any value other than IMG_USER as an athlete avatar.
     */
    private static final int IMG_USER = 1;
    private static final int IMG_ATHLETE = 2;

    /**
     * Option lists: countries and roles parsed from assets, plus the interest and goal choices of
     * the current role, the combined tag list and the athletes. The adapters hold these list
     * objects, so after initData they are only cleared and refilled in place; assigning a new list
     * would leave an adapter showing the old one.
     */
    private List<String> mCountryData;
    private List<UserRole> mRoleData;
    private List<String> mInterestData;
    private List<String> mGoalsData;
    private List<String> mTagsData;
    private List<Athlete> mAthleteData;

    /**
     * Keys the user has selected, as opposed to mInterestData and mGoalsData, which hold the keys
     * the current role offers. setPersonal reloads both from the server copy, and a role change
     * clears both.
     */
    private final List<String> mInterest = new ArrayList<>(); // Interest
    private final List<String> mGoals = new ArrayList<>(); // Goals

    private ImageView mImgBack;
    private NestedScrollView mScrollView;
    private RCImageView mImgAvatar;
    private TextView mTvShowName;
    private TextView mTvShowEmail;
    private TextView mTvPartner;
    private TextView mTvLastActivity;
    private TextView mTvPersonal;
    private View mLinePersonal;
    private ImageView mImgEdit;
    private TextView mTvEmail;
    private EditText mEtName;
    private View mLineName;
    private TextView mTvBirthdate;
    private View mLineBirthdate;
    private TextView mTvCountry;
    private View mLineCountry;
    private TextView mTvRole;
    private RecyclerView mRvRole;
    private TextView mTvInterestGoals;
    private ConstraintLayout mConsInterestGoals;
    private RecyclerView mRvInterest;
    private RecyclerView mRvGoals;
    private CheckBox mCbStates;
    private TextView mTvCancel;
    private TextView mTvSave;
    private TextView mTvAthletes;
    private View mLineAthletes;
    private RecyclerView mRvAthletes;
    private ImageView mImgAddAthlete;
    private TextView mTvChangePwd;
    private TextView mTvDeleteAccount;
    private View mLineChangePwd;
    private TextView mTvSignOut;
    private Group mGroupPersonal;
    private Group mGroupPersonalEdit;
    private Group mGroupAthletes;
    private RecyclerView mRvTags;

    private RecyclerAdapter<UserRole> mRoleAdapter;
    private BaseQuickAdapter<String, BaseViewHolder> mInterestAdapter;
    private BaseQuickAdapter<String, BaseViewHolder> mGoalsAdapter;
    private BaseQuickAdapter<String, BaseViewHolder> mTagsAdapter;
    private BaseQuickAdapter<Athlete, BaseViewHolder> mAthleteAdapter;
    private EditProfileDialog mAthleteEditDialog;
    /**
     * Last personal data loaded or saved; null until getPersonal succeeds. clickPersonal and
     * onSupportVisible use null to mean "fetch first".
     */
    private Personal mPersonal;

    /**
     * Either null or an object taken from mRoleData by getRoleByText, so setInput on it changes
     * the shared list entry that the role adapter also renders.
     */
    private UserRole mRole; // selected role
    private String mBirth;

    /**
     * Picker time in milliseconds; 0 means nothing picked yet, and chooseBirth then starts from
     * its default.
     */
    private long mSelectedTime;

    /**
     * Gates the athlete reload in onSupportVisible: it starts true, is cleared on the first load
     * and set again by an AthleteAddSuccess event, so the list is refetched only on first show and
     * after that event.
     */
    private boolean mCanLoad = true;
    /**
     * Index into mAthleteData of the athlete being edited; set through setEditPos before
     * callEditAthlete and read again when the edit is saved.
     */
    private int mEditPos;
    private int mImgType;

    /**
     * Object key from the latest upload token, kept so that the later step can send it (uploadKey)
     * or pass it to the athlete dialog.
     */
    private String mAvatarKey;

    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to run
     * while the fragment is being created, before it starts. A null Uri means the user closed the
     * picker without choosing.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia =
            registerForActivityResult(
                    new ActivityResultContracts.PickVisualMedia(), uri -> handlePhotoPicked(uri));

    /**
     * Single click handler shared by the views wired in setListener, dispatched on view id; an
     * unlisted id falls through to default and does nothing.
     */
    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.img_avatar:
                    chooseAvatar(IMG_USER);
                    break;

                case R.id.tv_personal:
                    clickPersonal();
                    break;

                case R.id.img_edit:
                    clickEdit();
                    break;

                case R.id.tv_cancel:
                    clickCancel();
                    break;

                case R.id.tv_save:
                    editSave();
                    break;

                case R.id.tv_athletes:
                    clickAthletes();
                    break;

                case R.id.img_add_athlete:
                    addAthlete();
                    break;

                case R.id.tv_change_pwd:
                    changePwd();
                    break;

                case R.id.tv_delete_account:
                    deleteAccount();
                    break;

                case R.id.tv_sign_out:
                    signOut();
                    break;

                case R.id.tv_country:
                    chooseCountry();
                    break;

                case R.id.tv_birthdate:
                    chooseBirth();
                    break;

                default:
                    break;
            }
        }
    };

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * The first tap while no personal data is cached only starts the fetch and leaves the section
     * collapsed; getPersonal's success calls setPersonal, so the next tap expands it. Expanding
     * re-renders from mPersonal in read-only mode, and collapsing also hides the edit controls so
     * the section never reopens half-editing.
     */
    private void clickPersonal() {
        if (mPersonal == null) {
            getPersonal();
        } else {
            if (mGroupPersonal.getVisibility() == View.GONE) {
                mGroupPersonal.setVisibility(View.VISIBLE);
                setPersonal(mPersonal);
                canNotEdit();
            } else {
                mGroupPersonal.setVisibility(View.GONE);
                mGroupPersonalEdit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only opens edit mode. A second tap while editing does nothing, so leaving edit mode goes
     * through cancel (with confirmation) or a successful save.
     */
    private void clickEdit() {
        if (mGroupPersonalEdit.getVisibility() == View.GONE) {
            mGroupPersonalEdit.setVisibility(View.VISIBLE);
            canEdit();
        }
    }

    /**
     * Toggles just the name, birth year, country and status check box; canNotEdit is the exact
     * inverse, and the two must list the same views.
     */
    private void canEdit() {
        mEtName.setEnabled(true);
        mTvBirthdate.setEnabled(true);
        mTvCountry.setEnabled(true);
        mCbStates.setEnabled(true);
    }

    private void canNotEdit() {
        mEtName.setEnabled(false);
        mTvBirthdate.setEnabled(false);
        mTvCountry.setEnabled(false);
        mCbStates.setEnabled(false);
    }

    /**
     * Asks for confirmation before discarding edits. The dialog's buttons and its listener are
     * routed through SecondaryViewClickRouter, ConfirmDismissListener and MultiEventRouter, the
     * last of which is given this fragment; handleCancelConfirmed is the fragment-side step that
     * reverts and dismisses.
     */
    private void clickCancel() {
        ConfirmDialog confirmDialog = new ConfirmDialog(_mActivity);
        TextView tvTitle = (TextView) confirmDialog.findViewById(R.id.tv_text1);
        TextView tvMsg = (TextView) confirmDialog.findViewById(R.id.tv_text2);
        confirmDialog.firstButton = (Button) confirmDialog.findViewById(R.id.btn_cancel);
        confirmDialog.secondButton = (Button) confirmDialog.findViewById(R.id.btn_ok);
        confirmDialog.firstButton.setOnClickListener(new SecondaryViewClickRouter(6, confirmDialog));
        confirmDialog.secondButton.setOnClickListener(
                new ConfirmDismissListener(confirmDialog, 5));
        confirmDialog.listener = new MultiEventRouter(0, this);
        confirmDialog.show();
    }

    private void handleCancelConfirmed(Dialog confirmDialog) {
        editCancel();
        confirmDialog.dismiss();
    }

    /**
     * Reverting works by re-rendering from mPersonal: setPersonal rebuilds the name, birth year,
     * country, role, interest and goal selections, so unsaved changes to any of them are dropped.
     */
    private void editCancel() {
        mGroupPersonalEdit.setVisibility(View.GONE);
        canNotEdit();
        setPersonal(mPersonal);
    }

    /**
     * Reads the current field values and selections into one JSON body for a PUT to the personal
     * endpoint. A JSONException is only logged, and the request is still sent with whichever
     * fields were added before it.
     */
    private void editSave() {
        // save
        ViewUtils.hideKeyboard(mEtName);
        String name = ViewHelper.getText(mEtName);
        String birth = ViewHelper.getText(mTvBirthdate);
        String country = ViewHelper.getText(mTvCountry);
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("birth", birth);
            object.put("country", country);
            object.put("role", getRoleForApi());
            object.put("interest", new JSONArray(mInterest));
            object.put("goals", new JSONArray(mGoals));
            // Check box state is sent as 2 when checked and 1 when not; setPersonal loads the box
            // from isPrivate(), so the two must agree on this mapping.
            object.put("status", mCbStates.isChecked() ? 2 : 1);
        } catch (JSONException e) {
            Logger3.error("ProfileFragment#editSave", e);
        }

        PutRequest<Result<OkResult>> mPutRequest =
                new PutRequest<Result<OkResult>>(ApiUrls.personalUrl)
                .tag(this);
        mPutRequest.upJson(object).execute(
                new JsonCallback<Result<OkResult>>(this._mActivity) {
            @Override
            public void onSuccess(Response<Result<OkResult>> response) {
                // Values are read from the views again at response time, not taken from the
                // request body, and are written into mPersonal before editCancel so that
                // editCancel's re-render shows the saved values instead of the old ones.
                String editName = ViewHelper.getText(mEtName);
                String editBirth = ViewHelper.getText(mTvBirthdate);
                String editCountry = ViewHelper.getText(mTvCountry);
                String oldName = mPersonal.nickname;
                mPersonal.put(editName, editBirth, editCountry, getRoleForApi(), mInterest, mGoals,
                        mCbStates.isChecked() ? 2 : 1);
                editCancel();
                mTvShowName.setText(editName);
                // The stored nickname is refreshed on every successful save, but
                // PersonalInfoChange is posted only when the name differs from the one before the
                // save; editing only the country, for example, posts nothing.
                PrefsHolder.get("")
                        .put("nickname", editName);
                if (!editName.equals(oldName)) {
                    EventBus.getDefault().post(new PersonalInfoChange());
                }
            }
        });
    }

    private void clickAthletes() {
        if (mGroupAthletes.getVisibility() == View.GONE) {
            mGroupAthletes.setVisibility(View.VISIBLE);
        } else {
            mGroupAthletes.setVisibility(View.GONE);
        }
    }

    /**
     * Each call creates a new dialog and overwrites mAthleteEditDialog, which the athlete-avatar
     * upload later writes into. The dialog's onClose callback starts an athlete avatar pick, and
     * onSave posts the new athlete and reloads the list on success.
     */
    private void addAthlete() {
        mAthleteEditDialog = new EditProfileDialog(_mActivity);
        mAthleteEditDialog.setTitle(R.string.new_athlete);
        mAthleteEditDialog.listener = new EditProfileDialog.OnEditProfileListener() {
            @Override
            public void onClose() {
                chooseAvatar(IMG_ATHLETE);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSave(String athleteNameField, String emailField, String ageField,
                               String avatarField) {
                PostRequest<Result> mAthleteRequest =
                        new PostRequest<Result>(ApiUrls.athleteUrl);
                // avatarField is whatever the dialog supplies; uploadAvatar sets the dialog's
                // avatarKey after an athlete upload succeeds.
                mAthleteRequest.params("athlete", athleteNameField)
                        .params("email", emailField)
                        .params("birth", ageField)
                        .params("avatar_key", avatarField)
                        .execute(new JsonCallback<Result>(_mActivity) {
                    @Override
                    public void onSuccess(Response<Result> response) {
                        getAthlete();
                    }
                });
            }
        };
        mAthleteEditDialog.show();
    }

    private void changePwd() {
        start(ChangePwdFragment.newInstance());
    }

    private void deleteAccount() {
        start(DeleteAccountFragment.newInstance());
    }

    /**
     * Confirmation dialog for signing out: the positive button runs the logout chain and the
     * negative one only closes it. Both dismiss with dismissAllowingStateLoss, which does not
     * throw if the fragment state has already been saved.
     */
    private void signOut() {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage2(getString(R.string.log_out_confirm));
        builder.setButtonColor(1);
        PromptDialog promptDialog = (PromptDialog) builder.create();
        promptDialog.setPositiveButton(getString(R.string.yes),
                v -> handleConfirmSignOut(promptDialog, v));
        promptDialog.setNegativeButton(getString(R.string.cancel),
                v -> dismissSignOutPrompt(promptDialog, v));
        promptDialog.show(getFragmentManager());
    }

    private void handleConfirmSignOut(PromptDialog promptDialog, View v) {
        doLogout();
        promptDialog.dismissAllowingStateLoss();
    }

    public static void dismissSignOutPrompt(PromptDialog promptDialog, View v) {
        promptDialog.dismissAllowingStateLoss();
    }

    /**
     * The logout request is fired with a callback that ignores the response, and the local
     * sign-out does not wait for it. The cached token file is deleted and Intercom is logged out.
     * SplashActivity is then started with the boolean extra and the host activity is finished, so
     * the restart does not depend on the server reply.
     */
    private void doLogout() {
        GetRequest<String> getRequest =
                new GetRequest<String>(ApiUrls.logoutUrl).tag(this);
        getRequest.execute(new LogoutCallback());
        ACache.getInstance().manager.getFile("token").delete();
        Intercom.client()
                .logout();
        App.instance.processName = RoxsUtils.getStoredKey();
        Intent SplashIntent = new Intent(_mActivity, SplashActivity.class);
                SplashIntent.putExtra("extra_boolean", true);
        startActivity(SplashIntent);
        _mActivity.finish();
    }

    /**
     * The current country text is passed as the preselected item; a pick only replaces the label,
     * and the value reaches the server on the next save.
     */
    private void chooseCountry() {
        String selected = ViewHelper.getText(mTvCountry);
        WheelPickerDialog wheelPickerDialog
                = new WheelPickerDialog(_mActivity, mCountryData, selected);
        wheelPickerDialog.listener = country -> handleCountryPicked(country);
        wheelPickerDialog.show();
    }

    private void handleCountryPicked(String country) {
        mTvCountry.setText(country);
    }

    /**
     * Year-only picker. mSelectedTime is in milliseconds, but the picker's WheelCalendar takes
     * seconds, hence the division: 1500000000000 ms becomes 1500000000 s. The empty title and unit
     * strings leave only the year numbers visible.
     */
    private void chooseBirth() {
        if (mSelectedTime == 0){
            // default 1990
            mSelectedTime = 631159200000L;
        }
        PickerConfig pickerOptions = new PickerConfig();
        pickerOptions.type = Type.YEAR;
        pickerOptions.minCalendar = new WheelCalendar(-946764000L); // 01/01/1940
        pickerOptions.currentCalendar = new WheelCalendar(mSelectedTime / 1000L); // selected time
        pickerOptions.themeColor = ColorResolver.resolve(_mActivity, R.color.colorPrimary);
        pickerOptions.toolbarTextColor = ColorResolver.resolve(_mActivity, R.color.colorCardBg);
        pickerOptions.wheelSelectedColor = ColorResolver.resolve(_mActivity, R.color.colorPrimary);
        pickerOptions.wheelNormalColor = ColorResolver.resolve(_mActivity, R.color.colorCardBg);
        pickerOptions.lineColor = ColorResolver.resolve(_mActivity, R.color.colorTransparent);
        pickerOptions.cancelText = getString(R.string.cancel);
        pickerOptions.sureText = getString(R.string.confirm);
        pickerOptions.titleText = "";
        pickerOptions.monthUnit = "";
        pickerOptions.yearUnit = "";
        pickerOptions.textSize = 20;

        pickerOptions.callback = (dialog, millseconds) -> handleBirthPicked(dialog, millseconds);

        TimePickerDialog timePickerDialog = TimePickerDialog.newIntance(pickerOptions);
        timePickerDialog.show(getChildFragmentManager(), "year");
    }

    /**
     * mSelectedTime keeps the exact milliseconds so that reopening the picker starts from the last
     * choice, while the view and mBirth get only the year formatted with the "yyyy" pattern.
     */
    private void handleBirthPicked(TimePickerDialog timePickerDialog, long millseconds) {
        mSelectedTime = millseconds;
        String year = mBirth = TimeFormats.format(new Date(millseconds), "yyyy");
        mTvBirthdate.setText(year);
    }

    /**
     * Returns an empty string when no role is selected, so the save body always carries a "role"
     * value.
     */
    private String getRoleForApi() {
        if (mRole != null) {
            return mRole.getRoleForApi();
        }
        return "";
    }

    /**
     * Linear search on getRole(); it returns the matching entry itself, not a copy, or null when
     * nothing matches.
     */
    private UserRole getRoleByText(String roleText) {
        for (UserRole role : mRoleData) {
            if (role.getRole().equals(roleText)) {
                return role;
            }
        }
        return null;
    }

    /**
     * mImgType is set before the picker opens and is read again only after the crop, token and
     * upload calls return, so a second pick started in the meantime changes where the earlier
     * upload is routed.
     */
    public void chooseAvatar(int type) {
        mImgType = type;
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        mPickMedia.launch(request);
    }

    private void handlePhotoPicked(Uri uri) {
        if (uri != null) {
            cropImage(uri);
        } else {
            Logger3.info("PhotoPicker, No media selected");
        }
    }

    /**
     * Crops to a 1:1 square of at most 500 by 500 pixels and writes a JPEG into the app temp
     * directory. The file name is the source name without its extension plus the current millis,
     * so "IMG_12.png" becomes "IMG_12_<millis>.jpg" and repeated crops of the same image get
     * distinct files. Passing this fragment to start makes UCrop deliver its result to
     * onActivityResult below.
     */
    private void cropImage(Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(1, 1);
        options.withMaxResultSize(500, 500);
        options.setHideBottomControls(true);
        options.setStatusBarColor(ColorResolver.resolve(_mActivity, R.color.colorPrimaryDark));
        String name = FileUtils.getFileNameNoExtension(sourceUri.getLastPathSegment());
        File tempDir = new File(AppPaths.getTempDir());
        String destinationFilename = new StringBuilder(name).append("_")
                .append(System.currentTimeMillis())
                .append(".jpg")
                .toString();
        UCrop.of(sourceUri, Uri.fromFile(new File(tempDir, destinationFilename)))
                .withOptions(options)
                .start(_mActivity, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop continues to the upload; a UCrop error is logged, and a user
        // cancel ends the chain silently.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            File file = UriUtils.uri2File(UCrop.getOutput(data));
            if (file != null) {
                getFilesUploadToken(file.getAbsolutePath());
            } else {
                Logger3.warn("Crop image resultUri is null");
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Logger3.error("cropError: ", UCrop.getError(data));
        }
    }

    /**
     * Asks the server for upload fields for the cropped file, sending its local path and a
     * file_use of "user_avatar" for IMG_USER and "athlete_avatar" for any other type. The key is
     * saved before the upload so that a later step can reference the object.
     */
    private void getFilesUploadToken(String absolutePath) {
        GetRequest<Result<FilesUploadToken>> tokenRequest =
                new GetRequest<Result<FilesUploadToken>>(ApiUrls.fileTokenUrl)
                .tag(this);
        tokenRequest.params("file_path", absolutePath)
                .params("file_use", mImgType == IMG_USER ? "user_avatar" : "athlete_avatar")
                .execute(new JsonCallback<Result<FilesUploadToken>>(this._mActivity, false, false) {
                    @Override
                    public void onSuccess(Response<Result<FilesUploadToken>> response) {
                        FilesUploadToken filesUploadToken = response.body.data;
                        if (filesUploadToken.token != null && filesUploadToken.token.fields != null) {
                            mAvatarKey = filesUploadToken.token.fields.key;
                        }
                        uploadAvatar(filesUploadToken);
                    }
                });
    }

    /**
     * Posts the signed form fields the token response supplied (content type, acl, key, policy,
     * algorithm, credential, date and signature) together with the file to the token's URL.
     * Nothing is sent when the token or its fields are missing. A non-successful response goes to
     * onError. On success the user avatar goes on to uploadKey, while an athlete avatar is shown
     * in the dialog and its key is stored there for the dialog's save.
     */
    private void uploadAvatar(FilesUploadToken filesUploadToken) {
        if (filesUploadToken.token != null
                && filesUploadToken.token.fields != null) {
            FilesUploadToken.TokenBean.FieldsBean fieldsBean = filesUploadToken.token.fields;
            HashMap<String, String> params = new HashMap<String, String>(8);
            params.put("Content-Type", fieldsBean.ContentType);
            params.put("acl", fieldsBean.acl);
            params.put("key", fieldsBean.key);
            params.put("policy", fieldsBean.policy);
            params.put("x-amz-algorithm", fieldsBean.xamzalgorithm);
            params.put("x-amz-credential", fieldsBean.xamzcredential);
            params.put("x-amz-date", fieldsBean.xamzdate);
            params.put("x-amz-signature", fieldsBean.xamzsignature);
            PostRequest<String> avatarRequest = new PostRequest<String>(filesUploadToken.token.url)
                    .tag(this);
            avatarRequest.params(params)
                    .params("file", new File(filesUploadToken.file_path))
                    .execute(new JsonCallback<String>(this._mActivity, false, false) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()) {
                                String filePath = response.body();
                                switch (mImgType) {
                                    case IMG_USER:
                                        uploadKey();
                                        break;

                                    case IMG_ATHLETE:
                                        mAthleteEditDialog.avatarKey = mAvatarKey;
                                        CommonUtils.loadImageNoError(mAthleteEditDialog.getContext(),
                                                filePath, mAthleteEditDialog.closeIcon);
                                        break;

                                    default:
                                        break;
                                }
                            } else {
                                onError(response);
                            }
                        }
                    });
        }
    }

    /**
     * Registers the uploaded object key as the user's avatar. The returned URL is stored under
     * "avatar", shown at once and announced with PersonalInfoChange, so other screens can reload
     * it.
     */
    private void uploadKey() {
        PostRequest<Result<UserAvatar>> keyRequest =
                new PostRequest<Result<UserAvatar>>(ApiUrls.avatarKeyUrl).tag(this);
        keyRequest.params("key", mAvatarKey).execute(new JsonCallback<Result<UserAvatar>>(_mActivity) {
            @Override
            public void onSuccess(Response<Result<UserAvatar>> response) {
                UserAvatar userAvatar = response.body.data;
                String avatarUrl = userAvatar.url;
                PrefsHolder.get("").put("avatar", avatarUrl);
                setAvatar(avatarUrl);
                EventBus.getDefault().post(new PersonalInfoChange());
            }
        });
    }

    /**
     * Prefills a fresh dialog from mAthleteData at mEditPos. The name field is disabled because
     * the PUT identifies the athlete by id and sends no name. onClose starts an athlete avatar
     * pick, and a successful save reloads the list.
     */
    private void editAthlete() {
        Athlete athlete = mAthleteData.get(mEditPos);
        mAthleteEditDialog = new EditProfileDialog(_mActivity);
        mAthleteEditDialog.setTitle(R.string.edit_athlete);
        mAthleteEditDialog.nameInput.setEnabled(false);
        mAthleteEditDialog.nameHint.setVisibility(View.GONE);
        mAthleteEditDialog.nameInput.setText(athlete.athlete);
        mAthleteEditDialog.emailInput.setText(athlete.email);
        mAthleteEditDialog.birthdayView.setText(athlete.birth_year);
        CommonUtils.loadImageNoError(mAthleteEditDialog.getContext(), athlete.avatar,
                mAthleteEditDialog.closeIcon);
        mAthleteEditDialog.listener = new EditProfileDialog.OnEditProfileListener() {
            @Override
            public void onClose() {
                chooseAvatar(IMG_ATHLETE);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSave(String name, String email, String age, String avatar) {
                PutRequest<Result> putRequest = new PutRequest<Result>(ApiUrls.athleteUrl);
                // mEditPos is read again at save time, so it must still point at the same athlete
                // as when the dialog opened.
                putRequest.params("athlete_id", mAthleteData.get(mEditPos).id)
                        .params("email", email)
                        .params("birth", age)
                        .params("avatar_key", avatar)
                        .execute(new JsonCallback<Result>(_mActivity) {
                    @Override
                    public void onSuccess(Response<Result> response) {
                        getAthlete();
                    }
                });
            }
        };
        mAthleteEditDialog.show();
    }

    @Override
    public String getPageName() {
        return "Profile";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_profile;
    }

    /**
     * Subscribes this fragment so onAthleteAddSuccess can receive events; unRegister must undo it,
     * or EventBus keeps a reference to the fragment.
     */
    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mRoleAdapter = new RecyclerAdapter<UserRole>(_mActivity,
                R.layout.item_profile_more_text, mRoleData) {
            @Override
            public void convert(GroupViewHolder holder, UserRole item, int position) {
                UserRole bean = item;
                TextView tvText = (TextView) holder.findView(R.id.tv_text);
                tvText.setText(RoxsUtils.resolveStringResource(bean.getRole()));
                EditText et = (EditText) holder.findView(R.id.et);
                if (mRole == null || !bean.getRole().equals(mRole.getRole())) {
                    tvText.setEnabled(false);
                    et.setVisibility(View.GONE);
                } else {
                    tvText.setEnabled(true);
                    if ("other".equals(mRole.getRole())) {
                        et.setVisibility(View.VISIBLE);
                        // Rows are recycled, so the EditText may still carry the watcher from an
                        // earlier binding. That watcher is removed before setText; otherwise
                        // setText would fire it, and watchers would pile up on the same field. The
                        // new one is kept in the tag so the next binding can remove it.
                        Object tag = et.getTag();
                        if (tag instanceof TextWatcher) {
                            et.removeTextChangedListener((TextWatcher) tag);
                        }
                        et.setText(bean.getInput());
                        TextWatcher textWatcher = new RoleInputWatcher(ProfileFragment.this, position);
                        et.addTextChangedListener(textWatcher);
                        et.setTag(textWatcher);
                    } else {
                        et.setVisibility(View.GONE);
                    }
                }
            }
        };
        mInterestAdapter = new BaseQuickAdapter<String, BaseViewHolder>(
                R.layout.item_profile_more_text, mInterestData) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                String bean = item;
                TextView tvText = helper.getView(R.id.tv_text);
                tvText.setText(RoxsUtils.resolveStringResource(bean));
                if (mInterest.contains(bean)) {
                    tvText.setEnabled(true);
                } else {
                    tvText.setEnabled(false);
                }
            }
        };
        mGoalsAdapter = new BaseQuickAdapter<String, BaseViewHolder>(
                R.layout.item_profile_more_text, mGoalsData) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                String bean = item;
                TextView tvText = helper.getView(R.id.tv_text);
                tvText.setText(RoxsUtils.resolveStringResource(bean));
                if (mGoals.contains(bean)) {
                    tvText.setEnabled(true);
                } else {
                    tvText.setEnabled(false);
                }
            }
        };
        mTagsAdapter = new TagsAdapter(R.layout.item_profile_more_icon, mTagsData);
        mAthleteAdapter = new BaseQuickAdapter<Athlete, BaseViewHolder>(
                R.layout.item_athlete, mAthleteData) {
            @Override
            protected void convert(BaseViewHolder helper, Athlete item) {
                Athlete bean = item;
                helper.setText(R.id.tv_athlete_name, bean.athlete)
                        .setText(R.id.tv_email, bean.email)
                        .setText(R.id.tv_athlete_age, bean.getAgeText());
                CommonUtils.loadImage(_mActivity, bean.avatar,
                        ((ImageView)helper.getView(R.id.img_avatar)));
                TextView editAthlete = helper.getView(R.id.btn_edit);
                ViewHelper.applyStyle(editAthlete);
                // The click listener gets this fragment and the holder; setEditPos and
                // callEditAthlete are the static entry points that open the edit dialog for a row.
                editAthlete.setOnClickListener(new ProfileItemClickListener(ProfileFragment.this, helper));
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
        String countryJson = ResourceUtils.readAssets2String("user/country.json");
        String roleJson = ResourceUtils.readAssets2String("user/user_role_key.json");
        mCountryData = JsonParser.parseList(String.class, countryJson);
        mRoleData = JsonParser.parseList(UserRole.class, roleJson);
        mInterestData = new ArrayList<>();
        mGoalsData = new ArrayList<>();
        mTagsData = new ArrayList<>();
        mAthleteData = new ArrayList<>();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mImgBack = (ImageView) view.findViewById(R.id.img_back);
        mScrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        mImgAvatar = (RCImageView) view.findViewById(R.id.img_avatar);
        mTvShowName = (TextView) view.findViewById(R.id.tv_show_name);
        mTvShowEmail = (TextView) view.findViewById(R.id.tv_show_email);
        mTvPartner = (TextView) view.findViewById(R.id.tv_partner);
        mTvLastActivity = (TextView) view.findViewById(R.id.tv_last_activity);
        mTvPersonal = (TextView) view.findViewById(R.id.tv_personal);
        mLinePersonal = (View) view.findViewById(R.id.line_personal);
        mImgEdit = (ImageView) view.findViewById(R.id.img_edit);
        mTvEmail = (TextView) view.findViewById(R.id.tv_email);
        mEtName = (EditText) view.findViewById(R.id.et_name);
        mLineName = (View) view.findViewById(R.id.line_name);
        mTvBirthdate = (TextView) view.findViewById(R.id.tv_birthdate);
        mLineBirthdate = (View) view.findViewById(R.id.line_birthdate);
        mTvCountry = (TextView) view.findViewById(R.id.tv_country);
        mLineCountry = (View) view.findViewById(R.id.line_country);
        mTvRole = (TextView) view.findViewById(R.id.tv_role);
        mRvRole = (RecyclerView) view.findViewById(R.id.rv_role);
        mTvInterestGoals = (TextView) view.findViewById(R.id.tv_interest_goals);
        mConsInterestGoals = (ConstraintLayout) view.findViewById(R.id.cons_interest_goals);
        mRvInterest = (RecyclerView) view.findViewById(R.id.rv_interest);
        mRvGoals = (RecyclerView) view.findViewById(R.id.rv_goals);
        mCbStates = (CheckBox) view.findViewById(R.id.cb_states);
        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        mTvSave = (TextView) view.findViewById(R.id.tv_save);
        mTvAthletes = (TextView) view.findViewById(R.id.tv_athletes);
        mLineAthletes = (View) view.findViewById(R.id.line_athletes);
        mRvAthletes = (RecyclerView) view.findViewById(R.id.rv_athletes);
        mImgAddAthlete = (ImageView) view.findViewById(R.id.img_add_athlete);
        mTvChangePwd = (TextView) view.findViewById(R.id.tv_change_pwd);
        mTvDeleteAccount = (TextView) view.findViewById(R.id.tv_delete_account);
        mLineChangePwd = (View) view.findViewById(R.id.line_change_pwd);
        mTvSignOut = (TextView) view.findViewById(R.id.tv_sign_out);
        mGroupPersonal = (Group) view.findViewById(R.id.group_personal);
        mGroupPersonalEdit = (Group) view.findViewById(R.id.group_personal_edit);
        mGroupAthletes = (Group) view.findViewById(R.id.group_athletes);
        mRvTags = (RecyclerView) view.findViewById(R.id.rv_tags);
        ViewHelper.applyStyle(mTvCancel);

        setAdapter();
        canNotEdit();
        setInitUI();
        // Before the server data arrives, the header shows the cached nickname, the stored key as
        // email and the cached avatar URL, so it is not blank while getPersonal runs.
        setAvatar(PrefsHolder.get("").prefs.getString("avatar", ""));
    }

    private void setInitUI() {
        String name = PrefsHolder.get("").prefs.getString("nickname", "");
        String email = RoxsUtils.getStoredKey();
        mTvShowName.setText(name);
        mEtName.setText(name);
        mTvShowEmail.setText(email);
        mTvEmail.setText(email);
    }

    /**
     * Orientation 0 equals RecyclerView.HORIZONTAL, so all four tag-style lists scroll sideways.
     * The athlete list has nested scrolling turned off because it sits inside the
     * NestedScrollView.
     */
    private void setAdapter() {
        RecyclerLayoutHelper
                .setupLayout(RecyclerView.HORIZONTAL, false, mRvRole);
        mRvRole.setAdapter(mRoleAdapter);
        RecyclerLayoutHelper
                .setupLayout(RecyclerView.HORIZONTAL, false, mRvInterest);
        mRvInterest.setAdapter(mInterestAdapter);
        RecyclerLayoutHelper.setupLayout(0, false, mRvGoals);
        mRvGoals.setAdapter(mGoalsAdapter);
        RecyclerLayoutHelper.setupLayout(0, false, mRvTags);
        mRvTags.setAdapter(mTagsAdapter);

        SequenceViewHelper.configureRecyclerView(mRvAthletes, true);
        RecyclerUtils.disableNestedScroll(mRvAthletes);
        mRvAthletes.setAdapter(mAthleteAdapter);
    }

    @Override
    public void setListener() {
        super.setListener();
        super.addBackListener(mImgBack);
        mImgAvatar.setOnClickListener(mClickListener);
        mTvPersonal.setOnClickListener(mClickListener);
        mImgEdit.setOnClickListener(mClickListener);
        mTvBirthdate.setOnClickListener(mClickListener);
        mTvCancel.setOnClickListener(mClickListener);
        mTvSave.setOnClickListener(mClickListener);
        mTvAthletes.setOnClickListener(mClickListener);
        mTvChangePwd.setOnClickListener(mClickListener);
        mTvDeleteAccount.setOnClickListener(mClickListener);
        mTvSignOut.setOnClickListener(mClickListener);
        mImgAddAthlete.setOnClickListener(mClickListener);
        mTvCountry.setOnClickListener(mClickListener);
        mRoleAdapter.onItemClickListener = (holder, view, position) -> handleRoleItemClick(holder, view, position);
        mInterestAdapter.setOnItemClickListener((adapter, view, position) -> handleInterestItemClick(adapter, view, position));
        mGoalsAdapter.setOnItemClickListener((adapter, view, position) -> handleGoalItemClick(adapter, view, position));
    }

    /**
     * Picking the role that is already selected does nothing. A different role clears the selected
     * interests and goals, because each role offers its own option lists, then reloads those
     * options and refreshes the role label and tags.
     */
    private void handleRoleItemClick(RecyclerAdapter.ItemViewHolder vh, View view, int pos) {
        if (mRole == null || !mRole.getRole().equals(mRoleData.get(pos).getRole())) {
            mRole = mRoleData.get(pos);
            mInterest.clear();
            mGoals.clear();
            resetTagsData();
            setRoleInterestGoals();
        }
    }

    /**
     * Toggles the tapped key: present keys are removed and missing ones appended. With mInterest
     * holding ["a"], tapping "a" empties it and tapping "b" gives ["a", "b"]. The tags are then
     * rebuilt.
     */
    private void handleInterestItemClick(BaseQuickAdapter<?, ?> adapter, View view, int pos) {
        String item = mInterestData.get(pos);
        if (mInterest.contains(item)) {
            listRemoveItem(mInterest, item);
        } else {
            mInterest.add(item);
        }
        mInterestAdapter.notifyDataSetChanged();
        setRoleInterestGoals();
    }

    /**
     * Removes every entry equal to item through the iterator, so duplicates also go and the list
     * is not modified outside the iteration; List.remove(Object) would drop only the first one.
     */
    private void listRemoveItem(List<String> list, String item) {
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (next.equals(item)) {
                iterator.remove();
            }
        }
    }

    private void handleGoalItemClick(BaseQuickAdapter<?, ?> adapter, View view, int pos) {
        String item = mGoalsData.get(pos);
        if (mGoals.contains(item)) {
            listRemoveItem(mGoals, item);
        } else {
            mGoals.add(item);
        }
        mGoalsAdapter.notifyDataSetChanged();
        setRoleInterestGoals();
    }

    /**
     * Replaces the interest and goal options with those of mRole, or leaves them empty when no
     * role is set. The role adapter is refreshed too, because the enabled state of its rows
     * depends on mRole.
     */
    private void resetTagsData() {
        mInterestData.clear();
        mGoalsData.clear();
        if (mRole != null) {
            mInterestData.addAll(mRole.getInterested());
            mGoalsData.addAll(mRole.getGoals());
        }
        mRoleAdapter.notifyDataSetChanged();
        mInterestAdapter.notifyDataSetChanged();
        mGoalsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (mPersonal == null) {
            getPersonal();
        }
        if (mCanLoad) {
            mCanLoad = false;
            getAthlete();
        }
        if (mGroupPersonal.getVisibility() == View.VISIBLE) {
            clickPersonal();
        }
        if (mGroupAthletes.getVisibility() == View.VISIBLE) {
            clickAthletes();
        }
    }

    @Subscribe
    public void onAthleteAddSuccess(AthleteAddSuccess event) {
        mCanLoad = true;
    }

    /**
     * Every successful load renders through setPersonal and posts PersonalInfoChange, whether or
     * not anything changed.
     */
    private void getPersonal() {
        GetRequest<Result<Personal>> getRequest
                = new GetRequest<Result<Personal>>(ApiUrls.personalUrl).tag(this);
        getRequest.execute(new JsonCallback<Result<Personal>>(this._mActivity) {
            @Override
            public void onSuccess(Response<Result<Personal>> response) {
                Personal data = response.body.data;
                setPersonal(data);
                EventBus.getDefault().post(new PersonalInfoChange());
            }
        });
    }

    /**
     * Rebuilds all derived state from one Personal. An empty role key clears mRole. A key that
     * matches an asset role selects it. Any other key falls back to the "other" entry, with the
     * stored role text as its input, if such an entry exists. Avatar and nickname are written to
     * prefs before rendering.
     */
    private void setPersonal(Personal data) {
        mPersonal = data;
        mBirth = mPersonal.birth_date;
        // role
        String role = mPersonal.getRoleToKey();
        if (TextUtils.isEmpty(role)) {
            mRole = null;
        } else {
            mRole = getRoleByText(mPersonal.getRoleToKey());
            if (mRole == null) {
                mRole = getRoleByText("other");
                if (mRole != null) {
                    mRole.setInput(mPersonal.getRole());
                }
            }
        }
        // interest
        mInterest.clear();
        mInterest.addAll(mPersonal.getInterestToKey());
        // goals
        mGoals.clear();
        mGoals.addAll(mPersonal.getGoalsToKey());

        PrefsHolder.get("").put("avatar", mPersonal.avatar);
        PrefsHolder.get("").put("nickname", mPersonal.nickname);
        setAvatar(mPersonal.avatar);
        // An empty nickname clears the edit field but leaves the header name as it was.
        if (!TextUtils.isEmpty(mPersonal.nickname)) {
            mTvShowName.setText(mPersonal.nickname);
            mEtName.setText(mPersonal.nickname);
        } else {
            mEtName.setText("");
        }
        mTvPartner.setText(mPersonal.partner);
        String lastActivity = getString(R.string.last_activity);
        Date loginDate = null;
        // login_at is parsed as "yyyy-MM-dd HH:mm:ss" and shown as an English month abbreviation
        // plus a four-digit year. A parse failure leaves loginMonth empty, so the last-activity
        // text is still formatted, just without a month.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            loginDate = format.parse(mPersonal.login_at);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String loginMonth;
        if (loginDate != null) {
            try {
                loginMonth = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(loginDate);
            } catch (Exception e) {
                e.printStackTrace();
                loginMonth = "";
            }
        } else {
            loginMonth = "";
        }
        mTvLastActivity.setText(String.format(lastActivity, loginMonth));
        if (!TextUtils.isEmpty(mPersonal.birth_date)) {
            mTvBirthdate.setText(mPersonal.birth_date);
        } else {
            mTvBirthdate.setText("");
        }
        // An empty country keeps whatever the label already shows instead of blanking it.
        if (!TextUtils.isEmpty(mPersonal.country)) {
            mTvCountry.setText(mPersonal.country);
        }
        // resetTagsData must run first so the option lists match mRole before the label and tags
        // are rebuilt.
        resetTagsData();
        setRoleInterestGoals();
        mCbStates.setChecked(mPersonal.isPrivate());
    }

    private void setRoleInterestGoals() {
        // role
        if (mRole == null) {
            mTvRole.setText(R.string.text_choose_role);
        } else {
            // For "other" the label shows the user's free text; for other roles it shows the
            // resolved string of the API role value.
            if ("other".equals(mRole.getRole())) {
                mTvRole.setText(String.format(getString(R.string.other_),
                        mRole.getInput()));
            } else {
                mTvRole.setText(String.format(getString(R.string.other_),
                        RoxsUtils.resolveStringResource(mRole.getRoleForApi())));
            }
        }

        // Tags are the selected interests followed by the selected goals, with duplicates kept.
        // When both lists are empty the tag list is hidden and its adapter is not refreshed.
        mTagsData.clear();
        mTagsData.addAll(mInterest);
        mTagsData.addAll(mGoals);
        if (CollectionUtils.isEmpty(mTagsData)) {
            mRvTags.setVisibility(View.GONE);
        } else {
            mRvTags.setVisibility(View.VISIBLE);
            mTagsAdapter.notifyDataSetChanged();
        }
    }

    private void getAthlete() {
        GetRequest<Result<AthleteList>> athleteRequest
                = new GetRequest<Result<AthleteList>>(ApiUrls.athleteUrl).tag(this);
        athleteRequest.execute(new JsonCallback<Result<AthleteList>>(this._mActivity) {
            @Override
            public void onSuccess(Response<Result<AthleteList>> response) {
                // The athlete list is replaced, not merged; a null or empty list from the server
                // leaves it empty.
                List<Athlete> initList = response.body.data.athlete_list;
                mAthleteData.clear();
                if (!CollectionUtils.isEmpty(initList)) {
                    mAthleteData.addAll(initList);
                }
                mAthleteAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setAvatar(String url) {
        // Loads only when CommonUtils.hasNullArgument reports false for the activity and avatar
        // view. Glide caches every variant on disk, shows the placeholder while loading and crops
        // the image to a circle; an empty URL leaves the placeholder showing.
        if (!CommonUtils.hasNullArgument(this._mActivity, mImgAvatar)) {
            Glide.with(this._mActivity).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.empty09)
                    .circleCrop()
                    .into(mImgAvatar);
        }
    }

    // Entry points of the listener routers (app.listeners, app.listeners2, fragment.dev).

    public static void onPhotoPicked(ProfileFragment fragment, Uri uri) {
        fragment.handlePhotoPicked(uri);
    }

    public static void onGoalItemClick(ProfileFragment fragment, BaseQuickAdapter adapter, View view, int pos) {
        fragment.handleGoalItemClick(adapter, view, pos);
    }

    public static void handleAdapterItemClick(ProfileFragment fragment, BaseQuickAdapter adapter, View view, int pos) {
        fragment.handleInterestItemClick(adapter, view, pos);
    }

    public static void handleItemClick(ProfileFragment fragment, RecyclerAdapter.ItemViewHolder vh, View view, int pos) {
        fragment.handleRoleItemClick(vh, view, pos);
    }

    public static void handleItemChosen(ProfileFragment fragment, String country) {
        fragment.handleCountryPicked(country);
    }

    public static void handleTimeSet(ProfileFragment fragment, TimePickerDialog dialog, long millseconds) {
        fragment.handleBirthPicked(dialog, millseconds);
    }

    public static void confirmSignOut(ProfileFragment fragment, PromptDialog promptDialog, View v) {
        fragment.handleConfirmSignOut(promptDialog, v);
    }

    public static void onCancelConfirmed(ProfileFragment fragment, ConfirmDialog confirmDialog) {
        fragment.handleCancelConfirmed(confirmDialog);
    }

    /**
     * Must be called before callEditAthlete, which reads this index.
     */
    public static void setEditPos(ProfileFragment fragment, int pos) {
        fragment.mEditPos = pos;
    }

    public static void callEditAthlete(ProfileFragment fragment) {
        fragment.editAthlete();
    }

    public static List<UserRole> getRoleData(ProfileFragment fragment) {
        return fragment.mRoleData;
    }
}
