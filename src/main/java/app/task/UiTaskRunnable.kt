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
 * Runs one of several posted actions chosen by kind. The target must have the type that kind casts
 * to, or run throws ClassCastException. Any kind above 18 falls to the RoxColorPanel branch.
 */
class UiTaskRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> androidx.work.impl.background.systemalarm.c_2.c(target as androidx.work.impl.background.systemalarm.c_2)
            1 -> (target as CancellableJob).cancel(null)
            2 -> (target as CarouselLayoutManager).k1()
            3 -> (target as SubRoxsManager).pollHostConnections()
            4 -> (target as androidx.appcompat.widget.f0_2).c(false)
            5 -> Fragment.a(target as Fragment)
            6 -> SetupLaserDistanceView.fold(target as SetupLaserDistanceView)
            7 -> SetupTimeoutView.collapse(target as SetupTimeoutView)
            8 -> DownloadCallback.d(target as DownloadCallback)
            9 -> GameRemoteActivity.runPosted(target as GameRemoteActivity)
            10 -> SequencePlusCustomSetupActivity.scrollToAddSequence(target as SequencePlusCustomSetupActivity)
            11 -> GameSessionActivity.scrollToCurrentItem(target as GameSessionActivity)
            12 -> UpdateGSDRoxFragment.refreshIgnoredRoxOf(target as UpdateGSDRoxFragment)
            13 -> (target as SentEmailDialog).dismissAllowingStateLoss()
            14 -> {
                val messaging = target as FirebaseMessaging
                val context = messaging.c
                u_2.a(context)
                val proxyRetention = messaging.g()
                // The proxy retention flag is only synced on API 29 and up. The check below is
                // still reached on older versions.
                if (Build.VERSION.SDK_INT >= 29) {
                    val preferences = w_2.a(context)
                    val contains = preferences.contains("proxy_retention")
                    // Only push the flag to Play services when the stored value differs
                    if (!(contains && preferences.getBoolean("proxy_retention", false) == proxyRetention)) {
                        val rpcClient = messaging.d.c
                        val task: PendingTask<Any>
                        // Older service versions get a task that has already failed with
                        // SERVICE_NOT_AVAILABLE, so the listener below still runs on every path.
                        if (rpcClient.metadata.versionCode() >= 241100000) {
                            val bundle = Bundle()
                            bundle.putBoolean("proxy_retention", proxyRetention)
                            val t = MessengerClient.getInstance(rpcClient.context)
                            // The id is taken and incremented under the client's lock so
                            // concurrent sends never share a request id.
                            val i = synchronized(t) { t.nextRequestId++ }
                            task = t.send(BundleRequest(i, 4, bundle))
                        } else {
                            val e = IOException("SERVICE_NOT_AVAILABLE")
                            task = PendingTask<Any>()
                            task.setException(e)
                        }
                        task.addListener(CallbackExecutor(0), v_2(context, proxyRetention))
                    }
                }
                // g() is read again here rather than reusing proxyRetention.
                if (messaging.g()) messaging.e()
            }
            15 -> EasyLog.a(target as HttpRequest)
            16 -> {
                val defaultState = TitleBarTextView.defaultState
                val textView = target as TitleBarTextView
                val layout = textView.layout
                // Without a layout the text has not been measured yet, so nothing is changed.
                if (layout == null) return
                val lineCount = layout.lineCount
                // Switch an ellipsized title to a scrolling marquee
                if (lineCount > 0 && lineCount >= textView.maxLines) {
                    // Only the last line can carry the ellipsis once the line limit is reached.
                    if (layout.getEllipsisCount(lineCount - 1) > 0) {
                        // setSingleLine() swaps the transformation method, which drops the
                        // all-caps display. The text is uppercased by hand with the configured
                        // locale so it still looks the same.
                        if (textView.isAllCaps) {
                            val text = textView.text
                            if (text != null) {
                                val resources = textView.context.resources
                                val locale = resources.configuration.locale
                                textView.text = text.toString().uppercase(locale)
                            }
                        }
                        // A marquee only scrolls while the view is focused or selected, hence the
                        // focus settings.
                        textView.forcedFocus = true
                        textView.setSingleLine()
                        textView.isFocusable = true
                        textView.isFocusableInTouchMode = true
                        textView.setHorizontallyScrolling(true)
                        // Int.MAX_VALUE makes the marquee repeat effectively without end.
                        textView.setMarqueeRepeatLimit(Int.MAX_VALUE)
                        textView.ellipsize = TextUtils.TruncateAt.MARQUEE
                    }
                }
            }
            17 -> MoreFragment.runPosted((target as MoreFragment.PostedCallback).outer)
            18 -> NetworkDiagnosticsFragment.refreshAdapter(target as NetworkDiagnosticsFragment)
            else -> {
                val panel = target as RoxColorPanel
                val show = panel.popupView.isPopupShowing
                panel.updatePopupState(show)
                // The field is set after updatePopupState, so that call still sees the previous
                // popupShowing value.
                panel.popupShowing = show
            }
        }
    }
}
