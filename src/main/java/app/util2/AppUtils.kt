/*
 * Offers a dp-to-pixel extension, an enum entry picker and a thread describer, while bind does
 * nothing.
 */
package app.util2

import android.content.Context

import app.describe.DescriptionProvider

import app.naming.BindTarget

class AppUtils : DescriptionProvider {

    companion object {

        @JvmStatic
        fun Context.dpToPx(dp: Float): Int {

            val density = resources.displayMetrics.density

            return (dp * density + 0.5f).toInt()

        }

        /**
         * With [checkUnique], prefers [entryIfBoth], then [mandatory], keeping a non-null [default];
         * otherwise returns the only entry left after removing [default].
         */
        @JvmStatic
        fun pickEnumEntry(
            availables: Set<Any?>,
            entryIfBoth: Enum<*>,
            mandatory: Enum<*>,
            default: Any?,
            checkUnique: Boolean
        ): Any? {
            if (checkUnique) {
                val pickEntry = when {
                    availables.contains(entryIfBoth) -> entryIfBoth
                    availables.contains(mandatory) -> mandatory
                    else -> null
                }
                return when {
                    // A present entryIfBoth conflicts with a default equal to mandatory, and that
                    // case yields null.
                    pickEntry == entryIfBoth && default == mandatory -> null
                    default == null -> pickEntry
                    else -> default
                }
            } else {
                // A null default excludes nothing. Availables {A, B} with default A leave {B} and
                // return B, while zero or several entries left give null.
                return (if (default == null) availables else (availables - default)).singleOrNull()
            }

        }
    }

    fun bind(target: BindTarget?) {
        // No-op.
    }

    override fun describeThread(o: Any?): String {

        // A null or non-Thread argument makes this cast throw.
        val thread = o as Thread

        return "Thread: ${thread.name}"
    }
}
