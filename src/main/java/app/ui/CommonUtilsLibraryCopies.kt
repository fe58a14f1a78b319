// The parts of the merged CommonUtils class that are copies of library internals (XXPermissions' notification-settings
// intent, Play services' instant-app check, commons-lang's array insert, kotlin-reflect's name rendering and type
// attribute updates). The served libraries' own classes are the ones built: this file stays in left-out.txt (see README,
// "Library copies left out").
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

class CommonUtilsLibraryCopies : InstanceFactory {


    companion object {

        /**
         * The application context that instantAppCache belongs to. isInstantApp compares it by
         * identity.
         */
        @JvmField
        var appContext: Context? = null

        /**
         * The cached answer for appContext, where null means not yet computed.
         */
        @JvmField
        var instantAppCache: Boolean? = null

        @JvmStatic
        fun notificationSettingsIntent(context: Context): Intent {
            var intent: Intent

            // From Oreo on, the public action and package extra are used. Earlier versions use the
            // literal action string with "app_package" and "app_uid" extras.
            if (BuildVersion.isAtLeastOreo()) {
                intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {

                intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }

            // If no activity resolves the chosen intent, the app settings intent from
            // SequenceViewHelper is returned instead.
            if (!IntentResolver.canResolve(context, intent)) {

                intent = SequenceViewHelper.createAppSettingsIntent(context, null)
            }

            return intent
        }

        // The result is cached per application context.
        @JvmStatic
        @Synchronized
        fun isInstantApp(context: Context): Boolean {
            val applicationContext = context.applicationContext
            val cachedContext = appContext
            if (cachedContext != null) {
                val cached = instantAppCache
                // A cache hit needs both a stored answer and the very same application context
                // instance. Any other context causes a fresh check that replaces both fields.
                if (cached != null && cachedContext === applicationContext) {
                    return cached
                }
            }
            // Cleared before the check. If the check throws anything other than
            // ClassNotFoundException, the cache stays null and appContext keeps its old value.
            instantAppCache = null
            if (ApiLevel.isAtLeastOreo()) {
                instantAppCache = applicationContext.packageManager.isInstantApp
            } else {
                try {
                    // Before Oreo, finding this class on the class loader counts as being an
                    // instant app, and its absence counts as not being one.
                    context.classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime")
                    instantAppCache = true
                } catch (e: ClassNotFoundException) {
                    instantAppCache = false
                }
            }
            appContext = applicationContext
            // Safe to unwrap, because every branch above has just stored a value.
            return instantAppCache!!
        }

        @JvmStatic
        fun insertElement(elementData: Array<Any?>?, index: Int, element: Int?): Array<Any?> {

            var ele: Any

            // The new array uses the component type of the existing array. With a null array it
            // uses the element's own class, so element must then be non-null, or the !! throws.
            val ct: Class<*> = if (elementData != null) {
                elementData.javaClass.componentType!!
            } else {

                element!!.javaClass
            }

            // A null array accepts only index 0 and yields a one-element array holding element.
            if (elementData == null) {
                if (index != 0) {
                    throw IndexOutOfBoundsException(
                        Joiner.joinWithSeparators(index, "Index: ", ", Length: 0"))
                }

                ele = java.lang.reflect.Array.newInstance(ct, 1)!!
                java.lang.reflect.Array.set(ele, 0, element)
            } else {
                val length: Int = java.lang.reflect.Array.getLength(elementData)

                // index may equal length, which appends. Example: length 3 and index 1 copy item
                // 0, put element at 1, then move items 1 to 2 into slots 2 to 3, giving length 4.
                if (index > length || index < 0) {
                    throw IndexOutOfBoundsException(Concat.join("Index: ", index, length, ", Length: "))
                }

                ele = java.lang.reflect.Array.newInstance(ct, length + 1)!!
                System.arraycopy(elementData, 0, ele, 0, index)
                java.lang.reflect.Array.set(ele, index, element)
                // When index equals length there is no tail to move, so the second copy is
                // skipped.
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

            // The name is wrapped in backticks when it is in KEYWORDS or holds any character other
            // than a letter, digit or underscore. For example, "a b" becomes "`a b`".
            if (Keywords.KEYWORDS.contains(nameString) || nameString.any { c -> !c.isLetterOrDigit() && c != '_' }) {
                return "`${name.asString()}`"
            } else {
                return name.asString()
            }
        }

        @JvmStatic
        fun renderPath(path: List<SimpleName>): String{
            return StringBuilder().apply {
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
            // Both renderings must start with their own prefixes, and foldedPrefix replaces them.
            // Example: "java.util.List" and "java.util.List?" with prefix "java.util." leave
            // "List" and "List?". These differ only in nullability, so the result is foldedPrefix
            // + "List!".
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
            // Accepts three forms: upper equals lower once every '?' is removed, upper is lower
            // plus a trailing '?', or upper is lower in parentheses followed by '?', as with "(A)
            // -> B" and "((A) -> B)?".
            return lower == upper.replace("?", "") ||
                    upper.endsWith("?") && lower + "?" == upper ||
                    "($lower)?" == upper
        }

        @JvmStatic
        fun createAnnotations(outdatedComment: AnnotationSet): TypeAttributeSet {
            // An empty annotation set maps to the shared EMPTY instead of a new attribute set.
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
            // The current annotation attribute is looked up by the accessor's id. When one is
            // present, it is filtered out of the attribute list.
            val currentOutdated = presentations.arrayMap().get(AnnotationAttributes.ACCESSOR.id) as AnnotationAttribute?
            val updated = if (currentOutdated != null) {
                val new = if (presentations.isEmpty()) presentations else {
                    val filtered = presentations.attributes.filter { it != currentOutdated }
                    // A new set is built only if filtering removed something. Otherwise the same
                    // instance is kept.
                    if (filtered.size != presentations.attributes.count()) {
                        TypeAttributeSet.Factory.create(filtered)
                    } else presentations
                }
                new
            } else presentations

            //append new
            return if (!newPresentation.iterator().hasNext() && newPresentation.isEmpty()) updated
            else {
                // Reached only when newPresentation has elements, since an empty one returns
                // updated unchanged.
                val comment = AnnotationAttribute(newPresentation)
                val key = TypeAttributeSet.FACTORY.getId(comment.key())
                // The new attribute is added only if nothing is stored under its key. An empty set
                // gets a direct one-item TypeAttributeSet, and a non-empty one is rebuilt through
                // Factory.create with the attribute appended.
                if (updated.attributes.get(key) == null) {
                    if (updated.isEmpty()) TypeAttributeSet(listOf(comment))
                    else TypeAttributeSet.Factory.create(updated.toList() + comment)
                } else updated
            }
        }

    }
}
