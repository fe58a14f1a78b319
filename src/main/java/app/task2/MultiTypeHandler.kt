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
 * The kind field drives create, apply, format and test. extract and dispatch ignore it.
 */
class MultiTypeHandler(
    val kind: Int,
) : MessagingCallback, Selector.Condition, ValueFormatter,
    Matcher.Rule, EventStore.Function, Effect.Notifier, VersionComponent.Extractor {

    override fun extract(context: Context): String {
        val applicationInfo = context.getApplicationInfo()
        // Returns an empty string when there is no application info. Otherwise it returns the
        // decimal text of targetSdkVersion, e.g. 33 gives "33".
        return if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
    }

    override fun create(remoteMessage: RemoteMessage): Any? {
        return when (kind) {
            // Kind 0 ignores remoteMessage.
            0 -> ExecutorsRegistrar.a.get()
            else -> TransportRegistrar.b(remoteMessage)
        }
    }

    override fun dispatch(listener: Effect.Listener, any: Effect, worker: Boolean) {
        // The effect and the worker flag are ignored. Only onEvent is called.
        listener.onEvent()
    }

    override fun apply(any: Any?): Any? {
        return when (kind) {
            14 -> {
                val database = any as SQLiteDatabase
                // The join keeps only contexts that have at least one event. distinct collapses
                // the repeats the join yields for each event.
                val cursor = database.rawQuery(
                    "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    arrayOf(),
                )
                val results = mutableListOf<SessionItem>()
                try {
                    while (cursor.moveToNext()) {
                        val builder = SessionItem.builder()
                        // The column indexes follow the SELECT list: 1 is backend_name, 2 is
                        // priority and 3 is extras. _id at index 0 is never read.
                        builder.setBackendName(cursor.getString(1))
                        builder.setPriority(PriorityMapper.fromValue(cursor.getInt(2)))
                        val extras = cursor.getString(3)
                        // Stored extras are Base64 text decoded with flag 0 (DEFAULT). A null
                        // column stays null, and malformed text throws IllegalArgumentException.
                        builder.extras = if (extras == null) null else Base64.decode(extras, 0)
                        results.add(builder.build())
                    }
                    results
                } finally {
                    // The cursor is closed even when building or decoding a row throws.
                    cursor.close()
                }
            }
            else -> {
                val cursor = any as Cursor
                // Any kind other than 14 lands here and returns true when the cursor has at least
                // one row. The cursor is not closed here.
                cursor.getCount() > 0
            }
        }
    }

    override fun format(value: Float, yAxis: YAxis): String {
        return when (kind) {
            // Any kind other than 7 and 12 uses the LedProgram formatter.
            7 -> GameIndicatorActivity.formatAxisValue(value, yAxis)
            12 -> IndicatorResultDetailFragment.formatAxisValue(value, yAxis)
            else -> LedProgramResultDetailFragment.formatAxisValue(value, yAxis)
        }
    }

    override fun test(any: Any?): Boolean {
        val subRoxs = any as SubRoxs
        return when (kind) {
            // Any kind other than 8 and 9 uses GameGroup.isNotDozingForStart.
            8 -> LightsOutPlusCustomSetupActivity.isSelectableRoxs(subRoxs)
            9 -> GameSequencePlusActivity.isNotDoze(subRoxs)
            else -> GameGroup.isNotDozingForStart(subRoxs)
        }
    }

    companion object {
        /**
         * Only codes 1–4 are accepted, and anything else throws NullPointerException. 2 and 4
         * return true.
         */
        fun isPositiveCode(code: Int): Boolean {
            when (code) {
                1 -> return false
                2 -> return true
                3 -> return false
                4 -> return true
                else -> throw NullPointerException()
            }
        }

        /**
         * Only codes 1–4 are accepted, and anything else throws NullPointerException. 3 and 4
         * return true.
         */
        fun isNonZeroCode(code: Int): Boolean {
            when (code) {
                1 -> return false
                2 -> return false
                3 -> return true
                4 -> return true
                else -> throw NullPointerException()
            }
        }

        /**
         * Maps 1..5 to index − 1, e.g. 3 gives 2L. Any other value throws NullPointerException.
         */
        fun mapIndexToLong(index: Int): Long {
            when (index) {
                1 -> return 0L
                2 -> return 1L
                3 -> return 2L
                4 -> return 3L
                5 -> return 4L
                else -> throw NullPointerException()
            }
        }

        /**
         * The sum is taken before multiplying, and Int overflow wraps silently. Example:
         * "a".hashCode() is 97, so with seed 3 and multiplier 31 the result is (97 + 3) × 31 =
         * 3100.
         */
        fun hashCombine(seed: Int, multiplier: Int, nameHash: String): Int {
            return (nameHash.hashCode() + seed) * multiplier
        }

        fun getCheckedItem(kind: zzbl, index: Int, list: ArrayList<Any?>, position: Int): Any? {
            // This runs before the lookup. An out-of-range position still throws
            // IndexOutOfBoundsException from list[position].
            I1.g(index, kind.name, list)
            return list[position]
        }

        fun getFromEnd(offset: Int, list: MutableList<*>): Any? {
            // An offset of 1 returns the last element. 0, a negative value or anything above size
            // throws IndexOutOfBoundsException.
            return list[list.size - offset]
        }

        fun joinWithSeparators(count: Int, left: String, right: String): String {
            // Example: (3, "[", "]") gives "[3]".
            return StringBuilder(left).append(count).append(right).toString()
        }

        fun appendIndexAndChar(builder: StringBuilder, value: Int, suffix: Char): String {
            // The builder is mutated in place. The returned string covers everything it held
            // before this call as well.
            builder.append(value)
            builder.append(suffix)
            return builder.toString()
        }

        fun appendClassName(factory: kotlin.jvm.internal.l_2, clazz: Class<*>, builder: StringBuilder): String {
            builder.append(factory.b(clazz))
            return builder.toString()
        }

        fun newBuilderWith(prefix: String): StringBuilder {
            return StringBuilder().append(prefix)
        }

        fun buildKeyedString(
            prefix: String,
            value1: Int,
            value2: Int,
            separator: String,
            suffix: String,
        ): StringBuilder {
            // Example: ("k", 1, 2, ":", ";") gives "k1:2;".
            return StringBuilder(prefix)
                .append(value1)
                .append(separator)
                .append(value2)
                .append(suffix)
        }

        fun logMessage(prefix: String, response: Response<*>, suffix: String) {
            // The response is rendered through its toString().
            Logger3.log(StringBuilder(prefix)
                .append(response)
                .append(suffix)
                .toString())
        }
    }
}
