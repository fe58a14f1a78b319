/*
 * Drives the second stage of account creation, a three-step tag picker: role, then interests, then
 * goals. All steps share one CustomFlowLayout, and mTags holds the current step. Roles come from
 * an asset file. onRoleSelected loads the chosen role's interests and goals into mInterestData and
 * mGoalsData. Next and Back move between steps. The last step opens a CaptchaDialog aimed at this
 * fragment, whose OK result starts userRegister. userRegister posts the RegisterInfo from the
 * arguments plus the selections, and on code 200 saves the login and opens WelcomeActivity. Each
 * step is timed with PageTimeTracker, and every startPage is paired with a finishPage of the same
 * name.
 */
package com.obdadex.roxs2.fragment.user;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ResourceUtils;
import app.collection.CollectionUtils;

import app.stats.PageTimeTracker;

import app.json.JsonParser;

import app.listener.ViewClickListener;

import app.api.ApiUrls;

import app.callback.ConfirmAction;

import app.callback.ListenerHub;

import app.log.Logger3;

import com.lzy.okgo.model.Response;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.WelcomeActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.Register;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.user.RegisterInfo;
import com.obdadex.roxs2.model.user.UserRole;
import com.obdadex.roxs2.view.CustomFlowLayout;
import com.obdadex.roxs2.view.dialog.CaptchaDialog;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalTagsFragment extends BasePopFragment {

    /**
     * Request code that marks the captcha dialog's result in onActivityResult.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * Read in initData from the "register_info" argument set by newInstance. userRegister reads it
     * for the account fields.
     */
    private RegisterInfo mInfo;
    private List<UserRole> mUserRole;
    /**
     * Current step. It starts at the role step, and refreshUI renders whatever step it holds.
     */
    private int mTags = CustomFlowLayout.TAGS_ROLE;
    /**
     * Both lists are created once in initData. After that they are only cleared and refilled in
     * place by resetDataSource.
     */
    private List<String> mInterestData;
    private List<String> mGoalsData;

    private ImageView mImgLogo;
    private TextView mTvTitle;
    private TextView mTvSelectOne;
    private CustomFlowLayout mFlowTags;
    private Button mBtnBack;
    private Button mBtnNext;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_personal_tags;
    }

    /**
     * Tracker keys, one per step. Each is passed three times to finishPage, matching the single
     * name given to startPage.
     */
    private static final String PAGE_NAME_ROLE = "Create Account – Role";
    private static final String PAGE_NAME_INTERESTS = "Create Account – Interests";
    private static final String PAGE_NAME_GOALS = "Create Account – Goals";

    @Override
    public String getPageName() {
        return "Create Account Personal Tags";
    }

    public static PersonalTagsFragment newInstance(RegisterInfo info) {
        Bundle args = new Bundle();
        // initData reads the info back under the same key.
        args.putSerializable("register_info", info);
        PersonalTagsFragment fragment = new PersonalTagsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            mInfo = (RegisterInfo) getArguments().getSerializable("register_info");
        }
        // Parses the role list from the asset user/user_role_key.json each time initData runs.
        mUserRole = JsonParser.parseList(UserRole.class, ResourceUtils.readAssets2String("user/user_role_key.json"));
        mInterestData = new ArrayList<>();
        mGoalsData = new ArrayList<>();
    }

    @Override
    public void initView(View parentView, Bundle savedInstanceState) {
        super.initView(parentView, savedInstanceState);
        mImgLogo = parentView.findViewById(R.id.img_logo);
        mTvTitle = parentView.findViewById(R.id.tv_title);
        mTvSelectOne = parentView.findViewById(R.id.tv_select_one);
        mFlowTags = parentView.findViewById(R.id.flow_tags);
        mBtnBack = parentView.findViewById(R.id.btn_back);
        mBtnNext = parentView.findViewById(R.id.btn_next);
        mFlowTags.centered = true;
        // Passes the current step as prevStep. For role-to-role, refreshUI's role branch acts only
        // when the previous step was interests, so no timing changes here. onSupportVisible starts
        // the timer instead.
        refreshUI(mTags);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // The captcha dialog returns its code in the "img_code" extra. Only an OK result with
            // this request code triggers registration.
            userRegister(data.getStringExtra("img_code"));
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // On the interests or goals step, Back goes one step back through the Back button handler.
        // On the role step, the default handling runs.
        if (mTags == CustomFlowLayout.TAGS_INTEREST || mTags == CustomFlowLayout.TAGS_GOALS) {
            mBtnBack.performClick();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Closes the timer of whichever step is showing. onSupportVisible reopens it for the same
        // step, so hiding and showing the screen keeps each step's start and finish paired.
        switch (mTags) {
            case CustomFlowLayout.TAGS_ROLE:
                PageTimeTracker.getInstance().finishPage(
                        PAGE_NAME_ROLE, PAGE_NAME_ROLE, PAGE_NAME_ROLE);
                break;
            case CustomFlowLayout.TAGS_INTEREST:
                PageTimeTracker.getInstance().finishPage(
                        PAGE_NAME_INTERESTS, PAGE_NAME_INTERESTS, PAGE_NAME_INTERESTS);
                break;
            case CustomFlowLayout.TAGS_GOALS:
                PageTimeTracker.getInstance().finishPage(
                        PAGE_NAME_GOALS, PAGE_NAME_GOALS, PAGE_NAME_GOALS);
                break;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        switch (mTags) {
            case CustomFlowLayout.TAGS_ROLE:
                PageTimeTracker.getInstance().startPage(PAGE_NAME_ROLE);
                break;
            case CustomFlowLayout.TAGS_INTEREST:
                PageTimeTracker.getInstance().startPage(PAGE_NAME_INTERESTS);
                break;
            case CustomFlowLayout.TAGS_GOALS:
                PageTimeTracker.getInstance().startPage(PAGE_NAME_GOALS);
                break;
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnBack.setOnClickListener(onClickListener);
        mBtnNext.setOnClickListener(onClickListener);
        mFlowTags.setOnSelectRoleListener(new ListenerHub(0, this));
    }

    /**
     * A role picked on the first page offers its own interests and goals; without a role the
     * button reads done.
     */
    public static void onRoleSelected(PersonalTagsFragment fragment, UserRole role) {
        fragment.mBtnNext.setText(role != null ? R.string.next : R.string.done);
        // resetDataSource clears both lists before refilling them, so changing role drops the
        // previous role's tags. A null role leaves both lists empty.
        fragment.resetDataSource(role);
    }

    private final ViewClickListener onClickListener = new ViewClickListener() {

        @SuppressLint("SwitchIntDef")
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_back) {
                // Stepping back clears only the selections of the step being left: tags when
                // leaving interests, options when leaving goals. The chosen role is kept. From the
                // role step, Back leaves the screen.
                switch (mTags) {
                    case CustomFlowLayout.TAGS_INTEREST:
                        int prevStep_interest = mTags;
                        mTags = CustomFlowLayout.TAGS_ROLE;
                        mFlowTags.selectedTags.clear();
                        refreshUI(prevStep_interest);
                        break;
                    case CustomFlowLayout.TAGS_GOALS:
                        int prevStep_goal = mTags;
                        mTags = CustomFlowLayout.TAGS_INTEREST;
                        mFlowTags.selectedOptions.clear();
                        refreshUI(prevStep_goal);
                        break;
                    case CustomFlowLayout.TAGS_ROLE:
                        back();
                        break;
                }
            } else if (id == R.id.btn_next) {
                // Each step needs at least one selection. Without one, Next returns silently and
                // the step stays.
                switch (mTags){
                    case CustomFlowLayout.TAGS_ROLE:
                        if (mFlowTags.selectedRole == null) {
                            return;
                        }
                        // The old step is captured before mTags changes, because refreshUI needs
                        // it to close that step's timer.
                        int prevStep = mTags;
                        mTags = CustomFlowLayout.TAGS_INTEREST;
                        refreshUI(prevStep);
                        break;
                    case CustomFlowLayout.TAGS_INTEREST:
                        if (CollectionUtils.isEmpty(mFlowTags.selectedTags)) {
                            return;
                        }
                        // Without goals for the chosen role the interests page is the last one
                        if (CollectionUtils.isEmpty(mGoalsData)){
                            popCaptchaDialog();
                        }else {
                            int prevStep1 = mTags;
                            mTags = CustomFlowLayout.TAGS_GOALS;
                            refreshUI(prevStep1);
                        }
                        break;
                    case CustomFlowLayout.TAGS_GOALS:
                        if (CollectionUtils.isEmpty(mFlowTags.selectedOptions)){
                            return;
                        }
                        popCaptchaDialog();
                        break;
                }
            }
        }
    };

    private void popCaptchaDialog() {
        // Setting this fragment as the target with REQUEST_CODE sends the dialog's result to
        // onActivityResult.
        CaptchaDialog dialog = (CaptchaDialog) new CaptchaDialog.Builder(_mActivity).build();
        dialog.setTargetFragment(this, REQUEST_CODE);
        dialog.show(getFragmentManager());
    }

    /**
     * Renders the step held in mTags; prevStep is used only for timing. For example, Next on
     * interests when goals exist calls this with mTags GOALS and prevStep INTEREST: the interests
     * timer is finished and the goals timer started. Only the four moves handled below change
     * timing; any other pair changes nothing.
     */
    private void refreshUI(int prevStep) {
        Logger3.info("refreshUI(页面路径) called with: tags = [" + prevStep + "]" + "mTag = [" + mTags + "]");
        int textId;
        switch (mTags) {
            case CustomFlowLayout.TAGS_GOALS:
                mTvTitle.setText(R.string.add_your_goals);
                mTvSelectOne.setVisibility(View.INVISIBLE);
                mFlowTags.populateTags(mTags, mGoalsData);
                mBtnBack.setVisibility(View.VISIBLE);
                mBtnNext.setText(R.string.done);
                mBtnNext.setVisibility(View.VISIBLE);
                if (prevStep == CustomFlowLayout.TAGS_INTEREST){
                    PageTimeTracker.getInstance().finishPage(
                            PAGE_NAME_INTERESTS, PAGE_NAME_INTERESTS, PAGE_NAME_INTERESTS);
                    PageTimeTracker.getInstance().startPage(PAGE_NAME_GOALS);
                }
                break;
            case CustomFlowLayout.TAGS_INTEREST:
                mTvTitle.setText(R.string.add_your_interests);
                mTvSelectOne.setVisibility(View.INVISIBLE);
                mFlowTags.populateTags(mTags, mInterestData);
                mBtnBack.setVisibility(View.VISIBLE);
                // When the chosen role has no goals, the button reads done, matching the click
                // handler that ends the flow on this step.
                textId = CollectionUtils.isEmpty(mGoalsData) ? R.string.done : R.string.next;
                mBtnNext.setText(textId);
                mBtnNext.setVisibility(View.VISIBLE);
                if (prevStep == CustomFlowLayout.TAGS_ROLE){
                    PageTimeTracker.getInstance().finishPage(
                            PAGE_NAME_ROLE, PAGE_NAME_ROLE, PAGE_NAME_ROLE);
                    PageTimeTracker.getInstance().startPage(PAGE_NAME_INTERESTS);
                }else if (prevStep == CustomFlowLayout.TAGS_GOALS){
                    PageTimeTracker.getInstance().finishPage(
                            PAGE_NAME_GOALS, PAGE_NAME_GOALS, PAGE_NAME_GOALS);
                    PageTimeTracker.getInstance().startPage(PAGE_NAME_INTERESTS);
                }
                break;
            case CustomFlowLayout.TAGS_ROLE:
                mTvTitle.setText(R.string.add_your_role);
                mTvSelectOne.setVisibility(View.VISIBLE);
                // The role step uses setUserRole rather than populateTags.
                mFlowTags.setUserRole(mUserRole);
                mBtnBack.setVisibility(View.VISIBLE);
                mBtnNext.setText(R.string.next);
                mBtnNext.setVisibility(View.VISIBLE);
                if (prevStep == CustomFlowLayout.TAGS_INTEREST){
                    PageTimeTracker.getInstance().finishPage(
                            PAGE_NAME_INTERESTS, PAGE_NAME_INTERESTS, PAGE_NAME_INTERESTS);
                    PageTimeTracker.getInstance().startPage(PAGE_NAME_ROLE);
                }
                break;
        }
    }

    /**
     * A null role leaves both lists empty.
     */
    private void resetDataSource(UserRole userRole) {
        mInterestData.clear();
        mGoalsData.clear();
        if (userRole != null) {
            mInterestData.addAll(userRole.getInterested());
            mGoalsData.addAll(userRole.getGoals());
        }
    }

    private void nextPage() {
        // The usage report is posted before the welcome screen opens and this activity finishes.
        uploadUsersUsed();
        WelcomeActivity.start(_mActivity);
        _mActivity.finish();
    }

    private void userRegister(String imgCode) {

        JSONObject jsonObject = new JSONObject();
        // If put throws, the error is only logged and the request is still sent with the keys
        // added before the failure. selectedRole is non-null here, because Next on the role step
        // refuses to go on without one.
        try {
            jsonObject.put("nickname", mInfo.name)
                    .put("email", mInfo.email)
                    .put("password", mInfo.pwd)
                    .put("country", mInfo.country)
                    .put("birth", mInfo.birth)
                    .put("role", mFlowTags.selectedRole.getRoleForApi())
                    .put("interest", new JSONArray(mFlowTags.selectedTags))
                    .put("goals", new JSONArray(mFlowTags.selectedOptions))
                    .put("code", imgCode);
        } catch (JSONException e) {
            Logger3.error("userRegister", e);
        }

        ((PostRequest<Result<Register>>) new PostRequest<Result<Register>>(ApiUrls.registerUrl)
                .tag(this))
                .upJson(jsonObject)
                .execute(new ConfirmAction<Result<Register>>(_mActivity, false, false) {
                    @Override
                    public void onSuccess(Response<Result<Register>> response) {
                        // Only meta code 200 saves the login and moves on. Any other code does
                        // nothing here.
                        if (response.body.meta.code == 200) {
                            Logger3.info("onSuccess() called with: response = ["
                                    + response.body + "]: ");
                            Register result = response.body.data;
                            Register.UserBean user = result.user;
                            // The avatar is passed as an empty string. The email, password and
                            // nickname come from the RegisterInfo, not from the server.
                            RoxsUtils.saveLoginInfo(result.token,
                                    user.uid,
                                    mInfo.email,
                                    mInfo.pwd,
                                    "",
                                    mInfo.name,
                                    user);
                            nextPage();
                        }
                    }
                });
    }

    /**
     * Unlike the login screen's version, this posts the same device id and start-time JSON without
     * any skip check. PersonalTagsUploadCallback only logs the reply.
     */
    public void uploadUsersUsed() {
        Map<String, String> map = new HashMap<>();
        map.put("dev_uid", DeviceUtils.getUniqueDeviceId());
        map.put("ts", Long.toString(App.instance.getStartTime()));
        JSONObject article = new JSONObject(map);

        new PostRequest<String>(ApiUrls.uploadUrl)
                .upJson(article)
                .execute(new PersonalTagsUploadCallback());
    }

}
