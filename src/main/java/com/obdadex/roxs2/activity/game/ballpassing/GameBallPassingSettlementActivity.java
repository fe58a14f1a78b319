/*
 * Shows the ball-passing game's round count, taken from the round extra. Play-again leads to the
 * game screen and change-player leads to the custom setup screen.
 */
package com.obdadex.roxs2.activity.game.ballpassing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.base.App;

public class GameBallPassingSettlementActivity extends BaseSettlementActivity {
    private int mRound;

    /**
     * Stores the count under the same round key that initData reads, which falls back to 0 when
     * absent; with sessionFlag set, the opening animation is suppressed.
     */
    public static void start(Activity caller, int round) {
        Intent intent = new Intent(caller, GameBallPassingSettlementActivity.class);
        intent.putExtra("round", round);
        if (App.instance.sessionFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        caller.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        if (getIntent() != null) {
            mRound = getIntent().getIntExtra("round", 0);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tvRound = findViewById(R.id.tv_round_count);
        tvRound.setText(String.valueOf(mRound));
    }

    @Override
    public Class<? extends Activity> getPlayAgainTargetClass() {
        return GameBallPassingActivity.class;
    }

    @Override
    public Class<? extends Activity> getChangePlayerTargetClass() {
        return BallPassingCustomSetupActivity.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ball_passing_settlement;
    }
}
