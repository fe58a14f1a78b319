/*
 * Shows the built-in program catalogue as a horizontally paged carousel, with a row of indicator
 * bars and a video preview on each card, and starts the setup flow of the game the user taps. The
 * constructor fills the static GameCache.proGames list once through initGames, initData copies its
 * entries into mGames, which backs the adapter, and initView then sizes the indicator row from the
 * adapter count, restores the last saved page from preferences and asks the server for video
 * links. Scroll callbacks move the highlighted bar and save the page. When a scroll settles they
 * also update mCurrentPosition and hand autoplay to the player that convert stored for that page
 * in mVideoPlayerMap. A card tap, after a one-second repeat-click guard, compares the available
 * device count with the game's minimum and either shows a prompt or opens the next activity.
 */
package com.obdadex.roxs2.fragment.tab.create;

import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import app.bitmap.BitmapUtils;

import logging.CodeLogger;

import com.lzy.okgo.model.Response;

import app.callback.StringResponseCallback;

import app.api.ApiUrls;

import cache.GameCache;

import app.copier.ObjectCopier;

import app.util2.AppUtils;

import app.util3.RoxsUtils;

import app.util3.ScreenUtils;

import app.util3.SpanTextBuilder;

import app.video.VideoPlayer;

import app.prefs.PrefsHolder;

import app.log.Logger3;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.ballpassing.CreateGatesActivity;
import com.obdadex.roxs2.activity.game.ballpassing.GameBallPassingActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlCustomSetupActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlActivity;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity;
import com.obdadex.roxs2.activity.game.competition.GameCompetitionActivity;
import com.obdadex.roxs2.activity.game.indicator.GameIndicatorActivity;
import com.obdadex.roxs2.activity.game.indicator.IndicatorCustomSetupActivity;
import com.obdadex.roxs2.activity.game.ledprogram.GameLedProgramActivity;
import com.obdadex.roxs2.activity.game.ledprogram.LedProgramCustomSetupActivity;
import com.obdadex.roxs2.activity.game.lightsoutplus.GameLightsOutPlusActivity;
import com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.memory.GameMemoryActivity;
import com.obdadex.roxs2.activity.game.memory.MemoryCustomSetupActivity;
import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.remote.GameRemoteActivity;
import com.obdadex.roxs2.activity.game.remote.RemoteCustomSetupActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity;
import com.obdadex.roxs2.activity.game.shooter.GameShooterActivity;
import com.obdadex.roxs2.activity.game.shooter.PairRoxsActivity;
import com.obdadex.roxs2.activity.game.targetpractice.GameTargetPracticeActivity;
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseFragment;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameInteraction;
import com.obdadex.roxs2.model.game.GameRequirements;
import com.obdadex.roxs2.model.game.GameText;
import com.obdadex.roxs2.model.game.GameVideo;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.memory.MemoryGameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.remote.RemoteGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.shooter.ShooterGameGroup;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.model.video.ProgramsVideo;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.video.VideoPlayerProgram;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds view and playback state for each instance, while the game definitions live in the static
 * GameCache list that every instance shares.
 */
public class ProgramsFragment extends BaseFragment {
    private RecyclerView mRvPrograms;
    private LinearLayout mLlIndicator;
    private PagerSnapHelper mSnapHelper;
    /**
     * Created in initAdapter; initView and setListener both use it, so it must exist before either
     * runs.
     */
    private BaseQuickAdapter<Game, BaseViewHolder> mAdapterGames;
    /**
     * Points at the same list object as GameCache.proGames, captured after initGames has made sure
     * that list is non-null.
     */
    private final List<Game> mProGames;
    /**
     * Backing list given to the adapter; it holds the same Game objects as the shared cache, so
     * video links set in onVideosLoaded change the cached games as well.
     */
    private final ArrayList<Game> mGames = new ArrayList<>();
    /**
     * One bar per adapter item, in the same order as the children of mLlIndicator, so an index
     * here is both a page position and a child tag.
     */
    private final List<ImageView> mIndicators = new ArrayList<>();
    /**
     * Holds the game most recently accepted by handleItemClick and passed to startActivityByGame.
     */
    private Game mCurrentGame;
    /**
     * The page that last settled after a scroll, or the value initRv restored from preferences;
     * getCurrentVideoPlayer uses it to choose which player to pause or autoplay.
     */
    private int mCurrentPosition;
    /**
     * Maps an adapter position to the player bound for it in convert; entries are added or
     * overwritten on each bind and never removed here, so a recycled player can appear under
     * several positions.
     */
    private final Map<Integer, VideoPlayerProgram> mVideoPlayerMap = new ArrayMap<>();

    /**
     * initGames has to run first so that GameCache.proGames is non-null when it is captured in
     * mProGames.
     */
    public ProgramsFragment() {
        initGames();
        mProGames = GameCache.proGames;
    }

    /** Builds the program list once; GameRegistry looks games up in it too. */
    public static void initGames() {
        // the program list is built once and shared by all instances
        if (GameCache.proGames == null) {
            // The insertion order here sets the order of the carousel pages and of the indicator
            // bars, not the order of the ids: 44 comes first and 39 last, twelve entries in all.
            GameCache.proGames = new ArrayList<>();
            // Each entry pairs a game id with its text and thumbnail resources, its device
            // requirements and the activity classes that setup and play go through;
            // startActivityByGame reads getGameRequirements and getIntroduceTargetActivity from
            // it.
            GameCache.proGames.add(new Game.Builder()
                    .id(44)
                    .name(R.string.game_name_44)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(1, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_44_short, R.string.program_44_long, R.string.program_rox_style_a))
                    .gameInteraction(new GameInteraction().setHitAndLaser())
                    .gameVideo(new GameVideo(R.drawable.program_thumb_44))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(OpenReact3CustomSetupActivity.class)
                    .gameActivity(GameOpenReact3Activity.class)
                    .gameGroupClass(OpenReact3GameGroup.class)
                    .build());
            GameCache.proGames.add(new Game.Builder()
                    .id(47)
                    .name(R.string.game_name_47)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(2, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_47_short, R.string.program_47_long, R.string.program_rox_style_a))
                    .gameInteraction(new GameInteraction().setHitAndLaser())
                    .gameVideo(new GameVideo(R.drawable.program_thumb_47))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(LedProgramCustomSetupActivity.class)
                    .gameActivity(GameLedProgramActivity.class)
                    .gameGroupClass(LedProgramGameGroup.class)
                    .build());
            GameCache.proGames.add(new Game.Builder()
                    .id(45)
                    .name(R.string.game_name_45)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(2, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_45_short, R.string.program_45_long, R.string.program_rox_style_a))
                    .gameInteraction(new GameInteraction().setHitAndLaser())
                    .gameVideo(new GameVideo(R.drawable.program_thumb_45))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(CompetitionCustomSetupActivity.class)
                    .gameActivity(GameCompetitionActivity.class)
                    .gameGroupClass(CompetitionGameGroup.class)
                    .build());
            GameCache.proGames.add(new Game.Builder()
                    .id(48)
                    .name(R.string.game_name_48)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(2, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_48_short, R.string.program_48_long, R.string.program_rox_style_a))
                    .gameInteraction(new GameInteraction().setHitAndLaser())
                    .gameVideo(new GameVideo(R.drawable.program_thumb_48))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(OrderCustomSetupActivity.class)
                    .gameActivity(GameSequencePlusActivity.class)
                    .gameGroupClass(SequencePlusGameGroup.class)
                    .build());
            GameCache.proGames.add(new Game.Builder()
                    .id(46)
                    .name(R.string.game_name_46)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(2, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_46_short, R.string.program_46_long, R.string.program_rox_style_b))
                    .gameInteraction(new GameInteraction().setHitAndLaser())
                    .gameVideo(new GameVideo(R.drawable.program_thumb_46))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(LightsOutPlusCustomSetupActivity.class)
                    .gameActivity(GameLightsOutPlusActivity.class)
                    .gameGroupClass(LightsOutPlusGameGroup.class)
                    .build());
            GameCache.proGames.add(new Game.Builder()
                    .id(49)
                    .name(R.string.game_name_49)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(2, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_49_short, R.string.program_49_long, R.string.program_rox_style_a))
                    .gameInteraction(new GameInteraction().setHitAndLaser())
                    .gameVideo(new GameVideo(R.drawable.program_thumb_49))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(IndicatorCustomSetupActivity.class)
                    .gameActivity(GameIndicatorActivity.class)
                    .gameGroupClass(IndicatorGameGroup.class)
                    .build());
            GameCache.proGames.add(new Game.Builder()
                    .id(50)
                    .name(R.string.game_name_50)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(3, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_50_short, R.string.program_50_long, R.string.program_rox_style_a))
                    .gameInteraction(new GameInteraction().setHitAndLaser())
                    .gameVideo(new GameVideo(R.drawable.program_thumb_50))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(MemoryCustomSetupActivity.class)
                    .gameActivity(GameMemoryActivity.class)
                    .gameGroupClass(MemoryGameGroup.class)
                    .build());
            GameCache.proGames.add(new Game.Builder()
                    .id(35)
                    .name(R.string.game_name_35)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(1, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_35_short, R.string.program_35_long, R.string.program_rox_style_c))
                    .gameInteraction(new GameInteraction().setHitAndMotion())
                    .gameVideo(new GameVideo(R.drawable.program_thumb_35))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(BodyControlCustomSetupActivity.class)
                    .gameActivity(GameBodyControlActivity.class)
                    .gameGroupClass(BodyControlGameGroup.class)
                    .build());
            GameCache.proGames.add(new Game.Builder()
                    .id(42)
                    .name(R.string.game_name_42)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(1, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_42_short, R.string.program_42_long, R.string.program_rox_style_b))
                    .gameInteraction(new GameInteraction().setHit())
                    .gameVideo(new GameVideo(R.drawable.program_thumb_42))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(TargetPracticeCustomSetupActivity.class)
                    .gameActivity(GameTargetPracticeActivity.class)
                    .gameGroupClass(TargetPracticeGameGroup.class)
                    .build());
            // Unlike the entries above, this entry and the two after it set no gameInteraction.
            GameCache.proGames.add(new Game.Builder()
                    .id(40)
                    .name(R.string.game_name_40)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(1, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_40_short, R.string.program_40_long, R.string.program_rox_style_a))
                    .gameVideo(new GameVideo(R.drawable.program_thumb_40))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(RemoteCustomSetupActivity.class)
                    .gameActivity(GameRemoteActivity.class)
                    .gameGroupClass(RemoteGameGroup.class)
                    .build());
            GameCache.proGames.add(new Game.Builder()
                    .id(36)
                    .name(R.string.game_name_36)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(2, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_36_short, R.string.program_36_long, R.string.program_rox_style_b))
                    .gameVideo(new GameVideo(R.drawable.program_thumb_36))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(CreateGatesActivity.class)
                    .gameActivity(GameBallPassingActivity.class)
                    .gameGroupClass(BallPassingGameGroup.class)
                    .build());
            GameCache.proGames.add(new Game.Builder()
                    .id(39)
                    .name(R.string.game_name_39)
                    .gameVersion("1.0.0")
                    .notifyType(1)
                    .gameRequirements(new GameRequirements(2, "1.0.0", 0))
                    .gameText(new GameText(R.string.program_39_short, R.string.program_39_long, R.string.program_rox_style_b))
                    .gameVideo(new GameVideo(R.drawable.program_thumb_39))
                    .introduceTargetActivity(ChooseGroupNewActivity.class)
                    .chooseGroupTargetActivity(PairRoxsActivity.class)
                    .gameActivity(GameShooterActivity.class)
                    .gameGroupClass(ShooterGameGroup.class)
                    .build());
        }
    }

    /**
     * Fetches video links for the programs. With REQUEST_FAILED_READ_CACHE the network is tried
     * first and a cached response is used only when that request fails, and both paths feed the
     * same onVideosLoaded.
     */
    private void getProgramsVideo() {
        String url = ApiUrls.PROGRAMS_VIDEO;
        new GetRequest<Result<List<ProgramsVideo>>>(url)
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new StringResponseCallback<Result<List<ProgramsVideo>>>(0) {

                    @Override
                    public final void onSuccess(Response<Result<List<ProgramsVideo>>> response) {
                        // Only the data list is used; a null or empty list is treated by
                        // onVideosLoaded as nothing to apply.
                        List<ProgramsVideo> data = response.body.data;
                        onVideosLoaded(data);
                    }

                    @Override
                    public final void onCacheSuccess(Response<Result<List<ProgramsVideo>>> response) {
                        List<ProgramsVideo> data = response.body.data;
                        onVideosLoaded(data);
                    }
                });
    }

    /**
     * For each game in mGames, takes the link of the first video whose game_id equals the game's
     * id; games with no matching video keep their current link. Example: videos [{game_id 47, link
     * A}, {game_id 47, link B}] give game 47 link A and leave the other eleven games untouched.
     */
    private void onVideosLoaded(List<ProgramsVideo> videos) {
        if (CollectionUtils.isEmpty(videos)) {
            return;
        }
        for (Game game : mGames) {
            int gameId = game.getId();
            for (ProgramsVideo video : videos) {
                if (video.game_id == gameId) {
                    // set video link
                    game.getGameVideo().setVideoLink(video.video_link);
                    break;
                }
            }
        }
        // Rebinding every card makes convert call setUp again, so the players pick up the new
        // links.
        mAdapterGames.notifyDataSetChanged();
    }

    /**
     * Creates one bar per adapter item so that the bars share the screen width: totalWidth is the
     * screen width minus 24dp, and each bar gets totalWidth divided by the count (integer
     * division) minus a 6dp gap. Example at 3 pixels per dp on a 1080-pixel screen with the 12
     * games: (1080 - 72) / 12 - 18 = 66 pixels per bar. Because it reads getItemCount,
     * mAdapterGames must already exist and hold the entries of mGames.
     */
    private void initIndicator() {
        int gamesSize = mAdapterGames.getItemCount();
        LayoutInflater mInflater = LayoutInflater.from(_mActivity);
        int totalWidth = ScreenUtils.getScreenWidth() - AppUtils.dpToPx(_mActivity, 24.0F);
        int gap = AppUtils.dpToPx(_mActivity, 6.0F);
        int itemWidth = totalWidth / gamesSize - gap;
        for (int i = 0; i < gamesSize; i++) {
            View child = mInflater.inflate(R.layout.indicator, null);
            ImageView indicator = child.findViewById(R.id.indicator);
            ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
            layoutParams.width = itemWidth;
            // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height, so each child's width
            // follows the width just set on its inner bar.
            mLlIndicator.addView(child, -2, -1);
            // Index i in mIndicators matches child i of mLlIndicator, which setListener later tags
            // with that same index.
            mIndicators.add(indicator);
        }
    }

    /**
     * PagerSnapHelper makes the list settle on a single page, and the snapped view it reports is
     * what the scroll listener turns into a position. The page that updateIndicator saved under
     * game_selected_position is restored without animation, defaulting to 0; this sets
     * mCurrentPosition but does not call updateIndicator itself.
     */
    private void initRv() {
        mSnapHelper = new PagerSnapHelper();
        mSnapHelper.attachToRecyclerView(mRvPrograms);
        RecyclerLayoutHelper.setLinearLayoutManager(RecyclerView.HORIZONTAL, false, mRvPrograms);
        mRvPrograms.setAdapter(mAdapterGames);
        mCurrentPosition = PrefsHolder.getInstance("").prefs.getInt("game_selected_position", 0);
        mRvPrograms.scrollToPosition(mCurrentPosition);
    }

    public static ProgramsFragment newInstance() {
        return new ProgramsFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_programs;
    }

    /**
     * Order matters: the views must be looked up before initIndicator and initRv use them, and the
     * video request comes last so that onVideosLoaded finds the adapter and its games in place.
     */
    @Override
    public void initView(@Nullable View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        mRvPrograms = rootView.findViewById(R.id.rv_programs);
        mLlIndicator = rootView.findViewById(R.id.ll_indicator);
        initIndicator();
        initRv();
        getProgramsVideo();
    }

    @Override
    public void initData() {
        super.initData();
        // Copies references, not games, so mGames and the shared cache hold the same objects; the
        // adapter sees the additions because it wraps mGames itself.
        mGames.addAll(mProGames);
    }

    /**
     * Registers three inputs: card taps, scroll events and taps on the indicator bars. It relies
     * on mAdapterGames, mRvPrograms, mSnapHelper and the indicator children, so it must run after
     * initAdapter and initView.
     */
    @Override
    public void setListener() {
        super.setListener();

        mAdapterGames.setOnItemClickListener((adapter, view, position) -> handleItemClick(adapter, view, position));

        mRvPrograms.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a settled scroll changes mCurrentPosition and autoplay, so a fling that
                // passes several pages hands autoplay over once, at the page where it stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        View view;
                        if ((view = mSnapHelper.findSnapView(layoutManager)) != null) {
                            mCurrentPosition = layoutManager.getPosition(view);
                            updateIndicator(mCurrentPosition);
                            playCurrentVideo();
                        }
                    }
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View view;
                    if ((view = mSnapHelper.findSnapView(layoutManager)) != null) {
                        int position = layoutManager.getPosition(view);
                        updateIndicator(position);
                    }
                }
            }
        });
        // Each indicator child is tagged with its index so that the one shared click listener
        // knows which page to scroll to.
        for (int i = 0; i < mLlIndicator.getChildCount(); i++) {
            View childAt = mLlIndicator.getChildAt(i);
            childAt.setTag(i);
            childAt.setOnClickListener(mIndicatorClickListener);
        }
    }

    /**
     * Scrolls the tapped card into place, then applies a one-second guard keyed on the tapped
     * view's id and kept in static fields of BitmapUtils, which any other code using those fields
     * shares. Example: an accepted tap at 5000 ms stores 5000; a tap on a view with the same id at
     * 5600 ms is 600 ms later and is only logged, while one at 6200 ms goes through. The check
     * compares ids, not positions, so taps on different cards count as repeats when their views
     * share an id.
     */
    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        mRvPrograms.smoothScrollToPosition(position);
        int id = view.getId();
        long currentTimeMillis = System.currentTimeMillis();
        long lastClickTime = BitmapUtils.lastClickTime;
        // ignore a repeated click on the same view within one second
        if (BitmapUtils.lastClickId == id && lastClickTime > 0L && currentTimeMillis - lastClickTime < 1000L) {
            // A repeat is logged and otherwise dropped; lastClickTime is not refreshed here, so
            // the window is always measured from the last accepted tap.
            CodeLogger.log(id, "isFastDoubleClick() called with: buttonId = [", "], diff = [1000]");
        } else {
            BitmapUtils.lastClickTime = currentTimeMillis;
            BitmapUtils.lastClickId = id;
            // position indexes mGames, which is the adapter's own data list; mCurrentGame receives
            // what ObjectCopier.copy returns for that entry, not the entry itself.
            mCurrentGame = ObjectCopier.copy(mGames.get(position));
            Logger3.log("setListenerSceneHome: " + mCurrentGame);
            startActivityByGame(mCurrentGame);
        }
    }

    /**
     * Registers the game with App.instance before checking devices, so the game is set even when
     * the check fails. When fewer devices are available than the game's minimum, a prompt is shown
     * and nothing starts; for example, 1 available against a minimum of 2 calls popupConnRoxs(1,
     * 2). Otherwise a QR-start game goes to PlaceRoxsActivity and any other game to its
     * introduceTargetActivity, which is ChooseGroupNewActivity for every entry built in initGames.
     */
    private void startActivityByGame(Game game) {
        App.instance.setGame(game, true);
        int availableRoxsCount = RoxsUtils.getAvailableRoxsCount2(App.instance.hostRoxsList);
        int minDeviceCount2 = game.getGameRequirements().getMinDeviceCount();
        if (availableRoxsCount < minDeviceCount2) {
            popupConnRoxs(availableRoxsCount, minDeviceCount2);
            return;
        }
        Class<?> intentClass;
        if (game.isQRStart()) {
            intentClass = PlaceRoxsActivity.class;
        } else {
            intentClass = game.getIntroduceTargetActivity();
        }
        Intent intent = new Intent(_mActivity, intentClass);
        startActivity(intent);
    }

    /**
     * Builds the adapter on mGames. convert fills each card from the Game's text, requirements and
     * video, and records the card's player in mVideoPlayerMap under its adapter position, so
     * playback can later be found by page.
     */
    @Override
    public void initAdapter() {
        super.initAdapter();
        mAdapterGames = new BaseQuickAdapter<Game, BaseViewHolder>(R.layout.item_create_programs, mGames) {
            @Override
            protected void convert(BaseViewHolder helper, Game item) {
                final TextView tvGameName = helper.getView(R.id.tv_game_name);
                final TextView tvShortIntroduce = helper.getView(R.id.tv_short_introduce);
                final TextView tvLongIntroduce = helper.getView(R.id.tv_long_introduce);
                final TextView tvRoxStyle = helper.getView(R.id.tv_rox_style);
                final TextView tvRoxCount = helper.getView(R.id.tv_rox_count);
                final VideoPlayerProgram videoPlayer = helper.getView(R.id.video_player);
                final GameVideo gameVideo = item.getGameVideo();
                final GameText gameText = item.getGameText();
                final int minDeviceCount = item.getGameRequirements().getMinDeviceCount();
                tvGameName.setText(item.getName());
                tvShortIntroduce.setText(gameText.getShortIntroduceText());
                tvLongIntroduce.setText(gameText.getLongIntroduceText());
                tvRoxStyle.setText(gameText.getRoxStyleText());
                final SpanTextBuilder spanBuilder = new SpanTextBuilder();
                // Builds the required-count line as the label, a space and the minimum, for
                // example the label followed by 2 for a game whose minimum is 2; bold is switched
                // on after both appends and before build is called.
                spanBuilder.append(getString(R.string.text_common_required_quantity_rox) + " ");
                spanBuilder.append(String.valueOf(minDeviceCount));
                spanBuilder.bold = true;
                spanBuilder.build();
                tvRoxCount.setText(spanBuilder.text);
                final int adapterPosition = helper.getAdapterPosition();
                videoPlayer.setThumb(gameVideo.getThumb());
                // Called on every bind, so after onVideosLoaded refreshes the adapter the player
                // receives the updated link from the shared GameVideo.
                videoPlayer.setUp(1, gameVideo.getVideoLink());
                // Overwrites any player stored earlier for this position; entries for positions
                // whose views were recycled stay in the map.
                mVideoPlayerMap.put(adapterPosition, videoPlayer);
            }
        };
    }

    /**
     * Playback is not handled here; pausing and autoplay follow onSupportInvisible and
     * onSupportVisible instead.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pauses the current page's video whenever this fragment stops being the visible one.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        tryToPause();
    }

    /**
     * Gives autoplay back to the page at mCurrentPosition when the fragment becomes visible again.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        playCurrentVideo();
    }

    @Override
    public String getPageName() {
        // Fixed page label; the dash is an en dash written as a Unicode escape.
        return "Create \u2013 Programs";
    }

    /**
     * Positions at or beyond the number of bars are ignored entirely, including the save.
     * Otherwise the position is stored under game_selected_position, which initRv reads back, and
     * only bar pos gets the current drawable. Example: with 12 bars, pos 3 highlights the fourth
     * bar and dims the other eleven, while pos 12 does nothing.
     */
    private void updateIndicator(int pos) {
        if (mIndicators.size() > pos) {
            PrefsHolder.getInstance("").saveInt(pos, "game_selected_position");
            for (int i = 0; i < mIndicators.size(); i++) {
                ImageView indicator = mIndicators.get(i);
                if (i == pos) {
                    indicator.setBackgroundResource(R.drawable.indicator_current);
                } else {
                    indicator.setBackgroundResource(R.drawable.indicator_dot);
                }
            }
        }
    }

    /**
     * Shared by every indicator bar. It only scrolls, and the scroll listener's idle branch then
     * updates mCurrentPosition, the highlight and autoplay; views without an Integer tag are
     * ignored.
     */
    private View.OnClickListener mIndicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object lScene = view.getTag();
            if (lScene instanceof Integer) {
                int pos = (int) lScene;
                mRvPrograms.smoothScrollToPosition(pos);
            }
        }
    };

    /**
     * The first argument is the available device count as startActivityByGame passes it, and both
     * numbers go into the formatted message. The single button only dismisses;
     * dismissAllowingStateLoss avoids the exception a plain dismiss throws once the state has been
     * saved.
     */
    private void popupConnRoxs(int inactive, int min) {
        final PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        final String msg2 = getString(R.string.text_some_roxs_is_not_connected, inactive, min);
        builder.setMessage2(msg2);

        final PromptDialog alertDialog = (PromptDialog) builder.create();
        alertDialog.setNegativeButton(getString(R.string.text_go_to_roxs),
                view -> alertDialog.dismissAllowingStateLoss());
        alertDialog.show(getFragmentManager());
    }

    /**
     * Returns null when no card has been bound at mCurrentPosition yet, for example before the
     * first layout; otherwise it returns the player most recently stored for that position.
     */
    @Nullable
    private VideoPlayerProgram getCurrentVideoPlayer() {
        // 获取当前视频的播放器
        for (Map.Entry<Integer, VideoPlayerProgram> entry : mVideoPlayerMap.entrySet()) {
            int key = entry.getKey();
            if (key == mCurrentPosition) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Acts only when the player's currentState equals 2: it taps startButton from code and leaves
     * the state change to the player's own click handling. Any exception from that is printed and
     * swallowed.
     */
    private void tryToPause() {
        // 退出此页面时停止播放视频
        VideoPlayerProgram videoPlayer = getCurrentVideoPlayer();
        if (videoPlayer != null) {
            try {
                if (videoPlayer.currentState == 2) {
                    videoPlayer.startButton.performClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not start playback directly: it only clears the autoplay flag on every other stored
     * player and sets it on the current one, leaving the player to act on the flag. Players are
     * compared by identity, so a player stored under several positions keeps the flag when it is
     * the current one.
     */
    private void playCurrentVideo() {
        // 进入页面时播放当前位置的视频
        VideoPlayerProgram videoPlayer = getCurrentVideoPlayer();
        if (videoPlayer != null) {
            // 设置其他视频的自动播放为false
            for (Map.Entry<Integer, VideoPlayerProgram> entry : mVideoPlayerMap.entrySet()) {
                VideoPlayerProgram value = entry.getValue();
                if (value != videoPlayer) {
                    value.setAutoPlay(false);
                }
            }
            videoPlayer.setAutoPlay(true);
        }
    }

    /**
     * Releases all videos through VideoPlayer's static call, not only the players in
     * mVideoPlayerMap; the map itself is left as it is.
     */
    @Override
    public void unRegister() {
        super.unRegister();
        VideoPlayer.releaseAllVideos();
    }
}
