/*
 * Tests the PrinterManager singleton by the codes it posts on the greenrobot EventBus. A
 * subscriber registered before each test queues the msg of every Event, and next() waits up to
 * five seconds for the next one. connect() here runs on a worker thread, so the queue must be
 * thread-safe. The tests cover an unconfigured manager, a link that stays open and a write that
 * fails, and the conversion of a bitmap to print data.
 */
package com.bramevia.jolimark.utils

import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.bramevia.jolimark.PRINTER
import com.jolimark.printerlib.VAR
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PrinterManagerTest {
    private val printer = PrinterManager.getInstance()
    /**
     * Registered in setUp and unregistered in tearDown, so each test sees only its own events.
     */
    private val subscriber = Subscriber()

    /** Takes every Event on the thread that posts it. */
    class Subscriber {
        val events = LinkedBlockingQueue<Int>()
        // A method named onEvent with no mode suffix is called on the posting thread: here the
        // connect thread or the test thread.
        fun onEvent(event: Event) {
            events.add(event.msg)
        }
    }

    /**
     * Returns null after five seconds without an event, so a missing event fails the equality
     * check instead of blocking.
     */
    private fun next(): Int? = subscriber.events.poll(5, TimeUnit.SECONDS)

    /** Off the main thread, as the screens call it. */
    private fun connect() = thread { printer.connect() }

    @Before
    fun setUp() {
        EventBus.getDefault().register(subscriber)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(subscriber)
        shadowOf(Looper.getMainLooper()).idle()
        // Closing and resetting the shared instance keeps one test's link and setup out of the
        // next.
        printer.close()
        printer.resetConfig()
    }

    @Test
    fun withoutConfigurationNothingConnectsOrSends() {
        connect()
        assertEquals(294, next())
        printer.sendData(byteArrayOf(1), RuntimeEnvironment.getApplication())
        assertEquals(294, next())
        // After the two codes nothing else was posted.
        assertTrue(subscriber.events.isEmpty())
    }

    @Test
    fun openLinkIsKeptAndAFailedWriteIsReported() {
        printer.initRemotePrinter(VAR.TransType.TRANS_BT, PRINTER)
        connect()
        // The first connect opens the link; a second connect posts a different code while the link
        // stays open.
        assertEquals(291, next())
        connect()
        assertEquals(293, next())

        // The printer end of the link goes away: the write fails.
        val socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
            .createRfcommSocketToServiceRecord(UUID.randomUUID())
        // The sink is the reading end of the socket's piped output stream; once it is closed,
        // writes to the pipe throw IOException.
        shadowOf(socket).outputStreamSink.close()
        printer.sendData(byteArrayOf(1, 2), RuntimeEnvironment.getApplication())
        // The failed write produces these two events in this order.
        assertEquals(325, next())
        assertEquals(296, next())
    }

    @Test
    fun onlyDarkOpaquePixelsArePrinted() {
        val context = RuntimeEnvironment.getApplication()
        assertNull(PrintContent.getPicData_Bmp(context, null))
        // black, transparent black, dark grey (luminance 127), light grey (128)
        val colors = intArrayOf(Color.BLACK, Color.TRANSPARENT, Color.rgb(127, 127, 127), Color.rgb(128, 128, 128))
        val bitmap = Bitmap.createBitmap(colors.size, 1, Bitmap.Config.ARGB_8888)
        colors.forEachIndexed { x, c -> bitmap.setPixel(x, 0, c) }
        val data = PrintContent.getPicData_Bmp(context, bitmap)
        assertNotNull(data)
        // data[10] is the first raster byte after the 10-byte header, packed most significant bit
        // first. Black gives 1, transparent gives 0, luminance 127 gives 1 and 128 gives 0, and
        // the four padding bits are 0: 1010 0000.
        assertEquals(0b1010_0000, data!![10].toInt() and 0xFF)
    }
}
