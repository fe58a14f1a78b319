// The members of the merged ObjectWrapper class that serve library internals (OkGo's cookie store, datatransport's
// scheduler config and event clock, SmartTable cell borders, an upload manager's result, a search callback, image
// resources, kotlin-reflect, Firebase notification params and tasks, Gson's no-args constructor, window insets). The
// served libraries' own classes are the ones built: this file stays in left-out.txt (see README, "Library copies left
// out"). The app's own uses (the OTA file payload, the timeout wheel listener) stay in ObjectWrapper.kt.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.support

import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import app.ble.BleUuids
import app.ble.CommandPacket
import app.common.Checks
import com.lzy.okgo.db.CookieDbManager
import app.hints.HintEntry
import app.hints.HintGroup
import app.hints.HintTarget
import app.image.ImageResource
import app.image.ImageResourceConverter
import app.image.ResourceBoundImage
import app.lock.LockHandle
import app.reflect.ClassDescriptorModel
import app.reflect.JavaClassModel
import app.reflect.PackageFragmentProviderModel
import app.search.SearchCallback
import app.search.SearchResponseHandler
import app.search.SearchResult
import app.table.CellBorderPainter
import app.wheel.WheelChangeListener

import com.obdadex.roxs2.fragment.game.sequenceplus.SequencePlusResultDetailFragment
import com.obdadex.roxs2.model.sequenceplus.SequencePlusReactionTime
import com.obdadex.roxs2.view.setup.SetupTimeoutView
import com.obdadex.roxs2.view.wheel.view.WheelView
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AutoValue_SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AutoValue_SchedulerConfig_ConfigValue
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lzy.okgo.cookie.SerializableCookie

import com.google.gson.internal.ObjectConstructor

import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.MissingFormatArgumentException
import java.util.Objects
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.Lock

import javax.inject.Provider

import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind

import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.Route

import org.json.JSONArray
import org.json.JSONException

/**
 * Each instance holds one object in target, and every method casts target to the type that method
 * needs. An instance therefore serves only the interfaces that match what it was built with;
 * calling another one fails with a ClassCastException, or a NullPointerException when target is
 * null.
 */
open class ObjectWrapperLibraryCopies : UploadCallback, OnApplyWindowInsetsListener,
    LockHandle, ImageResourceConverter, ObjectConstructor<Any>, Factory<Any>, OnCompleteListener<Any?>,
    SearchCallback, CellBorderPainter {

    /**
     * This is shared by every method and exposed as a plain Java field, so code outside can set or
     * replace it after construction.
     */
    @JvmField
    var target: Any? = null

    /**
     * Only the manager is kept, so onUploadResult can cast target back to UploadManager.
     */
    constructor(manager: UploadManager, name: String) {
        this.target = manager
    }

    constructor(value: Any?) {
        this.target = value
    }

    /**
     * Kind 12 makes target an empty LinkedHashSet, which is the form removeRoute expects. Any
     * other kind stores the event-clock factory. The flag does not affect which object is chosen.
     */
    constructor(kind: Int, flag: Boolean) {
        when (kind) {
            12 -> this.target = LinkedHashSet<Any>()
            else -> this.target = TimeModule_EventClockFactory.create()
        }
    }

    /**
     * Target stays null, and every method below except applyHints casts it to a non-null type.
     * Target must be set before any of those methods is called.
     */
    constructor()

    fun applyHints(
        hintTarget: HintTarget,
        entries: ArrayList<HintEntry>
    ) {
        // A null group ends the call before entries or hintTarget are touched.
        val group = target as HintGroup?
        if (group == null) {
            return
        }
        for (entry in entries) {
            if (entry !is HintGroup) continue
            throw NullPointerException()
        }
        if (hintTarget.source == null) {
            return
        }
        // The index array always gets the target's count as its length. The offsets array is reset
        // to empty and the extras are cleared.
        val count = hintTarget.count
        hintTarget.indices = IntArray(count)
        if (count > 0) {
            throw NullPointerException()
        }
        hintTarget.offsets = IntArray(0)
        hintTarget.extras = null
    }

    override fun construct(): Any {
        // Target must be a no-argument Constructor, which this implementation of Gson's
        // ObjectConstructor calls on each construct().
        val constructor = target as Constructor<*>
        return try {
            constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke $constructor with no args", e)
        } catch (e: InvocationTargetException) {
            // The exception thrown inside the constructor is unwrapped, so the RuntimeException
            // carries the real cause and not the reflection wrapper.
            throw RuntimeException("Failed to invoke $constructor with no args", e.targetException)
        } catch (e: IllegalAccessException) {
            // This is reported as an AssertionError, not a RuntimeException, so callers that catch
            // RuntimeException do not absorb it.
            throw AssertionError(e)
        }
    }

    /**
     * This delegates to the java.util.concurrent Lock held in target. Each lock() must be paired
     * with an unlock() on the same instance.
     */
    override fun lock() {
        (target as Lock).lock()
    }

    override fun unlock() {
        (target as Lock).unlock()
    }

    /**
     * Resolves the descriptor of a Java class, either through the scope of its outer class
     * or through the package fragment of its parent name.
     */
    fun resolveClass(classModel: JavaClassModel): ClassDescriptorModel? {
        val fqName = classModel.getFqName()
        val kind = LightClassOriginKind.SOURCE
        // This stays null unless the package-fragment lookup below finds a classifier, so it is
        // also the null fallback for the nested-class branch.
        var descriptor: ClassDescriptorModel? = null
        if (kind == null) {
            return null
        }
        val outerClass = classModel.getOuterClass()
        // For a nested class, the outer class is resolved first by recursion, up to the top-level
        // class. The simple name is then looked up in that descriptor's inner-classes scope. If
        // any step yields null, or the classifier is not a ClassDescriptorModel, the result is
        // null.
        if (outerClass != null) {
            val outerDescriptor = resolveClass(outerClass)
            val innerScope = outerDescriptor?.getInnerClassesScope()
            val classifier =
                innerScope?.getContributedClassifier(classModel.getName(), NoLookupLocation.FROM_JAVA_LOADER)
            return if (classifier is ClassDescriptorModel) classifier else descriptor
        }
        // For a top-level class, the parent of its fully qualified name is the package: a.b.C
        // gives a.b. Only the first fragment of that package is searched.
        val parent = fqName.parent()
        val fragment = (target as PackageFragmentProviderModel).getPackageFragments(parent).firstOrNull()
        if (fragment != null) {
            val packageScope = fragment.scope.javaScope
            descriptor = packageScope.findClassifier(classModel.getName(), classModel)
        }
        return descriptor
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val layout = target as CollapsingToolbarLayout
        // Insets are remembered only when the layout fits system windows; otherwise null is
        // stored. This lets a change to fitsSystemWindows itself trigger a relayout.
        val newInsets = if (layout.fitsSystemWindows) insets else null
        // A relayout is requested only when the stored insets really change, which avoids a layout
        // pass on every repeated dispatch.
        if (!Objects.equals(layout.lastInsets, newInsets)) {
            layout.lastInsets = newInsets
            layout.requestLayout()
        }
        // The system window insets are consumed here, so views dispatched after this one do not
        // receive them again.
        return insets.consumeSystemWindowInsets()
    }

    override fun onUploadResult(
        name: String?,
        code: Int,
        error: Throwable?,
        body: ByteArray?,
        headers: Map<*, *>?
    ) {
        val manager = this.target as UploadManager
        // Both checks run before the try, so their failure skips the finally block and leaves
        // uploadInProgress unchanged.
        manager.getScheduler().checkOnWorkerThread()
        manager.checkInitialized()
        try {
            // The body is used only for its size in the success log, and a missing body counts as
            // size 0.
            val response = body ?: ByteArray(0)

            // The ids of the batch in flight are taken and the field is cleared at once. A second
            // result for the same batch then fails the null check instead of deleting or retrying
            // the same rows twice.
            val uploadedIds = manager.pendingUploadIds
            Checks.checkNotNull(uploadedIds)
            manager.pendingUploadIds = null

            // Only 200 or 204 with no error counts as success. Any other code, including other 2xx
            // codes, goes to the retry path below.
            if ((code == 200 || code == 204) && error == null) {
                try {
                    manager.settings.lastUploadTime.set(System.currentTimeMillis())
                    // A success resets the failure timestamp to 0.
                    manager.settings.lastFailedUploadTime.set(0L)
                    manager.updateUploadSchedule()
                    manager.getLogger().verbose.logValues(
                        code,
                        response.size,
                        "Successful upload. Got network response. code, size"
                    )
                    val database = manager.database
                    UploadManager.requireInitialized(database)
                    // All deletions run in one transaction. setTransactionSuccessful is reached
                    // only if every id was deleted or tolerated; otherwise endTransaction in the
                    // finally block runs without it.
                    database.beginTransaction()
                    try {
                        for (id in uploadedIds) {
                            try {
                                val queue = manager.database
                                UploadManager.requireInitialized(queue)
                                val rowId: Long = id
                                queue.checkOnWorkerThread()
                                queue.checkInitialized()
                                val sqlDatabase: SQLiteDatabase = queue.getWritableDatabase()
                                val args = arrayOf(rowId.toString())
                                try {
                                    // Exactly one row must be removed per id. If a row is already
                                    // gone, the delete count is 0, which is treated as an
                                    // SQLiteException and logged.
                                    if (sqlDatabase.delete("queue", "rowid=?", args) != 1) {
                                        throw SQLiteException("Deleted fewer rows from queue than expected")
                                    }
                                } catch (e: SQLiteException) {
                                    val logger = (queue.component as MeasurementComponent).logger
                                    MeasurementComponent.requireInitialized(logger)
                                    logger.error.logValue(e, "Failed to delete a bundle in a queue table")
                                    throw e
                                }
                            } catch (e: SQLiteException) {
                                // Failures are tolerated only for ids that are known to be ignorable
                                val ignoredIds = manager.ignoredDeleteIds
                                // A tolerated failure skips only that id; the loop goes on with
                                // the rest of the batch.
                                if (ignoredIds == null || !ignoredIds.contains(id)) {
                                    throw e
                                }
                            }
                        }
                        val queue = manager.database
                        UploadManager.requireInitialized(queue)
                        queue.setTransactionSuccessful()
                    } finally {
                        val queue = manager.database
                        UploadManager.requireInitialized(queue)
                        queue.endTransaction()
                    }
                    // The tolerated-id set applies only to this batch, so it is cleared once the
                    // transaction has ended.
                    manager.ignoredDeleteIds = null
                    val network = manager.network
                    UploadManager.requireInitialized(network)
                    // With a connection and more pending rows, the next batch is sent right away.
                    // Otherwise nextUploadTime is set to -1 and the schedule is recomputed.
                    if (network.isConnected() && manager.hasPendingUploads()) {
                        manager.uploadNextBatch()
                    } else {
                        manager.nextUploadTime = -1L
                        manager.updateUploadSchedule()
                    }
                    manager.uploadDisabledTime = 0L
                    return
                } catch (e: SQLiteException) {
                    manager.getLogger().error.logValue(e, "Database error while trying to delete uploaded bundles")
                    manager.uploadDisabledTime = SystemClock.elapsedRealtime()
                    manager.getLogger().verbose.logValue(manager.uploadDisabledTime, "Disable upload, time")
                    return
                }
            }

            manager.getLogger().verbose.logValues(code, error, "Network upload failed. Will retry later. code, error")
            manager.settings.lastFailedUploadTime.set(System.currentTimeMillis())
            // Both of these codes also record a rate-limit time, in addition to the failure time
            // that every failed upload gets.
            if (code == 503 || code == 429) {
                manager.settings.lastRateLimitTime.set(System.currentTimeMillis())
            }
            val database = manager.database
            UploadManager.requireInitialized(database)
            // Only the rows of this batch get their retry count raised.
            database.incrementRetryCount(uploadedIds)
            manager.updateUploadSchedule()
        } finally {
            // This runs after every return above as well as after an exception, so the in-progress
            // flag is always released once the checks passed.
            manager.uploadInProgress = false
            manager.onUploadFinished()
        }
    }

    override fun wrapDecoder(decoder: ImageResource): ImageResource {
        val target = this.target as Resources
        // The decoder is wrapped together with the Resources held in target.
        return ResourceBoundImage(target, decoder)
    }

    @Synchronized
    fun removeCookie(url: HttpUrl, cookie: Cookie) {
        @Suppress("UNCHECKED_CAST")
        val `object` = this.target as HashMap<String, ConcurrentHashMap<String, Cookie>>
        // The database row is deleted only when the cookie is found in memory. A cookie known only
        // to the database is left there.
        if (!`object`.containsKey(url.host())) return

        val key = cookieToKey(cookie)
        if (!`object`.get(url.host())!!.containsKey(key)) return

        `object`.get(url.host())!!.remove(key)
        val a = arrayOf<String>(url.host(), cookie.name(), cookie.domain())
        // The database row is matched by host, name and domain, which are the same fields that
        // make up the memory key plus the host.
        CookieDbManager.getInstance().delete("host=? and name=? and domain=?", a)
    }

    @Synchronized
    fun getCookies(url: HttpUrl): ArrayList<Cookie> {
        @Suppress("UNCHECKED_CAST")
        val `object` = this.target as HashMap<String, ConcurrentHashMap<String, Cookie>>
        val cookies = ArrayList<Cookie>()
        // An unknown host returns an empty list without querying the database. For a known host,
        // the cookies are read from the database, not from memory.
        if (!`object`.containsKey(url.host())) return cookies

        val queryCookies = CookieDbManager.getInstance().query("host=?", arrayOf<String>(url.host()))
        for (serializableCookie in queryCookies) {
            val cookie = serializableCookie.cookie
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                // Expired cookies are removed while reading and left out of the result. The call
                // re-enters the same monitor, which is allowed because Java monitors are
                // reentrant.
                this.removeCookie(url, cookie)
            } else {
                cookies.add(cookie)
            }
        }
        return cookies
    }

    @Synchronized
    fun addCookies(url: HttpUrl, cookies: List<Cookie>) {
        // Each cookie goes through addCookie, so expired ones are removed instead of stored.
        val iterator: Iterator<Cookie> = cookies.iterator()
        while (iterator.hasNext()) {
            val cookie = iterator.next()
            addCookie(url, cookie)
        }
    }

    /**
     * onStart, onFailure, onFinished and onSearchResult forward the codes 1, 2, 3 and 4 to the
     * handler in target. Only the result code carries a Bundle.
     */
    override fun onFailure() = (target as SearchResponseHandler).onResponse(2, null)

    override fun onFinished() = (target as SearchResponseHandler).onResponse(3, null)

    override fun onSearchResult(result: SearchResult) {
        (target as SearchResponseHandler).onResponse(4, Bundle().apply {
            putParcelable("extra.search.result", result)
        })
    }

    @Synchronized
    fun addCookie(url: HttpUrl, cookie: Cookie) {
        @Suppress("UNCHECKED_CAST")
        var `object` = this.target as HashMap<String, ConcurrentHashMap<String, Cookie>>

        // The host entry is created even when the cookie turns out to be expired.
        if (!`object`.containsKey(url.host())) {
            `object`.put(url.host(), ConcurrentHashMap())
        }

        if (cookie.expiresAt() < System.currentTimeMillis()) {
            this.removeCookie(url, cookie)
        } else {
            // A cookie with the same name and domain replaces the earlier one in memory, and
            // replace() overwrites its database row.
            `object`.get(url.host())!!.put(cookieToKey(cookie), cookie)
            val serializableCookie = SerializableCookie(url.host(), cookie)
            CookieDbManager.getInstance().replace(serializableCookie)
        }
    }

    @Synchronized
    fun removeRoute(route: Route) {
        @Suppress("UNCHECKED_CAST")
        (target as LinkedHashSet<Any?>).remove(route)
    }

    override fun onStart() {
        (target as SearchResponseHandler).onResponse(1, null)
    }

    override fun drawOutline(canvas: Canvas, rect: Rect, paint: Paint) {
        // An outline draws the top and right edges only. Bottom and left edges come from
        // neighbouring cells' top and right edges.
        drawBorderPath(canvas, rect, paint, true, true)
    }

    override fun drawRowBorder(canvas: Canvas, position: Int, rect: Rect, paint: Paint) {
        // This cast only succeeds when the instance is a TableBorderDrawer subclass, whose val$r
        // list holds the table rows.
        val drawer = this as SequencePlusResultDetailFragment.TableBorderDrawer
        // The top border is drawn only where the previous row closed a cycle
        val previous = position - 1
        // Row 0 has no previous row and gets no top border. A position past the end of the list
        // also gets none. For example, position 3 gets a top border only if row 2 is cycle-last.
        val cycleLast = if (previous >= 0) {
            val list = drawer.`val$r`
            if (previous < list.size) {
                (list[previous] as SequencePlusReactionTime).isCycleLast
            } else {
                false
            }
        } else {
            false
        }
        // Row borders never draw the right edge.
        drawBorderPath(canvas, rect, paint, cycleLast, false)
    }

    companion object {

        @JvmStatic
        fun cookieToKey(cookie: Cookie): String {
            // For example, name sid and domain d give the key sid@d. Two cookies with equal name
            // and domain collide even if their paths differ.
            return cookie.name() + "@" + cookie.domain()
        }

        @JvmStatic
        fun isNotificationFlagSet(bundle: Bundle): Boolean {
            // The flag counts as set when either the short gcm.n. key or its gcm.notification.
            // form holds exactly "1".
            return "1" == bundle.getString("gcm.n.e") || "1" == bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }

        @JvmStatic
        fun stripPrefix(key: String): String {
            // Only the short prefix is stripped: gcm.n.color gives color, while
            // gcm.notification.color is returned unchanged.
            return if (key.startsWith("gcm.n.")) key.substring("gcm.n.".length) else key
        }
    }

    fun drawBorderPath(
        canvas: Canvas,
        rect: Rect,
        paint: Paint,
        drawTop: Boolean,
        drawRight: Boolean
    ) {
        // Target must be a Path that is reused on every call. rewind() clears the previous
        // segments, so borders from earlier cells are not drawn again.
        val path = this.target as Path
        path.rewind()
        // With both edges, a single connected line is drawn. For the rect (0,0,10,5), it runs from
        // (0,0) to (10,0) and then down to (10,5).
        if (drawTop) {
            path.moveTo(rect.left.toFloat(), rect.top.toFloat())
            path.lineTo(rect.right.toFloat(), rect.top.toFloat())
        }
        if (drawRight) {
            // Without a top edge, the pen must first move to the top-right corner. Otherwise
            // lineTo would start from the path's origin.
            if (!drawTop) {
                path.moveTo(rect.right.toFloat(), rect.top.toFloat())
            }
            path.lineTo(rect.right.toFloat(), rect.bottom.toFloat())
        }
        // With neither edge requested, nothing is drawn.
        if (drawTop || drawRight) {
            canvas.drawPath(path, paint)
        }
    }

    fun getInteger(key: String): Int? {
        val value = this.getNotificationParam(key)
        // Both a missing value and an empty value give null. A non-numeric value such as "abc" is
        // logged and also gives null.
        return if (TextUtils.isEmpty(value)) {
            null
        } else {
            try {
                value!!.toInt()
            } catch (e: NumberFormatException) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripPrefix(key) + "(" + value + ") into an int")
                null
            }

        }
    }

    fun getJsonArray(key: String): JSONArray? {
        // A missing or empty value gives null. Malformed JSON is logged and gives null, so callers
        // use their default.
        val value = this.getNotificationParam(key)
        return if (TextUtils.isEmpty(value)) {
            null
        } else {
            try {
                JSONArray(value)
            } catch (e: JSONException) {
                Log.w("NotificationParams",
                    "Malformed JSON for key " + stripPrefix(key) + ": " + value + ", falling back to default")
                null
            }

        }
    }

    fun getBoolean(s: String): Boolean {
        val value = this.getNotificationParam(s)
        // The value "1" counts as true, as does any casing of "true". A missing value gives false,
        // because Boolean.parseBoolean returns false for null.
        return "1" == value || java.lang.Boolean.parseBoolean(value)
    }

    fun getLocalizedString(
        res: Resources,
        packageName: String,
        key: String
    ): String? {
        // A plain value wins; otherwise the "_loc_key" names a string resource, formatted with "_loc_args"
        val localeKey = this.getNotificationParam(key)
        return if (!TextUtils.isEmpty(localeKey)) {
            localeKey
        } else {
            // For example, for key gcm.n.body with no plain value, gcm.n.body_loc_key names a
            // string resource, and gcm.n.body_loc_args supplies its format arguments.
            val locKey = this.getNotificationParam("${key}_loc_key")
            if (TextUtils.isEmpty(locKey)) {
                null
            } else {
                // An id of 0 means no string resource has that name in the given package.
                val resourceId = res.getIdentifier(locKey, "string", packageName)
                if (resourceId == 0) {
                    Log.w("NotificationParams",
                        "${stripPrefix("${key}_loc_key")} resource not found: $key Default value will be used.")
                    null
                } else {
                    val locArgs = getJsonArray("${key}_loc_args")
                    var formatArgs: Array<String?>? = null
                    if (locArgs != null) {
                        formatArgs = arrayOfNulls<String>(locArgs.length())
                        for (i in 0 until formatArgs.size) {
                            // optString turns each array element into text, so numbers in the JSON
                            // are passed to the format string as strings.
                            formatArgs[i] = locArgs.optString(i)
                        }
                    }

                    try {
                        if (formatArgs == null) {
                            res.getString(resourceId)
                        } else {
                            // If the resource needs more arguments than were supplied, a
                            // MissingFormatArgumentException is thrown, which is logged and gives
                            // null.
                            res.getString(resourceId, *formatArgs)
                        }
                    } catch (e: MissingFormatArgumentException) {
                        Log.w("NotificationParams",
                            "Missing format argument for " + stripPrefix(key) + ": " + formatArgs.contentToString() + " Default value will be used.",
                            e)
                        null
                    }

                }
            }
        }

    }

    override fun onComplete(task: Task<Any?>) {
        (target as CountDownLatch).let {
            it.countDown()
        }
    }

    override fun drawRectangle(canvas: Canvas, rect: Rect, paint: Paint) {
        // Unlike the other border methods, this fills or strokes all four sides, depending on the
        // paint.
        canvas.drawRect(rect, paint)
    }

    fun getNotificationParam(key: String): String? {
        val targets = this.target as Bundle
        var str = key
        // The long form is tried only when the exact key is absent and starts with the short
        // prefix. For example, a missing gcm.n.title falls back to gcm.notification.title if that
        // key exists; otherwise the original key is read and returns null.
        if (!targets.containsKey(str) && key.startsWith("gcm.n.")) {
            val unprefixedKey =
                if (!key.startsWith("gcm.n.")) key else key.replace("gcm.n.", "gcm.notification.")
            if (targets.containsKey(unprefixedKey)) {
                str = unprefixedKey
            }
        }
        return targets.getString(str)

    }

    override fun drawTopBorder(canvas: Canvas, rect: Rect, paint: Paint) {
        drawBorderPath(canvas, rect, paint, true, true)
    }

    // Scheduler delays per priority; the lowest priority also waits for the device to be idle
    override fun get(): Any {
        // The clock comes from the Provider in target. A null clock fails after the priority map
        // has been built.
        val clock = (this.target as Provider<*>).get() as Clock?
        val map = HashMap<Priority, SchedulerConfig.ConfigValue>()
        val priority = Priority.DEFAULT
        val set: Set<SchedulerConfig.Flag>? = Collections.emptySet()
        if (set == null) {
            throw NullPointerException("Null flags")
        }
        // Each value is the base delay in milliseconds, then the maximum delay, then the flags;
        // 86400000 ms is 24 hours. DEFAULT starts at 30000 ms.
        map[priority] = AutoValue_SchedulerConfig_ConfigValue(30000L, 86400000L, set)
        val highestPriority = Priority.HIGHEST
        val highestFlags: Set<SchedulerConfig.Flag>? = Collections.emptySet()
        if (highestFlags == null) {
            throw NullPointerException("Null flags")
        }
        // HIGHEST gets the shortest delay, 1000 ms, with the same 24-hour maximum.
        map[highestPriority] = AutoValue_SchedulerConfig_ConfigValue(1000L, 86400000L, highestFlags)
        val lowPriority = Priority.VERY_LOW
        if (Collections.emptySet<SchedulerConfig.Flag>() == null) {
            throw NullPointerException("Null flags")
        }
        val flags = arrayOf(SchedulerConfig.Flag.DEVICE_IDLE)
        val idleFlags: Set<SchedulerConfig.Flag>? = Collections.unmodifiableSet(HashSet(Arrays.asList(*flags)))
        if (idleFlags == null) {
            throw NullPointerException("Null flags")
        }
        // VERY_LOW waits the full 24 hours and also carries the DEVICE_IDLE flag.
        map[lowPriority] = AutoValue_SchedulerConfig_ConfigValue(86400000L, 86400000L, idleFlags)
        if (clock == null) {
            throw NullPointerException("missing required property: clock")
        }
        // Every Priority value must have an entry, so adding a priority without a line above makes
        // this throw.
        if (map.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Priority, SchedulerConfig.ConfigValue>()
        return AutoValue_SchedulerConfig(clock, map)
    }

    fun copyFilteredBundle(): Bundle {
        val source = this.target as Bundle
        // The copy is filtered while the loop iterates the source's key set. This avoids changing
        // the set being iterated.
        val bundle = Bundle(source)
        for (key in source.keySet()) {
            // Only keys starting with google.c.a. and the key from survive in the copy.
            if (!key.startsWith("google.c.a.") && key != "from") {
                bundle.remove(key)
            }
        }
        return bundle
    }
}
