/*
 * Lets the user attach a finished drill result to an athlete and post it to the server. When the
 * current game's id is 45, it works on competition game groups instead. Players are identified in
 * another activity, and each group's per-player results are posted separately and then written
 * into locally stored stats rows. For any other game, it shows club tabs chosen by the club role
 * type, loads club relations and athlete lists over HTTP, and narrows the athlete list by the
 * selected team or class and coach. It then posts one result for the chosen or newly created
 * athlete, updates app-wide caches and shows a success dialog that closes the screen.
 */
package com.obdadex.roxs2.activity;

import app.api.ApiUrls;

import app.callback.ConfirmAction;
import app.callback.StringResponseCallback;

import app.collection.CollectionUtils;

import data.SignalParser;

import app.helpers.CommonHelpers;

import app.views.ViewHelper;

import com.lzy.okgo.model.Response;

import app.json.JsonParser;

import app.log.Logger3;

import app.layout2.SequenceViewHelper;

import app.picker.ItemPickerDialog;

import app.stats.StatisticsUtil;

import app.selection.SelectableItem;
import app.listener.ViewClickListener;

import app.util.EmailValidator;
import app.util3.RoxsUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.competition.CompetitionIdentifyPlayersActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.AthleteList;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.UploadAthlete;
import com.obdadex.roxs2.model.club.AssignResultsInfo;
import com.obdadex.roxs2.model.club.ClubAthletes;
import com.obdadex.roxs2.model.club.ClubClasses;
import com.obdadex.roxs2.model.club.ClubCoaches;
import com.obdadex.roxs2.model.club.ClubRelation;
import com.obdadex.roxs2.model.club.ClubRoleInfo;
import com.obdadex.roxs2.model.club.ClubTeams;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;
import com.obdadex.roxs2.model.competition.CompetitionPlayerResult;
import com.obdadex.roxs2.model.competition.CompetitionRound;
import com.obdadex.roxs2.model.db.AthletesResultsStats;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.view.CustomFlowLayout;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.blankj.utilcode.util.ReflectUtils;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 分配结果到具体运动员
 *
 */
@SuppressWarnings("unchecked")
public class AssignResultsActivity extends BaseContentActivity {
    /**
     * Same value as the "round" default read in initData, which haveRoundData treats as "no
     * round".
     */
    public static final int NOT_ROUND_ASSIGN = -1;
    /**
     * Request codes are matched in onActivityResult. Only add athlete, add player and click save
     * have a case there, and each acts only on RESULT_OK.
     */
    private static final int REQUEST_CODE_IDENTIFY_PLAYERS = 101;
    private static final int REQUEST_CODE_CLICK_SAVE = 102;
    private static final int REQUEST_CODE_ADD_ATHLETE = 103;
    private static final int REQUEST_CODE_ADD_PLAYER = 104;

    /**
     * Tab constants are positions in mTabList, which initClub fills in the order team, class,
     * kids, player, so these values must keep that order.
     */
    public static final int TAB2_TEAM = 0;
    public static final int TAB2_CLASS = 1;
    public static final int TAB2_KIDS = 2;
    public static final int TAB2_PLAYER = 3;
    private final List<RadioButton> mTabList = new ArrayList<>();
    private Game mGame;
    private ArrayList<CompetitionGameGroup> mGameGroups;
    /**
     * Group id defaults to 0 and round to -1 when the launching intent lacks them.
     */
    private int mGroupId;
    private int mRound;
    /**
     * -1 means no tab is chosen. addAthlete also sets it while the new-athlete form is shown, so
     * every checkedX() helper returns false then. Starting at -1 also makes the first
     * checkedTabByIndex call always run its refresh.
     */
    private int mTabIndex = -1;

    /**
     * Filtered copy of the club relation's athletes. It stays null until the first club relation
     * load, and the dialogs treat null as "fetch first".
     */
    private List<ClubAthletes> mAthletes;

    private List<ClubClasses> mClasses;

    private List<ClubCoaches> mCoaches;
    /**
     * Full club relation from the server; its athlete list is the source each filter copies from.
     */
    private ClubRelation mClubRelation;

    private List<ClubTeams> mTeams;
    /**
     * mSelectPlayer is used on the player tab, and mSelectAthlete on every other tab.
     */
    private Athlete mSelectPlayer;
    private ClubAthletes mSelectAthlete;
    private ClubClasses mSelectClass;
    private ClubCoaches mSelectCoach;
    private ClubTeams mSelectTeam;
    /**
     * Athletes from athleteUrl; null until a non-empty list has been received.
     */
    private List<Athlete> mPlayersData;
    private ClubRoleInfo mRoleInfo;
    /**
     * Number of per-group posts in saveResultPlayerBeatMe that have not yet succeeded.
     */
    private int mAssignResultCount;
    private Group mGroupTeam;
    private Group mGroupClass;
    private Group mGroupCoach;
    private Group mGroupAthletes;
    private Group mGroupAddAthlete;
    private TextView mTvAddAthletes;
    private RadioButton mRbTeam;
    private RadioButton mRbClass;
    private RadioButton mRbKids;
    private RadioButton mRbPlayer;
    private TextView mTvClubTeams;
    private TextView mTvClubClasses;
    private TextView mTvClubCoaches;
    private TextView mTvClubAthletes;
    private View mViewTeamsLine;
    private View mViewClassesLine;
    private View mViewCoachesLine;
    private View mViewAthletesLine;
    private TextView mTvRound;
    private CheckBox mCbAssignAll;
    private TextView mTvIdentifyPlayers;
    private EditText mEtDrillName;
    private EditText mEtNote;
    private CustomFlowLayout mFlowLayout;
    private Button mBtnCancel;
    private Button mBtnSave;
    private EditText mEtFirstName;
    private EditText mEtEmail;
    private CheckBox mCbIsClubAthlete;
    private Button mBtnDiscard;
    private ImageView mImgInfo;
    /**
     * One click handler shared by every clickable view; it branches on the view id.
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_add_athletes) {
                addAthlete();
            } else if (id == R.id.tv_identify_players) {
                CompetitionIdentifyPlayersActivity.start(AssignResultsActivity.this, "assign_result", REQUEST_CODE_IDENTIFY_PLAYERS);
            } else if (id == R.id.btn_cancel) {
                back();
            } else if (id == R.id.btn_save) {
                saveResult();
            } else if (id == R.id.btn_discard) {
                discard();
            } else if (id == R.id.tv_club_teams) {
                showTeamsDialog();
            } else if (id == R.id.tv_club_classes) {
                showClassesDialog();
            } else if (id == R.id.tv_club_coaches) {
                showCoachesDialog();
            } else if (id == R.id.tv_club_athletes) {
                showAthletesDialog();
            } else if (id == R.id.img_info) {
                // The info dialog cannot be cancelled, so only its OK button dismisses it.
                PromptDialog.Builder builder = new PromptDialog.Builder(AssignResultsActivity.this);
                builder.setMessage2(getString(R.string.assign_result_prompt));
                builder.setButtonColor(1);
                PromptDialog mDialog = (PromptDialog) builder.create();
                mDialog.setCancelable(false);

                mDialog.setPositiveButton(getString(R.string.ok_button), confirmView -> mDialog.dismissAllowingStateLoss());
                mDialog.show(getSupportFragmentManager());
            }
        }
    };

    /**
     * Uses startActivity, not a for-result start, so the caller gets no result back from this
     * screen.
     */
    public static void start(Activity activity, int groupId, int round) {
        Intent intent = new Intent(activity, AssignResultsActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("round", round);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_assign_results;
    }

    @Override
    public String getPageSimpleName() {
        return "Assign Results";
    }

    @Override
    public String getPageName() {
        // mGame.getName() is passed to getString, so it must return a string resource id.
        return getString(mGame.getName()) + " – Assign Results";
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Stretches the window to the whole screen, anchored at the bottom.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void initData() {
        super.initData();

        Intent intent = getIntent();
        if (intent != null) {
            mGroupId = intent.getIntExtra("group_id", 0);
            mRound = intent.getIntExtra("round", -1);
        }

        mGame = App.instance.game;
        // mGameGroups is only filled for game id 45. Elsewhere it stays null, which
        // noAssignAthlete and saveResultPlayerBeatMe treat as nothing to do.
        if (mGame.getId() == 45) {
            mGameGroups = (ArrayList<CompetitionGameGroup>) mGame.getGameGroups();
        }
        // initView and every role check read mRoleInfo, so it has to be set here before initView
        // runs.
        mRoleInfo = RoxsUtils.getClubRoleInfo();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mTvRound = findViewById(R.id.tv_round);
        mFlowLayout = findViewById(R.id.flow_layout);

        mRbTeam = findViewById(R.id.rb_team);
        mRbClass = findViewById(R.id.rb_class);
        mRbKids = findViewById(R.id.rb_kids);
        mRbPlayer = findViewById(R.id.rb_player);

        mTvAddAthletes = findViewById(R.id.tv_add_athletes);
        mTvClubTeams = findViewById(R.id.tv_club_teams);
        mViewTeamsLine = findViewById(R.id.view_teams_line);
        mTvClubClasses = findViewById(R.id.tv_club_classes);
        mViewClassesLine = findViewById(R.id.view_classes_line);
        mTvClubCoaches = findViewById(R.id.tv_club_coaches);
        mViewCoachesLine = findViewById(R.id.view_coaches_line);
        mTvClubAthletes = findViewById(R.id.tv_club_athletes);
        mViewAthletesLine = findViewById(R.id.view_athletes_line);
        mCbAssignAll = findViewById(R.id.cb_assign_all);
        mTvIdentifyPlayers = findViewById(R.id.tv_identify_players);
        mEtDrillName = findViewById(R.id.et_drill_name);
        mEtNote = findViewById(R.id.et_note);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnSave = findViewById(R.id.btn_save);

        mGroupTeam = findViewById(R.id.group_team);
        mGroupClass = findViewById(R.id.group_class);
        mGroupCoach = findViewById(R.id.group_coach);
        mGroupAthletes = findViewById(R.id.group_athletes);

        mGroupAddAthlete = findViewById(R.id.group_add_athlete);
        mEtFirstName = findViewById(R.id.et_first_name);
        mEtEmail = findViewById(R.id.et_email);
        mCbIsClubAthlete = findViewById(R.id.cb_is_club_athlete);
        mBtnDiscard = findViewById(R.id.btn_discard);
        mImgInfo = findViewById(R.id.img_info);

        addBackListener(findViewById(R.id.tv_title));
        if (haveRoundData()) {
            // Rounds are zero-based here but shown one-based: mRound 0 shows the upper-cased label
            // followed by 1.
            mTvRound.setText(getString(R.string.round_label).toUpperCase() + (mRound + 1));
        } else {
            mTvRound.setVisibility(View.GONE);
        }
        // The drill name field is prefilled from the game only when a default exists; otherwise it
        // keeps the layout's text.
        String defaultDrillName = mGame.getDefaultDrillName();
        if (!TextUtils.isEmpty(defaultDrillName)) {
            mEtDrillName.setText(defaultDrillName);
        }

        // For game 45 all club pickers are hidden and only the identify-players link is offered,
        // since players come from the competition groups.
        if (mGame.getId() == 45) {
            mTvIdentifyPlayers.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.GONE);

            mGroupTeam.setVisibility(View.GONE);
            mGroupClass.setVisibility(View.GONE);
            mGroupCoach.setVisibility(View.GONE);
            mGroupAthletes.setVisibility(View.GONE);
            mCbAssignAll.setVisibility(View.GONE);

            mTvAddAthletes.setSelected(false);
            mGroupAddAthlete.setVisibility(View.GONE);
            mCbIsClubAthlete.setVisibility(View.GONE);
            mImgInfo.setVisibility(View.GONE);
        } else {
            initClub();
        }
    }

    private void initClub() {
        mTabList.add(mRbTeam);
        mTabList.add(mRbClass);
        mTabList.add(mRbKids);
        mTabList.add(mRbPlayer);

        // Role type 1 shows team, class and player tabs and starts on team. Type 2 hides every
        // tab, starts on player and still loads club relations. Type 3 hides every tab, relabels
        // the player tab and loads no club relations. Any other value skips tab setup.
        switch (mRoleInfo.roleType()) {
            case 1:
                setTabVisible(TAB2_TEAM, TAB2_CLASS, TAB2_PLAYER);
                checkedTabByIndex(TAB2_TEAM);
                getClubRelation();
                break;
            case 2:
                // No tab has index -1, so this call hides all four tabs.
                setTabVisible(-1);
                mTvAddAthletes.setText(R.string.add_athletes);
                checkedTabByIndex(TAB2_PLAYER);
                getClubRelation();
                mTvAddAthletes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_athletes, 0, 0, 0);
                mCbIsClubAthlete.setChecked(false);
                break;
            case 3:
                mRbPlayer.setText(R.string.player_label);
                setTabVisible(-1);
                mTvAddAthletes.setText(R.string.add_athletes);
                checkedTabByIndex(TAB2_PLAYER);
                mTvAddAthletes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_athletes, 0, 0, 0);
                mCbIsClubAthlete.setChecked(false);
                break;
        }

        // The player list is fetched for every role, after the tab and relation setup.
        getAthlete();
    }

    /**
     * Switches from the picker view to the inline new-athlete form. saveResult later sees the
     * selected add link and creates an athlete instead of picking one.
     */
    private void addAthlete() {
        mTvAddAthletes.setSelected(true);
        mTabIndex = -1;

        mGroupTeam.setVisibility(View.GONE);
        mGroupClass.setVisibility(View.GONE);
        mGroupCoach.setVisibility(View.GONE);
        mGroupAthletes.setVisibility(View.GONE);
        mGroupAddAthlete.setVisibility(View.VISIBLE);

        // Only role type 1 gets the club-athlete checkbox, which makes saveResult choose
        // addClubAthlete over addNormalAthlete.
        if (mRoleInfo.roleType() == 1) {
            mCbIsClubAthlete.setVisibility(View.VISIBLE);
            mImgInfo.setVisibility(View.VISIBLE);
        } else {
            mCbIsClubAthlete.setVisibility(View.GONE);
            mImgInfo.setVisibility(View.GONE);

            // Roles 2 and 3 leave the form through the discard button, so the add link is hidden
            // until discard restores it.
            if (mRoleInfo.roleType() == 3 || mRoleInfo.roleType() == 2) {
                mBtnDiscard.setVisibility(View.VISIBLE);
                mTvAddAthletes.setVisibility(View.GONE);
            }
        }
        setTabChecked(-1);
    }

    private boolean haveRoundData() {
        return mRound != -1;
    }

    /**
     * A tab is visible only when its index appears in the arguments. For example, setTabVisible(0,
     * 1, 3) shows team, class and player and hides kids.
     */
    private void setTabVisible(int... checkedIndexes) {
        for (int i = 0; i < mTabList.size(); i++) {
            boolean isVisible = false;
            for (int checkedIndex : checkedIndexes) {
                if (checkedIndex == i) {
                    isVisible = true;
                    break;
                }
            }
            mTabList.get(i).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Checks only the tab at checkedPosition; -1 unchecks every tab.
     */
    private void setTabChecked(int checkedPosition) {
        for (int i = 0; i < mTabList.size(); i++) {
            mTabList.get(i).setChecked(i == checkedPosition);
        }
    }

    private boolean checkedTeam() {
        return mTabIndex == TAB2_TEAM;
    }

    private boolean checkedClass() {
        return mTabIndex == TAB2_CLASS;
    }

    private boolean checkedKids() {
        return mTabIndex == TAB2_KIDS;
    }

    private boolean checkedPlayer() {
        return mTabIndex == TAB2_PLAYER;
    }

    /**
     * Only the checked event acts. The sibling radio buttons firing with false are ignored, so one
     * tab change triggers one checkedTabByIndex call.
     */
    private void handleTeamTabChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkedTabByIndex(0);
        }
    }

    private void handleClassTabChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkedTabByIndex(1);
        }
    }

    private void handleKidsTabChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkedTabByIndex(2);
        }
    }

    private void handlePlayerTabChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkedTabByIndex(3);
        }
    }

    /**
     * Leaves the add-athlete form and shows the picker groups again before narrowing them for the
     * new tab.
     */
    private void checkedTabByIndex(int newTabIndex) {
        mTvAddAthletes.setSelected(false);
        mGroupTeam.setVisibility(View.VISIBLE);
        mGroupClass.setVisibility(View.VISIBLE);
        mGroupCoach.setVisibility(View.VISIBLE);
        mGroupAthletes.setVisibility(View.VISIBLE);
        mGroupAddAthlete.setVisibility(View.GONE);

        mCbIsClubAthlete.setVisibility(View.GONE);
        mImgInfo.setVisibility(View.GONE);
        setTabChecked(newTabIndex);
        // If setChecked re-enters this method through a tab listener, this check keeps the refresh
        // from running a second time for the same tab.
        if (mTabIndex != newTabIndex) {
            mTabIndex = newTabIndex;
            setTeamClassCoachVisible();
            refreshAthletes();
            refreshDisplayName();
        }
        // The kids tab hides the add link; -1 matches no case and leaves it as it is.
        switch (mTabIndex) {
            case TAB2_TEAM:
            case TAB2_CLASS:
            case TAB2_PLAYER:
                mTvAddAthletes.setVisibility(View.VISIBLE);
                break;
            case TAB2_KIDS:
                mTvAddAthletes.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The team group shows only for an admin or coach on the team tab, and the class group
     * likewise on the class tab. The coach group shows only for a club admin on either of those
     * tabs.
     */
    private void setTeamClassCoachVisible() {
        mGroupTeam.setVisibility(mRoleInfo.isAdminOrCoach() && checkedTeam() ? View.VISIBLE : View.GONE);
        mGroupClass.setVisibility(mRoleInfo.isAdminOrCoach() && checkedClass() ? View.VISIBLE : View.GONE);
        mGroupCoach.setVisibility(mRoleInfo.isClubAdmin() && (checkedTeam() || checkedClass()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the team and class tabs filter athletes; on the kids and player tabs mAthletes keeps
     * its last contents.
     */
    private void refreshAthletes() {
        switch (mTabIndex) {
            case TAB2_TEAM:
                athletesByTeamCoach();
                break;
            case TAB2_CLASS:
                athletesByClassCoach();
                break;
        }
    }

    /**
     * Filters mAthletes by the selected team and coach. With neither selected, the whole club list
     * is copied in.
     */
    private void athletesByTeamCoach() {
        // Does nothing until getClubRelation has filled both mAthletes and mClubRelation.
        if (mAthletes != null && mClubRelation != null) {
            List<ClubAthletes> allAthletes = mClubRelation.getAthletes();
            if (mSelectTeam == null && mSelectCoach == null) {
                SignalParser.replaceContents(mAthletes, allAthletes);
            } else {
                List<Integer> athletesListByTeam = null;
                List<Integer> athletesListByCoach = null;
                if (mSelectTeam != null) {
                    // Works on copies, so the selected models' own id lists are not changed by the
                    // narrowing below.
                    athletesListByTeam = new ArrayList<>(mSelectTeam.getAthletes_id());
                }
                if (mSelectCoach != null) {
                    athletesListByCoach = new ArrayList<>(mSelectCoach.getAthletes_id());
                    // The coach's list is narrowed against the team's list only when that coach
                    // belongs to the selected team.
                    if (mSelectTeam != null && mSelectTeam.getCoaches_id().contains(mSelectCoach.getId())) {
                        if (athletesListByTeam != null) {
                            SignalParser.retainCommon(athletesListByCoach, athletesListByTeam);
                        }
                    }
                }
                // Either id list may still be null here when only one of team and coach is
                // selected.
                List<Integer> filteredAthletes = SignalParser.intersect(athletesListByTeam,
                        athletesListByCoach);
                SignalParser.fillFiltered(mAthletes, allAthletes, filteredAthletes);
            }
            // Clears the athlete selection if the new filter removed it.
            checkSelectAthlete();
        }
    }

    /**
     * Class counterpart of athletesByTeamCoach, filtering by the selected class and coach instead
     * of team and coach.
     */
    private void athletesByClassCoach() {
        if (mAthletes != null && mClubRelation != null) {
            List<ClubAthletes> allAthletes = mClubRelation.getAthletes();
            if (mSelectClass == null && mSelectCoach == null) {
                SignalParser.replaceContents(mAthletes, allAthletes);
            } else {
                List<Integer> athletesListByClass = null;
                List<Integer> athletesListByCoach = null;
                if (mSelectClass != null) {
                    athletesListByClass = new ArrayList<>(mSelectClass.getAthletes_id());
                }
                if (mSelectCoach != null) {
                    athletesListByCoach = new ArrayList<>(mSelectCoach.getAthletes_id());
                    if (mSelectClass != null && mSelectClass.getCoaches_id().contains(mSelectCoach.getId())) {
                        if (athletesListByClass != null) {
                            SignalParser.retainCommon(athletesListByCoach, athletesListByClass);
                        }
                    }
                }
                List<Integer> filteredAthletes = SignalParser.intersect(athletesListByClass,
                        athletesListByCoach);
                SignalParser.fillFiltered(mAthletes, allAthletes, filteredAthletes);
            }
            checkSelectAthlete();
        }
    }

    private void checkSelectAthlete() {
        if (mSelectAthlete != null) {
            // Membership uses the list's contains, so it depends on how ClubAthletes compares
            // entries.
            if (mAthletes != null && !mAthletes.contains(mSelectAthlete)) {
                mSelectAthlete = null;
            }
        }
    }

    /**
     * Team, class and coach picks re-filter the athletes before relabelling. Athlete and player
     * picks below only relabel.
     */
    private void selectTeamAt(int position) {
        mSelectTeam = SignalParser.getItemAt(position, mTeams);
        refreshAthletes();

        refreshDisplayName();
    }

    private void selectClassAt(int position) {
        mSelectClass = SignalParser.getItemAt(position, mClasses);
        refreshAthletes();

        refreshDisplayName();
    }

    private void selectCoachAt(int position) {
        mSelectCoach = SignalParser.getItemAt(position, mCoaches);
        refreshAthletes();

        refreshDisplayName();
    }

    private void selectAthleteAt(int position) {
        mSelectAthlete = SignalParser.getItemAt(position, mAthletes);

        refreshDisplayName();
    }

    private void selectPlayerAt(int position) {
        mSelectPlayer = SignalParser.getItemAt(position, mPlayersData);

        refreshDisplayName();
    }

    /**
     * Writes all four picker labels. The athletes label shows the player on the player tab and the
     * club athlete on every other tab.
     */
    private void refreshDisplayName() {
        mTvClubTeams.setText(SignalParser.displayText(mSelectTeam));
        mTvClubClasses.setText(SignalParser.displayText(mSelectClass));
        mTvClubCoaches.setText(SignalParser.displayText(mSelectCoach));
        if (checkedPlayer()) {
            mTvClubAthletes.setText(SignalParser.displayText(mSelectPlayer));
        } else {
            mTvClubAthletes.setText(SignalParser.displayText(mSelectAthlete));
        }
    }

    /**
     * A null list means the club relation has not loaded yet. It is fetched instead of opening the
     * picker, so the user has to tap again after it arrives.
     */
    private void showTeamsDialog() {
        if (mTeams == null) {
            getClubRelation();
            return;
        }

        // The "none" item is passed as the empty choice, so the user can clear a team selection.
        // The athlete pickers pass null and cannot be cleared.
        ClubTeams emptyTeam = ClubTeams.getNone(this);
        showDialog(mTeams, mSelectTeam, emptyTeam, this::selectTeamAt);
    }

    private void showClassesDialog() {
        if (mClasses == null) {
            getClubRelation();
            return;
        }

        ClubClasses emptyClass = ClubClasses.getNone(this);
        showDialog(mClasses, mSelectClass, emptyClass, this::selectClassAt);
    }

    private void showCoachesDialog() {
        if (mCoaches == null) {
            getClubRelation();
            return;
        }

        ClubCoaches emptyCoach = ClubCoaches.getNone(this);
        showDialog(mCoaches, mSelectCoach, emptyCoach, this::selectCoachAt);
    }

    private void showAthletesDialog() {
        if (checkedPlayer()) {
            if (mPlayersData == null) {
                getAthlete();
                return;
            }

            // An empty list shows a message instead of an empty picker.
            if (mPlayersData.size() == 0) {
                TopMessageHelper.show(getString(R.string.no_athletes_left));
                return;
            }

            showDialog(mPlayersData, mSelectPlayer, null, this::selectPlayerAt);
        } else {
            if (mAthletes == null) {
                getClubRelation();
                return;
            }

            if (mAthletes.size() == 0) {
                TopMessageHelper.show(getString(R.string.no_athletes_left));
                return;
            }
            showDialog(mAthletes, mSelectAthlete, null, this::selectAthleteAt);
        }
    }

    /**
     * The picker reports the chosen index to the listener, and the selectXAt methods map it back
     * through the same list.
     */
    private <T extends SelectableItem> void showDialog(List<T> list, T selectItem, T emptyItem,
                                                       ItemPickerDialog.IndexSelectListener listener) {
        ItemPickerDialog<T> mDialog = new ItemPickerDialog<>(this, list, selectItem, emptyItem);
        mDialog.listener = listener;
        mDialog.show();
    }

    /**
     * Loads teams, classes, coaches and athletes in one request. On success it refills the
     * existing lists in place, so the same list objects survive reloads.
     */
    private void getClubRelation() {
        GetRequest<Result<ClubRelation>> request = new GetRequest<>(ApiUrls.clubRelationUrl);
        request.tag(this).execute(new StringResponseCallback<Result<ClubRelation>>() {
            @Override
            public void onSuccess(Response<Result<ClubRelation>> response) {
                ClubRelation clubRelation = response.body.data;
                if (clubRelation != null) {
                    // Read before mClubRelation is overwritten, so only the very first successful
                    // load counts as first.
                    boolean firstLoad = mClubRelation == null;
                    mClubRelation = clubRelation;
                    if (mTeams == null) {
                        mTeams = new ArrayList<>();
                    }
                    if (mClasses == null) {
                        mClasses = new ArrayList<>();
                    }
                    if (mCoaches == null) {
                        mCoaches = new ArrayList<>();
                    }
                    if (mAthletes == null) {
                        mAthletes = new ArrayList<>();
                    }

                    SignalParser.replaceContents(mTeams, clubRelation.getTeams());
                    SignalParser.replaceContents(mClasses, clubRelation.getClasses());
                    SignalParser.replaceContents(mCoaches, clubRelation.getCoaches());
                    SignalParser.replaceContents(mAthletes, clubRelation.getAthletes());

                    // Each kept selection is looked up again by id so that it points at the
                    // freshly loaded object; an id that no longer exists leaves it null.
                    if (mSelectTeam != null) {
                        mSelectTeam = SignalParser.findById(mSelectTeam.getId(), mTeams);
                    }
                    if (mSelectClass != null) {
                        mSelectClass = SignalParser.findById(mSelectClass.getId(), mClasses);
                    }
                    if (mSelectCoach != null) {
                        mSelectCoach = SignalParser.findById(mSelectCoach.getId(), mCoaches);
                    }
                    if (mSelectAthlete != null) {
                        mSelectAthlete = SignalParser.findById(mSelectAthlete.getId(), mAthletes);
                    }

                    // Filters first, so the default pick below comes from the filtered list.
                    refreshAthletes();

                    // Only on the first load, and only when nothing is selected, does the first
                    // athlete become the default.
                    if (firstLoad && !CollectionUtils.isEmpty(mAthletes) && mSelectAthlete == null) {
                        mSelectAthlete = mAthletes.get(0);
                    }
                    refreshDisplayName();
                }
            }
        });
    }

    /**
     * Loads the player list. A null or empty reply is ignored entirely, so mPlayersData can stay
     * null and the player picker keeps refetching.
     */
    private void getAthlete() {
        GetRequest<Result<AthleteList>> getRequest = new GetRequest<>(ApiUrls.athleteUrl);
        getRequest.tag(this)
                .execute(new StringResponseCallback<Result<AthleteList>>() {
                    @Override
                    public void onSuccess(Response<Result<AthleteList>> response) {
                        AthleteList data = response.body.data;
                        List<Athlete> athleteList = data != null ? data.athlete_list : null;

                        if (!CollectionUtils.isEmpty(athleteList)) {
                            boolean firstLoad = mPlayersData == null;
                            if (mPlayersData == null) {
                                mPlayersData = new ArrayList<>();
                            }
                            SignalParser.replaceContents(mPlayersData, athleteList);

                            if (mSelectPlayer != null) {
                                mSelectPlayer = SignalParser.findById(mSelectPlayer.id, mPlayersData);
                            }

                            refreshAthletes();

                            // As with club athletes, the first player becomes the default only on
                            // the first non-empty load.
                            if (firstLoad && !CollectionUtils.isEmpty(mPlayersData) && mSelectPlayer == null) {
                                mSelectPlayer = mPlayersData.get(0);
                            }

                            refreshDisplayName();
                        }
                    }
                });
    }

    /**
     * Closes the add-athlete form opened by addAthlete and returns to the player tab.
     */
    private void discard() {
        mBtnDiscard.setVisibility(View.GONE);

        mGroupAddAthlete.setVisibility(View.GONE);

        mTvAddAthletes.setVisibility(View.VISIBLE);
        mGroupAthletes.setVisibility(View.VISIBLE);
        checkedTabByIndex(TAB2_PLAYER);
    }

    /**
     * For game 45, if any competition player still lacks an athlete, the identify screen opens
     * with REQUEST_CODE_CLICK_SAVE. Its OK result calls saveResult again. Otherwise the club flow
     * either creates an athlete from the form or saves for the picked one.
     */
    private void saveResult() {
        if (mGame.getId() == 45) {
            if (noAssignAthlete()) {
                CompetitionIdentifyPlayersActivity.start(this, "assign_result", REQUEST_CODE_CLICK_SAVE);
            } else {
                saveResultPlayerBeatMe();
            }
        } else {
            if (mTvAddAthletes.isSelected()) {
                if (mCbIsClubAthlete.isChecked()) {
                    addClubAthlete();
                } else {
                    addNormalAthlete();
                }
            } else {
                saveResultByAthlete();
            }
        }
    }

    /**
     * Returns true at the first player whose isNoAthlete is true; with no groups it returns false.
     */
    private boolean noAssignAthlete() {
        if (mGameGroups != null) {
            for (CompetitionGameGroup gameGroup : mGameGroups) {
                List<CompetitionPlayer> playerData = gameGroup.playerData;
                for (CompetitionPlayer player : playerData) {
                    if (player.isNoAthlete()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A name is required. The email is optional but must pass validation when given. The athlete
     * is posted as form params, and on success a non-club Athlete is built from the returned id
     * and the result is saved for it. A null data body ends the flow without a message.
     */
    private void addNormalAthlete() {
        String nickname = ViewHelper.getText(mEtFirstName);
        String email = ViewHelper.getText(mEtEmail);
        if (TextUtils.isEmpty(nickname)) {
            TopMessageHelper.show(getString(R.string.enter_athlete_name));
        } else {
            if (!TextUtils.isEmpty(email) && !EmailValidator.isValidEmail(email)) {
                TopMessageHelper.show(getString(R.string.invalid_email));
            } else {
                PostRequest<Result<ClubRoleInfo>> request = new PostRequest<>(ApiUrls.athleteUrl);
                request.params("athlete", nickname)
                        .params("email", email)
                        .execute(new StringResponseCallback<Result<ClubRoleInfo>>() {
                            @Override
                            public void onSuccess(Response<Result<ClubRoleInfo>> response) {
                                CommonHelpers.logJoined("onSuccess() called with: [response] = [", response, "]");
                                ClubRoleInfo data = response.body.data;
                                if (data != null) {
                                    int athleteId = data.getAthlete_id();
                                    Athlete athlete = new Athlete(athleteId, nickname, false);
                                    mSelectPlayer = athlete;

                                    saveResultPlayer(mSelectPlayer);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Same validation as addNormalAthlete, but it posts a JSON body to the club athlete URL. The
     * Athlete built from the reply is flagged as a club athlete, so saveResultPlayer tags it
     * club_athlete with its team, class and coach ids.
     */
    private void addClubAthlete() {
        String nickname = ViewHelper.getText(mEtFirstName);
        String email = ViewHelper.getText(mEtEmail);
        if (TextUtils.isEmpty(nickname)) {
            TopMessageHelper.show(getString(R.string.enter_athlete_name));
        } else {
            if (!TextUtils.isEmpty(email) && !EmailValidator.isValidEmail(email)) {
                TopMessageHelper.show(getString(R.string.invalid_email));
            } else {
                PostRequest<Result<AssignResultsInfo>> request = new PostRequest<>(ApiUrls.clubAthleteUrl);
                UploadAthlete uploadAthlete = new UploadAthlete(nickname, email);
                String parametersJson = JsonParser.instance.toJson(uploadAthlete);
                request.upJson(parametersJson)
                        .execute(new StringResponseCallback<Result<AssignResultsInfo>>() {
                            @Override
                            public void onSuccess(Response<Result<AssignResultsInfo>> response) {
                                CommonHelpers.logJoined("onSuccess() called with: [response] = [", response, "]");
                                AssignResultsInfo data = response.body.data;
                                if (data != null) {
                                    int athleteId = data.getAthlete_id();
                                    Athlete athlete = new Athlete(athleteId, nickname, true);
                                    saveResultPlayer(athlete);
                                }
                            }
                        });
            }
        }
    }

    /**
     * On the player tab the picked player is sent as is. On other tabs the club athlete is wrapped
     * with the tab's team, class and coach ids. No selection passes null, which saveResultPlayer
     * answers with a prompt.
     */
    private void saveResultByAthlete() {
        if (checkedPlayer()) {
            saveResultPlayer(mSelectPlayer);
        } else {
            if (mSelectAthlete != null) {
                saveResultPlayer(new Athlete(mSelectAthlete, getTeamId(), getClassId(), getCoachId()));
            } else {
                saveResultPlayer(null);
            }
        }
    }

    /**
     * Yields 0 unless the team tab is active and a team is selected. For example, a team picked
     * earlier and then left for the class tab still gives 0.
     */
    private int getTeamId() {
        return checkedTeam() && mSelectTeam != null ? mSelectTeam.getId() : 0;
    }

    private int getClassId() {
        return checkedClass() && mSelectClass != null ? mSelectClass.getId() : 0;
    }

    /**
     * The coach id counts only on the team or class tab, matching where the coach picker is shown.
     */
    private int getCoachId() {
        if (checkedTeam() || checkedClass()) {
            return mSelectCoach != null ? mSelectCoach.getId() : 0;
        }
        return 0;
    }

    private String getDrillName() {
        return ViewHelper.getText(mEtDrillName);
    }

    private String getNote() {
        return ViewHelper.getText(mEtNote);
    }

    /**
     * Posts one result for the given athlete. The body holds the session ts, drill name, notes,
     * athlete and group ids and assign_type, plus round_ts for a single round. Club athletes add
     * team, class and coach ids.
     */
    private void saveResultPlayer(Athlete saveAthlete) {
        if (saveAthlete != null) {
            JSONObject jsonObject = new JSONObject();
            boolean isAssignAll = mCbAssignAll.isChecked();
            try {
                jsonObject.put("ts", StatisticsUtil.firstSessionTs);
                jsonObject.put("drill_name", getDrillName());
                jsonObject.put("notes", getNote());

                jsonObject.put("athlete_id", saveAthlete.getId());
                jsonObject.put("group_id", mGroupId);
                // round_ts is sent only for a round-specific assignment. With mRound 2 and
                // assign-all unchecked it holds getGroupEventTs(groupId, 2); with assign-all
                // checked it is left out and assign_type is 1.
                if (haveRoundData()) {
                    if (!isAssignAll) {
                        jsonObject.put("round_ts", StatisticsUtil.getGroupEventTs(mGroupId, mRound));
                    }
                }
                jsonObject.put("assign_type", isAssignAll ? 1 : 0);
                if (saveAthlete.isClubAthletes()) {
                    jsonObject.put("athlete_type", "club_athlete");
                    jsonObject.put("team_id", saveAthlete.getTeamId());
                    jsonObject.put("class_id", saveAthlete.getClassId());
                    jsonObject.put("coach_id", saveAthlete.getCoachId());
                } else {
                    jsonObject.put("athlete_type", "other_athlete");
                }
            } catch (JSONException e) {
                Logger3.e("saveResultPlayer: ", e);
            }

            PostRequest<Result> postRequest = new PostRequest<>(ApiUrls.saveResultUrl);
            postRequest.upJson(jsonObject).execute(new ConfirmAction<Result>(this,
                    true, true) {
                @Override
                public void onSuccess(Response<Result> response) {
                    CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
                    App app = App.instance;
                    HashMap<Integer, HashMap<Integer, Object>> athleteCache =
                            app.athleteCache;
                    HashMap<Integer, AssignResultsInfo> roxsMap = app.roxsMap;
                    // The cache entry uses the drill name and notes as they read when the reply
                    // arrives.
                    AssignResultsInfo info = new AssignResultsInfo(saveAthlete,
                            AssignResultsActivity.this.getDrillName(),
                            AssignResultsActivity.this.getNote());

                    // Assign-all finds this activity's group in the game and fills every round
                    // that has no cached athlete yet, keeping existing entries. For a group with 3
                    // rounds where round 1 is already cached, rounds 0 and 2 get this info.
                    if (isAssignAll) {
                        GameGroup group = null;
                        List<? extends GameGroup> gameGroups = mGame.getGameGroups();
                        for (GameGroup groupTmp : gameGroups) {
                            if (groupTmp.groupId == mGroupId) {
                                group = groupTmp;
                                break;
                            }
                        }
                        int size = 0;
                        try {
                            // Round count of the group, read by reflection
                            size = ((List<?>) ReflectUtils.reflect(group).field("rounds").get()).size();
                        } catch (ReflectUtils.ReflectException e) {
                            Logger3.e("getGroupRoundSize: ", e);
                        }
                        // If the reflection fails, size stays 0 and no round entry is written.
                        for (int i = 0; i < size; i++) {
                            Object nestedAthlete = SequenceViewHelper.getNested(athleteCache, mGroupId,
                                    i);
                            if (nestedAthlete == null) {
                                SequenceViewHelper.putNested(athleteCache, mGroupId, i, info);
                            }
                        }
                    } else {
                        // A single-round assignment overwrites whatever was cached for that round.
                        SequenceViewHelper.putNested(athleteCache, mGroupId, mRound, info);
                    }

                    // The per-group map always takes the latest assignment, whichever branch ran.
                    roxsMap.put(mGroupId, info);

                    popupSuccessDialog();

                    // The statistics receive the same JSON object that was posted.
                    StatisticsUtil.assignAthlete(jsonObject);
                }
            });
        } else {
            TopMessageHelper.show(getString(R.string.please_select_an_athlete));
        }
    }

    /**
     * Sends one request per competition group. The counter is set to the group count before any
     * request starts, so the success dialog appears only once every group's post has succeeded.
     */
    private void saveResultPlayerBeatMe() {
        if (mGameGroups == null) {
            return;
        }

        mAssignResultCount = mGameGroups.size();
        for (CompetitionGameGroup group : mGameGroups) {
            JSONObject jsonObject = new JSONObject();

            try {
                JSONArray jsonArray = new JSONArray();

                // Players without an athlete are left out of the athletes array.
                for (CompetitionPlayer player : group.playerData) {
                    Athlete athlete = player.getAthlete();
                    if (athlete != null) {
                        JSONObject jsonObjectPlayer = new JSONObject();
                        if (athlete.isClubAthletes()) {
                            jsonObjectPlayer.put("athlete_type", "club_athlete");
                            jsonObjectPlayer.put("team_id", athlete.getTeamId());
                            jsonObjectPlayer.put("class_id", athlete.getClassId());
                            jsonObjectPlayer.put("coach_id", athlete.getCoachId());
                        } else {
                            jsonObjectPlayer.put("athlete_type", "other_athlete");
                        }
                        jsonObjectPlayer.put("athlete_id", athlete.getId());
                        jsonObjectPlayer.put("fictitious_athlete_id", player.getEventPlayerId());

                        // Uses the round at mRound when the group has one; otherwise the player's
                        // result is taken without a round.
                        CompetitionRound round = group.getRoundByIndex(mRound);
                        CompetitionPlayerResult result = round != null ?
                                round.getPlayerResult(player) : CompetitionRound.getPlayerResultNoRound(player);
                        JSONObject jsonObjectResult = new JSONObject();
                        jsonObjectResult.put("misses", result.misses);
                        jsonObjectResult.put("taps", result.taps);
                        jsonObjectResult.put("time", result.totalTime);
                        jsonObjectResult.put("avg_reaction_time", result.avgReactionTime);
                        jsonObjectPlayer.put("result", jsonObjectResult);
                        jsonArray.put(jsonObjectPlayer);
                    }
                }
                jsonObject.put("ts", StatisticsUtil.firstSessionTs);
                jsonObject.put("athletes", jsonArray);

                jsonObject.put("drill_name", getDrillName());
                jsonObject.put("notes", getNote());
                jsonObject.put("group_id", group.groupId);

                // winner_id is sent only when the winning player has an athlete.
                if (group.winPlayer.getAthlete() != null) {
                    jsonObject.put("winner_id", group.winPlayer.getAthlete().id);
                }

                // round_ts here depends only on having round data, since this flow has no
                // assign-all option.
                if (haveRoundData()) {
                    jsonObject.put("round_ts", StatisticsUtil.getGroupEventTs(group.groupId, mRound));
                }
            } catch (JSONException e) {
                Logger3.e("saveResultPlayerBeatMe: ", e);
            }

            PostRequest<Result> request = new PostRequest<>(ApiUrls.saveResultBeatMeUrl);
            request.upJson(jsonObject).execute(new ConfirmAction<Result>(this, true, true) {
                @Override
                public void onSuccess(Response<Result> response) {
                    CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
                    mAssignResultCount--;
                    if (mAssignResultCount == 0) {
                        popupSuccessDialog();
                    }

                    // Write the assigned athletes into the locally stored result stats
                    try {
                        // Reads the values back from the same object that was posted. A missing
                        // round_ts gives 0 from optLong.
                        long ts = jsonObject.optLong("ts");
                        JSONArray athletes = jsonObject.optJSONArray("athletes");
                        String drillName = jsonObject.optString("drill_name");
                        String notes = jsonObject.optString("notes");
                        long roundTs = jsonObject.optLong("round_ts");
                        // Stats rows are updated only for a positive session ts and a present
                        // athletes array.
                        if (ts > 0L && athletes != null) {
                            List<AthletesResultsStats> statsList = StatisticsUtil.findAthleteStats(ts, roundTs);
                            if (!CollectionUtils.isEmpty(statsList)) {
                                for (AthletesResultsStats stats : statsList) {
                                    // Every athletes entry is compared with every stats row, so a
                                    // row matched by more than one entry ends with the last
                                    // entry's values.
                                    for (int i = 0; i < athletes.length(); i++) {
                                        JSONObject athleteObject = athletes.optJSONObject(i);
                                        int athleteId = athleteObject.optInt("athlete_id");
                                        int fictitiousAthleteId = athleteObject.optInt("fictitious_athlete_id");
                                        // Only the row whose fictitious id matches the one sent is
                                        // updated. A club athlete sets the -2 marker with empty
                                        // drill name and notes. Other athletes set their own id,
                                        // drill name and notes.
                                        if (stats.fictitious_athlete_id == fictitiousAthleteId
                                                && "club_athlete".equals(athleteObject.optString("athlete_type"))) {
                                            stats.changeData(-2, "", "", false);
                                        } else if (stats.fictitious_athlete_id == fictitiousAthleteId) {
                                            stats.changeData(athleteId, drillName, notes, true);
                                        }
                                    }
                                }
                                // All rows are saved in one call after every change has been
                                // applied.
                                LitePal.saveAll(statsList);
                            }
                        }
                    } catch (Exception e) {
                        Logger3.e("StatisticsUtil#dataAssignAthletes", e);
                    }
                }
            });
        }
    }

    /**
     * A non-cancellable success dialog; its OK button is the way out and also leaves the screen.
     */
    private void popupSuccessDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle2(getString(R.string.success_));
        builder.setMessage2(getString(R.string.assign_success));
        builder.setButtonColor(1);
        PromptDialog mDialog = (PromptDialog) builder.create();
        mDialog.setCancelable(false);

        mDialog.setPositiveButton(getString(R.string.ok),
                confirmView -> dismissPopupAndGoBack(mDialog, confirmView));
        mDialog.show(getSupportFragmentManager());
    }

    private void dismissPopupAndGoBack(PromptDialog mDialog, View confirmView) {
        mDialog.dismissAllowingStateLoss();
        back();
    }

    /**
     * Acts only on RESULT_OK. Add athlete reloads the club relation, add player reloads the player
     * list, and click save re-runs saveResult now that players have been identified.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_ATHLETE:
                    getClubRelation();
                    break;
                case REQUEST_CODE_ADD_PLAYER:
                    getAthlete();
                    break;
                case REQUEST_CODE_CLICK_SAVE:
                    saveResult();
                    break;
            }
        }
    }

    /**
     * All click targets share onClickListener, while each tab radio button routes its own
     * checked-change handler.
     */
    @Override
    public void setListener() {
        super.setListener();

        mTvAddAthletes.setOnClickListener(onClickListener);
        mTvIdentifyPlayers.setOnClickListener(onClickListener);
        mBtnCancel.setOnClickListener(onClickListener);
        mBtnSave.setOnClickListener(onClickListener);
        mBtnDiscard.setOnClickListener(onClickListener);

        mTvClubTeams.setOnClickListener(onClickListener);
        mTvClubClasses.setOnClickListener(onClickListener);
        mTvClubCoaches.setOnClickListener(onClickListener);
        mTvClubAthletes.setOnClickListener(onClickListener);
        mImgInfo.setOnClickListener(onClickListener);

        mRbTeam.setOnCheckedChangeListener(this::handleTeamTabChecked);
        mRbClass.setOnCheckedChangeListener(this::handleClassTabChecked);
        mRbKids.setOnCheckedChangeListener(this::handleKidsTabChecked);
        mRbPlayer.setOnCheckedChangeListener(this::handlePlayerTabChecked);
    }

    // Static bridges the picker, tab and dialog routers call.
    public static void onTeamSelected(AssignResultsActivity activity, int position) {
        activity.selectTeamAt(position);
    }

    public static void onClassesSelected(AssignResultsActivity activity, int position) {
        activity.selectClassAt(position);
    }

    public static void onCoachSelected(AssignResultsActivity activity, int position) {
        activity.selectCoachAt(position);
    }

    public static void onClubAthleteSelected(AssignResultsActivity activity, int position) {
        activity.selectAthleteAt(position);
    }

    public static void onPlayerSelected(AssignResultsActivity activity, int position) {
        activity.selectPlayerAt(position);
    }

    /**
     * Dismisses the dialog and leaves the screen, the same as the success dialog's OK button.
     */
    public static void onPopupPositiveClick(AssignResultsActivity activity, PromptDialog dialog, View v) {
        activity.dismissPopupAndGoBack(dialog, v);
    }

    public static void onTeamTabChanged(AssignResultsActivity activity, CompoundButton buttonView, boolean isChecked) {
        activity.handleTeamTabChecked(buttonView, isChecked);
    }

    public static void onClassTabChanged(AssignResultsActivity activity, CompoundButton buttonView, boolean isChecked) {
        activity.handleClassTabChecked(buttonView, isChecked);
    }

    public static void onKidsTabChanged(AssignResultsActivity activity, CompoundButton buttonView, boolean isChecked) {
        activity.handleKidsTabChecked(buttonView, isChecked);
    }

    public static void onPlayerTabChanged(AssignResultsActivity activity, CompoundButton buttonView, boolean isChecked) {
        activity.handlePlayerTabChecked(buttonView, isChecked);
    }
}
