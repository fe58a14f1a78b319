package app.layout2

import app.log.LogPrinter
import lifecycle.Releasable
import app.units.LengthConverter
import app.util.AppHelper
import app.format.UnavailableValue
import steps.GroupStepListener
import permission.IntentMerger
import permission.IntentResolver
import permission.PermissionStore
import cache.CacheKey
import resource.ResourceOptions
import viewstate.ViewStateListener
import offset.OffsetTarget
import app.text.KeyedFormatter
import app.util3.SpanTextBuilder
import app.util3.TimeFormats
import com.obdadex.roxs2.R.string
import com.obdadex.roxs2.ble.model.SubRoxs
import com.obdadex.roxs2.model.sequenceplus.SequencePlus
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters
import kotlin.NoWhenBranchMatchedException
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.Locale
import me.yokeyword.fragmentation.SupportActivity

open class SequenceViewHelper(@JvmField val mode: Int) : LogPrinter, GroupStepListener, Releasable, M2.a_2,
    ViewStateListener, KeyedFormatter {

    companion object {
        const val ZERO = 0

        @JvmField
        var primaryDir: File? = null
        @JvmField
        var secondaryDir: File? = null
        @JvmField
        var tempDir: File? = null

        @JvmStatic
        fun indexToValue(value: Int): Int {
            // Maps 0..5 to 1..6; any other input, such as -1 or 6, gives 1.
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
            // A null target does nothing. getOrPut also treats a stored null inner map as absent
            // and replaces it with a new one.
            val map = target?.getOrPut(obj) { HashMap<Int?, Any?>() } ?: return
            map[index] = value

        }

        @JvmStatic
        fun createPermissionEditorIntent(context: Context): Intent? {
            val intent = Intent()
                .setAction("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", context.packageName)

            val back = context.packageManager.getLaunchIntentForPackage("com.miui.securitycenter")

            // If the launch intent resolves, it is merged with the editor intent; otherwise the
            // editor intent is returned alone, or null when it does not resolve either.
            val intent2 = if (IntentResolver.isAvailable(context, back)) back else null

            val intent3 = if (IntentResolver.isAvailable(context, intent)) intent else null

            val intent4 = if (IntentResolver.isAvailable(context, intent2)) IntentMerger.merge(intent3, intent2) else intent3

            return intent4
        }

        @JvmStatic
        fun getTypeLabel(context: Context, id: String): String =
            if (AppHelper.isNormalLevel(id)) {
                context.getString(string.chart) + " " +
                        formatLengthWithMetric(context, AppHelper.parseNormalLevel(id))
            } else if ("Racket" == id) {
                context.getString(string.roxsRacket)
            } else ""

        @JvmStatic
        fun createHorizontalLayoutManager(): LinearLayoutManager = LinearLayoutManager(0, false)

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
            // A zero numerator shows the error string instead of "0". The denominator is shown as
            // given.
            val numeratorText = if (numerator == 0) {
                context.getString(string.error)
            } else {
                numerator.toString()
            }
            return String.format(context.getString(string.accuracy), numeratorText, denominator)
        }

        @JvmStatic
        fun formatInches(value: Number): String = "$value″"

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
                // A zero max shows the error string instead of "0".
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
        fun findContainingClass(declarationDescriptor: f8.f_2): f8.d_2? {
            val parent = declarationDescriptor.f_5()
            // Walks up the parent chain. It yields the ancestor whose own parent is an f8.v_2, and
            // only if that ancestor is an f8.d_2; otherwise the result is null.
            return if (parent != null && declarationDescriptor !is f8.v_2) {
                if (parent.f_5() is f8.v_2) {
                    parent as? f8.d_2
                } else {
                    findContainingClass(parent)
                }
            } else {
                null
            }
        }

        @JvmStatic
        fun isFlexible(type: R8.y_2): Boolean = type.O0() is R8.s

        @JvmStatic
        fun propertyNameFromAccessor(
            methodName: C8.f_2,
            accessorKind: String,
            baseName: String?,
            flags: Int
        ): C8.f_2? {
            val addPrefix = (flags and 4) != 0
            val prefixReplacement = if ((flags and 8) != 0) null else baseName
            if (methodName.r) return null

            val identifier = methodName.g()
            // The accessor prefix must be followed by at least one more character, and that
            // character must not be a lowercase ASCII letter. Otherwise null is returned.
            if (identifier.startsWith(accessorKind) && identifier.length != accessorKind.length) {
                val next = identifier[accessorKind.length]
                if (next !in 'a'..'z') {
                    // When bit 8 of flags is clear, a non-null baseName replaces the prefix and
                    // takes precedence over the bit-4 handling below.
                    if (prefixReplacement != null) {
                        return C8.f_2.j(prefixReplacement + identifier.removePrefix(accessorKind))
                    }
                    if (!addPrefix) {
                        return methodName
                    }
                    var trimmedName = identifier.removePrefix(accessorKind)
                    // Lower-case the leading capitals, keeping the last one of a run that starts the next word.
                    if (trimmedName.isNotEmpty() && G7.b_2.H(0, trimmedName)) {
                        if (trimmedName.length != 1 && G7.b_2.H(1, trimmedName)) {
                            val index = (0 until trimmedName.length).firstOrNull {
                                !G7.b_2.H(it, trimmedName)
                            }

                            // The run stops one before the first index that fails the test, so
                            // that character stays as the start of the next word. If every
                            // character passes, the whole name goes through P.
                            trimmedName = if (index != null) {
                                val end = index - 1
                                G7.b_2.P(trimmedName.substring(0, end)) + trimmedName.substring(end)
                            } else G7.b_2.P(trimmedName)
                        } else if (trimmedName.isNotEmpty()) {
                            val first = trimmedName[0]
                            if (first in 'A'..'Z') {
                                trimmedName = Character.toLowerCase(first) + trimmedName.substring(1)
                            }
                        }
                    }
                    // The rewritten name is returned only if C8.f_2.k accepts it; otherwise the
                    // result is null.
                    if (C8.f_2.k(trimmedName)) {
                        return C8.f_2.j(trimmedName)
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun findClassByFqName(
            type: f8.s,
            name: C8.c_2,
            location: NoLookupLocation
        ): f8.b_2? {
            if (name.d()) {
                return null
            }
            val memberScope = type.j0(name.e()).q()
            val name2 = name.f()
            val classifier = (memberScope as L8.a_2).f(name2, location)

            // If the last name segment is not found in the scope for name.e(), name.e() is itself
            // resolved as a class and the segment is looked up inside that class's scope,
            // recursing outward.
            val classDescriptor = classifier as? f8.b_2
            return classDescriptor ?: run {
                val parent: f8.b_2 =
                    findClassByFqName(type, name.e(), location) ?: return null

                val memberScope2 = parent.q0() ?: return null

                memberScope2.f(name.f(), location)

            } as? f8.b_2
        }

        @JvmStatic
        fun configureRecyclerView(recyclerView: RecyclerView, fixedSize: Boolean) {
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.setHasFixedSize(fixedSize)
            recyclerView.isFocusable = false
        }

        // Runs the block directly and completes the coroutine with its result unless it suspended.
        @JvmStatic
        fun startUndispatched(coroutine: f9.u_2, receiver: f9.u_2, block: Q7.p_2): Any? {
            // A throw from the block is not rethrown here. It is wrapped and handed to coroutine.J
            // like any other result, and thrown only if the state returned is that wrapper.
            val result: Any? = try {
                block.invoke(receiver, coroutine)
            } catch (e: Throwable) {
                c9.o_2(e, false)
            }
            if (result === CoroutineSingletons.COROUTINE_SUSPENDED) {
                return CoroutineSingletons.COROUTINE_SUSPENDED
            }
            val state = coroutine.J(result)
            // This state from coroutine.J is also reported to the caller as suspended.
            if (state === c9.m0_2.b) {
                return CoroutineSingletons.COROUTINE_SUSPENDED
            }
            if (state is c9.o_2) {
                throw state.a
            }
            return c9.m0_2.a(state)
        }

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

        @JvmStatic
        fun formatWithUpperLabel(count: Any?, labelRes: Int, context: Context): String =
            String.format(
                "%s %s",
                count,
                context.getString(labelRes).uppercase(Locale.getDefault())
            )

        @JvmStatic
        fun toWorkSpecRecord(runningWorkSpec: androidx.work.impl.model.s): androidx.work.impl.model.l_2 =
            androidx.work.impl.model.l_2(
                runningWorkSpec.a, runningWorkSpec.t
            )

        @JvmStatic
        fun asFixedList(array: Array<Any?>): List<Any?> = array.asList()

        @JvmStatic
        fun scramble(text: String, key: String): String {
            // An empty key returns the text unchanged, and so does text of length 0 or 1, because
            // the loop needs position > 0.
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
                // keyIndex wraps through the key, and checksum keeps growing, so repeated key
                // characters still give different swap positions.
                val index = keyIndex % key.length
                val keyChar = keyChars[index]
                checksum += keyChar.code
                // The result is below position, so each character at position swaps with an
                // earlier one. Example: "abc" with key "a" gives "cba" after the first swap (194 %
                // 2 = 0) and "bca" after the second.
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
            // Copies endIndex - startIndex elements; System.arraycopy throws if either range is
            // out of bounds.
            System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex)
        }

        @JvmStatic
        fun copyOfRangeChecked(array: Array<Any?>, fromIndex: Int, toIndex: Int): Array<Any?> {
            val size = array.size
            // Arrays.copyOfRange pads with nulls when toIndex exceeds the size, so that case is
            // rejected here. A fromIndex above toIndex still throws from copyOfRange.
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
            return Arrays.copyOfRange(array, fromIndex, toIndex)
        }

        @JvmStatic
        fun fillRange(array: Array<Any?>, value: UnavailableValue, fromIndex: Int, toIndex: Int) {
            Arrays.fill(array, fromIndex, toIndex, value)
        }

        @JvmStatic
        fun createAppDetailsIntent(context: Context, permissions: List<String>?): Intent {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = IntentResolver.getPackageUri(context)
            if (permissions != null && permissions.isNotEmpty()) {
                val keys = PermissionStore.propertyKeys
                // The permission list is attached only if one of the first two property keys has a
                // non-empty value. This needs propertyKeys to hold at least two entries.
                for (i in 0 until 2) {
                    if (TextUtils.isEmpty(PermissionStore.getProperty(keys[i]))) {
                        continue
                    }
                    val bundle = Bundle()
                    bundle.putStringArrayList(
                        "permissionList",
                        if (permissions is ArrayList<String>) permissions else ArrayList(permissions)
                    )
                    intent.putExtras(bundle)
                    intent.putExtra("isGetPermission", true)
                    break
                }
            }
            // Falls back from app details to application settings, then to managing apps. General
            // settings are returned last without a resolve check.
            if (IntentResolver.isAvailable(context, intent)) {
                return intent
            }
            val intent2 = Intent("android.settings.APPLICATION_SETTINGS")
            if (IntentResolver.isAvailable(context, intent2)) {
                return intent2
            }
            val intent3 = Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS")
            if (IntentResolver.isAvailable(context, intent3)) {
                return intent3
            }
            return Intent("android.settings.SETTINGS")
        }

        @JvmStatic
        fun getNested(
            target: HashMap<Int?, HashMap<Int?, Any?>?>?,
            obj: Int?,
            index: Int?
        ): Any? {
            // A null is returned for a null target, a missing or null inner map, or a missing
            // index, so these cannot be told apart from a stored null.
            return if (target == null) {
                null
            } else {
                val map = target[obj] ?: return null
                map[index]
            }
        }

        @JvmStatic
        fun selectByGoalType(it: String, circle: Int, taps: Int, misses: Int, duration: Int) =
            when (it) {
                "circle" -> circle
                "taps" -> taps
                "misses" -> misses
                "duration" -> duration
                else -> duration
            }

        @JvmStatic
        fun getLaserResourceId(subRoxs: SubRoxs): Int = if (subRoxs.hasLaser()) {
            string.vibrate
        } else 2131952148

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
            value.toString() + context.getString(2131951825) + "/" +
                    LengthConverter.convert(value, 2.54, 1) + context.getString(2131952139)

        @JvmStatic
        fun areEqualSimpleTypes(k: U8.k_2, f: U8.f_2, s: U8.f_2): Boolean {
            if (k.d(f) == k.d(s) && k.A(f) == k.A(s)
                && (k.l0(f) == null) == (k.l0(s) == null)
                && k.e0(k.j(f), k.j(s))) {
                if (k.g(f, s)) {
                    return true
                }
                val d: Int = k.d(f)
                // Arguments for which k.w is true on both sides are not compared further; all
                // others must agree on k.k0 and on their constructors.
                for (i in 0 until d) {
                    val h = k.Y(f, i)
                    val h1 = k.Y(s, i)
                    if (k.w(h) != k.w(h1)) {
                        return false
                    }
                    if (!k.w(h)) {
                        if (k.k0(h) != k.k0(h1)) {
                            return false
                        }
                        if (!areEqualTypeConstructors(k, k.d0(h), k.d0(h1))) {
                            return false
                        }
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun areEqualTypeConstructors(k: U8.k_2, c1: U8.e_2, c2: U8.e_2): Boolean {
            // Mutually recursive with areEqualSimpleTypes. Captured types are equal only when both
            // k.L and k.x pairs match.
            if (c1 === c2) {
                return true
            }
            val f = k.F(c1)
            val s = k.F(c2)
            if (f != null && s != null) {
                return areEqualSimpleTypes(k, f, s)
            }
            val captured2 = k.D(c1)
            val captured1 = k.D(c2)
            if (captured2 != null && captured1 != null) {
                return areEqualSimpleTypes(
                    k,
                    k.L(captured2),
                    k.L(captured1)
                ) && areEqualSimpleTypes(
                    k,
                    k.x(captured2),
                    k.x(captured1)
                )
            }
            return false
        }

        @JvmStatic
        fun getNoneVisibility(
            value: O8.l_2,
        ): B8.e_2 {
            return B8.e_2.g
        }

        @JvmStatic
        fun getUpperBoundIfFlexible(type: R8.y_2): R8.G_2 =
            when (val unwrapped = type.O0()) {
                is R8.s -> unwrapped.r
                is R8.G_2 -> unwrapped
                else -> throw NoWhenBranchMatchedException()
            }

        @JvmStatic
        fun getLowerBoundIfFlexible(type: R8.y_2): R8.G_2 =
            when (val unwrapped = type.O0()) {
                is R8.s -> unwrapped.s
                is R8.G_2 -> unwrapped
                else -> throw NoWhenBranchMatchedException()
            }


    }

    override fun onResult(key: CacheKey, result: ResourceOptions) = Unit

    override fun getId(): String {
        return ""
    }

    private fun resetState() = Unit

    private fun resetViews() {
    }

    override fun release() {
        when (mode) {
        }
    }

    private fun bindView(view: View) {
    }

    private fun unbindView(view: View) {
    }

    override fun makeInvisible(view: View) {
        // Hide the view
        view.visibility = View.INVISIBLE
    }

    fun computeOffset(target: OffsetTarget, x: Float, y: Float) {
        throw NullPointerException()
    }

    override fun onViewAttached(view: View) {
        when (mode) {
        }
    }

    override fun format(
        relative: Long,
        threadType: Int,
        threadName: String,
        text: String,
    ): String {
        val sb = StringBuilder()
        // Produces "relative|type|thread|text", for example "1200|<type>|main|hello".
        sb.append(relative)
        sb.append('|')
        val typeName = io.intercom.com.google.gson.internal.a_2.h(threadType)
        sb.append(typeName)
        sb.append('|')
        sb.append(threadName)
        sb.append('|')
        sb.append(text)
        return sb.toString()
    }

    override fun log(
        priority: Int,
        tag: String,
        message: String,
    ) {
        val messageLength = message.length
        var lineStart = 0
        // Print chunks of at most 4000 characters, breaking at a newline where one is found.
        while (lineStart < messageLength) {
            // A newline at the start of a chunk is skipped rather than printed, so no chunk begins
            // with one and blank lines are dropped from the output.
            if (message[lineStart] == '\n') {
                lineStart++
                continue
            }
            var lineEnd = minOf(lineStart + 4000, messageLength)
            // When the 4000 mark falls mid-message and not on a newline, search back for the last
            // newline after lineStart and cut there. If none is found, the chunk is cut hard at
            // 4000, so a 9000-character message with no newlines prints as 4000, 4000 and 1000.
            if (lineEnd != message.length && message[lineEnd] != '\n') {
                var i2 = lineEnd - 1
                while (lineStart < i2) {
                    if (message[i2] == '\n') {
                        // The cut lands on the newline itself, which the next pass skips.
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

    override fun d(data: Any, outputStream: BufferedOutputStream): Boolean {
        val stream = data as InputStream
        var result = false
        // The buffer is handed back in finally on both success and failure. Neither stream is
        // closed here.
        val b: ByteArray = j3.a_2.b.a()
        try {
            while (true) {
                val read: Int = stream.read(b)
                if (read == -1) break
                outputStream.write(b, 0, read)
            }
            // True only after the stream is read to its end. An IOException returns false and is
            // logged only when debug logging is enabled for the tag.
            result = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            j3.a_2.b.b(b)
        }
        return result
    }

    override fun getCacheFile(key: CacheKey): File? {
        return null
    }


}
