/*
 * Packs many deferred actions into one Runnable. On run, kind chooses the types that target and
 * arg are cast to, then one call is made with them. Some kinds do nothing in this method. A target
 * or arg whose type doesn't match its kind makes the cast throw when run is called.
 */
package app.task2

import android.app.job.JobParameters
import android.util.Log
import android.view.View
import androidx.fragment.app.strictmode.Violation
import app.ble.BleUuids
import app.ble.OtaManager
import app.callback2.ListenForAckCallback
import app.hex.HexUtils
import com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity
import com.obdadex.roxs2.activity.game.ledprogram.LedProgramCustomSetupActivity
import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity
import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity
import com.obdadex.roxs2.ble.model.RoxsGroup
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment
import com.obdadex.roxs2.model.competition.CompetitionGameGroup
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService

class SwitchRunnable(
    val target: Any?,
    val kind: Int,
    val arg: Any?,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> Unit // library internals: the body is in SwitchRunnableLibraryCopies
            // Arg is passed as the String parameter of createDfuIfActive.
            1 -> (target as NewOtaDialogActivity).createDfuIfActive(arg as String)
            2 -> {
                // The BLE manager belongs to the OtaManager passed as target.
                val bleManager = (target as OtaManager).manager
                val serviceUuid = BleUuids.vendorChar5
                val writeUuid = BleUuids.vendorChar6
                // The fixed hex string is turned into bytes and written with vendor
                // characteristics 5 and 6; arg goes in as the write call's first argument.
                val data = HexUtils.hexToBytes("02FFFFFF00000000000000000000000000000000")
                bleManager.write(arg as String, serviceUuid, writeUuid, data, ListenForAckCallback(2))
            }

            3 -> Unit // library internals: the body is in SwitchRunnableLibraryCopies
            4 -> Unit // library internals: the body is in SwitchRunnableLibraryCopies
            5 -> Unit // library internals: the body is in SwitchRunnableLibraryCopies
            6 -> (target as CompetitionCustomSetupActivity).lightGroupRoxs(arg as CompetitionGameGroup)
            7 -> (target as LedProgramCustomSetupActivity).scrollToTarget(arg as View)
            8 -> (target as GameOpenReact3Activity).nextGroupFromTask(arg as OpenReact3GameGroup)
            9 -> (target as SequencePlusCustomSetupActivity).scrollToView(arg as View)
            10 -> Unit // library internals: the body is in SwitchRunnableLibraryCopies
            11 -> {
                val violation = arg as Violation
                // Target is the text placed after "in", and the log also records the violation.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (target as String), violation)
                // Rethrowing after the log makes run end with the violation.
                throw violation
            }

            // Passing false to jobFinished reports the job done without asking for a reschedule.
            12 -> (target as JobInfoSchedulerService).jobFinished(arg as JobParameters, false)
            // Any kind not listed, including negatives and values above 13, reaches the
            // AllRoxsManageFragment branch.
            13 -> Unit // library internals: the body is in SwitchRunnableLibraryCopies
            else -> (target as AllRoxsManageFragment).handleRoxsGroup(arg as RoxsGroup)
        }
    }
}
