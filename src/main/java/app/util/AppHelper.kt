// The internal kotlinx.coroutines exception types are referenced directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Toast

import app.task2.StringBuilderHelper
import app.util3.LevelChecker
import app.util3.TimeFormats
import app.color.ColorResolver
import app.validation.CompetitionValidator
import logging.CodeLogger

import com.obdadex.roxs2.R
import com.obdadex.roxs2.base.App
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup
import com.obdadex.roxs2.model.ledprogram.LedProgramParametersGroup
import com.obdadex.roxs2.model.openreact3.OpenReact3
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters
import com.obdadex.roxs2.view.topdialog.TopMessageHelper
import com.blankj.utilcode.util.Utils
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.util.Locale



/**
 * Gathers static helpers, plus one instance role as a Gson ObjectConstructor that picks an empty
 * collection from the kind given at construction. The largest helpers apply parameter groups to
 * LED program game groups and turn goal types into display text. Goal values arrive as
 * underscore-separated integer strings: splitToInts parses them, and parseFirstNumber and
 * parseSecondNumber feed the time and miss counts to the formatters. The rest are small argument
 * checks, view, dimension and geometry helpers, and exception utilities. The companion also holds
 * a shared mutable context and toast reference, which none of the shown methods read.
 */
class AppHelper(@JvmField val kind: Int) : ObjectConstructor<Any> {
  companion object {
    @JvmField
    var context: Context? = null
    @JvmField
    var toast: Toast? = null
    @JvmStatic
    fun applyProgramParameters(tempProgram: ArrayList<LedProgramGameGroup>, roxsGroups: List<LedProgramParametersGroup>?, lastToggle: Boolean): Boolean {
      if (roxsGroups != null && roxsGroups.size == tempProgram.size) {
        for (i in 0 until roxsGroups.size) {
          val parametersGroup = roxsGroups[i]
          val gameGroup = tempProgram[i]
          if (gameGroup.roxsInteractions.size < parametersGroup.active_rox) {
            TopMessageHelper.show(App.instance.getString(R.string.connect_all_rox_and_try_again))
            return false
          }
        }

        for (i in 0 until roxsGroups.size) {
          val parametersGroup = roxsGroups[i]
          val gameGroup = tempProgram[i]

          val roxsInteractions = gameGroup.roxsInteractions
          val rightSignals = gameGroup.rightSignals
          val wrongSignals = gameGroup.wrongSignals

          val activeCount = parametersGroup.active_rox
          if (roxsInteractions.size < activeCount) {
            return false
          }

          // Sets the index from which non-RFID interactions are put to doze. For example, with 5
          // interactions, active_rox 3 and lastToggle false, indices 3 and 4 doze and 0 to 2 are
          // woken. With lastToggle true the start equals the list size, so none doze.
          val dozeStart = if (lastToggle) roxsInteractions.size else activeCount

          // RFID interactions are skipped, so their doze state is never changed here.
          for (j in roxsInteractions.indices) {
            val opponent = roxsInteractions[j]
            if (!opponent.isRfidROX()) {
              opponent.setDoze(j >= dozeStart)
            }
          }

          gameGroup.activeRox = parametersGroup.active_rox
          gameGroup.wrongRox = parametersGroup.wrong_rox

          // The signal lists are cleared before refilling, so each call replaces the old signals
          // rather than appending to them.
          rightSignals.clear()
          wrongSignals.clear()

          rightSignals.addAll(parametersGroup.getRightSignals())
          wrongSignals.addAll(parametersGroup.getWrongSignals())
        }
        return true
      } else {
        TopMessageHelper.show(App.instance.getString(R.string.connect_all_rox_and_try_again))
        return false
      }
    }

    @JvmStatic
    fun formatReactGoal(react: OpenReact3, context: Context): String {
      return when (react.type) {
        "cycles" -> {
          String.format("%s %s", react.taps, context.getString(R.string.taps_small).uppercase(Locale.getDefault()))
        }
        "misses" -> {
          String.format("%s %s", react.misses, context.getString(R.string.misses).uppercase(Locale.getDefault()))
        }
        "duration" -> {
          String.format("%s %s", TimeFormats.formatMinutesSeconds(react.time), context.getString(R.string.goal_min).uppercase(Locale.getDefault()))
        }
        "time/misses" -> {
          val minutes = parseFirstNumber(react.timeMisses)
          val misses = parseSecondNumber(react.timeMisses)
          CodeLogger.join(String.format("%s %s",
            TimeFormats.formatMinutesSeconds(minutes),
            context.getString(R.string.goal_min).uppercase(Locale.getDefault())), "/",
            String.format("%s %s",
              misses,
              context.getString(R.string.misses).uppercase(Locale.getDefault())))

        }
        else -> {
          String.format("%s %s", TimeFormats.formatMinutesSeconds(react.time), context.getString(R.string.goal_min).uppercase(Locale.getDefault()))
        }
      }
    }

    @JvmStatic
    fun formatGoalValue(goalType: String, goalValue: Int, timeMissesValue: String?, tapsValue: Int, missesValue: Int): String? {
      return when (goalType) {
        "cycles" -> tapsValue.toString()
        "misses" -> missesValue.toString()
        "duration" -> goalValue.toString()
        "time/misses" -> timeMissesValue
        else -> goalValue.toString()
      }
    }

    @JvmStatic
    fun formatParametersGoal(parameters: OpenReact3Parameters, context: Context): String {
      return when (parameters.goal_type) {
        "cycles" -> {
          String.format("%s %s", parameters.goal_value, context.getString(R.string.taps_small))
        }
        "misses" -> {
          String.format("%s %s", parameters.goal_value, context.getString(R.string.misses))
        }
        "duration" -> {
          String.format("%s %s", TimeFormats.formatMinutesSeconds(parseFirstNumber(parameters.goal_value)), context.getString(R.string.goal_min))
        }
        "time/misses" -> {
          val minutes = parseFirstNumber(parameters.goal_value)
          val misses = parseSecondNumber(parameters.goal_value)
          CodeLogger.join(String.format("%s %s",
            TimeFormats.formatMinutesSeconds(minutes),
            context.getString(R.string.goal_min)), "/",
            String.format("%s %s",
              misses,
              context.getString(R.string.misses)))

        }
        else -> {
          String.format("%s %s", TimeFormats.formatMinutesSeconds(parseFirstNumber(parameters.goal_value)), context.getString(R.string.goal_min))
        }
      }
    }

    @JvmStatic
    fun parseFirstNumber(equation: String?): Int {
      return splitToInts(equation)[0]
    }

    @JvmStatic
    fun parseSecondNumber(equation: String?): Int {
      val numbers = splitToInts(equation)
      // A value with no second part, such as "7", gives 0 misses instead of an index error.
      return if (numbers.size >= 2) numbers[1] else 0
    }

    @JvmStatic
    fun splitToInts(equation: String?): IntArray {
      val separator = "_"
      if (!TextUtils.isEmpty(equation)) {
        // Same result as String.split: trailing empty parts are dropped
        val parts = equation!!.split(separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val numbers = IntArray(parts.size)
        for (i in parts.indices) {
          numbers[i] = CompetitionValidator.toIntOrDefault(0, parts[i])
        }
        return numbers
      }
      return intArrayOf(0)
    }


    @JvmStatic
    fun throwNotNullViolation(parameterIndex: Int): Nothing {
      val message = String.format(
        if (parameterIndex != 4) "Argument for @NotNull parameter '%s' of %s.%s must not be null"
        else "@NotNull method %s.%s must not return null",
        *arrayOfNulls<Any>(if (parameterIndex != 4) 3 else 2).apply {
          when (parameterIndex) {
            1, 6 -> set(0, "originalSubstitution")
            2, 7 -> set(0, "newContainingDeclaration")
            3, 8 -> set(0, "result")
            4 -> set(0, "kotlin/reflect/jvm/internal/impl/types/DescriptorSubstitutor")
            else -> set(0, "typeParameters")
          }
          set(1, if (parameterIndex != 4) "kotlin/reflect/jvm/internal/impl/types/DescriptorSubstitutor" else "substituteTypeParameters")
          if (parameterIndex != 4) set(2, "substituteTypeParameters")
        }
      )
      throw if (parameterIndex != 4) IllegalArgumentException(message) else IllegalStateException(message)
    }


    @JvmStatic
    fun hideViews(vararg views: View?) {
      for (view in views) {
        view!!.visibility = View.GONE
      }
    }

    @JvmStatic
    fun isMainLooperAvailable(): Boolean {
      try {
        val myLooper = Class.forName("android.os.Looper")
        val mainM = myLooper.getDeclaredMethod("getMainLooper")

        return mainM.invoke(null) != null
      } catch (ignored: ClassNotFoundException) {
        return false
      } catch (ignored: NoSuchMethodException) {
        return false
      } catch (ignored: IllegalAccessException) {
        return false
      } catch (ignored: InvocationTargetException) {
        return false
      }
    }


    @JvmStatic
    fun isTimeGoalType(equation: String): Boolean {
      return when (equation) {
        "cycles" -> false
        "misses" -> false
        "duration" -> true
        "time/misses" -> true
        else -> true
      }
    }

    @JvmStatic
    fun printStackTraceSafely(throwable: Throwable?) {
      throwable?.printStackTrace()
    }

    @JvmStatic
    fun isProcessCanceledException(throwable: Throwable): Boolean {
      // Walks the class hierarchy looking for the IntelliJ cancellation type by name
      var type: Class<*>? = throwable.javaClass
      while (type != null) {
        if (type.canonicalName == "com.intellij.openapi.progress.ProcessCanceledException") {
          return true
        }
        type = type.superclass
      }
      return false
    }

    @JvmStatic
    fun randomRangeMessage(from: Number, until: Number): String {
      // The bracket notation marks the range as including from and excluding until.
      return "Random range is empty: [$from, $until)."
    }

    @JvmStatic
    fun getColorFromResource(id: Int): Int {
      // Resolves against the application from Utils.getApp rather than a caller's context.
      return ColorResolver.getColor(Utils.getApp(), id)
    }

    @JvmStatic
    fun checkNonNegative(index: Int) {
      if (index < 0) throw IllegalArgumentException()
    }

    @JvmStatic
    fun checkArgument(message: String, condition: Boolean) {
      if (!condition) throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun requireNotNull(value: Any?, message: String) {
      if (value == null) throw NullPointerException(message)
    }



    @JvmStatic
    fun formatWithUpperCase(arg: Any?, res: Int, context: Context): String? {
      return String.format("%s %s", arg, context.getString(res).uppercase(Locale.getDefault()))
    }

    @JvmStatic
    fun formatWithString(arg: Any?, res: Int, context: Context): String? {
      return String.format("%s %s", arg, context.getString(res))
    }

    @JvmStatic
    fun parseNormalLevel(level: String?): Int {
      // Invalid or null levels fall back to "Normal_15". Digits are taken by removing "Normal" and
      // underscores: "Normal_20" gives 20. A level accepted only by LevelChecker that leaves
      // non-digits after the removal fails toIntOrNull and yields 15.
      val validLevel = if (isNormalLevel(level)) level!! else "Normal_15"
      return validLevel.replace("Normal", "").replace("_", "").toIntOrNull() ?: 15
    }

    @JvmStatic
    fun closeQuietly(vararg sources: Closeable?) {
      for (source in sources) {
        if (source != null) {
          try {
            source.close()
          } catch (rethrown: IOException) {
            rethrown.printStackTrace()
          }
        }
      }
    }

    @JvmStatic
    fun isNormalLevel(level: String?): Boolean {
      return level != null && (level.startsWith("Normal") || LevelChecker.isKnownLevel(level))
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
      // toInt truncates toward zero. For example, 10 dp at density 2.75 gives 27.5 px, returned as
      // 27.
      return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        context.resources.displayMetrics
      ).toInt()
    }

    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
      // Math.hypot avoids overflow or underflow from squaring large or tiny deltas before taking
      // the root.
      return Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
    }



    @JvmStatic
    fun addSuppressedSafely(throwable: Throwable, suppressed: Throwable) {
      // Throwable.addSuppressed rejects a throwable suppressing itself with
      // IllegalArgumentException, so the same instance is skipped.
      if (throwable !== suppressed) {
        throwable.addSuppressed(suppressed)
      }
    }


  }


  /**
   * Gson calls this for a new empty instance to fill during deserialization. Kind 22 yields an
   * insertion-ordered set; every other kind yields Gson's insertion-ordered LinkedTreeMap.
   */
  override fun construct(): Any {
    when (kind)  {
      22 -> {
        return LinkedHashSet<Any>()
      }
      else -> {
        return LinkedTreeMap<Any, Any>()
      }
    }
  }

}
