package com.bramevia.jolimark

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramevia.libcommon.utils.Util
import java.net.URI
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import printrecord.PrintRecordServer

/**
 * The README's start command: the app in its host. Robolectric creates App and the launcher
 * MainActivity; the host grants the permissions the app asks for, pairs one device with the
 * Bluetooth adapter and lets the page load finish; then what the screen shows is printed. The
 * print-record server stand-in runs on the address config/config.properties names.
 * Not a test (surefire skips the name): run through main().
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun show() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH
        )
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("BT-Printer")
        shadowOf(adapter).setBondedDevices(setOf(printer))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = activity.binding.webviewContent
        val url = shadowOf(web.view as android.webkit.WebView).lastLoadedUrl
        // The host renders no page: it gives the inner platform view a rendered page's height (a
        // screen) before the load finishes, so that the page capture has an area to draw.
        web.view.minimumHeight = activity.resources.displayMetrics.heightPixels
        web.webViewClient.onPageFinished(web, url)
        shadowOf(Looper.getMainLooper()).idle()

        val title = activity.binding.mainTitlebar.getChildAt(1) as TextView
        println("== ${title.text} ==")
        println("paired devices:")
        rows(activity.binding.recBlue).forEach { println("  $it") }
        println(activity.binding.tvConnectedDev.text)
        println("new devices:")
        rows(activity.binding.recNewblue).forEach { println("  $it") }
        println("web view: $url")
        val page = activity.assets.open(url.substringAfter("android_asset/")).bufferedReader().readText()
        page.substringAfter("<body>").substringBefore("</body>").replace(Regex("<[^>]+>"), "")
            .lines().filter { it.isNotBlank() }.forEach { println("  ${it.trim()}") }
        println("page capture: ${activity.bitmap?.width}x${activity.bitmap?.height}")
    }

    /** The visible text of each row: its title and its button or status. */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { i ->
        texts(list.getChildAt(i)).joinToString("  |  ")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = PrintRecordServer()
            val address = URI(Util.getConfig().getProperty("service_url"))
            server.start(address.host, address.port)
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            server.stop()
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
