/*
 * Intro screen for a training session. It shows the title, estimated time and description, loops
 * an intro video, and shows a setup image. It also shows a grid of rules, made of the session
 * rules plus one entry per colour of each multi-player player, and a list of drills whose videos
 * can be played. initData builds the lists from the SessionModel in the intent, and initAdapter
 * wraps them, so adapters need initData's lists. initView sizes the rules grid from the adapter's
 * item count, so it needs the adapters. Leaving by skip or next in single-player mode, by a
 * multi-player event, or by back posts a browse-time record to the server marked PLAYED or QUIT.
 */
package com.obdadex.roxs2.activity.game.session;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.task2.TextJoins;

import app.recycler.RecyclerUtils;


import app.listener.ViewClickListener;

import app.views.ViewHelper;

import app.collection.CollectionUtils;

import decoration.GridSpacingDecoration;

import app.layout2.SequenceViewHelper;

import app.ui.CommonUtils;

import app.util3.AppPaths;
import app.util3.SpanTextBuilder;
import app.util3.TimeFormats;

import app.api.ApiUrls;

import filename.FileNames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.model.datacollection.DataCollection;
import com.obdadex.roxs2.model.datacollection.WorkoutBrowse;
import com.obdadex.roxs2.model.event.SessionMultiPlayer;
import com.obdadex.roxs2.model.session.CollectionSessionInfoRules;
import com.obdadex.roxs2.model.session.CollectionSessionIntro;
import com.obdadex.roxs2.model.session.CollectionSessionMultiColors;
import com.obdadex.roxs2.model.session.SessionModel;
import com.obdadex.roxs2.view.video.texture.CustomVideoPlayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntroSessionActivity extends BaseContentActivity {
    /**
     * Values for the type field of the browse-time record. PLAYED is sent when the session is
     * started and QUIT when the user backs out.
     */
    public static final String WORKOUT_BROWSE_TIME_TYPE_PLAYED = "PLAYED";
    public static final String WORKOUT_BROWSE_TIME_TYPE_QUIT = "QUIT";

    private ImageView mImgBack;
    private TextView mTvTitle;
    private TextView mTvSkip;
    private TextView mTvSessionTitle;
    private TextView mTvEstimatedTime;
    private TextView mTvDesc;
    private CustomVideoPlayer mVideoPlayer;
    private ImageView mImgRoxSetup;
    private TextView mTvTapRules;
    private RecyclerView mRvRules;
    private RecyclerView mRvDrills;
    private Button mBtnNext;

    private SessionModel mSessionModel;
    /**
     * Backing list for mAdapter. Entries are changed in place, for example isClick, and the
     * adapter is notified afterwards.
     */
    private List<CollectionSessionIntro> mData;
    private BaseQuickAdapter<CollectionSessionIntro, BaseViewHolder> mAdapter;
    /**
     * Backing list for mRulesAdapter, holding session rules followed by one entry per player
     * colour.
     */
    private List<CollectionSessionInfoRules> mRulesData;
    private BaseQuickAdapter<CollectionSessionInfoRules, BaseViewHolder> mRulesAdapter;
    /**
     * Set once a multi-player event schedules leaving, so onResume does not restart the video
     * during the delay before finish.
     */
    private boolean mWillFinish;

    /**
     * Skip and next share this listener, and both lead to nextPage.
     */
    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_rlv_next || id == R.id.tv_skip) {
                nextPage();
            }
        }
    };

    /**
     * Set in initPre and used as the start of the interval measured by workoutBrowseTime.
     */
    private long mWorkoutBrowseTimeStart;// 开始时间

    private void initRulesRv() {
        // Examples: 2 rules give 2 columns and 5 give 3. With 0 rules the span becomes 3 because
        // GridLayoutManager rejects a span below 1.
        int spanCount = mRulesAdapter.getItemCount();
        // One column per rule for one or two rules, otherwise three columns
        if (spanCount <= 0 || spanCount >= 3) {
            spanCount = 3;
        }

        SequenceViewHelper.configureRecyclerView(mRvRules, true);
        mRvRules.setLayoutManager(new GridLayoutManager(this, spanCount));
        mRvRules.addItemDecoration(
                new GridSpacingDecoration(this, 10.0f)
        );
        mRvRules.setAdapter(mRulesAdapter);
    }

    private void initRv() {
        SequenceViewHelper.configureRecyclerView(mRvDrills, true);
        RecyclerUtils.applyLinearLayout(mRvDrills);
        mRvDrills.setAdapter(mAdapter);
    }

    private void initVideoPlayer() {
        this.mVideoPlayer.setLooping(true);
    }

    /**
     * Delivered by EventBus between register and unRegister. Events that arrive before initView
     * has set mTvTitle are ignored. Otherwise mWillFinish is set at once and the work runs 200 ms
     * later on the view's handler.
     */
    @Subscribe
    public void onSessionMultiPlayer(SessionMultiPlayer message) {
        if (mTvTitle != null) {
            mWillFinish = true;
            mTvTitle.postDelayed(() -> onSessionMultiPlayerDelayed(message), 200L);
        }
    }

    /**
     * Same as the single-player path of nextPage, but it uses the session model carried by the
     * event.
     */
    private void onSessionMultiPlayerDelayed(SessionMultiPlayer message) {
        workoutBrowseTime(WORKOUT_BROWSE_TIME_TYPE_PLAYED);
        GameSessionActivity.start(this, message.sessionModel);
        finish();
    }

    /**
     * The first tap on a drill's arrow marks it, which convert draws at half alpha, and plays the
     * next drill's video. For example, the arrow on row 0 plays row 1. Later taps on the same
     * arrow do nothing.
     */
    public void onDrillChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.btn_rlv_arrow) {
            CollectionSessionIntro clickItem = mData.get(position);
            if (!clickItem.isClick) {
                clickItem.isClick = true;
                mAdapter.notifyDataSetChanged();
                int nextItemPosition = position + 1;
                playExerciseVideo(nextItemPosition);
            }
        }
    }

    /**
     * A tap on the row itself plays that row's own video, with no isClick change.
     */
    public void onDrillItemClick(BaseQuickAdapter adapter, View view, int position) {
        playExerciseVideo(position);
    }

    /**
     * Multi-player sessions go to player identification without recording time or finishing this
     * screen. Single-player sessions record PLAYED, start the game and close this screen.
     */
    private void nextPage() {
        if (mSessionModel.isMultiPlayer()) {
            SessionIdentifyPlayersActivity.start(this, mSessionModel, "intro_session");
        } else {
            workoutBrowseTime(WORKOUT_BROWSE_TIME_TYPE_PLAYED);
            GameSessionActivity.start(this, mSessionModel);
            finish();
        }
    }

    private void playExerciseVideo(int nextItemPosition) {
        // Guards the index. For example, with 3 drills, index 3 plays nothing.
        if (mData.size() > nextItemPosition) {
            playVideo(mData.get(nextItemPosition).video_link);
        }
    }

    /**
     * Plays a local file in the app's video directory, named by FileNames from the link, not the
     * link itself.
     */
    private void playVideo(String link) {
        mVideoPlayer.setVideoPath(AppPaths.getVideoDir() + File.separator + FileNames.toFileName(link));
        mVideoPlayer.start();
    }

    private void showInfo() {
        this.mTvSessionTitle.setText(this.mSessionModel.title);
        // Zero hides the row. Otherwise the value is multiplied by 60 before formatting, so 5
        // becomes 300.
        if (this.mSessionModel.estimated_time == 0) {
            this.mTvEstimatedTime.setVisibility(View.GONE);
        } else {
            TextView mTvEstimatedTime = this.mTvEstimatedTime;

            SpanTextBuilder builder = new SpanTextBuilder();
            builder.append(getString(R.string.estimated_time));
            builder.isBold = true;
            builder.append(" "
                    + TimeFormats.formatMinutesSeconds(this.mSessionModel.estimated_time * 60)
            );
            builder.append(" "
                    + getString(R.string.minutes)
            );
            // The text is read from result only after create() has built it.
            builder.create();
            mTvEstimatedTime.setText(builder.result);
        }

        String description = this.mSessionModel.description;
        // A null or empty description hides the view rather than showing blank text.
        if (TextUtils.isEmpty(description)) {
            this.mTvDesc.setVisibility(View.GONE);
        } else {
            this.mTvDesc.setText(this.mSessionModel.description);
        }
    }

    /**
     * The model travels as a Serializable extra under "session_model", the same key initData reads
     * back.
     */
    public static void start(Context context, SessionModel sessionModel) {
        Intent starter = new Intent(context, IntroSessionActivity.class);
        starter.putExtra("session_model", sessionModel);
        context.startActivity(starter);
    }

    /**
     * type 停留的事件
     * 发送数据收集
     */
    private void workoutBrowseTime(String type) {
        // 计算页面停留时间
        long workoutBrowseTimeEnd = System.currentTimeMillis();
        // Milliseconds spent on the screen since initPre. For example, a start of 1000 and an end
        // of 61000 give 60000.
        long timeDelta = workoutBrowseTimeEnd - mWorkoutBrowseTimeStart;

        WorkoutBrowse collection = new WorkoutBrowse(mWorkoutBrowseTimeStart, workoutBrowseTimeEnd, timeDelta, mSessionModel.getSessionUid(), mSessionModel.title, type);

        String collectionJson = DataCollection.toJson(collection);

        String url = ApiUrls.WORKOUT_BROWSE_URL;
        // Posted as JSON without waiting for the reply. The callback holds the record so it can
        // write it to a local log if the upload fails.
        PostRequest request = (PostRequest) new PostRequest(url).upJson(collectionJson);
        WorkoutBrowseUploadCallback callback = new WorkoutBrowseUploadCallback(collection);
        request.execute(callback);
    }

    @Override
    public void back() {
        // Both back paths record QUIT before the base class handles leaving.
        workoutBrowseTime(WORKOUT_BROWSE_TIME_TYPE_QUIT);
        super.back();
    }

    @Override
    public String getPageName() {
        // The page name is the session title followed by a fixed intro suffix.
        return TextJoins.buildString(new StringBuilder(), mSessionModel.title, " \u2013 Intro Screen");
    }

    @Override
    public String getPageSimpleName() {
        return "Workout Intro";
    }

    @Override
    public void onBackPressedSupport() {
        workoutBrowseTime(WORKOUT_BROWSE_TIME_TYPE_QUIT);
        super.onBackPressedSupport();
    }

    /**
     * Only a playing video is paused and flagged, so onResume restarts only what was paused here.
     */
    @Override
    public void onPause() {
        super.onPause();
        CustomVideoPlayer mVideoPlayer = this.mVideoPlayer;
        if (mVideoPlayer.player.isPlaying()) {
            mVideoPlayer.pausedByLifecycle = true;
            mVideoPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped once mWillFinish is set, so the video stays paused while the delayed exit is
        // pending.
        if (!mWillFinish) {
            CustomVideoPlayer mVideoPlayer = this.mVideoPlayer;
            if (mVideoPlayer.pausedByLifecycle) {
                mVideoPlayer.pausedByLifecycle = false;
                mVideoPlayer.start();
            }
        }
    }

    @Override
    public void unRegister() {
        // Ends event delivery to onSessionMultiPlayer and frees the video player.
        EventBus.getDefault().unregister(this);
        this.mVideoPlayer.release();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_intro_session;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // The arrow is hidden on the last row, since no drill follows it, and dimmed once clicked.
        // addOnClickListener routes arrow taps to onDrillChildClick.
        mAdapter = new BaseQuickAdapter<CollectionSessionIntro, BaseViewHolder>(R.layout.item_rlv_intro, mData) {
            @Override
            public void convert(BaseViewHolder helper, CollectionSessionIntro item) {
                String imageUrl = item.setup_img;
                ImageView imgRlvIntro = helper.getView(R.id.img_rlv_intro);
                CommonUtils.loadImage(IntroSessionActivity.this, imageUrl, imgRlvIntro);
                helper.setText(R.id.tv_rlv_intro, item.drill_name)
                        .setVisible(R.id.btn_rlv_arrow, helper.getAdapterPosition() != mData.size() - 1)
                        .setAlpha(R.id.btn_rlv_arrow, item.isClick ? 0.5f : 1.0f)
                        .addOnClickListener(R.id.btn_rlv_arrow);
            }
        };

        mRulesAdapter = new BaseQuickAdapter<CollectionSessionInfoRules, BaseViewHolder>(R.layout.item_rlv_rules, this.mRulesData) {
            @Override
            public void convert(BaseViewHolder helper, CollectionSessionInfoRules item) {
                // Each rule cell shows the Rox image and the description that the rule builds with
                // this activity as context.
                helper.setImageResource(R.id.img_rox, item.getRoxImage())
                        .setText(R.id.tv_tap_on_rules, item.getRoxDes(IntroSessionActivity.this));
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
        // Reads the extra written by start. A missing extra leaves mSessionModel null, and the
        // field reads below would then throw.
        mSessionModel = (SessionModel) getIntent().getSerializableExtra("session_model");
        mData = new ArrayList<>();
        // Null lists in the model become empty lists here, so the adapters never receive null.
        if (mSessionModel.intro_sequence != null) {
            mData.addAll(mSessionModel.intro_sequence);
        }
        mRulesData = new ArrayList<CollectionSessionInfoRules>();
        if (mSessionModel.rules != null) {
            mRulesData.addAll(mSessionModel.rules);
        }
        if (mSessionModel.multi_player != null && mSessionModel.multi_player.players_colors != null) {
            for (int i = 0; i < mSessionModel.multi_player.players_colors.size(); i++) {
                CollectionSessionMultiColors playerColors = mSessionModel.multi_player.players_colors.get(i);
                // Players are numbered from 1 before their names are read. For example, two
                // players with 2 and 1 colours are numbered 1 and 2 and add 3 rule entries.
                playerColors.number = i + 1;
                for (String color : playerColors.getColorsLower()) {
                    mRulesData.add(new CollectionSessionInfoRules(playerColors.getName(this), color));
                }
            }
        }
    }

    @Override
    public void initPre() {
        super.initPre();
        // Timing starts here, before data and views are set up, so load time counts toward the
        // browse interval.
        mWorkoutBrowseTimeStart = System.currentTimeMillis();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mImgBack = findViewById(R.id.img_back);
        mTvTitle = findViewById(R.id.tv_rlv_intro);
        mTvSkip = this.findViewById(R.id.tv_skip);
        mTvSessionTitle = this.findViewById(R.id.tv_session_title);
        mTvEstimatedTime = this.findViewById(R.id.tv_estimated_time);
        mTvDesc = this.findViewById(R.id.tv_desc);
        mVideoPlayer = this.findViewById(R.id.session_video_player);
        mImgRoxSetup = this.findViewById(R.id.img_rox_setup);
        mTvTapRules = this.findViewById(R.id.tv_tap_on_rules);
        mRvRules = this.findViewById(R.id.rlv_rules);
        mRvDrills = this.findViewById(R.id.rlv_drills);
        mBtnNext = this.findViewById(R.id.btn_rlv_next);

        // The views must be found before showInfo, playVideo and the grid setup, since each uses
        // them.
        initVideoPlayer();
        ViewHelper.applyTextStyle(this.mTvSkip);
        showInfo();
        playVideo(this.mSessionModel.intro_video);
        CommonUtils.loadImageNoAnimation(this, mSessionModel.setup_img, mImgRoxSetup);
        initRulesRv();
        initRv();
        // The tap-rules hint is hidden when neither session rules nor player colours exist.
        if (CollectionUtils.isEmpty(mRulesData)) {
            mTvTapRules.setVisibility(View.GONE);
        }
    }

    @Override
    public void register() {
        super.register();
        // Subscribes this activity so onSessionMultiPlayer receives events until unRegister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setListener() {
        super.setListener();
        super.addBackListener(this.mImgBack);
        mTvSkip.setOnClickListener(mClickListener);
        mBtnNext.setOnClickListener(mClickListener);
        // Needs mAdapter from initAdapter; arrow taps reach the child listener because convert
        // registered the arrow id.
        mAdapter.setOnItemChildClickListener(this::onDrillChildClick);
        mAdapter.setOnItemClickListener(this::onDrillItemClick);
    }
}
