/*
 * Downloads every video and audio file a session needs into local folders, shows their combined
 * progress, and opens the session screen once all are present. After initData reads the model from
 * the intent, checkFile gathers deduplicated links and lists labels of empty video links in the
 * red error list. It may first time a test download before startDownload fires one request per
 * file. Each file's percent is kept in mProgressMap, and the summed value drives the bar and the
 * move to nextPage. A shared main-thread handler schedules the speed prompt and a no-progress
 * timeout, and network changes cancel or restart the requests.
 */
package com.obdadex.roxs2.activity.video;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.DownloadFileCallback;

import app.ui.CommonUtils;

import app.collection.CollectionUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.session.GameSessionActivity;
import com.obdadex.roxs2.activity.game.session.IntroSessionActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.model.session.CollectionSessionIntro;
import com.obdadex.roxs2.model.session.SessionInfo;
import com.obdadex.roxs2.model.session.SessionModel;
import com.obdadex.roxs2.model.session.SessionSubGame;
import com.obdadex.roxs2.model.session.SessionSubSet;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;

import app.units.LengthConverter;

import filename.FileNames;

import app.fileutil.FileUtilsHelper;




import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.json.JsonParser;

import app.log.Logger3;

import com.lzy.okgo.OkGo;

import okhttp3.Call;

import app.util3.AppPaths;

import app.recycler.RecyclerUtils;

import com.lzy.okgo.model.Response;

/**
 * 视频&音频下载界面
 */
public class VideoDownloadActivity extends BaseContentActivity {

    /**
     * Milliseconds without a completed file before the timeout prompt appears; each finished or
     * already present file restarts it via startCountdown.
     */
    private static final int REQUEST_TIMEOUT = 20_000;
    /**
     * Milliseconds the test download gets before showDialog cancels it and asks the user.
     */
    private static final int TEST_TIMEOUT = 7_000;
    /**
     * Progress units per file: the bar max is file count times this, so 3 files give a max of 300
     * and one finished file contributes 100.
     */
    private static final int ONE_FILE = 100;

    /**
     * The extras keys here must match the ones initData reads; SessionModel goes in as a
     * Serializable.
     */
    public static void start(Context c, SessionModel sessionModel, boolean isCollectionsPlan) {
        Intent i = new Intent(c, VideoDownloadActivity.class);
        i.putExtra("session_model", sessionModel);
        i.putExtra("extra_boolean", isCollectionsPlan);
        c.startActivity(i);
    }

    private NetworkUtils.OnNetworkStatusChangedListener mNetworkStatusChangedListener;
    private ImageView mBgImg;
    private TextView mTvCategory;
    private TextView mTvTitle;
    private ProgressBar mProgressBar;
    private TextView mTvProgressPercent;
    private TextView mTvErrorTitle;
    private RecyclerView mRvMissing;
    private SessionModel mSessionModel;
    private boolean isCollectionsPlan;
    private List<String> mVideoUrls;
    private List<String> mAudioUrls;
    /**
     * Per file name, the last reported percent from 0 to 100; it is never cleared, so a re-check
     * after reconnect reuses earlier entries and overwrites them as files report again.
     */
    private final Map<String, Integer> mProgressMap = new HashMap<>();
    /**
     * True while the speed test is undecided; whichever of test success or showDialog sees it
     * first switches it off, so the test path starts startDownload only once.
     */
    private boolean isTesting;
    /**
     * Keeps timeout prompts from stacking; it is reset only when the user chooses to keep waiting.
     */
    public boolean isShowDialog;
    private BaseQuickAdapter<String, BaseViewHolder> mAdapter;

    @Override
    public String getPageName() {
        // Reads mSessionModel, so it can only be used after initData has read the intent.
        return mSessionModel.title + " – Video Download";
    }

    @Override
    public String getPageSimpleName() {
        return "Video Download";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_download;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Created here, before initView attaches it to the RecyclerView; getVideoUrls and
        // addVideoItem fill it with labels of empty video links.
        mAdapter = new ErrorItemAdapter(R.layout.item_video_download_error);
    }

    @Override
    public void initData() {
        super.initData();
        isCollectionsPlan = getIntent().getBooleanExtra("extra_boolean", false);
        mSessionModel = (SessionModel) getIntent().getSerializableExtra("session_model");
        Logger3.info("initData: isCollectionsPlan = " + isCollectionsPlan + ", mSessionModel = " + JsonParser.instance.toJson(mSessionModel));
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mBgImg = (ImageView) findViewById(R.id.imageview);
        mTvCategory = (TextView) findViewById(R.id.tv_category);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTvProgressPercent = (TextView) findViewById(R.id.tv_progress_percent);
        mTvErrorTitle = (TextView) findViewById(R.id.tv_error_title);
        mRvMissing = (RecyclerView) findViewById(R.id.rv);
        RecyclerUtils.attach(mRvMissing);
        mRvMissing.setAdapter(mAdapter);
        setViews();
        // Hidden until addVideoItem finds an empty link and shows it again.
        mRvMissing.setVisibility(View.GONE);
    }

    private void setViews() {
        mTvTitle.setText(mSessionModel.title);
        String img = mSessionModel.loading_img;
        // Falls back to the general image when the loading image is blank.
        if (CollectionUtils.isBlank(img)) {
            img = mSessionModel.img;
        }
        Glide.with(this).load(img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mBgImg);
    }

    @Override
    public void doAction() {
        super.doAction();
        // Passing false lets checkFile run the speed test on first entry.
        checkFile(false);
    }

    private void checkFile(boolean isNetworkChanged) {
        mVideoUrls = getVideoUrls();
        mAudioUrls = getAudioUrls();
        Logger3.info("checkFile: mVideoUrls = " + mVideoUrls + ", mAudioUrls = " + mAudioUrls);
        // With nothing to download and no empty-link error, the session opens at once; when the
        // error title is shown, this shortcut is skipped so the user sees the list.
        if (mVideoUrls.size() + mAudioUrls.size() == 0 && mTvErrorTitle.getVisibility() != View.VISIBLE) {
            nextPage();

            return;
        }

        String testLink = mSessionModel.test_link;
        // The test runs only when a test link exists, some file is still absent on disk, and this
        // call is not from a reconnect; otherwise downloading begins straight away.
        if (!TextUtils.isEmpty(testLink) && !allDownloadComplete() && !isNetworkChanged) {
            testSpeed(testLink);
        } else {
            startDownload();
        }
    }

    public void nextPage() {
        // Collection plans go to the intro screen, others to the game screen; finish() then
        // removes this screen from the back stack.
        if (isCollectionsPlan) {
            IntroSessionActivity.start(this, mSessionModel);
        } else {
            GameSessionActivity.start(this, mSessionModel);
        }
        finish();
    }

    private List<String> getAudioUrls() {
        // A set drops repeated links, so a clip shared by several sub-games is fetched once.
        Set<String> audioUrlsTemp = new HashSet<>();

        // Only collection plans collect audio; other sessions return an empty list.
        if (isCollectionsPlan) {
            addItem(audioUrlsTemp, mSessionModel.start_audio);
            addItem(audioUrlsTemp, mSessionModel.great_session_audio);
            for (SessionSubGame subGame : mSessionModel.sub_games) {
                SessionInfo info = subGame.getInfo();
                if (null != info) {
                    addItem(audioUrlsTemp, info.drills_rest_audio);
                    // Sub-games without sub-sets still contribute their rest audio added above.
                    if (CollectionUtils.isEmpty(subGame.subSets)) {
                        continue;
                    }
                    for (SessionSubSet subSet : subGame.subSets) {
                        addItem(audioUrlsTemp, subSet.playing_audio);
                        addItem(audioUrlsTemp, subSet.rest_audio);
                    }
                }
            }
        }

        return new ArrayList<>(audioUrlsTemp);
    }

    private void addItem(Set<String> audioUrlsTemp, String url) {
        if (!TextUtils.isEmpty(url)) {
            audioUrlsTemp.add(url);
        }
    }

    private List<String> getVideoUrls() {
        // Clears the empty-link labels first so each re-check rebuilds the list instead of
        // appending to the old one.
        mAdapter.getData().clear();
        mAdapter.notifyDataSetChanged();
        Set<String> videoUrlsTemp = new HashSet<>();
        // Collection plans take every sub-game video plus the intro video and the intro sequence;
        // other sessions take only sub-games that are video drills.
        if (isCollectionsPlan) {
            for (SessionSubGame subGame : mSessionModel.sub_games) {
                SessionInfo info = subGame.getInfo();
                if (null != info) {
                    addVideoItem("Selected Video", videoUrlsTemp, info.video_link);
                }
            }
            addVideoItem("INTRO SCREEN Video", videoUrlsTemp, mSessionModel.intro_video);
            for (CollectionSessionIntro sequence : mSessionModel.intro_sequence) {
                addVideoItem("DRILL Video", videoUrlsTemp, sequence.video_link);
            }
        } else {
            for (SessionSubGame subGame : mSessionModel.sub_games) {
                SessionInfo info = subGame.getInfo();
                if (null != info && subGame.isVideoDrill()) {
                    addVideoItem("Selected Video", videoUrlsTemp, info.video_link);
                }
            }
        }
        return new ArrayList<>(videoUrlsTemp);
    }

    /**
     * Empty links are not downloaded; their label is listed instead, one row per empty link, so
     * two sub-games without video show two rows.
     */
    private void addVideoItem(String key, Set<String> videoUrlsTemp, String url) {
        if (!TextUtils.isEmpty(url)) {
            videoUrlsTemp.add(url);
        } else {
            mAdapter.addData(key);
            mTvErrorTitle.setVisibility(View.VISIBLE);
            mRvMissing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks only that each target file exists, not its size; used solely to decide whether the
     * speed test is worth running.
     */
    private boolean allDownloadComplete() {
        for (String url : mVideoUrls) {
            String fileName = FileNames.toFileName(url);
            String fullPath = AppPaths.getVideoDir() + File.separator + fileName;
            File file = new File(fullPath);
            if (!file.exists()) {
                return false;
            }
        }

        for (String url : mAudioUrls) {
            String fileName = FileNames.toFileName(url);
            String fullPath = AppPaths.getAudioDir() + File.separator + fileName;
            File file = new File(fullPath);
            if (!file.exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Times a throwaway download of the test link: finishing before TEST_TIMEOUT starts the real
     * download directly, otherwise the delayed showDialog cancels it and prompts.
     */
    private void testSpeed(final String testLink) {
        isTesting = true;
        final String fileName = FileNames.toFileName(testLink);
        // Deletes any earlier copy so the test really goes over the network.
        FileUtils.delete(AppPaths.getTestDir() + File.separator + fileName);
        GetRequest<File> request = new GetRequest<>(testLink);
        // The tag lets OkGo.cancelTag(this) in showDialog cancel this request along with any file
        // downloads.
        request.tag(this);
        request.execute(new DownloadFileCallback(AppPaths.getTestDir(), fileName) {

            @Override
            public void onSuccess(Response<File> response) {
                // Does nothing if showDialog has already taken over.
                if (isTesting) {
                    isTesting = false;
                    startDownload();
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                // Removes any partial test file; no download starts from here, so the delayed
                // prompt decides.
                new File(AppPaths.getTestDir(), fileName).delete();
            }
        });

        // Test download too slow: ask the user before starting the real download
        App.mainHandler.postDelayed(this::showDialog, TEST_TIMEOUT);
    }

    public void startDownload() {
        // Recomputed on every call because the link lists can change after a reconnect; for
        // example 2 videos and 1 audio give a max of 300.
        mProgressBar.setMax((mVideoUrls.size() + mAudioUrls.size()) * ONE_FILE);

        for (String videoUrl : mVideoUrls) {
            getVideoByUrl(videoUrl);
        }

        for (String audioUrl : mAudioUrls) {
            getAudioByUrl(audioUrl);
        }

        // Arms the no-progress timeout only after all requests are issued; since clearHandler
        // empties the whole handler, this also drops the pending speed prompt.
        startCountdown();
    }

    private void clearHandler() {
        // A null token removes every pending callback and message on the shared handler, including
        // both the speed prompt and the timeout.
        App.mainHandler.removeCallbacksAndMessages(null);
    }

    private final Runnable mTimeoutRunnable = this::showTimeoutDialog;

    /**
     * Restarts the 20 second window; called when downloads start, when each file completes, and
     * when the user chooses to keep waiting.
     */
    public void startCountdown() {
        clearHandler();
        App.mainHandler.postDelayed(mTimeoutRunnable, REQUEST_TIMEOUT);
    }

    public void showDialog() {
        // Cancels every request tagged with this screen before the isTesting check, so the test
        // download stops even when no prompt follows.
        OkGo.getInstance().cancelTag(this);

        if (!isTesting) {
            return;
        }
        isTesting = false;

        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(getString(R.string.t_s_t_f_f_f_start_video_download));
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setCancelable(false);

        // OK starts the real download despite the slow test; the dialog cannot be cancelled, so
        // this button is the only way on.
        dialog.setPositiveButton(getString(R.string.ok), view -> {
            dialog.dismissAllowingStateLoss();
            startDownload();
        });
        dialog.show(getSupportFragmentManager());
    }

    private void showTimeoutDialog() {
        if (isShowDialog) {
            return;
        }
        isShowDialog = true;

        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(getString(R.string.t_s_t_f_t_video_not_download));
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setCancelable(false);

        dialog.setNegativeButton(getString(R.string.cancel), (v) -> {
            dialog.dismissAllowingStateLoss();
            // Cancel leaves the screen through back().
            back();
        });

        dialog.setPositiveButton(getString(R.string.ok), view -> {
            dialog.dismissAllowingStateLoss();
            // Keep waiting: lets a later timeout prompt again and restarts the 20 second window.
            isShowDialog = false;
            startCountdown();
        });

        dialog.show(getSupportFragmentManager());
    }

    @Override
    public void register() {
        super.register();
        mNetworkStatusChangedListener = new NetworkUtils.OnNetworkStatusChangedListener() {

            @Override
            public void onDisconnected() {
                // Cancel every queued and running request of the shared client
                OkGo okGo = OkGo.getInstance();
                CommonUtils.requireNonNull(okGo.okHttpClient, "please call OkGo.getInstance().setOkHttpClient() first in application!");
                for (Call call : okGo.okHttpClient.dispatcher().queuedCalls()) {
                    call.cancel();
                }
                CommonUtils.requireNonNull(okGo.okHttpClient, "please call OkGo.getInstance().setOkHttpClient() first in application!");
                for (Call call : okGo.okHttpClient.dispatcher().runningCalls()) {
                    call.cancel();
                }
                // Indeterminate mode shows that progress is paused until the network returns.
                mProgressBar.setIndeterminate(true);
            }

            @Override
            public void onConnected(final NetworkUtils.NetworkType networkType) {
                // 网络改变重新下载
                mProgressBar.setIndeterminate(false);
                // Passing true skips the speed test and re-runs link collection and downloads;
                // files already over 1 KB count as complete without a new request.
                checkFile(true);
            }
        };
        // Paired with the unregister call in unRegister so the listener does not outlive the
        // screen.
        NetworkUtils.registerNetworkStatusChangedListener(mNetworkStatusChangedListener);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        if (mNetworkStatusChangedListener != null) {
            NetworkUtils.unregisterNetworkStatusChangedListener(mNetworkStatusChangedListener);
        }
        // Stops the timeout prompt from firing after the screen is gone.
        clearHandler();
    }

    public void getVideoByUrl(final String videoUrl) {
        final String videoName = FileNames.toFileName(videoUrl);
        String fullPath = AppPaths.getVideoDir() + File.separator + videoName;
        long fileSize = FileUtils.getFileLength(fullPath);
        // A file over 1024 bytes counts as complete and is not fetched again; smaller leftovers
        // are deleted and downloaded afresh.
        if (fileSize > 1024) {
            setProgress(videoName);
            return;
        }

        FileUtils.delete(new File(fullPath));

        // 给个新的名字，批量单独下载
        final String newName = videoName + System.currentTimeMillis();
        GetRequest<File> request = new GetRequest<>(videoUrl);
        request.tag(this);
        // The file is written under a timestamped temporary name, so a half-written file never
        // carries the final name that the size check and allDownloadComplete look for.
        request.execute(new DownloadFileCallback(AppPaths.getVideoDir(), newName) {

            @Override
            public void onProgress(Progress progress) {
                int percent = (int) (progress.fraction * 100);
                // A full 100 is reported as 99 so only a successful rename marks the file
                // complete; for example, fraction 1.0 gives 99.
                setProgress(videoName, percent == 100 ? 99 : percent);
            }

            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body;
                // After a rename the final name exists and the file counts as 100; if the rename
                // fails the file is dropped and its share reset to 0, so the bar cannot reach max
                // and the session does not open.
                boolean isRenamed = FileUtils.rename(file, videoName);
                if (isRenamed) {
                    setProgress(videoName);
                } else {
                    FileUtils.delete(file);
                    setProgress(videoName, 0);
                    Logger3.warn("onSuccess#: Video下载成功, 但重命名失败");
                }
                Logger3.info("onSuccess() called with: " + "[file] = [" + file + "]");
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                // Removes the partial temporary file and zeroes this file's share; the request is
                // not retried until the next checkFile.
                FileUtils.delete(new File(AppPaths.getVideoDir(), newName));
                setProgress(videoName, 0);
            }
        });
    }

    /**
     * Follows the same steps as getVideoByUrl, but in the audio folder.
     */
    public void getAudioByUrl(final String audioUrl) {
        final String audioName = FileNames.toFileName(audioUrl);
        String fullPath = AppPaths.getAudioDir() + File.separator + audioName;
        long fileSize = FileUtils.getFileLength(fullPath);
        if (fileSize > 1024) {
            setProgress(audioName);
            return;
        }

        FileUtils.delete(new File(fullPath));

        // 给个新的名字，批量单独下载
        final String newName = audioName + System.currentTimeMillis();
        GetRequest<File> request = new GetRequest<>(audioUrl);
        request.tag(this);
        request.execute(new DownloadFileCallback(AppPaths.getAudioDir(), newName) {

            @Override
            public void onProgress(Progress progress) {
                int percent = (int) (progress.fraction * 100);
                setProgress(audioName, percent == 100 ? 99 : percent);
            }

            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body;
                boolean isSuccess = FileUtils.rename(file, audioName);
                if (isSuccess) {
                    setProgress(audioName);
                } else {
                    FileUtils.delete(file);
                    Logger3.warn("onSuccess#: Audio下载成功, 但重命名失败");
                    setProgress(audioName, 0);
                }
                Logger3.info("onSuccess() called with: " + "[file] = [" + file + "]");
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                FileUtils.delete(new File(AppPaths.getAudioDir(), newName));
                setProgress(audioName, 0);
            }
        });
    }

    /**
     * Stores this file's percent and sums all entries, so the bar shows total units; for example,
     * one finished file (100) plus one at 40 with a max of 300 gives 140.
     */
    private void setProgress(String key, int progress) {
        Logger3.info("setProgress() called with: " + "key = [" + key + "], progress = [" + progress + "]");
        mProgressMap.put(key, progress);

        int totalProgress = 0;
        Set<Map.Entry<String, Integer>> entries = mProgressMap.entrySet();
        for (Map.Entry<String, Integer> entry : entries) {
            totalProgress += entry.getValue();
        }

        int double2TotalCount = 10;
        // The label percent comes from the same total and max through LengthConverter; the bar
        // itself receives raw units.
        double dbProgress = LengthConverter.toPercent(totalProgress, mProgressBar.getMax(), double2TotalCount);
        dbProgress = LengthConverter.roundTo(dbProgress, 100, 2);
        mProgressBar.setProgress(totalProgress);
        mTvProgressPercent.setText(dbProgress + "%");

        Logger3.info("setProgress: totalProgress = " + totalProgress + ", mProgressBar.getMax() = " + mProgressBar.getMax() + ", dbProgress = " + dbProgress);
        Logger3.debug("setProgress nextPage: " + (totalProgress == mProgressBar.getMax() && mAdapter.getData().size() == 0));
        // Opens the session only when the summed units reach the max and no video link is empty;
        // any empty link keeps the user on this screen.
        if (totalProgress == mProgressBar.getMax() && mAdapter.getData().size() == 0) {
            nextPage();
        }
    }

    /**
     * Marks a file complete and restarts the timeout, so the timeout measures time since the last
     * finished file rather than total time.
     */
    private void setProgress(String videoName) {
        setProgress(videoName, ONE_FILE);
        startCountdown();
    }
}
