/*
 * Runs the remote-control game screen. It takes the current game's Remote model and groups, lists
 * the groups as expandable rows, runs a timer, and sends buzzer or whistle volume commands to all
 * hosts. initData must run before initAdapter, because the adapter is built from the brightness
 * level and entity list that initData fills. When the game stops, stopGameBefore saves the timer
 * reading, and nextPage turns it into the elapsed time shown by the settlement screen. A result
 * for request code 1001 replaces the list and re-expands the groups that came back expanded.
 */
package com.obdadex.roxs2.activity.game.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.notifications.CallbackAdapter;
import app.settings.LevelTable;
import app.task.UiTaskRunnable;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.adapter.ExpandableRemoteAdapter;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.remote.Remote;
import com.obdadex.roxs2.model.remote.RemoteGameGroup;
import com.obdadex.roxs2.view.CountdownView;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Iterator;

public class GameRemoteActivity extends BaseRoxsActivity implements View.OnClickListener {
   /**
    * Request code checked in onActivityResult; only results for this code are applied to the list.
    */
   public static final int FULL_SCREEN_REQUEST_CODE = 1001;
   private ExpandableRemoteAdapter mAdapter;
   private ArrayList<RemoteGameGroup> mGameGroups;
   private Remote mGameModel;
   private int mLedLight;
   private ArrayList<MultiItemEntity> mMultiItemEntities = new ArrayList<MultiItemEntity>();
   private RecyclerView mRvRemote;
   private int mStopGameTime;
   private int mTime;
   private TextView mTvBuzzer;
   private CountdownView mTvCountdown;
   private TextView mTvWhistle;

   /**
    * Static bridge so code outside the class can run the private finishWithoutAnimation.
    */
   public static void callFinishWithoutAnimation(GameRemoteActivity activity) {
      activity.finishWithoutAnimation();
   }

   /**
    * Static bridge that ends the game with the "normal" reason through the private
    * stopGameNormally.
    */
   public static void callStopGameNormally(GameRemoteActivity activity) {
      activity.stopGameNormally();
   }

   /**
    * The buzzer and the whistle differ only in the value sent to every host: 81 for the buzzer and
    * 80 for the whistle.
    */
   private void buzzer() {
      this.mNRF24Writer.setAllHostsVolume(81);
   }

   /**
    * Needs mAdapter from initAdapter. Expanding every row at once shows each group's sub items as
    * soon as the list appears.
    */
   private void initRecyclerView() {
      LinearLayoutManager manager = new LinearLayoutManager(this);
      this.mRvRemote.setAdapter(this.mAdapter);
      this.mRvRemote.setLayoutManager(manager);
      this.mAdapter.expandAll();
   }

   private void stopGameNormally() {
      this.stopGame("normal");
   }

   private void whistle() {
      this.mNRF24Writer.setAllHostsVolume(80);
   }

   @Override
   public int getLayoutResId() {
      return R.layout.activity_game_remote;
   }

   @Override
   public void doAction() {
      super.doAction();
      this.safeQuit = true;
   }

   private void finishWithoutAnimation() {
      this.finish();
      // Passing 0 for both animations right after finish closes the screen with no exit
      // transition.
      this.overridePendingTransition(0, 0);
   }

   @Override
   public void initAdapter() {
      super.initAdapter();
      // mLedLight is read here, so it holds the level set in initData only if initData ran first;
      // otherwise it is 0.
      this.mAdapter = new ExpandableRemoteAdapter(this, this.mMultiItemEntities, this.mLedLight);
   }

   @Override
   public void initData() {
      super.initData();
      this.mGameModel = (Remote)this.mGame.getGameModel();
      this.mTime = this.mGameModel.time;
      this.mLedLight = LevelTable.getInstance().getLevel(this.mGameModel.brightnessCondition);
      this.mGameGroups = (ArrayList<RemoteGameGroup>)this.mGame.getGameGroups();
      // Each group is collapsed and then has setRockData called with itself before any group
      // enters the entity list.
      Iterator iterator = this.mGameGroups.iterator();

      while(iterator.hasNext()) {
         RemoteGameGroup group = (RemoteGameGroup)iterator.next();
         group.setExpanded(false);
         group.setRockData(group);
      }

      // A single group is listed as is. With several groups, the list gets one extra leading
      // entry, so three groups give four entries.
      if(this.mGameGroups.size() == 1) {
         this.mMultiItemEntities.addAll(this.mGameGroups);
      } else {
         // A group built from the one with the most sub-roxs goes in front of all groups
         int largestIndex = 0;
         int largestSize = 0;

         for(int i = 0; i < this.mGameGroups.size(); ++i) {
            int size = this.mGameGroups.get(i).subRoxsList.size();
            // The strict comparison keeps the earliest group on ties. For sizes [2, 5, 5] the
            // index is 1, and if every list is empty it stays 0.
            if(largestSize < size) {
               largestIndex = i;
               largestSize = size;
            }
         }

         // The copy constructor builds a new group object from the largest one, so the original
         // group is also listed after it.
         RemoteGameGroup largestGroup = new RemoteGameGroup(this.mGameGroups.get(largestIndex));
         this.mMultiItemEntities.add(largestGroup);
         this.mMultiItemEntities.addAll(this.mGameGroups);
      }

   }

   @Override
   public void initView(Bundle bundle) {
      super.initView(bundle);
      this.mTvWhistle = (TextView)this.findViewById(R.id.tv_whistle);
      this.mTvBuzzer = (TextView)this.findViewById(R.id.tv_buzzer);
      this.mTvCountdown = (CountdownView)this.findViewById(R.id.tv_countdown);
      this.mRvRemote = (RecyclerView)this.findViewById(R.id.rv_remote);
      this.initRecyclerView();
      this.mTvCountdown.setFormat(true);
      // A time of 0 means there is no limit. The timer keeps its default type, gets 65535 as its
      // bound and has no finish callback.
      if(this.mTime == 0) {
         this.mTvCountdown.start(-1, 65535L);
      } else {
         this.mTvCountdown.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
         this.mTvCountdown.setOnTimerFinish(new CallbackAdapter(15, this));
         this.mTvCountdown.start(-1, (long)this.mTime);
      }

   }

   @Override
   public void nextPage() {
      int time = this.mTime;
      // Without a time limit the counter counts up, otherwise it counts down
      int elapsed;
      // Example: with a 60 limit stopped at a reading of 45, elapsed is 60 - 45 = 15. With no
      // limit, the reading itself is used.
      if(time == 0) {
         elapsed = this.mStopGameTime;
      } else {
         elapsed = time - this.mStopGameTime;
      }

      GameRemoteSettlementActivity.start(this, elapsed);
      // With sessionFlag set, this screen is not finished at once and a UI task is posted instead.
      // The same flag also makes the settlement screen open without animation.
      if(App.instance.sessionFlag) {
         this.post(new UiTaskRunnable(9, this));
      } else {
         this.finish();
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // -1 is Activity.RESULT_OK. The returned "data" list replaces the current entities, so a new
      // adapter is built around it.
      if(requestCode == 1001 && resultCode == -1) {
         this.mMultiItemEntities = (ArrayList)data.getSerializableExtra("data");
         this.mAdapter = new ExpandableRemoteAdapter(this, this.mMultiItemEntities, this.mLedLight);
         this.mRvRemote.setAdapter(this.mAdapter);

         for(int i = 0; i < this.mMultiItemEntities.size(); ++i) {
            MultiItemEntity entity = this.mMultiItemEntities.get(i);
            if(entity instanceof RemoteGameGroup) {
               RemoteGameGroup group = (RemoteGameGroup)entity;
               // The flag is cleared first so that the adapter treats the group as collapsed and
               // expand(i) inserts its sub items.
               if(group.isExpanded()) {
                  group.setExpanded(false);
                  this.mAdapter.expand(i);
               }
            }
         }
      }

   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      // Taps on views other than the buzzer and whistle do nothing.
      if(id != R.id.tv_buzzer) {
         if(id == R.id.tv_whistle) {
            this.whistle();
         }
      } else {
         this.buzzer();
      }

   }

   @Override
   public void setListener() {
      super.setListener();
      this.mTvWhistle.setOnClickListener(this);
      this.mTvBuzzer.setOnClickListener(this);
   }

   @Override
   public void stopGameBefore() {
      super.stopGameBefore();
      // The reading must be taken before stop(), because nextPage derives the elapsed time from
      // it.
      this.mStopGameTime = this.mTvCountdown.getCurrentTime();
      this.mTvCountdown.stop();
   }
}
