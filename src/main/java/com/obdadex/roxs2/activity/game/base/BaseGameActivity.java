/*
 * Base for game play screens: subclasses supply the rox lists, layout, startGame, nextPage and
 * readyToComplete, while this class owns quitting and the end-of-game path. Every exit funnels
 * into stopGame: the quit button, the back key, the remote-quit and session-finish events, and
 * device disconnects. Each first sets flags such as isInitiativeQuit or isGoHome. stopGame marks
 * the game over and reports usage through addGameOverEvent. It then either posts a session or
 * exercise event and finishes, or moves on to nextPage. The shared Game from App.instance supplies
 * the mode flags (copied in initData) and the create timestamp that the usage report compares
 * against.
 */
package com.obdadex.roxs2.activity.game.base;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.api.ApiUrls;
import audio.AudioPlayer;
import app.collection.CollectionUtils;
import app.log.Logger3;
import random.RandomRange;
import app.listener.ViewClickListener;
import app.units.LengthConverter;

import app.listeners.ActionClickListener;
import app.listeners.PromptActionClickListener;
import app.stats.UsersUsedUploadCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.game.session.GameSessionActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseActivity;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;
import com.obdadex.roxs2.model.datacollection.DataCollection;
import com.obdadex.roxs2.model.datacollection.UsersUsed;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.event.ExerciseStopGame;
import com.obdadex.roxs2.model.event.RemoteStartModeQuit;
import com.obdadex.roxs2.model.event.SessionDataChanged;
import com.obdadex.roxs2.model.event.SessionFinishGame;
import com.obdadex.roxs2.model.event.SessionStopGame;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.remote.RemoteGameGroup;
import com.obdadex.roxs2.model.shooter.ShooterGameGroup;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.blankj.utilcode.util.ReflectUtils;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

import org.litepal.LitePal;

public abstract class BaseGameActivity extends BaseActivity {
    /**
     * Passed as the "extra_int" extra when goHomePageFeedback opens MainActivity.
     */
    public static final int FEEDBACK = 1;
    protected Button mBtnQuitGame;
    protected List<String> mRoxs;
    protected List<HostRoxs> mHostRoxsList;
    protected boolean isGoHome; // 是否是返回主页
    protected boolean isInitiativeQuit; // 是否是主动退出
    /**
     * Gates the quit button, the back key and RemoteStartModeQuit; this class never sets it, so
     * until a subclass does, those exits are ignored.
     */
    protected boolean safeQuit;
    /**
     * Copied from mGame in initData; selects the session branch in onCreate, stopGame,
     * notifyDataChanged and popupDisconnectedDialog.
     */
    protected boolean isSessionStart;
    protected boolean isGameOver;
    protected boolean isGameStarted;
    protected AudioPlayer mAudioPlayer;

    /**
     * Read once when the activity object is built; being final, a later replacement of
     * App.instance.game is not seen here.
     */
    protected final Game mGame = App.instance.game;
    protected boolean isChallengeMode;

    // 拿到游戏组中漏接的次数
    private static Integer getMisses(GameGroup gameGroup) {
        // Calls a no-arg getMisses on the group's runtime class by reflection, so any GameGroup
        // subclass declaring it works; a group without it yields -1 instead of throwing.
        try {
            return (Integer) ReflectUtils.reflect(gameGroup).method("getMisses").get();
        } catch (ReflectUtils.ReflectException e) {
            return -1;
        }
    }

    /**
     * 游戏结束后，上报使用数据
     */
    private void addGameOverEvent(String GameFinishType) {
        // System事件  游戏结束时间
//        @formatter:off
        GameEvent gameOverEvent = LitePal
                .select("event_type", "ts")
                .where("game_id = ? and event_type=?", String.valueOf(mGame.getId()), String.valueOf(100))
                .findLast(GameEvent.class);
//        @formatter:on
        if (gameOverEvent == null) {
            // With no type-100 record for this game, nothing is saved or uploaded.
            return;
        }
        // A record whose ts predates this activity's create time, stamped in onCreate, is not
        // reported from this screen.
        if (mGame.getGameActivityOnCreateTime() > gameOverEvent.ts) {
            return;
        }

        // This event's ts is the end timestamp for both the interval below and the UsersUsed
        // record.
        GameEvent gameEndEvent = new GameEvent(101);
        gameEndEvent.save();

        long totalTime = 0L;
        List<? extends GameGroup> gameGroups = mGame.getGameGroups();
        for (GameGroup gameGroup : gameGroups) {
            // Plain groups add their statisticsTotalTime, e.g. 30000 and 45000 give 75000; each
            // group of the three listed types instead adds the gap between the end event and the
            // game-over event to the running total.
            if (!(gameGroup instanceof BallPassingGameGroup) && !(gameGroup instanceof ShooterGameGroup) && !(gameGroup instanceof RemoteGameGroup)) {
                totalTime += gameGroup.statisticsTotalTime;
            } else {
                totalTime = gameEndEvent.ts - gameOverEvent.ts + totalTime; // 此刻-游戏结束 + 投球机,对打机游戏时间总时长
            }

            // Outside session use the per-group counter is cleared once read; in session use it
            // keeps its value.
            if (!"session".equals(mGame.getUseType())) {
                gameGroup.statisticsTotalTime = 0; // 非SESSION模式,重置统计总时长
            }
        }

        UsersUsed usersUsed = new UsersUsed(mGame.getId(),
                gameOverEvent.ts, gameEndEvent.ts, GameFinishType,
                mGame.getPresetId(), mGame.getDataCollectionVideoUid(), totalTime);

        Logger3.info("gameFinishEvent() called with: GameFinishType = [" + GameFinishType + "]");
        Logger3.info("gameFinishEvent() called with: GameUseType = [" + mGame.getUseType() + "]");

        // The UsersUsed record is built in every case but only uploaded outside session use.
        if (!"session".equals(mGame.getUseType())) {
            String json = DataCollection.toJson(usersUsed);
            PostRequest request = new PostRequest<>(ApiUrls.USERS_USED_URL);
            request.upJson(json).execute(new UsersUsedUploadCallback(usersUsed));
        }
    }

    /**
     * 完成页面
     */
    public abstract void nextPage();

    /**
     * 开始游戏
     */
    public abstract void startGame();

    /**
     * 停止游戏前的事件处理
     */
    public void stopGameBefore() {
        // Subclasses that override this should call super so isGameOver is still set before the
        // usage report.
        isGameOver = true;
    }

    /**
     * 停止游戏
     */
    public void stopGame(String GameFinishType) {
        // 停止游戏前的事件处理
        stopGameBefore();

        // 游戏停止后，上报 System::GAME_END 数据
        addGameOverEvent(GameFinishType);

        // 是否是Session模式
        if (isSessionStart) {
            // The first flag is true when the stop was not initiative (a timer end rather than a
            // quit); the screen then closes.
            EventBus.getDefault().post(new SessionStopGame(!isInitiativeQuit, isGoHome));
            finish();
        } else if (isChallengeMode) {
            // Only the first group in play is recorded for a challenge; if there is none, nothing
            // is posted and the screen stays open.
            GameGroup challengeGameGroup = CollectionUtils.firstOrNull(mGame.getGameGroupsInGame());
            if (challengeGameGroup != null) {
                // add game name(站点,对打机,投球机)
                challengeGameGroup.gameModel = mGame.getGameModel();
                challengeGameGroup.level = App.instance.exerciseLevel;

                List<GameGroup> taskQueue = App.instance.taskQueue;
                taskQueue.add(challengeGameGroup);
                // The round number is the queue length after adding, e.g. two earlier results make
                // this round 3.
                int round = taskQueue.size();
                challengeGameGroup.exercise_round = round;
                challengeGameGroup.exercise_benchmark_level = App.instance.exercise.getBenchmarkLevelText();

                // -1 when the group has no reflective getMisses.
                Integer misses = getMisses(challengeGameGroup); // 漏接次数
                challengeGameGroup.exerciseAthlete = App.instance.athlete; // 运动员信息

                EventBus.getDefault().post(new ExerciseStopGame(!isInitiativeQuit, isGoHome, misses));
                finish();
            } else {
                Logger3.error("Challenge GameGroup is null");
            }
        } else {
            // A go-home stop already navigates elsewhere, so the completion page is skipped.
            if (!isGoHome) {
                nextPage();
            }
        }
    }

    /**
     * 延迟时间, 区间 "min~max" 时取随机值
     */
    public double _getDelay(String value) {
        // "min~max" draws a value between the two bounds via RandomRange.between and passes it to
        // LengthConverter.round with 1, e.g. "1.5~3"; any other form must be a plain number or
        // parseDouble throws NumberFormatException.
        String[] range = value.split("~");
        if (range.length == 2) {
            return LengthConverter.round(RandomRange.between(Double.parseDouble(range[0]), Double.parseDouble(range[1])), 1);
        }
        double delay = Double.parseDouble(value);
        // A zero delay is replaced by 0.1, so callers never get 0.
        return delay == 0.0 ? 0.1 : delay;
    }

    /**
     * 超时时间, 区间 "min~max" 时取随机值
     */
    public double _getTimeout(String value) {
        String[] range = value.split("~");
        if (range.length == 2) {
            return LengthConverter.round(RandomRange.between(Double.parseDouble(range[0]), Double.parseDouble(range[1])), 1);
        }
        double timeout = Double.parseDouble(value);
        // Same parsing as _getDelay, but zero maps to 6553.5 while other values pass through, e.g.
        // "8" yields 8.0.
        return timeout == 0.0 ? 6553.5 : timeout;
    }

    @Override
    public void register() {
        // Required for the @Subscribe handlers below to receive events.
        EventBus.getDefault().register(this);
    }

    /**
     * 游戏进入完成状态
     */
    public abstract void readyToComplete();

    @Override
    public void unRegister() {
        EventBus.getDefault().unregister(this);

        // Null if initData never ran.
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
    }

    @Override
    public int getNavigationBarColor() {
        return R.color.background;
    }

    @Override
    public abstract int getLayoutResId();

    @Override
    public void initPre() {
        // 防止游戏期间锁屏,不能控制游戏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        // Stamped before super.onCreate; addGameOverEvent ignores game-over records older than
        // this.
        if (mGame != null) {
            mGame.setGameActivityOnCreateTime(System.currentTimeMillis());
        }
        super.onCreate(saveInstanceState);

        // isSessionStart is assigned only in initData, so GameSessionActivity opens only if
        // initData has already run by this point; the zero transitions turn off the switch
        // animation.
        if (isSessionStart) {
            startActivity(new Intent(this, GameSessionActivity.class));
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mBtnQuitGame = (Button) findViewById(R.id.btn_quit_game);
    }

    @Override
    public String getPageSimpleName() {
        return "Program Play";
    }

    @Override
    public String getPageName() {
        // getName() is used as a string resource id.
        return getString(mGame.getName()) + " – Play Screen";
    }

    @Override
    public void setListener() {
        mBtnQuitGame.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Taps before safeQuit becomes true do nothing.
                if (safeQuit) {
                    isInitiativeQuit = true;
                    stopGame("user");
                }
            }
        });
    }

    @Override
    public void initData() {
        mHostRoxsList = getHostRoxs();
        mRoxs = getRoxs();
        // Mode flags are snapshotted here; stopGame, onCreate and the disconnect path read these
        // copies.
        isSessionStart = mGame.isSessionStart();
        isChallengeMode = mGame.isChallengeMode();
        mAudioPlayer = new AudioPlayer();
    }

    /**
     * 子类设置RoxList引用
     */
    public abstract List getRoxs();

    /**
     * 子类设置HostRoxList引用
     */
    public abstract List getHostRoxs();

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressedSupport() {
        // In remote start mode the back key is only logged and swallowed.
        if (App.instance.sessionFlag) {
            Logger3.warn("远程启动模式下, 禁止返回键");
        } else {
            if (!safeQuit) {
                return;
            }
            isInitiativeQuit = true;
            stopGame("user");
            // super runs only after stopGame, which in session or challenge mode has already
            // called finish.
            super.onBackPressedSupport();
        }
    }

    /**
     * 刷新数据
     */
    public void notifyDataChanged() {
        // Outside session mode this does nothing.
        if (isSessionStart) {
            EventBus.getDefault().post(new SessionDataChanged());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the close animation for every finish, including those from stopGame.
        overridePendingTransition(0, 0);
    }

    /**
     * 主页
     */
    public void goHomePage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void goHomePageFeedback() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("extra_int", FEEDBACK);
        startActivity(intent);
    }

    /**
     * 停止游戏返回主页
     */
    public static void goHomeOnDisconnect(BaseGameActivity activity, PromptDialog dialog, View v) {
        // Static entry points let a dialog callback that holds only the activity trigger the
        // private stop-and-go-home paths.
        activity.stopAndGoHome(dialog, v);
    }

    public static void goHomeFeedbackOnDisconnect(BaseGameActivity activity, PromptDialog dialog, View v) {
        activity.stopAndGoHomeFeedback(dialog, v);
    }

    private void stopAndGoHomeFeedback(PromptDialog dialog, View v) {
        // isGoHome must be set before stopGame so it skips nextPage and posts isGoHome true; the
        // dialog is dismissed last, allowing state loss because stopGame may already have finished
        // the activity.
        isGoHome = true;
        stopGame("disconnect");
        goHomePageFeedback();
        dialog.dismissAllowingStateLoss();
    }

    private void stopAndGoHome(PromptDialog dialog, View v) {
        isGoHome = true;
        stopGame("disconnect");
        goHomePage();
        dialog.dismissAllowingStateLoss();
    }

    /**
     * 处理断连
     */
    public void handleDisconnect(String roxsAddress) {
        // The address is not consulted; every disconnect gets the same handling.
        popupDisconnectedDialog();
    }

    /**
     * 弹出断连提示对话框
     */
    public void popupDisconnectedDialog() {

        // In session mode there is no dialog: it stops at once as an initiative go-home exit with
        // type "session_disconnect".
        if (isSessionStart) {
            isGoHome = true;
            isInitiativeQuit = true;
            stopGame("session_disconnect");
        } else {
            PromptDialog.Builder mDisconnectedBuilder = new PromptDialog.Builder(this);
            mDisconnectedBuilder.setTitle2(getString(R.string.roxs_disconnect));
            PromptDialog mDisconnectedDialog = (PromptDialog) mDisconnectedBuilder.create();
            // Not cancelable, so one of the two buttons must be chosen.
            mDisconnectedDialog.setCancelable(false);
            mDisconnectedDialog.setPositiveButton(getString(R.string.confirm), new PromptActionClickListener(this, 4, mDisconnectedDialog));
            mDisconnectedDialog.setNegativeButton(getString(R.string.cancel), new ActionClickListener(this, 3, mDisconnectedDialog));
            mDisconnectedDialog.show(getSupportFragmentManager());
        }
    }

    @Subscribe
    public void onRemoteStartModeQuit(RemoteStartModeQuit remoteStartModeQuit) {
        // Same safeQuit gate as the quit button.
        if (safeQuit) {
            isInitiativeQuit = true;
            stopGame("user");
        }
    }

    // 接收其他类消息
    @Subscribe
    public void onSessionFinishGame(SessionFinishGame sessionFinishGame) {
        // Unlike the remote quit, this is not gated by safeQuit.
        isInitiativeQuit = true;
        stopGame("session");
    }
}
