package app.brightness;

import app.game.GameCopier;
import cache.GameCache;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.tab.create.ProgramsFragment;
import app.task2.TextJoins;

import android.util.SparseIntArray;

import com.obdadex.roxs2.model.db.WarningEvent;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Game lookup by id and the name resources of the games.
 */
public final class GameRegistry {

    /** The program list (GameCache.proGames), taken on the first lookup. */
    public static ArrayList games;

    public static SparseIntArray nameResIds;

    /**
     * Looks up a game by id, mapping variant ids onto their base game id,
     * and returns a copy of it, or null if there is none.
     */
    public static Game findGame(final int gameIdIn) {
        // Variant ids map onto a base id before the search: 34 and 44 look up 44, 38 and 46 look
        // up 46, 43 and 48 look up 48; other ids are searched as given.
        int id = gameIdIn;
        if (isVariantA(gameIdIn)) {
            id = 44;
        } else if (isVariantB(gameIdIn)) {
            id = 46;
        } else if (gameIdIn == 43 || gameIdIn == 48) {
            id = 48;
        }
        if (games == null) {
            ProgramsFragment.initGames();
            games = (ArrayList) GameCache.proGames;
        }
        // The first game with a matching id wins.
        for (Game g : (ArrayList<Game>) games) {
            if (g.getId() == id) {
                return GameCopier.copy(g);
            }
        }
        return null;
    }

    /**
     * Returns the name string resource of a game, or 0 if it has none.
     */
    public static int getNameResId(int game) {
        if (nameResIds == null) {
            nameResIds = new SparseIntArray();
            nameResIds.put(34, R.string.game_name_34);
            nameResIds.put(44, R.string.game_name_44);
            nameResIds.put(40, R.string.game_name_40);
            nameResIds.put(38, R.string.game_name_38);
            nameResIds.put(39, R.string.game_name_39);
            nameResIds.put(36, R.string.game_name_36);
            nameResIds.put(37, R.string.game_name_37);
            nameResIds.put(42, R.string.game_name_42);
            nameResIds.put(35, R.string.game_name_35);
            nameResIds.put(43, R.string.game_name_43);
            nameResIds.put(45, R.string.game_name_45);
            nameResIds.put(46, R.string.game_name_46);
            nameResIds.put(47, R.string.game_name_47);
            nameResIds.put(48, R.string.game_name_48);
            nameResIds.put(52, R.string.game_name_52);
            nameResIds.put(49, R.string.game_name_49);
            nameResIds.put(50, R.string.game_name_50);
        }
        // SparseIntArray returns 0 for a missing key, so ids such as 41 or 51 yield 0.
        return nameResIds.get(game);
    }

    public static int getGameName(int game) {
        return getNameResId(game);
    }

    public static boolean isVariantB(int gameId) {
        return gameId == 38 || gameId == 46;
    }


    public static boolean isVariantA(int gameId) {
        return gameId == 34 || gameId == 44;
    }


    public static boolean isVariantC(int gameId) {
        return gameId == 43 || gameId == 48 || gameId == 52;
    }

    /**
     * Saves a warning event for the missing game and asks the user to update.
     */
    public static void reportMissingGame(SupportActivity activity, int gameId) {
        // The event is saved before the dialog is built, so it is recorded even if showing the
        // dialog fails.
        new WarningEvent("Game not found", TextJoins.wrap("{\"game_id\":", gameId, "}")).save();

        PromptDialog.Builder b = new PromptDialog.Builder(activity);
        b.setTitle2("Current version does not support this feature");
        b.setMessage2("Please upgrade to the latest version to use this feature.");
        b.setButtonColor(1);
        PromptDialog d = (PromptDialog) b.build();
        // Kind 0 on the positive button casts the activity to AppCompatActivity and dismisses d;
        // the negative button only dismisses.
        d.setPositiveButton(activity.getString(R.string.ok_button).toUpperCase(),
                new MultiActionClickListener(activity, 0, d));
        d.setNegativeButton(activity.getString(R.string.cancel_button).toUpperCase(), new PromptDialogClickListener(d, 0));
        d.show(activity.getSupportFragmentManager());
    }
}
