/*
 * Container activity that shows one exercise's detail fragment, keyed by the "exercise_uid" extra
 * that start() puts on the intent. initData reads the extra into exerciseUid, and initView passes
 * it to the fragment, so initData has to run before initView or the fragment gets a null uid.
 */
package com.obdadex.roxs2.fragment.tab.exercise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;

public class ExerciseDetailActivity extends BaseContentActivity {
    private String exerciseUid;

    @Override
    public void initView(Bundle savedInstanceState) {
        // An already-present fragment, for example one restored after recreation, is kept instead
        // of being added again.
        if (findFragment(ExerciseDetailFragment.class) == null) {
            loadRootFragment(R.id.container_fragment, ExerciseDetailFragment.newInstance(exerciseUid));
        }
    }

    public static void start(Activity activity, String exerciseUid) {
        Intent intent = new Intent(activity, ExerciseDetailActivity.class);
        intent.putExtra("exercise_uid", exerciseUid);
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        exerciseUid = intent.getStringExtra("exercise_uid");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_exercise_detail;
    }
}
