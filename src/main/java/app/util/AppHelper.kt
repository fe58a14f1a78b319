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
import bytes.ByteBufferUtil
import cache.CacheKey
import checks.DescriptorChecks
import app.color.ColorResolver
import app.validation.CompetitionValidator
import core.ExceptionHandler
import descriptors.ClassSymbol
import descriptors.Declaration
import descriptors.TypeParameter
import diskio.DiskCacheSupport
import encoding.EncodeOptions
import encoding.Encoder
import enums.EnumEntryList
import errors.InvalidType
import exceptionhandlers.HandlerRegistry
import exclusions.ExcludedClasses
import image.cache.DiskCache
import lookup.ClassIdLookup
import permissions.PermissionCallback
import permissions.PermissionInterceptor
import schema.ColumnInfo
import schema.TableInfo
import logging.CodeLogger
import typeparams.EditableTypeParameter
import typeparams.TypeParameterCopy
import types.BoundedType
import types.ConstructorSubstitution
import types.StateListener
import types.Substitution
import types.Substitutor
import types.TypeArgument
import types.WrappedSubstitution
import typeutils.BitmapUtils
import values.ValueSet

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

import kotlin.coroutines.CoroutineContext
import kotlin.reflect.jvm.internal.impl.types.Variance

import kotlinx.coroutines.internal.DiagnosticCoroutineContextException
import kotlinx.coroutines.internal.ExceptionSuccessfullyProcessed
import kotlinx.coroutines.internal.UndeliveredElementException

class AppHelper(@JvmField val kind: Int) : DiskCache, ObjectConstructor<Any>, Encoder<Any>, PermissionInterceptor {
  companion object {
    @JvmField
    var context: Context? = null
    @JvmField
    var toast: Toast? = null

    /**
     * Runs the handler for an undelivered element and returns the exception to carry on. The
     * result is null only when the handler succeeds and no earlier exception was passed in.
     */
    @JvmStatic
    fun callUndeliveredHandler(
      handler: (Any?) -> Unit,
      element: Any?,
      uCause: UndeliveredElementException?
    ): UndeliveredElementException? {
      try {
        handler(element)
      } catch (ex: Throwable) {
        // A new wrapper is made when there is no earlier exception, or when the earlier one's
        // cause is this same throwable. Otherwise the failure is added as suppressed to the
        // existing exception, and that exception is returned.
        if (uCause == null || uCause.cause === ex) {
          return UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        }
        addSuppressedSafely(uCause, ex)
      }
      return uCause
    }

    @JvmStatic
    fun applyProgramParameters(tempProgram: ArrayList<LedProgramGameGroup>, roxsGroups: List<LedProgramParametersGroup>?, lastToggle: Boolean): Boolean {
      // All groups are checked before any group is changed, so a failed check leaves tempProgram
      // untouched.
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

          // With lastToggle, dozeStart equals the list size, so no ROX dozes. Otherwise, with 5
          // interactions and active_rox 3, indexes 3 and 4 doze. RFID ROX are never changed.
          val dozeStart = if (lastToggle) roxsInteractions.size else activeCount

          for (j in roxsInteractions.indices) {
            val opponent = roxsInteractions[j]
            if (!opponent.isRfidROX()) {
              opponent.setDoze(j >= dozeStart)
            }
          }

          gameGroup.activeRox = parametersGroup.active_rox
          gameGroup.wrongRox = parametersGroup.wrong_rox

          // Clearing first means the signal lists are replaced, not appended to.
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
      // Unknown types fall back to the time display. Labels are uppercased in the default locale.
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
          // timeMisses holds two numbers joined by "_". For example, "3_10" gives 3 minutes and 10
          // misses.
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
      // Returns the raw value without a label. For "time/misses" this may be null.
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
      // Same mapping as formatReactGoal, but goal_value is a string that is parsed where a time is
      // shown. Labels keep their case.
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
      // A missing second part reads as 0.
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
      // Null or empty input yields a single 0, so parseFirstNumber returns 0.
      return intArrayOf(0)
    }

    @JvmStatic
    fun substituteTypeParams(typeParams: List<TypeParameter>, substitution: Substitution?, newContainingDeclaration: Declaration?, newParameters: MutableList<TypeParameterCopy>?, fixPlaceholder: BooleanArray?): Substitutor? {
      // The indexes 6, 7 and 8 pick the parameter names in throwNotNullViolation's message.
      if (substitution == null) throwNotNullViolation(6)
      if (newContainingDeclaration == null) throwNotNullViolation(7)
      if (newParameters == null) throwNotNullViolation(8)

      val substitutionMap = HashMap<Any?, TypeArgument>()
      val substitutorMap = HashMap<TypeParameter, TypeParameterCopy>()

      // All copies are created before any bound is substituted. This lets a bound that refers to a
      // sibling parameter be mapped onto its new copy. Each copy keeps the original index, name,
      // variance and reified flag.
      for ((i, typeParam) in typeParams.withIndex()) {
        val parameter = EditableTypeParameter.createForModification(newContainingDeclaration, typeParam.annotations, typeParam.isReified(), typeParam.getVariance(), typeParam.name, i, typeParam.getSource())
        substitutionMap[typeParam.getTypeConstructor()] = TypeArgument(parameter.getDefaultType())
        substitutorMap[typeParam] = parameter
        newParameters.add(parameter)
      }

      // Maps each old type constructor to the default type of its copy.
      val constructorSubstitution = ConstructorSubstitution(substitutionMap, false)
      val safeSubstitutor = Substitutor.createChained(substitution, constructorSubstitution)
      val unsafeSubstitutorWithFixPlaceholder = Substitutor.createChained(WrappedSubstitution(substitution), constructorSubstitution)

      for (typeParam in typeParams) {
        val newParam = substitutorMap[typeParam] as EditableTypeParameter
        for (bound in typeParam.upperBounds) {
          val classifier = bound.getConstructor().getDeclaration()
          // Bounds whose classifier is a type parameter passing isBoundDependent use the safe
          // substitutor. All other bounds use the wrapped one.
          val substitutorToUse = if (classifier is TypeParameter && BitmapUtils.isBoundDependent(classifier, null, 6)) safeSubstitutor else unsafeSubstitutorWithFixPlaceholder
          // A bound that fails to substitute aborts the whole call with null. By then
          // newParameters already holds every copy.
          val newBound = substitutorToUse.substitute(bound, Variance.OUT_VARIANCE) ?: return null
          // Flags that at least one bound came back as a different object.
          if (newBound !== bound && fixPlaceholder != null) {
            fixPlaceholder[0] = true
          }
          if (newParam.initialized) {
            throw IllegalStateException("Type parameter descriptor is already initialized: " + newParam.describe())
          }
          // Error-typed bounds are dropped rather than added.
          if (newBound.isErrorType()) continue
          newParam.bounds.add(newBound)
        }
        if (newParam.initialized) {
          throw IllegalStateException("Type parameter descriptor is already initialized: " + newParam.describe())
        }
        // Each copy is sealed once. Sealing it a second time throws.
        newParam.initialized = true
      }

      return safeSubstitutor
    }

    @JvmStatic
    fun substituteOrFail(typeParams: List<TypeParameter>, substitution: Substitution?, newContainingDeclaration: Declaration?, newParameters: MutableList<TypeParameterCopy>?): Substitutor {
      if (substitution == null) throwNotNullViolation(1)
      if (newContainingDeclaration == null) throwNotNullViolation(2)
      if (newParameters == null) throwNotNullViolation(3)
      // Turns a null result into an AssertionError, so callers never see null.
      return substituteTypeParams(typeParams, substitution, newContainingDeclaration, newParameters, null)
        ?: throw AssertionError("Substitution failed")
    }

    @JvmStatic
    fun throwNotNullViolation(parameterIndex: Int): Nothing {
      // Index 4 builds the return-value message and throws IllegalStateException. Every other
      // index builds an argument message and throws IllegalArgumentException. For example, 7
      // yields "Argument for @NotNull parameter 'newContainingDeclaration' of
      // kotlin/reflect/jvm/internal/impl/types/DescriptorSubstitutor.substituteTypeParameters must
      // not be null".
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
        // A null entry throws NullPointerException.
        view!!.visibility = View.GONE
      }
    }

    @JvmStatic
    fun isMainLooperAvailable(): Boolean {
      try {
        // The class is found by name at run time. Without android.os.Looper on the class path the
        // result is false instead of a link error.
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
    fun isInExcludedSet(classId: ClassSymbol): Boolean {
      val excludedClasses = ExcludedClasses.names
      return (DescriptorChecks.isEligible(classId)) &&
        (ClassIdLookup.find(classId)?.asString() in excludedClasses)
    }

    @JvmStatic
    fun isTimeGoalType(equation: String): Boolean {
      // Unknown goal types count as time goals, matching the fallback branches of the formatters.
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
      return "Random range is empty: [$from, $until)."
    }

    @JvmStatic
    fun getColorFromResource(id: Int): Int {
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
      // A null or unrecognised level defaults to 15. For example, "Normal_20" becomes "20", which
      // parses to 20.
      val validLevel = if (isNormalLevel(level)) level!! else "Normal_15"
      return Integer.parseInt(validLevel.replace("Normal", "").replace("_", ""))
    }

    @JvmStatic
    fun closeQuietly(vararg sources: Closeable?) {
      for (source in sources) {
        if (source != null) {
          try {
            source.close()
          } catch (rethrown: IOException) {
            // A failed close is printed, and the remaining sources are still closed.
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
      // The result is truncated toward zero. For example, 16 dp at density 2.0 gives 32 px.
      return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        context.resources.displayMetrics
      ).toInt()
    }

    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
      // Euclidean distance. hypot avoids overflow in the intermediate squares.
      return Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
    }


    @JvmStatic
    fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntryList<E> {
      return EnumEntryList(entries)
    }

    @JvmStatic
    fun addSuppressedSafely(throwable: Throwable, suppressed: Throwable) {
      // Throwable.addSuppressed throws IllegalArgumentException when a throwable would suppress
      // itself.
      if (throwable !== suppressed) {
        throwable.addSuppressed(suppressed)
      }
    }

    @JvmStatic
    fun StateListener.isErrorType(): Boolean {
      val superType = this@isErrorType.unwrap()
      // An error type is either an InvalidType itself or a BoundedType whose delegate is one.
      return superType is InvalidType || superType is BoundedType && superType.getDelegate() is InvalidType
    }

    @JvmStatic
    fun matchesValues(cs: ValueSet, vararg values: Int): Boolean {
      // Compares the first n fields for n from 1 to 4. Zero values, or more than four, always give
      // false.
      return when (values.size) {
        1 -> cs.first == values[0]
        2 -> cs.first == values[0] && cs.second == values[1]
        3 -> cs.first == values[0] && cs.second == values[1] && cs.third == values[2]
        4 -> cs.first == values[0] && cs.second == values[1] && cs.third == values[2] && cs.fourth == values[3]
        else -> false
      }
    }

    @JvmStatic
    fun tableMatchesSchema(db: SQLiteDatabase?, annotation: TableInfo): Boolean {
      // True is returned for a missing table name, a closed or null database, a failed or empty
      // count query, a missing table, or any column mismatch. False is returned only when the
      // table exists and every column matches, or when the select returns no cursor.
      val tableName = annotation.tableName as String? ?: return true
      if (db == null || !db.isOpen) return true

      val tableCount = try {
        db.rawQuery(
          "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
          arrayOf("table", tableName)
        ).use { cursor ->
          if (!cursor.moveToFirst()) return true
          cursor.getInt(0)
        }
      } catch (e: Exception) {
        printStackTraceSafely(e)
        return true
      }

      if (tableCount > 0) {
        db.rawQuery("select * from ${annotation.tableName}", null)?.use {
          val columns = annotation.columns as ArrayList<*>
          val modelCols = columns.size
          // Equal counts are checked first. After that, finding every cursor column among the
          // model's columns is enough.
          if (modelCols != it.columnCount) return true
          for (i in 0 until modelCols) {
            val colName = it.getColumnName(i)
            var found = -1
            for (j in columns.indices) {
              if ((columns[j] as ColumnInfo).name == colName) {
                found = j
                break
              }
            }
            if (found == -1) return true
          }
          return false
        }
          ?: return false
      }
      return true
    }

    @JvmStatic
    fun handleUncaughtCoroutineException(exception: Throwable, context: CoroutineContext) {
      // Handlers run in order. ExceptionSuccessfullyProcessed from any handler ends processing, so
      // the thread handler is never called.
      for (handler in HandlerRegistry.handlers as List<ExceptionHandler>) {
        try {
          handler.handleException(exception, context)
        } catch (processed: ExceptionSuccessfullyProcessed) {
          return
        } catch (handlerException: Throwable) {
          val reported: Throwable
          // A handler that rethrows the same exception has it reported as is. Otherwise the
          // handler's failure is wrapped, and the original is kept as suppressed. The loop then
          // goes on to the next handler.
          if (exception === handlerException) {
            reported = exception
          } else {
            reported = RuntimeException("Exception while trying to handle coroutine exception", handlerException)
            addSuppressedSafely(reported, exception)
          }
          val thread = Thread.currentThread()
          thread.uncaughtExceptionHandler.uncaughtException(thread, reported)
        }
      }
      try {
        // The coroutine context is attached for diagnostics. Any failure in doing so is ignored,
        // so delivery below still happens.
        addSuppressedSafely(exception, DiagnosticCoroutineContextException(context))
      } catch (ignored: Throwable) {
      }
      val thread = Thread.currentThread()
      // If no handler claimed the exception, it is passed to the current thread's uncaught
      // exception handler.
      thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
    }
  }

  /**
   * skipPermissions is handed on, not permissions.
   */
  override fun forwardResult(activity: Activity, permissions: ArrayList<String>, skipPermissions: ArrayList<String>, showImmediate: Boolean, callback: PermissionCallback?) {
    StringBuilderHelper.handleResult(skipPermissions, showImmediate, callback)
  }

  override fun deliverResult(activity: Activity, permissions: ArrayList<String>, deniedPermissions: ArrayList<String>, showImmediate: Boolean, callback: PermissionCallback?) {
    // With a null callback, nothing is delivered.
    callback?.onResult(deniedPermissions, showImmediate)
  }

  override fun delete(key: CacheKey) {
  }

  override fun getFile(key: CacheKey): File? {
    return null
  }

  override fun clear() {
  }

  override fun write(key: CacheKey, writer: DiskCacheSupport.Writer) {
  }

  override fun construct(): Any {
    when (kind)  {
      // Kind 22 builds a LinkedHashSet. Every other kind builds a LinkedTreeMap.
      22 -> {
        return LinkedHashSet<Any>()
      }
      else -> {
        return LinkedTreeMap<Any, Any>()
      }
    }
  }

  override fun encode(obj: Any, file: File, options: EncodeOptions): Boolean {
    var didWrite = false
    var ex: IOException? = null
    // obj must be a ByteBuffer, or a ClassCastException escapes. A write failure returns false and
    // is logged only when debug logging is on for the tag.
    val data = obj as ByteBuffer
    try {
      ByteBufferUtil.toFile(data, file)
      didWrite = true
    } catch (e: IOException) {
      ex = e
      if (Log.isLoggable("ByteBufferEncoder", Log.DEBUG)) {
        Log.d("ByteBufferEncoder", "Failed to write data", ex)
      }
    }
    return didWrite
  }
}
