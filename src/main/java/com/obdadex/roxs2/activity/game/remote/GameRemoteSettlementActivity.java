/*
 * Shows the result of a remote-control game. It reads the time passed in the launch intent and
 * displays it as a lap time. It sends "play again" back to the game screen and "change player" to
 * the setup screen, first calling setRockData on each group.
 */
package com.obdadex.roxs2.activity.game.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.util3.TimeFormats;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseSettlementActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.remote.RemoteGameGroup;

import java.util.Iterator;
import java.util.List;

public class GameRemoteSettlementActivity extends BaseSettlementActivity {
   private int mCurrentTime;
   private List<RemoteGameGroup> mGameGroups;
   private TextView mTvTime;

   /**
    * Launch helper; the time is carried as the "current_time" int extra.
    */
   public static void start(Activity activity, int currentTime) {
      Intent intent = new Intent(activity, GameRemoteSettlementActivity.class);
      intent.putExtra("current_time", currentTime);
      if(App.instance.sessionFlag) {
         // Intent.FLAG_ACTIVITY_NO_ANIMATION
         intent.addFlags(65536);
      }

      activity.startActivity(intent);
   }

   @Override
   public int getLayoutResId() {
      return R.layout.activity_game_remote_settlement;
   }

   @Override
   public Class<? extends Activity> getChangePlayerTargetClass() {
      Iterator iterator = this.mGameGroups.iterator();

      while(iterator.hasNext()) {
         // Each group calls setRockData on itself again before control returns to the setup
         // screen.
         RemoteGameGroup group = (RemoteGameGroup)iterator.next();
         group.setRockData(group);
      }

      return RemoteCustomSetupActivity.class;
   }

   @Override
   public Class<? extends Activity> getPlayAgainTargetClass() {
      return GameRemoteActivity.class;
   }

   @Override
   public void initData() {
      super.initData();
      if(this.getIntent() != null) {
         // If the extra is missing, the time falls back to 0.
         this.mCurrentTime = this.getIntent().getIntExtra("current_time", 0);
      }

      this.mGameGroups = (List<RemoteGameGroup>)App.instance.game.getGameGroups();
   }

   @Override
   public void initView(Bundle bundle) {
      super.initView(bundle);
      this.mTvTime = (TextView)this.findViewById(R.id.tv_time);
      // The stored value is multiplied by 1000 before formatting, so 75 becomes 75000. The long
      // cast keeps large values from overflowing int.
      this.mTvTime.setText(TimeFormats.formatLapTime((long)this.mCurrentTime * 1000L));
   }
}
