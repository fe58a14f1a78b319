// The branches of the merged UiTaskRunnable router that run library internals (WorkManager's system-alarm dispatcher, a coroutine job's cancel, CarouselLayoutManager, an AppCompat popup, Fragment's posted start, EasyHttp's download callback and log, FirebaseMessaging's proxy-retention sync, Material's dropdown end-icon popup state). The served libraries' own
// classes are the ones built: this file stays in left-out.txt (see README, "Library copies left out").
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.task

import tasks.PendingTask

import app.ble.SubRoxsManager
import app.notify.BundleRequest
import app.notify.MessengerClient

import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.Fragment

import jobs.CancellableJob

import com.obdadex.roxs2.activity.game.remote.GameRemoteActivity
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity
import com.obdadex.roxs2.activity.game.session.GameSessionActivity
import com.obdadex.roxs2.fragment.tab.more.MoreFragment
import com.obdadex.roxs2.fragment.tab.more.diagnostics.NetworkDiagnosticsFragment
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateGSDRoxFragment
import com.obdadex.roxs2.view.dialog.SentEmailDialog
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView
import com.obdadex.roxs2.view.setup.SetupTimeoutView
import com.obdadex.roxs2.view.textview.TitleBarTextView
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.u_2
import com.google.firebase.messaging.v_2
import com.google.firebase.messaging.w_2
import com.hjq.http.EasyLog
import com.hjq.http.callback.DownloadCallback
import com.hjq.http.request.HttpRequest

import executors.CallbackExecutor

import java.io.IOException

import colorpanel.RoxColorPanel

/**
 * Runs the one branch that kind selects. The target must have the type that branch casts it to, or
 * run throws ClassCastException. Any kind without its own branch falls through to the
 * RoxColorPanel branch at the end, for example 3, 6, 7 and 9 through 13.
 */
class UiTaskRunnableLibraryCopies(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> androidx.work.impl.background.systemalarm.c_2.c(target as androidx.work.impl.background.systemalarm.c_2)
            1 -> (target as CancellableJob).cancel(null)
            2 -> (target as CarouselLayoutManager).k1()
            4 -> (target as androidx.appcompat.widget.f0_2).c(false)
            5 -> Fragment.a(target as Fragment)
            8 -> DownloadCallback.d(target as DownloadCallback)
            14 -> {
                val messaging = target as FirebaseMessaging
                // This one context is passed to u_2.a and is also used for the preference lookup
                // and the listener below.
                val context = messaging.c
                u_2.a(context)
                // Read once here, then used both for the comparison with the stored flag and as
                // the value put into the bundle.
                val proxyRetention = messaging.g()
                // Below API level 29 the whole preference comparison and send are skipped, and
                // only the g()/e() step at the end runs.
                if (Build.VERSION.SDK_INT >= 29) {
                    val preferences = w_2.a(context)
                    // contains is checked first because getBoolean falls back to false. Without
                    // it, a false flag that was never stored would look like a match, and nothing
                    // would be sent.
                    val contains = preferences.contains("proxy_retention")
                    // Only push the flag to Play services when the stored value differs
                    if (!(contains && preferences.getBoolean("proxy_retention", false) == proxyRetention)) {
                        val rpcClient = messaging.d.c
                        val task: PendingTask<Any>
                        // Only clients reporting a version code of at least 241100000 get the
                        // bundle request. Older ones get a task that has already failed with
                        // IOException("SERVICE_NOT_AVAILABLE"), so the listener below is attached
                        // on both paths.
                        if (rpcClient.metadata.versionCode() >= 241100000) {
                            val bundle = Bundle()
                            bundle.putBoolean("proxy_retention", proxyRetention)
                            val t = MessengerClient.getInstance(rpcClient.context)
                            // The id comes from a counter on the shared MessengerClient instance.
                            // The post-increment runs under that instance's lock, so two callers
                            // cannot take the same id, and this request uses the value from before
                            // the increment.
                            val i = synchronized(t) { t.nextRequestId++ }
                            task = t.send(BundleRequest(i, 4, bundle))
                        } else {
                            val e = IOException("SERVICE_NOT_AVAILABLE")
                            task = PendingTask<Any>()
                            task.setException(e)
                        }
                        // Attached whether the send was made or failed at once, so v_2 gets the
                        // context and flag in both cases.
                        task.addListener(CallbackExecutor(0), v_2(context, proxyRetention))
                    }
                }
                // g() is called again rather than reusing proxyRetention, so this test uses
                // whatever it returns now.
                if (messaging.g()) messaging.e()
            }
            15 -> EasyLog.a(target as HttpRequest)
            else -> {
                // Reads the popup's current showing state once, then hands that same value to
                // updatePopupState and to the popupShowing field so they agree.
                val panel = target as RoxColorPanel
                val show = panel.popupView.isPopupShowing
                panel.updatePopupState(show)
                panel.popupShowing = show
            }
        }
    }
}
