/*
 * Shows every player of the current game's groups in one list, with a team header above each
 * group's first row, and lets the user attach an athlete to each row before confirming. initData
 * flattens the groups into mPlayers and records where each group starts, and the adapter reads
 * both. A tap on a row's name stores its position in mPlayerPos, and _onSelectAthlete writes the
 * chosen athlete back into that player. The "type" extra picks the dialog texts and what OK does:
 * either open the drill screen, or return RESULT_OK once every player has an athlete.
 */
package com.obdadex.roxs2.activity.game.competition;

import app.recycler.RecyclerUtils;
import app.listener.ViewClickListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseChoosePlayersActivity;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.view.MultiColorView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CompetitionIdentifyPlayersActivity extends BaseChoosePlayersActivity {

    /**
     * Values for the "type" extra; any other value leaves the dialog texts unset and makes OK do
     * nothing.
     */
    public static final String START_DRILL = "start_drill";
    public static final String ASSIGN_RESULT = "assign_result";

    private TextView mTvTitle;
    private TextView mTvContent;
    private RecyclerView mRvPlayers;
    private TextView mTvCancel;
    private TextView mTvOk;
    private String mType;
    /**
     * Adapter position of the row whose name was tapped last; _onSelectAthlete writes to this
     * index.
     */
    private int mPlayerPos;

    private BaseQuickAdapter<CompetitionPlayer, BaseViewHolder> mAdapter;

    private List<CompetitionPlayer> mPlayers;
    /**
     * Index in mPlayers of each group's first player, in group order; for example, groups of 2 and
     * 3 players give [0, 2].
     */
    private List<Integer> mGroupFirstPos;

    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    finish();
                    break;
                case R.id.tv_ok:
                    clickOk();
                    break;
            }
        }
    };

    /**
     * Opens the picker for a result under requestCode, sliding it in from the bottom.
     */
    public static void start(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(activity, CompetitionIdentifyPlayersActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    /**
     * Same as above but started without a request code, so a result set on OK is not delivered
     * back to the caller.
     */
    public static void start(Activity activity, String type) {
        Intent intent = new Intent(activity, CompetitionIdentifyPlayersActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    private void clickOk() {
        if (START_DRILL.equals(mType)) {
            startActivity(new Intent(this, PlaceRoxsActivity.class));
            finish();
        } else if (ASSIGN_RESULT.equals(mType)) {
            // In this mode OK is ignored while any player still has no athlete; an empty player
            // list passes the check and returns RESULT_OK at once.
            boolean isAllChoosed = true;
            for (CompetitionPlayer player : mPlayers) {
                if (player.isNoAthlete()) {
                    isAllChoosed = false;
                    break;
                }
            }
            if (isAllChoosed) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private void initRv() {
        RecyclerUtils.initLayoutManager(mRvPlayers);
        mRvPlayers.setAdapter(mAdapter);
    }

    @Override
    public List<Athlete> _getUsedAthlete() {
        // Collects the athletes already attached to players, in list order, skipping rows that
        // have none.
        List<Athlete> athletes = new ArrayList<>();
        for (CompetitionPlayer player : mPlayers) {
            if (player.isHasAthlete()) {
                athletes.add(player.getAthlete());
            }
        }
        return athletes;
    }

    @Override
    public void _onSelectAthlete(Athlete athlete) {
        // mPlayers holds the same player objects as the game's groups, so this assignment also
        // changes the groups in App.instance.game; the full refresh redraws the row's name.
        mPlayers.get(mPlayerPos).setAthlete(athlete);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(Intent data) {

    }

    @Override
    public void finish() {
        // Every close path, including cancel and the jump to the drill screen, goes through here
        // and gets the slide animation.
        super.finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_competition_identify_players;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        mAdapter = new BaseQuickAdapter<CompetitionPlayer, BaseViewHolder>(R.layout.adapter_item_identify_players, mPlayers) {
            @Override
            protected void convert(BaseViewHolder helper, CompetitionPlayer item) {

                TextView tvTeam = helper.getView(R.id.tv_team);

                // indexOf looks the row up among the group starts: row 2 with starts [0, 2] gives
                // index 1, so the header shows team 2 through team_number; rows that start no
                // group hide the header.
                int index = mGroupFirstPos.indexOf(helper.getAdapterPosition());
                if (index >= 0) {
                    tvTeam.setVisibility(View.VISIBLE);
                    tvTeam.setText(String.format(getString(R.string.team_number), index + 1));
                } else {
                    tvTeam.setVisibility(View.GONE);
                }

                helper.setText(R.id.tv_choose_player, item.getShowName(CompetitionIdentifyPlayersActivity.this));
                MultiColorView color = helper.getView(R.id.color);
                color.setColors(item.getColors());

                // Registers the name view for child clicks, which onItemChildClick handles.
                helper.addOnClickListener(R.id.tv_choose_player);
            }
        };
    }

    @Override
    public void initData() {
        super.initData();

        ArrayList<CompetitionGameGroup> groups = (ArrayList<CompetitionGameGroup>) App.instance.game.getGameGroups();
        mGroupFirstPos = new ArrayList<>();
        mPlayers = new ArrayList<>();

        // Each group's start is recorded before its players are appended; addAll keeps references
        // to the groups' own player objects, not copies.
        for (CompetitionGameGroup group : groups) {
            mGroupFirstPos.add(mPlayers.size());
            mPlayers.addAll(group.playerData);
        }

        mType = getIntent().getStringExtra("type");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mTvTitle = findViewById(R.id.tv_dialog_title);
        mTvContent = findViewById(R.id.tv_dialog_content);
        mRvPlayers = findViewById(R.id.rv_sort);

        mTvCancel = findViewById(R.id.tv_cancel);
        mTvOk = findViewById(R.id.tv_ok);

        initRv();

    
        // Relies on initData having set mType before this runs.
        if (START_DRILL.equals(mType)) {
            mTvTitle.setText(R.string.start_drill);
            mTvContent.setText(R.string.choose_player_for_competition);
        } else if (ASSIGN_RESULT.equals(mType)) {
            mTvTitle.setText(R.string.start_drill);
            mTvContent.setText(R.string.choose_player_for_assign_result);
        }


    }

    @Override
    public void nextPage() {

    }

    @Override
    public void setListener() {
        super.setListener();
        mTvCancel.setOnClickListener(mClickListener);
        mTvOk.setOnClickListener(mClickListener);
        // Uses mAdapter, so initAdapter must have built it before this call.
        mAdapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    @Override
    public void updateUI(Preset data) {

    }

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only taps on the name view start a choice; the position is saved first so the selected
        // athlete lands on this row.
        if (view.getId() == R.id.tv_choose_player) {
            mPlayerPos = position;
            _choosePlayer();
        }
    }
}
