/*
 * Calls the library's time, text, JSON, clipboard, device-id, exit, countdown and image-loading
 * helpers as a caller would, and asserts on the exact strings and values returned. Some helpers
 * use process-wide state: BaseApp.deviceInfoVo, the default time zone and Glide's instance.
 * tearDown or a finally block puts these back. The countdown and Glide loads run off the test
 * thread, so a local idleUntil alternates advancing the main looper with short real sleeps.
 */
package com.bramevia.libcommon.utils

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bramevia.libcommon.BaseApp
import com.bramevia.libcommon.extension.dp2px
import com.bramevia.libcommon.extension.imageHttpUrl
import com.bramevia.libcommon.extension.isMobileRegex
import com.bramevia.libcommon.extension.load
import com.bramevia.libcommon.vo.DeviceInfoVO
import com.bumptech.glide.Glide
import com.quamedex.libcommon.utils.FileUtil
import com.google.gson.reflect.TypeToken
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.TimeZone

/** L7: the library's utilities and extensions as a caller uses them. */
@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * name is nullable so the JSON round trip can show that nulls are written out and read back.
     */
    data class Item(val name: String?, val n: Int)

    @After
    fun tearDown() {
        Glide.tearDown()
        // Tests set oaid, macAddress and deviceId on this shared object, and a fresh one keeps
        // those values out of other tests.
        BaseApp.deviceInfoVo = DeviceInfoVO()
    }

    /** Runs the main looper until [done]; the work finishes on other threads first. */
    private fun idleUntil(done: () -> Boolean) {
        // Each round moves the main looper's clock 100 ms and sleeps 20 ms of real time so other
        // threads can post. After 400 rounds, about 8 s of sleeping, the final assert fails the
        // test.
        var rounds = 0
        while (!done() && rounds++ < 400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun utilitiesAsACallerUsesThem() {
        // Parsing and then formatting with the same pattern must give back the text exactly.
        val ms = TimeUtils.getTime("2023-05-06 07:08:09", TimeUtils.dateFormatYMDHMS)
        assertEquals("2023-05-06 07:08:09", TimeUtils.getStringByFormat(ms, TimeUtils.dateFormatYMDHMS))
        assertEquals("05月06日", TimeUtils.getStringByFormat("2023-05-06 07:08:09", TimeUtils.dateFormatMD2))
        // Of the 11 digits, the first 3 and last 4 stay and the middle four are masked.
        assertEquals("138****5678", Util.getFormartPhone("13812345678"))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getMessageDigest("abc".toByteArray()))

        val json = GsonUtils.toJson(listOf(Item(null, 1)))
        assertEquals("[{\"name\":null,\"n\":1}]", json)
        // The TypeToken keeps List<Item> at run time, so Gson builds Item objects instead of
        // generic maps.
        assertEquals(listOf(Item(null, 1)), GsonUtils.fromJson<List<Item>>(json, object : TypeToken<List<Item>>() {}.type))

        assertTrue(CopyUtil.copyText(context, "order 42"))
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("order 42", clip.getItemAt(0).text.toString())

        assertEquals("https://img.example.org/a.png", "//img.example.org/a.png".imageHttpUrl())
        // dp2px adds 0.5 before truncating. At density 1.0, 10 dp gives 10.5, so 10.
        assertEquals((10 * context.resources.displayMetrics.density + 0.5f).toInt(), context.dp2px(10f))

        // press back twice: the first press only warns, the second closes the app's screens.
        // (a device starts the manifest's DFContextPotion at launch; Robolectric on first use)
        context.contentResolver.acquireContentProviderClient("com.bramevia.jolimark.fileprovider")!!.close()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppExitUtil.exitByDoublePressed(activity)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        AppExitUtil.exitByDoublePressed(context) // not an activity: no exit
        assertFalse(activity.isFinishing)
        // Only this second press on the activity finishes it. The call with a plain context in
        // between did not.
        AppExitUtil.exitByDoublePressed(activity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun timeRules() {
        // Text that does not match the pattern gives an empty string, and an unparsable date gives
        // 0 from getTime.
        assertEquals("", TimeUtils.getStringByFormat("2023/05/06", TimeUtils.dateFormatMD2))
        assertEquals(0L, TimeUtils.getTime("not a date", TimeUtils.dateFormatYMD))
        // Here getDateAfter adds hours: 22:00 plus 5 crosses midnight to 03:00 on the 7th.
        assertEquals("2023-05-07 03:00", TimeUtils.dateToStr(
            TimeUtils.getDateAfter(TimeUtils.getDateTime("2023-05-06 22:00:00"), 5), TimeUtils.dateFormatYMDHM))

        // Uses the helper's own clock in whole seconds, so the offsets below are measured from the
        // same now it uses.
        val now = TimeUtils.timeStampForSecond() * 1000
        val day = 24 * 3600_000L
        // 11,400,000 ms is 3 h 10 min, so only 3 whole hours are counted. 10, 20 and 40 days each
        // map to a fixed label instead of a day count.
        assertEquals("3小时前", TimeUtils.calculateFromNowStr(now - 11_400_000))
        assertEquals("2天前", TimeUtils.calculateFromNowStr(now - 2 * day))
        assertEquals("一周前", TimeUtils.calculateFromNowStr(now - 10 * day))
        assertEquals("半月前", TimeUtils.calculateFromNowStr(now - 20 * day))
        assertEquals("一个月以前", TimeUtils.calculateFromNowStr(now - 40 * day))

        // a zone whose short name is ambiguous (China Standard Time, CST) keeps the time as read
        val zone = TimeZone.getDefault()
        try {
            // Set inside try so that finally always restores the original default zone for later
            // tests.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
            assertEquals("2024-01-02 03:04:05", TimeUtils.formatLocaleTime("2024-01-02T03:04:05.678", TimeUtils.dateFormatYMDHMS))
        } finally {
            TimeZone.setDefault(zone)
        }

        // 90,061 s is 1 day (86,400) plus 3,661 s, which is 1 hour plus 61 s, which is 1 minute
        // plus 1 s. The seconds are not shown.
        assertEquals("1：1：1", TimeUtils.formatTimeStrDHM(90061))
        // 330,000 ms is 330 s, that is 5 minutes and 30 seconds.
        assertEquals("5分30秒", TimeUtils.formatLongToStrTSFM(330_000))
        assertFalse(TimeUtils.isToday(0L))
    }

    @Test
    fun textJsonAndDeviceRules() {
        assertFalse(Util.isJson("[1]"))
        // 12,345 over 10,000 is 1.2345, shown truncated to 1 with the unit after it.
        assertEquals("1万", Util.formatBigDecimalNum(12345))
        assertTrue(Util.containsEmoji("ok \uD83D\uDE00"))
        assertFalse(Util.containsEmoji("中文 text"))
        // In the 18-digit form the birth date is digits 7 to 14. Here 2000-01-01 passes, while
        // 2999-01-01 lies in the future.
        assertTrue(Util.isAdult("110101200001011234"))
        assertFalse(Util.isAdult("110101299901011234"))
        assertTrue(Util.isAdult("110101800101123")) // 15 digits: yyMMdd of 19xx
        assertFalse(Util.isNumer(null))
        // a directory that cannot be listed adds no files
        val unreadable = object : File(context.filesDir.path) { override fun listFiles(): Array<File>? = null }
        assertEquals(emptyList<File>(), FileUtil.getChildFilesType(unreadable, "txt"))
        // Grouping spaces are tolerated, while 12345678901 is rejected even though it has 11
        // digits.
        assertTrue("138 0013 8000".isMobileRegex())
        assertFalse("12345678901".isMobileRegex())

        // A null input serializes to an empty string, and a truncated object parses to null
        // instead of throwing.
        assertEquals("", GsonUtils.toJson(null))
        assertNull(GsonUtils.fromJson("{\"name\":", Item::class.java))

        // device id: OAID first, else "<android id>|<mac>"; the unique id follows its inputs
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        BaseApp.deviceInfoVo.macAddress = "0A:1B"
        assertEquals("a1b2c3|0A:1B", DeviceUtils.getIMEI(context))
        BaseApp.deviceInfoVo.oaid = "oaid-1"
        assertEquals("oaid-1", DeviceUtils.getIMEI(context))
        val before = DeviceUtils.getUniqueID(context)
        assertEquals(before, DeviceUtils.getUniqueID(context))
        BaseApp.deviceInfoVo.deviceId = "dev-2"
        assertNotEquals(before, DeviceUtils.getUniqueID(context))
    }

    @Test
    fun countDownTicksThenFinishesAndCancelStopsIt() {
        val events = mutableListOf<String>()
        val listener = object : CountDownListener {
            override fun tick(seconds: Long) { events += "$seconds" }
            override fun finish() { events += "finish" }
        }
        // A count of 2 reports 1, then 0, then finish: the first tick is already one below the
        // start.
        CountDownViewModel().startCountDown(2, 0, listener)
        idleUntil { events.contains("finish") }
        assertEquals(listOf("1", "0", "finish"), events)

        events.clear()
        val cancelled = CountDownViewModel()
        cancelled.startCountDown(30, 0, listener)
        // Waits only for the first tick, so cancel arrives while the countdown still has 29
        // seconds left.
        idleUntil { events.isNotEmpty() }
        cancelled.cancel()
        Thread.sleep(1200)
        // Over a second of real time plus two seconds of looper time would have produced further
        // ticks had cancel not stopped them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("29"), events)
        // cancelled, the view model still runs the next countdown
        cancelled.startCountDown(1, 0, listener)
        idleUntil { events.contains("finish") }
        assertEquals(listOf("29", "0", "finish"), events)
    }

    @Test
    fun glideLoadsAWebImageIntoTheImageView() {
        val png = Buffer()
        // The PNG is 40 by 30, half the views' 80 by 60, so a bitmap width of 80 shows the image
        // was scaled to the view.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
        MockWebServer().use { server ->
            repeat(2) { server.enqueue(MockResponse().setBody(png.clone())) }
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val plain = ImageView(activity).apply { layout(0, 0, 80, 60) }
            val rounded = ImageView(activity).apply { layout(0, 0, 80, 60) }
            GlideUtils.displayImg(activity, server.url("/a.png").toString(), plain)
            rounded.load(activity, server.url("/b.png").toString(), 4)
            // the placeholder shows first; then the picture, cropped to the view's size
            idleUntil { (rounded.drawable as? BitmapDrawable)?.bitmap?.width == 80 && plain.drawable != null }
            assertEquals(2, server.requestCount)
        }
    }
}
