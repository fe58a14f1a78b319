// The parts of the merged SequenceViewHelper class that are copies of library internals (kotlin-reflect's descriptor,
// flexible-type, accessor-name, class lookup and type-equality helpers, kotlinx.coroutines' startUndispatched,
// WorkManager's WorkGenerationalId, XXPermissions' settings intents, xLog's default flattener, Glide's stream encoder and
// empty disk cache and view-target callbacks). The served libraries' own classes are the ones built: this file stays in
// left-out.txt (see README, "Library copies left out").
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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

/**
 * Implements several unrelated listener, releasable and formatter interfaces in one class; the
 * mode given to the constructor stays readable as a public field for Java callers and is what
 * release and onViewAttached switch on.
 */
class SequenceViewHelperLibraryCopies(@JvmField val mode: Int) : GroupStepListener, Releasable, M2.a_2,
    ViewStateListener, KeyedFormatter {

    companion object {
        /**
         * Builds a permission-editor intent for this app's package and a launch intent for the
         * security-center package, keeping each only when IntentResolver.isAvailable reports it
         * usable. When the launch intent is kept, the result is IntentMerger.merge of the editor
         * intent (possibly null) and the launch intent; otherwise it is the editor intent alone,
         * or null when neither is usable.
         */
        @JvmStatic
        fun createPermissionEditorIntent(context: Context): Intent? {
            val intent = Intent()
                .setAction("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", context.packageName)

            val back = context.packageManager.getLaunchIntentForPackage("com.miui.securitycenter")

            val intent2 = if (IntentResolver.isAvailable(context, back)) back else null

            val intent3 = if (IntentResolver.isAvailable(context, intent)) intent else null

            val intent4 = if (IntentResolver.isAvailable(context, intent2)) IntentMerger.merge(intent3, intent2) else intent3

            return intent4
        }

        /**
         * Climbs the chain of f_5() results recursively. It stops with null when there is no f_5()
         * result or the descriptor itself is an f8.v_2. When the next step up is an f8.v_2, it
         * returns the current step cast to f8.d_2, or null if that cast fails.
         */
        @JvmStatic
        fun findContainingClass(declarationDescriptor: f8.f_2): f8.d_2? {
            val parent = declarationDescriptor.f_5()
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

        /**
         * True only when O0() of the type is an R8.s; the two bound getters below branch on the
         * same test.
         */
        @JvmStatic
        fun isFlexible(type: R8.y_2): Boolean = type.O0() is R8.s

        @JvmStatic
        fun propertyNameFromAccessor(
            methodName: C8.f_2,
            accessorKind: String,
            baseName: String?,
            flags: Int
        ): C8.f_2? {
            // Bit 4 of flags asks for the stripped name to be returned, and bit 8 discards
            // baseName so it cannot replace the prefix.
            val addPrefix = (flags and 4) != 0
            val prefixReplacement = if ((flags and 8) != 0) null else baseName
            if (methodName.r) return null

            val identifier = methodName.g()
            // A name equal to the prefix, or one whose next character is a lower-case ASCII
            // letter, yields null. For example, with accessorKind "get", "get" and "getter" fail,
            // while "getUrl" passes because 'U' is outside 'a'..'z'.
            if (identifier.startsWith(accessorKind) && identifier.length != accessorKind.length) {
                val next = identifier[accessorKind.length]
                if (next !in 'a'..'z') {
                    // With baseName kept, "getUrl" and baseName "set" give "setUrl", whatever bit
                    // 4 says.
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
                            // Here H holds at 0 and 1, so any index found is at least 2 and end is
                            // at least 1; P then gets a non-empty head, and the character at end
                            // is kept unchanged.
                            val index = (0 until trimmedName.length).firstOrNull {
                                !G7.b_2.H(it, trimmedName)
                            }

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
                    // Whatever the stripped name became, it is returned only if C8.f_2.k accepts
                    // it; otherwise the method falls through to null.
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
            // Looks up the last segment, name.f(), in the q() scope of j0(name.e()). When that is
            // not an f8.b_2, it resolves the prefix name.e() recursively and looks the segment up
            // in that result's q0() scope. Any null along the way gives null.
            if (name.d()) {
                return null
            }
            val memberScope = type.j0(name.e()).q()
            val name2 = name.f()
            val classifier = (memberScope as L8.a_2).f(name2, location)

            val classDescriptor = classifier as? f8.b_2
            return classDescriptor ?: run {
                val parent: f8.b_2 =
                    findClassByFqName(type, name.e(), location) ?: return null

                val memberScope2 = parent.q0() ?: return null

                memberScope2.f(name.f(), location)

            } as? f8.b_2
        }

        // Runs the block directly and completes the coroutine with its result unless it suspended.
        @JvmStatic
        fun startUndispatched(coroutine: f9.u_2, receiver: f9.u_2, block: Q7.p_2): Any? {
            // A throw from the block is wrapped in c9.o_2 rather than propagated, so it goes
            // through coroutine.J like a normal result and is rethrown below.
            val result: Any? = try {
                block.invoke(receiver, coroutine)
            } catch (e: Throwable) {
                c9.o_2(e, false)
            }
            if (result === CoroutineSingletons.COROUTINE_SUSPENDED) {
                return CoroutineSingletons.COROUTINE_SUSPENDED
            }
            val state = coroutine.J(result)
            // J can also answer c9.m0_2.b, which is reported to the caller as suspended, the same
            // as a suspending block.
            if (state === c9.m0_2.b) {
                return CoroutineSingletons.COROUTINE_SUSPENDED
            }
            if (state is c9.o_2) {
                throw state.a
            }
            return c9.m0_2.a(state)
        }

        /**
         * Copies fields a and t of the given record into a new androidx.work.impl.model.l_2.
         */
        @JvmStatic
        fun toWorkSpecRecord(runningWorkSpec: androidx.work.impl.model.s): androidx.work.impl.model.l_2 =
            androidx.work.impl.model.l_2(
                runningWorkSpec.a, runningWorkSpec.t
            )

        @JvmStatic
        fun createAppDetailsIntent(context: Context, permissions: List<String>?): Intent {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = IntentResolver.getPackageUri(context)
            // The permission list is attached only when at least one of the first two
            // PermissionStore.propertyKeys has a non-empty property, so keys must hold at least
            // two entries. The break adds the extras once even if both are set.
            if (permissions != null && permissions.isNotEmpty()) {
                val keys = PermissionStore.propertyKeys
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
            // Falls back from the details page to application settings, then to
            // manage-applications, then to the general settings action, which is returned without
            // an availability check.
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

        /**
         * Two types match only if they agree on k.d, k.A, the nullness of k.l0, and k.e0 of their
         * k.j. A true k.g then settles it; otherwise each index pair is compared and can call
         * areEqualTypeConstructors, which calls back into this method.
         */
        @JvmStatic
        fun areEqualSimpleTypes(k: U8.k_2, f: U8.f_2, s: U8.f_2): Boolean {
            if (k.d(f) == k.d(s) && k.A(f) == k.A(s)
                && (k.l0(f) == null) == (k.l0(s) == null)
                && k.e0(k.j(f), k.j(s))) {
                if (k.g(f, s)) {
                    return true
                }
                val d: Int = k.d(f)
                // The loop runs to k.d(f), which the first check made equal to k.d(s), so k.Y(s,
                // i) gets the same index range.
                for (i in 0 until d) {
                    val h = k.Y(f, i)
                    val h1 = k.Y(s, i)
                    if (k.w(h) != k.w(h1)) {
                        return false
                    }
                    // When k.w holds for both entries, k.k0 and the constructor comparison are
                    // skipped for that index.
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
            // The same reference is equal at once. Two constructors that both give k.F are
            // compared as simple types. Two that both give k.D must match on both k.L and k.x. A
            // mixed or absent pair is unequal.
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
            // The argument is ignored: every call returns B8.e_2.g.
            return B8.e_2.g
        }

        /**
         * For an R8.s the upper getter reads r and the lower getter reads s; an R8.G_2 is its own
         * bound, and any other O0() result throws NoWhenBranchMatchedException.
         */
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

    override fun release() {
        when (mode) {
        }
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE, so the surrounding layout does not
     * shift.
     */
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

    /**
     * Joins four fields with '|'. For example, relative 1200, threadName "main" and text "hi" give
     * "1200|", then the name of threadType, then "|main|hi".
     */
    override fun format(
        relative: Long,
        threadType: Int,
        threadName: String,
        text: String,
    ): String {
        val sb = StringBuilder()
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

    override fun d(data: Any, outputStream: BufferedOutputStream): Boolean {
        // A data value that is not an InputStream throws ClassCastException here, before any
        // buffer is taken.
        val stream = data as InputStream
        var result = false
        val b: ByteArray = j3.a_2.b.a()
        try {
            // Copies in buffer-sized chunks until read returns -1, so the result is true only when
            // the whole stream was written. Neither stream is closed or flushed here.
            while (true) {
                val read: Int = stream.read(b)
                if (read == -1) break
                outputStream.write(b, 0, read)
            }
            result = true
        } catch (e: IOException) {
            // An IOException ends the copy with false and is logged only when the StreamEncoder
            // tag allows DEBUG.
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // The buffer from j3.a_2.b.a() goes back through b on success and on failure alike.
            j3.a_2.b.b(b)
        }
        return result
    }

    /**
     * No file is returned for any key, so every lookup finds nothing.
     */
    override fun getCacheFile(key: CacheKey): File? {
        return null
    }

}
