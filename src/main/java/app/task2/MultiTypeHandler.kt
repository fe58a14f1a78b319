/*
 * Implements both a Predicate and a chart ValueFormatter in one class, where the constructor's
 * kind picks which static helper each call forwards to. Since kind is fixed per instance, one
 * object always takes the same branch in format and in test. The companion adds small helpers:
 * code-to-boolean and index-to-long tables, a hash combiner, list access from the end, string
 * builders and a logging call.
 */
package app.task2

import app.log.Logger3
import com.lzy.okgo.model.Response
import com.github.mikephil.charting.components.YAxis
import com.obdadex.roxs2.activity.game.indicator.GameIndicatorActivity
import com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity
import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity
import com.obdadex.roxs2.ble.model.SubRoxs
import com.obdadex.roxs2.fragment.game.indicator.IndicatorResultDetailFragment
import com.obdadex.roxs2.fragment.game.ledprogram.LedProgramResultDetailFragment
import com.obdadex.roxs2.model.game.GameGroup
import format.ValueFormatter
import java.util.function.Predicate

/**
 * The kind field drives format and test.
 */
class MultiTypeHandler(
    val kind: Int,
) : Predicate<Any?>, ValueFormatter {

    /**
     * Kind 7 and kind 12 each have their own formatter; every other kind, including 8 and 9, falls
     * through to the LedProgram formatter.
     */
    override fun format(value: Float, yAxis: YAxis): String {
        return when (kind) {
            7 -> GameIndicatorActivity.axisValueText(value, yAxis)
            12 -> IndicatorResultDetailFragment.formatAxisLabel(value, yAxis)
            else -> LedProgramResultDetailFragment.formatAxisValue(value, yAxis)
        }
    }

    override fun test(any: Any?): Boolean {
        // The cast runs before kind is checked, so a null or non-SubRoxs argument throws for every
        // kind.
        val subRoxs = any as SubRoxs
        return when (kind) {
            8 -> LightsOutPlusCustomSetupActivity.dispatchIsAwake(subRoxs)
            9 -> GameSequencePlusActivity.isRoxNotDozing(subRoxs)
            else -> GameGroup.isNotDozingForStart(subRoxs)
        }
    }

    companion object {
        /**
         * Returns true only for 2 and 4, false for 1 and 3; any code outside 1..4 throws
         * NullPointerException instead of returning.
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
         * True only for 3 and 4; codes outside 1..4 throw NullPointerException.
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
         * Maps 1..5 to index minus one, so 3 gives 2L; any other index throws
         * NullPointerException.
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
         * Int arithmetic wraps on overflow; for example a string hash of 10, seed 5 and multiplier
         * 3 gives (10 + 5) * 3 = 45.
         */
        fun hashCombine(seed: Int, multiplier: Int, nameHash: String): Int {
            return (nameHash.hashCode() + seed) * multiplier
        }

        /**
         * Offset 1 is the last element; with size 4 and offset 2 the index is 2. Offset 0 or above
         * size throws IndexOutOfBoundsException.
         */
        fun getFromEnd(offset: Int, list: MutableList<*>): Any? {
            return list[list.size - offset]
        }

        @JvmStatic
        fun joinWithSeparators(count: Int, left: String, right: String): String {
            // For count 5, left "[" and right "]", the result is "[5]".
            return StringBuilder(left).append(count).append(right).toString()
        }

        /**
         * Appends into the caller's builder, so the builder keeps the change; the returned string
         * is a snapshot taken after both appends.
         */
        fun appendIndexAndChar(builder: StringBuilder, value: Int, suffix: Char): String {
            builder.append(value)
            builder.append(suffix)
            return builder.toString()
        }

        @JvmStatic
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
            // Returns the builder rather than a string, so callers can keep appending; prefix "p",
            // 1, 2, ":" and "s" give "p1:2s".
            return StringBuilder(prefix)
                .append(value1)
                .append(separator)
                .append(value2)
                .append(suffix)
        }

        @JvmStatic
        fun logMessage(prefix: String, response: Response<*>, suffix: String) {
            // The response is appended through its toString.
            Logger3.log(StringBuilder(prefix)
                .append(response)
                .append(suffix)
                .toString())
        }
    }
}
