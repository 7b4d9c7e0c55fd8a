/*
 * Drives the Bluetooth settings screen under Robolectric. Both the device list and the scan wait
 * for a delayed start on the main looper. Connecting from a row marks that row, and the title
 * bar's back control finishes the screen. A second test covers a missing adapter, and an adapter
 * that stays off until the user answers the enable request. tearDown drains the looper before
 * destroying the shared controller, then closes and resets the PrinterManager singleton so no link
 * or setup carries into the next test.
 */
package com.bramevia.jolimark.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bramevia.jolimark.App
import com.bramevia.jolimark.R
import com.bramevia.jolimark.pairPrinter
import com.bramevia.jolimark.row
import com.bramevia.jolimark.textOf
import com.bramevia.jolimark.toastIs
import com.bramevia.jolimark.utils.PrinterManager
import com.bramevia.jolimark.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BluetoothSettingTest {
    private val controller = Robolectric.buildActivity(BluetoothSetting::class.java)

    @After
    fun tearDown() {
        // Pending main-looper work runs here, while the screen still exists.
        shadowOf(Looper.getMainLooper()).idle()
        controller.destroy()
        // PrinterManager is one shared instance; without close and resetConfig, a link or printer
        // setup from one test would reach the next.
        PrinterManager.getInstance().close()
        PrinterManager.getInstance().resetConfig()
    }

    @Test
    fun listsScansMarksTheConnectedRowAndGoesBack() {
        pairPrinter()
        val activity = controller.setup().get()
        val titleBar = activity.binding.mainTitlebar
        assertEquals("蓝牙设置", (titleBar.getChildAt(1) as TextView).text)
        val list = activity.binding.recBlueConnected
        // Right after setup the list is still empty and no scan has begun.
        assertEquals(0, list.adapter!!.itemCount)
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering)

        // Advancing the clock 1.5 s runs the delayed start: the scan begins and the paired printer
        // appears as row 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering)
        assertEquals("JLP", list.row(0).textOf(R.id.blue_title))

        list.row(0).findViewById<View>(R.id.tv_connect).performClick()
        // Connecting finishes asynchronously, so the row is polled until its connected label
        // shows; the connect button is then hidden in its place.
        waitFor("row marked connected") { list.row(0).findViewById<View>(R.id.tv_conncet_style).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.tv_connect).visibility)
        assertTrue(toastIs(RuntimeEnvironment.getApplication() as App, R.string.test_connect_success))
        // The connection test ends with the manager not connected.
        assertFalse(PrinterManager.getInstance().isConnected)

        // Child 0 of the title bar is its back control.
        titleBar.getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scansOnlyWithAnAdapterThatIsOn() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        controller.setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(toastIs(RuntimeEnvironment.getApplication() as App, R.string.bt_not_available))
        // The static flag is restored before the next screen is built, so that screen finds an
        // adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(true)

        // Off at first: the scan waits until the user has turned Bluetooth on.
        pairPrinter()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(false)
        val off = Robolectric.buildActivity(BluetoothSetting::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertFalse(adapter.isDiscovering)
        // With the adapter off, the screen asks for it through startActivityForResult, and the
        // scan starts as soon as RESULT_OK comes back.
        val ask = shadowOf(off.get()).nextStartedActivityForResult
        shadowOf(adapter).setEnabled(true)
        shadowOf(off.get()).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertTrue(adapter.isDiscovering)
        assertEquals("JLP", off.get().binding.recBlueConnected.row(0).textOf(R.id.blue_title))
        // This second screen has its own controller, which tearDown does not destroy.
        off.destroy()
    }
}
