/*
 * Shows a modal picker in which the user chooses one athlete, either directly from an athlete list
 * or from club athletes narrowed by a chosen team, class or coach. The club role read in the
 * constructor decides which mode radios appear and which mode starts. selectMode switches the
 * filter groups and then calls updateAthleteList and updateLabels, which all share the selected*
 * fields and the clubAthletes list. Taps on the label views open ItemPickerDialog instances
 * through showPicker. Confirm dismisses the dialog and then hands a single Athlete to the
 * SelectionListener; the add-athlete and no-data paths cast the owner activity to
 * BaseChoosePlayersActivity.
 */
package app.athletes;

import app.listeners.ToggleCheckedListener;
import app.listeners.ToggleStateListener;
import app.listeners.DeactivateToggleListener;
import app.listeners.GroupToggleListener;
import app.listeners.MultiEventRouter;
import app.listeners.CallbackDispatcher;
import app.listeners.CallbackRouter;
import app.listener.ViewClickListener;
import app.selection.SelectableItem;
import app.notifications.CallbackAdapter;
import app.callback.ListenerHub;
import app.picker.ItemPickerDialog;
import app.picker.ItemPickerDialog.IndexSelectListener;
import data.SignalParser;
import app.util3.RoxsUtils;
import app.util2.AppUtils;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.dialog.BaseDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.obdadex.roxs2.activity.AddAthleteActivity;
import com.obdadex.roxs2.activity.game.base.BaseChoosePlayersActivity;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.club.ClubAthletes;
import com.obdadex.roxs2.model.club.ClubClasses;
import com.obdadex.roxs2.model.club.ClubCoaches;
import com.obdadex.roxs2.model.club.ClubRelation;
import com.obdadex.roxs2.model.club.ClubRoleInfo;
import com.obdadex.roxs2.model.club.ClubTeams;
import com.obdadex.roxs2.view.CustomFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AthletePickerDialog2 extends BaseDialog {

    public final RadioButton teamRadio;
    public final RadioButton classRadio;
    public final RadioButton coachRadio;
    public final RadioButton athleteRadio;

    public final TextView addAthleteText;
    public final TextView teamText;
    public final TextView classText;
    public final TextView coachText;
    public final TextView athleteText;
    public final Button confirmButton;
    public final Button cancelButton;

    public final Group teamGroup;
    public final Group classGroup;
    public final Group coachGroup;

    /**
     * Holds the four mode radios in the order team, class, coach, athlete, so each radio's index
     * equals its mode constant; selectMode and setVisibleModes both depend on that order.
     */
    public final ArrayList radioButtons;

    /**
     * Current mode, one of TEAM, CLASS, COACH or ATHLETE, or DEFAULT_MODE when the role type
     * matches no constructor case; in that case updateAthleteList does nothing and the add link
     * keeps its layout visibility.
     */
    public int mode;
    private static final int DEFAULT_MODE = -1;

    public final List<ClubTeams> teams;
    public final List<ClubClasses> classes;
    public final List<ClubCoaches> coaches;
    /**
     * The caller's list itself: the TEAM and CLASS branches of updateAthleteList clear and refill
     * it in place, so the caller sees those changes.
     */
    public final List<ClubAthletes> clubAthletes;
    public final ClubRelation relation;

    public ClubTeams selectedTeam;
    public ClubClasses selectedClass;
    public ClubCoaches selectedCoach;
    public ClubAthletes selectedClubAthlete;
    public Athlete selectedAthlete;

    public final ClubRoleInfo roleInfo;
    public final List<Athlete> athletes;
    /**
     * Athletes to leave out of the athlete picker, matched by id; nothing in this class assigns
     * it, so while it is null no filtering happens.
     */
    public List<Athlete> filterAthletes; // atletas ya seleccionados
    /**
     * Holds the picker candidates rather than a selection: each tap on the athlete label in
     * athlete mode refills it from athletes and then trims it by filterAthletes.
     */
    public ArrayList selectedAthletes;
    /**
     * Club-athlete counterpart of selectedAthletes, refilled from clubAthletes on each tap of the
     * athlete label outside athlete mode.
     */
    public ArrayList selectedClubAthletes;
    /**
     * While this is null, confirm, add and every no-data path do nothing, so cancel is then the
     * only button that closes the dialog.
     */
    public SelectionListener listener;
    public interface SelectionListener {
        void onPlayerSelected(Athlete player);

        void onReSelectPlayer();
    }

    public AthletePickerDialog2(Context context, ClubRelation relation,
                                List<Athlete> athletes,
                                List<ClubTeams> teams,
                                List<ClubClasses> classes,
                                List<ClubCoaches> coaches,
                                List<ClubAthletes> clubAthletes,
                                ClubTeams selectedTeam, ClubClasses selectedClass,
                                ClubCoaches selectedCoach, ClubAthletes selectedClubAthlete, Athlete selectedAthlete) {

        super(context, R.style.Theme_Roxs_ContentDialog);

        this.radioButtons = new ArrayList();
        // Starting from DEFAULT_MODE means the first selectMode call always sees a change, so it
        // refreshes the groups, the list and the labels.
        this.mode = DEFAULT_MODE;
        this.setDismissible(false);
        this.setFullWidth();

        this.relation = relation;
        this.athletes = athletes;
        this.teams = teams;
        this.classes = classes;
        this.coaches = coaches;
        this.clubAthletes = clubAthletes;

        this.selectedTeam = selectedTeam;
        this.selectedClass = selectedClass;
        this.selectedCoach = selectedCoach;
        this.selectedClubAthlete = selectedClubAthlete;
        this.selectedAthlete = selectedAthlete;

        TextView titleText = findViewById(R.id.title_text);
        CustomFlowLayout customFlowLayout = findViewById(R.id.button_container);
        teamRadio = findViewById(R.id.radio_teams);
        classRadio = findViewById(R.id.radio_classes);
        coachRadio = findViewById(R.id.radio_coaches);
        athleteRadio = findViewById(R.id.radio_coach_athlete);

        addAthleteText = findViewById(R.id.add_athlete_text);

        teamText = findViewById(R.id.team_text);
        findViewById(R.id.team_check);

        classText = findViewById(R.id.class_text);
        findViewById(R.id.class_check);

        coachText = findViewById(R.id.coach_text);
        findViewById(R.id.coach_check);

        athleteText = findViewById(R.id.coach_athlete_text);
        findViewById(R.id.coach_athlete_check);

        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);

        teamGroup = findViewById(R.id.team_group);
        classGroup = findViewById(R.id.class_group);
        coachGroup = findViewById(R.id.coach_group);
        Group athleteGroup = findViewById(R.id.athlete_group);

        roleInfo = RoxsUtils.getClubRoleInfo();

        // The insertion order must match TEAM=0, CLASS=1, COACH=2, ATHLETE=3 because mode values
        // are used directly as indexes into this list.
        radioButtons.add(teamRadio);
        radioButtons.add(classRadio);
        radioButtons.add(coachRadio);
        radioButtons.add(athleteRadio);

        // Role 1 offers team, class and athlete modes and starts in TEAM; role 2 offers coach and
        // athlete and starts in ATHLETE; role 3 offers only athlete mode. Any other value selects
        // no mode, and mode stays -1.
        switch (roleInfo.roleType()) {
            case 1:
                setVisibleModes(TEAM, CLASS, ATHLETE);
                selectMode(TEAM);
                break;
            case 2:
                setVisibleModes(COACH, ATHLETE);
                selectMode(ATHLETE);
                break;
            case 3:
                athleteRadio.setText(R.string.players_for_team);
                addAthleteText.setPadding(AppUtils.dpToPx(getContext(), 20.0F), 0, 0, 0);
                setVisibleModes(ATHLETE);
                selectMode(ATHLETE);
        }

        // These run again even after selectMode has refreshed them, so the labels are still filled
        // for an unmatched role, where updateAthleteList leaves clubAthletes untouched.
        updateAthleteList();
        updateLabels();

        // A single listener serves every clickable view and branches on the view id.
        ViewClickListener clickListener = new ViewClickListener() {
            @Override
            public final void onViewClick(View v) {
                int id = v.getId();
                AthletePickerDialog2 dialog = AthletePickerDialog2.this;
                if (id == R.id.cancel_button) {
                    dialog.dismiss();

                } else if (id == R.id.confirm_button) { // Selección del atleta
                    // With no listener, confirm does nothing; with no current selection it also
                    // does nothing and the dialog stays open.
                    if (dialog.listener != null) {
                        if (dialog.isAthleteMode()) {
                            if (dialog.selectedAthlete != null) {
                                dialog.dismiss();
                                dialog.listener.onPlayerSelected(dialog.selectedAthlete);
                            }
                        } else if (dialog.selectedClubAthlete != null) {
                            dialog.dismiss();
                            // Ids that do not apply to the current mode stay 0. For example, in
                            // CLASS mode with class id 7 and coach id 2, the result is team 0,
                            // class 7, coach 2 even when a team is still stored.
                            int selectedTeamId = 0;
                            int selectedClassId = 0;
                            int selectedCoachId = 0;
                            if (dialog.mode == TEAM && dialog.selectedTeam != null) {
                                selectedTeamId = dialog.selectedTeam.getId();
                            }
                            if (dialog.mode == CLASS && dialog.selectedClass != null) {
                                selectedClassId = dialog.selectedClass.getId();
                            }
                            // The coach id is carried only in TEAM or CLASS mode, the two modes
                            // that show the coach group.
                            if (dialog.mode == TEAM || dialog.mode == CLASS) {
                                if (dialog.selectedCoach != null) {
                                    selectedCoachId = dialog.selectedCoach.getId();
                                }
                            }
                            // The dialog is already dismissed before this point, so the listener
                            // receives the athlete after the dialog has closed.
                            Athlete athlete = new Athlete(dialog.selectedClubAthlete, selectedTeamId, selectedClassId, selectedCoachId);
                            dialog.listener.onPlayerSelected(athlete);
                        }
                    }

                } else if (id == R.id.add_athlete_text) { // Añadir nuevo atleta
                    // The owner activity must be a BaseChoosePlayersActivity or null, or the cast
                    // throws; request code 104 marks an add from athlete mode and 103 an add from
                    // club modes.
                    if (dialog.listener != null) {
                        dialog.dismiss();
                        BaseChoosePlayersActivity activity =
                                (BaseChoosePlayersActivity) dialog.getOwnerActivity();
                        if (dialog.isAthleteMode()) {
                            AddAthleteActivity.start(activity, true, 104);
                        } else {
                            AddAthleteActivity.start(activity, BaseChoosePlayersActivity.getAddAthleteFlag(activity), 103);
                        }
                    }

                } else if (id == R.id.team_text) { // Seleccionar equipo
                    // A null source list ends the dialog through finishWithoutSelection instead of
                    // opening an empty picker.
                    if (dialog.teams == null) {
                        dialog.finishWithoutSelection();
                        return;
                    }
                    // The "none" item is passed to the picker alongside the current selection; the
                    // athlete pickers below pass null instead.
                    ClubTeams noneTeam = ClubTeams.getNone(dialog.getContext());
                    dialog.showPicker(dialog.teams, dialog.selectedTeam, noneTeam, new ListenerHub(4, dialog));

                } else if (id == R.id.class_text) { // Seleccionar clase
                    if (dialog.classes == null) {
                        dialog.finishWithoutSelection();
                        return;
                    }
                    ClubClasses noneClass = ClubClasses.getNone(dialog.getContext());
                    dialog.showPicker(dialog.classes, dialog.selectedClass, noneClass, new CallbackAdapter(6, dialog));

                } else if (id == R.id.coach_text) { // Seleccionar entrenador
                    if (dialog.coaches == null) {
                        dialog.finishWithoutSelection();
                        return;
                    }
                    ClubCoaches noneCoach = ClubCoaches.getNone(dialog.getContext());
                    dialog.showPicker(dialog.coaches, dialog.selectedCoach, noneCoach, new CallbackRouter(3, dialog));

                } else if (id == R.id.coach_athlete_text) { // Seleccionar atleta
                    // The candidate list is rebuilt from the full source on each tap, so athletes
                    // removed by earlier filtering come back when filterAthletes changes.
                    if (dialog.isAthleteMode()) {
                        if (dialog.athletes != null) {
                            if (dialog.selectedAthletes == null)
                                dialog.selectedAthletes = new ArrayList<>();
                            dialog.selectedAthletes.clear();
                            dialog.selectedAthletes.addAll(dialog.athletes);
                        } else {
                            dialog.selectedAthletes = null;
                        }
                    } else {
                        if (dialog.clubAthletes != null) {
                            if (dialog.selectedClubAthletes == null)
                                dialog.selectedClubAthletes = new ArrayList<>();
                            dialog.selectedClubAthletes.clear();
                            dialog.selectedClubAthletes.addAll(dialog.clubAthletes);
                        } else {
                            dialog.selectedClubAthletes = null;
                        }
                    }
                    // filtramos los atletas ya seleccionados
                    if (dialog.isAthleteMode()) {
                        // Removes candidates whose id matches an entry in filterAthletes that is
                        // not flagged as a club athlete. Every matching candidate is removed, not
                        // just the first.
                        if (dialog.filterAthletes != null && dialog.selectedAthletes != null) {
                            for (Athlete a1 : dialog.filterAthletes) {
                                int a1Id = a1.getId();
                                if (a1.isClubAthletes())
                                    continue;
                                Iterator it = dialog.selectedAthletes.iterator();
                                while (it.hasNext()) {
                                    Athlete a = (Athlete)it.next();
                                    if (a.getId() == a1Id)
                                        it.remove();
                                }
                            }
                        }
                    } else {
                        // Only filterAthletes entries flagged as club athletes count here. For
                        // example, a flagged entry with id 5 and candidate ids [3, 5, 8] leave [3,
                        // 8].
                        if (dialog.filterAthletes != null && dialog.selectedClubAthletes != null) {
                            for (Athlete a1 : dialog.filterAthletes) {
                                int a1Id = a1.getId();
                                if (!a1.isClubAthletes())
                                    continue;
                                Iterator it = dialog.selectedClubAthletes.iterator();
                                while (it.hasNext()) {
                                    ClubAthletes a = (ClubAthletes)it.next();
                                    if (a.getId() == a1Id)
                                        it.remove();
                                }
                            }
                        }
                    }

                    if (dialog.isAthleteMode()) {
                        // A null source means there is no list at all, so the dialog hands off to
                        // the activity's no-athletes handling. An empty list means every athlete
                        // is already taken, so only a message is shown and the dialog stays open.
                        if (dialog.selectedAthletes == null) {
                            if (dialog.listener != null) {
                                dialog.dismiss();
                                BaseChoosePlayersActivity.handleNoAthletes(
                                        (BaseChoosePlayersActivity) dialog.getOwnerActivity());
                            }
                            return;
                        } else if (dialog.selectedAthletes.size() == 0) {
                            TopMessageHelper.show(dialog.getContext().getString(R.string.no_athletes_left));
                            return;
                        }
                        dialog.showPicker(dialog.selectedAthletes, dialog.selectedAthlete, null, new MultiEventRouter(1, dialog));
                    } else {
                        // Outside athlete mode a null list goes through finishWithoutSelection,
                        // while an empty one again only shows the message.
                        if (dialog.selectedClubAthletes == null ) {
                            dialog.finishWithoutSelection();
                            return;
                        } else if (dialog.selectedClubAthletes.size() == 0) {
                            TopMessageHelper.show(dialog.getContext().getString(R.string.no_athletes_left));
                            return;
                        }
                        dialog.showPicker(dialog.selectedClubAthletes, dialog.selectedClubAthlete, null,
                                new CallbackDispatcher(3, dialog));
                    }
                }
            }
        };

        addAthleteText.setOnClickListener(clickListener);
        teamText.setOnClickListener(clickListener);
        classText.setOnClickListener(clickListener);
        coachText.setOnClickListener(clickListener);
        athleteText.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        CompoundButton.OnCheckedChangeListener checkedChangeListener;

        // These are attached after the constructor's first selectMode call, so the setChecked
        // calls made there do not reach them.
        checkedChangeListener = new ToggleCheckedListener(2, this);
        teamRadio.setOnCheckedChangeListener(checkedChangeListener);

        checkedChangeListener = new ToggleStateListener(this, 1);
        classRadio.setOnCheckedChangeListener(checkedChangeListener);

        checkedChangeListener = new DeactivateToggleListener(2, this);
        coachRadio.setOnCheckedChangeListener(checkedChangeListener);

        checkedChangeListener = new GroupToggleListener(this, 1);
        athleteRadio.setOnCheckedChangeListener(checkedChangeListener);

        setOnDismissListener(new DialogDismissListener(this, 0));
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_athlete_mini_class;
    }

    public final boolean isAthleteMode() {
        return mode == ATHLETE;
    }

    private static final int TEAM = 0;
    private static final int CLASS = 1;
    private static final int COACH = 2;
    private static final int ATHLETE = 3;

    /**
     * Checks exactly the radio whose index equals the new mode and unchecks the rest. For example,
     * selectMode(ATHLETE) checks only athleteRadio at index 3.
     */
    public final void selectMode(int mode) {
        for (int i = 0; i < radioButtons.size(); i++) {
            RadioButton radioButton = (RadioButton) radioButtons.get(i);
            boolean isRadioButtonSelected = (i == mode);
            radioButton.setChecked(isRadioButtonSelected);
        }
        // The groups, list and labels are refreshed only on a real mode change, so selecting the
        // current mode again does not rebuild clubAthletes.
        if ((this. mode != mode) ) {
            this.mode = mode;
            // The team and class groups need an admin-or-coach role and their own mode, while the
            // coach group needs a club admin in TEAM or CLASS mode.
            teamGroup.setVisibility(roleInfo.isAdminOrCoach() && this.mode == TEAM ? View.VISIBLE : View.GONE);
            classGroup.setVisibility(roleInfo.isAdminOrCoach() && this.mode == CLASS? View.VISIBLE : View.GONE);
            coachGroup.setVisibility(
                    roleInfo.isClubAdmin()
                            && (this.mode == TEAM || this.mode == CLASS) ? View.VISIBLE : View.GONE);
            updateAthleteList();
            updateLabels();
        }

        // The add link is shown for TEAM, CLASS and ATHLETE, hidden for COACH, and left alone for
        // DEFAULT_MODE.
        switch (this.mode) {
            case TEAM:
            case CLASS:
            case ATHLETE:
                addAthleteText.setVisibility(View.VISIBLE);
                break;
            case COACH:
                addAthleteText.setVisibility(View.GONE);
            default:
                break;
        }
    }

    /**
     * Does nothing while no listener is set; otherwise the dialog is closed before the activity's
     * no-club-data handling runs.
     */
    public final void finishWithoutSelection() {
        if (listener != null) {
            dismiss();
            BaseChoosePlayersActivity.handleNoClubData((BaseChoosePlayersActivity) getOwnerActivity());
        }
    }

    /**
     * Rebuilds clubAthletes only in TEAM or CLASS mode and only when both clubAthletes and
     * relation are non-null; the COACH and ATHLETE modes leave it as it is.
     */
    public final void updateAthleteList() {
        List<Integer> athleteIds = null;


        if (mode == TEAM) {
            if (this.clubAthletes != null && relation != null) {
                final List<ClubAthletes> athletes = relation.getAthletes();
                // Filtering applies when a team or a coach is chosen. Either id list stays null
                // when its side is not chosen, and both are passed to SignalParser as they are.
                if (this.selectedTeam != null || this.selectedCoach != null ) {
                    if (this.selectedTeam != null)
                        athleteIds = new ArrayList<>(this.selectedTeam.getAthletes_id());
                    List<Integer> coachAthleteIds = null;
                    if (this.selectedCoach != null) {
                        coachAthleteIds = new ArrayList<>(this.selectedCoach.getAthletes_id());
                        // The coach's ids are narrowed against the team's ids only when the team's
                        // coach ids contain this coach's id.
                        if (this.selectedTeam != null
                                && this.selectedTeam.getCoaches_id().contains(this.selectedCoach.getId())) {
                            if (athleteIds != null) {
                                SignalParser.retainCommon(coachAthleteIds, athleteIds);
                            }
                        }
                    }
                    SignalParser.fillFiltered(this.clubAthletes, athletes, SignalParser.intersect(athleteIds, coachAthleteIds));
                } else {
                    // With no team and no coach chosen, the full relation list is restored.
                    this.clubAthletes.clear();
                    this.clubAthletes.addAll(athletes);
                }
                // A selected club athlete who was filtered out is dropped, so confirm cannot
                // return someone absent from the shown list; matching uses equals through
                // contains.
                if (this.selectedClubAthlete != null && this.clubAthletes != null
                        && !this.clubAthletes.contains(this.selectedClubAthlete)) {
                    this.selectedClubAthlete = null;
                }
            }
        } else if (mode == CLASS) {
            if (this.clubAthletes != null && relation != null) {
                final List<ClubAthletes> athletes = relation.getAthletes();
                // Mirrors the TEAM branch, with the chosen class taking the place of the team.
                if (this.selectedClass != null || this.selectedCoach != null ) {
                    if (this.selectedClass != null)
                        athleteIds = new ArrayList<>(this.selectedClass.getAthletes_id());
                    List<Integer> coachAthleteIds = null;
                    if (this.selectedCoach != null) {
                        coachAthleteIds = new ArrayList<>(this.selectedCoach.getAthletes_id());
                        if (this.selectedClass != null
                                && this.selectedClass.getCoaches_id().contains(this.selectedCoach.getId())) {
                            if (athleteIds != null) {
                                SignalParser.retainCommon(coachAthleteIds, athleteIds);
                            }
                        }
                    }
                    SignalParser.fillFiltered(this.clubAthletes, athletes, SignalParser.intersect(athleteIds, coachAthleteIds));
                } else {
                    this.clubAthletes.clear();
                    this.clubAthletes.addAll(athletes);
                }
                // Same rule as in TEAM mode: the selection is cleared once it is no longer in the
                // list.
                if (this.selectedClubAthlete != null && this.clubAthletes != null &&
                        !this.clubAthletes.contains(this.selectedClubAthlete)) {
                    this.selectedClubAthlete = null;
                }
            }
        }
    }

    /**
     * The athlete label shows selectedAthlete in athlete mode and selectedClubAthlete otherwise,
     * so it follows whichever selection confirm will use.
     */
    public final void updateLabels() {
        teamText.setText(SignalParser.displayText(selectedTeam));
        classText.setText(SignalParser.displayText(selectedClass));
        coachText.setText(SignalParser.displayText(selectedCoach));
        if (isAthleteMode()) {
            athleteText.setText(SignalParser.displayText(selectedAthlete));
        } else {
            athleteText.setText(SignalParser.displayText(selectedClubAthlete));
        }
    }

    /**
     * Shows a radio only if its index appears in modes and hides all others; it checks none of
     * them. For example, (COACH, ATHLETE) shows indexes 2 and 3 and hides 0 and 1.
     */
    public final void setVisibleModes(int...modes) {
        for (int i = 0; i < radioButtons.size(); i++) {
            boolean visible = false;
            for (int mode : modes) {
                if (mode == i) {
                    visible = true;
                    break;
                }
            }
            RadioButton radioButton = (RadioButton) radioButtons.get(i);
            radioButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens a fresh ItemPickerDialog on each call, seeded with the current selection and the
     * optional none item; the chosen index is reported only through the given listener.
     */
    public final <T extends SelectableItem> void showPicker(List<T> list, T selected, T none, IndexSelectListener listener) {
        ItemPickerDialog<T> dialog = new ItemPickerDialog<>(getContext(), list, selected, none);
        dialog.listener = listener;
        dialog.show();
    }
}
