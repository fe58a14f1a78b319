/*
 * Plays timed rounds through GameRun and drives the settlement screen's assign and preset actions,
 * then checks what the backend's Store recorded. resultOf finds the result detail fragment on the
 * settlement, find searches nested fragment managers, and coach looks up the account's User for
 * store queries. Assign flows move between screens with run.follow and run.open, and every test
 * ends with run.stop().
 */
package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsHolder;

import backend.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.activity.game.competition.CompetitionIdentifyPlayersActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.model.club.AssignResultsInfo;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** From a game's settlement: its result assigned to an athlete, to all rounds, a competition's to each player; its setup saved as a preset. */
@RunWith(RobolectricTestRunner.class)
public class AssignResultsTest {
    /**
     * Searches only the top-level fragments of the settlement and fails with an AssertionError
     * naming the screen instead of returning null.
     */
    private static BaseResultDetailFragment resultOf(Activity settlement) {
        for (Fragment fragment : ((FragmentActivity) settlement).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseResultDetailFragment) {
                return (BaseResultDetailFragment) fragment;
            }
        }
        throw new AssertionError("no result detail on " + settlement);
    }

    /**
     * Depth-first: each fragment is checked, then its children, before the next sibling. Only an
     * added fragment matches, but the children of any fragment are searched. Returns null when
     * nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The coach's account as the backend holds it. */
    private static Store.User coach(GameRun run) {
        // The credentials match the account the tests add athletes to.
        return run.backend.store.login("coach@example.com", "secret1");
    }

    @Test
    public void resultAssignedToANewAthleteIsHeldByTheBackend() throws Exception {
        GameRun run = new GameRun(49);
        // Two timed rounds; afterwards run.screen is the settlement screen.
        run.playTimedRounds(49, 2);
        // Calls the fragment's assign action directly rather than through a view click.
        resultOf(run.screen).assignResults();
        assertTrue(run.follow() instanceof AssignResultsActivity);
        // For a non-competition game the identify-players step stays hidden.
        assertEquals(View.GONE, run.screen.findViewById(R.id.tv_identify_players).getVisibility()); // a competition's step only
        run.click("tv_add_athletes");
        // the add form takes the athlete picker's place
        assertEquals(View.GONE, run.screen.findViewById(R.id.tv_club_athletes).getVisibility());
        assertEquals(View.VISIBLE, run.screen.findViewById(R.id.et_first_name).getVisibility());
        ((TextView) run.screen.findViewById(R.id.et_first_name)).setText("Ann");
        run.click("btn_save");

        // Saving is asynchronous, so the test polls the store. A positive athlete_id shows that
        // the athlete typed into the form was created and its id used.
        assertTrue(run.until(() -> !run.backend.store.records("results").isEmpty()));
        JsonObject result = run.backend.store.records("results").get(0);
        assertTrue(result.get("athlete_id").getAsInt() > 0);
        assertEquals(0, result.get("group_id").getAsInt());
        assertEquals("other_athlete", result.get("athlete_type").getAsString());
        run.stop();
    }

    @Test
    public void discardingTheAddFormSavesToTheAthletePicked() throws Exception {
        GameRun run = new GameRun(49);
        // With two athletes stored, the picker shows the first by default, so list item 1 is the
        // second one.
        run.backend.store.addAthlete(coach(run), "Ann", "", "", "");
        int ben = run.backend.store.addAthlete(coach(run), "Ben", "", "", "");
        run.playTimedRounds(49, 2);
        resultOf(run.screen).assignResults();
        Activity assign = run.follow();
        // Waiting for the default name confirms the athlete list has loaded before the form is
        // toggled.
        assertTrue(run.until(() -> "Ann".contentEquals(((TextView) assign.findViewById(R.id.tv_club_athletes)).getText())));
        run.click("tv_add_athletes");
        // Discarding the form brings the picker back, and the save then uses the picked athlete
        // rather than creating a new one.
        run.click("btn_discard");
        assertEquals(View.VISIBLE, assign.findViewById(R.id.tv_club_athletes).getVisibility());
        run.click("tv_club_athletes");
        run.idle(100);
        // clickOnItem(1) picks the second athlete, whose id the result must carry.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        run.click("btn_save");

        assertTrue(run.until(() -> !run.backend.store.records("results").isEmpty()));
        assertEquals(ben, run.backend.store.records("results").get(0).get("athlete_id").getAsInt());
        run.stop();
    }

    @Test
    public void aClubCoachWithoutAnActiveLicenceAssignsAnAthleteToAllRounds() throws Exception {
        GameRun run = new GameRun(49);
        run.backend.store.addAthlete(coach(run), "Ann", "", "", "");
        int ben = run.backend.store.addAthlete(coach(run), "Ben", "", "", "");
        // a club coach's login, with the licence the backend hands out (never ACTIVE)
        PrefsHolder.get("").prefs.edit().putString("club_role_info", "{\"custom_role\":\"club_coach\",\"club_id\":3}")
                .putString("club_license", Store.CLUB_LICENSE).commit();
        run.playTimedRounds(49, 2);
        resultOf(run.screen).assignResults();
        Activity assign = run.follow();

        // the club's team, class and kids tabs stay hidden: only the user's own athletes, read from the backend
        for (int tab : new int[]{R.id.rb_team, R.id.rb_class, R.id.rb_kids}) {
            assertEquals(View.GONE, assign.findViewById(tab).getVisibility());
        }
        // With the club tabs hidden, the player tab is the one selected.
        assertTrue(((RadioButton) assign.findViewById(R.id.rb_player)).isChecked());
        assertTrue(run.until(() -> "Ann".contentEquals(((TextView) assign.findViewById(R.id.tv_club_athletes)).getText())));
        run.click("tv_club_athletes");
        run.idle(100);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Ben", ((TextView) assign.findViewById(R.id.tv_club_athletes)).getText().toString());

        ((CheckBox) assign.findViewById(R.id.cb_assign_all)).setChecked(true);
        run.click("btn_save");
        assertTrue(run.until(() -> !run.backend.store.records("results").isEmpty()));
        JsonObject result = run.backend.store.records("results").get(0);
        assertEquals(ben, result.get("athlete_id").getAsInt());
        assertEquals(1, result.get("assign_type").getAsInt());
        assertFalse(result.has("round_ts"));
        // every round of the group now names Ben
        assertTrue(run.until(() -> App.instance.athleteCache.containsKey(0)));
        for (int round = 0; round < 2; round++) {
            assertEquals(ben, ((AssignResultsInfo) App.instance.athleteCache.get(0).get(round)).getAthlete_id());
        }
        run.stop();
    }

    @Test
    public void theSettlementSavesTheGamesSetupAsAPreset() throws Exception {
        GameRun run = new GameRun(49);
        run.playTimedRounds(49, 2);
        // The dialog is a fragment that may sit in a child manager, so find searches the whole
        // tree.
        resultOf(run.screen).getView().findViewById(R.id.imgb_save_presets).performClick();
        run.idle(100);
        View dialog = find(((FragmentActivity) run.screen).getSupportFragmentManager(), SavePresetsDialog.class).getView();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("After practice");
        dialog.findViewById(R.id.btn_positive).performClick();

        // The preset is stored under the coach and the game id. Its details record goal_type
        // "duration", matching the timed rounds that were played.
        assertTrue(run.until(() -> !run.backend.store.presetsOfGame(coach(run), 49).isEmpty()));
        JsonArray held = run.backend.store.presetsOfGame(coach(run), 49);
        assertEquals(1, held.size());
        JsonObject preset = held.get(0).getAsJsonObject();
        assertEquals("After practice", preset.get("preset_title").getAsString());
        assertEquals(49, preset.get("game_id").getAsInt());
        assertEquals("duration", preset.getAsJsonObject("details").get("goal_type").getAsString());
        run.stop();
    }

    @Test
    public void aCompetitionsResultGoesToEachPlayersAthleteOnceAllAreIdentified() throws Exception {
        GameRun run = new GameRun(45);
        int ann = run.backend.store.addAthlete(coach(run), "Ann", "", "", "");
        int ben = run.backend.store.addAthlete(coach(run), "Ben", "", "", "");
        // Three rounds of a game whose assign screen shows the identify-players step.
        run.playTimedRounds(45, 3);
        resultOf(run.screen).assignResults();
        Activity assign = run.follow();
        assertEquals(View.VISIBLE, assign.findViewById(R.id.tv_identify_players).getVisibility());

        // players without an athlete: save asks for them first
        run.click("btn_save");
        ShadowActivity.IntentForResult identify = Shadows.shadowOf(assign).getNextStartedActivityForResult();
        assertEquals(CompetitionIdentifyPlayersActivity.class.getName(), identify.intent.getComponent().getClassName());
        Activity players = run.open(identify.intent);
        RecyclerView rows = players.findViewById(R.id.rv_sort);
        // The players come from the first group of App.instance.game; the loop below gives each of
        // them an athlete.
        List<CompetitionPlayer> all = ((CompetitionGameGroup) App.instance.game.getGameGroups().get(0)).playerData;
        assertEquals(2, all.size());
        for (int i = 0; i < all.size(); i++) {
            // A RecyclerView binds only rows on screen, so the row is scrolled into view before
            // its holder is looked up.
            rows.scrollToPosition(i);
            run.idle(100);
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_choose_player).performClick();
            run.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            android.app.Dialog picker = ShadowDialog.getLatestDialog();
            // This list leaves out athletes already taken, so item 0 is a different athlete on
            // each pass; the set check at the end relies on that.
            picker.findViewById(R.id.coach_athlete_text).performClick(); // the athletes not yet taken
            run.idle(100);
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            TextView take = picker.findViewById(R.id.confirm_button); // takes the athlete picked: its word says so
            assertEquals(players.getString(R.string.confirm_button), take.getText().toString());
            take.performClick();
            run.idle(100);
        }
        run.click("tv_ok");
        assertTrue(players.isFinishing());
        // The identify screen's result is passed to the assign screen by hand, and run.screen is
        // reset so that later run helpers act on it.
        Shadows.shadowOf(assign).receiveResult(identify.intent, Shadows.shadowOf(players).getResultCode(), Shadows.shadowOf(players).getResultIntent());
        run.screen = assign;

        // A competition saves one record under results/beat-me holding every player's result, not
        // records under results.
        assertTrue(run.until(() -> !run.backend.store.records("results/beat-me").isEmpty()));
        JsonObject beatMe = run.backend.store.records("results/beat-me").get(0);
        // one result per player, under the athlete picked for it; the winner named by its athlete
        JsonArray athletes = beatMe.getAsJsonArray("athletes");
        assertEquals(2, athletes.size());
        java.util.Set<Integer> picked = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            JsonObject each = athletes.get(i).getAsJsonObject();
            // The athletes array follows playerData order, each entry under the athlete picked for
            // that player.
            assertEquals(all.get(i).getAthlete().getId(), each.get("athlete_id").getAsInt());
            assertEquals(3000, each.getAsJsonObject("result").get("time").getAsInt());
            picked.add(each.get("athlete_id").getAsInt());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(ann, ben)), picked);
        CompetitionGameGroup group = (CompetitionGameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals(group.winPlayer.getAthlete().getId(), beatMe.get("winner_id").getAsInt());
        run.stop();
    }
}
