/*
 * Helpers for a sequence screen. They build display strings and bold-styled spans from string
 * resources, pick goal values by goal type, read and write a two-level map, copy and fill arrays,
 * set up RecyclerViews, permute a string by a key, and split long log messages. Nearly all helpers
 * are `@JvmStatic` in the companion object and take every input as a parameter, so they hold no
 * state between calls. The shared mutable state is the three directory fields. The instance side
 * holds a `mode` and implements `log` for `LogPrinter`.
 */
package app.layout2

import app.log.LogPrinter
import app.units.LengthConverter
import app.util.AppHelper
import app.format.UnavailableValue
import app.util3.SpanTextBuilder
import app.util3.TimeFormats
import com.obdadex.roxs2.R.string
import com.obdadex.roxs2.ble.model.SubRoxs
import com.obdadex.roxs2.model.sequenceplus.SequencePlus
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters
import android.content.Context
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.util.Arrays
import java.util.Locale
import me.yokeyword.fragmentation.SupportActivity

open class SequenceViewHelper(@JvmField val mode: Int) : LogPrinter {

    companion object {
        const val ZERO = 0

        @JvmField
        var primaryDir: File? = null
        @JvmField
        var secondaryDir: File? = null
        @JvmField
        var tempDir: File? = null

        /**
         * Returns `value + 1` when `value` is 0 through 5; any other input, such as -1 or 6, falls
         * back to 1. For example, 3 gives 4.
         */
        @JvmStatic
        fun indexToValue(value: Int): Int {
            val values = intArrayOf(1, 2, 3, 4, 5, 6)
            for (candidate in values) {
                if (candidate - 1 == value) {
                    return candidate
                }
            }
            return 1
        }

        @JvmStatic
        fun putNested(

            target: HashMap<Int?, HashMap<Int?, Any?>?>?,
            obj: Int?,
            index: Int?,
            value: Any?,

            ) {
            // `getOrPut` creates the inner map on first use of `obj`. It also replaces an inner
            // map stored as null. A null `target` makes the call a silent no-op.
            val map = target?.getOrPut(obj) { HashMap<Int?, Any?>() } ?: return
            map[index] = value

        }

        /**
         * A normal-level id becomes the chart label plus the parsed length in inches and
         * centimetres. Only the exact id "Racket" maps to its own label, and any other id yields
         * an empty string.
         */
        @JvmStatic
        fun getTypeLabel(context: Context, id: String): String =
            if (AppHelper.isNormalLevel(id)) {
                context.getString(string.chart) + " " +
                        formatLengthWithMetric(context, AppHelper.parseNormalLevel(id))
            } else if ("Racket" == id) {
                context.getString(string.roxsRacket)
            } else ""

        /**
         * Orientation 0 is `LinearLayoutManager.HORIZONTAL`, with no reversed layout.
         */
        @JvmStatic
        fun createHorizontalLayoutManager(): LinearLayoutManager = LinearLayoutManager(null, 0, false)

        @JvmStatic
        fun getOnOffText(context: Context, enabled: Boolean): String {
            return if (enabled) {
                context.getString(string.checked)
            } else {
                context.getString(string.unchecked)
            }
        }

        @JvmStatic
        fun formatFraction(context: Context, numerator: Int, denominator: Int): String {
            // A zero numerator is shown as the error text instead of "0". The denominator is
            // always passed through unchanged, so (3, 10) formats the accuracy string with "3" and
            // 10.
            val numeratorText = if (numerator == 0) {
                context.getString(string.error)
            } else {
                numerator.toString()
            }
            return String.format(context.getString(string.accuracy), numeratorText, denominator)
        }

        @JvmStatic
        fun formatInches(value: Number): String = "$value″"

        /**
         * The label text comes first, then `isBold` is set, then one space and the value.
         * `create()` runs before `spannableStringBuilder` is read. The next two builders differ
         * only in taking an activity and using two or three spaces.
         */
        @JvmStatic
        fun buildSpannedLabel(labelRes: Int, context: Context, value: String): SpannableStringBuilder =
            SpanTextBuilder().apply {
                append(context.getString(labelRes))
                isBold = true
                append(" ")
                append(value)
                create()
            }.spannableStringBuilder

        @JvmStatic
        fun buildLabelWithSpacing(activity: SupportActivity, labelRes: Int, value: String): SpannableStringBuilder =
            SpanTextBuilder().apply {
                append(activity.getString(labelRes))
                isBold = true
                append("  ")
                append(value)
                create()
            }.spannableStringBuilder

        @JvmStatic
        fun buildLabelWithWideSpacing(activity: SupportActivity, labelRes: Int, value: String): SpannableStringBuilder =
            SpanTextBuilder().apply {
                append(activity.getString(labelRes))
                isBold = true
                append("   ")
                append(value)
                create()
            }.spannableStringBuilder

        @JvmStatic
        fun buildCountLabel(activity: SupportActivity, count: Int, max: Int): SpannableStringBuilder =
            SpanTextBuilder().apply {
                append(count.toString())
                isBold = true
                append(" / ")
                // A `max` of zero is shown as the error text rather than "0".
                append(if (max == 0) activity.getString(string.error) else max.toString())
                append("   ")
                append(activity.getString(string.custom))
                isBold = true
                create()
            }.spannableStringBuilder

        @JvmStatic
        fun buildTitleLabel(activity: SupportActivity, value: String): SpannableStringBuilder =
            SpanTextBuilder().apply {
                append(value)
                append(" ")
                append(activity.getString(string.custom3))
                isBold = true
                create()
            }.spannableStringBuilder

        @JvmStatic
        fun configureRecyclerView(recyclerView: RecyclerView, fixedSize: Boolean) {
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.setHasFixedSize(fixedSize)
            recyclerView.isFocusable = false
        }

        /**
         * For "circle", "taps" and "misses", the goal value is shown as a plain number. "duration"
         * and any unrecognised goal type pass the value through `TimeFormats.formatMinutesSeconds`
         * and use the duration label.
         */
        @JvmStatic
        fun describeGoalParameters(
            parameters: SequencePlusParameters,
            context: Context
        ): String =
            (when (parameters.goal_type) {
                "circle" -> Pair<String, String>(
                    parameters.goal_value.toString(), context.getString(string.circle)
                )
                "taps" -> Pair<String, String>(
                    parameters.goal_value.toString(), context.getString(string.taps)
                )
                "misses" -> Pair<String, String>(
                    parameters.goal_value.toString(), context.getString(string.misses)
                )
                "duration" -> Pair<String, String>(
                    TimeFormats.formatMinutesSeconds(parameters.goal_value),
                    context.getString(string.duration)
                )
                else -> Pair<String, String>(
                    TimeFormats.formatMinutesSeconds(parameters.goal_value),
                    context.getString(string.duration)
                )
            }).let { (first, second) -> "$first $second" }

        /**
         * `%s` renders a null `count` as "null". The label is upper-cased with the device's
         * default locale.
         */
        @JvmStatic
        fun formatWithUpperLabel(count: Any?, labelRes: Int, context: Context): String =
            String.format(
                "%s %s",
                count,
                context.getString(labelRes).uppercase(Locale.getDefault())
            )

        /**
         * `asList` returns a fixed-size view backed by `array`, so writes through the list change
         * the array and adding or removing throws.
         */
        @JvmStatic
        fun asFixedList(array: Array<Any?>): List<Any?> = array.asList()

        @JvmStatic
        fun scramble(text: String, key: String): String {
            // An empty key returns the text unchanged. Texts of length 0 or 1 never enter the loop
            // either.
            if (key.length <= 0) {
                return text
            }
            val keyChars = key.toCharArray()
            var result = text
            var position = result.length - 1
            var keyIndex = 0
            var checksum = 0
            // Swaps each position, from the end down, with one chosen from the key characters.
            while (position > 0) {
                val index = keyIndex % key.length
                val keyChar = keyChars[index]
                checksum += keyChar.code
                // The modulo keeps `swapIndex` in 0 until `position`, so a position never swaps
                // with itself. Only swaps occur, so the result keeps the same characters. With
                // "abc" and key "a" (code 97), position 2 gives (97+0+97)%2=0, producing "cba".
                // Position 1 gives (97+0+194)%1=0, producing "bca".
                val swapIndex = (keyChar.code + index + checksum) % position
                val swapped = result[swapIndex]
                val partial = result.substring(0, swapIndex) + result[position] + result.substring(swapIndex + 1)
                result = partial.substring(0, position) + swapped + partial.substring(position + 1)
                position--
                keyIndex = index + 1
            }
            return result
        }

        @JvmStatic
        fun copyElements(
            source: Array<Any?>,
            destination: Array<Any?>,
            destinationOffset: Int,
            startIndex: Int,
            endIndex: Int
        ) {
            // Copies `endIndex - startIndex` elements. `System.arraycopy` throws if that count is
            // negative or either range runs past its array.
            System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex)
        }

        @JvmStatic
        fun copyOfRangeChecked(array: Array<Any?>, fromIndex: Int, toIndex: Int): Array<Any?> {
            val size = array.size
            // `Arrays.copyOfRange` would pad with nulls past the end. This check makes a `toIndex`
            // beyond the size throw instead. `copyOfRange` itself still throws when `fromIndex` is
            // negative, past the size, or greater than `toIndex`.
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
            return Arrays.copyOfRange(array, fromIndex, toIndex)
        }

        @JvmStatic
        fun fillRange(array: Array<Any?>, value: UnavailableValue, fromIndex: Int, toIndex: Int) {
            // `Arrays.fill` throws if `fromIndex` is greater than `toIndex` or either bound lies
            // outside the array.
            Arrays.fill(array, fromIndex, toIndex, value)
        }

        @JvmStatic
        fun getNested(
            target: HashMap<Int?, HashMap<Int?, Any?>?>?,
            obj: Int?,
            index: Int?
        ): Any? {
            // Returns null for a null `target`, a missing or null inner map, or a missing entry.
            // These cases cannot be told apart from a stored null value.
            return if (target == null) {
                null
            } else {
                val map = target[obj] ?: return null
                map[index]
            }
        }

        /**
         * Uses the same goal-type mapping as `describeGoalParameters`, with unknown types treated
         * as "duration".
         */
        @JvmStatic
        fun selectByGoalType(it: String, circle: Int, taps: Int, misses: Int, duration: Int) =
            when (it) {
                "circle" -> circle
                "taps" -> taps
                "misses" -> misses
                "duration" -> duration
                else -> duration
            }

        /**
         * Returns a string resource id chosen by whether `subRoxs` reports a laser.
         */
        @JvmStatic
        fun getLaserResourceId(subRoxs: SubRoxs): Int = if (subRoxs.hasLaser()) {
            string.vibrate
        } else string.value_none

        @JvmStatic
        fun buildTitleWithUnit(context: Context, unit: String) =
            context.getString(string.head_name) + " · $unit″"

        @JvmStatic
        fun formatValueOrDefault(
            default: Int,
            resources: Context,
            localRange: String
        ): String {
            return if (localRange.split("~").dropLastWhile { it.isEmpty() }.size == 2) {
                resources.getString(string.loading) + " " + localRange.replace("~", "″ - ") + "″"
            } else {
                if (localRange.toDouble() == 0.0) {
                    resources.getString(default)
                } else {
                    formatValueWithUnit(resources, localRange)
                }
            }
        }

        @JvmStatic
        fun formatValueWithUnit(context: Context, value: String) =
            context.getString(string.flip) + " $value″"

        /**
         * This uses `item.type` and reads the matching field: `circle`, `misses` or `taps`.
         * "duration" and any other type format `mins`.
         */
        @JvmStatic
        fun describeSequenceGoal(item: SequencePlus, context: Context): String =
            when (item.type) {
                "circle" -> formatWithUpperLabel(item.circle, string.circle, context)
                "misses" -> formatWithUpperLabel(item.misses, string.misses, context)
                "taps" -> formatWithUpperLabel(item.taps, string.taps, context)
                "duration" -> formatWithUpperLabel(
                    TimeFormats.formatMinutesSeconds(item.mins),
                    string.duration,
                    context
                )
                else -> formatWithUpperLabel(TimeFormats.formatMinutesSeconds(item.mins), string.duration, context)
            }

        // The value followed by its equivalent scaled by 2.54.
        @JvmStatic
        fun formatLengthWithMetric(context: Context, value: Int): String =
            value.toString() + context.getString(string.unit_inch) + "/" +
                    LengthConverter.convert(value.toDouble(), 2.54, 1) + context.getString(string.unit_cm)


    }

    private fun resetState() = Unit

    private fun resetViews() {
    }

    private fun bindView(view: View) {
    }

    private fun unbindView(view: View) {
    }

    override fun log(
        priority: Int,
        tag: String,
        message: String,
    ) {
        // An empty message prints nothing.
        val messageLength = message.length
        var lineStart = 0
        // Print chunks of at most 4000 characters, breaking at a newline where one is found.
        while (lineStart < messageLength) {
            // Newlines at a chunk start are skipped, so blank lines and the newline that ended the
            // previous chunk are not printed.
            if (message[lineStart] == '\n') {
                lineStart++
                continue
            }
            var lineEnd = minOf(lineStart + 4000, messageLength)
            // When the cut falls mid-line, the loop scans back for the last newline after
            // `lineStart` and cuts there. If none is found, the chunk is cut hard at 4000
            // characters. For a 5000-character message with a newline at 3000, this prints 0–3000,
            // skips that newline, then prints 3001–5000.
            if (lineEnd != message.length && message[lineEnd] != '\n') {
                var i2 = lineEnd - 1
                while (lineStart < i2) {
                    if (message[i2] == '\n') {
                        lineEnd = i2
                        break
                    }
                    i2--
                }
            }
            Log.println(priority, tag, message.substring(lineStart, lineEnd))
            lineStart = lineEnd
        }
    }


}
