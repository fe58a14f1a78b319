/*
 * Shows the end-of-session screen for the SessionModel passed in the arguments. A full-screen
 * celebration overlay (mConsGreat) sits over a form where the user rates intensity, focus and
 * outcome on three seek bars. initData must run before initView, because initView reads the model
 * and its multi_player part to fill either a two-athlete layout or a single-athlete layout, then
 * starts the session audio. The first skip or back fades the overlay out. Once the overlay is
 * gone, a skip or back copies the seek-bar scores into the model and posts them, as one record per
 * player or as a single record. From the overlay the user can pick a background picture, or render
 * the overlay to a JPEG in the album and share it; the page-time tracker follows whichever of the
 * two views is showing.
 */
package com.obdadex.roxs2.fragment.game.session;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import com.blankj.utilcode.util.UriUtils;
import app.stats.PageTimeTracker;

import app.listener.ViewClickListener;

import audio.AudioPlayer;

import app.views.ViewHelper;

import app.bitmap.BitmapUtils;

import app.api.ApiUrls;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.PermissionUtils;
import com.hjq.permissions.XXPermissions;

import app.log.Logger3;

import app.ui.CommonUtils;

import app.util3.SpanTextBuilder;
import app.util3.TimeFormats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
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

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseBackFragment;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.session.CollectionSessionMulti;
import com.obdadex.roxs2.model.session.CollectionSessionMultiColors;
import com.obdadex.roxs2.model.session.SessionModel;
import com.blankj.utilcode.util.ImageUtils;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;
import app.callback.ConfirmAction;

// beat me 结果页面

public class SessionResultsBeatMeFragment extends BaseBackFragment
{

    /**
     * Hidden together with the overlay when the fade-out ends.
     */
    private Group mGroup;
    private ConstraintLayout mConsGreat;
    private ImageView mImgGreatBg;
    private View mViewMasking;
    private TextView mTvSkip;
    private TextView mTvUsePicture;
    private TextView mTvDownloadAndShare;

    private Group mGroupOn;
    private Group mGroupOff;
    private TextView mTvSessionName;
    private TextView mTvSessionName2;
    private TextView mTvOtherAthleteName;
    private TextView mTvWinnerName;
    private TextView mTvTempTime;
    private TextView mTvTempTime2;
    private TextView mTvTempTaps2;
    private TextView mTvAthleteTotalTaps1;
    private TextView mTvAthleteTotalTaps2;

    private ImageView mImgCover;
    private TextView mTvSessionTitle;
    private TextView mTvSessionResult;

    private SeekBar mSeekBarIntensity;
    private SeekBar mSeekBarFocus;
    private SeekBar mSeekBarOutcome;
    private TextView mTvAssignResults;

    private static final int REQUEST_CODE_TAKE_PICTURE = 101;
    private static final int REQUEST_CODE_PERMISSION = 102;
    /**
     * Request code of the share chooser; onActivityResult matches it to run doSkip when the
     * chooser returns.
     */
    private static final int REQUEST_CODE_SHARE = 103;
    /**
     * Path of the JPEG saved from the overlay. While it is set, Download and Share shares the
     * saved file again without rendering. Picking a new picture sets it back to null so the next
     * share renders the new background.
     */
    private String mImagePath;
    /**
     * Kept so unRegister can cancel a fade that is still running.
     */
    private ViewPropertyAnimator mAnimator;
    private SessionModel mSessionModel;
    private CollectionSessionMulti mSessionMulti;
    /**
     * Created in initData and played from initView. It is released when the fade starts or when
     * the fragment unregisters.
     */
    private AudioPlayer mMediaPlayer;

    /**
     * Dispatches taps by view id to the four actions; ids not matched here do nothing.
     */
    private final ViewClickListener mClickListener = new ViewClickListener()
    {
        @Override
        public void onViewClick(View v)
        {
            int id = v.getId();
            switch (id)
            {
                case R.id.tv_skip:
                {
                    SessionResultsBeatMeFragment.this.doSkip();
                    break;
                }
                case R.id.tv_use_picture:
                {
                    SessionResultsBeatMeFragment.this.usePicture();
                    break;
                }
                case R.id.tv_download_and_share:
                {
                    SessionResultsBeatMeFragment.this.generateImage();
                    break;
                }
                case R.id.tv_assign_results:
                {
                    SessionResultsBeatMeFragment.this.nextPage();
                    break;
                }
            }
        }
    };


    // 创建一个用于选择图片的启动器
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> handleMediaPicked(uri));


    /**
     * Uses the views looked up in initView, so it must run after initView.
     */
    @Override
    public void setListener()
    {
        super.setListener();

        mTvSkip.setOnClickListener(mClickListener);

        mTvUsePicture.setOnClickListener(mClickListener);
        mTvDownloadAndShare.setOnClickListener(mClickListener);
        mTvAssignResults.setOnClickListener(mClickListener);
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_session_results_beat_me;
    }

    /**
     * Stops a fade that is still running and frees the audio player when the fragment unregisters.
     */
    @Override
    public void unRegister()
    {
        super.unRegister();
        if (mAnimator != null)
        {
            mAnimator.cancel();
        }
        releaseMediaPlayer();
    }

    /**
     * Back goes through doSkip and is consumed by returning true. The first back press fades the
     * overlay, and a later one saves and posts the scores.
     */
    @Override
    public boolean onBackPressedSupport()
    {
        doSkip();
        return true;
    }

    /**
     * initView reads both mSessionModel and mSessionMulti, so the fragment needs the
     * "session_model" argument that newInstance puts in.
     */
    @Override
    public void initData()
    {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            mSessionModel = (SessionModel) arguments.getSerializable("session_model");
            mSessionMulti = mSessionModel.multi_player;
        }
        mMediaPlayer = new AudioPlayer();
    }

    public static SessionResultsBeatMeFragment newInstance(SessionModel sessionModel)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("session_model", sessionModel);
        SessionResultsBeatMeFragment fragment = new SessionResultsBeatMeFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Looks up all views and fills in the overlay texts and the summary card, choosing the layout
     * from the multi-player flag. It ends by starting the session audio.
     */
    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
    @Override
    public void initView(View view, Bundle savedInstanceState)
    {
        super.initView(view, savedInstanceState);

        mConsGreat = view.findViewById(R.id.cl_great);
        mImgGreatBg = view.findViewById(R.id.img_great_bg);
        mViewMasking = view.findViewById(R.id.view_masking);
        mTvSkip = view.findViewById(R.id.tv_skip);
        mTvUsePicture = view.findViewById(R.id.tv_use_picture);
        mTvDownloadAndShare = view.findViewById(R.id.tv_download_and_share);
        mGroup = view.findViewById(R.id.group_simple_score);


        mTvWinnerName = view.findViewById(R.id.tv_winner_name);
        mTvOtherAthleteName = view.findViewById(R.id.tv_other_athlete_name);
        mTvSessionName = view.findViewById(R.id.tv_session_name);
        mTvTempTime = view.findViewById(R.id.tv_temp_time);

        mTvAthleteTotalTaps1 = view.findViewById(R.id.tv_athlete_total_taps1);
        mTvAthleteTotalTaps2 = view.findViewById(R.id.tv_athlete_total_taps2);

        mTvSessionName2 = view.findViewById(R.id.tv_session_name2);
        mTvTempTime2 = view.findViewById(R.id.tv_temp_time2);
        mTvTempTaps2 = view.findViewById(R.id.tv_temp_taps2);

        mGroupOn = view.findViewById(R.id.group_on);
        mGroupOff = view.findViewById(R.id.group_off);

        mImgCover = view.findViewById(R.id.img_cover);
        mTvSessionTitle = view.findViewById(R.id.tv_session_title);
        mTvSessionResult = view.findViewById(R.id.tv_session_result);
        mSeekBarIntensity = view.findViewById(R.id.seekBar_intensity);
        mSeekBarFocus = view.findViewById(R.id.seekBar_focus);
        mSeekBarOutcome = view.findViewById(R.id.seekBar_outcome);
        mTvAssignResults = view.findViewById(R.id.tv_assign_results);

        // The overlay starts visible, so the first doSkip takes the fade branch.
        mConsGreat.setVisibility(View.VISIBLE);
        // (点击空白) 不受影响
        mConsGreat.setOnClickListener(v -> { });

        ViewHelper.applyStyle(mTvSkip);

        String great_time_taken = getString(R.string.great_time_taken);
        // Both labels and values are computed once and reused by every text builder below.
        String timeTaken = TimeFormats.formatMinutesSeconds(mSessionModel.total_time);
        String great_taps = getString(R.string.great_taps);
        String ts_total_taps = String.valueOf(mSessionModel.total_taps);

        // 是否为多人课程
        if (mSessionMulti.deactivate_all)
        {
            mGroupOn.setVisibility(View.VISIBLE);
            mGroupOff.setVisibility(View.GONE);

            mTvWinnerName.setText(mSessionMulti.getWinnerName(_mActivity));
            mTvOtherAthleteName.setText(mSessionMulti.getOtherName(_mActivity));
            mTvSessionName.setText(mSessionModel.title);
            // In each builder the label is appended before isBold is set and the value is appended
            // after it. build is called before spannable is read.
            SpanTextBuilder timeBuilder = new SpanTextBuilder();
            timeBuilder.append(great_time_taken);
            timeBuilder.isBold = true;
            timeBuilder.append(" " + timeTaken);
            timeBuilder.build();
            mTvTempTime.setText(timeBuilder.spannable);
            mTvAthleteTotalTaps1.setText(mSessionMulti.getAthleteTotalTaps(0, _mActivity, great_taps));
            mTvAthleteTotalTaps2.setText(mSessionMulti.getAthleteTotalTaps(1, _mActivity, great_taps));
        }
        else
        {
            mGroupOn.setVisibility(View.GONE);
            mGroupOff.setVisibility(View.VISIBLE);

            mTvSessionName2.setText(mSessionModel.title);
            SpanTextBuilder timeBuilder = new SpanTextBuilder();
            timeBuilder.append(great_time_taken);
            timeBuilder.isBold = true;
            timeBuilder.append(" " + timeTaken);
            timeBuilder.build();
            mTvTempTime2.setText(timeBuilder.spannable);
            SpanTextBuilder tapsBuilder = new SpanTextBuilder();
            tapsBuilder.append(great_taps);
            tapsBuilder.isBold = true;
            tapsBuilder.append(" " + ts_total_taps);
            tapsBuilder.build();
            mTvTempTaps2.setText(tapsBuilder.spannable);
        }

        CommonUtils.loadImage(_mActivity, mSessionModel.img, mImgCover);
        mTvSessionTitle.setText(mSessionModel.title);
        // The summary card repeats time and taps on one line, and isBold is set again before the
        // taps part.
        SpanTextBuilder resultBuilder = new SpanTextBuilder();
        resultBuilder.append(great_time_taken);
        resultBuilder.isBold = true;
        resultBuilder.append(" " + timeTaken);
        resultBuilder.append(" " + great_taps);
        resultBuilder.isBold = true;
        resultBuilder.append(" " + ts_total_taps);
        resultBuilder.build();
        mTvSessionResult.setText(resultBuilder.spannable);
        // Starts the session audio, which doSkip and unRegister later release.
        playAudio(mSessionModel.great_session_audio);
    }

    /**
     * Two stages keyed on overlay visibility. While the overlay is visible, the audio stops and an
     * 800 ms linear fade to alpha 0 starts. After the overlay is gone, the scores are saved and
     * posted.
     */
    private void doSkip()
    {
        if (mConsGreat.getVisibility() == View.VISIBLE)
        {
            // 消失动画
            releaseMediaPlayer();
            mAnimator = mConsGreat.animate().alpha(0f).setDuration(800).setInterpolator(new LinearInterpolator());
            mAnimator.setListener(new AnimatorListenerAdapter()
            {

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The overlay only becomes GONE at the end of the fade, so a skip during those
                    // 800 ms starts another fade instead of posting. Switching it to GONE is what
                    // sends the next doSkip to the save branch.
                    mConsGreat.setVisibility(View.GONE);
                    mGroup.setVisibility(View.GONE);
                    // 计时 结束开始
                    PageTimeTracker.getInstance().finishPage("Great Workout", "Great Workout", "Great Workout");
                    PageTimeTracker.getInstance().startPage("Evaluate Workout");

                }
            });
        }
        else
        {

            // saveScore must run first, because saveResult reads the scores from the model.
            saveScore();
            saveResult();
        }
    }

    private void playAudio(String url)
    {
        mMediaPlayer.play(url);
    }

    private void releaseMediaPlayer()
    {
        mMediaPlayer.release();
    }


    /**
     * Opens the system photo picker limited to images; the result arrives in handleMediaPicked.
     */
    public void usePicture()
    {
        ActivityResultContracts.PickVisualMedia.VisualMediaType imageOnly = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(imageOnly).build();
        mPickMedia.launch(request);
    }

    /**
     * The picker returns a null uri when nothing is selected, and then only a log line is written.
     */
    public void handleMediaPicked(Uri uri)
    {
        if (uri != null)
        {
            // The uri is resolved to a file path, and that path is loaded as the overlay
            // background.
            String absolutePath = UriUtils.uri2File(uri).getAbsolutePath();
            CommonUtils.loadImageNoError(_mActivity, absolutePath, mImgGreatBg);
            mViewMasking.setVisibility(View.VISIBLE);
            mTvUsePicture.setText(R.string.use_new_picture);
            // Clears the saved render so the next Download and Share captures the new background.
            mImagePath = null;
        }
        else
        {
            Logger3.log("PhotoPicker, No media selected");
        }
    }

    /**
     * Stores the scores in the model and opens the assign-results page with the same model,
     * without posting anything here.
     */
    private void nextPage()
    {
        saveScore();

        start(SessionAssignResultsFragment.newInstance(mSessionModel));
    }

    /**
     * Seek-bar progress starts at 0, so progress 0 gives score 1 and progress 4 gives score 5.
     */
    private void saveScore()
    {
        // seekBar 进度加1
        mSessionModel.scoreIntensity = mSeekBarIntensity.getProgress() + 1;
        mSessionModel.scoreFocus = mSeekBarFocus.getProgress() + 1;
        mSessionModel.scoreOutcome = mSeekBarOutcome.getProgress() + 1;
    }

    /**
     * A multi-player session goes to the batch upload only when it belongs to a collection or a
     * plan. Every other session, multi-player or not, posts one record built below.
     */
    private void saveResult()
    {

        // 多人上传多个结果 Great Session
        if (mSessionModel.isMultiPlayer())
        {
            if (mSessionModel.isCollections || mSessionModel.isPlan)
            {
                // post 数据
                saveResultMultiPlayer();

                return;
            }
        }

        // These fields are shared by all three single-record requests.
        HttpParams params = new HttpParams();
        params.put("ts", mSessionModel.startTime);
        params.put("intensity", mSessionModel.scoreIntensity);
        params.put("focus", mSessionModel.scoreFocus);
        params.put("outcome", mSessionModel.scoreOutcome);
        params.put("total_time", mSessionModel.total_time);
        params.put("taps", mSessionModel.total_taps);

        // A collection session posts session_uid to the collection URL. A plan session adds
        // user_plan_id and plan_details_id to the same URL. Any other session posts session_id to
        // the session URL.
        if (mSessionModel.isCollections)
        {
            PostRequest<Result> request = new PostRequest<Result>(ApiUrls.sessionCollectionUrl)
                    .params(params)
                    .params("session_uid", mSessionModel.getSessionUid());
            request.execute(new ConfirmAction<Result>(_mActivity)
            {
                @Override
                public void onSuccess(Response<Result> response)
                {
                    // On success the activity's back handling leaves this page; failure handling
                    // is left to ConfirmAction.
                    _mActivity.onBackPressedSupport();
                }
            });
        }
        else if (mSessionModel.isPlan)
        {
            PostRequest<Result> request = new PostRequest<Result>(ApiUrls.sessionCollectionUrl)
                    .params(params)
                    .params("session_uid", mSessionModel.getSessionUid())
                    .params("user_plan_id", mSessionModel.user_plan_id)
                    .params("plan_details_id", mSessionModel.plan_details_id);
            request.execute(new ConfirmAction<Result>(_mActivity)
            {
                @Override
                public void onSuccess(Response<Result> response)
                {
                    _mActivity.onBackPressedSupport();
                }
            });
        }
        else
        {
            PostRequest<Result> request = new PostRequest<Result>(ApiUrls.sessionUrl)
                    .params(params)
                    .params("session_id", mSessionModel.getSessionId());
            request.execute(new ConfirmAction<Result>(_mActivity)
            {
                @Override
                public void onSuccess(Response<Result> response)
                {
                    _mActivity.onBackPressedSupport();
                }
            });
        }
    }

    // 多人上传多个结果
    private void saveResultMultiPlayer()
    {
        // Builds one JSON object for each entry in players_colors. Every object carries the same
        // session-level time and scores but the player's own taps and fictitious athlete id. With
        // two entries, multi_player_score holds two objects.
        JSONObject jsonObject = new JSONObject();
        JSONArray scoreArray = new JSONArray();
        try
        {
            for (CollectionSessionMultiColors multiColors : mSessionMulti.players_colors)
            {
                JSONObject object = new JSONObject();
                object.put("ts", mSessionModel.startTime);
                object.put("intensity", mSessionModel.scoreIntensity);
                object.put("focus", mSessionModel.scoreFocus);
                object.put("outcome", mSessionModel.scoreOutcome);
                object.put("total_time", mSessionModel.total_time);
                object.put("taps", multiColors.totalTaps);
                object.put("fictitious_athlete_id", multiColors.getFictitiousAthleteId());
                // 有可能为空
                if (multiColors.getAthlete() != null)
                {
                    // athlete_id is left out entirely when there is no athlete, while
                    // fictitious_athlete_id is always written.
                    object.put("athlete_id", multiColors.getAthlete().id);
                }

                // This method is only reached for collection or plan sessions, so one of these two
                // branches always adds session_uid.
                if (mSessionModel.isCollections)
                {
                    object.put("session_uid", mSessionModel.getSessionUid());
                }
                else if (mSessionModel.isPlan)
                {
                    object.put("session_uid", mSessionModel.getSessionUid());
                    object.put("user_plan_id", mSessionModel.user_plan_id);
                    object.put("plan_details_id", mSessionModel.plan_details_id);
                }

                scoreArray.put(object);
            }


            // The server receives the array under the single key multi_player_score.
            jsonObject.put("multi_player_score", scoreArray);
        }
        catch (JSONException e)
        {
            // The post below still runs after a JSONException and sends whatever the object holds
            // at that point.
            Logger3.logError("saveResultMultiPlayer", e);
        }

        PostRequest<Result> request = new PostRequest<Result>(ApiUrls.multiPlayerScoreUrl);
        // upJson sends the object as the JSON request body, not as form params.
        request.upJson(jsonObject).execute(new ConfirmAction<Result>(_mActivity)
        {
            @Override
            public void onSuccess(Response<Result> response)
            {
                _mActivity.onBackPressedSupport();
            }
        });
    }


    // 点击Download and Share 生成图片
    private void generateImage()
    {
        // With no saved image yet, the overlay is rendered first. With one saved, it is shared
        // again directly.
        if (TextUtils.isEmpty(mImagePath))
        {
            // Below Android 10 (Q), saving to the album needs the external-storage write
            // permission. From Q on, saving goes ahead without asking.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
                FragmentActivity activity = getActivity();
                XXPermissions permissionRequest = new XXPermissions(activity);
                ArrayList<String> permissions = permissionRequest.permissions;
                // Checked first so the permission is not added to the request list twice.
                if (!PermissionUtils.containsPermission(permissions, "android.permission.WRITE_EXTERNAL_STORAGE"))
                {
                    permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                }
                permissionRequest.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted, boolean isAll)
                    {
                        // The image is generated only when every requested permission was granted.
                        if (isAll)
                        {
                            Logger3.log("Permission.WRITE_EXTERNAL_STORAGE Granted: " + permissionsGranted);                                       //全部授予权限成功
                            generateImageNext();
                        }
                        else
                        {
                            Logger3.log("Permission.WRITE_EXTERNAL_STORAGE 部分权限未授予: " + permissionsGranted);       //部分权限未授予
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDenied, boolean isAskNever)
                    {
                        // After a denial with "do not ask again", the request dialog can no longer
                        // appear, so the settings page for the denied permissions is opened
                        // instead.
                        if (isAskNever)
                        {

                            Logger3.log("Permission.WRITE_EXTERNAL_STORAGE Denied with Do not ask again"); //权限被拒且不再提醒
                            XXPermissions.startPermissionActivity(_mActivity, permissionsDenied);
                        }
                        else
                        {
                            Logger3.log("Permission.WRITE_EXTERNAL_STORAGE Denied");    //权限被拒
                        }
                    }
                });
            }
            else
            {
                Logger3.log("Permission.WRITE_EXTERNAL_STORAGE Not need");
                generateImageNext();
            }
        }
        else
        {
            shareImage(mImagePath);
        }
    }

    /**
     * Captures mConsGreat, including any picked background and masking, saves it as a JPEG to the
     * album and shares it. If saving returns null, mImagePath stays empty and the next tap tries
     * again.
     */
    private void generateImageNext()
    {
        ViewGroup layout = mConsGreat;
        // 转成图片
        Bitmap bitmap = ImageUtils.view2Bitmap(layout);
        File imageFile = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG);
        if (imageFile != null)
        {
            mImagePath = imageFile.getAbsolutePath();
            Logger3.log("生成图片的路径：" + mImagePath);
            // 分享图片
            shareImage(mImagePath);
        }
        else
        {
            Logger3.logWarning("生成图片失败");
        }
    }

    // 获取 ViewGroup 内容转成图片
    private Bitmap getLayoutBitmap(ViewGroup viewGroup, int width, int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); //创建和实际大小一样的bitmap
        viewGroup.draw(new Canvas(bitmap));
        return BitmapUtils.resize(bitmap, width, height);
    }

    // 分享图片
    private void shareImage(String imagePath)
    {
        // An empty path ends the call before any intent is built.
        if (TextUtils.isEmpty(imagePath))
        {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        // Below Android 7 (N), a plain file URI is attached. From N on, file URIs passed to other
        // apps raise FileUriExposedException, so a FileProvider content URI with the authority
        // "package name + .provider" is used instead. getUriForFile throws if no provider with
        // that authority covers the file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        else
        {
            String packageName = _mActivity.getPackageName();
            String authority = packageName + ".provider";
            File imageFile = new File(imagePath);
            Uri imageUri = FileProvider.getUriForFile(_mActivity, authority, imageFile);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        // The chooser is started for a result so its return reaches onActivityResult under
        // REQUEST_CODE_SHARE.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.great_info_share)), REQUEST_CODE_SHARE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so a cancelled share and a completed one both run
        // doSkip. With the overlay still showing, that fades it; with it already gone, that posts
        // the scores.
        switch (requestCode)
        {
            case REQUEST_CODE_SHARE: // 跳转到分享 (点击分享, 点击取消, 分享成功)
            {
                doSkip();
                break;
            }
        }
    }

    /**
     * Starts timing whichever page is on screen. This pairs with onSupportInvisible and with the
     * switch made at the end of the fade.
     */
    @Override
    public void onSupportVisible()
    {
        super.onSupportVisible();
        // 计时 开始
        if (mConsGreat.getVisibility() == View.VISIBLE)
        {
            PageTimeTracker.getInstance().startPage("Great Workout");
        }
        else
        {
            PageTimeTracker.getInstance().startPage("Evaluate Workout");
        }

    }

    /**
     * Closes the timing of the page that was showing, again judged by overlay visibility, so every
     * start has a matching finish under the same name.
     */
    @Override
    public void onSupportInvisible()
    {
        super.onSupportInvisible();

        if (mConsGreat.getVisibility() == View.VISIBLE)
        {
            PageTimeTracker.getInstance().finishPage("Great Workout", "Great Workout", "Great Workout");
        }
        else
        {
            PageTimeTracker.getInstance().finishPage("Evaluate Workout", "Evaluate Workout", "Evaluate Workout");
        }
    }
}
