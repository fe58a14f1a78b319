/*
 * Shows the results screen for a finished session. start passes the SessionModel as an extra,
 * initData reads it back, and initView picks the fragment: SessionResultsFragment when
 * multi_player is null, otherwise SessionResultsBeatMeFragment.
 */
package com.obdadex.roxs2.activity.game.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.fragment.game.session.SessionResultsBeatMeFragment;
import com.obdadex.roxs2.fragment.game.session.SessionResultsFragment;
import com.obdadex.roxs2.model.session.SessionModel;

public class SessionAssignResultsActivity extends BaseContentActivity {
    private SessionModel mSessionModel;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_session_assign_results;
    }

    public static void start(Activity activity, SessionModel sessionModel) {
        Intent starter = new Intent(activity, SessionAssignResultsActivity.class);
        starter.putExtra("session_model", sessionModel);
        activity.startActivity(starter);
    }

    @Override
    public void initData() {
        super.initData();
        mSessionModel = (SessionModel) getIntent().getSerializableExtra("session_model");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (mSessionModel.multi_player == null) {
            // Each branch loads its fragment only when none of that class is found, so recreation
            // does not stack a second copy.
            if (findFragment(SessionResultsFragment.class) == null) {
                loadRootFragment(R.id.fl_container, SessionResultsFragment.newInstance(mSessionModel));
            }
        } else {
            if (findFragment(SessionResultsBeatMeFragment.class) == null) {
                loadRootFragment(R.id.fl_container, SessionResultsBeatMeFragment.newInstance(mSessionModel));
            }
        }
    }
}
