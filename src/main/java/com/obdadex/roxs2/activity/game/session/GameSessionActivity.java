package com.obdadex.roxs2.activity.game.session;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiUrls;
import audio.AudioPlayer;
import app.ble.RoxsCommander;
import app.chart.ChartStyleUtils;
import app.collection.CollectionUtils;
import app.util2.AppUtils;
import filename.FileNames;
import app.brightness.GameRegistry;
import app.brightness.SequenceLauncher;
import app.util.AppHelper;
import app.ui.CommonUtils;
import app.listener.ViewClickListener;
import app.log.Logger3;
import app.recycler.RecyclerUtils;
import app.util3.AppPaths;
import app.util3.RoxsUtils;
import app.util3.ScreenUtils;
import app.util3.SpanTextBuilder;
import app.util3.TimeFormats;
import app.competition.CompetitionValidator;
import app.views.ViewHelper;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.game.base.BaseGameActivity;
import com.obdadex.roxs2.activity.game.base.BaseVolumeValueActivity;
import com.obdadex.roxs2.base.ActivityStack;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.StackEntry;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Gates;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlReactionTime;
import com.obdadex.roxs2.model.bodycontrol.BodyControlRound;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroup;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;
import com.obdadex.roxs2.model.competition.CompetitionRound;
import com.obdadex.roxs2.model.datacollection.DataCollection;
import com.obdadex.roxs2.model.datacollection.WorkoutPlayed;
import com.obdadex.roxs2.model.event.OnAppBackToSession;
import com.obdadex.roxs2.model.event.SessionDataChanged;
import com.obdadex.roxs2.model.event.SessionFinishGame;
import com.obdadex.roxs2.model.event.SessionOnResume;
import com.obdadex.roxs2.model.event.SessionStopGame;
import com.obdadex.roxs2.model.event.SessionStopGameAfter;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.game.GameModel;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.model.indicator.IndicatorReactionTime;
import com.obdadex.roxs2.model.indicator.IndicatorRound;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramParametersGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramReactionTime;
import com.obdadex.roxs2.model.ledprogram.LedProgramRound;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusRound;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3ReactionTime;
import com.obdadex.roxs2.model.openreact3.OpenReact3Round;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusReactionTime;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRound;
import com.obdadex.roxs2.model.session.CollectionSessionMulti;
import com.obdadex.roxs2.model.session.CollectionSessionMultiColors;
import com.obdadex.roxs2.model.session.SessionInfo;
import com.obdadex.roxs2.model.session.SessionModel;
import com.obdadex.roxs2.model.session.SessionSubGame;
import com.obdadex.roxs2.model.session.SessionSubSet;
import com.obdadex.roxs2.model.shooter.ShooterGameGroup;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeRound;
import com.blankj.utilcode.util.ReflectUtils;
import com.obdadex.roxs2.view.CountdownView;
import com.obdadex.roxs2.view.MyLinearLayout;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.video.texture.CustomVideoPlayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.BarHide;
import com.lzy.okgo.request.PostRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GameSessionActivity extends BaseVolumeValueActivity {
    /**
     * The five values mCurrentState takes; clickPlay and refreshLandscapeUI branch on them. The
     * field starts at 0, which is STATE_IDLE, so a fresh screen is idle until the first play press
     * moves it to STATE_START_READY.
     */
    public static final int STATE_IDLE = 0, STATE_START_READY = 1, STATE_PLAYING = 2, STATE_SETS_REST = 3, STATE_DRILLS_REST = 4;
    /**
     * Passed as the "extra_int" extra when goHomePageFeedback opens MainActivity.
     */
    public static final int FEEDBACK = 1;
    /**
     * These three strings are the state values workoutUseData puts into the uploaded WorkoutPlayed
     * record: DISCONNECT comes from both buttons of the exit dialog, FINISHED from nextPage and
     * QUIT from a confirmed back press.
     */
    public static final String WORKOUT_OPENED_AND_DISCONNECT = "DISCONNECT";
    public static final String WORKOUT_OPENED_AND_PLAYED = "FINISHED";
    public static final String WORKOUT_OPENED_AND_QUIT = "QUIT";
    /**
     * Static, so one Handler serves every instance; it carries the one-second row refresh, the
     * delayed next() calls and the delayed scroll to the current drill, and unRegister clears
     * everything posted to it with removeCallbacksAndMessages(null).
     */
    private final static Handler mHandler = new Handler();
    /**
     * Used only after a normally ended game, to switch all hosts back on in
     * onSessionStopGameAfter.
     */
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();
    private ImageView mImgBack, mImgPlay, mImgPlaySmall, mImgCover, mImgLandscape, mImgPortrait, mImgPlayMedium;
    private TextView mTvDesc, mTvPlayState, mTvTitle, mTvEstimatedTime;
    private TextView mTvDrillTitle, mTvDrillState, mTvProgressTitle, mTvProgressCurrent, mTvProgressTotal;
    private AppBarLayout mAppBarLayout;
    private FrameLayout mFlContainerPortrait, mFlContainerLandscape;
    private RecyclerView mRvSession;
    private ConstraintLayout mConsImageVideo, mConsLandscape, mConsLandscapeContainer;
    private CustomVideoPlayer mVideoPlayer;
    private CountdownView mTvCountdown, mTvTimer;
    private ProgressBar mProgressBar;
    /**
     * Current phase of the session, one of the STATE_ constants; next() sets STATE_PLAYING,
     * startReady sets STATE_START_READY, and onSessionStopGame sets the two rest states.
     */
    private int mCurrentState;
    /**
     * Remembers whether the small toolbar play button is currently faded in, so showPlaySmallBtn
     * only starts a fade when the state actually flips instead of on every scroll event.
     */
    private boolean playSmallVisible;
    private boolean mPortrait = true;
    /**
     * mCurrentGamePos indexes mSessionData and mCurrentSetPos indexes the current drill's subSets;
     * getCurrSubGame and getCurrSubSet read them without bounds checks, so both must stay within
     * their lists.
     */
    private int mCurrentGamePos, mCurrentSetPos;
    /**
     * True while the session is running (pause icons shown); clickPlay flips it, and
     * onBackConfirmed and the exit dialog check it.
     */
    private boolean mSessionStart;
    /**
     * Both are set together the first time startReady runs and never reset, so pausing and
     * resuming keeps counting from the very first start; a zero mWorkoutStartTime makes
     * workoutUseData upload nothing.
     */
    private long mStartTime, mWorkoutStartTime;
    private BaseQuickAdapter<SessionSubGame, BaseViewHolder> mAdapter;
    /**
     * Height of the big header play button and half of it, measured once the header is laid out;
     * showPlaySmallBtn uses them to find the button's vertical middle.
     */
    private int mPlayHeight, mPlayOffset;
    /**
     * Drawable currently applied to the landscape progress bar, so setProgressInfo only swaps the
     * drawable when the phase changes.
     */
    @DrawableRes
    private int mDrawResId;
    /**
     * Created in initData and released in unRegister; every audio helper except playCountdown
     * checks it for null first.
     */
    private AudioPlayer mMediaPlayer;
    /**
     * Set when next() launches a game activity and cleared once onResume finds that activity
     * alive; mGameActivity is the class onResume looks for on the activity stack or starts again.
     */
    private boolean isStartGame;
    private Class<? extends BaseGameActivity> mGameActivity;
    /**
     * One listener for the toolbar and header buttons: the three play buttons all call clickPlay.
     * mConsLandscape is also registered with it but has no case of its own, so clicks on it fall
     * to default and do nothing.
     */
    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    back();
                    break;
                case R.id.img_play_small:
                case R.id.img_play_medium:
                case R.id.img_play:
                    clickPlay();
                    break;

                case R.id.img_landscape:
                    doLandscape();
                    break;

                case R.id.img_portrait:
                    doPortrait();
                    break;

                default:
                    break;
            }
        }
    };
    private List<SessionSubGame> mSessionData;
    private SessionModel mSessionModel;
    /**
     * Rebinds the current drill row (and the landscape panel) and then posts itself again one
     * second later, giving a once-per-second loop; stopAutoRefresh or unRegister remove it from
     * the handler to end the loop.
     */
    final Runnable mAutoRefresh = new Runnable() {
        @Override
        public void run() {
            notifyItemChanged();
            itemAutoRefresh();
        }
    };

    /**
     * The model travels as the "session_model" extra and is read back in initData with
     * getSerializableExtra.
     */
    public static void start(Context context, SessionModel model) {
        Intent starter = new Intent(context, GameSessionActivity.class);
        starter.putExtra("session_model", model);
        context.startActivity(starter);
    }

    /**
     * Adds one circle data set of the given colour to the chart data, skipping an empty list so no
     * empty series is drawn; circles are 8 dp here against 10 dp in setScatterShape, and only
     * refreshChartLedProgram uses this helper.
     */
    private void addDataSet(ScatterData data, List<Entry> list, String description, @ColorRes int colorId) {
        if (!CollectionUtils.isEmpty(list)) {
            ScatterDataSet set = new ScatterDataSet(description, list);
            set.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            set.setScatterShapeSize(AppUtils.dpToPx(this, 8.0F));
            set.setColor(ContextCompat.getColor(this, colorId));
            set.setDrawValues(false);
            set.setDrawHorizontalHighlightIndicator(false);
            set.setDrawVerticalHighlightIndicator(false);
            data.addDataSet(set);
        }
    }

    // Switch off the model's scan-to-start flag
    private void cancelScanToStart(GameModel game) {
        // The field "scanToStart" is written by name through reflection; the inner catch wraps any
        // exception into a ReflectException so the outer catch logs it at level 6, and the caller
        // carries on launching the game either way.
        try {
            ReflectUtils reflect = ReflectUtils.reflect(game);
            try {
                reflect.field("scanToStart", Boolean.FALSE);
            } catch (Exception e) {
                throw new ReflectUtils.ReflectException(e);
            }
        } catch (ReflectUtils.ReflectException e) {
            Logger3.init();
            Logger3.logger.log(6, e);
        }
    }

    private void clickPlay() {
        // The session-wide minimum device count is checked before anything else; with too few
        // available devices the dialog is shown and neither the play state nor any timer changes.
        int rociCount = RoxsUtils.getAvailableRoxsCount(App.instance.hostRoxsList);
        int minRoxs = mSessionModel.getAllGameMinDeviceCount();
        if (rociCount < minRoxs) {
            popupNeedMoreRoxDialog(minRoxs);
            return;
        }

        // Pausing: the icons and label switch back to play, then the running phase is stopped. In
        // STATE_PLAYING only a SessionFinishGame event is posted for the running game activity to
        // handle; STATE_IDLE needs no cleanup.
        if (mSessionStart) {
            mSessionStart = false;
            mImgPlay.setImageResource(R.drawable.ic_play_medium);
            mImgPlaySmall.setImageResource(R.drawable.ic_play_medium);
            mImgPlayMedium.setImageResource(R.drawable.ic_play_medium);
            mTvPlayState.setText(R.string.play);

            mTvPlayState.setTextColor(ContextCompat.getColor(this, R.color.play_state_color));
            switch (mCurrentState) {
                case STATE_START_READY:
                    stopCountdown();
                    stopAudio();
                    break;
                case STATE_PLAYING:
                    EventBus.getDefault().post(new SessionFinishGame());
                    break;
                case STATE_SETS_REST:
                    stopCountdown();
                    // Pausing during a set rest marks the set as game-ended; on resume the rest
                    // branch below replays onSessionStopGame(true) for this set, so the end-of-set
                    // handling runs again from the start, e.g. a rest countdown restarts at its
                    // full length.
                    getCurrSubSet().setGameEnd();
                    notifyItemChanged();
                    stopAudio();
                    break;
                case STATE_DRILLS_REST:
                    stopCountdown();
                    // Pausing during a drill rest clears the drill's rest progress, so the drill
                    // rest bar starts again from empty when the end-of-set handling runs again on
                    // resume.
                    getCurrSubGame().resetRestProgress();
                    notifyItemChanged();
                    stopAudio();
                    break;
                default:
                    break;
            }
            // The top image/video area follows the play state: paused here, started again on
            // resume.
            topVideoPause();
        } else {
            mSessionStart = true;
            mImgPlay.setImageResource(R.drawable.ic_pause_medium);
            mImgPlaySmall.setImageResource(R.drawable.ic_pause_medium);
            mImgPlayMedium.setImageResource(R.drawable.ic_pause_medium);
            mTvPlayState.setText(R.string.pause);
            mTvPlayState.setTextColor(ContextCompat.getColor(this, R.color.pause_state_color));
            // Resuming: idle or ready both restart the three-second ready phase; STATE_PLAYING
            // calls next(), which starts the first set of the current drill that is still not
            // started; the two rest states replay the normal end-of-set handling.
            switch (mCurrentState) {
                case STATE_IDLE:
                case STATE_START_READY:
                    startReady();
                    break;
                case STATE_PLAYING:
                    next();
                    break;
                case STATE_SETS_REST:
                case STATE_DRILLS_REST:
                    onSessionStopGame(new SessionStopGame(true));
                    break;
                default:
                    break;
            }

            // Close any open drill preview
            for (SessionSubGame sessionSubGame : mSessionData) {
                sessionSubGame.previewPresetVideo = false;
                mAdapter.notifyDataSetChanged();
            }
            // Any drill preview was closed just above, so only the top video plays while the
            // session runs.
            topVideoStart();
        }
    }

    /**
     * Binds one drill row. The two connector views form a timeline: view_new is hidden on adapter
     * position 1 (the first drill, right after the header) and view_finish on the last row.
     */
    private void convertView(BaseViewHolder helper, SessionSubGame item) {
        SessionInfo info = item.getInfo();
        helper.setChecked(R.id.img_state, item.gameStart)
                .setVisible(R.id.view_new, helper.getAdapterPosition() != 1)
                .setVisible(R.id.view_finish, helper.getAdapterPosition() != mAdapter.getItemCount() - 1)
                .setText(R.id.tv_title, info.title)
                .setText(R.id.tv_goal_value, item.getGoal(this))
                .setText(R.id.tv_sets_value, info.sets + " " + getString(R.string.sets))
                .setText(R.id.tv_rest_value, getString(R.string.rest) + " " + TimeFormats.formatMinutesSeconds(info.rest_time));
        CommonUtils.loadImage(this, info.img, (ImageView) helper.getView(R.id.img_img));

        // A drill that has started but is not the current one is drawn at half alpha. The current
        // drill's row is at mCurrentGamePos + 1 because of the header; e.g. with mCurrentGamePos
        // 1, the started drill at position 1 is dimmed and position 2 stays fully opaque.
        if (item.gameStart && helper.getAdapterPosition() != mCurrentGamePos + 1) {
            helper.setAlpha(R.id.img_img, 0.5f)
                    .setAlpha(R.id.tv_title, 0.5f)
                    .setAlpha(R.id.tv_goal_value, 0.5f)
                    .setAlpha(R.id.tv_sets_value, 0.5f)
                    .setAlpha(R.id.tv_rest_value, 0.5f)
                    .setAlpha(R.id.tv_view_statistics, 0.5f)
                    .setAlpha(R.id.progress_bar, 0.5f);
        } else {
            helper.setAlpha(R.id.img_img, 1f)
                    .setAlpha(R.id.tv_title, 1f)
                    .setAlpha(R.id.tv_goal_value, 1f)
                    .setAlpha(R.id.tv_sets_value, 1f)
                    .setAlpha(R.id.tv_rest_value, 1f)
                    .setAlpha(R.id.tv_view_statistics, 1f)
                    .setAlpha(R.id.progress_bar, 1f);
        }

        Group consSets = helper.getView(R.id.cons_sets);
        Group consGraphic = helper.getView(R.id.cons_graphic);
        TextView tvViewLowLight = helper.getView(R.id.tv_view_low_light);

        TextView tvNoGraphic = helper.getView(R.id.tv_no_graphic);
        RecyclerView rvSets = helper.getView(R.id.rv_sets);

        TextView tvAvgReactionTime = helper.getView(R.id.tv_graphic_avg_reaction_time);
        ScatterChart chart = helper.getView(R.id.scatter_chart);
        TextView tvTaps = helper.getView(R.id.tv_graphic_taps);
        TextView tvMisses = helper.getView(R.id.tv_graphic_misses);
        TextView tvDrops = helper.getView(R.id.tv_graphic_drops);
        TextView tvElapsedTime = helper.getView(R.id.tv_graphic_elapsed_time);
        Group consTaps = helper.getView(R.id.cons_taps);
        Group consMisses = helper.getView(R.id.cons_misses);
        Group consDrops = helper.getView(R.id.cons_drops);

        TextView tvLPRighttaps = helper.getView(R.id.tv_lp_right_taps);
        TextView tvLPWrongTaps = helper.getView(R.id.tv_lp_wrong_taps);
        TextView tvLPMisses = helper.getView(R.id.tv_lp_misses);
        Group consLPData = helper.getView(R.id.cons_lp_data);
        MyLinearLayout llPlayer = helper.getView(R.id.ll_players);
        TextView tvViewStatistics = helper.getView(R.id.tv_view_statistics);
        ProgressBar pbRest = helper.getView(R.id.progress_bar);

        // The same toggle text view reads "beat me" for beat-me drills and "view low light" for
        // the others; below it opens either the player list or the chart panel.
        helper.setText(R.id.tv_view_low_light, item.isBeatMe() ? R.string.beat_me : R.string.view_low_light);
        // Visibility is nested: expandSets shows the set list; only drills with a chart get the
        // graphic toggle; the toggle is enabled only once the drill has started; and its content
        // shows only while expandGraphic is true.
        if (item.expandSets) {
            consSets.setVisibility(View.VISIBLE);

            setRvSets(rvSets, helper, item);

            if (item.haveChart()) {
                if (item.gameStart) {
                    tvViewLowLight.setVisibility(View.VISIBLE);
                    tvViewLowLight.setAlpha(1);
                    tvViewLowLight.setEnabled(true);
                    // Beat-me drills replace the chart with a per-player list built by
                    // setLlPlayers; every other drill shows the chart panel with the LED program
                    // block hidden until the switch below asks for it.
                    if (item.expandGraphic) {

                        if (item.isBeatMe()) {
                            consGraphic.setVisibility(View.GONE);
                            llPlayer.setVisibility(View.VISIBLE);
                            setLlPlayers(llPlayer, item);
                        } else {
                            consGraphic.setVisibility(View.VISIBLE);
                            consLPData.setVisibility(View.GONE);
                            llPlayer.setVisibility(View.GONE);
                            // The game id decides which group class getLastGameGroup is cast to,
                            // so each id listed here must match the group class created for it in
                            // next(), or the cast fails at run time. Ids not listed leave the
                            // panel as it was.
                            switch (item.getInfo().game_id) {
                                case 34:
                                case 44:
                                    // Statistics come from the last round of the drill's last
                                    // group. If the group exists but has no rounds yet, this
                                    // branch sets nothing; only a missing group resets the views
                                    // to zeros.
                                    OpenReact3GameGroup open_g = (OpenReact3GameGroup) item.getLastGameGroup();
                                    if (open_g != null) {
                                        if (!CollectionUtils.isEmpty(open_g.rounds)) {
                                            ArrayList<OpenReact3ReactionTime> reactions = open_g.getLastRound().reactionTime;
                                            tvAvgReactionTime.setText(getOpenReact3AvgReactionTime(reactions));
                                            refreshChartOpenReact3(chart, reactions);
                                            consTaps.setVisibility(View.VISIBLE);
                                            consMisses.setVisibility(View.VISIBLE);
                                            consDrops.setVisibility(View.INVISIBLE);
                                            tvTaps.setText(String.valueOf(open_g.tapsCount));
                                            tvMisses.setText(String.valueOf(open_g.getMisses()));
                                            // Elapsed time is measured from the group's startTime
                                            // up to now, so it only advances when the row is
                                            // rebound, which mAutoRefresh does every second for
                                            // minute-goal drills.
                                            tvElapsedTime.setText(TimeFormats.formatMillis(System.currentTimeMillis() - open_g.startTime));
                                        }
                                    } else {
                                        // No group yet: zeros everywhere and an empty chart, with
                                        // the same visibility pattern as the filled case so the
                                        // layout does not jump when data arrives.
                                        tvAvgReactionTime.setText(TimeFormats.formatMillis(0));
                                        refreshChartOpenReact3(chart, null);
                                        consTaps.setVisibility(View.VISIBLE);
                                        consMisses.setVisibility(View.VISIBLE);
                                        consDrops.setVisibility(View.INVISIBLE);
                                        tvTaps.setText(String.valueOf(0));
                                        tvMisses.setText(String.valueOf(0));
                                        tvElapsedTime.setText(TimeFormats.formatMillis(0));
                                    }
                                    break;
                                case 35:
                                    // Same pattern as above with a third visible counter, the
                                    // group's drop count.
                                    BodyControlGameGroup b_group = (BodyControlGameGroup) item.getLastGameGroup();
                                    if (b_group != null) {
                                        if (!CollectionUtils.isEmpty(b_group.rounds)) {
                                            ArrayList<BodyControlReactionTime> reactions = b_group.getLastRound().getReactionTime();
                                            tvAvgReactionTime.setText(getBodyControlAvgReactionTime(reactions));
                                            refreshChartBodyControl(chart, reactions);
                                            consTaps.setVisibility(View.VISIBLE);
                                            consMisses.setVisibility(View.VISIBLE);
                                            consDrops.setVisibility(View.VISIBLE);

                                            tvTaps.setText(String.valueOf(b_group.tapsCount));
                                            tvMisses.setText(String.valueOf(b_group.getMisses()));
                                            tvDrops.setText(String.valueOf(b_group.dropCount));
                                            tvElapsedTime.setText(TimeFormats.formatMillis(System.currentTimeMillis() - b_group.startTime));
                                        }
                                    } else {
                                        tvAvgReactionTime.setText(TimeFormats.formatMillis(0));
                                        refreshChartBodyControl(chart, null);
                                        consTaps.setVisibility(View.VISIBLE);
                                        consMisses.setVisibility(View.VISIBLE);
                                        consDrops.setVisibility(View.VISIBLE);
                                        tvTaps.setText(String.valueOf(0));
                                        tvMisses.setText(String.valueOf(0));
                                        tvDrops.setText(String.valueOf(0));
                                        tvElapsedTime.setText(TimeFormats.formatMillis(0));
                                    }
                                    break;

                                case 38:
                                case 46:
                                    LightsOutPlusGameGroup lo_group = (LightsOutPlusGameGroup) item.getLastGameGroup();
                                    if (lo_group != null) {
                                        if (!CollectionUtils.isEmpty(lo_group.rounds)) {
                                            // This drill takes its reaction list from the whole
                                            // group (getReactionTimeList), not from the last
                                            // round, and its tap count is simply the list size;
                                            // misses and drops are hidden.
                                            ArrayList<Long> reactions = lo_group.getReactionTimeList();
                                            tvAvgReactionTime.setText(getLightOutAvgReactionTime(reactions));
                                            refreshChartLightOut(chart, reactions);
                                            consTaps.setVisibility(View.VISIBLE);
                                            consMisses.setVisibility(View.INVISIBLE);
                                            consDrops.setVisibility(View.INVISIBLE);
                                            tvTaps.setText(String.valueOf(reactions.size()));
                                            tvElapsedTime.setText(TimeFormats.formatMillis(System.currentTimeMillis() - lo_group.startTime));
                                        }
                                    } else {
                                        tvAvgReactionTime.setText(TimeFormats.formatMillis(0));
                                        refreshChartLightOut(chart, null);
                                        consTaps.setVisibility(View.VISIBLE);
                                        consMisses.setVisibility(View.INVISIBLE);
                                        consDrops.setVisibility(View.INVISIBLE);
                                        tvTaps.setText(String.valueOf(0));
                                        tvElapsedTime.setText(TimeFormats.formatMillis(0));
                                    }
                                    break;

                                case 43:
                                case 48:
                                case 52:
                                    // The three ids share the SequencePlus group and chart; drops
                                    // stay hidden.
                                    SequencePlusGameGroup sp_group = (SequencePlusGameGroup) item.getLastGameGroup();
                                    if (sp_group != null) {
                                        if (!CollectionUtils.isEmpty(sp_group.rounds)) {
                                            ArrayList<SequencePlusReactionTime> reactions = sp_group.getLastRound().reactionTime;
                                            tvAvgReactionTime.setText(getSequencePlusAvgReactionTime(reactions));
                                            refreshChartSequencePlus(chart, reactions);
                                            consTaps.setVisibility(View.VISIBLE);
                                            consMisses.setVisibility(View.VISIBLE);
                                            consDrops.setVisibility(View.INVISIBLE);
                                            tvTaps.setText(String.valueOf(sp_group.tapsCount));
                                            tvMisses.setText(String.valueOf(sp_group.getMisses()));
                                            tvElapsedTime.setText(TimeFormats.formatMillis(System.currentTimeMillis() - sp_group.startTime));
                                        }
                                    } else {
                                        tvAvgReactionTime.setText(TimeFormats.formatMillis(0));
                                        refreshChartSequencePlus(chart, null);
                                        consTaps.setVisibility(View.VISIBLE);
                                        consMisses.setVisibility(View.VISIBLE);
                                        consDrops.setVisibility(View.INVISIBLE);
                                        tvTaps.setText(String.valueOf(0));
                                        tvMisses.setText(String.valueOf(0));
                                        tvElapsedTime.setText(TimeFormats.formatMillis(0));
                                    }
                                    break;
                                case 49:
                                    // Same pattern as above for the Indicator group: taps and
                                    // misses visible, drops hidden.
                                    IndicatorGameGroup ind_group = (IndicatorGameGroup) item.getLastGameGroup();
                                    if (ind_group != null) {
                                        if (!CollectionUtils.isEmpty(ind_group.rounds)) {
                                            ArrayList<IndicatorReactionTime> reactions = ind_group.getLastRound().reactionTime;
                                            tvAvgReactionTime.setText(getIndicatorAvgReactionTime(reactions));
                                            refreshChartIndicator(chart, reactions);
                                            consTaps.setVisibility(View.VISIBLE);
                                            consMisses.setVisibility(View.VISIBLE);
                                            consDrops.setVisibility(View.INVISIBLE);
                                            tvTaps.setText(String.valueOf(ind_group.tapsCount));
                                            tvMisses.setText(String.valueOf(ind_group.getMisses()));
                                            tvElapsedTime.setText(TimeFormats.formatMillis(System.currentTimeMillis() - ind_group.startTime));
                                        }
                                    } else {
                                        tvAvgReactionTime.setText(TimeFormats.formatMillis(0));
                                        refreshChartIndicator(chart, null);
                                        consTaps.setVisibility(View.VISIBLE);
                                        consMisses.setVisibility(View.VISIBLE);
                                        consDrops.setVisibility(View.INVISIBLE);
                                        tvTaps.setText(String.valueOf(0));
                                        tvMisses.setText(String.valueOf(0));
                                        tvElapsedTime.setText(TimeFormats.formatMillis(0));
                                    }
                                    break;
                                // The LED program drill hides the taps, misses and drops groups
                                // and shows its own block of right taps, wrong taps and misses,
                                // each rendered as a two-line span by getSpan.
                                case 47:
                                    consTaps.setVisibility(View.INVISIBLE);
                                    consMisses.setVisibility(View.INVISIBLE);
                                    consDrops.setVisibility(View.INVISIBLE);
                                    consLPData.setVisibility(View.VISIBLE);
                                    LedProgramGameGroup led_g = (LedProgramGameGroup) item.getLastGameGroup();
                                    if (led_g != null) {
                                        if (!CollectionUtils.isEmpty(led_g.rounds)) {
                                            LedProgramRound led_r = led_g.getLastRound();
                                            ArrayList<LedProgramReactionTime> reactions = led_r.getReactionTime();
                                            // Unlike the other cases, the average comes from the
                                            // round's own getAvgReactionTime rather than a local
                                            // helper.
                                            tvAvgReactionTime.setText(TimeFormats.formatMillis(led_r.getAvgReactionTime()));
                                            refreshChartLedProgram(chart, reactions);
                                            tvLPRighttaps.setText(getSpan(led_r.rightTaps, R.string.right_taps));
                                            tvLPWrongTaps.setText(getSpan(led_r.wrongTaps, R.string.wrong_taps));
                                            tvLPMisses.setText(getSpan(led_r.misses, R.string.misses));
                                            tvElapsedTime.setText(TimeFormats.formatMillis(System.currentTimeMillis() - led_g.startTime));
                                        }
                                    } else {
                                        tvAvgReactionTime.setText(TimeFormats.formatMillis(0));
                                        refreshChartLedProgram(chart, null);
                                        tvLPRighttaps.setText(getSpan(0, R.string.right_taps));
                                        tvLPWrongTaps.setText(getSpan(0, R.string.wrong_taps));
                                        tvLPMisses.setText(getSpan(0, R.string.misses));
                                        tvElapsedTime.setText(TimeFormats.formatMillis(0));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Graphic collapsed: both the chart panel and the player list are hidden
                        // while the toggle stays visible.
                        consGraphic.setVisibility(View.GONE);
                        llPlayer.setVisibility(View.GONE);
                    }
                } else {
                    // Drill not started yet: the toggle is shown at half alpha and disabled, so
                    // nothing can be expanded before the drill has data.
                    consGraphic.setVisibility(View.GONE);
                    llPlayer.setVisibility(View.GONE);
                    tvViewLowLight.setVisibility(View.VISIBLE);
                    tvViewLowLight.setAlpha(0.5f);
                    tvViewLowLight.setEnabled(false);
                }
                tvNoGraphic.setVisibility(View.GONE);
            } else {
                // Drills without a chart show the "no graphic" text instead of the toggle.
                consGraphic.setVisibility(View.GONE);
                llPlayer.setVisibility(View.GONE);
                tvViewLowLight.setVisibility(View.GONE);
                tvNoGraphic.setVisibility(View.VISIBLE);
            }
        } else {
            // Collapsed row: the whole sets area and all graphic views are hidden.
            consSets.setVisibility(View.GONE);
            consGraphic.setVisibility(View.GONE);
            llPlayer.setVisibility(View.GONE);
            tvViewLowLight.setVisibility(View.GONE);
            tvNoGraphic.setVisibility(View.GONE);
        }

        // The row's drill-rest bar shows the drill's rest progress.
        pbRest.setProgress(item.getRestProgress());

        // The last row is the final drill and gets no statistics link and no rest bar.
        if (helper.getAdapterPosition() == mAdapter.getItemCount() - 1) {
            tvViewStatistics.setVisibility(View.GONE);
            pbRest.setVisibility(View.GONE);
        } else {
            tvViewStatistics.setVisibility(View.VISIBLE);
            pbRest.setVisibility(View.VISIBLE);
        }

        // The toggle's right-hand arrow points up while the graphic is expanded and down
        // otherwise.
        tvViewLowLight.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.expandGraphic ? R.drawable.ic_arrow_up_light : R.drawable.ic_arrow_down_dark, 0);
        // These three child views are routed to onItemChildClickInternal: expand sets, toggle
        // graphic and toggle preview.
        helper.setImageResource(R.id.img_hide_show, item.expandSets ? R.drawable.ic_minus_light : R.drawable.ic_plus_light)
                .addOnClickListener(R.id.img_hide_show, R.id.tv_view_low_light, R.id.img_img);

        Group consVideo = helper.getView(R.id.cons_video);
        TextView tvDescription = helper.getView(R.id.tv_description);
        ImageView imgPreset = helper.getView(R.id.img_preset);
        CustomVideoPlayer videoPlayer = helper.getView(R.id.video_player);
        // The inline preview shows either a description with an image (preset drills) or a looping
        // video read from the local video directory under the name FileNames derives from
        // video_link, the same path scheme playVideo uses.
        if (item.previewPresetVideo) {
            consVideo.setVisibility(View.VISIBLE);
            if (item.isPresetDrill()) {
                tvDescription.setVisibility(View.VISIBLE);
                imgPreset.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
                tvDescription.setText(item.getInfo().description);
                CommonUtils.loadImage(this, item.getInfo().img, imgPreset);
            } else {
                tvDescription.setVisibility(View.GONE);
                imgPreset.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setLooping(true);
                videoPlayer.hideController = true;
                videoPlayer.controllerView.setVisibility(View.GONE);
                videoPlayer.setVideoPath(AppPaths.getVideoDir() + File.separator + FileNames.toFileName(item.getInfo().video_link));
                videoPlayer.start();
            }
        } else {
            // Hidden previews release their player on every bind, so a collapsed row does not keep
            // a video open.
            consVideo.setVisibility(View.GONE);
            videoPlayer.release();
        }
    }

    /**
     * Per-drill device check used by next(); it shows the same dialog as clickPlay but with this
     * drill's minimum instead of the session-wide one.
     */
    private boolean deviceNotEnough(SessionSubGame item) {
        int rociCount = RoxsUtils.getAvailableRoxsCount(App.instance.hostRoxsList);
        int minRoxs = item.getMinDeviceCount();

        if (rociCount < minRoxs) {
            popupNeedMoreRoxDialog(minRoxs);
            return true;
        }
        return false;
    }

    /**
     * Switches to landscape: full-screen bars, forced orientation, then the shared image/video
     * container is moved into the landscape frame. A View may only have one parent, so it must be
     * removed from its current parent before addView. The elapsed-time timer then starts and the
     * panel is filled.
     */
    private void doLandscape() {
        mPortrait = false;
        setScreenStyle();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mConsLandscape.setVisibility(View.VISIBLE);

        mVideoPlayer.setReuseSurfaceTexture(true);
        ((ViewGroup) mConsImageVideo.getParent()).removeView(mConsImageVideo);
        mFlContainerLandscape.addView(mConsImageVideo);

        startTimer();
        refreshLandscapeUI();
        // Stop the preview if it is already playing before going to landscape
        boolean change = false;
        for (SessionSubGame game : mSessionData) {
            if (game.previewPresetVideo) {
                game.previewPresetVideo = false;
                change = true;
            }
        }
        if (change) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of doLandscape: normal bars, portrait orientation, the container is moved back into
     * the portrait frame, and the landscape timer stops because it only runs while landscape is
     * visible.
     */
    private void doPortrait() {
        mPortrait = true;
        setScreenStyle();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mConsLandscape.setVisibility(View.GONE);

        mVideoPlayer.setReuseSurfaceTexture(true);
        ((ViewGroup) mConsImageVideo.getParent()).removeView(mConsImageVideo);
        mFlContainerPortrait.addView(mConsImageVideo);

        stopTimer();
    }

    /**
     * Sums every time but divides only by the non-zero entries, so zero entries do not pull the
     * average down: times 300, 0 and 500 give 800 / 2 = 400 ms. An empty list, or one with only
     * zeros, gives 0.
     */
    private String getBodyControlAvgReactionTime(ArrayList<BodyControlReactionTime> reactions) {
        if (!CollectionUtils.isEmpty(reactions)) {
            long sum = 0;
            int realTaps = 0;

            for (BodyControlReactionTime data : reactions) {
                sum += data.time;
                if (data.time != 0) realTaps++;
            }

            if (realTaps != 0) {
                long avg = sum / realTaps;
                return TimeFormats.formatMillis(avg);
            }
        }
        return TimeFormats.formatMillis(0);
    }

    /**
     * Collects the MAC of every balance and every tap device in each group; duplicates are kept
     * here and removed later by the HashSet in workoutUseData. Every group must be a
     * BodyControlGameGroup.
     */
    private List<String> getBodyControlMacs(ArrayList<GameGroup> gameGroups) {
        ArrayList<String> macs = new ArrayList<>();
        for (GameGroup gameGroup : gameGroups) {
            BodyControlGameGroup group = (BodyControlGameGroup) gameGroup;
            List<SubRoxs> balanceRoxsList = group.balanceRoxsList;
            List<SubRoxs> tapRoxsList = group.tapRoxsList;

            for (SubRoxs roxs : balanceRoxsList) {
                macs.add(roxs.mac);
            }
            for (SubRoxs roxs : tapRoxsList) {
                macs.add(roxs.mac);
            }
        }
        return macs;
    }

    /**
     * Assumes mCurrentSetPos is a valid index into the current drill's sets; it is set when next()
     * starts a set.
     */
    private SessionSubSet getCurrSubSet() {
        return getCurrSubGame().subSets.get(mCurrentSetPos);
    }

    /**
     * Generic MAC collector for drills whose groups keep all devices in subRoxsList.
     */
    private List<String> getGroupMacs(ArrayList<GameGroup> gameGroups) {
        ArrayList<String> macs = new ArrayList<>();
        for (GameGroup gameGroup : gameGroups) {
            for (SubRoxs roxs : gameGroup.subRoxsList) {
                macs.add(roxs.mac);
            }
        }
        return macs;
    }

    /**
     * Plain integer mean that includes zero entries and truncates: 250 and 251 give 501 / 2 = 250
     * ms. An empty list gives 0.
     */
    private String getIndicatorAvgReactionTime(ArrayList<IndicatorReactionTime> reactions) {
        long res = 0;
        if (!CollectionUtils.isEmpty(reactions)) {
            for (IndicatorReactionTime data : reactions) {
                res += data.time;
            }
            res /= reactions.size();
        }
        return TimeFormats.formatMillis(res);
    }

    /**
     * Same truncating mean over raw millisecond values, e.g. 400, 500 and 601 give 1501 / 3 = 500
     * ms.
     */
    private String getLightOutAvgReactionTime(ArrayList<Long> reactions) {
        long res = 0;
        if (!CollectionUtils.isEmpty(reactions)) {
            for (Long data : reactions) {
                res += data;
            }
            res /= reactions.size();
        }
        return TimeFormats.formatMillis(res);
    }

    /**
     * Same truncating mean over the OpenReact3 entries' time fields.
     */
    private String getOpenReact3AvgReactionTime(ArrayList<OpenReact3ReactionTime> reactions) {
        long res = 0;
        if (!CollectionUtils.isEmpty(reactions)) {
            for (OpenReact3ReactionTime data : reactions) {
                res += data.time;
            }
            res /= reactions.size();
        }
        return TimeFormats.formatMillis(res);
    }

    /**
     * Progress for the landscape rest bar: 0 until the set's rest begins, the subset's own value
     * while resting, and 100 once the rest has ended.
     */
    private int getRestProgress(SessionSubSet subset) {
        if (subset.notStarted() || subset.gameIng() || subset.gameEnd()) {
            return 0;
        } else if (subset.restIng()) {
            return subset.getRestProgress();
        } else {
            return 100;
        }
    }

    /**
     * Same truncating mean as the other helpers; the variable holds the sum until the division
     * turns it into the average.
     */
    private String getSequencePlusAvgReactionTime(ArrayList<SequencePlusReactionTime> reactions) {
        long sum = 0;
        if (!CollectionUtils.isEmpty(reactions)) {
            for (SequencePlusReactionTime data : reactions) {
                sum += data.time;
            }
            sum /= reactions.size();
        }
        return TimeFormats.formatMillis(sum);
    }

    /**
     * Progress for the landscape set bar: 0 before the set starts, the drill's live game progress
     * while playing, and 100 for any later status.
     */
    private int getSetProgress(SessionSubGame item, SessionSubSet subset) {
        if (subset.notStarted()) {
            return 0;
        } else if (subset.gameIng()) {
            return item.getGameProgress();
        } else {
            return 100;
        }
    }

    /**
     * Collects the passer and goal device MACs of each group; every group must be a
     * ShooterGameGroup.
     */
    private List<String> getShooterMacs(ArrayList<GameGroup> gameGroups) {
        ArrayList<String> macs = new ArrayList<>();
        for (GameGroup gameGroup : gameGroups) {
            ShooterGameGroup group = (ShooterGameGroup) gameGroup;
            ArrayList<SubRoxs> passRoxs = group.passerRoxs;
            ArrayList<SubRoxs> goalRoxs = group.goalRoxs;

            for (SubRoxs roxs : passRoxs) {
                macs.add(roxs.mac);
            }
            for (SubRoxs roxs : goalRoxs) {
                macs.add(roxs.mac);
            }
        }
        return macs;
    }

    /**
     * Builds a two-line text for the LED program counters: the number, a newline, then the label,
     * e.g. getSpan(5, R.string.misses) gives "5" over the misses label; the colour and size fields
     * are set on the SpanTextBuilder between the two appends.
     */
    private SpannableStringBuilder getSpan(int value, int strRes) {
        int color = ContextCompat.getColor(this, R.color.black);
        SpanTextBuilder spanBuilder = new SpanTextBuilder();
        spanBuilder.append(String.valueOf(value));
        spanBuilder.foregroundColor = color;
        spanBuilder.fontSize = 14;
        spanBuilder.fontSizeIsDp = true;
        spanBuilder.append("\n");
        spanBuilder.append(getString(strRes));
        spanBuilder.create();
        return spanBuilder.builder;
    }

    /**
     * Only drills with game id 35 report drops; every other id adds nothing. The result goes into
     * the single-player upload.
     */
    private int getTotalDrops() {
        int drops = 0;
        for (SessionSubGame subGame : mSessionData) {
            switch (subGame.getInfo().game_id) {
                case 35:
                    for (SessionSubSet subset : subGame.subSets) {
                        for (GameGroup subGroup : subset.gameGroups) {
                            for (BodyControlRound round : ((BodyControlGameGroup) subGroup).rounds) {
                                drops += round.drops;
                            }

                        }
                    }
            }
        }
        return drops;
    }

    /**
     * Sums round misses over every set and group of each drill whose id is listed; drills with
     * other ids, such as 38, 46 or 42, contribute no misses.
     */
    private int getTotalMisses() {
        int misses = 0;
        for (SessionSubGame subGame : mSessionData) {
            switch (subGame.getInfo().game_id) {
                case 34:
                case 44:
                    for (SessionSubSet subset : subGame.subSets) {
                        for (GameGroup subGroup : subset.gameGroups) {
                            for (OpenReact3Round round : ((OpenReact3GameGroup) subGroup).rounds) {
                                misses += round.misses;
                            }

                        }
                    }
                    break;
                case 35:
                    for (SessionSubSet subset : subGame.subSets) {
                        for (GameGroup subGroup : subset.gameGroups) {
                            for (BodyControlRound round : ((BodyControlGameGroup) subGroup).rounds) {
                                misses += round.misses;
                            }

                        }
                    }
                    break;

                case 43:
                case 48:
                case 52:
                    for (SessionSubSet subset : subGame.subSets) {
                        for (GameGroup subGroup : subset.gameGroups) {
                            for (SequencePlusRound round : ((SequencePlusGameGroup) subGroup).rounds) {
                                misses += round.misses;
                            }
                        }
                    }
                    break;

                case 49:
                    for (SessionSubSet subSet : subGame.subSets) {
                        for (GameGroup gameGroup : subSet.gameGroups) {
                            IndicatorGameGroup ind_group = (IndicatorGameGroup) gameGroup;
                            for (IndicatorRound round : ind_group.rounds) {
                                misses += round.misses;
                            }
                        }
                    }
                    break;

                case 47:
                    for (SessionSubSet subSet : subGame.subSets) {
                        for (GameGroup gameGroup : subSet.gameGroups) {
                            LedProgramGameGroup led_group = (LedProgramGameGroup) gameGroup;
                            for (LedProgramRound round : led_group.rounds) {
                                misses += round.misses;
                            }
                        }
                    }
                    break;
                case 45:
                    for (SessionSubSet subSet : subGame.subSets) {
                        for (GameGroup gameGroup : subSet.gameGroups) {
                            CompetitionGameGroup comp_group = (CompetitionGameGroup) gameGroup;
                            for (CompetitionRound r : comp_group.rounds) {
                                misses += r.misses;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return misses;
    }

    /**
     * Total taps over the whole session, used both by nextPage and the single-player upload. The
     * count differs per group type: LightsOutPlus counts reaction entries, LED program adds right
     * and wrong taps, target practice adds its three colour counters, competition asks each round
     * for its total.
     */
    private int getTotalTaps() {
        int taps = 0;
        for (SessionSubGame subGame : mSessionData) {
            switch (subGame.getInfo().game_id) {
                case 34:
                case 44:
                    for (SessionSubSet subset : subGame.subSets) {
                        for (GameGroup subGroup : subset.gameGroups) {
                            for (OpenReact3Round round : ((OpenReact3GameGroup) subGroup).rounds) {
                                taps += round.taps;
                            }

                        }
                    }
                    break;

                case 35:
                    for (SessionSubSet subset : subGame.subSets) {
                        for (GameGroup subGroup : subset.gameGroups) {
                            for (BodyControlRound round : ((BodyControlGameGroup) subGroup).rounds) {
                                taps += round.taps;
                            }

                        }
                    }
                    break;

                case 38:
                case 46:
                    for (SessionSubSet subset : subGame.subSets) {
                        for (GameGroup subGroup : subset.gameGroups) {
                            for (LightsOutPlusRound round : ((LightsOutPlusGameGroup) subGroup).rounds) {
                                taps += round.getReactionTime().size();
                            }
                        }
                    }
                    break;

                case 43:
                case 48:
                case 52:
                    for (SessionSubSet subset : subGame.subSets) {
                        for (GameGroup subGroup : subset.gameGroups) {
                            for (SequencePlusRound round : ((SequencePlusGameGroup) subGroup).rounds) {
                                taps += round.taps;
                            }
                        }
                    }
                    break;

                case 49:
                    for (SessionSubSet subSet : subGame.subSets) {
                        for (GameGroup gameGroup : subSet.gameGroups) {
                            IndicatorGameGroup ind_group = (IndicatorGameGroup) gameGroup;
                            for (IndicatorRound round : ind_group.rounds) {
                                taps += round.taps;
                            }
                        }
                    }
                    break;

                case 47:
                    for (SessionSubSet subSet : subGame.subSets) {
                        for (GameGroup gameGroup : subSet.gameGroups) {
                            LedProgramGameGroup led_group = (LedProgramGameGroup) gameGroup;
                            for (LedProgramRound round : led_group.rounds) {
                                taps += round.rightTaps;
                                taps += round.wrongTaps;
                            }
                        }
                    }
                    break;
                case 45:
                    for (SessionSubSet subSet : subGame.subSets) {
                        for (GameGroup gameGroup : subSet.gameGroups) {
                            CompetitionGameGroup comp_group = (CompetitionGameGroup) gameGroup;
                            for (CompetitionRound r : comp_group.rounds) {
                                taps += r.getTotalTaps();
                            }
                        }
                    }
                    break;

                case 42:
                    for (SessionSubSet subSet : subGame.subSets) {
                        for (GameGroup gameGroup : subSet.gameGroups) {
                            TargetPracticeGameGroup tp_group = (TargetPracticeGameGroup) gameGroup;
                            for (TargetPracticeRound r : tp_group.rounds) {
                                taps += r.tapsRed + r.tapsGreen + r.tapsBlue;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return taps;
    }

    /**
     * Called once per created view holder; the style is set first and then an empty ScatterData is
     * attached, so later refreshes can call getScatterData and simply add data sets.
     */
    private void initChart(ScatterChart chart) {
        setChartStyle(chart);
        setChartData(chart);
    }

    /**
     * Sizes the landscape container's width at 16/9 of the portrait screen width, capped at the
     * display height: for a 1080 px width that is 1080 * 16 / 9 = 1920, reduced to 1794 if the
     * display is 1794 px tall. Without a window manager the cap stays -1, so the width becomes -1,
     * the value layout params treat as MATCH_PARENT.
     */
    @SuppressLint("SetTextI18n")
    private void initLandscape() {
        mConsLandscape.setVisibility(View.GONE);
        mTvTimer.setText("00:00");

        int screenWidth = ScreenUtils.getScreenWidth();

        int landscapeHeight = -1;
        WindowManager wm = (WindowManager) App.instance.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Point outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);
            landscapeHeight = outSize.y;
        }

        int height = screenWidth * 16 / 9;

        if (height > landscapeHeight) {
            height = landscapeHeight;
        }

        mConsLandscapeContainer.getLayoutParams().width = height;
    }

    /**
     * The big play button lives in a header view; that header shifts every drill row down by one,
     * which is why positions are always mCurrentGamePos + 1. Removing the item animator stops
     * change animations on the frequent single-row rebinds.
     */
    private void initRv() {
        RecyclerUtils.setup(mRvSession);
        mRvSession.setItemAnimator(null);
        mRvSession.setAdapter(mAdapter);
        View view_header = LayoutInflater.from(this).inflate(R.layout.header_session_detail, null);
        mImgPlay = view_header.findViewById(R.id.img_play);
        mTvPlayState = view_header.findViewById(R.id.tv_play_state);
        mImgPlay.setOnClickListener(mClickListener);
        // Measured in a posted runnable because the header has no measured height until it has
        // been laid out.
        mImgPlay.post(this::measurePlayButtonInternal);

        mAdapter.addHeaderView(view_header);
    }

    /**
     * The top player is muted, loops and hides its controller; a zero width and height are given
     * before any video is set.
     */
    private void initVideoPlayer() {
        mVideoPlayer.videoWidth = 0;
        mVideoPlayer.videoHeight = 0;
        mVideoPlayer.setLooping(true);
        mVideoPlayer.setVolume(0.0F);
        mVideoPlayer.hideController = true;
        mVideoPlayer.controllerView.setVisibility(View.GONE);
    }

    /**
     * Starting volume ceiling for the screen, the same value setNormalDefaultVolume restores;
     * games and rests raise it through volumeLimitInGame and volumeLimitRestTime.
     */
    private void initVolumeLimit() {
        changeMaxVolume(18);
    }

    /**
     * Posts a single run; the runnable reposts itself, so this starts a loop rather than
     * scheduling one refresh.
     */
    private void itemAutoRefresh() {
        mHandler.postDelayed(mAutoRefresh, 1000);
    }

    /**
     * The offset is half the height, so y + mPlayHeight - mPlayOffset in showPlaySmallBtn is the
     * button's vertical middle.
     */
    void measurePlayButtonInternal() {
        mPlayHeight = mImgPlay.getMeasuredHeight();
        mPlayOffset = mPlayHeight / 2;
    }

    /**
     * Tick handler for the rest between drills: it rebinds the current row so the drill rest bar
     * advances, and at tick 3 starts the countdown sound.
     */
    public void onSetRestTickInternal(int tick) {
        getCurrSubGame().getRestProgress();
        notifyItemChanged();

        if (tick == 3)
            playCountdown();
    }

    /**
     * End of the rest between drills. The bar is forced to 100, and next() finds no set left to
     * start in the current drill, so it moves mCurrentGamePos to the next drill and starts its
     * first set.
     */
    void onRestEndCountdownFinishInternal() {
        mTvCountdown.setVisibility(View.GONE);
        getCurrSubGame().restProgress = 100;
        notifyItemChanged();
        stopAudio();
        next();
    }

    /**
     * Tick handler for the rest between sets; it rebinds the row so the set's rest bar advances
     * and plays the countdown sound at tick 3.
     */
    public void onSetRestTickInternalSub(int tick) {
        getCurrSubSet().getRestProgress();
        notifyItemChanged();

        if (tick == 3)
            playCountdown();
    }

    /**
     * End of a set rest: the set is marked rest-ended, audio stops, and next() starts the next set
     * that has not started.
     */
    void finishSetRestInternal() {
        mTvCountdown.setVisibility(View.GONE);
        getCurrSubSet().setRestEnd();
        notifyItemChanged();
        stopAudio();
        next();
    }

    /**
     * Discard button of the exit dialog: the workout is uploaded as DISCONNECT, the global session
     * flag is cleared and MainActivity is opened with the FEEDBACK extra; this screen does not
     * call finish here.
     */
    public void disconnectAndGoHomeInternal(PromptDialog dialog, View view) {
        workoutUseData(WORKOUT_OPENED_AND_DISCONNECT);
        App.instance.sessionActive = false;
        goHomePageFeedback();
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Other exit-dialog button: also uploads DISCONNECT, then finishes this screen, and the
     * overridden finish clears the session flag.
     */
    private void disconnectAndFinishInternal(PromptDialog dialog, View view) {
        workoutUseData(WORKOUT_OPENED_AND_DISCONNECT);
        finish();
        dialog.dismissAllowingStateLoss();
    }

    public static void dismissNeedMoreRoxDialogInternal(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Rounds the axis value up to a whole millisecond before formatting, so 12.2 is labelled as 13
     * ms.
     */
    private static String formatChartAxisLabelInternal(float value, AxisBase axis) {
        return TimeFormats.formatAxisMillis((long) Math.ceil(value));
    }

    public static void dismissBackDialogInternal(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * The summary is uploaded as QUIT before anything changes; if the session is running clickPlay
     * then pauses it, which posts SessionFinishGame when a game is playing. The normal volume is
     * restored before returning to MainActivity.
     */
    public void onBackConfirmed(PromptDialog dialog, View view) {
        workoutUseData(WORKOUT_OPENED_AND_QUIT);
        if (mSessionStart) {
            clickPlay();
        }
        setNormalDefaultVolume();
        startActivity(new Intent(GameSessionActivity.this, MainActivity.class));
        finish();
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Handles the three row child views registered in convertView. Each toggle rebinds the whole
     * list because the flags of any row may have changed.
     */
    void onItemChildClickInternal(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.img_hide_show:
                SessionSubGame item = mAdapter.getItem(position);
                item.expandSets = !item.expandSets;
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.tv_view_low_light:
                item = mAdapter.getItem(position);
                item.expandGraphic = !item.expandGraphic;
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.img_img:
                if (mSessionStart) {
                    // Not allow for workout preview if a workout is playing
                    return;
                }
                // Previews are exclusive: opening one closes all others, and tapping the open one
                // closes it. The top video is paused in both cases.
                item = mAdapter.getItem(position);
                if (item.previewPresetVideo) {
                    item.previewPresetVideo = false;
                } else {
                    // Close all other previews
                    for (SessionSubGame sessionSubGame : mSessionData) {
                        sessionSubGame.previewPresetVideo = false;
                    }
                    item.previewPresetVideo = true;
                }
                mAdapter.notifyDataSetChanged();
                topVideoPause();
                break;
        }
    }

    /**
     * Collapses the app bar first so the drill row can reach the top, then scrolls its adapter
     * position (mCurrentGamePos + 1 because of the header) to offset 0.
     */
    public void scrollToCurrentItemInternal() {
        mAppBarLayout.setExpanded(false);
        RecyclerView.LayoutManager manager = mRvSession.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            layoutManager.scrollToPositionWithOffset(mCurrentGamePos + 1, 0);
        }
    }

    /**
     * At tick 3 of the ready countdown the countdown sound starts.
     */
    void onStartReadyCountdownTick(int tick) {
        if (tick == 3)
            playCountdown();
    }

    /**
     * When the ready countdown finishes, the countdown view is hidden and the first set is started
     * through startDrill.
     */
    public void startDrillAfterReadyInternal() {
        mTvCountdown.setVisibility(View.GONE);
        startDrill();
    }

    /**
     * Used as the completion callback of the session start audio in startReady, so non-user
     * sessions hear that audio first and then get the three-second countdown.
     */
    private void runCountdownFromThree() {
        mTvCountdown.start(-1, 3L);
        playCountdown();
    }

    /**
     * Fills the top area with the current drill's media, or the next drill's during a drill rest.
     * getNextSubGame needs a following drill; onSessionStopGame returns before calling this on the
     * last drill.
     */
    private void lookImageOrVideo(boolean isCurrent) {
        SessionSubGame item;
        if (isCurrent) {
            item = getCurrSubGame();
        } else {
            item = getNextSubGame();
        }
        if (item.isPresetDrill()) {
            // Image
            CommonUtils.loadActivityImage(this, item.getInfo().img, mImgCover);
            mVideoPlayer.setVisibility(View.GONE);
        } else {
            // Video
            mVideoPlayer.setVisibility(View.VISIBLE);
            playVideo(item.getInfo().video_link);
        }
    }

    private void multiPlayerData() {
        // Sum the taps and misses of each athlete over all competition drills
        CollectionSessionMulti session_multi = mSessionModel.multi_player;

        // Player i of players_colors is matched to playerData i in every competition group (game
        // id 45); groups with fewer players skip that index. The totals are stored on the colour
        // entries and read by workoutUseData for the per-athlete uploads.
        if (session_multi != null) {
            List<CollectionSessionMultiColors> player_color = session_multi.players_colors;
            if (!CollectionUtils.isEmpty(player_color)) {
                for (int i = 0; i < player_color.size(); i++) {
                    int taps = 0;
                    int miss = 0;

                    for (SessionSubGame sub : mSessionData) {
                        if (sub.getInfo().game_id == 45) {
                            for (SessionSubSet subSet : sub.subSets) {
                                for (GameGroup gq : subSet.gameGroups) {
                                    CompetitionGameGroup gr = (CompetitionGameGroup) gq;

                                    if (i < gr.playerData.size()) {
                                        for (CompetitionRound r : gr.rounds) {
                                            int[] data = r.getTapsMissByAthlete(gr.playerData.get(i));
                                            taps += data[0];
                                            miss += data[1];
                                        }
                                    }
                                }
                            }
                        }
                    }
                    player_color.get(i).totalTaps = taps;
                    player_color.get(i).totalMiss = miss;
                }
            }
        }
    }

    /**
     * Starts the next set of the session. It always marks the state as playing, then either
     * launches the current drill's first set that has not started or, when none is left, moves on
     * to the next drill or to the results screen.
     */
    public void next() {
        mCurrentState = STATE_PLAYING;

        SessionSubGame currSub = getCurrSubGame();
        boolean current_expand_graphic = false;
        // The first time a drill is entered it is marked started and expanded, and a scroll to its
        // row is scheduled near the end of the method.
        if (!currSub.gameStart) {
            currSub.gameStart = true;
            currSub.expandSets = true;
            current_expand_graphic = true;
        }
        // Searches for the first set still not started. Without a match the loop leaves currSet at
        // the last set, so the same test is repeated after the loop: statuses [ended, not started,
        // not started] give index 1, and [ended, ended] give a last set that fails the test.
        int size = currSub.subSets.size();
        SessionSubSet currSet = null;
        int currSetPos = 0;
        for (int i = 0; i < size; i++) {
            currSet = currSub.subSets.get(i);
            currSetPos = i;
            if (currSet.notStarted()) {
                break;
            }
        }
        // currSet is null only when the drill has no sets; that case also goes to the branch that
        // moves on.
        if (currSet != null && (currSet.notStarted())) {
            if (deviceNotEnough(currSub)) {
                clickPlay();
                // With too few devices the play state is toggled through clickPlay and the set is
                // put back to its reset state so the next press retries it.
                currSet.reset();
                notifyItemChanged();
                return;
            }

            // The set is marked started before the game is built, and its index becomes
            // mCurrentSetPos, which getCurrSubSet and the landscape panel read from here on.
            currSet.setGameStart();

            mCurrentSetPos = currSetPos;

            // Add Game to setup Rocs
            Game game = currSub.newGame();
            // The game is tagged as a session game with this drill's model, and the set's old
            // groups are cleared so a replayed set starts with fresh groups and fresh statistics.
            game.setSessionStart(true);
            game.setGameModel(currSub.getGameModel());
            game.setUseType("session");
            currSet.gameGroups.clear();

            ReflectUtils reflectUtils = null;
            // Each branch creates the group by reflection from this class, passing a RoxsGroup to
            // its constructor.
            Class clazz = game.getGameGroupClass();

            if (game.getId() == 43
                    || game.getId() == 48
                    || game.getId() == 52
            ) {
                // These three ids use only the first parameter group: up to getGroupRocksNum
                // devices are taken in order from the collected devices, fewer if there are not
                // enough, e.g. 4 requested with 3 available gives 3.
                SequencePlusParameters sum_param = currSub.getSequencePlusParameters();
                List<SequencePlusParametersGroup> g_param = sum_param.getGroupStep();
                Iterator<SubRoxs> iterator = App.instance.collectSubRoxs().iterator();

                if (g_param.size() >= 1) {
                    SequencePlusParametersGroup group_param = g_param.get(0);
                    ArrayList<SubRoxs> usedSubRoxsList = new ArrayList<>();
                    for (int j = 0; j < group_param.getGroupRocksNum(); j++) {
                        if (iterator.hasNext()) {
                            SubRoxs subRoxs = iterator.next();
                            usedSubRoxsList.add(subRoxs);
                        }
                    }
                    reflectUtils = ReflectUtils.reflect(clazz);
                    RoxsGroup roxsGroup = new RoxsGroup(group_param.getGroupId(), usedSubRoxsList);
                    GameGroup gameGroup = (GameGroup) reflectUtils.newInstance(roxsGroup).get();
                    currSet.gameGroups.add(gameGroup);
                }

                ArrayList<SequencePlusGameGroup> g_groups = new ArrayList<>();
                for (GameGroup g : currSet.gameGroups) {
                    g_groups.add((SequencePlusGameGroup) g);
                }
                ArrayList<SequencePlusParametersGroup> s_groups = new ArrayList<>();
                s_groups.add(g_param.get(0));

                // The game is registered with App before the parameters are applied and registered
                // again just before the game activity starts.
                App.instance.setGame(game, false);
                // If applying the parameters fails, next() returns here: the set stays marked as
                // started and no game activity is launched.
                if (SequenceLauncher.applyParameters(sum_param, g_groups, s_groups, this, 4, null)) {
                    game.setVideoSequence(true);
                } else {
                    return;
                }

            } else if (game.getId() == 45) {
                // Competition drill: one group with id 0 built from the first group's rox_num
                // devices; after validation each group gets the session's multi-player athletes.
                List<CompetitionParametersGroup> g_param = currSub.getCompetitionParameters().group_player;
                Iterator<SubRoxs> iterator = App.instance.collectSubRoxs().iterator();

                if (!CollectionUtils.isEmpty(g_param)) {
                    CompetitionParametersGroup group_param = g_param.get(0);
                    ArrayList<SubRoxs> usedSubRoxsList = new ArrayList<>();
                    for (int j = 0; j < group_param.rox_num; j++) {
                        if (iterator.hasNext()) {
                            SubRoxs subRoxs = iterator.next();
                            usedSubRoxsList.add(subRoxs);
                        }
                    }
                    reflectUtils = ReflectUtils.reflect(clazz);
                    RoxsGroup roxsGroup = new RoxsGroup(0, usedSubRoxsList);
                    GameGroup gameGroup = (GameGroup) reflectUtils.newInstance(roxsGroup).get();
                    currSet.gameGroups.add(gameGroup);
                }

                ArrayList<CompetitionGameGroup> g_groups = new ArrayList<>();
                for (GameGroup g : currSet.gameGroups) {
                    g_groups.add((CompetitionGameGroup) g);
                }
                ArrayList<CompetitionParametersGroup> s_groups = new ArrayList<>();
                s_groups.add(g_param.get(0));

                if (CompetitionValidator.validateGroupPlayers(g_groups, s_groups, false)) {
                    for (CompetitionGameGroup g : g_groups) {
                        g.sessionSetAthlete(mSessionModel.multi_player);
                    }
                    game.setVideoSequence(true);
                } else {
                    return;
                }
            } else if (game.getId() == 47) {
                // LED program drill: one group with id 0 built from the first setup group's
                // active_rox devices, then the program parameters are applied; failure returns
                // with no game started.
                List<LedProgramParametersGroup> g_param = currSub.getLedProgramParameters().group_setup;
                Iterator<SubRoxs> iterator = App.instance.collectSubRoxs().iterator();

                if (!CollectionUtils.isEmpty(g_param)) {
                    LedProgramParametersGroup group_param = g_param.get(0);
                    ArrayList<SubRoxs> usedSubRoxsList = new ArrayList<>();
                    for (int j = 0; j < group_param.active_rox; j++) {
                        if (iterator.hasNext()) {
                            SubRoxs subRoxs = iterator.next();
                            usedSubRoxsList.add(subRoxs);
                        }
                    }
                    reflectUtils = ReflectUtils.reflect(clazz);
                    RoxsGroup roxsGroup = new RoxsGroup(0, usedSubRoxsList);
                    GameGroup gameGroup = (GameGroup) reflectUtils.newInstance(roxsGroup).get();
                    currSet.gameGroups.add(gameGroup);
                }

                ArrayList<LedProgramGameGroup> g_groups = new ArrayList<>();
                for (GameGroup g : currSet.gameGroups) {
                    g_groups.add((LedProgramGameGroup) g);
                }
                ArrayList<LedProgramParametersGroup> s_groups = new ArrayList<>();
                s_groups.add(g_param.get(0));

                if (AppHelper.applyProgramParameters(g_groups, s_groups, false)) {
                    game.setVideoSequence(true);
                } else {
                    return;
                }
            } else {
                // Every other drill gets a single group with id 0 holding all collected devices.
                reflectUtils = ReflectUtils.reflect(clazz);
                RoxsGroup roxsGroup = new RoxsGroup(0, App.instance.collectSubRoxs());
                GameGroup gameGroup = (GameGroup) reflectUtils.newInstance(roxsGroup).get();

                // Ball passing: every remaining rox becomes its own gate
                if (game.getId() == 36
                        && gameGroup instanceof BallPassingGameGroup) {
                    // Each remaining device is wrapped into a Gates object with that single device
                    // and added to the group.
                    BallPassingGameGroup ball_g = (BallPassingGameGroup) gameGroup;
                    for (SubRoxs subs_Roxs : ball_g.remainingSubRoxsList) {
                        Gates gates = new Gates();
                        gates.roxs.add(subs_Roxs);
                        ball_g.addGates(gates);
                    }
                }

                // Video drills adjust the device count from the drill info; for game id 35 the
                // balance and tap devices are first reassigned from balance_rocks_num and
                // rocks_num.
                if (currSub.isVideoDrill()) {
                    if (game.getId() == 35 && gameGroup instanceof BodyControlGameGroup) {
                        BodyControlGameGroup g = (BodyControlGameGroup) gameGroup;
                        g.againAssignRoxs(currSub.getInfo().balance_rocks_num, currSub.getInfo().rocks_num);
                    }

                    gameGroup.setRocksNum(currSub.getInfo().getVideoRoxNum());
                }

                currSet.gameGroups.add(gameGroup);
            }
            // The set's gameGroups list is what the totals, MAC collection and uploads iterate
            // later, so the groups the game receives are the ones whose statistics are reported.
            game.setGameGroups(currSet.gameGroups);
            // Clears scan-to-start and applies the game's volume or tap sensitivity before the
            // game activity opens.
            volumeLimitInGame(game);
            // Recorded so onResume can check whether this game activity is still alive and start
            // it again if it is not.
            isStartGame = true;
            mGameActivity = game.getGameActivity();
            App.instance.setGame(game, false);
            startActivity(new Intent(this, game.getGameActivity()));
            playAudio(currSet.playing_audio);

            // Drills whose goal is in minutes get the one-second row refresh so the elapsed time
            // keeps moving while the game runs.
            if (currSub.isGoalTypeMins) {
                // update every 1s
                itemAutoRefresh();
            }
            mAdapter.notifyDataSetChanged();
            if (current_expand_graphic) {
                showCurrentItem();
            }
            refreshLandscapeUI();
        } else {
            // No set left in this drill. On the last drill the session is complete; otherwise the
            // drill is collapsed, mCurrentGamePos advances and next() runs again for the following
            // drill, recursing once per fully played drill.
            if (mCurrentGamePos == mSessionData.size() - 1) {
                // last game
                nextPage();
            } else {
                currSub.expandSets = false;
                mCurrentGamePos++;
                next();
            }
        }
    }

    /**
     * Seconds since the first start, truncated: 125,400 ms gives 125. The model records the
     * finish, the summary is uploaded as FINISHED, and the results screen opens before this one
     * closes.
     */
    private void nextPage() {
        int spendTime = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
        int totalTaps = getTotalTaps();
        mSessionModel.sessionFinish(mStartTime, spendTime, totalTaps);
        workoutUseData(WORKOUT_OPENED_AND_PLAYED);
        SessionAssignResultsActivity.start(this, mSessionModel);
        finish();
    }

    /**
     * Rebinds only the current drill's row, at mCurrentGamePos + 1 because of the header, and
     * keeps the landscape panel in step.
     */
    private void notifyItemChanged() {
        mAdapter.notifyItemChanged(mCurrentGamePos + 1);
        refreshLandscapeUI();
    }

    /**
     * Plays a file and sets a callback on the player; both overloads do nothing when the player is
     * null.
     */
    private void playAudio(String path, AudioPlayer.Callback listener) {
        if (mMediaPlayer != null) {
            mMediaPlayer.callback = listener;
            mMediaPlayer.play(path);
        }
    }

    /**
     * The callback is cleared first so a listener left by an earlier playAudio call cannot fire
     * for this file.
     */
    private void playAudio(String path) {
        if (mMediaPlayer != null) {
            mMediaPlayer.callback = null;
            mMediaPlayer.play(path);
        }
    }

    /**
     * Stops any current audio before the countdown sound; unlike the other helpers it does not
     * null-check mMediaPlayer, which initData creates.
     */
    private void playCountdown() {
        stopAudio();
        mMediaPlayer.playCountdown(this);
    }

    private void playVideo(String url) {
        String video_path = AppPaths.getVideoDir() + File.separator + FileNames.toFileName(url);
        mVideoPlayer.setVideoPath(video_path);
        topVideoStart();
    }

    /**
     * x is the entry's index in the list and y its time. Each entry goes to one series, checked in
     * order: drops, then misses, then taps. Passing true lets setScatterChartData adjust the
     * y-axis limits.
     */
    private void refreshChartBodyControl(ScatterChart chart, ArrayList<BodyControlReactionTime> reactions) {
        chart.clearValues();
        if (!CollectionUtils.isEmpty(reactions)) {
            ArrayList<Entry> y_drops = new ArrayList<>();
            ArrayList<Entry> y_misses = new ArrayList<>();
            ArrayList<Entry> y_rights = new ArrayList<>();
            for (int i = 0; i < reactions.size(); i++) {
                BodyControlReactionTime data = reactions.get(i);
                if (data.drops()) {
                    y_drops.add(new Entry(i, data.time));
                } else if (data.miss()) {
                    y_misses.add(new Entry(i, data.time));
                } else {
                    y_rights.add(new Entry(i, data.time));
                }
            }
            setScatterChartData(chart, y_drops, y_misses, y_rights, true);
        }
    }

    /**
     * Misses and hits become two series; this drill has no drop series and keeps the axis limits.
     */
    private void refreshChartIndicator(ScatterChart chart, ArrayList<IndicatorReactionTime> reactions) {
        chart.clearValues();
        if (!CollectionUtils.isEmpty(reactions)) {
            ArrayList<Entry> y_misses = new ArrayList<>();
            ArrayList<Entry> y_rights = new ArrayList<>();
            for (int i = 0; i < reactions.size(); i++) {
                IndicatorReactionTime data = reactions.get(i);
                if (data.miss()) {
                    y_misses.add(new Entry(i, data.time));
                } else {
                    y_rights.add(new Entry(i, data.time));
                }
            }
            setScatterChartData(chart, null, y_misses, y_rights, false);
        }
    }

    /**
     * Builds its own three series (rights, wrongs, misses) with fixed colours through addDataSet.
     * Only 12 x values are visible, so with more points the view moves to the newest: 15 points
     * scroll to x 15.
     */
    private void refreshChartLedProgram(ScatterChart chart, ArrayList<LedProgramReactionTime> reactions) {
        chart.clearValues();
        if (!CollectionUtils.isEmpty(reactions)) {
            ArrayList<Entry> y_rights = new ArrayList<>();
            ArrayList<Entry> y_wrongs = new ArrayList<>();
            ArrayList<Entry> y_misses = new ArrayList<>();
            for (int i = 0; i < reactions.size(); i++) {
                LedProgramReactionTime data = reactions.get(i);
                if (data.rights()) {
                    y_rights.add(new Entry(i, data.time));
                } else if (data.wrongs()) {
                    y_wrongs.add(new Entry(i, data.time));
                } else {
                    y_misses.add(new Entry(i, data.time));
                }
            }

            ScatterData data = chart.getScatterData();
            addDataSet(data, y_rights, "rights", R.color.color_limegreen);
            addDataSet(data, y_wrongs, "wrongs", R.color.color_orange);
            addDataSet(data, y_misses, "misses", R.color.color_red);

            ChartStyleUtils.applyStyle(data, this);

            data.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();

            int number = y_rights.size() + y_wrongs.size() + y_misses.size();
            if (number > 12) {
                chart.moveViewToX(number);
            }
        }
    }

    /**
     * Every reaction is plotted as a tap; this drill has no miss or drop series.
     */
    private void refreshChartLightOut(ScatterChart chart, ArrayList<Long> reactions) {
        chart.clearValues();
        if (!CollectionUtils.isEmpty(reactions)) {
            ArrayList<Entry> y_rights = new ArrayList<>();
            for (int i = 0; i < reactions.size(); i++) {
                Long data = reactions.get(i);
                y_rights.add(new Entry(i, data.longValue()));
            }
            setScatterChartData(chart, null, null, y_rights, false);
        }
    }

    /**
     * Misses and hits become two series, split by each entry's miss() result.
     */
    private void refreshChartOpenReact3(ScatterChart chart, ArrayList<OpenReact3ReactionTime> reactions) {
        chart.clearValues();
        if (!CollectionUtils.isEmpty(reactions)) {
            ArrayList<Entry> y_misses = new ArrayList<>();
            ArrayList<Entry> y_rights = new ArrayList<>();
            for (int i = 0; i < reactions.size(); i++) {
                OpenReact3ReactionTime data = reactions.get(i);
                if (data.miss()) {
                    y_misses.add(new Entry(i, data.time));
                } else {
                    y_rights.add(new Entry(i, data.time));
                }
            }
            setScatterChartData(chart, null, y_misses, y_rights, false);
        }
    }

    /**
     * Entries whose type equals 2 are plotted as misses and all other types as taps.
     */
    private void refreshChartSequencePlus(ScatterChart chart, List<SequencePlusReactionTime> reactions) {
        chart.clearValues();
        if (!CollectionUtils.isEmpty(reactions)) {
            ArrayList<Entry> y_misses = new ArrayList<>();
            ArrayList<Entry> y_rights = new ArrayList<>();
            for (int i = 0; i < reactions.size(); i++) {
                SequencePlusReactionTime data = reactions.get(i);
                if (data.type == 2) {
                    y_misses.add(new Entry(i, data.time));
                } else {
                    y_rights.add(new Entry(i, data.time));
                }
            }
            setScatterChartData(chart, null, y_misses, y_rights, false);
        }
    }

    /**
     * Skipped in portrait. Both the idle/ready and playing states show set progress under a
     * 1-based label (mCurrentSetPos 0 shows "Set 1"); a set rest shows the rest countdown against
     * the rest time; a drill rest shows the next drill's title with the counters hidden.
     */
    private void refreshLandscapeUI() {
        if (mPortrait) return;
        SessionSubGame currSub = getCurrSubGame();
        // Looked up before the switch, so it needs a valid mCurrentSetPos even in states that do
        // not use it.
        SessionSubSet currSet = getCurrSubSet();
        int progress;
        switch (mCurrentState) {
            case STATE_IDLE:
            case STATE_START_READY:
                progress = getSetProgress(currSub, currSet);
                setDrillInfo(currSub.getInfo().title, R.string.warning_up, String.format(getString(R.string.set) + " %s", mCurrentSetPos + 1));
                setProgressInfo(R.drawable.progress_bar_set, progress, View.VISIBLE);
                setProgressInfo(currSub.getCurrentProgressText(this, progress), currSub.getGoalValue(this).toUpperCase());
                break;

            case STATE_PLAYING:
                progress = getSetProgress(currSub, currSet);
                setDrillInfo(currSub.getInfo().title, R.string.playing, String.format(getString(R.string.set) + " %s", mCurrentSetPos + 1));
                setProgressInfo(R.drawable.progress_bar_set, progress, View.VISIBLE);
                setProgressInfo(currSub.getCurrentProgressText(this, progress), currSub.getGoalValue(this).toUpperCase());
                break;

            case STATE_SETS_REST:
                progress = getRestProgress(currSet);
                setDrillInfo(currSub.getInfo().title, R.string.warning_up, getString(R.string.next_set).toUpperCase());
                setProgressInfo(R.drawable.progress_bar_set_rest, progress, View.VISIBLE);
                setProgressInfo(currSet.getCurrentProgressText(progress), TimeFormats.formatMinutesSeconds(currSet.rest_time));
                break;

            case STATE_DRILLS_REST:
                SessionSubGame nextSub = getNextSubGame();
                setDrillInfo(nextSub.getInfo().title, R.string.warning_up, getString(R.string.next_drill).toUpperCase());
                setProgressInfo(R.drawable.progress_bar_drill_rest, currSub.getRestProgress(), View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Attaches an empty ScatterData so refreshes can append data sets instead of creating a new
     * data object each time.
     */
    private void setChartData(ScatterChart chart) {
        ArrayList dataSets = new ArrayList<>();
        ScatterData data = new ScatterData(dataSets);
        chart.setData(data);
    }

    /**
     * Only the left axis is drawn, starting at 0 with labels formatted as time; the x axis,
     * legend, description and vertical zoom are off. At most 12 x values are visible, which pairs
     * with the moveViewToX calls made once there are more than 12 points.
     */
    private void setChartStyle(ScatterChart chart) {
        chart.setNoDataText("");
        chart.setNoDataTextColor(ContextCompat.getColor(this, R.color.hint_text_color));
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleYEnabled(false);

        chart.getXAxis().setEnabled(false);

        AxisBase yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(true);
        yAxis.setAxisMinimum(0f);
        yAxis.setValueFormatter((value, axis) -> formatChartAxisLabelInternal(value, axis));
        chart.getAxisRight().setEnabled(false);

        chart.setVisibleXRangeMaximum(12);
    }

    /**
     * Fills the three landscape headline texts: drill title, state label and progress title.
     */
    private void setDrillInfo(String title, int statesRes, String progressTitle) {
        mTvDrillTitle.setText(title);
        mTvDrillState.setText(statesRes);
        mTvProgressTitle.setText(progressTitle);
    }

    /**
     * Beat-me drills must keep CompetitionGameGroup groups, since the last group is cast to that
     * class; with no group yet the list stays hidden.
     */
    private void setLlPlayers(MyLinearLayout llPlayers, SessionSubGame subGame) {
        GameGroup g = subGame.getLastGameGroup();
        if (g == null) {
            llPlayers.setVisibility(View.GONE);
        } else {
            CompetitionGameGroup gr = (CompetitionGameGroup) g;
            llPlayers.setAdapter(new MyLinearLayout.ItemAdapter<CompetitionPlayer>(this, gr.playerData) {
                @Override
                protected void onBindViewHolder(MyLinearLayout.ViewHolder holder, int index, CompetitionPlayer item) {
                    // One row per player: its shown name and the taps it has made so far.
                    holder.setText2(R.id.tv_player_name, item.getShowName(context));
                    holder.setText2(R.id.tv_taps, String.valueOf(item.tapsCount));
                }
            });
        }
    }

    /**
     * Restores the starting volume ceiling before leaving the screen.
     */
    private void setNormalDefaultVolume() {
        changeMaxVolume(18);
    }

    /**
     * The third argument is the visibility of the two counter texts; drill rests pass INVISIBLE so
     * only the bar shows.
     */
    private void setProgressInfo(@DrawableRes int progressResId, int progress, int i) {
        if (mDrawResId != progressResId) {
            mDrawResId = progressResId;
            mProgressBar.setProgressDrawable(getDrawable(progressResId));
        }
        mProgressBar.setProgress(progress);

        mTvProgressCurrent.setVisibility(i);
        mTvProgressTotal.setVisibility(i);
    }

    private void setProgressInfo(String currentText, String totalText) {
        mTvProgressCurrent.setText(currentText);
        mTvProgressTotal.setText(totalText);
    }

    /**
     * Builds a fresh nested adapter over the drill's subSets on every bind of the drill row, so
     * each rebind shows the current set statuses.
     */
    private void setRvSets(RecyclerView rvSets, BaseViewHolder helper, SessionSubGame subGame) {
        ViewHelper.setNestedScrollingEnabled(rvSets, true);
        rvSets.setLayoutManager(new LinearLayoutManager(this));
        rvSets.setItemAnimator(null);

        rvSets.setAdapter(new BaseQuickAdapter<SessionSubSet, BaseViewHolder>(R.layout.item_rv_set, subGame.subSets) {
            @Override
            protected void convert(BaseViewHolder helper, SessionSubSet item) {
                // Example: a goal value "12/20" is cut to "12"; because the index must be above 0,
                // a value that starts with "/" is kept whole.
                String goalValue = subGame.getGoalValue(GameSessionActivity.this);
                // For these drills only the part before "/" is shown
                if (GameRegistry.isVariantA(subGame.getInfo().game_id)) {
                    int index = goalValue.indexOf("/");
                    if (index > 0) {
                        goalValue = goalValue.substring(0, index);
                    }
                }
                helper.setText(R.id.tv_set_title, getString(R.string.set) + " " + (helper.getAdapterPosition() + 1))
                        .setText(R.id.tv_set_goal_value, goalValue)
                        .setText(R.id.tv_set_rest_value, TimeFormats.formatMinutesSeconds(item.rest_time));

                ProgressBar subStepPb = helper.getView(R.id.sub_step_progress_bar);
                ProgressBar subRestPb = helper.getView(R.id.sub_rest_progress_bar);

                // Each set has a play bar and a rest bar: not started 0 and 0; playing shows the
                // drill's live progress and an empty rest bar; game ended 100 and 0; later
                // statuses 100 plus the set's rest progress while resting, or 100 once the rest is
                // over.
                int subStepProgress;
                int subRestProgress = 0;
                if (item.notStarted()) {
                    subStepProgress = 0;
                } else if (item.gameIng()) {
                    subStepProgress = subGame.getGameProgress();
                } else if (item.gameEnd()) {
                    subStepProgress = 100;
                } else { // resting
                    subStepProgress = 100;

                    if (item.restIng()) {
                        subRestProgress = item.getRestProgress();
                    } else {
                        subRestProgress = 100;
                    }

                }
                subStepPb.setProgress(subStepProgress);
                subRestPb.setProgress(subRestProgress);

                helper.setText(R.id.tv_current_sub_game_step, subGame.getCurrentProgressText(GameSessionActivity.this, subStepProgress))
                        .setText(R.id.tv_current_sub_rest, item.getCurrentProgressText(subRestProgress));
                Group consProgress = helper.getView(R.id.cons_progress);
                // Sets that report noProgressBar hide both bars and their texts.
                if (item.noProgressBar()) {
                    consProgress.setVisibility(View.GONE);
                } else {
                    consProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Adds only non-empty series, each with its own colour, and counts their points for the scroll
     * below. With includeDrops, a y maximum at or below 0 is reset, a drop series resets the
     * minimum so the axis is no longer pinned at 0, and taps or misses reset the maximum, letting
     * the chart compute both limits from the data.
     */
    private void setScatterChartData(ScatterChart chart, List<Entry> y_drops, List<Entry> y_misses, List<Entry> y_rights, boolean includeDrops) {
        ScatterData data = chart.getScatterData();

        boolean drops = false, misses = false, rights = false;
        int xValues = 0;
        if (!CollectionUtils.isEmpty(y_drops)) {
            ScatterDataSet dropSet = new ScatterDataSet("drops", y_drops);
            setScatterShape(dropSet, R.color.color_dark_orange);
            data.addDataSet(dropSet);
            drops = true;
            xValues += y_drops.size();
        }

        if (!CollectionUtils.isEmpty(y_misses)) {
            ScatterDataSet missSet = new ScatterDataSet("misses", y_misses);
            setScatterShape(missSet, R.color.color_chart_misses);
            data.addDataSet(missSet);
            misses = true;
            xValues += y_misses.size();
        }

        if (!CollectionUtils.isEmpty(y_rights)) {
            ScatterDataSet rightSet = new ScatterDataSet("taps", y_rights);
            setScatterShape(rightSet, R.color.color_chart_taps);
            data.addDataSet(rightSet);
            rights = true;
            xValues += y_rights.size();
        }

        if (includeDrops) {
            AxisBase leftAxis = chart.getAxisLeft();
            float maximumValue = leftAxis.getAxisMaximum();
            if (maximumValue <= 0) {
                leftAxis.resetAxisMaximum();
            }
            if (drops) {
                chart.getAxisLeft().resetAxisMinimum();
            }
            if (rights || misses) {
                chart.getAxisLeft().resetAxisMaximum();
            }
        }

        ChartStyleUtils.applyStyle(data, this);
        data.notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
        // Only 12 x values fit, so with more points the view moves to the end: 3 drops, 4 misses
        // and 8 taps give 15 and scroll to x 15.
        if (xValues > 12) {
            chart.moveViewToX(xValues);
        }
    }

    private void setScatterShape(ScatterDataSet set, @ColorRes int colorId) {
        set.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set.setScatterShapeSize(AppUtils.dpToPx(this, 10.0F));
        set.setColor(ContextCompat.getColor(this, colorId));
        set.setDrawValues(false);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setDrawVerticalHighlightIndicator(false);
    }

    /**
     * Portrait shows the system bars; landscape hides them and goes full screen. onResume calls
     * this too, so the bars come back in the right state after returning from a game.
     */
    private void setScreenStyle() {
        if (mPortrait) {
            mImmersionBar
                    .fullScreen(false)
                    .hideBar(BarHide.FLAG_SHOW_BAR)
                    .init();
        } else {
            mImmersionBar
                    .fullScreen(true)
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .init();
        }
    }

    /**
     * Sets the portrait video frame to 16:9. The division runs first, so a 1080 px width gives
     * 1080 / 16 = 67, times 9 = 603, rather than 607.
     */
    private void setViewHeight() {
        int h = ScreenUtils.getScreenWidth();
        int contentHeight = h / 16 * 9;
        if (mFlContainerPortrait != null) {
            mFlContainerPortrait.getLayoutParams().height = contentHeight;
        }
    }

    /**
     * Delayed 500 ms so the rebinds that next() has just triggered are applied before scrolling.
     */
    private void showCurrentItem() {
        mHandler.postDelayed(this::scrollToCurrentItemInternal, 500);
    }

    /**
     * Fills the title and optional texts: an estimated time of 0 hides its line, and an empty
     * description hides the description view.
     */
    private void showInfo() {
        mTvTitle.setText(mSessionModel.title);
        if (mSessionModel.estimated_time == 0) {
            mTvEstimatedTime.setVisibility(View.GONE);
        } else {
            SpanTextBuilder spanBuilder = new SpanTextBuilder();
            spanBuilder.append(getString(R.string.estimated_time));
            spanBuilder.isBold = true;
            // estimated_time is in minutes; for example, 15 becomes 900 seconds for formatMinutesSeconds.
            spanBuilder.append(" " + TimeFormats.formatMinutesSeconds(mSessionModel.estimated_time * 60));
            spanBuilder.append(" " + getString(R.string.minutes2));
            spanBuilder.create();
            mTvEstimatedTime.setText(spanBuilder.builder);
        }

        if (TextUtils.isEmpty(mSessionModel.description)) {
            mTvDesc.setVisibility(View.GONE);
        } else {
            mTvDesc.setText(mSessionModel.description);
        }
    }

    /**
     * When the big play button's middle scrolls above the top of the list, the small toolbar
     * button fades in and the title fades out, and the reverse when it comes back. Example: a
     * button at y 300 with height 120 has its middle at 360, compared with the list's top y.
     */
    private void showPlaySmallBtn() {
        int[] location = new int[2];
        mImgPlay.getLocationOnScreen(location);
        int y = location[1];
        int[] listLocation = new int[2];
        mRvSession.getLocationOnScreen(listLocation);
        if (y + mPlayHeight - mPlayOffset < listLocation[1]) {
            if (!playSmallVisible) {
                playSmallVisible = true;
                mImgPlaySmall.animate().alpha(1).setDuration(500).start();
                mTvTitle.animate().alpha(0).setDuration(500).start();
                mImgPlaySmall.setEnabled(true);
            }
        } else {
            if (playSmallVisible) {
                playSmallVisible = false;
                mImgPlaySmall.animate().alpha(0).setDuration(500).start();
                mTvTitle.animate().alpha(1).setDuration(500).start();
                mImgPlaySmall.setEnabled(false);
            }
        }

    }

    /**
     * Silences the ready audio before the first set starts.
     */
    private void startDrill() {
        stopAudio();
        next();
    }

    /**
     * Ready phase before a drill. The start time is only set on the very first run, so later
     * pauses and resumes keep the original start. User sessions begin the three-second countdown
     * at once; others play the session start audio first and begin the countdown from its
     * callback.
     */
    private void startReady() {
        mCurrentState = STATE_START_READY;
        if (mStartTime == 0) {
            mStartTime = mWorkoutStartTime = System.currentTimeMillis();
            startTimer();
        }
        mTvCountdown.setVisibility(View.INVISIBLE);
        mTvCountdown.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
        mTvCountdown.setFormat(false);
        mTvCountdown.setOnTimerTick(this::onStartReadyCountdownTick);
        mTvCountdown.setOnTimerFinish(this::startDrillAfterReadyInternal);
        if (mSessionModel.isUserSession()) {
            // start countdown
            mTvCountdown.start(-1, 3L);
            playCountdown();
        } else {
            playAudio(mSessionModel.start_audio, this::runCountdownFromThree);
        }
    }

    /**
     * Runs only in landscape and after the session has started; it restarts the count-up timer
     * from the seconds already elapsed since the first start.
     */
    private void startTimer() {
        if (!mPortrait && mStartTime > 0) {
            stopTimer();
            int spendTime = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
            mTvTimer.setTimerType(CountdownView.TimerType.COUNT_TIMER);
            mTvTimer.setFormatSS(true);
            mTvTimer.start(spendTime - 1, 65535L);
        }
    }

    /**
     * Each MAC is normalized before upload, the model's raw data is attached as the preset, and
     * the record is posted as JSON to the workout-played endpoint with a callback that receives
     * the same record. Multi-player sessions call this once per athlete.
     */
    private void statsWorkoutPlayed(WorkoutPlayed workoutUsed, Set<String> macs) {
        ArrayList<String> macList = new ArrayList<>();
        for (String mac : macs) {
            mac = RoxsUtils.normalizeMac(mac);
            macList.add(mac);
        }
        workoutUsed.preset = mSessionModel.raw_data;
        workoutUsed.macs = macList;

        String des = DataCollection.toJson(workoutUsed);
        String url = ApiUrls.WORKOUT_PLAYED;
        ((PostRequest) new PostRequest<>(url).upJson(des)).execute(new WorkoutPlayedUploadCallback(workoutUsed));
    }

    /**
     * stop() followed by reset() puts the Android MediaPlayer back into its idle state, so the
     * next play call can give it a new source.
     */
    private void stopAudio() {
        if (mMediaPlayer != null) {
            MediaPlayer player = mMediaPlayer.mediaPlayer;
            if (player != null) {
                player.stop();
                player.reset();
            }
        }
    }

    /**
     * Ends the once-per-second row refresh loop.
     */
    private void stopAutoRefresh() {
        mHandler.removeCallbacks(mAutoRefresh);
    }

    /**
     * Null-checked because unRegister also calls it during teardown.
     */
    private void stopCountdown() {
        if (mTvCountdown != null) {
            mTvCountdown.stop();
            mTvCountdown.setVisibility(View.GONE);
        }
    }

    private void stopTimer() {
        mTvTimer.stop();
    }

    private void topVideoPause() {
        mVideoPlayer.pause();
    }

    private void topVideoStart() {
        mVideoPlayer.start();
    }

    /**
     * Scan-to-start is always cleared first; a game model without a tap sensitivity raises the
     * volume ceiling to 30, otherwise that sensitivity is applied. A game without a model is left
     * unchanged.
     */
    private void volumeLimitInGame(Game game) {
        GameModel gameModel = game.getGameModel();
        if (gameModel != null) {
            cancelScanToStart(gameModel);
            String tapSensitivity = gameModel.getTapSensitivity();

            if (tapSensitivity == null)
                changeMaxVolume(30);
            else
                changeTapSensitivity(tapSensitivity, game);
        }
    }

    /**
     * Rests use the same ceiling of 30 as games without a tap sensitivity.
     */
    private void volumeLimitRestTime() {
        changeMaxVolume(30);
    }

    private void workoutUseData(String state) {
        // Nothing is uploaded if the session never started, because mWorkoutStartTime is only set
        // by the first startReady.
        if (mWorkoutStartTime == 0) {
            return;
        }
        // Multi-Player
        if (mSessionModel.isMultiPlayer()) {
            // Fills each athlete's totals before they are read in the per-athlete uploads below.
            multiPlayerData();
        }
        // section counts every set of every drill, sets counts finished sets, and playTime sums
        // the group times of finished sets only. mSessionData was filled from these same
        // sub_games, so both lists hold the same drill objects.
        int sets = 0, section = 0;
        long playTime = 0L;
        float percentage;

        Set<String> macs = new HashSet<>();

        for (SessionSubGame subGame : mSessionModel.sub_games) {
            section += subGame.subSets.size();
            for (SessionSubSet subset : subGame.subSets) {
                ArrayList<GameGroup> groups = subset.gameGroups;
                if (subset.endSet()) {
                    // set end
                    sets++;
                    for (GameGroup group : groups) {
                        playTime += group.statisticsTotalTime;
                    }
                }
                // MACs are gathered from every set, finished or not, into a HashSet so each device
                // appears once; game id 35 and ids 37 and 39 keep their devices in their own
                // lists.
                switch (subGame.getInfo().game_id) {
                    case 35:
                        macs.addAll(getBodyControlMacs(groups));
                        break;
                    case 37:
                    case 39:
                        macs.addAll(getShooterMacs(groups));
                        break;
                    default:
                        macs.addAll(getGroupMacs(groups));
                        break;
                }
            }
        }

        long currentTimeInMillis = System.currentTimeMillis();

        // The completed share is rounded to two decimals by formatting and parsing back: 2 of 3
        // sets is 0.6667, formatted "0.67", parsed as 0.67. Locale.US keeps the decimal point that
        // parseFloat expects; no sets at all gives 0.
        if (section > 0) {
            float sets_completed = ((float) sets) / section;
            percentage = Float.parseFloat(String.format(Locale.US, "%.2f", sets_completed));
        } else {
            percentage = 0f;
        }
        // Multi-player sessions upload one record per athlete with that athlete's taps and misses
        // and 0 drops; single-player sessions upload one record with the session totals.
        if (mSessionModel.isMultiPlayer()) {
            for (CollectionSessionMultiColors athletes : mSessionModel.multi_player.players_colors) {
                WorkoutPlayed workoutUsed = new WorkoutPlayed(mWorkoutStartTime, currentTimeInMillis, playTime,
                        mSessionModel.getSessionUid(), mSessionModel.title, sets, section,
                        percentage, state, mSessionModel.isCollections, mSessionModel.getSessionId(), athletes.totalTaps, athletes.totalMiss, 0);
                workoutUsed.setFictitiousAthleteId(athletes.getFictitiousAthleteId());
                statsWorkoutPlayed(workoutUsed, macs);
            }
        } else {
            WorkoutPlayed workoutUsed = new WorkoutPlayed(mWorkoutStartTime, currentTimeInMillis, playTime,
                    mSessionModel.getSessionUid(), mSessionModel.title, sets, section,
                    percentage, state, mSessionModel.isCollections, mSessionModel.getSessionId(), getTotalTaps(), getTotalMisses(), getTotalDrops());
            statsWorkoutPlayed(workoutUsed, macs);
        }
    }

    /**
     * Back always asks first; only the OK button runs onBackConfirmed, and cancel just closes the
     * dialog.
     */
    @Override
    public void back() {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle(getString(R.string.are_your_sure_exit_play));
        builder.setButtonColor(1);
        PromptDialog promptDialog = (PromptDialog) builder.build();
        promptDialog.setNegativeButton(getString(R.string.cancel), view -> dismissBackDialogInternal(promptDialog, view));
        promptDialog.setPositiveButton(getString(R.string.ok), view -> onBackConfirmed(promptDialog, view));
        promptDialog.show(getSupportFragmentManager());

    }

    /**
     * After the base action, shows the current drill's image or video in the top area.
     */
    @Override
    public void doAction() {
        super.doAction();
        lookImageOrVideo(true);
    }

    /**
     * Every way out of the screen passes through here, so the global session flag set in initData
     * is cleared once for all of them.
     */
    @Override
    public void finish() {
        App.instance.sessionActive = false;
        super.finish();
    }

    /**
     * No bounds check: mCurrentGamePos must index mSessionData.
     */
    public SessionSubGame getCurrSubGame() {
        return mSessionData.get(mCurrentGamePos);
    }

    /**
     * Needs a following drill; on the last drill this index is out of range.
     */
    public SessionSubGame getNextSubGame() {
        return mSessionData.get(mCurrentGamePos + 1);
    }

    /**
     * Title followed by an en dash and "Play".
     */
    @Override
    public String getPageName() {
        return mSessionModel.title + " \u2013 Play";
    }

    @Override
    public String getPageSimpleName() {
        return "Workout Play";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_session_detail;
    }

    /**
     * Opens MainActivity with the FEEDBACK value; callers decide whether this screen then closes.
     */
    public void goHomePageFeedback() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("extra_int", FEEDBACK);
        startActivity(intent);
    }

    /**
     * The adapter is built over mSessionData, the list initData creates. Charts are styled once
     * when a holder is created, so convertView only clears and refills the values on each bind.
     */
    @Override
    public void initAdapter() {
        super.initAdapter();
        mAdapter = new BaseQuickAdapter<SessionSubGame, BaseViewHolder>(R.layout.item_rv_session, mSessionData) {
            @Override
            protected void convert(BaseViewHolder helper, SessionSubGame item) {
                convertView(helper, item);
            }

            @Override
            protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder resultHolder = super.onCreateDefViewHolder(parent, viewType);
                ScatterChart chart = resultHolder.getView(R.id.scatter_chart);
                if (chart != null) {
                    initChart(chart);
                }
                return resultHolder;
            }
        };
    }

    /**
     * Drills are copied into the screen's own list, the audio player is created, and the global
     * session flag is raised until finish clears it.
     */
    @Override
    public void initData() {
        super.initData();
        mSessionModel = (SessionModel) getIntent().getSerializableExtra("session_model");

        mSessionData = new ArrayList<>();
        mSessionData.addAll(mSessionModel.sub_games);
        mMediaPlayer = new AudioPlayer();
        App.instance.sessionActive = true;
    }

    /**
     * The screen stays on for the whole workout.
     */
    @Override
    public void initPre() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Views are bound first, then the player, the 16:9 frame, the texts, the list with its header,
     * the landscape size and the volume ceiling are set up; initRv needs the adapter built in
     * initAdapter.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mImgBack = findViewById(R.id.img_back);
        mTvTitle = findViewById(R.id.tv_title);
        mImgPlaySmall = findViewById(R.id.img_play_small);
        mAppBarLayout = findViewById(R.id.app_bar_layout);
        mTvEstimatedTime = findViewById(R.id.tv_estimated_time);
        mTvDesc = findViewById(R.id.tv_description);

        mFlContainerPortrait = findViewById(R.id.fl_container_portrait);
        mConsImageVideo = findViewById(R.id.cons_image_video);
        mImgCover = findViewById(R.id.img_cover);
        mVideoPlayer = findViewById(R.id.video_player);

        mRvSession = findViewById(R.id.rv_session);
        mImgLandscape = findViewById(R.id.img_landscape);
        mTvCountdown = findViewById(R.id.tv_count_down);
        mConsLandscape = findViewById(R.id.cons_landscape);
        mConsLandscapeContainer = findViewById(R.id.cons_landscape_container);
        mFlContainerLandscape = findViewById(R.id.fl_container_landscape);
        mImgPortrait = findViewById(R.id.img_portrait);
        mImgPlayMedium = findViewById(R.id.img_play_medium);
        mTvTimer = findViewById(R.id.tv_timer);
        mTvDrillTitle = findViewById(R.id.tv_drill_title);
        mTvDrillState = findViewById(R.id.tv_drill_state);
        mTvProgressTitle = findViewById(R.id.tv_progress_title);
        mProgressBar = findViewById(R.id.progress_bar_landscape);
        mTvProgressCurrent = findViewById(R.id.tv_current);
        mTvProgressTotal = findViewById(R.id.tv_total);

        initVideoPlayer();
        mImgPlaySmall.setEnabled(false);
        setViewHeight();
        showInfo();
        initRv();
        initLandscape();
        initVolumeLimit();
    }

    /**
     * The hardware back key goes through the same confirmation dialog as the back button.
     */
    @Override
    public void onBackPressedSupport() {
        back();
    }

    /**
     * When the app returns to the session while another activity is in front, this screen is
     * brought back.
     */
    @Subscribe
    public void onOnAppBackToSession(OnAppBackToSession event) {
        if (!event.getForegroundActivity().equals(this.getClass())) {
            startActivity(new Intent(this, GameSessionActivity.class));
        }
    }

    /**
     * Only a playing video is paused, and the flag records that the lifecycle paused it, so
     * onResume restarts it without undoing a pause the user made.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoPlayer.player.isPlaying()) {
            mVideoPlayer.pausedByLifecycle = true;
            mVideoPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // check current Activity is live or not
        if (isStartGame) {
            // After a game was launched, the stack is searched for an activity of exactly that
            // class. If found, the flag is cleared and SessionOnResume is posted; if not, the game
            // activity is started again and the flag stays set, so the next resume checks again.
            Activity activity = null;
            for (StackEntry entry : ActivityStack.activities) {
                if (entry.getClass().equals(mGameActivity)) {
                    activity = (Activity) entry;
                    break;
                }
            }
            if (activity != null) {
                // activity is live
                isStartGame = false;
                EventBus.getDefault().post(new SessionOnResume());
            } else {
                // need create new one
                startActivity(new Intent(GameSessionActivity.this, mGameActivity));
            }
        }

        if (mVideoPlayer.pausedByLifecycle) {
            mVideoPlayer.pausedByLifecycle = false;
            mVideoPlayer.start();
        }
        // Reapplies the bar style for the current orientation each time the screen comes back.
        setScreenStyle();
    }

    /**
     * Game data changed: only the current row and the landscape panel are redrawn.
     */
    @Subscribe
    public void onSessionDataChanged(SessionDataChanged event) {
        notifyItemChanged();
    }

    @Subscribe
    public void onSessionStopGame(SessionStopGame event) {
        // Any end of a game stops audio and the one-second refresh loop first.
        stopAudio();
        stopAutoRefresh();
        if (event.isNormalEnd) {   //Game has ended
            SessionSubGame currSub = getCurrSubGame();
            SessionSubSet currSet = getCurrSubSet();
            // The set is marked game-ended, then its own rules choose the path: move straight to
            // the next set, move to the next drill, or start a set rest.
            currSet.setGameEnd();
            if (currSet.nextSet()) {
                // Next set without a rest: the rest is marked ended and next() starts the
                // following set after one second.
                currSet.setRestEnd();
                notifyItemChanged();
                mHandler.postDelayed(this::next, 1000);
            } else if (currSet.nextDrill()) {
                // The drill is done: its rest start time is recorded, and on the last drill the
                // results screen opens at once.
                currSet.setRestEnd();
                currSub.restStartTime = System.currentTimeMillis();
                notifyItemChanged();

                if (mCurrentGamePos == mSessionData.size() - 1) {
                    // the last game
                    nextPage();
                    return;
                }

                // When the drill info says to go straight on, the drill's rest bar is filled and
                // the next drill starts after one second; otherwise a rest countdown of
                // rest_between_drills runs with its ticks and finish wired to the drill-rest
                // handlers.
                if (currSub.getInfo().nextDrill()) {
                    currSub.restProgress = 100;
                    notifyItemChanged();
                    mHandler.postDelayed(this::next, 1000);
                } else {
                    mCurrentState = STATE_DRILLS_REST;
                    mTvCountdown.setVisibility(View.INVISIBLE);
                    mTvCountdown.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    mTvCountdown.setPrefixText(getString(R.string.rest_in) + " ");
                    mTvCountdown.setSuffixText(getString(R.string.seconds));
                    mTvCountdown.setFormat(false);
                    mTvCountdown.setOnTimerTick(this::onSetRestTickInternal);
                    mTvCountdown.setOnTimerFinish(this::onRestEndCountdownFinishInternal);
                    mTvCountdown.start(-1, currSub.getInfo().rest_between_drills);
                    playAudio(currSub.getInfo().drills_rest_audio);
                    volumeLimitRestTime();
                }
                // During the drill rest the top area already shows the next drill's media.
                lookImageOrVideo(false);
            } else {
                // Set rest: the set is marked resting and a countdown of the drill info's
                // rest_time runs, with ticks redrawing the set's rest bar and the finish starting
                // the next set.
                currSet.setRestIng();
                notifyItemChanged();
                mCurrentState = STATE_SETS_REST;

                mTvCountdown.setVisibility(View.INVISIBLE);
                mTvCountdown.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                mTvCountdown.setPrefixText(getString(R.string.rest_in) + " ");
                mTvCountdown.setSuffixText(getString(R.string.seconds));
                mTvCountdown.setFormat(false);
                mTvCountdown.setOnTimerTick(this::onSetRestTickInternalSub);
                mTvCountdown.setOnTimerFinish(this::finishSetRestInternal);
                mTvCountdown.start(-1, currSub.getInfo().rest_time);
                playAudio(currSet.rest_audio);
                volumeLimitRestTime();
            }
        } else { // game stopped early: restart the set
            // A game that did not end normally puts the set back to its reset state, so next()
            // will start the same set again.
            SessionSubSet currSet = getCurrSubSet();
            currSet.reset();
            notifyItemChanged();
        }
        // stop session and go to home page

        if (mSessionStart) {
            // With the session still running and the event asking to go home, a non-cancelable
            // dialog appears; both buttons upload the workout as DISCONNECT, one going home with
            // feedback and the other just finishing this screen.
            if (event.isGoHome) {
                PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setTitle(getString(R.string.exit_the_session));
                builder.setButtonColor(1);
                PromptDialog promptDialog = (PromptDialog) builder.build();
                promptDialog.setCancelable(false);
                promptDialog.setPositiveButton(getString(R.string.discard), view -> disconnectAndGoHomeInternal(promptDialog, view));
                promptDialog.setNegativeButton(getString(R.string.ok), view -> disconnectAndFinishInternal(promptDialog, view));
                promptDialog.show(getSupportFragmentManager());
            }
        }
    }

    @Subscribe
    public void onSessionStopGameAfter(SessionStopGameAfter event) {
        // Only normally ended games switch all hosts back on.
        if (event.isNormalEnd) {
            mNRF24Writer.setAllHostsModeOn();
        }
    }

    /**
     * Non-cancelable notice naming the minimum device count; OK only dismisses it.
     */
    public void popupNeedMoreRoxDialog(int minRoxs) {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage(getString(R.string.need_more_rox, minRoxs));
        builder.setButtonColor(1);
        PromptDialog promptDialog = (PromptDialog) builder.build();
        promptDialog.setCancelable(false);
        promptDialog.setPositiveButton(getString(R.string.ok), view -> dismissNeedMoreRoxDialogInternal(promptDialog, view));
        promptDialog.show(getSupportFragmentManager());
    }

    /**
     * Registers for the session events; unRegister unregisters to match.
     */
    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    /**
     * The scroll listener drives the small play button fade on every scroll.
     */
    @Override
    public void setListener() {
        super.setListener();
        mImgBack.setOnClickListener(mClickListener);
        mImgPlaySmall.setOnClickListener(mClickListener);
        mImgPlayMedium.setOnClickListener(mClickListener);
        mImgLandscape.setOnClickListener(mClickListener);
        mConsLandscape.setOnClickListener(mClickListener);
        mImgPortrait.setOnClickListener(mClickListener);

        mAdapter.setOnItemChildClickListener(this::onItemChildClickInternal);

        mRvSession.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                showPlaySmallBtn();
            }
        });
    }

    /**
     * Teardown: removes everything on the shared static handler, unregisters from EventBus, stops
     * the countdown and timer, and releases the audio and video players.
     */
    @Override
    public void unRegister() {
        super.unRegister();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        stopCountdown();
        releaseMediaPlayer();
        if (mVideoPlayer != null)
            mVideoPlayer.release();
        stopTimer();
    }
}
