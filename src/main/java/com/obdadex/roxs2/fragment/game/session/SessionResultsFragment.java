/*
 * Shows the end-of-session screen in two stages. First comes a "great" overlay with the session
 * name, time and tap count, and the session's completion audio plays over it. The overlay then
 * fades out to reveal a rating panel with three seek bars. doSkip drives both stages: its first
 * call fades the overlay, and a later call saves the scores and posts the result to the server,
 * leaving the screen when the post succeeds. The overlay can take a user-picked background and can
 * be rendered to a JPEG in the album and shared. Returning from the share chooser counts as a
 * skip. The overlay's visibility is the shared state that tells doSkip, back handling and
 * page-time tracking which stage is current.
 */
package com.obdadex.roxs2.fragment.game.session;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import app.listener.ViewClickListener;

import audio.AudioPlayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.stats.PageTimeTracker;
import app.ui.CommonUtils;
import app.util3.SpanTextBuilder;
import app.util3.TimeFormats;

import app.api.ApiUrls;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseBackFragment;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.session.SessionModel;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.UriUtils;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.bitmap.BitmapUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.PermissionUtils;
import com.hjq.permissions.XXPermissions;

import app.log.Logger3;

import com.lzy.okgo.model.Response;

import app.views.ViewHelper;

import app.callback.ConfirmAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public class SessionResultsFragment extends BaseBackFragment {
    private static final int REQUEST_CODE_TAKE_PICTURE = 101;
    private static final int REQUEST_CODE_PERMISSION = 102;
    /**
     * Request code for the share chooser; onActivityResult matches only this code and ignores the
     * result code, so both a completed and a cancelled share advance the screen.
     */
    private static final int REQUEST_CODE_SHARE = 103;

    /**
     * Filled in initData from the "session_model" argument and read directly by initView, so the
     * fragment needs the argument that newInstance supplies.
     */
    private SessionModel mSessionModel;

    private TextView mTvSessionName;
    private TextView mTvTempTime;
    private TextView mTvTempTaps;
    private TextView mTvSkip;
    private TextView mTvUsePicture;
    private TextView mTvDownloadAndShare;
    private TextView mTvSessionTitle;
    private TextView mTvSessionResult;
    private TextView mTvAssignResults;

    private SeekBar mSeekBarIntensity;
    private SeekBar mSeekBarFocus;
    private SeekBar mSeekBarOutcome;

    private ImageView mImgGreatBg;
    private ImageView mImgCover;
    private View mViewMasking;
    private ConstraintLayout mConsGreat;
    private Group mGroup;

    private AudioPlayer mMediaPlayer;
    /**
     * Non-null only while the overlay fade runs; doSkip checks it so repeated taps start no second
     * fade, onAnimationEnd clears it and unRegister cancels it.
     */
    private ViewPropertyAnimator mAnimator;

    /**
     * Path of the last rendered share image; while non-empty, generateImage shares this file again
     * instead of rendering anew, and picking a new background resets it to null so the next share
     * captures the new look.
     */
    private String mImagePath;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_session_results;
    }

    @Override
    public void initData() {
        super.initData();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one newInstance writes.
            mSessionModel = (SessionModel) bundle.getSerializable("session_model");
        }

        mMediaPlayer = new AudioPlayer();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mConsGreat = view.findViewById(R.id.cons_great);
        mImgGreatBg = view.findViewById(R.id.img_great_bg);
        mViewMasking = view.findViewById(R.id.view_masking);
        mTvSessionName = view.findViewById(R.id.tv_session_name);
        mTvTempTime = view.findViewById(R.id.tv_temp_time);
        mTvTempTaps = view.findViewById(R.id.tv_temp_taps);
        mTvSkip = view.findViewById(R.id.tv_skip);
        mTvUsePicture = view.findViewById(R.id.tv_use_picture);
        mTvDownloadAndShare = view.findViewById(R.id.tv_download_and_share);
        mGroup = view.findViewById(R.id.group);
        mImgCover = view.findViewById(R.id.img_cover);
        mTvSessionTitle = view.findViewById(R.id.tv_session_title);
        mTvSessionResult = view.findViewById(R.id.tv_session_result);
        mSeekBarIntensity = view.findViewById(R.id.seek_bar_intensity);
        mSeekBarFocus = view.findViewById(R.id.seek_bar_focus);
        mSeekBarOutcome = view.findViewById(R.id.seek_bar_outcome);
        mTvAssignResults = view.findViewById(R.id.tv_assign_results);

        // The overlay starts visible, so the screen opens in the first stage.
        mConsGreat.setVisibility(View.VISIBLE);
        // 拦截事件
        mConsGreat.setOnClickListener(v -> {
        });

        ViewHelper.applyStyle(mTvSkip);

        String time = getString(R.string.time_label);
        String sTime = TimeFormats.formatMinutesSeconds(mSessionModel.total_time);
        String taps = getString(R.string.taps_label);
        String sTaps = String.valueOf(mSessionModel.total_taps);

        // The label and value are appended as separate pieces with isBold switched on between
        // them, and build() runs before text is read; the taps line below follows the same
        // pattern.
        SpanTextBuilder timeBuilder = new SpanTextBuilder();
        timeBuilder.append(time.toUpperCase());
        timeBuilder.isBold = true;
        timeBuilder.append(" " + sTime);
        timeBuilder.build();
        mTvTempTime.setText(timeBuilder.text);

        SpanTextBuilder tapsBuilder = new SpanTextBuilder();
        tapsBuilder.append(taps.toUpperCase());
        tapsBuilder.isBold = true;
        tapsBuilder.append(" " + sTaps);
        tapsBuilder.build();
        mTvTempTaps.setText(tapsBuilder.text);

        mTvSessionName.setText(mSessionModel.title);
        CommonUtils.loadImage(_mActivity, mSessionModel.img, mImgCover);
        mTvSessionTitle.setText(mSessionModel.title);

        // The rating panel repeats time and taps in one line without uppercasing the labels,
        // switching isBold on again before the taps value.
        SpanTextBuilder resultBuilder = new SpanTextBuilder();
        resultBuilder.append(time);
        resultBuilder.isBold = true;
        resultBuilder.append(" " + sTime);
        resultBuilder.append(" " + taps);
        resultBuilder.isBold = true;
        resultBuilder.append(" " + sTaps);
        resultBuilder.build();
        mTvSessionResult.setText(resultBuilder.text);

        // 播放
        playAudio(mSessionModel.great_session_audio);
    }

    @Override
    public void setListener() {
        super.setListener();

        mTvSkip.setOnClickListener(mClickListener);
        mTvUsePicture.setOnClickListener(mClickListener);
        mTvDownloadAndShare.setOnClickListener(mClickListener);
        mTvAssignResults.setOnClickListener(mClickListener);
    }

    /**
     * Stores the model under "session_model", the key initData reads back.
     */
    public static SessionResultsFragment newInstance(SessionModel sessionModel) {
        Bundle args = new Bundle();
        args.putSerializable("session_model", sessionModel);

        SessionResultsFragment fragment = new SessionResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registering in a field initializer runs the registration while the fragment is constructed,
     * which the Activity Result API requires to happen before the fragment is started.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                onPickedMedia(uri);
            });

    public void usePicture() {
        // 选择照片
        // Launch the photo picker and let the user choose only images.
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        // The picker's answer arrives in onPickedMedia, with a null uri when the user picks
        // nothing.
        mPickMedia.launch(request);
    }

    private void nextPage() {
        // Scores are copied into the model before the next fragment is created, so the model
        // handed on carries them.
        saveScore();
        start(SessionAssignResultsFragment.newInstance(mSessionModel));
    }

    private void saveScore() {
        // SeekBar progress starts at 0, so adding 1 makes scores start at 1: progress 0 gives 1
        // and progress 4 gives 5.
        mSessionModel.scoreIntensity = mSeekBarIntensity.getProgress() + 1;
        mSessionModel.scoreFocus = mSeekBarFocus.getProgress() + 1;
        mSessionModel.scoreOutcome = mSeekBarOutcome.getProgress() + 1;
    }

    private void playAudio(String path) {
        mMediaPlayer.play(path);
    }

    private void releaseMediaPlayer() {
        mMediaPlayer.release();
    }

    @Override
    public void unRegister() {
        super.unRegister();

        // Cancels a fade still in progress and stops the audio when the fragment tears down.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        releaseMediaPlayer();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back never leaves directly: the first press fades the overlay, a later one saves, and
        // the screen closes only from the save's success callback.
        doSkip();
        return true;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The tracked page name follows the stage, so the startPage here and the finishPage in
        // onSupportInvisible use matching names.
        if (mConsGreat.getVisibility() == View.VISIBLE) {
            PageTimeTracker.getInstance().startPage("Great Workout");
        } else {
            PageTimeTracker.getInstance().startPage("Evaluate Workout");
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (mConsGreat.getVisibility() == View.VISIBLE) {
            PageTimeTracker.getInstance().finishPage("Great Workout", "Great Workout", "Great Workout");
        } else {
            PageTimeTracker.getInstance().finishPage("Evaluate Workout", "Evaluate Workout", "Evaluate Workout");
        }
    }

    private void doSkip() {
        if (mConsGreat.getVisibility() == View.VISIBLE) {
            // A fade is already running, so this tap is ignored.
            if (mAnimator != null) {
                return;
            }
            releaseMediaPlayer();

            // 800 ms linear fade to alpha 0; hiding the overlay does not trigger onSupportVisible,
            // so onAnimationEnd switches the page tracker from "Great Workout" to "Evaluate
            // Workout" itself.
            mAnimator = mConsGreat.animate()
                    .alpha(0)
                    .setDuration(800)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mAnimator = null;
                            mConsGreat.setVisibility(View.GONE);
                            mGroup.setVisibility(View.GONE);

                            PageTimeTracker.getInstance().finishPage("Great Workout", "Great Workout", "Great Workout");
                            PageTimeTracker.getInstance().startPage("Evaluate Workout");
                        }
                    });
        } else {
            // Second stage: seek bar values go into the model first, because saveResult reads the
            // scores from it.
            saveScore();
            saveResult();
        }
    }

    /**
     * Every request sends the start time, the three scores, total time and taps. Collections and
     * plans both post to saveSession with session_uid, and plans also add user_plan_id and
     * plan_details_id. Other sessions post to saveResult with session_id. isCollections is checked
     * first, so a model with both flags takes the collection branch.
     */
    private void saveResult() {
        HttpParams params = new HttpParams();
        params.put("ts", mSessionModel.startTime);
        params.put("intensity", mSessionModel.scoreIntensity);
        params.put("focus", mSessionModel.scoreFocus);
        params.put("outcome", mSessionModel.scoreOutcome);
        params.put("total_time", mSessionModel.total_time);
        params.put("taps", mSessionModel.total_taps);

        if (mSessionModel.isCollections) {
            String url = ApiUrls.saveSession;
            new PostRequest<Result>(url)
                    .params(params)
                    .params("session_uid", mSessionModel.getSessionUid())
                    .execute(new ConfirmAction<Result>(_mActivity) {
                        @Override
                        public void onSuccess(Response<Result> response) {
                            // On success the activity's back handling closes this screen.
                            _mActivity.onBackPressedSupport();
                        }
                    });
        } else if (mSessionModel.isPlan) {
            String url = ApiUrls.saveSession;
            new PostRequest<Result>(url)
                    .params(params)
                    .params("session_uid", mSessionModel.getSessionUid())
                    .params("user_plan_id", mSessionModel.user_plan_id)
                    .params("plan_details_id", mSessionModel.plan_details_id)
                    .execute(new ConfirmAction<Result>(_mActivity) {
                        @Override
                        public void onSuccess(Response<Result> response) {
                            _mActivity.onBackPressedSupport();
                        }
                    });
        } else {
            String url = ApiUrls.saveResult;
            new PostRequest<Result>(url)
                    .params(params)
                    .params("session_id", mSessionModel.getSessionId())
                    .execute(new ConfirmAction<Result>(_mActivity) {
                        @Override
                        public void onSuccess(Response<Result> response) {
                            _mActivity.onBackPressedSupport();
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the share chooser calls doSkip; with the overlay still visible, this
        // starts the fade to the rating panel.
        if (requestCode == REQUEST_CODE_SHARE) {
            doSkip();
        }
    }

    public void onPickedMedia(Uri uri) {
        if (uri != null) {
            {
                // The picked image is resolved to a file path and shown as the overlay background,
                // and the mask view is shown over it.
                String path = UriUtils.uri2File(uri).getAbsolutePath();
                CommonUtils.loadImageNoError(_mActivity, path, mImgGreatBg);
                mViewMasking.setVisibility(View.VISIBLE);
                mTvUsePicture.setText(R.string.use_new_picture);
                // Clears the cached share image so the next share renders the overlay with the new
                // background.
                mImagePath = null;
            }
        } else {
            Logger3.info("PhotoPicker, No media selected");
        }
    }

    /**
     * Event handling.
     */
    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Dispatches on the id of the tapped view; ids not listed here do nothing.
            int id = v.getId();
            if (id == R.id.tv_use_picture) {
                // 选择照片
                usePicture();
            } else if (id == R.id.tv_skip) {
                // 跳过
                doSkip();
            } else if (id == R.id.tv_download_and_share) {
                // 下载并分享
                generateImage();
            } else if (id == R.id.tv_assign_results) {
                nextPage();
            }
        }
    };

    /**
     * 生成图片.
     */
    private void generateImage() {
        // Reuses an image already saved for this background instead of writing another copy to the
        // album.
        if (!TextUtils.isEmpty(mImagePath)) {
            shareImage(mImagePath);
            return;
        }

        // Below API 29 (Android 10), writing into the shared album needs WRITE_EXTERNAL_STORAGE;
        // from 29 on the request is skipped and the image is rendered at once.
        if (Build.VERSION.SDK_INT < 29) {
            FragmentActivity activity = getActivity();
            XXPermissions request = new XXPermissions(activity);
            ArrayList permissions = request.permissions;
            // The permission is added only when absent, so the request list holds no duplicate.
            if (!PermissionUtils.containsPermission(permissions, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            request.request(new OnPermissionCallback() {
                // Denied
                @Override
                public void onDenied(List denied, boolean doNotAskAgain) {
                    // With "do not ask again" the system dialog no longer appears, so the
                    // permission settings page is opened; in both denied cases no image is
                    // produced.
                    if (doNotAskAgain) {
                        Logger3.info("Permission.WRITE_EXTERNAL_STORAGE Denied with Do not ask again");
                        XXPermissions.startPermissionActivity(_mActivity, denied);
                    } else {
                        Logger3.info("Permission.WRITE_EXTERNAL_STORAGE Denied");
                    }
                }

                // Granted
                @Override
                public void onGranted(List granted, boolean allAuthorized) {
                    // Rendering goes ahead only when every requested permission was granted.
                    if (allAuthorized) {
                        Logger3.info("Permission.WRITE_EXTERNAL_STORAGE Granted: " + granted);

                        generateImageNext();
                    } else {
                        Logger3.info("Permission.WRITE_EXTERNAL_STORAGE 部分权限未授予: " + granted);
                    }

                }
            });
        } else {
            Logger3.info("Permission.WRITE_EXTERNAL_STORAGE Not need");
            generateImageNext();
        }
    }

    private void generateImageNext() {
        // Captures the overlay as currently drawn, including any picked background and mask, and
        // saves it as a JPEG in the album; a null file means saving failed, so nothing is shared.
        File file = ImageUtils.save2Album(ImageUtils.view2Bitmap(mConsGreat), Bitmap.CompressFormat.JPEG);
        if (file != null) {
            mImagePath = file.getAbsolutePath();
            Logger3.info("生成图片的路径：" + mImagePath);
            shareImage(mImagePath);
        } else {
            Logger3.error("生成图片失败");
        }
    }

    /**
     * Draws the layout onto a new ARGB_8888 bitmap of the given width and height, then passes it
     * through BitmapUtils.scaleBitmap with those same dimensions.
     */
    private Bitmap getLayoutBitmap(ViewGroup layout, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);
        return BitmapUtils.scaleBitmap(bitmap, width, height);
    }

    private void shareImage(String filePath) {
        // An empty path leaves the share step out, and no chooser opens.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        //添加分享内容
        if (Build.VERSION.SDK_INT < 24) {
            Uri uri = Uri.fromFile(new File(filePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            String authority = _mActivity.getPackageName() + ".provider";
            SupportActivity activity = _mActivity;
            Uri fileUri = FileProvider.getUriForFile(activity, authority, new File(filePath));

            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        //创建分享的Dialog
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_results)), REQUEST_CODE_SHARE);
    }
}
