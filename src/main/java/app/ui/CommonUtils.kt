package app.ui

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.ImageView

import annotations.AnnotationSet

import com.bumptech.glide.load.engine.DiskCacheStrategy

import compat.ApiLevel

import factory.InstanceFactory

import format.Concat

import imageloading.ImageLoader

import com.google.gson.internal.ObjectConstructor

import java.util.ArrayDeque

import me.yokeyword.fragmentation.SupportActivity

import naming.SimpleName

import parsing.Numbers

import renderer.Keywords

import app.layout2.SequenceViewHelper

import system.BuildVersion
import system.IntentResolver

import text.Joiner

import transitions.Transitions

import types.AnnotationAttribute
import types.AnnotationAttributes
import types.TypeAttributeSet

class CommonUtils : ObjectConstructor<Any>, InstanceFactory {


    companion object {

        @JvmField
        var appContext: Context? = null

        @JvmField
        var instantAppCache: Boolean? = null

        @JvmStatic
        fun notificationSettingsIntent(context: Context): Intent {
            var intent: Intent

            if (BuildVersion.isAtLeastOreo()) {
                intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {

                intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }

            // If nothing handles the notification-settings intent, the general app settings intent
            // is returned instead.
            if (!IntentResolver.canResolve(context, intent)) {

                intent = SequenceViewHelper.createAppSettingsIntent(context, null)
            }

            return intent
        }

        @JvmStatic
        fun parseSuffixNumber(str: String): Int {

            if (str.contains("_")) {

                // The piece after the first underscore is parsed: "item_3" gives 3 and "a_7_b"
                // gives 7.
                return Numbers.parseIntOrDefault(1, str.split("_").dropLastWhile { it.isEmpty() }[1])
            }

            // Input without an underscore counts as 1.
            return 1
        }

        @JvmStatic
        fun hasNullArgument(context: Context?, view: ImageView?): Boolean {


            return context == null || view == null

        }

        // The result is cached per application context.
        @JvmStatic
        @Synchronized
        fun isInstantApp(context: Context): Boolean {
            // Synchronized so the cached context and result are read and written as a pair.
            val applicationContext = context.applicationContext
            val cachedContext = appContext
            if (cachedContext != null) {
                val cached = instantAppCache
                // The cached result is reused only for the very same application context instance;
                // any other context recomputes it.
                if (cached != null && cachedContext === applicationContext) {
                    return cached
                }
            }
            // Cleared before recomputing, so if the check below throws, the next call recomputes
            // instead of reusing a value.
            instantAppCache = null
            if (ApiLevel.isAtLeastOreo()) {
                instantAppCache = applicationContext.packageManager.isInstantApp
            } else {
                try {
                    // Before Oreo, instant-app mode is detected by whether the instant apps
                    // runtime class can be loaded.
                    context.classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime")
                    instantAppCache = true
                } catch (e: ClassNotFoundException) {
                    instantAppCache = false
                }
            }
            appContext = applicationContext
            return instantAppCache!!
        }


        @JvmStatic
        fun loadImage(context: Context?, url: String?, view: ImageView?) {

            // A null context or view returns without loading; a null url is still handed to the
            // loader.
            if (hasNullArgument(context, view)) {

                return
            }


            ImageLoader.DEFAULT.with(context!!).load(url).apply {
                centerCrop()
                diskCacheStrategy = DiskCacheStrategy.ALL
                // placeholder resource
                placeholderId = 2131099777
                transition = Transitions.STANDARD
                into(view!!)
            }


        }

        @JvmStatic
        fun loadActivityImage(activity: SupportActivity?, url: String?, view: ImageView?) {

            if (hasNullArgument(activity, view)) {

                return
            }


            ImageLoader.DEFAULT.with(activity!!).load(url).apply {
                centerCrop()
                diskCacheStrategy = DiskCacheStrategy.ALL
                // placeholder resource
                placeholderId = 2131231089
                transition = Transitions.STANDARD
                into(view!!)
            }


        }

        @JvmStatic
        fun requireNonNull(obj: Any?, message: String?) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }


        @JvmStatic
        fun loadImageNoAnimation(context: Context?, url: String?, view: ImageView?) {

            if (hasNullArgument(context, view)) {

                return
            }

            // Unlike loadImage, no centerCrop is applied here.
            ImageLoader.DEFAULT.with(context!!).load(url).apply {
                diskCacheStrategy = DiskCacheStrategy.ALL
                // placeholder resource
                placeholderId = 2131231089
                transition = Transitions.STANDARD
                into(view!!)
            }


        }

        @JvmStatic
        fun loadImageNoError(context: Context?, url: String?, view: ImageView?) {

            if (hasNullArgument(context, view)) {

                return
            }


            // No placeholder is set here, unlike the other loaders.
            ImageLoader.DEFAULT.with(context!!).load(url).apply {
                centerCrop()
                diskCacheStrategy = DiskCacheStrategy.ALL
                transition = Transitions.STANDARD
                into(view!!)
            }


        }

        @JvmStatic
        fun interleaveStrings(s: String, p: String): String {

            // s must be as long as p or one character longer; "ace" and "bd" give "abcde".
            if ((s.length - p.length) < 0 || (s.length - p.length) > 1) {

                throw IllegalArgumentException("Invalid input received")
            }

            val builder = StringBuilder(s.length + p.length)

            for (i in 0 until s.length) {

                builder.append(s[i])

                // When s is one longer, its last character gets no partner.
                if (p.length > i) {

                    builder.append(p[i])

                }

            }

            return builder.toString()
        }

        @JvmStatic
        fun <E> indexOfElement(elementData: Array<E>, o: Any?): Int {


            // Null matches only a null slot; otherwise o's equals decides. The first match wins,
            // and -1 means none.
            if (o == null) {

                for (i in elementData.indices) {
                    if (elementData[i] == null) {
                        return i
                    }
                }

            } else {

                for (i in elementData.indices) {
                    if (o == elementData[i]) {
                        return i
                    }
                }
            }

            return -1


        }

        @JvmStatic
        fun <E> concatArrays(lhs: Array<E>?, rhs: Array<out E>?): Array<E>? {
            val concat: Any?

            if (rhs == null) {

                // Without rhs the result is a copy of lhs, or null when lhs is null.
                concat = cloneArrayPrefix(lhs)
            } else {
                val lhsLen: Int = java.lang.reflect.Array.getLength(lhs)
                val rhsLen: Int = java.lang.reflect.Array.getLength(rhs)
                // The result takes lhs's runtime component type, so every rhs element must be
                // storable in it or arraycopy throws ArrayStoreException.
                concat = java.lang.reflect.Array.newInstance(lhs!!.javaClass.componentType, lhsLen + rhsLen)
                System.arraycopy(lhs, 0, concat, 0, lhsLen)
                System.arraycopy(rhs, 0, concat, lhsLen, rhsLen)
            }

            @Suppress("UNCHECKED_CAST")
            return concat as Array<E>?
        }

        @JvmStatic
        fun cloneArrayPrefix(`object`: Any?): Any? {
            if (`object` == null) {
                return null
            }
            var count: Int = java.lang.reflect.Array.getLength(`object`)
            val length = java.lang.reflect.Array.getLength(`object`)
            if (count > length) {
                count = length
            }
            // The copy keeps the source's component type; an empty source gives a new empty array.
            val clazz: Class<*> = `object`.javaClass.componentType!!
            var result: Any?
            if (count <= 0) {
                result = java.lang.reflect.Array.newInstance(clazz, 0)
            } else {
                result = java.lang.reflect.Array.newInstance(clazz, count)
                System.arraycopy(`object`, 0, result, 0, count)
            }
            return result
        }

        @JvmStatic
        fun insertElement(elementData: Array<Any?>?, index: Int, element: Int?): Array<Any?> {

            var ele: Any

            // The new array takes the old array's component type, or the element's own class when
            // there is no array.
            val ct: Class<*> = if (elementData != null) {
                elementData.javaClass.componentType!!
            } else {

                // With no array, element must be non-null to supply the type.
                element!!.javaClass
            }

            if (elementData == null) {
                // With no array, only index 0 is valid and the result holds just the element.
                if (index != 0) {
                    throw IndexOutOfBoundsException(
                        Joiner.joinWithSeparators(index, "Index: ", ", Length: 0"))
                }

                ele = java.lang.reflect.Array.newInstance(ct, 1)!!
                java.lang.reflect.Array.set(ele, 0, element)
            } else {
                val length: Int = java.lang.reflect.Array.getLength(elementData)

                // index may equal length, which appends; inserting x at 1 in [a, b, c] gives [a,
                // x, b, c].
                if (index > length || index < 0) {
                    throw IndexOutOfBoundsException(Concat.join("Index: ", index, length, ", Length: "))
                }

                ele = java.lang.reflect.Array.newInstance(ct, length + 1)!!
                System.arraycopy(elementData, 0, ele, 0, index)
                java.lang.reflect.Array.set(ele, index, element)
                // Shifts the tail one slot right; skipped when appending.
                if (index < length) {
                    System.arraycopy(elementData, index, ele, index + 1, length - index)
                }

            }

            @Suppress("UNCHECKED_CAST")
            return ele as Array<Any?>

        }

        @JvmStatic
        fun renderName(name: SimpleName): String {
            val nameString = name.asString()

            // Names listed in Keywords.KEYWORDS or holding any character other than a letter,
            // digit or underscore are backquoted, so "my name" becomes `my name`.
            if (Keywords.KEYWORDS.contains(nameString) || nameString.any { c -> !c.isLetterOrDigit() && c != '_' }) {
                return "`${name.asString()}`"
            } else {
                return name.asString()
            }
        }

        @JvmStatic
        fun renderPath(path: List<SimpleName>): String{
            return StringBuilder().apply {
                // Dots go only between components, judged by whether the builder already holds
                // text.
                path.forEach { component ->
                    if (isNotEmpty()) append(".")
                    append(renderName(component))
                }
            }.toString()
        }

        @JvmStatic
        fun commonPrefixRendering(
            lowerRendered: String,
            lowerPrefix: String,
            upperRendered: String,
            upperPrefix: String,
            foldedPrefix: String
        ): String? {
            // Both prefixes must match. The remainders after them are compared, and the lower one
            // follows foldedPrefix: "a.List" with "a.", "b.List?" with "b." and foldedPrefix "c."
            // give "c.List!".
            if (upperRendered.startsWith(upperPrefix) && lowerRendered.startsWith(lowerPrefix)) {
                val rendereds = lowerRendered.substring(lowerPrefix.length)
                val rendered2s = upperRendered.substring(upperPrefix.length)
                val result = foldedPrefix + rendereds
                return when {
                    rendereds == rendered2s -> result
                    isNullableVariant(rendereds, rendered2s) -> "$result!" // "List" -> "List!"
                    else -> null
                }
            }
            return null
        }

        /** True when the two renderings differ only in nullability. */
        @JvmStatic
        fun isNullableVariant(
            lower: String,
            upper: String
        ): Boolean {
            // Accepts upper equal to lower once every '?' is removed, lower with a trailing '?',
            // or lower wrapped as "(lower)?".
            return lower == upper.replace("?", "") ||
                    upper.endsWith("?") && lower + "?" == upper ||
                    "($lower)?" == upper
        }

        @JvmStatic
        fun createAnnotations(outdatedComment: AnnotationSet): TypeAttributeSet {
            // An empty set maps to the shared EMPTY instance instead of a new wrapper.
            return if(outdatedComment.isEmpty()) TypeAttributeSet.EMPTY
            else TypeAttributeSet.Factory.create(listOf(AnnotationAttribute(outdatedComment)))
        }

        @JvmStatic
        fun updateAnnotations(
            presentations: TypeAttributeSet,
            newPresentation: AnnotationSet
        ): TypeAttributeSet {
            //remove outdated annotation
            if (AnnotationAttributes.annotationsOf(presentations) === newPresentation) return presentations
            // The attribute stored under the accessor id is the one removed before the new
            // annotations are appended.
            val currentOutdated = presentations.arrayMap().get(AnnotationAttributes.ACCESSOR.id) as AnnotationAttribute?
            val updated = if (currentOutdated != null) {
                val new = if (presentations.isEmpty()) presentations else {
                    val filtered = presentations.attributes.filter { it != currentOutdated }
                    // The set is rebuilt only when filtering dropped something, so an unchanged
                    // set keeps its instance.
                    if (filtered.size != presentations.attributes.count()) {
                        TypeAttributeSet.Factory.create(filtered)
                    } else presentations
                }
                new
            } else presentations

            //append new
            return if (!newPresentation.iterator().hasNext() && newPresentation.isEmpty()) updated
            else {
                // Reached when newPresentation yields an element or reports itself non-empty.
                val comment = AnnotationAttribute(newPresentation)
                val key = TypeAttributeSet.FACTORY.getId(comment.key())
                // New annotations are added only when nothing is stored under their key; otherwise
                // the set left after removal is returned unchanged.
                if (updated.attributes.get(key) == null) {
                    if (updated.isEmpty()) TypeAttributeSet(listOf(comment))
                    else TypeAttributeSet.Factory.create(updated.toList() + comment)
                } else updated
            }
        }


    }


    /**
     * Each call returns a new, empty ArrayDeque.
     */
    override fun construct(): Any {
        return ArrayDeque<Any>()
    }


}
