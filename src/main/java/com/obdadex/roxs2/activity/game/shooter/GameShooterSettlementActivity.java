/*
 * Shows the shooter result, a single integer passed as the "round" extra, and tells the base
 * settlement screen to replay GameShooterActivity or change players through
 * ShooterCustomSetupActivity.
 */
package com.obdadex.roxs2.activity.game.shooter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.base.App;

public class GameShooterSettlementActivity extends BaseSettlementActivity {

    private int mRound;

    public static void start(Activity activity, int round) {
        Intent intent = new Intent(activity, GameShooterSettlementActivity.class);
        intent.putExtra("round", round);
        // In a session run the settlement opens without a transition, matching the shooter screen
        // closing without one.
        if (App.instance.sessionFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        // A missing extra reads as 0, so the score then shows 0.
        if (getIntent() != null) mRound = getIntent().getIntExtra("round", 0);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TextView tvScore = (TextView) findViewById(R.id.tv_score);
        tvScore.setText(String.valueOf(mRound));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_shooter_settlement;
    }

    @Override
    public Class<? extends Activity> getPlayAgainTargetClass() {
        return GameShooterActivity.class;
    }

    @Override
    public Class<? extends Activity> getChangePlayerTargetClass() {
        return ShooterCustomSetupActivity.class;
    }
}
