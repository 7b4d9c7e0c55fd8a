package com.bramevia.libcommon.constant

import android.net.Uri
import androidx.core.content.FileProvider
import com.bramevia.jolimark.MainActivity
import com.bramevia.jolimark.ui.BluetoothSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DFContextPotionTest {

    private val authority = "com.bramevia.jolimark.fileprovider"

    /**
     * FileProvider caches its roots per authority in a static map, while Robolectric gives every
     * test its own files directory; start each test with the roots of its own application.
     */
    @Before
    fun forgetCachedRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun manifestProviderSetsGlobalContextServesFilesAndTracksTopActivity() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.filesDir, "printpic/webviewpic.jpg").apply { parentFile!!.mkdirs(); writeText("jpg") }
        val uri = FileProvider.getUriForFile(app, authority, file)
        assertEquals(Uri.parse("content://$authority/files/printpic/webviewpic.jpg"), uri)
        // Robolectric creates the declared provider on first use; its onCreate sets the globals.
        assertEquals("jpg", app.contentResolver.openInputStream(uri)!!.reader().readText())
        assertSame(app, DFContextPotion.currentApplication)
        assertSame(app, DFContextPotion.currentContext.applicationContext)
        // Only the paths in file_paths are shared.
        assertThrows(IllegalArgumentException::class.java) {
            FileProvider.getUriForFile(app, authority, File(app.cacheDir, "secret.txt"))
        }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertSame(main.get(), DFContextPotion.currentActivity())
        val setting = Robolectric.buildActivity(BluetoothSetting::class.java).setup()
        assertSame(setting.get(), DFContextPotion.currentActivity())
        main.pause().resume()
        assertSame(main.get(), DFContextPotion.currentActivity())
        main.pause().stop().destroy()
        assertSame(setting.get(), DFContextPotion.currentActivity())
    }
}
