/*
 * Runs DownLoadScope against a local MockWebServer and checks the order of lifecycle callbacks,
 * the bytes written into the app's Download directory, and what stays on disk after failure or
 * cancellation. The callbacks append strings to one shared list. Each step enqueues a reply,
 * starts a download, waits for a terminal event and then asserts. The list is cleared between
 * downloads in the same test, because an old terminal event would otherwise end the next wait at
 * once.
 */
package com.bramevia.libcommon.net.io

import com.bramevia.libcommon.AppGlobal
import com.bramevia.libcommon.net.Api
import com.bramevia.libcommon.net.idleUntil
import com.bramevia.libcommon.net.startContextProvider
import com.bramevia.libcommon.net.startServer
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.isActive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownLoadScopeTest {
    private lateinit var server: MockWebServer
    private lateinit var dir: File
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        startContextProvider()
        server = startServer()
        dir = File(RuntimeEnvironment.getApplication().filesDir, "Download")
    }

    @After
    fun tearDown() = server.shutdown()

    /** Api built as Api.ioApiService is, aimed at the local server. */
    private fun api() = AppGlobal.retrofitBuilder.baseUrl(server.url("/")).client(AppGlobal.okHttpClient).build().create(Api::class.java)

    /**
     * Builds a scope for /files/<name> that saves into dir and records every callback, then starts
     * it at once. The tests expect the saved file to be named after the URL's last segment.
     */
    private fun download(name: String) = DownLoadScope(server.url("/files/$name").toString(), dir.path, api()) {
        onBefore { events += "before" }
        onStart { events += "start" }
        onProgress { events += "progress $it" }
        onFinish { events += "finish $it" }
        onFailure { events += "failure" }
    }.apply { start() }

    /**
     * True once a finish or a failure has been recorded. Either one ends a download, so this is
     * the wait condition.
     */
    private fun ended() = events.any { it.startsWith("finish") || it == "failure" }

    /**
     * Byte i is i.toByte(), which wraps every 256, so index 300 holds 44. A wrong byte anywhere
     * fails the array comparison.
     */
    private fun body(size: Int) = Buffer().write(ByteArray(size) { it.toByte() })

    @Test
    fun downloadsWithProgressAndFinishesAtOnceWhenTheFileIsComplete() {
        server.enqueue(MockResponse().setBody(body(5000)))
        download("report.bin")
        idleUntil { ended() }
        val file = File(dir, "report.bin")
        assertEquals(listOf("before", "start"), events.take(2))
        val progress = events.filter { it.startsWith("progress") }.map { it.removePrefix("progress ").toInt() }
        // A list equals its own sorted copy only if the reported percentages never go down.
        assertEquals(progress.sorted(), progress)
        assertEquals(100, progress.last())
        assertEquals("finish ${file.path}", events.last())
        assertArrayEquals(ByteArray(5000) { it.toByte() }, file.readBytes())

        events.clear()
        server.enqueue(MockResponse().setBody(body(5000)))
        // report.bin already holds all 5000 bytes from the first run, so the expected events skip
        // progress entirely.
        download("report.bin")
        idleUntil { ended() }
        assertEquals(listOf("before", "start", "finish ${file.path}"), events)

        // A chunked reply has no length: no progress, and finish once the body has ended.
        events.clear()
        // Sent in 1024-byte chunks, so the 5000 bytes arrive as four full chunks and one of 904.
        server.enqueue(MockResponse().setChunkedBody(body(5000), 1024))
        download("chunked.bin")
        idleUntil { ended() }
        assertEquals(listOf("before", "start", "finish ${File(dir, "chunked.bin").path}"), events)
        assertEquals(5000L, File(dir, "chunked.bin").length())
    }

    @Test
    fun failedDownloadsReportFailureAndLeaveNoFile() {
        server.enqueue(MockResponse().setResponseCode(404))
        download("missing.bin")
        idleUntil { ended() }
        assertEquals(listOf("before", "start", "failure"), events)
        assertFalse(File(dir, "missing.bin").exists())

        events.clear()
        // The connection drops partway through 100,000 bytes, so part of the data may already be
        // on disk. The file must still be gone afterwards.
        server.enqueue(MockResponse().setBody(body(100_000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        download("broken.bin")
        idleUntil { ended() }
        assertEquals("failure", events.last())
        assertFalse(File(dir, "broken.bin").exists())
    }

    @Test
    fun cancelStopsTheDownload() {
        // At 8192 bytes per 50 ms, 400,000 bytes need about 49 periods, near 2.5 s, which leaves
        // time to cancel mid-transfer.
        server.enqueue(MockResponse().setBody(body(400_000)).throttleBody(8192, 50, TimeUnit.MILLISECONDS))
        val scope = download("big.bin")
        idleUntil { events.any { it.startsWith("progress") } }
        scope.cancelIO()
        // isActive is the coroutine-scope extension, and it must already be false when cancelIO
        // returns.
        assertFalse(scope.isActive)
        val count = events.size
        // One extra half second, so any late callback would show up as a larger event count.
        idleUntil { Thread.sleep(500); true }
        assertEquals(count, events.size)
        assertFalse(ended())
        // The partial file may be removed after cancelIO returns, so this waits for it instead of
        // asserting at once.
        idleUntil { !File(dir, "big.bin").exists() }
    }

    @Test
    fun writeFileToDiskCopiesABodyOrReportsFalse() {
        val file = File(dir.apply { mkdirs() }, "copy.bin")
        server.enqueue(MockResponse().setBody(body(3000)))
        // execute runs the call synchronously, and the 200 reply gives a non-null body.
        assertTrue(IOWriteDiskHelper.writeFileToDisk(file, api().downloadFile(server.url("/a").toString()).execute().body()!!))
        assertArrayEquals(ByteArray(3000) { it.toByte() }, file.readBytes())

        server.enqueue(MockResponse().setBody(body(100_000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        // The dropped connection is reported as false rather than as a thrown exception.
        assertFalse(IOWriteDiskHelper.writeFileToDisk(file, api().downloadFile(server.url("/b").toString()).execute().body()!!))
    }
}
