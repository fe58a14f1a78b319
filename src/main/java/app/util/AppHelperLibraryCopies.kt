// The parts of the merged AppHelper class that are copies of library internals (kotlinx.coroutines' undelivered and
// uncaught exception handling, kotlin-reflect's type-parameter substitution, Room's table check, Glide's disk cache and
// ByteBuffer encoder, XXPermissions' interceptor). The served libraries' own classes are the ones built: this file
// stays in left-out.txt (see README, "Library copies left out").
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

/**
 * Groups small helpers that the class's statics and instances use on their own, with no shared
 * state between calls. The statics fold failures of an undelivered-element handler into one
 * exception, copy type parameters onto a new declaration and build the substitutor for them,
 * compare a SQLite table's columns with a model's column list, and pass an uncaught coroutine
 * exception through registered handlers before the thread's own handler. An instance forwards
 * permission results to callbacks and writes a ByteBuffer to a file as an encoder.
 * substituteOrFail wraps substituteTypeParams, turning its null result into an AssertionError.
 */
class AppHelperLibraryCopies(@JvmField val kind: Int) : DiskCache, Encoder<Any>, PermissionInterceptor {
  companion object {

    /**
     * Runs handler on element and returns uCause unchanged when it succeeds, so null stays null.
     * On failure it either starts a new wrapper or adds the failure as suppressed to uCause,
     * letting callers gather several failures into one exception.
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
        // A new wrapper is made when nothing was gathered yet, or when uCause already has this
        // very throwable as its cause, so that throwable is never also added as suppressed.
        if (uCause == null || uCause.cause === ex) {
          return UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        }
        addSuppressedSafely(uCause, ex)
      }
      return uCause
    }

    /**
     * Each source parameter gets an editable copy under newContainingDeclaration with the same
     * annotations, reified flag, variance, name and source, and index i. The copies are added to
     * newParameters in order before any bound is handled. The copies stay in newParameters even
     * when a later bound makes the call return null.
     */
    @JvmStatic
    fun substituteTypeParams(typeParams: List<TypeParameter>, substitution: Substitution?, newContainingDeclaration: Declaration?, newParameters: MutableList<TypeParameterCopy>?, fixPlaceholder: BooleanArray?): Substitutor? {
      if (substitution == null) throwNotNullViolation(6)
      if (newContainingDeclaration == null) throwNotNullViolation(7)
      if (newParameters == null) throwNotNullViolation(8)

      val substitutionMap = HashMap<Any?, TypeArgument>()
      val substitutorMap = HashMap<TypeParameter, TypeParameterCopy>()

      for ((i, typeParam) in typeParams.withIndex()) {
        val parameter = EditableTypeParameter.createForModification(newContainingDeclaration, typeParam.annotations, typeParam.isReified(), typeParam.getVariance(), typeParam.name, i, typeParam.getSource())
        substitutionMap[typeParam.getTypeConstructor()] = TypeArgument(parameter.getDefaultType())
        substitutorMap[typeParam] = parameter
        newParameters.add(parameter)
      }

      val constructorSubstitution = ConstructorSubstitution(substitutionMap, false)
      // Both chains map each old type constructor to its copy's default type. They differ only in
      // whether the given substitution is wrapped in WrappedSubstitution.
      val safeSubstitutor = Substitutor.createChained(substitution, constructorSubstitution)
      val unsafeSubstitutorWithFixPlaceholder = Substitutor.createChained(WrappedSubstitution(substitution), constructorSubstitution)

      for (typeParam in typeParams) {
        val newParam = substitutorMap[typeParam] as EditableTypeParameter
        for (bound in typeParam.upperBounds) {
          val classifier = bound.getConstructor().getDeclaration()
          // Only a bound whose classifier is a type parameter passing BitmapUtils.isBoundDependent
          // uses the unwrapped chain.
          val substitutorToUse = if (classifier is TypeParameter && BitmapUtils.isBoundDependent(classifier, null, 6)) safeSubstitutor else unsafeSubstitutorWithFixPlaceholder
          // One bound that fails to substitute ends the whole call with null, leaving this and
          // later copies uninitialized.
          val newBound = substitutorToUse.substitute(bound, Variance.OUT_VARIANCE) ?: return null
          // The flag is set, never cleared, whenever any bound changes by reference, so callers
          // must reset fixPlaceholder[0] beforehand.
          if (newBound !== bound && fixPlaceholder != null) {
            fixPlaceholder[0] = true
          }
          if (newParam.initialized) {
            throw IllegalStateException("Type parameter descriptor is already initialized: " + newParam.describe())
          }
          // Error-typed bounds are dropped, so a parameter whose bounds are all errors ends with
          // no bounds.
          if (newBound.isErrorType()) continue
          newParam.bounds.add(newBound)
        }
        // If the same TypeParameter appears twice in typeParams, the map keeps its second copy,
        // which the first pass initializes. The second pass then finds it initialized and throws
        // here or in the bound loop.
        if (newParam.initialized) {
          throw IllegalStateException("Type parameter descriptor is already initialized: " + newParam.describe())
        }
        newParam.initialized = true
      }

      return safeSubstitutor
    }

    /**
     * The null checks pass codes 1 to 3, unlike 6 to 8 in substituteTypeParams. No fixPlaceholder
     * array is passed.
     */
    @JvmStatic
    fun substituteOrFail(typeParams: List<TypeParameter>, substitution: Substitution?, newContainingDeclaration: Declaration?, newParameters: MutableList<TypeParameterCopy>?): Substitutor {
      if (substitution == null) throwNotNullViolation(1)
      if (newContainingDeclaration == null) throwNotNullViolation(2)
      if (newParameters == null) throwNotNullViolation(3)
      return substituteTypeParams(typeParams, substitution, newContainingDeclaration, newParameters, null)
        ?: throw AssertionError("Substitution failed")
    }
    @JvmStatic
    fun isInExcludedSet(classId: ClassSymbol): Boolean {
      val excludedClasses = ExcludedClasses.names
      // Both conditions must hold, and the lookup runs only when DescriptorChecks.isEligible is
      // true.
      return (DescriptorChecks.isEligible(classId)) &&
        (ClassIdLookup.find(classId)?.asString() in excludedClasses)
    }
    @JvmStatic
    fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntryList<E> {
      return EnumEntryList(entries)
    }
    /**
     * Looks through only one level: the unwrapped type itself, or the delegate of a BoundedType.
     */
    @JvmStatic
    fun StateListener.isErrorType(): Boolean {
      val superType = this@isErrorType.unwrap()
      return superType is InvalidType || superType is BoundedType && superType.getDelegate() is InvalidType
    }

    /**
     * Compares the first n fields with n values, in order. For example, values (3, 5) match when
     * first is 3 and second is 5, whatever third holds. Zero values or more than four always give
     * false.
     */
    @JvmStatic
    fun matchesValues(cs: ValueSet, vararg values: Int): Boolean {
      return when (values.size) {
        1 -> cs.first == values[0]
        2 -> cs.first == values[0] && cs.second == values[1]
        3 -> cs.first == values[0] && cs.second == values[1] && cs.third == values[2]
        4 -> cs.first == values[0] && cs.second == values[1] && cs.third == values[2] && cs.fourth == values[3]
        else -> false
      }
    }

    /**
     * Returns false only when the table exists and its columns match the model's. True covers
     * everything else: a null table name, a null or closed database, a count query that fails or
     * gives no row, a missing table, or differing columns.
     */
    @JvmStatic
    fun tableMatchesSchema(db: SQLiteDatabase?, annotation: TableInfo): Boolean {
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
        // The select reads only the cursor's column metadata. If rawQuery returns null, the result
        // is false.
        db.rawQuery("select * from ${annotation.tableName}", null)?.use {
          val columns = annotation.columns as ArrayList<*>
          val modelCols = columns.size
          // A differing count decides at once: model [id, name] against table [id, name, age]
          // gives 2 against 3, so true.
          if (modelCols != it.columnCount) return true
          // Every table column must appear in the model list, in any order. Table [id, name]
          // against model [name, id] gives false.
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
      // Handlers run in registry order. ExceptionSuccessfullyProcessed from any of them ends the
      // whole call with nothing reported.
      for (handler in HandlerRegistry.handlers as List<ExceptionHandler>) {
        try {
          handler.handleException(exception, context)
        } catch (processed: ExceptionSuccessfullyProcessed) {
          return
        } catch (handlerException: Throwable) {
          // A handler that rethrows the same exception reports it as is. Any other failure is
          // wrapped with the original attached as suppressed. Either way, the loop then goes on to
          // the next handler.
          val reported: Throwable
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
      // The context travels as a suppressed diagnostic. A failure to attach it is swallowed, so
      // delivery to the thread's handler still happens.
      try {
        addSuppressedSafely(exception, DiagnosticCoroutineContextException(context))
      } catch (ignored: Throwable) {
      }
      val thread = Thread.currentThread()
      thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
    }
  }

  override fun forwardResult(activity: Activity, permissions: ArrayList<String>, skipPermissions: ArrayList<String>, showImmediate: Boolean, callback: PermissionCallback?) {
    // Only the skipped list, the flag and the callback go on to StringBuilderHelper.handleResult.
    StringBuilderHelper.handleResult(skipPermissions, showImmediate, callback)
  }

  override fun deliverResult(activity: Activity, permissions: ArrayList<String>, deniedPermissions: ArrayList<String>, showImmediate: Boolean, callback: PermissionCallback?) {
    // With a null callback the denied list is not delivered anywhere.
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
  /**
   * A non-ByteBuffer obj throws ClassCastException here, uncaught. An IOException gives false and
   * is logged only when debug logging is enabled for the "ByteBufferEncoder" tag.
   */
  override fun encode(obj: Any, file: File, options: EncodeOptions): Boolean {
    var didWrite = false
    var ex: IOException? = null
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
