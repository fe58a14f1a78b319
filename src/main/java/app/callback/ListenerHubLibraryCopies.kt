// The parts of the merged ListenerHub class that are copies of library internals (Room's no-backup
// FrameworkSQLiteOpenHelper factory, a Firebase component provider, FirebaseMessaging's token-intent success
// listener). The served libraries' own classes are the ones built: this file stays in left-out.txt (see README,
// "Library copies left out").
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.callback

import com.jzxiang.pickerview.listener.OnDateSetListener

import android.content.Context
import android.net.Uri
import android.view.View

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper

import app.athletes.AthletePickerDialog
import app.athletes.AthletePickerDialog2

import activityresult.ResultCallback

import audio.AudioPlayer
import database.OpenHelper
import picker.ItemPickerDialog
import tasks.SuccessListener
import util.SignalParser
import app.callbacks.ValueChangeCallback

import com.obdadex.roxs2.activity.AddAthleteActivity
import com.obdadex.roxs2.activity.game.base.BaseChoosePlayersActivity2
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
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.q_2
import com.jzxiang.pickerview.TimePickerDialog

import app.notify.IntentParcelable

/**
 * One object answers three callbacks, and each casts target to what it needs, so a given target
 * suits only the callbacks that expect its type. create builds a framework SQLite helper from a
 * Context target. provide gives the target to a dependency container unchanged. onSuccess takes an
 * intent parcel on behalf of a FirebaseMessaging target. kind is stored but read by none of the
 * members shown, and target is a JvmField so callers read it directly.
 */
class ListenerHubLibraryCopies(private val kind: Int, @JvmField val target: Any) :
    MessagingCallback,
    SuccessListener,
    OpenHelper.Factory {
    /**
     * Target must be a Context. The configuration supplies the database name and the open callback
     * that the helper is built with.
     */
    override fun create(configuration: OpenHelper.Configuration): OpenHelper {
        val context = target as Context
        val callback = configuration.callback
        val name = configuration.name
        // The check runs before any helper is built. A null or zero-length name throws
        // IllegalArgumentException, while a name such as "x.db" passes.
        if (!(name != null && name.length != 0)) throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.".toString())
        // The first true asks for the no-backup directory, the case the check above guards.
        val frameworkSQLiteOpenHelper = FrameworkSQLiteOpenHelper(context, name, callback, true, true)
        return frameworkSQLiteOpenHelper
    }
    /**
     * The container is ignored, and every call returns the same target object.
     */
    override fun provide(container: DependencyContainer): Any = target
    override fun onSuccess(o: Any?) {
        // A null argument passes this nullable cast and leads to no calls. A non-null value of
        // another type throws ClassCastException here.
        val parcel = o as IntentParcelable?
        val store = FirebaseMessaging.l
        // The cast runs even when parcel is null, so a target of the wrong type throws whether or
        // not a parcel arrived.
        val messaging = target as FirebaseMessaging
        // Only a non-null parcel goes on: its intent is handed over first, and then the messaging
        // instance is called.
        if (parcel != null) {
            q_2.b(parcel.intent)
            messaging.e()
        }
    }
}
