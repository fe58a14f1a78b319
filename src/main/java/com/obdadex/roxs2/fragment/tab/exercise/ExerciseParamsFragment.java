/*
 * Shows an exercise web page and turns the exercise JSON that the page puts in an intercepted URL
 * into a run of game levels. onInterceptUrl either opens the scan-to-start screen or calls
 * startExercise, which copies the levels, round count, benchmark and pass rule into fields.
 * nextLevel then builds a GameLauncher whose shared callback opens the game screen. EventBus
 * events drive the rest: a stop-game event uses up a round, may submit a promotion and move up a
 * level, or finishes the run, and scan-result and play-again events start or update the run. The
 * page's file input is served by a photo picker and a square UCrop, with the result returned
 * through a stored ValueCallback.
 */
package com.obdadex.roxs2.fragment.tab.exercise;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.FileUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.task2.TextJoins;


import app.stats.StatisticsUtil;

import app.brightness.GameLauncher;
import app.brightness.GameRegistry;



import app.util3.AppPaths;

import app.api.ApiUrls;

import app.json.JsonParser;

import app.log.Logger3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.challenge.ChallengeModeSettlementActivity;
import com.obdadex.roxs2.activity.game.challenge.ExerciseScanActivity;
import com.obdadex.roxs2.activity.game.challenge.ExerciseScanToStartPlaceRoxsActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.base.BaseWebFragment;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.challenge.Exercise;
import com.obdadex.roxs2.model.club.ClubAthlete;
import com.obdadex.roxs2.model.event.ExercisePlayAgain;
import com.obdadex.roxs2.model.event.ExerciseScanResult;
import com.obdadex.roxs2.model.event.ExerciseStopGame;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.lzy.okgo.request.PostRequest;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExerciseParamsFragment extends BaseWebFragment {

    /**
     * Values of compute_method that canNextLevel knows: "eq" needs an exact miss count, "ne"
     * accepts any count up to mComputeValue, and any other method never passes.
     */
    public static final String COMPUTE_METHOD_EQ = "eq";
    public static final String COMPUTE_METHOD_NE = "ne";
    private String mExerciseUid;
    private List<Exercise.ExerciseLevel> mLevels;
    /**
     * Zero-based index into mLevels, clamped to the last index by validateCurrentLevel.
     */
    private int mCurrentLevel;
    /**
     * Zero-based level at which a pass counts as a promotion and is submitted to the server.
     */
    private int mBenchmarkLevel;
    private Exercise.Athlete mAthlete;
    /**
     * Rounds left; an exercise value of 0 means unlimited and is stored as Integer.MAX_VALUE, and
     * each normal game end takes one off.
     */
    private int mRound;
    private String mComputeMethod;
    private int mComputeValue;
    private Exercise mExercise;
    private Exercise mPrevExercise;
    /**
     * When true, the launch callback opens PlaceRoxsActivity once and clears the flag; otherwise
     * it resets statistics and opens the game activity directly.
     */
    private boolean firstLevel;
    private Game mGame;
    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is started.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::handlePickedPhoto);
    /**
     * Pending WebView file-chooser callback; it must be answered once, with URIs or null, and then
     * cleared.
     */
    private ValueCallback<Uri[]> mValueCallback;
    /**
     * Set once a game screen has been launched; it picks updateExercise over startExercise on a
     * scan and lets a confirmed error dialog finish the run.
     */
    private boolean exerciseStarted = false;
    private final GameLauncher.LaunchCallback onPrepareRoxListener = new GameLauncher.LaunchCallback() {
        @Override
        public void onSuccess() {
            mGame.setChallengeMode(true);
            Exercise prevExercise = mPrevExercise;
            Logger3.init();
            Logger3.logger.log(4, prevExercise);
            App.instance.setGame(mGame, false);
            if (firstLevel) {
                startActivity(new Intent(_mActivity, PlaceRoxsActivity.class));
                firstLevel = false;
            } else {
                StatisticsUtil.reset();
                startActivity(new Intent(_mActivity, mGame.getGameActivity()));
            }
            exerciseStarted = true;
        }

        @Override
        public void onError(int code, String msg) {
            // Confirming this dialog finishes the exercise only if a game had already been
            // launched.
            popupDialog(msg);
        }
    };

    public static ExerciseParamsFragment newInstance(String exerciseUid) {

        // The uid is read back from these arguments in initData.
        Bundle args = new Bundle();
        args.putString("exercise_uid", exerciseUid);

        ExerciseParamsFragment fragment = new ExerciseParamsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_web_tab;
    }

    @Override
    public String getWebUrl() {
        // mExerciseUid comes from the arguments and is later overwritten by startExercise with the
        // parsed exercise's uid.
        return ApiUrls.EXERCISE_WEB_URL.replace("[exercise_uid]", mExerciseUid);
    }

    @Override
    public boolean enableEvaluateJavascript() {
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mExerciseUid = arguments.getString("exercise_uid");
        }
        // Drops queued tasks and the exercise left in the shared App state by an earlier run
        // before this page loads.
        App.instance.taskQueue.clear();
        App.instance.exercise = null;
        App.instance.paused = false;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A freshly created ARGB_8888 bitmap is fully transparent, so video elements show
                // a blank 1x1 poster.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Any chooser callback still pending is answered with null first, so none is left
                // unanswered when a new one is stored.
                resetWebSelectImageCallBack();
                mValueCallback = filePathCallback;
                selectImage();
                // Returning true tells the WebView that this client will deliver the result
                // through filePathCallback.
                return true;
            }
        });
    }

    @Override
    public void onInterceptUrl() {
        String exerciseJson = getQueryString("exercise");
        if (!TextUtils.isEmpty(exerciseJson)) {
            Exercise exercise = (Exercise) JsonParser.instance.fromJson(Exercise.class, exerciseJson);
            if (exercise != null) {
                mExercise = exercise;
                App.instance.taskQueue.clear();
                // Scan-to-start: the run only begins when an ExerciseScanResult arrives, and
                // paused makes each later stop event open ExerciseScanActivity instead of
                // launching the next level.
                if (exercise._scan_to_start) {
                    startActivity(new Intent(_mActivity, ExerciseScanToStartPlaceRoxsActivity.class));
                    App.instance.paused = true;
                } else {
                    startExercise(exercise, true);
                }
                // Stored on both paths so the shared App state holds the exercise being played.
                App.instance.exercise = exercise;
            } else {
                Logger3.warn("onInterceptUrl: exercise is null");
            }
        } else {
            Logger3.warn("onInterceptUrl: exerciseJson is empty");
        }
    }

    /**
     * mLevels is set before the validators because both read its size. firstLevel controls whether
     * PlaceRoxsActivity is shown before the game.
     */
    private void startExercise(Exercise prevExercise, boolean isFirstLevel) {
        //重置exercise是否开始标识
        exerciseStarted = false;
        mPrevExercise = prevExercise;
        firstLevel = isFirstLevel;
        mExerciseUid = prevExercise.uid;
        mLevels = prevExercise.levels;
        //设置当前关卡（从0开始）
        mCurrentLevel = prevExercise._level - 1;
        validateCurrentLevel();
        mBenchmarkLevel = prevExercise._benchmark_level;
        validateBenchmarkLevel();
        mAthlete = prevExercise._athlete;
        mRound = prevExercise._round;
        //0代表不限回合，则0变为最大值
        if (mRound == 0) {
            mRound = Integer.MAX_VALUE;
        }
        mComputeMethod = prevExercise.compute_method;
        mComputeValue = prevExercise.value;
        // The fields above are already set when the list is empty, but no game is launched and
        // App.instance is left untouched.
        if (mLevels == null || mLevels.isEmpty()) {
            Logger3.warn("startExercise: levels is null or empty ");
            return;
        }
        nextLevel(mCurrentLevel);
        App.instance.athlete = mAthlete;
        App.instance.newSession = true;
        //清除之前的任务序列
        App.instance.taskQueue.clear();
    }

    /**
     * Like startExercise, but keeps the uid, level list, pass rule and the firstLevel and
     * exerciseStarted flags, and leaves newSession and taskQueue alone; used when a scan arrives
     * during a running exercise.
     */
    private void updateExercise(Exercise prevExercise) {
        mPrevExercise = prevExercise;
        //设置当前关卡（从0开始）
        mCurrentLevel = prevExercise._level - 1;
        validateCurrentLevel();
        mBenchmarkLevel = prevExercise._benchmark_level;
        validateBenchmarkLevel();
        mAthlete = prevExercise._athlete;
        mRound = prevExercise._round;
        //0代表不限回合，则0变为最大值
        if (mRound == 0) {
            mRound = Integer.MAX_VALUE;
        }
        nextLevel(mCurrentLevel);
        App.instance.athlete = mAthlete;
    }

    private void validateBenchmarkLevel() {
        // Only the upper bound is clamped, to the last index.
        if (mBenchmarkLevel >= mLevels.size()) {
            mBenchmarkLevel = mLevels.size() - 1;
        }
    }

    private void validateCurrentLevel() {
        if (mCurrentLevel >= mLevels.size()) {
            mCurrentLevel = mLevels.size() - 1;
        }
    }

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the UCrop screen started in cropImage: the cropped file's URI is handed to the
        // page and the callback cleared.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                if (mValueCallback != null) {
                    mValueCallback.onReceiveValue(new Uri[]{resultUri});
                    mValueCallback = null;
                }
            } else {
                resetWebSelectImageCallBack();
                Logger3.warn("Crop image resultUri is null");
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            resetWebSelectImageCallBack();
            final Throwable cropError = UCrop.getError(data);
            Logger3.error("cropError: ", cropError);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            resetWebSelectImageCallBack();
        }
    }

    private boolean hasNextLevel() {
        // With unlimited rounds mRound starts at Integer.MAX_VALUE, so this stays true for any
        // real run.
        boolean hasNext = mRound > 0;
        if (!hasNext) {
            Logger3.warn("hasNextLevel: no round");
        }
        return hasNext;
    }

    private boolean isPromotion(int misses) {
        // A pass counts as a promotion only when the level being played is exactly the benchmark
        // level.
        return mBenchmarkLevel == mCurrentLevel && canNextLevel(misses);
    }

    /**
     * 根据失误数和计算方式判断是否可以进入下一关
     */
    private boolean canNextLevel(int misses) {
        // Example: with value 2 and 1 miss, "eq" fails and "ne" passes.
        if (COMPUTE_METHOD_EQ.equals(mComputeMethod)) {
            return misses == mComputeValue;
        } else if (COMPUTE_METHOD_NE.equals(mComputeMethod)) {
            return misses <= mComputeValue;
        }
        return false;
    }

    /**
     * Takes a zero-based index; App.instance.exerciseLevel gets the one-based number. An unknown
     * game id is reported and nothing is launched.
     */
    private void nextLevel(int currentLevelIndex) {
        Exercise.ExerciseLevel level = mLevels.get(currentLevelIndex);
        int gameId = level.game_id;
        mGame = GameRegistry.findGame(gameId);
        if (mGame == null) {
            GameRegistry.reportMissingGame(_mActivity, gameId);
            return;
        }
        App.instance.exerciseLevel = currentLevelIndex + 1;
        GameLauncher gameLauncher = new GameLauncher(_mActivity, mGame, level);
        // The listener is attached before start so the launch result reaches onPrepareRoxListener.
        gameLauncher.listener = onPrepareRoxListener;
        gameLauncher.start();
        gameLauncher.release();
    }

    /**
     * 完成运动序列
     */
    private void finishExercise() {
        App.instance.newSession = false;
        startActivity(new Intent(_mActivity, ChallengeModeSettlementActivity.class));
        exerciseStarted = false;
    }

    /**
     * Sends mCurrentLevel + 1, the one-based number of the level just passed, and also stores it
     * in idToLevel under the athlete id, where onExerciseScanResult reads it back.
     */
    private void submitLevel() {
        int nextLevel = mCurrentLevel + 1;
        Map<String, Object> params = new HashMap<>();
        // Athletes of type "athlete" are sent as club athletes; every other type goes as
        // athlete_id.
        if ("athlete".equals(mAthlete.type)) {
            params.put("club_athlete_id", mAthlete.id);
        } else {
            params.put("athlete_id", mAthlete.id);
        }
        App.instance.idToLevel.put(String.valueOf(mAthlete.id), nextLevel);
        params.put("level", String.valueOf(nextLevel));
        params.put("ts", System.currentTimeMillis());
        String url = ApiUrls.EXERCISE_LEVEL_URL.replace("{exercise_uid}", mExerciseUid);
        ((PostRequest<String>) new PostRequest<String>(url)
                .upJson(new JSONObject(params)))
                .execute(new LevelSubmitCallback());
    }

    @Subscribe
    public void onExercisePlayAgain(ExercisePlayAgain exercisePlayAgain) {
        // Restarts at the one-based level where the run stopped; when no rounds are left it starts
        // one level higher, so index 1 gives _level 3, which startExercise clamps to the last
        // level.
        if (mPrevExercise != null) {
            mPrevExercise._level = mCurrentLevel + 1;
            if (mRound == 0) {
                mPrevExercise._level = mCurrentLevel + 2;
            }
            //1. ready状态设为true
            App.instance.ready = true;
            // The scan-to-start flag is read from the exercise parsed from the page, while
            // mPrevExercise is what gets replayed.
            if (mExercise._scan_to_start) {
                //2. 跳转扫描导入Roxs页
                startActivity(new Intent(_mActivity, ExerciseScanToStartPlaceRoxsActivity.class));
                App.instance.exercise = mPrevExercise;
                //清除之前的序列
                App.instance.taskQueue.clear();
            } else {
                startExercise(mPrevExercise, true);
            }
        }
    }

    @Subscribe
    public void onExerciseScanResult(ExerciseScanResult exerciseScanResult) {
        // The stored level is the one-based level last submitted for this athlete, so it is used
        // directly as the zero-based benchmark; for example, a stored 2 with 5 levels gives _level
        // 3 (index 2) and benchmark 2, and a stored 5 gives _level 5.
        Athlete athlete = exerciseScanResult.athlete;
        String athleteId = String.valueOf(athlete.id);
        Integer level = App.instance.idToLevel.get(athleteId);
        if (level != null) {
            //需要与运动序列级别数量对比
            mExercise._level = Math.min(level + 1, mExercise.levels.size());
            //基准关卡
            mExercise._benchmark_level = level;
            // A round count of 0 becomes unlimited in startExercise and updateExercise.
            mExercise._round = 0;
            App app = App.instance;
            ClubAthlete clubAthlete = null;
            // Linear search by id; if nothing matches, null is passed to the Exercise.Athlete
            // constructor.
            for (ClubAthlete item: app.clubAthletes) {
                if (item.id.intValue() == athlete.id) {
                    clubAthlete = item;
                    break;
                }
            }
            mExercise._athlete = new Exercise.Athlete(clubAthlete);
            // During a run the settings are swapped in place; otherwise the run starts with
            // firstLevel false, so PlaceRoxsActivity is skipped.
            if (exerciseStarted) {
                updateExercise(mExercise);
            } else {
                startExercise(mExercise, false);
            }
        } else {
            Logger3.warn("[unexpected] athleteId: " + athleteId + " level is null");
        }
    }

    @Subscribe
    public void onExerciseStopGame(ExerciseStopGame exerciseStopGame) {
        // Athlete data is uploaded for every stop, before the outcome is checked.
        StatisticsUtil.uploadAthleteData(isSuccess -> Logger3.debug("uploadGameEvent isSuccess: " + isSuccess));
        // An abnormal end finishes the run without using up a round.
        if (!exerciseStopGame.isNormalEnd) {
            finishExercise();
            return;
        }
        // The order matters: the round is used up first, promotion is judged on the level just
        // played, the round check can end the run, and only then does the level advance. Example:
        // benchmark 1, level 1, "eq" 0, no misses: level 2 is submitted, the benchmark becomes 2
        // and the next game is index 2.
        mRound--;
        int misses = exerciseStopGame.misses;
        if (isPromotion(misses)) {
            submitLevel();
            mBenchmarkLevel++;
            validateBenchmarkLevel();
            // Written back so a play-again run keeps the raised benchmark.
            mPrevExercise._benchmark_level = mBenchmarkLevel;
        }

        if (!hasNextLevel()) {
            finishExercise();
            return;
        }

        // A failed level is played again at the same index.
        if (canNextLevel(misses)) {
            mCurrentLevel++;
            validateCurrentLevel();
        }
        // In scan-to-start mode the next athlete scans before the next level is launched.
        if (App.instance.paused) {
            //跳转扫描
            startActivity(new Intent(_mActivity, ExerciseScanActivity.class));
        } else {
            nextLevel(mCurrentLevel);
        }
    }

    private void popupDialog(String message) {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage2(message);
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.build();
        // Not cancelable, so only the confirm button closes it; showAllowingStateLoss lets it
        // appear even after the fragment's state has been saved.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.confirm), view -> onPromptConfirmed(dialog, view));
        dialog.showAllowingStateLoss(getFragmentManager());
    }

    public void onPromptConfirmed(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
        if (exerciseStarted) {
            finishExercise();
        }
    }

    private void selectImage() {
        // Include only one mediaType in the request
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        mPickMedia.launch(request);
    }

    public void handlePickedPhoto(Uri uri) {
        // A null uri means the picker closed without a choice, so the page callback is released
        // with null.
        if (uri != null) {
            cropImage(uri);
        } else {
            resetWebSelectImageCallBack();
            Logger3.info("PhotoPicker, No media selected");
        }
    }

    private void cropImage(Uri srcUri) {
        UCrop.Options options = new UCrop.Options();
        // The crop is square, capped at 500 by 500 pixels.
        options.withAspectRatio(1, 1);
        options.withMaxResultSize(500, 500);
        options.setHideBottomControls(true);
        options.setStatusBarColor(ContextCompat.getColor(_mActivity, R.color.black));
        // 裁剪后图片保存在文件
        String fileName = FileUtils.getFileNameNoExtension(srcUri.getLastPathSegment());
        Uri destinationUri = Uri.fromFile(new File(AppPaths.getTempDir(), TextJoins.newBuilder(fileName, "_")
                .append(System.currentTimeMillis())
                .append(".jpg")
                .toString()));
        // Started with this fragment, so the result comes back to onActivityResult above.
        UCrop.of(srcUri, destinationUri).withOptions(options).start(_mActivity, this);
    }

    private void resetWebSelectImageCallBack() {
        if (mValueCallback != null) {
            // A null value tells the WebView that no file was chosen; clearing the field stops a
            // second answer.
            mValueCallback.onReceiveValue(null);
            mValueCallback = null;
        }
    }

}
