/*
 * Combines many listener interfaces in one object, so a single instance can be registered as
 * whichever callback a picker, dialog, adapter or setup view expects. Each callback casts target
 * to the screen or dialog type it serves and forwards the event there. Where several callers share
 * one interface, kind chooses the receiver, and the last branch of each when is the fallback for
 * every unlisted kind. If target does not match the type that kind selects, the cast throws
 * ClassCastException.
 */
package app.callback

import com.jzxiang.pickerview.listener.OnDateSetListener

import android.net.Uri
import android.view.View


import app.athletes.AthletePickerDialog
import app.athletes.AthletePickerDialog2

import activityresult.ResultCallback

import app.picker.ItemPickerDialog
import data.SignalParser
import app.callbacks.ValueChangeCallback

import com.obdadex.roxs2.activity.AddAthleteActivity
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsActivity
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlCustomSetupActivity
import com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity
import com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity
import com.obdadex.roxs2.activity.game.memory.MemoryCustomSetupActivity
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity
import com.obdadex.roxs2.activity.video.VideoDetailsActivity
import com.obdadex.roxs2.fragment.dev.LedPresetFragment
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment
import com.obdadex.roxs2.fragment.game.session.SessionAssignResultsFragment
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment
import com.obdadex.roxs2.fragment.user.CompletePersonalFragment
import com.obdadex.roxs2.model.Athlete
import com.obdadex.roxs2.model.club.ClubTeams
import com.obdadex.roxs2.view.CustomFlowLayout
import com.obdadex.roxs2.view.add.AddSubtractViewDialog
import com.obdadex.roxs2.view.dialog.SavePresetsDialog
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jzxiang.pickerview.TimePickerDialog


class ListenerHub(private val kind: Int, @JvmField val target: Any) :
    OnDateSetListener,
    ResultCallback<Any?>,
    BaseQuickAdapter.OnItemClickListener,
    ItemPickerDialog.IndexSelectListener,
    SavePresetsDialog.AddThumbListener,
    AddSubtractViewDialog.OnNumberChangedListener,
    BaseQuickAdapter.OnItemChildClickListener,
    SetupTapSensitivityView.ChangeListener,
    ValueChangeCallback,
    BaseQuickAdapter.OnItemChildLongClickListener,
    CustomFlowLayout.OnSelectRoleListener {
    /**
     * Not an interface override, and it ignores kind, so target must always be an
     * OrderCustomSetupActivity when this is called.
     */
    fun onOptionSelected(s: String) = (target as OrderCustomSetupActivity).applyTimeoutToAll(s)
    override fun onDateSet(dialog: TimePickerDialog, l: Long) {
        when (kind) {
            // Kind 1 goes to AddAthleteActivity; every other kind goes to
            // CompletePersonalFragment.
            1 -> AddAthleteActivity.setBirthTime(target as AddAthleteActivity, dialog, l)
            else -> CompletePersonalFragment.setBirthTime(target as CompletePersonalFragment, dialog, l)
        }
    }
    /**
     * The result is cast to a nullable Uri, so a null result reaches onMediaPicked as null rather
     * than failing the cast.
     */
    override fun onResult(o: Any?) = (target as VideoDetailsActivity).onMediaPicked(o as Uri?)
    override fun onAddThumb() {
        when (kind) {
            // Kind 5 is a colors setup activity; any other kind is treated as a result detail
            // fragment.
            5 -> (target as BaseCustomSetupColorsActivity).onChoosePresetThumb()
            else -> (target as BaseResultDetailFragment).onChoosePresetThumb()
        }
    }
    override fun onIndexSelected(i: Int) {
        when (kind) {
            // Kind 4 stores the team at the chosen index before both refreshes run, so both of
            // them see the new selection.
            4 -> {
                val dialog = target as AthletePickerDialog2
                // The cast is nullable, so whatever null getItemAt gives for index i becomes
                // selectedTeam.
                dialog.selectedTeam = SignalParser.getItemAt(i, dialog.teams) as ClubTeams?
                dialog.updateAthleteList()
                dialog.updateLabels()
            }
            else -> (target as SessionAssignResultsFragment).selectedAthlete(i)
        }
    }
    override fun onValueChanged(s: String) = (target as MemoryCustomSetupActivity).changeTapSensitivity(s)
    override fun onNumberChanged(d: Double) = (target as BodyControlCustomSetupActivity).onTapsCountChanged(d, 0)
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        when (kind) {
            // Kinds 7 and 12 go to the two setup activities; all others go to LedPresetFragment.
            7 -> (target as CompetitionCustomSetupActivity).onRoxChildClick(adapter, view, i)
            12 -> (target as TargetPracticeCustomSetupActivity).onRoxChildClick(adapter, view, i)
            else -> (target as LedPresetFragment).onItemChildClick(adapter, view, i)
        }
    }
    override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
        // Ignores kind and returns the bridge's Boolean, which tells the adapter whether the long
        // click was consumed.
        val b = OtaFragment.onItemChildLongClickBridge(target as OtaFragment, adapter, view, i)
        return b
    }
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        when (kind) {
            // Kind 3 handles a tap in the athlete picker dialog.
            3 -> {
                val dialog = target as AthletePickerDialog
                val athlete = dialog.adapter.getItem(i) as Athlete?
                if (athlete != null) {
                    // If the item or the listener is null, nothing happens and the dialog stays
                    // open.
                    val listener = dialog.listener
                    if (listener != null) {
                        listener.onPlayerSelected(athlete)
                        // Dismissed only after the listener has received the athlete.
                        dialog.dismiss()
                    }
                }
            }
            else -> LightsOutPlusCustomSetupActivity.dispatchRoxsItemClick(target as LightsOutPlusCustomSetupActivity, adapter, view, i)
        }
    }
}
