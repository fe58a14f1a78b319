/*
 * Lets the user assign an athlete to each color slot of a multi-player session and reports the
 * result through EventBus. The SessionModel and a mode string arrive in the launching intent.
 * initData copies the model's color slots into mPlayers, and the adapter renders one row per slot.
 * Tapping a row's athlete label records the row and opens the inherited chooser, whose pick comes
 * back through onSelectAthlete. Save posts a SessionMultiPlayer event carrying the same model
 * whose slots were edited.
 */
package com.obdadex.roxs2.activity.game.session;

import org.greenrobot.eventbus.EventBus;
import app.recycler.RecyclerUtils;

import app.listener.ViewClickListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseChoosePlayersActivity2;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.event.SessionMultiPlayer;
import com.obdadex.roxs2.model.session.CollectionSessionMultiColors;
import com.obdadex.roxs2.model.session.SessionModel;
import com.obdadex.roxs2.view.MultiColorView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SessionIdentifyPlayersActivity extends BaseChoosePlayersActivity2 {

    public static final String INTRO_SESSION = "intro_session";
    public static final String ASSIGN_RESULT = "assign_result";

    private TextView mTvTitle;
    private RecyclerView mRvPlayers;
    private Button mBtnCancel;
    private Button mBtnSave;

    private SessionModel mSessionModel;
    private String mType;
    private int mPlayerPos;
    private List<CollectionSessionMultiColors> mPlayers;
    private BaseQuickAdapter<CollectionSessionMultiColors, BaseViewHolder> mAdapter;

    private final ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.btnCancel:
                    finish();
                    break;
                case R.id.btnSave:
                    clickSave();
                    break;
            }
        }
    };


    /**
     * Opens the screen with the model and a mode, which should be INTRO_SESSION or ASSIGN_RESULT;
     * any other mode makes Save just close without posting. The slide animation matches the one
     * played in finish().
     */
    public static void start(Activity activity, SessionModel sessionModel, String type) {
        Intent intent = new Intent(activity, SessionIdentifyPlayersActivity.class);
        intent.putExtra("session_model", sessionModel);
        intent.putExtra("type", type);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * In INTRO_SESSION mode the event is posted whatever the slots hold; in ASSIGN_RESULT mode one
     * empty slot returns early, so nothing is posted and the screen stays open.
     */
    private void clickSave() {
        if (INTRO_SESSION.equals(mType)) {
            SessionMultiPlayer sessionMultiPlayer = new SessionMultiPlayer(mSessionModel);
            EventBus.getDefault().post(sessionMultiPlayer);
        } else if (ASSIGN_RESULT.equals(mType)) {
            // every color must have an athlete before the result can be saved
            for (CollectionSessionMultiColors players : mPlayers) {
                if (players.getAthlete() == null) return;
            }
            // mPlayers holds the same slot objects as the model's players_colors, so the athletes
            // set here travel inside the posted model.
            SessionMultiPlayer sessionMultiPlayer = new SessionMultiPlayer(mSessionModel);
            EventBus.getDefault().post(sessionMultiPlayer);
        }
        finish();
    }

    private void initRv() {
        RecyclerUtils.setUp(mRvPlayers);
        mRvPlayers.setAdapter(mAdapter);
    }

    /**
     * Remembers which row was tapped so onSelectAthlete knows where to store the chosen athlete.
     */
    public void handleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.tvAthlete:
                mPlayerPos = position;
                choosePlayer();
                break;
            default:
                break;
        }
    }

    /**
     * Every exit, Cancel included, plays the slide transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Offers only athletes not yet placed in any slot, including the tapped slot's own athlete;
     * e.g. with athletes A, B and C and A already on one color, the chooser lists B and C.
     * Matching goes through equals via contains.
     */
    @Override
    public List<Athlete> getCanChooseAthlete() {
        List<Athlete> exceptAthletes = new ArrayList<>();
        for (CollectionSessionMultiColors player : mPlayers) {
            if (player.getAthlete() != null) exceptAthletes.add(player.getAthlete());
        }
        List<Athlete> list = new ArrayList<>();
        for (Athlete athlete : mAthleteData) {
            if (!exceptAthletes.contains(athlete)) {
                list.add(athlete);
            }
        }
        return list;
    }

    @Override
    public void onSelectAthlete(Athlete athlete) {
        // Writes into the row recorded by handleItemChildClick, then redraws every row.
        mPlayers.get(mPlayerPos).setAthlete(athlete);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mAdapter = new BaseQuickAdapter<CollectionSessionMultiColors, BaseViewHolder>(R.layout.item_session_player, mPlayers) {

            @Override
            protected void convert(BaseViewHolder helper, CollectionSessionMultiColors item) {
                Athlete athlete = item.getAthlete();
                if (athlete != null) {
                    helper.setText(R.id.tvAthlete, athlete.athlete);
                } else {
                    // An unassigned slot shows the player label with its 1-based row number, so
                    // row 0 reads as the label followed by 1.
                    helper.setText(R.id.tvAthlete, getString(R.string.player) + " " + (helper.getAdapterPosition() + 1));
                }
                MultiColorView colorView = helper.getView(R.id.view);
                colorView.setColors(item.getColors());
                // Registers the label as a child-click target, which setListener routes to
                // handleItemChildClick.
                helper.addOnClickListener(R.id.tvAthlete);
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
        mSessionModel = (SessionModel) getIntent().getSerializableExtra("session_model");
        mType = getIntent().getStringExtra("type");
        mPlayers = new ArrayList<>();
        // Without multi_player the list stays empty, so in ASSIGN_RESULT mode Save finds no empty
        // slot and posts straight away.
        if (mSessionModel.multi_player != null) {
            mPlayers.addAll(mSessionModel.multi_player.players_colors);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mTvTitle = findViewById(R.id.tvTitle);
        mRvPlayers = findViewById(R.id.rvPlayer);
        mBtnCancel = findViewById(R.id.btnCancel);
        mBtnSave = findViewById(R.id.btnSave);

        initRv();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_session_identify_players;
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnCancel.setOnClickListener(mClickListener);
        mBtnSave.setOnClickListener(mClickListener);
        // mAdapter must already have been built by initAdapter, otherwise this call fails with a
        // NullPointerException.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                handleItemChildClick(adapter, view, position);

            }
        });
    }
}
