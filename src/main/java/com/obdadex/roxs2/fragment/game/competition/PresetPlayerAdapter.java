/*
 * Binds each player of a preset group in CompetitionPresetOwnFragment's nested grid. Each cell
 * gets the label "Player n", where n is the adapter position plus one, and up to four color icons
 * taken from the player's color names.
 */
package com.obdadex.roxs2.fragment.game.competition;

import android.view.View;
import android.widget.ImageView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroupPlayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.util3.RoxsUtils;

public final class PresetPlayerAdapter extends BaseQuickAdapter {
    /**
     * Used only to look up the player string resource through the owning fragment.
     */
    public final CompetitionPresetOwnFragment owner;

    public PresetPlayerAdapter(CompetitionPresetOwnFragment owner, List playerList) {
        super(R.layout.item_competition_preset_player, playerList);
        this.owner = owner;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object object) {
        CompetitionParametersGroupPlayer item = (CompetitionParametersGroupPlayer) object;

        PresetPlayerAdapter adapter = this;

        // Set player name
        int playerNumber = helper.getAdapterPosition() + 1;
        String playerName = adapter.owner.getString(R.string.player) + " " + playerNumber;
        helper.setText(R.id.tv_title, playerName);

        // Setup color indicators
        List<ImageView> colorViews = new ArrayList<>();
        colorViews.add(helper.getView(R.id.ic1));
        colorViews.add(helper.getView(R.id.ic2));
        colorViews.add(helper.getView(R.id.ic3));
        colorViews.add(helper.getView(R.id.ic4));

        // Set colors from the colors list
        for (int i = 0; i < colorViews.size(); i++) {
            ImageView colorView = colorViews.get(i);

            // Icon i is shown only when the colors list has more than i entries. For example, two
            // colors show ic1 and ic2 and hide ic3 and ic4. Colors past the fourth are not shown.
            // Each color name is turned into an image resource through findCodeByName.
            if (item.getColors().size() > 0 && item.getColors().size() > i) {
                colorView.setVisibility(View.VISIBLE);
                String colorName = item.getColors().get(i);
                int colorResId = RoxsUtils.findCodeByName(colorName);
                colorView.setImageResource(colorResId);
            } else {
                colorView.setVisibility(View.GONE);
            }
        }
    }
}
