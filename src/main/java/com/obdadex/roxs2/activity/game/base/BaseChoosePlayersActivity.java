/*
 * Lets a game setup screen pick a player through AthletePickerDialog2, loading the data the picker
 * needs only when it is missing. _choosePlayer is the single entry point. For role types 1 and 2
 * it first fetches the club relation, then the personal athlete list, and each fetch calls
 * _choosePlayer again on success, so the dialog opens only once the required lists exist. Fetched
 * lists and current selections live in fields that survive between dialog openings. The static
 * helpers let the picker write selections back and trigger reloads, while subclasses supply the
 * athletes already in use and receive the chosen one.
 */
package com.obdadex.roxs2.activity.game.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import app.api.ApiUrls;
import app.athletes.AthletePickerDialog2;
import app.callback.JsonCallback;
import app.collection.CollectionUtils;
import com.lzy.okgo.model.Response;
import data.SignalParser;
import app.util3.RoxsUtils;

import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.AthleteList;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.club.ClubAthletes;
import com.obdadex.roxs2.model.club.ClubClasses;
import com.obdadex.roxs2.model.club.ClubCoaches;
import com.obdadex.roxs2.model.club.ClubRelation;
import com.obdadex.roxs2.model.club.ClubRoleInfo;
import com.obdadex.roxs2.model.club.ClubTeams;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChoosePlayersActivity extends BaseCustomSetupActivity {

    /**
     * Results for these two codes come back through onActivityResult, where a successful add
     * reloads the matching list and a back press reopens the picker.
     */
    private static final int REQUEST_CODE_ADD_ATHLETE = 103;
    private static final int REQUEST_CODE_ADD_PLAYER = 104;
    /**
     * Null means the athlete list has not been loaded yet, and _choosePlayer uses that to decide
     * whether to fetch; once created, it is never set back to null here.
     */
    private List<Athlete> mPlayersData;
    private List<ClubTeams> mTeams;
    private List<ClubClasses> mClasses;
    private List<ClubCoaches> mCoaches;
    private List<ClubAthletes> mAthletes;
    private ClubRelation mClubRelation;
    private ClubRoleInfo mRoleInfo;

    /**
     * Selections carried into the next picker; after each reload they are mapped by id onto the
     * matching objects in the fresh lists.
     */
    private ClubTeams mSelectTeam;
    private ClubClasses mSelectClass;
    private ClubCoaches mSelectCoach;
    private ClubAthletes mSelectAthlete;
    private Athlete mSelectPlayer;

    @LayoutRes
    @Override
    public abstract int getLayoutResId();

    private void getAthlete() {
        GetRequest<Result<AthleteList>> getRequest = new GetRequest<>(ApiUrls.ATHLETE_URL);
        getRequest.tag(this);
        getRequest.execute(new JsonCallback<Result<AthleteList>>(this) {
            @Override
            public void handleSuccess(Response<Result<AthleteList>> response) {
                AthleteList athleteList = response.body.data;
                List<Athlete> athletesReturned = athleteList.athlete_list;

                // When the returned list counts as empty, nothing changes and no picker opens, so
                // mPlayersData stays null if this was the first load.
                if (!CollectionUtils.isEmpty(athletesReturned)) {
                    // Taken before the list is created, so it is true only on the first successful
                    // load.
                    boolean needChoose = mPlayersData == null;

                    if (mPlayersData == null) {
                        mPlayersData = new ArrayList<>();
                    }
                    // The same list object is kept and passed to replaceContents with the new
                    // data, rather than assigning athletesReturned to the field.
                    SignalParser.replaceContents(mPlayersData, athletesReturned);
                    if (mSelectPlayer != null) {
                        // Re-resolves the previous choice by id so the selection points at an
                        // object from the new data, e.g. a selected player with id 7 becomes the
                        // id-7 entry of the refreshed list.
                        mSelectPlayer = SignalParser.findById(mSelectPlayer.id, mPlayersData);
                    }
                    //第一次进入且返回的数据不为空时,默认选中第一个
                    if (needChoose && !CollectionUtils.isEmpty(mPlayersData) && mSelectPlayer == null) {
                        mSelectPlayer = mPlayersData.get(0);
                    }
                    // Now that mPlayersData is non-null, this opens the dialog, or first fetches
                    // the club relation if the role needs it and it is still missing.
                    _choosePlayer();
                }
            }
        });
    }

    private void getClubRelation() {
        GetRequest<Result<ClubRelation>> getRequest = new GetRequest<>(ApiUrls.CLUB_RELATION_URL);
        getRequest.tag(this);
        getRequest.execute(new JsonCallback<Result<ClubRelation>>(BaseChoosePlayersActivity.this) {
            @Override
            public void handleSuccess(Response<Result<ClubRelation>> response) {
                ClubRelation clubRelation = response.body.data;
                if (clubRelation != null) {
                    // True only when no relation was stored before, i.e. on the first successful
                    // load.
                    boolean needChoose = mClubRelation == null;
                    mClubRelation = clubRelation;

                    // The four club lists are created once and reused across reloads, like
                    // mPlayersData.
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

                    //第一次进入且返回的数据不为空时,默认选中第一个
                    if (needChoose && !CollectionUtils.isEmpty(mAthletes) && mSelectAthlete == null) {
                        mSelectAthlete = mAthletes.get(0);
                    }
                    // Re-enters _choosePlayer, which now passes the club check and goes on to load
                    // the personal athletes if they are still missing.
                    _choosePlayer();
                }
            }
        });
    }

    public void _choosePlayer() {
        // mRoleInfo is assigned in onCreate, so this must not run before the activity is created.
        int roleType = mRoleInfo.roleType();
        //角色类型为1或2时,需先获取俱乐部关系
        if ((roleType == 1 || roleType == 2) && mClubRelation == null) {
            getClubRelation();
            return;
        }

        // Each fetch loops back here. For example, a role 2 user on the first call goes through
        // the relation fetch, then the athlete fetch, then the dialog.
        if (mPlayersData == null) {
            getAthlete();
            return;
        }

        List<Athlete> filterAthletes = _getUsedAthlete();
        AthletePickerDialog2 pickerDialog
                = new AthletePickerDialog2(this, mClubRelation, mPlayersData, mTeams, mClasses, mCoaches, mAthletes,
                                           mSelectTeam, mSelectClass, mSelectCoach, mSelectAthlete, mSelectPlayer);
        // the picker's add and reload actions and its dismiss listener reach this activity through getOwnerActivity
        pickerDialog.setOwnerActivity(this);
        pickerDialog.listener = new AthletePickerDialog2.SelectionListener() {
            @Override
            public void onPlayerSelected(Athlete player) {
                _onSelectAthlete(player);
            }

            @Override
            public void onReSelectPlayer() {
                _choosePlayer();
            }
        };
        // Athletes already in use are handed to the picker, and the loop below also drops the
        // picker's preselection when it is one of them.
        pickerDialog.filterAthletes = filterAthletes;
        if (filterAthletes != null) {
            for (Athlete item : filterAthletes) {
                boolean exclude = false;
                int athleteId = item.getId();
                // isClubAthletes decides which preselection is compared: club athletes against
                // selectedClubAthlete, others against selectedAthlete, both by id.
                if (item.isClubAthletes()) {
                    ClubAthletes c = pickerDialog.selectedClubAthlete;
                    exclude = c != null && c.getId() == athleteId;
                    if (exclude) {
                        // Only the dialog's field is cleared; the activity's own mSelectAthlete or
                        // mSelectPlayer still holds the used athlete.
                        pickerDialog.selectedClubAthlete = null;
                        pickerDialog.updateLabels();
                    }
                } else {
                    Athlete t = pickerDialog.selectedAthlete;
                    exclude = t != null && t.getId() == athleteId;
                    if (exclude) {
                        pickerDialog.selectedAthlete = null;
                        pickerDialog.updateLabels();
                    }
                }
            }
        }
        pickerDialog.show();
    }

    @Nullable
    public abstract List<Athlete> _getUsedAthlete();

    public abstract void _onSelectAthlete(Athlete athlete);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoleInfo = RoxsUtils.getClubRoleInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than RESULT_OK and RESULT_CANCELED are ignored for both requests.
        if (requestCode == REQUEST_CODE_ADD_ATHLETE) {
            switch (resultCode) {
                case RESULT_OK:
                    // Reloading the club relation also reopens the picker through _choosePlayer
                    // when the response carries a relation.
                    getClubRelation();
                    break;
                case RESULT_CANCELED://后退
                    _choosePlayer();
                    break;
            }
        } else if (requestCode == REQUEST_CODE_ADD_PLAYER) {
            switch (resultCode) {
                case RESULT_OK:
                    // Reloading the athlete list reopens the picker when the list comes back
                    // non-empty.
                    getAthlete();
                    break;
                case RESULT_CANCELED://后退
                    _choosePlayer();
                    break;
            }
        }
    }


    // Bridges the athlete picker and its dismiss listener call with this activity.
    public static void setTeams(BaseChoosePlayersActivity activity, ClubTeams team) {
        activity.mSelectTeam = team;
    }

    public static void setClasses(BaseChoosePlayersActivity activity, ClubClasses clubClasses) {
        activity.mSelectClass = clubClasses;
    }

    public static void setCoaches(BaseChoosePlayersActivity activity, ClubCoaches coach) {
        activity.mSelectCoach = coach;
    }

    public static void setAthletes(BaseChoosePlayersActivity activity, ClubAthletes athlete) {
        activity.mSelectAthlete = athlete;
    }

    public static void setAthlete(BaseChoosePlayersActivity activity, Athlete player) {
        activity.mSelectPlayer = player;
    }

    /** The picker had no athlete list: it is fetched again. */
    public static void handleNoAthletes(BaseChoosePlayersActivity activity) {
        // On success getAthlete calls _choosePlayer itself, so the picker reopens without a
        // further call.
        activity.getAthlete();
    }

    /** The picker had no club lists: the club relation is fetched again. */
    public static void handleNoClubData(BaseChoosePlayersActivity activity) {
        activity.getClubRelation();
    }

    /** An athlete added from a club tab is a personal one unless the user is a club admin (role 1). */
    public static boolean getAddAthleteFlag(BaseChoosePlayersActivity activity) {
        return activity.mRoleInfo.roleType() != 1;
    }
}
