/*
 * Shows one exercise: a web page for its uid, a video player, and a Next button. doAction fetches
 * the exercise by uid, keeps its Roxs cost in roxsNum and plays its video. Next compares the
 * available Roxs against roxsNum. It either shows a prompt with a Buy button or pushes
 * ExerciseParamsFragment for the same uid. Autoplay is switched off when the fragment turns
 * invisible and back on when it returns, and the player is released in unRegister.
 */
package com.obdadex.roxs2.fragment.tab.exercise;

import app.listener.ViewClickListener;

import app.ui.dialog.DialogClickListener;

import app.callback.ConfirmAction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.base.BaseWebFragment;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.challenge.Exercise;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.video.VideoPlayerDrill;
import com.allen.library.shape.ShapeButton;
import com.gyf.immersionbar.BarHide;
import com.lzy.okgo.OkGo;

import app.util3.RoxsUtils;

import app.api.ApiUrls;

import com.lzy.okgo.model.Response;

public class ExerciseDetailFragment extends BaseWebFragment {

    private ShapeButton mBtnNext;
    /**
     * Set only when the fragment goes invisible, so onSupportVisible turns autoplay back on just
     * after a pause.
     */
    private boolean mVideoPause;
    private VideoPlayerDrill mVideoPlayer;
    private String mExerciseUid;
    /**
     * Roxs cost from the detail response; it stays 0 until that request succeeds, so an earlier
     * tap compares against 0.
     */
    private int roxsNum;
    final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onClick(View view) {

            int viewId = view.getId();
            if (viewId == R.id.btn_next) {
                // For example, with roxsNum 3 and 2 available the prompt is shown; with 3
                // available navigation goes ahead.
                if (RoxsUtils.getAvailableRoxsCount2(App.instance.hostRoxsList) < roxsNum) {
                    PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
                    builder.setMessage2(getString(R.string.no_enough_roxs));
                    builder.setButtonColor(1);
                    PromptDialog dialog = (PromptDialog) builder.create();
                    // Not cancelable, so the prompt closes only through its button.
                    dialog.setCancelable(false);

                    dialog.setPositiveButton(getString(R.string.buy), new DialogClickListener(dialog, 2));
                    dialog.show(getFragmentManager());
                    return;
                }

                // Passes the same uid on, so the parameters screen refers to the exercise shown
                // here.
                start(ExerciseParamsFragment.newInstance(mExerciseUid), 1);
            }
        }
    };

    public static ExerciseDetailFragment newInstance(String exerciseUid) {

        Bundle args = new Bundle();
        // Same key the activity uses for its intent extra; initData reads it back.
        args.putString("exercise_uid", exerciseUid);

        ExerciseDetailFragment fragment = new ExerciseDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void setVideo(String url){
        mVideoPlayer.playUrl(0,url);
    }

    @Override
    public void back() {
        _mActivity.onBackPressedSupport();
    }

    @Override
    public void doAction() {
        super.doAction();

        // The uid is appended directly to the detail API path.
        String exerciseDetailUrl = ApiUrls.EXERCISE_DETAIL_URL + mExerciseUid;
        OkGo.<Result<Exercise>>get(exerciseDetailUrl)
                .tag(this)
                .execute(new ConfirmAction<Result<Exercise>>(_mActivity) {
                    @Override
                    public void onSuccess(Response<Result<Exercise>> response) {
                        Exercise data = response.body.data;
                        // The cost and the video both come from this one response; the video
                        // starts only after it arrives.
                        roxsNum = data.roxs_num;
                        setVideo(data.video);
                    }
                });
    }

    @Override
    public String getWebUrl() {

        // Substitutes the uid for the "[exercise_uid]" placeholder, e.g. uid "abc" fills that slot
        // in the page URL.
        return ApiUrls.EXERCISE_DETAIL_WEB_URL.replace("[exercise_uid]", mExerciseUid);
    }

    @Override
    public void initData() {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mExerciseUid = arguments.getString("exercise_uid");
        }
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // Hides the status bar so the video area can use the full height.
        mImmersionBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
    }


    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mVideoPlayer = view.findViewById(R.id.video_view);
        mBtnNext= view.findViewById(R.id.btn_next);

        // No play button is shown, so playback relies on the autoplay switching in the visibility
        // callbacks.
        mVideoPlayer.setShowPlayButton(false);
        mVideoPlayer.setBackgroundColor(Color.BLACK);
        mVideoPlayer.setSizeType(2);
        addBackListener(view.findViewById(R.id.action_bar_back));
    }

    @Override
    public void onInterceptUrl() {

    }


    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();

        // 暂停播放
        mVideoPlayer.setAutoPlay(false);
        // Records the pause so the next visible callback knows to resume.
        mVideoPause = true;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        if(mVideoPause){
            mVideoPlayer.setAutoPlay(true);
            mVideoPause = false;
        }
    }



    @Override
    public void setListener() {
        super.setListener();

        // mBtnNext is assigned in initView, so this expects initView to have run first.
        mBtnNext.setOnClickListener(onClickListener);
    }

    @Override
    public void unRegister() {
        super.unRegister();

        // Frees the player when the fragment unregisters; mVideoPlayer should not be used after
        // this.
        mVideoPlayer.release();
    }

    @Override
    public boolean enableEvaluateJavascript() {
        // Opts this page into JavaScript evaluation by the base web fragment.
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_drill_selection;
    }
}
