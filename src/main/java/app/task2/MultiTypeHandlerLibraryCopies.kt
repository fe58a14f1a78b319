// The parts of the merged MultiTypeHandler class that are copies of library internals (Firebase's target-SDK version
// extractor and component registrars, an effect notifier, datatransport's SQLite event-store queries, Play services'
// checked list read, kotlin's class-name rendering). The served libraries' own classes are the ones built: this file
// stays in left-out.txt (see README, "Library copies left out").
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.task2

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import app.callback.MessagingCallback
import app.callback.RemoteMessage
import app.effect.Effect
import app.log.Logger3
import app.match.Matcher
import com.lzy.okgo.model.Response
import app.priority.PriorityMapper
import app.select.Selector
import app.store.EventStore
import app.transport.SessionItem
import app.version.VersionComponent
import chart.YAxis
import com.obdadex.roxs2.activity.game.indicator.GameIndicatorActivity
import com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity
import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity
import com.obdadex.roxs2.ble.model.SubRoxs
import com.obdadex.roxs2.fragment.game.indicator.IndicatorResultDetailFragment
import com.obdadex.roxs2.fragment.game.ledprogram.LedProgramResultDetailFragment
import com.obdadex.roxs2.model.game.GameGroup
import com.google.android.gms.internal.measurement.I1
import com.google.android.gms.internal.measurement.zzbl
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import format.ValueFormatter
import java.util.ArrayList

/**
 * One class answers several single-method interfaces. kind changes the outcome only in create and
 * apply, while extract and dispatch behave the same for every kind.
 */
class MultiTypeHandlerLibraryCopies(
    val kind: Int,
) : MessagingCallback, Matcher.Rule, EventStore.Function, Effect.Notifier, VersionComponent.Extractor {

    override fun extract(context: Context): String {
        val applicationInfo = context.getApplicationInfo()
        // Gives the target SDK level as decimal text, so a level of 34 becomes "34".
        return if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
    }

    override fun create(remoteMessage: RemoteMessage): Any? {
        return when (kind) {
            // Kind 0 returns what ExecutorsRegistrar.a.get() gives. Every other kind hands the
            // message to TransportRegistrar.b.
            0 -> ExecutorsRegistrar.a.get()
            else -> TransportRegistrar.b(remoteMessage)
        }
    }

    override fun dispatch(listener: Effect.Listener, any: Effect, worker: Boolean) {
        // The effect and worker arguments are ignored, and the listener is always called directly
        // on the calling thread.
        listener.onEvent()
    }

    override fun apply(any: Any?): Any? {
        return when (kind) {
            14 -> {
                val database = any as SQLiteDatabase
                // The join with events keeps only contexts that have at least one event. distinct
                // stops a context with many events from being listed more than once. Columns 1 to
                // 3 are read below by position, and _id at index 0 is not used.
                val cursor = database.rawQuery(
                    "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    arrayOf(),
                )
                val results = mutableListOf<SessionItem>()
                try {
                    while (cursor.moveToNext()) {
                        val builder = SessionItem.builder()
                        builder.setBackendName(cursor.getString(1))
                        // The stored integer is turned back into a priority by
                        // PriorityMapper.fromValue.
                        builder.setPriority(PriorityMapper.fromValue(cursor.getInt(2)))
                        val extras = cursor.getString(3)
                        // Extras are stored as Base64 text and decoded with flag 0, which is
                        // Base64.DEFAULT. A null column stays null instead of being decoded.
                        builder.extras = if (extras == null) null else Base64.decode(extras, 0)
                        results.add(builder.build())
                    }
                    results
                } finally {
                    // The cursor is closed whether the loop finishes or a read throws.
                    cursor.close()
                }
            }
            else -> {
                val cursor = any as Cursor
                // Any kind other than 14 treats the argument as a cursor and reports whether it
                // has rows. This branch does not close that cursor.
                cursor.getCount() > 0
            }
        }
    }

    companion object {
        fun getCheckedItem(kind: zzbl, index: Int, list: ArrayList<Any?>, position: Int): Any? {
            I1.g(index, kind.name, list)
            // Throws IndexOutOfBoundsException when position is outside 0 until list.size.
            return list[position]
        }

        fun appendClassName(factory: kotlin.jvm.internal.l_2, clazz: Class<*>, builder: StringBuilder): String {
            // Appends to the caller's builder, so the returned text includes whatever the builder
            // already held.
            builder.append(factory.b(clazz))
            return builder.toString()
        }

    }
}
