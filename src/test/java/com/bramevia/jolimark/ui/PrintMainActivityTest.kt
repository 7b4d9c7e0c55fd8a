/*
 * Checks that the print screen loads the page it is given and refuses to print without a
 * configured printer. Otherwise it must send the page capture to a Bluetooth printer and report
 * the print to the record server. The record server listens on a local port for the length of each
 * test. The printer is a Robolectric Bluetooth socket whose output is piped into a stream the test
 * reads at the end. Printing and reporting finish asynchronously, so the test alternates idling
 * the main looper with short sleeps until a record arrives.
 */
package com.bramevia.jolimark.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import com.bramevia.jolimark.R
import com.bramevia.jolimark.utils.PrinterManager
import com.jolimark.printerlib.VAR
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import printrecord.PrintRecordServer

@RunWith(RobolectricTestRunner::class)
class PrintMainActivityTest {

    private val server = PrintRecordServer()
    /**
     * Null until the test builds the screen, so tearDown also copes with a test that failed before
     * that point.
     */
    private var controller: ActivityController<PrintMainActivity>? = null

    @Before
    fun setUp() {
        // The port config/config.properties (test resources) names as service_url.
        server.start(18080)
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        PrinterManager.getInstance().close()
        PrinterManager.getInstance().resetConfig()
        server.stop()
    }

    @Test
    fun printsPageToPairedPrinterAndReportsPrint() {
        // url and departMent travel as intent extras; the report sent to the server must carry
        // both unchanged.
        val url = "http://127.0.0.1:18080/page.html?id=7"
        val departMent = "二车间"
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_CONNECT
        )
        controller = Robolectric.buildActivity(
            PrintMainActivity::class.java,
            Intent(app, PrintMainActivity::class.java).putExtra("url", url).putExtra("departMent", departMent)
        ).setup()
        val activity = controller!!.get()
        assertEquals(departMent, activity.binding.tvTitle.text.toString())
        // Permissions held: askNeedPermissions loads the page.
        assertEquals(url, shadowOf(activity.binding.printWebview.view as android.webkit.WebView).lastLoadedUrl)
        // The host renders no page: give the inner platform view a rendered page's height (a screen).
        activity.binding.printWebview.view.minimumHeight = app.resources.displayMetrics.heightPixels

        // No printer set up: config_null, nothing sent, nothing reported.
        activity.binding.printBtn.performClick()
        idleMain()
        // The empty record list shows no report was made for the refused print.
        assertEquals(app.getString(R.string.config_null), ShadowToast.getTextOfLatestToast())
        assertTrue(server.records.isEmpty())

        // The printer as BluetoothSetting sets it up: a device whose RFCOMM connect succeeds; its
        // socket (the one PrinterManager opens) writes into `printer`.
        val address = "00:11:22:33:AA:BB"
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val socket = adapter.getRemoteDevice(address)
            .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        // Nothing reads the pipe until the end, and a full PipedInputStream blocks its writer. The
        // buffer (1 shl 20 = 1,048,576 bytes) must therefore hold the whole job: a 1080 by 1920
        // capture needs 135 × 1920 = 259,200 raster bytes.
        val printer = PipedInputStream(1 shl 20)
        shadowOf(socket).setOutputStream(PipedOutputStream(printer))
        // The manager is set up only after the socket's stream is in place.
        PrinterManager.getInstance().initRemotePrinter(VAR.TransType.TRANS_BT, address)

        activity.binding.printBtn.performClick()
        // Polls for up to 10 s; on timeout the equality check below fails rather than the test
        // hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (server.records.isEmpty() && System.currentTimeMillis() < deadline) {
            idleMain()
            Thread.sleep(20)
        }
        // One more idle, so any toast queued after the report has run before it is checked.
        idleMain()

        // Exactly one report, with the url and departMent from the intent.
        assertEquals(listOf(mapOf("url" to url, "departMent" to departMent)), server.records)
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast())
        // The capture reached the printer as ESC @, GS v 0 raster data of the bitmap's size.
        val bitmap = activity.bitmap!!
        val data = ByteArray(printer.available()).also { printer.read(it) }
        assertEquals(listOf(0x1B, 0x40, 0x1D, 0x76, 0x30, 0x00), data.take(6).map { it.toInt() })
        // The header is 10 bytes: ESC @ is 2, and GS v 0 with its mode and four size bytes is 8.
        // Then come (width + 7) / 8 bytes per pixel line, then one more byte. A 100 × 50 bitmap
        // gives 10 + 13 × 50 + 1 = 661.
        assertEquals(10 + (bitmap.width + 7) / 8 * bitmap.height + 1, data.size)
    }

    /**
     * Runs every task already due on the main looper without advancing the clock.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
}
