/*
 * Routes a dialog's dismiss event to one of three receivers, chosen by the kind code given at
 * construction. Kind 0 reads the team, class, coach, club athlete and athlete chosen in an
 * AthletePickerDialog2 and passes them to the owning BaseChoosePlayersActivity through its static
 * setters. Kind 1 forwards to OrderMatchROXActivity.invokeAdjustDismiss. Any other value treats
 * the target as a CardiocageFragment. The target is typed only as OnCreateContextMenuListener, so
 * the kind must match the target's real class, or the cast throws ClassCastException.
 */
package app.athletes;

import android.content.DialogInterface;
import android.view.View;

import com.obdadex.roxs2.activity.game.base.BaseChoosePlayersActivity;
import com.obdadex.roxs2.activity.game.order.OrderMatchROXActivity;
import com.obdadex.roxs2.fragment.tab.setup.CardiocageFragment;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.club.ClubAthletes;
import com.obdadex.roxs2.model.club.ClubClasses;
import com.obdadex.roxs2.model.club.ClubCoaches;
import com.obdadex.roxs2.model.club.ClubTeams;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Picks both the branch in onDismiss and the class that target is cast to. It is fixed for the
     * life of this listener.
     */
    public final int kind;
    public final View.OnCreateContextMenuListener target;

    public DialogDismissListener(View.OnCreateContextMenuListener listener, int i) {
        this.kind = i;
        this.target = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            // Without a listener the picked values are dropped. They go to the activity that opened
            // the picker, and null selections are passed on unchanged.
            case 0:
                AthletePickerDialog2 picker = (AthletePickerDialog2) this.target;
                AthletePickerDialog2.SelectionListener listener = picker.listener;
                if (listener != null) {
                    ClubTeams club = picker.selectedTeam;
                    ClubClasses clubClasses = picker.selectedClass;
                    ClubCoaches clubCoaches = picker.selectedCoach;
                    ClubAthletes clubAthletes = picker.selectedClubAthlete;
                    Athlete athlete = picker.selectedAthlete;
                    // The dialog's owner activity must be a BaseChoosePlayersActivity, or this
                    // cast throws. If no owner was set, getOwnerActivity returns null and that
                    // null reaches every setter.
                    BaseChoosePlayersActivity activity = (BaseChoosePlayersActivity) picker.getOwnerActivity();
                    BaseChoosePlayersActivity.setTeams(activity, club);
                    BaseChoosePlayersActivity.setClasses(activity, clubClasses);
                    BaseChoosePlayersActivity.setCoaches(activity, clubCoaches);
                    BaseChoosePlayersActivity.setAthletes(activity, clubAthletes);
                    BaseChoosePlayersActivity.setAthlete(activity, athlete);
                    break;
                }
                break;
            case 1:
                OrderMatchROXActivity.invokeAdjustDismiss((OrderMatchROXActivity) this.target, dialogInterface);
                break;
            // Kind 2 and any unexpected value both land here, so an unknown kind still attempts
            // the fragment cast rather than being ignored.
            default:
                ((CardiocageFragment) this.target).onAdjustDismissed(dialogInterface);
                break;
        }
    }
}
