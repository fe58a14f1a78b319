/*
 * Provides static helpers callable from Java through @JvmStatic: Glide image loading into an
 * ImageView, reading a number after an underscore, interleaving two strings, and reflective array
 * search, concatenation and copying. Each image loader first returns quietly when the context or
 * view is null. Otherwise it builds a Glide request with full disk caching and a cross-fade, and
 * the loaders differ only in cropping and placeholder. concatArrays relies on cloneArrayPrefix
 * when one side is null. The class also acts as a Gson ObjectConstructor that yields an empty
 * ArrayDeque.
 */
package app.ui

import android.content.Context
import android.widget.ImageView

import app.validation.CompetitionValidator

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import com.google.gson.internal.ObjectConstructor

import java.util.ArrayDeque

import me.yokeyword.fragmentation.SupportActivity
import com.obdadex.roxs2.R

class CommonUtils : ObjectConstructor<Any> {


    companion object {

        @JvmStatic
        fun parseSuffixNumber(str: String): Int {

            if (str.contains("_")) {

                return CompetitionValidator.parseIntOrDefault(1, str.split("_").dropLastWhile { it.isEmpty() }.getOrElse(1) { "" })
            }

            return 1
        }

        @JvmStatic
        fun hasNullArgument(context: Context?, view: ImageView?): Boolean {


            return context == null || view == null

        }


        @JvmStatic
        fun loadImage(context: Context?, url: String?, view: ImageView?) {

            if (hasNullArgument(context, view)) {

                return
            }


            // DiskCacheStrategy.ALL keeps both the fetched source and the cropped result on disk,
            // and the color resource shows until the load completes.
            Glide.with(context!!).load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                // placeholder resource
                .placeholder(R.color.image_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(view!!)


        }

        @JvmStatic
        fun loadActivityImage(activity: SupportActivity?, url: String?, view: ImageView?) {

            if (hasNullArgument(activity, view)) {

                return
            }


            // Same request as loadImage, but bound to the activity and using a drawable
            // placeholder instead of a color.
            Glide.with(activity!!).load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                // placeholder resource
                .placeholder(R.drawable.activity_image_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(view!!)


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

            // Unlike loadImage, no centerCrop is applied, so scaling follows the ImageView's own
            // setup.
            Glide.with(context!!).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                // placeholder resource
                .placeholder(R.drawable.activity_image_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(view!!)


        }

        @JvmStatic
        fun loadImageNoError(context: Context?, url: String?, view: ImageView?) {

            if (hasNullArgument(context, view)) {

                return
            }


            // Same as loadImage except that no placeholder resource is set.
            Glide.with(context!!).load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(view!!)


        }

        @JvmStatic
        fun interleaveStrings(s: String, p: String): String {

            if ((s.length - p.length) < 0 || (s.length - p.length) > 1) {

                throw IllegalArgumentException("Invalid input received")
            }

            // Capacity is the exact output length, so the builder never grows.
            val builder = StringBuilder(s.length + p.length)

            for (i in 0 until s.length) {

                builder.append(s[i])

                if (p.length > i) {

                    builder.append(p[i])

                }

            }

            return builder.toString()
        }

        @JvmStatic
        fun <E> indexOfElement(elementData: Array<E>, o: Any?): Int {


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

            if (lhs == null) {

                concat = cloneArrayPrefix(rhs)
            } else if (rhs == null) {

                concat = cloneArrayPrefix(lhs)
            } else {
                val lhsLen: Int = java.lang.reflect.Array.getLength(lhs)
                val rhsLen: Int = java.lang.reflect.Array.getLength(rhs)
                // Created reflectively so the result keeps lhs's runtime element type, with lhs's
                // elements placed before rhs's.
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


    }


    /**
     * Each call yields a new empty ArrayDeque, so every value Gson builds gets its own collection.
     */
    override fun construct(): Any {
        return ArrayDeque<Any>()
    }


}
