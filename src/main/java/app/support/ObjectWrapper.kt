/*
 * Wraps one untyped target that serves two roles: as a file path it supplies an OTA command packet
 * whose payload is that file's bytes, and as a SetupTimeoutView it restarts or cancels the view's
 * fold timer on wheel events. Each method casts target to the type it needs.
 */
package app.support

import app.ble.BleUuids
import app.ble.CommandPacket
import app.wheel.WheelChangeListener

import com.obdadex.roxs2.view.setup.SetupTimeoutView
import com.obdadex.roxs2.view.wheel.view.WheelView

import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.IOException
import java.util.UUID

open class ObjectWrapper : WheelChangeListener, CommandPacket {

    @JvmField
    var target: Any? = null

    constructor(value: Any?) {
        this.target = value
    }

    constructor()

    override fun getCharacteristicUuid(): UUID {
        return BleUuids.OTA_CHARACTERISTIC
    }

    override fun getPayload(): ByteArray? {
        val fileName = target as String
        var buffer: ByteArray? = null
        try {
            val inputStream = BufferedInputStream(FileInputStream(fileName))
            try {
                // The buffer is sized from available(), and one read may fill less of it; on
                // IOException, null is returned if the file never opened.
                buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
            } finally {
                inputStream.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return buffer
    }

    override fun getServiceUuid(): UUID {
        return BleUuids.OTA_SERVICE
    }

    override fun onItemSelected(index: Int) {
        val setupView = target as SetupTimeoutView
        val runnable = setupView.foldRunnable
        // Removing first keeps only one fold pending, firing 3000 ms after the latest selection.
        setupView.removeCallbacks(runnable)
        setupView.postDelayed(runnable, 3000L)
        setupView.notifyChanged()
    }

    override fun onScrollStarted(view: WheelView) {
        (target as SetupTimeoutView).let {
            // Scrolling cancels the pending fold until the next selection reschedules it.
            it.removeCallbacks(it.foldRunnable)
        }
    }
}
