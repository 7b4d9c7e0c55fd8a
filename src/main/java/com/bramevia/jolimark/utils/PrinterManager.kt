package com.bramevia.jolimark.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context
import com.jolimark.printerlib.VAR
import de.greenrobot.event.EventBus
import java.util.UUID

/**
 * The printer link: one shared instance holding the configuration (transport and device address)
 * and the open Bluetooth serial port socket. Every outcome is posted on EventBus as an Event.
 */
class PrinterManager private constructor() {

    private var openTwoWay = false
    private var config: Pair<VAR.TransType, String>? = null
    @Volatile
    private var socket: BluetoothSocket? = null

    val isConnected: Boolean
        get() = socket?.isConnected == true

    /** Whether the printer's reply is read after sending. */
    fun setOpenTwoWayFlag(flag: Boolean) {
        openTwoWay = flag
    }

    fun initRemotePrinter(transType: VAR.TransType, address: String) {
        config = Pair(transType, address)
    }

    fun resetConfig() {
        config = null
    }

    /** Blocking: run it off the main thread. */
    fun connect() {
        post(
            when {
                config == null -> 294
                isConnected -> 293
                open() -> 291
                else -> 292
            }
        )
    }

    /** Posts 325 at once, then connects if needed and writes the data on a worker thread. */
    fun sendData(data: ByteArray?, context: Context) {
        if (data == null || data.isEmpty()) return post(324)
        if (config == null) return post(294)
        post(325)
        Thread {
            post(if ((isConnected || open()) && write(data)) 295 else 296)
        }.start()
    }

    fun close() {
        try {
            socket?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        socket = null
    }

    private fun open(): Boolean {
        // TRANS_BT, the only transport: the Bluetooth serial port profile.
        val address = config?.second ?: return false
        return try {
            // An empty or malformed address makes getRemoteDevice throw IllegalArgumentException.
            val s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(SPP_UUID)
            s.connect()
            socket = s
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun write(data: ByteArray): Boolean {
        return try {
            val s = socket ?: return false
            s.outputStream.write(data)
            s.outputStream.flush()
            if (openTwoWay) {
                // The reply is read as far as it has arrived; nothing here uses its content.
                val input = s.inputStream
                if (input.available() > 0) input.read(ByteArray(input.available()))
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun post(msg: Int) = EventBus.getDefault().post(Event(msg))

    companion object {
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private val shared by lazy { PrinterManager() }

        @JvmStatic
        fun getInstance(): PrinterManager = shared
    }
}
