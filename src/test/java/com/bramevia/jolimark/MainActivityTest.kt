/*
 * Robolectric tests that drive MainActivity through its lifecycle. They check the shared
 * PrinterManager, the raster bytes sent to the printer, and the toasts and dialogs that follow the
 * EventBus codes. Top-level helpers pair a shadow printer, pump the main looper until a worker
 * thread's result is visible, lay a RecyclerView out to reach a row, and compare the latest toast
 * with a string resource. start() destroys the previous screen, so a single subscriber takes the
 * bus events. tearDown drains the looper, destroys the screen, and closes and clears the shared
 * PrinterManager.
 */
package com.bramevia.jolimark

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramevia.jolimark.utils.PrinterManager
import com.bramevia.libcommon.extension.dp2px
import com.bramevia.libcommon.extension.toast
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.InputStream
import java.io.PipedOutputStream
import java.util.UUID

/**
 * Address of the shadow printer used by every test that pairs one.
 */
const val PRINTER = "00:11:22:33:44:55"

/** A paired printer named JLP on an enabled adapter. */
fun pairPrinter(): BluetoothDevice {
    val adapter = BluetoothAdapter.getDefaultAdapter()
    val device = adapter.getRemoteDevice(PRINTER)
    shadowOf(device).setName("JLP")
    // The device is both enabled and bonded, so the screen's paired list shows it as row 0.
    shadowOf(adapter).setEnabled(true)
    shadowOf(adapter).setBondedDevices(setOf(device))
    return device
}

/** Runs the main looper until the worker threads' events have done what is awaited. */
fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        // Runs queued main-thread work, which is where EventBus delivers the onEventMainThread
        // calls posted from worker threads.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Fails the test after 5 seconds rather than hanging.
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/** Lays the list out and returns the row at position. */
fun RecyclerView.row(position: Int): View {
    // A fixed, exact 720 x 1280 size makes the list create and bind its visible rows, so
    // findViewHolderForAdapterPosition can find them.
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 1280)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.textOf(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * Compares only with the latest toast, so an earlier matching toast does not count.
 */
fun toastIs(app: App, res: Int) = ShadowToast.getTextOfLatestToast() == app.getString(res)

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH
    )
    // Kept so that the next start() and tearDown can destroy the screen.
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    @After
    fun tearDown() {
        // Delivers what is still queued, so no EventBus main-thread delivery is left pending.
        shadowOf(Looper.getMainLooper()).idle()
        controller?.destroy()
        // PrinterManager is a process-wide singleton, so a socket or configuration left here would
        // change the next test's outcome.
        PrinterManager.getInstance().close()
        PrinterManager.getInstance().resetConfig()
    }

    /** Starts MainActivity, the one before it destroyed (so only one screen takes the bus events). */
    private fun start(granted: Boolean = true): MainActivity {
        controller?.destroy()
        if (granted) shadowOf(app).grantPermissions(*permissions)
        return Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
    }

    private fun MainActivity.connectRow(position: Int) =
        binding.recBlue.row(position).findViewById<View>(R.id.tv_connect).performClick()

    @Test
    fun appAndMainScreenStart() {
        val activity = start()
        assertTrue(activity.application is App)
        toast("hi")
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().gravity)
        Logger.d("logged")
        assertTrue(ShadowLog.getLogsForTag("component").isNotEmpty())
        MMKV.mmkvWithID("a1").encode("k", "v")
        assertTrue(File(app.filesDir, "mmkv").list()!!.isNotEmpty())

        with(activity.binding) {
            assertEquals("网页打印", (mainTitlebar.getChildAt(1) as TextView).text)
            assertEquals("搜索设备", btnSearchDevice.text)
            assertEquals("打印", btnPrint.text)
            assertTrue(recBlue.adapter != null && recNewblue.adapter != null)
            // The view behind the wrapper is a platform WebView, whose shadow records the last url
            // loaded.
            assertEquals("file:///android_asset/demo.html", shadowOf(webviewContent.view as android.webkit.WebView).lastLoadedUrl)
        }
        // Permissions already held: no request, Bluetooth setup runs at once.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun everyPermissionAnswerGoesOnToBluetoothSetup() {
        pairPrinter()
        // granted; denied with rationale; denied for good (no rationale)
        val answers = listOf(PackageManager.PERMISSION_GRANTED to false, PackageManager.PERMISSION_DENIED to true,
            PackageManager.PERMISSION_DENIED to false)
        for ((answer, rationale) in answers) {
            // The permission library reads a denial with no rationale as never-ask-again, so the
            // three answers reach the three different callbacks.
            permissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
            val activity = start(granted = false)
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(permissions.toSet(), asked.requestedPermissions.toSet())
            // The paired list is empty before the answer, which shows that setup waits for it.
            assertEquals(0, activity.binding.recBlue.adapter!!.itemCount)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(permissions.size) { answer })
            // Row 0 being the paired printer shows that setup ran whatever the answer.
            assertEquals("JLP", activity.binding.recBlue.row(0).textOf(R.id.blue_title))
        }
    }

    @Test
    fun pairedListFollowsTheAdapter() {
        // With no Bluetooth support the default adapter is null; the flag is static, so it is set
        // back right after.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        start().binding.btnSearchDevice.performClick() // no adapter: nothing to scan with
        assertTrue(toastIs(app, R.string.bt_not_available))
        ShadowBluetoothAdapter.setIsBluetoothSupported(true)

        pairPrinter()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        for (result in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            val activity = start()
            // A disabled adapter makes the screen ask the user to enable it at start.
            val ask = shadowOf(activity).nextStartedActivityForResult
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.action)
            shadowOf(activity).receiveResult(ask.intent, result, null)
            val ok = result == Activity.RESULT_OK
            assertTrue(toastIs(app, if (ok) R.string.open_bt_success else R.string.open_bt_faile))
            // Accepting lists the one paired printer; cancelling leaves the list empty.
            assertEquals(if (ok) 1 else 0, activity.binding.recBlue.adapter!!.itemCount)
        }

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(emptySet())
        // With nothing bonded, the list still has one row: a placeholder with text instead of a
        // device.
        assertEquals("没有已匹配的蓝牙设备", start().binding.recBlue.row(0).textOf(R.id.blue_title))
    }

    @Test
    fun scanListsFoundDevicesThatAreNotBonded() {
        val activity = start()
        activity.binding.btnSearchDevice.performClick()
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering)

        val found = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01").also { shadowOf(it).setName("Found") }
        val bonded = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02")
            .also { shadowOf(it).setName("Bonded"); shadowOf(it).setBondState(BluetoothDevice.BOND_BONDED) }
        for (device in listOf(found, bonded)) {
            activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        }
        // Delivers the two ACTION_FOUND broadcasts to the screen's receiver.
        shadowOf(Looper.getMainLooper()).idle()
        // The bonded device is left out, so only the first one is listed.
        assertEquals(1, activity.binding.recNewblue.adapter!!.itemCount)
        assertEquals("Found", activity.binding.recNewblue.row(0).textOf(R.id.blue_title))
    }

    @Test
    fun testConnectSucceedsOnAPairedDeviceAndFailsOnThePlaceholder() {
        pairPrinter()
        val ok = start()
        ok.connectRow(0)
        // The connecting dialog shows at once, before the worker thread connects.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor("connected") { ok.binding.tvConnectedDev.text == "已连接的设备: JLP" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(toastIs(app, R.string.test_connect_success))
        // After a successful test connect, the screen closes the link again.
        assertFalse(PrinterManager.getInstance().isConnected)

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(emptySet())
        val failed = start()
        failed.connectRow(0)
        waitFor("not connected") { failed.binding.tvConnectedDev.text == "未连接到设备" }
        assertTrue(toastIs(app, R.string.connect_faile))
        // The configuration was reset, so printing now finds none.
        failed.bitmap = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888)
        // The 8 x 1 capture makes the data non-empty, so sendData reaches the configuration check
        // and posts 294.
        failed.binding.btnPrint.performClick()
        assertTrue(toastIs(app, R.string.config_null))
    }

    @Test
    fun finishedPageIsCapturedAndSaved() {
        val activity = start()
        val web = activity.binding.webviewContent
        // Opening the asset fails the test if demo.html is missing.
        app.assets.open("demo.html").close()
        // The host renders no page: give the inner platform view a rendered page's height (a screen).
        web.view.minimumHeight = app.resources.displayMetrics.heightPixels
        // Calling the client's onPageFinished directly triggers the capture and save the screen
        // does when a page finishes.
        web.webViewClient.onPageFinished(web, "file:///android_asset/demo.html")

        val bitmap = activity.bitmap!!
        // The width is fixed at 140dp whatever the page; the height follows the page.
        assertEquals(activity.dp2px(140f), bitmap.width)
        assertTrue(bitmap.height > 0)
        val saved = File(Environment.getExternalStorageDirectory(), "printpic/webviewpic.jpg")
        assertTrue(saved.isFile)
        val decoded = BitmapFactory.decodeFile(saved.path)
        // The saved JPEG decodes to the same size as the capture.
        assertEquals(bitmap.width to bitmap.height, decoded.width to decoded.height)
        // After saving, the screen loads a javascript url that hands the page's HTML to a bridged
        // object.
        assertEquals("javascript:window.local_obj.showSource(document.documentElement.outerHTML);",
            shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
    }

    @Test
    fun printSendsTheCaptureToThePrinter() {
        val device = pairPrinter()
        val activity = start()
        activity.binding.btnPrint.performClick()
        // With no capture yet, the null bitmap yields null data, so sendData posts 324.
        assertTrue(toastIs(app, R.string.data_empty))

        activity.connectRow(0)
        waitFor("test connect") { toastIs(app, R.string.test_connect_success) }
        // Robolectric hands out one socket for every connection (the test connect closed it);
        // a device opens a new one each time.
        ShadowBluetoothDevice.reset()
        // Fetches, ahead of the app, the one socket the app will also get; its sink holds whatever
        // the app writes.
        val printer = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).outputStreamSink
        // 20 x 4, white with a black run of 8 at the top left and one black pixel bottom right.
        activity.bitmap = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 0 until 8) setPixel(x, 0, Color.BLACK)
            setPixel(19, 3, Color.BLACK)
        }
        activity.binding.btnPrint.performClick()
        // 325 is posted on the main thread before the worker starts, so the sending dialog is
        // already up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // ESC @, GS v 0, width 3 bytes (20 px), height 4
        assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 3, 0, 4, 0), printer.readExactly(10))
        // Each row is (20 + 7) / 8 = 3 bytes, most significant bit first. Pixels 0 to 7 of row 0
        // fill byte 0 with 0xFF. Pixel 19 of row 3 lands in byte 3 * 3 + 19 / 8 = 11 as 0x80 shr
        // (19 % 8) = 0x10.
        val rows = printer.readExactly(3 * 4)
        assertEquals(0xFF.toByte(), rows[0])
        assertEquals(0x10.toByte(), rows[11])
        // 8 + 1 = 9 set bits, because white pixels print nothing.
        assertEquals(9, rows.sumOf { Integer.bitCount(it.toInt() and 0xFF) })
        waitFor("sent") { toastIs(app, R.string.send_success) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // A link whose write fails ends in the send-failed toast.
        waitFor("link closed after sending") { !PrinterManager.getInstance().isConnected }
        ShadowBluetoothDevice.reset()
        // A PipedOutputStream with no connected input throws on write, so write returns false and
        // the send ends with 296.
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(PipedOutputStream())
        activity.binding.btnPrint.performClick()
        waitFor("send failed") { toastIs(app, R.string.send_failed) }
    }

    private fun InputStream.readExactly(n: Int): ByteArray {
        val out = ByteArray(n)
        var got = 0
        val end = System.currentTimeMillis() + 5000
        while (got < n) {
            // Gives up after 5 seconds if the worker thread writes too little.
            assertTrue("only $got of $n bytes arrived", System.currentTimeMillis() < end)
            // read may return fewer bytes than asked, so the loop runs until all n have arrived.
            if (available() > 0) got += read(out, got, n - got) else Thread.sleep(5)
        }
        return out
    }
}
