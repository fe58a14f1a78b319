package app.task

import app.ble.SubRoxsManager



import com.obdadex.roxs2.activity.MainActivity
import com.obdadex.roxs2.activity.game.competition.GameCompetitionActivity
import com.obdadex.roxs2.activity.game.indicator.GameIndicatorActivity
import com.obdadex.roxs2.activity.game.shooter.GameShooterActivity
import com.obdadex.roxs2.activity.video.VideoDownloadActivity
import com.obdadex.roxs2.fragment.tab.more.diagnostics.NetworkDiagnosticsFragment
import com.obdadex.roxs2.view.setup.SetupDelayView



/**
 * Runs one of several posted actions chosen by kind. The target must match the type that kind
 * casts to. Every kind above 12 falls to the diagnostics branch.
 */
class BackgroundTaskRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> Unit // library internals: the body is in BackgroundTaskRunnableLibraryCopies
            1 -> MainActivity.invokeRefreshAthleteAndStats(target as MainActivity)
            2 -> (target as VideoDownloadActivity).showDialog()
            3 -> (target as SubRoxsManager).pollSubRoxs()
            4 -> Unit // library internals: the body is in BackgroundTaskRunnableLibraryCopies
            5 -> Unit // library internals: the body is in BackgroundTaskRunnableLibraryCopies
            6 -> SetupDelayView.collapse(target as SetupDelayView)
            7 -> (target as GameCompetitionActivity).run { finish(); overridePendingTransition(0, 0) }
            8 -> (target as GameIndicatorActivity).finishAndTransition()
            9 -> (target as GameShooterActivity).finishWithoutAnimation()
            10 -> Unit // library internals: the body is in BackgroundTaskRunnableLibraryCopies
            11 -> Unit // library internals: the body is in BackgroundTaskRunnableLibraryCopies
            12 -> Unit // library internals: the body is in BackgroundTaskRunnableLibraryCopies
            else -> NetworkDiagnosticsFragment.refreshListWithAverage(target as NetworkDiagnosticsFragment)
        }
    }
}
