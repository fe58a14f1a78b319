/*
 * Starts a workout from query-string parameters: onWorkouts reads "action" and "session", parses
 * the session JSON, and then fetches either a collection or plan, or a single session, from the
 * server. Both network paths end in nextPage. nextPage checks each drill's game_id against
 * GameRegistry and either reports the first missing game or finishes the shared mSessionModel and
 * opens VideoDownloadActivity. The callbacks share mSessionModel and mTemp. getCollection's
 * callback reads mTemp, so it only works after onWorkouts has parsed it.
 */
package com.obdadex.roxs2.fragment.base;

import app.brightness.GameRegistry;

import app.callback.ConfirmAction;

import android.text.TextUtils;

import app.api.ApiUrls;

import com.obdadex.roxs2.activity.video.VideoDownloadActivity;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.session.CollectionSession;
import com.obdadex.roxs2.model.session.CollectionSessionDetails;
import com.obdadex.roxs2.model.session.CollectionSessionInfo;
import com.obdadex.roxs2.model.session.SessionDetails;
import com.obdadex.roxs2.model.session.SessionInfo;
import com.obdadex.roxs2.model.session.SessionModel;
import com.obdadex.roxs2.model.session.TempCollection;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import app.collection.CollectionUtils;
import app.json.JsonParser;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWorkoutsFragment extends BaseDrillsFragment {

    /**
     * Replaced on each accepted onWorkouts call. It is parsed from the query for single sessions,
     * or built fresh in the collection callback, and then handed to VideoDownloadActivity by
     * nextPage.
     */
    private SessionModel mSessionModel;
    /**
     * Parsed only for "collections" and "plan" actions; the collection callback copies
     * session_uid, user_plan_id and plan_details_id from it.
     */
    private TempCollection mTemp;

    /**
     * Time in milliseconds of the last accepted call. It starts at 0, so the first call always
     * passes the 2-second check.
     */
    private long lastClickTime;

    @Override
    public abstract int getLayoutResId();

    public void onWorkouts() {
        String actionType = getQueryString("action");
        String sessionStr = getQueryString("session");

        // An empty session returns before the debounce, so it does not move lastClickTime.
        if (TextUtils.isEmpty(sessionStr)) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // The window counts from the last accepted call only, because rejected calls do not update
        // the timestamp. For example, a call at 10000 is accepted, one at 11500 (gap 1500) is
        // dropped, and one at 12100 (gap 2100) is accepted.
        if (currentTime - lastClickTime < 2000) {
            return;
        }

        lastClickTime = currentTime;

        // Any other action value, including a missing one, takes the single-session path.
        if ("collections".equals(actionType) || "plan".equals(actionType)) {
            mTemp = JsonParser.instance.fromJson(TempCollection.class, sessionStr);
            getCollection(mTemp.session_uid, actionType);
        } else {
            mSessionModel = JsonParser.instance.fromJson(SessionModel.class, sessionStr);
            // 查询session
            getSession();
        }
    }

    private void getSession() {
        // Needs mSessionModel already parsed, since its session id is the only request parameter.
        GetRequest<Result<SessionDetails>> request = OkGo.<Result<SessionDetails>>get(ApiUrls.sessionUrl).tag(this);
        request.params("session_id", mSessionModel.getSessionId());
        request.execute(new ConfirmAction<Result<SessionDetails>>(_mActivity) {
            @Override
            public void onSuccess(Response<Result<SessionDetails>> response) {
                SessionDetails session = response.body.data;
                // An empty drill list ends here silently, with no navigation and no message.
                if (CollectionUtils.isEmpty(session.session_details)) {
                    return;
                }
                // Copies the server's uid onto the parsed model before nextPage hands it on.
                mSessionModel.setSessionUid(session.session_uid);
                nextPage(session.session_details, session.test_link, false);
            }
        });
    }

    private void getCollection(String sessionUid, String actionType) {
        GetRequest<Result<CollectionSession>> request = OkGo.<Result<CollectionSession>>get(ApiUrls.collectionUrl).tag(this);
        request.params("session_uid", sessionUid);
        request.execute(new ConfirmAction<Result<CollectionSession>>(_mActivity) {
            @Override
            public void onSuccess(Response<Result<CollectionSession>> response) {
                CollectionSession collectionSession = response.body.data;
                CollectionSessionInfo sessionInfo = collectionSession.session_info;
                List<CollectionSessionDetails> sessionDetails = collectionSession.session_sequence;

                // A new model replaces any earlier one. Its fields come from session_info, the
                // response, and the mTemp parsed for this request.
                mSessionModel = new SessionModel();
                // nextPage later overwrites raw_data with the converted SessionInfo list.
                mSessionModel.raw_data = JsonParser.instance.toJson(sessionDetails);
                mSessionModel.estimated_time = sessionInfo.estimated_time;
                mSessionModel.setSessionUid(mTemp.session_uid);
                mSessionModel.img = sessionInfo.img;
                mSessionModel.title = sessionInfo.title;
                mSessionModel.description = sessionInfo.brief_description;
                // getCollection is only reached for these two actions, so exactly one of the two
                // flags is true.
                mSessionModel.isCollections = "collections".equals(actionType);
                mSessionModel.isPlan = "plan".equals(actionType);
                mSessionModel.user_plan_id = mTemp.user_plan_id;
                mSessionModel.plan_details_id = mTemp.plan_details_id;
                mSessionModel.start_audio = sessionInfo.audio_note;
                mSessionModel.key_training_points = sessionInfo.key_training_points;
                mSessionModel.level = sessionInfo.lv;
                mSessionModel.intro_video = sessionInfo.video_link;
                mSessionModel.setup_img = sessionInfo.setup_img;
                mSessionModel.great_session_audio = sessionInfo.great_session_audio;
                mSessionModel.intro_sequence = collectionSession.session_drill_test;
                mSessionModel.video_base_url = sessionInfo.video_base_url;
                mSessionModel.rules = collectionSession.rules;
                mSessionModel.loading_img = sessionInfo.loading_img;
                mSessionModel.multi_player = sessionInfo.multi_player;

                List<SessionInfo> list = new ArrayList<>();

                // Converts each drill in order into a SessionInfo. Fields come from both the drill
                // and its nested video, and game_type is always 2.
                for (CollectionSessionDetails details : sessionDetails) {
                    CollectionSessionDetails.InnerVideo video = details.video;
                    SessionInfo info = new SessionInfo();
                    info.sets = details.sets;
                    info.description = details.brief_description;
                    info.game_type = 2;
                    info.game_id = video.game_id;
                    info.title = details.drill_name;
                    info.rest_between_drills = details.drills_rest_time;
                    info.img = details.setup_img;
                    info.preset = video.preset;
                    info.rest_time = details.rest_time;
                    info.video_uid = video.video_uid;
                    info.rocks_num = video.rocks_num;
                    info.balance_rocks_num = video.balance_rocks_num;
                    info.video_link = video.video_link;
                    info.goal = details.goal;
                    info.drills_rest_audio = details.drills_resting_audio;
                    info.playing_audio = details.playing_audio;
                    info.rest_audio = details.resting_audio;
                    list.add(info);
                }

                // Passes true as isCollections for plan actions too; the plan is told apart only
                // by mSessionModel.isPlan.
                nextPage(list, collectionSession.test_link, true);
            }
        });
    }

    /**
     * Only reached from the two request callbacks, so mSessionModel is set by the time it runs.
     */
    private void nextPage(List<SessionInfo> list, String test_link, boolean isCollections) {
        List<SessionInfo> missingList = new ArrayList<>();

        // Scans every drill but reports only the first missing game. For games A, B (missing) and
        // C (missing), B is reported and nothing opens.
        for (SessionInfo info : list) {
            if (GameRegistry.findGame(info.game_id) == null) {
                missingList.add(info);
            }
        }

        if (!CollectionUtils.isEmpty(missingList)) {
            SessionInfo info = missingList.get(0);
            GameRegistry.reportMissingGame(_mActivity, info.game_id);
            return;
        }

        // init runs before raw_data and test_link are set here, and raw_data is replaced with the
        // final SessionInfo list.
        mSessionModel.init(list);
        mSessionModel.raw_data = JsonParser.instance.toJson(list);
        mSessionModel.test_link = test_link;
        VideoDownloadActivity.start(_mActivity, mSessionModel, isCollections);
    }

}
