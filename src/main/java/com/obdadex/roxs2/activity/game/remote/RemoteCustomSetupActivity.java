/*
 * Sets up a remote-control game before play. It shows the game's groups, either as one label or as
 * a spinner, and lists each group's rocks with a position picker. It also edits the goal time and
 * brightness. doAction shows the first group and, if saved parameters exist, loads them and keeps
 * a snapshot. nextPage writes a new Remote model, sets the use type by comparing the snapshot with
 * the current values, saves each group's rox positions and opens the placement screen.
 */
package com.obdadex.roxs2.activity.game.remote;

import app.adapter.FragmentHolder;
import app.adapter.GroupViewHolder;
import app.ble.RoxsCommander;
import app.listeners.DialogButtonRouter;
import app.listeners.TertiaryViewClickRouter;
import app.recycler.RecyclerUtils;
import app.util3.RoxsUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseVolumeValueActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.remote.Remote;
import com.obdadex.roxs2.model.remote.RemoteGameGroup;
import com.obdadex.roxs2.model.remote.RemoteParameters;
import com.obdadex.roxs2.model.remote.RemoteRockItem;
import com.obdadex.roxs2.view.RemoteRockView;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.setup.SetupBrightnessView;
import com.obdadex.roxs2.view.setup.SetupGoalTimeView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class RemoteCustomSetupActivity extends BaseVolumeValueActivity {
   private FragmentHolder<RemoteGameGroup> mAdapter;
   private Button mBtnNextPage;
   private RemoteGameGroup mCurrGroup;
   private ArrayList<RemoteGameGroup> mGameGroup;
   private ImageView mImgInfoSetup;
   protected final Game mGame;
   protected final RoxsCommander mNRF24Writer;
   private RemoteParameters mOriginalParameters;
   private BaseQuickAdapter<RemoteRockItem, BaseViewHolder> mRockAdapter;
   private RecyclerView mRvRock;
   private SetupBrightnessView mSetupBrightnessView;
   private SetupGoalTimeView mSetupGoalTimeView;
   private Spinner mSpinner;
   private TextView mTvGroupName;
   private final View.OnClickListener onClickListener = new TertiaryViewClickRouter(4, this);

   public RemoteCustomSetupActivity() {
      // The command singleton and the App's current game are captured once, so this screen keeps
      // working on the game that was current when it was created.
      this.mNRF24Writer = RoxsCommander.getInstance();
      this.mGame = App.instance.game;
   }

   private void onTertiaryClicked(View view) {
      // The info icon opens the help dialog, and the next button moves on.
      int id = view.getId();
      // Other ids do nothing.
      if(id != R.id.btn_next_page) {
         if(id == R.id.img_info_setup) {
            this.popupDialog(R.string.remote_setup_help);
         }
      } else {
         this.nextPage();
      }

   }

   private static void dismissDialog(PromptDialog dialog, View view) {
      dialog.dismissAllowingStateLoss();
   }

   private void nextPage() {
      // The model is built from what the views show now, then setUseType compares the same values
      // against the loaded snapshot.
      int currentTime = this.mSetupGoalTimeView.getCurrentTime();
      String brightness = this.mSetupBrightnessView.getCurrent();
      Remote remote = new Remote(currentTime, brightness);
      this.mGame.setGameModel(remote);
      this.setUseType();
      Iterator iterator = this.mGameGroup.iterator();

      // Positions are saved for every group, not only the one on screen, before the placement
      // screen opens.
      while(iterator.hasNext()) {
         ((RemoteGameGroup)iterator.next()).saveRoxPosition();
      }

      this.startActivity(new Intent(this, PlaceRoxsActivity.class));
   }

   @Override
   public int getLayoutResId() {
      return R.layout.activity_remote_custom_setup;
   }

   public static void callDismissDialog(PromptDialog dialog, View view) {
      dismissDialog(dialog, view);
   }

   public static void callOnTertiaryClicked(RemoteCustomSetupActivity activity, View view) {
      activity.onTertiaryClicked(view);
   }

   /**
    * Static access for the spinner listener, which picks the selected group from this adapter.
    */
   public static FragmentHolder getGroupAdapter(RemoteCustomSetupActivity activity) {
      return activity.mAdapter;
   }

   private void setAdapter() {
      // The spinner gets an adapter only when there are several groups. With one group, doAction
      // shows a text label instead and keeps the spinner as laid out.
      if(this.mGameGroup.size() > 1) {
         this.mSpinner.setAdapter(this.mAdapter);
      }

      RecyclerUtils.prepare(this.mRvRock);
      this.mRvRock.setAdapter(this.mRockAdapter);
   }

   private void setViews() {
      // Defaults of 60 and "Mid"; doAction replaces them when the game has saved remote
      // parameters.
      this.mSetupGoalTimeView.setCurrentTime(60);
      this.mSetupBrightnessView.setCurrent("Mid");
      this.mSetupGoalTimeView.setDialogText(R.string.setup_goal_time_help);
      this.mSetupBrightnessView.setDialogText(R.string.setup_brightness_help);
   }

   private void showGroup(RemoteGameGroup group) {
      // mCurrGroup is the group that RemoteRockSelectListener writes rock selections into, so it
      // must change together with the listed rock items.
      this.mCurrGroup = group;
      this.mRockAdapter.setNewData(group.getRockItems());
   }

   public static RemoteGameGroup getCurrentGroup(RemoteCustomSetupActivity activity) {
      return activity.mCurrGroup;
   }

   public static void selectGroup(RemoteCustomSetupActivity activity, RemoteGameGroup group) {
      activity.showGroup(group);
   }

   private void updateUI(RemoteParameters parameters) {
      String brightness = parameters.getBrightness();
      this.mSetupGoalTimeView.setCurrentTime(parameters.time);
      this.mSetupBrightnessView.setCurrent(brightness);
   }

   @Override
   public void doAction() {
      super.doAction();
      int groupId;
      if(this.mGameGroup.size() == 1) {
         RemoteGameGroup group = (RemoteGameGroup)this.mGameGroup.get(0);
         groupId = group.groupId;
         // Group id 0 is shown with the "all groups" text; any other id is formatted into the
         // group label.
         if(groupId == 0) {
            this.mTvGroupName.setText(this.getString(R.string.all_groups));
         } else {
            this.mTvGroupName.setText(this.getString(R.string.group_with_id, new Object[]{Integer.valueOf(groupId)}));
         }

         group.setRockData(group);
      } else {
         // 4 is View.INVISIBLE and 0 is View.VISIBLE. The label keeps its space while the spinner
         // appears.
         this.mTvGroupName.setVisibility(4);
         this.mSpinner.setVisibility(0);
         Iterator iterator = this.mGameGroup.iterator();

         while(iterator.hasNext()) {
            RemoteGameGroup group = (RemoteGameGroup)iterator.next();
            group.setRockData(group);
         }
      }

      // The first group is shown initially; a later spinner selection replaces it through
      // selectGroup.
      this.showGroup((RemoteGameGroup)this.mGameGroup.get(0));
      RemoteParameters remoteParameters = this.mGame.getRemoteParameters();
      // Without saved parameters, mOriginalParameters stays null and setUseType skips its
      // comparison.
      if(remoteParameters != null) {
         this.updateUI(remoteParameters);
         // The snapshot is taken after updateUI, so it matches the loaded values and not the
         // defaults.
         this.mOriginalParameters = this.currentParameters();
      }

   }

   @Override
   public String getPageName() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.getString(App.instance.game.getName()));
      builder.append(" – Main Setup");
      return builder.toString();
   }

   @Override
   public String getPageSimpleName() {
      return "Identify";
   }

   public Object getParameters() {
      return this.currentParameters();
   }

   @Override
   public void initAdapter() {
      super.initAdapter();
      // Created with no data; showGroup fills it with the current group's rock items.
      this.mRockAdapter = new Adapter();
      // Built over mGameGroup, so initData must run before initAdapter. Each row shows its group
      // id in the group label text.
      this.mAdapter = new FragmentHolder<RemoteGameGroup>(R.layout.item_remote_group, this, this.mGameGroup) {
         @Override
         public void bind(GroupViewHolder holder, RemoteGameGroup group, int position) {
            Object[] formatArgs = new Object[]{Integer.valueOf(group.groupId)};
            holder.setText(R.id.tv_group_name, RemoteCustomSetupActivity.this.getString(R.string.group_with_id, formatArgs));
         }
      };
   }

   @Override
   public void initData() {
      super.initData();
      this.mGameGroup = (ArrayList<RemoteGameGroup>)this.mGame.getGameGroups();
   }

   @Override
   public void initView(Bundle bundle) {
      super.initView(bundle);
      this.mImgInfoSetup = (ImageView)this.findViewById(R.id.img_info_setup);
      this.mRvRock = (RecyclerView)this.findViewById(R.id.rv_rock);
      this.mTvGroupName = (TextView)this.findViewById(R.id.tv_group_name);
      this.mSetupGoalTimeView = (SetupGoalTimeView)this.findViewById(R.id.setup_goal_time_view);
      this.mSetupBrightnessView = (SetupBrightnessView)this.findViewById(R.id.setup_brightness_view);
      this.mBtnNextPage = (Button)this.findViewById(R.id.btn_next_page);
      this.mSpinner = (Spinner)this.findViewById(R.id.spinner);
      this.addBackListener(this.findViewById(R.id.img_back));
      this.setAdapter();
      this.setViews();
   }

   public void popupDialog(int messageId) {
      PromptDialog.Builder builder = new PromptDialog.Builder(this);
      // The message resource id goes into the dialog's arguments under "message_id"; the dialog
      // has only a positive OK button.
      builder.args.putInt("message_id", messageId);
      builder.setButtonColor(1);
      PromptDialog dialog = (PromptDialog)builder.build();
      String positiveText = this.getString(R.string.ok_button);
      dialog.setPositiveButton(positiveText, new DialogButtonRouter(dialog, 1));
      dialog.show(this.getSupportFragmentManager());
   }

   @Override
   public void setListener() {
      super.setListener();
      this.mImgInfoSetup.setOnClickListener(this.onClickListener);
      this.mBtnNextPage.setOnClickListener(this.onClickListener);
      this.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The item at the chosen spinner position becomes the current group and its rocks are
            // listed.
            RemoteCustomSetupActivity.selectGroup(RemoteCustomSetupActivity.this, (RemoteGameGroup)RemoteCustomSetupActivity.getGroupAdapter(RemoteCustomSetupActivity.this).getItem(position));
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }
      });
   }

   public void setUseType() {
      // The values differ only if saved parameters were loaded and the current ones no longer
      // match them as JSON.
      if(this.mOriginalParameters != null && RoxsUtils.isJsonDifferent(this.mOriginalParameters, this.currentParameters())) {
         // A game started from a video switches to "program", drops its video state and returns
         // early.
         if(this.mGame.isVideoStart()) {
            this.mGame.setUseType("program");
            this.mGame.setVideoStart(false);
            this.mGame.setVideoUid((String)null);
            return;
         }

         // A "preset" game goes through changeUseType before the plain set below. Every path
         // except the video one ends with the use type "program".
         if("preset".equals(this.mGame.getUseType())) {
            this.mGame.changeUseType("program");
         }
      }

      this.mGame.setUseType("program");
   }

   /**
    * Read fresh from the two views each time; it is used both for the snapshot and for the
    * comparison in setUseType.
    */
   public RemoteParameters currentParameters() {
      int currentTime = this.mSetupGoalTimeView.getCurrentTime();
      String brightness = this.mSetupBrightnessView.getCurrent();
      return new RemoteParameters(currentTime, brightness);
   }

   final class Adapter extends BaseQuickAdapter<RemoteRockItem, BaseViewHolder> {
      // Owning activity, reached from the rock selection listener
      final RemoteCustomSetupActivity outerActivity = RemoteCustomSetupActivity.this;

      Adapter() {
         super(R.layout.item_remote_rock);
      }

      @Override
      public void convert(BaseViewHolder holder, RemoteRockItem item) {
         holder.setText(R.id.tv_rock_name, item.getName());
         RemoteRockView rockView = (RemoteRockView)holder.getView(R.id.rock_view);
         rockView.setPosition(item.getPosition());
         // Each bind makes a new listener with this row's holder and item, so a recycled view
         // reports the item it currently shows.
         rockView.setOnSelectedListener(new RemoteRockSelectListener(this, holder, item));
      }
   }
}
