/*
 * Collects a name, email, birth year, country and an optional avatar, then posts them to one of
 * two endpoints chosen by a personal flag read from the intent. The avatar travels separately:
 * picking an image fetches an upload token, posts the file to the token's URL, and only then
 * records the key that save sends. In club mode the team and class lists come from a relation
 * request. Row clicks toggle ids in mTeamIds and mClassIds, which both the row rendering and the
 * saved JSON read. Several steps end in public static methods that take the activity as a
 * parameter and update its fields.
 */
package com.obdadex.roxs2.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiUrls;
import app.callback.ListenerHub;
import app.callback.StringResponseCallback;
import app.listeners.ActionClickListener;
import app.listeners.CallbackRouter;
import app.listeners.DialogActionListener;
import app.listeners.MultiEventRouter;
import app.listeners.PromptActionClickListener;
import app.log.Logger3;
import app.notifications.CallbackAdapter;
import app.util3.TimeFormats;
import app.views.ViewHelper;

import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.UriUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseActivity;
import com.obdadex.roxs2.model.FilesUploadToken;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.club.ClubClasses;
import com.obdadex.roxs2.model.club.ClubRelation;
import com.obdadex.roxs2.model.club.ClubTeams;
import com.obdadex.roxs2.model.event.AthleteAddSuccess;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.WheelPickerDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;

import app.json.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Adds an athlete from the players picker. A personal athlete (the picker's athlete mode) goes to
 * the user's own list; otherwise a club athlete is added, with the teams and classes picked from
 * the club relation. RESULT_OK tells the picker to reload its list.
 */
public class AddAthleteActivity extends BaseActivity {

    private static final String EXTRA_PERSONAL = "personal";

    /**
     * Read once from the intent in initData. It hides the team and class lists, skips the relation
     * request, and picks the endpoint and body format in save.
     */
    private boolean mPersonal;
    private EditText mEtName;
    private EditText mEtEmail;
    private TextView mTvBirthday;
    private TextView mTvCountry;
    private ImageView mImgAvatar;
    private Button mBtnSave;
    private RecyclerView mRvTeams;
    private RecyclerView mRvClasses;

    /**
     * Birth time in milliseconds. Zero means nothing is picked yet, and chooseBirth replaces it
     * with a default before opening the picker.
     */
    private long mSelectedTime;
    /**
     * Upload key of the avatar, set only after the file post succeeds. Save sends whatever it
     * holds at that moment, so saving while an upload is still running sends the earlier value.
     */
    private String mAvatarKey = "";
    private List<String> mCountryData;
    private final List<ClubTeams> mTeams = new ArrayList<>();
    private final List<ClubClasses> mClasses = new ArrayList<>();
    /**
     * Ids of the picked teams and classes. Rows read them to show their state and save sends them
     * as JSON arrays, so they are changed only through toggle.
     */
    private final List<Integer> mTeamIds = new ArrayList<>();
    private final List<Integer> mClassIds = new ArrayList<>();
    private BaseQuickAdapter<ClubTeams, BaseViewHolder> mTeamAdapter;
    private BaseQuickAdapter<ClubClasses, BaseViewHolder> mClassAdapter;

    /**
     * Registered as a field initializer so the registration happens while the activity is being
     * created, before it is started, as the activity result API requires.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onMediaPicked(this, uri));

    /**
     * The caller's onActivityResult receives, under the given request code, RESULT_OK after a save
     * or RESULT_CANCELED after a confirmed discard.
     */
    public static void start(Activity activity, boolean personal, int requestCode) {
        Intent intent = new Intent(activity, AddAthleteActivity.class);
        intent.putExtra(EXTRA_PERSONAL, personal);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_athlete;
    }

    @Override
    public String getPageName() {
        return "Add Athlete";
    }

    @Override
    public void initData() {
        // An intent without the extra defaults to personal mode. The country list is parsed as
        // strings from a bundled JSON asset and feeds the wheel picker.
        mPersonal = getIntent().getBooleanExtra(EXTRA_PERSONAL, true);
        mCountryData = JsonParser.parseList(String.class, ResourceUtils.readAssets2String("user/country.json"));
    }

    @Override
    public void initAdapter() {
        mTeamAdapter = new BaseQuickAdapter<ClubTeams, BaseViewHolder>(R.layout.item_profile_more_text, mTeams) {
            @Override
            protected void convert(BaseViewHolder helper, ClubTeams item) {
                helper.setText(R.id.tv_text, item.getTeam_name());
                // Only a picked team's text is enabled, so the enabled state is what marks a
                // selection. For example, with mTeamIds holding 4, the row for team 4 is enabled
                // and the others are disabled.
                helper.getView(R.id.tv_text).setEnabled(mTeamIds.contains(item.getId()));
            }
        };
        mClassAdapter = new BaseQuickAdapter<ClubClasses, BaseViewHolder>(R.layout.item_profile_more_text, mClasses) {
            @Override
            protected void convert(BaseViewHolder helper, ClubClasses item) {
                helper.setText(R.id.tv_text, item.getClass_name());
                helper.getView(R.id.tv_text).setEnabled(mClassIds.contains(item.getId()));
            }
        };
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mEtName = findViewById(R.id.et_name);
        mEtEmail = findViewById(R.id.et_email);
        mTvBirthday = findViewById(R.id.tv_birthday);
        mTvCountry = findViewById(R.id.tv_country);
        mImgAvatar = findViewById(R.id.img_avatar);
        mBtnSave = findViewById(R.id.btn_save);
        // rv_group holds teams and rv_groups holds classes. The adapters built in initAdapter are
        // attached here.
        mRvTeams = findViewById(R.id.rv_group);
        mRvClasses = findViewById(R.id.rv_groups);
        mRvTeams.setLayoutManager(new LinearLayoutManager(this));
        mRvClasses.setLayoutManager(new LinearLayoutManager(this));
        mRvTeams.setAdapter(mTeamAdapter);
        mRvClasses.setAdapter(mClassAdapter);
        // Teams and classes belong to a club athlete only.
        mRvTeams.setVisibility(mPersonal ? View.GONE : View.VISIBLE);
        mRvClasses.setVisibility(mPersonal ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setListener() {
        findViewById(R.id.img_back).setOnClickListener(v -> promptDiscard(true));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> promptDiscard(false));
        // Only images can be picked, and the result arrives in onMediaPicked.
        mImgAvatar.setOnClickListener(v -> mPickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build()));
        mTvBirthday.setOnClickListener(v -> chooseBirth());
        mTvCountry.setOnClickListener(v -> chooseCountry());
        mBtnSave.setOnClickListener(v -> save());
        mTeamAdapter.setOnItemClickListener(new CallbackRouter(0, this));
        mClassAdapter.setOnItemClickListener(new MultiEventRouter(0, this));
    }

    @Override
    public void doAction() {
        // Personal athletes have no team or class lists, so the relation is requested only in club
        // mode.
        if (!mPersonal) {
            getClubRelation();
        }
    }

    @Override
    public void onBackPressedSupport() {
        promptDiscard(true);
    }

    private void getClubRelation() {
        new GetRequest<Result<ClubRelation>>(ApiUrls.CLUB_RELATION_URL).tag(this)
                .execute(new StringResponseCallback<Result<ClubRelation>>() {
                    @Override
                    public void onSuccess(Response<Result<ClubRelation>> response) {
                        ClubRelation relation = response.body.data;
                        // A response without data keeps whatever lists are already shown.
                        if (relation == null) return;
                        // Each list is cleared before refilling so a repeated request does not
                        // duplicate rows. Ids already picked in mTeamIds and mClassIds are kept.
                        mTeams.clear();
                        mTeams.addAll(relation.getTeams());
                        mClasses.clear();
                        mClasses.addAll(relation.getClasses());
                        mTeamAdapter.notifyDataSetChanged();
                        mClassAdapter.notifyDataSetChanged();
                    }
                });
    }

    /** Team rows (CallbackRouter kind 0) toggle the team. */
    public static void handleItemClick(AddAthleteActivity activity, BaseQuickAdapter adapter, View view, int position) {
        // The position indexes mTeams directly, which works because mTeams is the same list the
        // adapter was built on.
        toggle(activity.mTeamIds, activity.mTeams.get(position).getId());
        adapter.notifyItemChanged(position);
    }

    /** Class rows (MultiEventRouter kind 0) toggle the class. */
    public static void handleSubItemClick(AddAthleteActivity activity, BaseQuickAdapter adapter, View view, int position) {
        toggle(activity.mClassIds, activity.mClasses.get(position).getId());
        adapter.notifyItemChanged(position);
    }

    /**
     * The id is an Integer, so remove(Object) is called, not remove(int index). With ids [3, 7],
     * toggling 7 removes it and leaves [3]. Toggling 5 finds nothing, so remove returns false and
     * 5 is appended.
     */
    private static void toggle(List<Integer> ids, Integer id) {
        if (!ids.remove(id)) {
            ids.add(id);
        }
    }

    private void chooseCountry() {
        // The current field text is passed in as the preselected entry.
        WheelPickerDialog picker = new WheelPickerDialog(this, mCountryData, ViewHelper.getText(mTvCountry));
        picker.listener = new CallbackAdapter(0, this);
        picker.show();
    }

    public static void onItemChosen(AddAthleteActivity activity, String country) {
        activity.mTvCountry.setText(country);
    }

    private void chooseBirth() {
        // A fixed default time seeds the picker on first open. Later opens start from the last
        // picked time.
        if (mSelectedTime == 0) {
            mSelectedTime = 631159200000L;
        }
        PickerConfig config = new PickerConfig();
        // Only the year wheel is used, and the unit labels set below are left blank.
        config.type = Type.YEAR;
        config.minCalendar = new WheelCalendar(-946764000L);
        // mSelectedTime is in milliseconds and is divided by 1000 here, matching the seconds value
        // given for the minimum.
        config.currentCalendar = new WheelCalendar(mSelectedTime / 1000);
        config.cancelText = getString(R.string.cancel);
        config.sureText = getString(R.string.enter);
        config.titleText = "";
        config.monthUnit = "";
        config.yearUnit = "";
        config.textSize = 20;
        config.callback = new ListenerHub(1, this);
        TimePickerDialog.newIntance(config).show(getSupportFragmentManager(), "year");
    }

    public static void setBirthTime(AddAthleteActivity activity, TimePickerDialog dialog, long millseconds) {
        activity.mSelectedTime = millseconds;
        // Only the year is shown, and save sends this text as the birth value, so the full picked
        // time is never sent.
        activity.mTvBirthday.setText(TimeFormats.formatDate(new Date(millseconds), "yyyy"));
    }

    /**
     * The picked image is sent to the upload form the files token gives; its key goes with the
     * athlete when saved.
     */
    public static void onMediaPicked(AddAthleteActivity activity, Uri uri) {
        // A null uri, or one that cannot be turned into a file, ends here with a log line and no
        // upload.
        File file = uri == null ? null : UriUtils.uri2File(uri);
        if (file == null) {
            Logger3.info("PhotoPicker, No media selected");
            return;
        }
        // The preview is shown before any upload, so it can show an image whose upload later
        // fails.
        activity.mImgAvatar.setImageURI(uri);
        new GetRequest<Result<FilesUploadToken>>(ApiUrls.fileTokenUrl).tag(activity)
                .params("file_path", file.getAbsolutePath())
                .params("file_use", "athlete_avatar")
                .execute(new StringResponseCallback<Result<FilesUploadToken>>() {
                    @Override
                    public void onSuccess(Response<Result<FilesUploadToken>> response) {
                        activity.uploadAvatar(response.body.data, file);
                    }
                });
    }

    private void uploadAvatar(FilesUploadToken uploadToken, File file) {
        // Without a token, its inner token or its fields, the upload is skipped and mAvatarKey
        // keeps its previous value.
        if (uploadToken == null || uploadToken.token == null || uploadToken.token.fields == null) {
            return;
        }
        FilesUploadToken.TokenBean.FieldsBean fields = uploadToken.token.fields;
        // The signed form fields from the token are copied under the names the upload form
        // expects, and the file is added after them as the file part.
        HashMap<String, String> params = new HashMap<>(8);
        params.put("Content-Type", fields.ContentType);
        params.put("acl", fields.acl);
        params.put("key", fields.key);
        params.put("policy", fields.policy);
        params.put("x-amz-algorithm", fields.xamzalgorithm);
        params.put("x-amz-credential", fields.xamzcredential);
        params.put("x-amz-date", fields.xamzdate);
        params.put("x-amz-signature", fields.xamzsignature);
        new PostRequest<String>(uploadToken.token.url).tag(this)
                .params(params)
                .params("file", file)
                .execute(new StringResponseCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The key is stored only once the post succeeds, so a failed upload leaves
                        // the athlete to be saved without the new avatar.
                        mAvatarKey = fields.key;
                    }
                });
    }

    private void save() {
        String name = ViewHelper.getText(mEtName);
        // Only the name is required. If its trimmed text is empty, a message is shown and the save
        // stops.
        if (TextUtils.isEmpty(name)) {
            TopMessageHelper.show(getString(R.string.enter_athlete_name));
            return;
        }
        String email = ViewHelper.getText(mEtEmail);
        String birth = ViewHelper.getText(mTvBirthday);
        // One callback serves both endpoints. On success it announces the new athlete on the event
        // bus, returns RESULT_OK to the picker and closes the page.
        StringResponseCallback<Result> callback = new StringResponseCallback<Result>() {
            @Override
            public void onSuccess(Response<Result> response) {
                TopMessageHelper.show(getString(R.string.add_athlete_success));
                EventBus.getDefault().post(new AthleteAddSuccess());
                setResult(RESULT_OK);
                finish();
            }
        };
        // Personal mode sends form parameters and leaves out country, teams and classes.
        if (mPersonal) {
            new PostRequest<Result>(ApiUrls.athleteUrl).tag(this)
                    .params("athlete", name)
                    .params("email", email)
                    .params("birth", birth)
                    .params("avatar_key", mAvatarKey)
                    .execute(callback);
            return;
        }
        // Club mode sends a JSON body that carries the country and the picked id lists as arrays.
        JSONObject body = new JSONObject();
        try {
            body.put("first_name", name)
                    .put("email", email)
                    .put("birthday", birth)
                    .put("country", ViewHelper.getText(mTvCountry))
                    .put("avatar_key", mAvatarKey)
                    .put("teams_id", new JSONArray(mTeamIds))
                    .put("classes_id", new JSONArray(mClassIds));
        } catch (JSONException e) {
            Logger3.error("addClubAthlete", e);
        }
        new PostRequest<Result>(ApiUrls.clubAthleteUrl).tag(this).upJson(body).execute(callback);
    }

    /** Leaving asks first; the back arrow and the cancel button each have their prompt action. */
    private void promptDiscard(boolean back) {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(getString(R.string.confirm_leave_web_page));
        PromptDialog dialog = (PromptDialog) builder.build();
        // Both values give a prompt with the same message and buttons, and only the positive
        // button's listener differs.
        View.OnClickListener confirm = back
                ? new PromptActionClickListener(new AddAthleteConfirmAction(this), 0, dialog)
                : new ActionClickListener(new AthleteActions(this).new AddAthleteRemoveAction(), 0, dialog);
        dialog.setPositiveButton(getString(R.string.discard), confirm);
        // The negative button only closes the dialog, so the page stays open with its input.
        dialog.setNegativeButton(getString(R.string.cancel), new DialogActionListener(dialog, 0));
        dialog.show(getSupportFragmentManager());
    }

    /** The prompt confirmed leaving: nothing is saved. */
    public static void onPromptConfirmed(AddAthleteActivity activity) {
        // RESULT_CANCELED tells the picker not to reload its list.
        activity.setResult(RESULT_CANCELED);
        activity.finish();
    }

    /**
     * dismissAllowingStateLoss closes the dialog even after the activity's state has been saved.
     */
    public static void dismissPromptDialog(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    /** The back arrow's leave prompt (PromptActionClickListener kind 0). */
    public static final class AddAthleteConfirmAction {
        public final AddAthleteActivity outer;

        public AddAthleteConfirmAction(AddAthleteActivity outer) {
            this.outer = outer;
        }
    }

    /** The cancel button's leave prompt (ActionClickListener kind 0). */
    public static final class AthleteActions {
        public final AddAthleteActivity outer;

        public AthleteActions(AddAthleteActivity outer) {
            this.outer = outer;
        }

        /**
         * As an inner class it reaches the activity through parent.outer. It must be created from
         * an AthleteActions instance, as promptDiscard does.
         */
        public final class AddAthleteRemoveAction {
            public final AthleteActions parent = AthleteActions.this;
        }
    }
}
