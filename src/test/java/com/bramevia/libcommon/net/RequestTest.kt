/*
 * Tests BaseViewModel.launchGo, ApiExceptionHandle's mapping from exceptions to ERROR codes, and
 * the launchUI and launchBackground builders against a MockWebServer. It relies on the helpers
 * defined beside HttpStackTest. setUp records the view model's showDialog and dismissDialog events
 * in the shared events list. Each test can therefore assert the exact order of loading dialog,
 * data, failure and completion callbacks. Requests use the default api client, and idleUntil pumps
 * the main looper until the expected completion event appears.
 */
package com.bramevia.libcommon.net

import android.net.ParseException
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.bramevia.libcommon.base.BaseViewModel
import com.bramevia.libcommon.net.coroutine.launchBackground
import com.bramevia.libcommon.net.coroutine.launchUI
import com.bramevia.libcommon.net.error.ApiError
import com.bramevia.libcommon.net.error.ApiExceptionHandle
import com.bramevia.libcommon.net.error.ERROR
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLException
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RequestTest {
    private lateinit var server: MockWebServer
    /**
     * JUnit creates a new test instance per test, so each test gets a fresh view model and an
     * empty events list.
     */
    private val vm = BaseViewModel()
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        startContextProvider()
        server = startServer()
        // observeForever needs no lifecycle owner. Each emission appends in arrival order, which
        // the assertions compare exactly.
        vm.defUI.showDialog.observeForever { events += "show" }
        vm.defUI.dismissDialog.observeForever { events += "dismiss" }
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun launchGoRunsTheRequestMapsFailuresAndCompletes() {
        val api = server.api()
        server.enqueue(MockResponse().setBody("""{"status":1,"data":["a"]}"""))
        var error: ApiError? = null
        val main = Looper.getMainLooper()
        // The block records whether it ran on the main looper. It is checked against the
        // completion callback's thread in the expected list.
        vm.launchGo({ events += "data ${api.items(emptyMap()).data} on main: ${Looper.myLooper() == main}" }, { error = it },
            { events += "complete on main: ${Looper.myLooper() == main}" })
        idleUntil { events.any { it.startsWith("complete") } }
        // the request runs on IO, complete back on the main thread
        assertEquals(listOf("show", "data [a] on main: false", "dismiss", "complete on main: true"), events)
        assertNull(error)

        events.clear()
        server.enqueue(MockResponse().setResponseCode(500))
        // With isShowDialog = false no show or dismiss events are emitted, so complete is the only
        // entry.
        vm.launchGo({ api.items(emptyMap()) }, { error = it }, { events += "complete" }, isShowDialog = false)
        idleUntil { "complete" in events }
        assertEquals(listOf("complete"), events)
        // A 500 reaches the error callback as HTTP_ERROR with that entry's own message.
        assertEquals(ERROR.HTTP_ERROR.code, error!!.code)
        assertEquals(ERROR.HTTP_ERROR.message, error!!.errMsg)
    }

    @Test
    fun apiExceptionHandleMapsEachFailureKind() {
        fun code(e: Throwable) = ApiExceptionHandle.handleException(e).code
        // Any HttpException maps to HTTP_ERROR. Here a 404 with an empty body is used.
        assertEquals(ERROR.HTTP_ERROR.code, code(HttpException(Response.error<Any>(404, "".toResponseBody()))))
        listOf(JsonParseException("j"), JSONException("j"), ParseException("p"), MalformedJsonException("m"), EOFException())
            .forEach { assertEquals(it.toString(), ERROR.PARSE_ERROR.code, code(it)) }
        assertEquals(ERROR.NETWORK_ERROR.code, code(ConnectException()))
        assertEquals(ERROR.SSL_ERROR.code, code(SSLException("s")))
        assertEquals(ERROR.TIMEOUT_ERROR.code, code(SocketTimeoutException()))
        // UnknownHostException maps to TIMEOUT_ERROR, not to NETWORK_ERROR as ConnectException
        // does.
        assertEquals(ERROR.TIMEOUT_ERROR.code, code(UnknownHostException()))
        val other = ApiExceptionHandle.handleException(IllegalStateException("boom"))
        assertEquals(ERROR.UNKNOWN.code, other.code)
        // An unmapped exception keeps its own message when it has one. Without one, errMsg falls
        // back to ERROR.UNKNOWN.message.
        assertEquals("boom", other.errMsg)
        assertEquals(ERROR.UNKNOWN.message, ApiExceptionHandle.handleException(IllegalStateException()).errMsg)
    }

    @Test
    fun launchUiAndLaunchBackgroundCallBackOnSuccessNullAndFailure() {
        val api = server.api()
        server.enqueue(MockResponse().setBody("""{"status":1,"data":["x"]}"""))
        vm.viewModelScope.launchUI<List<String>> {
            // Setting uiChange produces the show and dismiss events around the request. The later
            // builders leave it unset and emit neither.
            uiChange = vm.defUI
            apiBlock { api.items(emptyMap()) }
            onSuccess { events += "success ${it.data}" }
            onFail { code, _ -> events += "fail $code" }
            onComplete { events += "complete" }
        }
        idleUntil { "complete" in events }
        assertEquals(listOf("show", "success [x]", "dismiss", "complete"), events)

        events.clear()
        vm.viewModelScope.launchUI<String> {
            // A null result from apiBlock goes to onFail with the UNKNOWN code and message, then
            // to onComplete.
            apiBlock { null }
            onFail { code, msg -> events += "fail $code $msg" }
            onComplete { events += "complete" }
        }
        idleUntil { "complete" in events }
        assertEquals(listOf("fail ${ERROR.UNKNOWN.code} ${ERROR.UNKNOWN.message}", "complete"), events)

        // a failed request ends in onFail and onComplete, and nothing reaches the main thread
        events.clear()
        val escaped = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        // Collects anything that escapes to the main thread's uncaught handler. The original
        // handler is restored in finally.
        main.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> escaped += e }
        try {
            vm.viewModelScope.launchUI<List<String>> {
                apiBlock { throw IllegalStateException("no stock") }
                onFail { code, msg -> events += "fail $code $msg" }
                onComplete { events += "complete" }
            }
            idleUntil { "complete" in events }
        } finally {
            main.uncaughtExceptionHandler = handler
        }
        assertEquals(listOf("fail ${ERROR.UNKNOWN.code} no stock", "complete"), events)
        // The thrown exception reaches only onFail, so nothing was collected.
        assertEquals(emptyList<Throwable>(), escaped)

        // A thread-safe list is used because launchBackground callbacks may run off the main
        // thread.
        val background = CopyOnWriteArrayList<String>()
        // A body that is not JSON makes parsing fail, which is reported as PARSE_ERROR.
        server.enqueue(MockResponse().setBody("not json"))
        vm.viewModelScope.launchBackground<List<String>> {
            apiBlock { api.items(emptyMap()) }
            onSuccess { background += "success" }
            onFail { code, _ -> background += "fail $code" }
            onComplete { background += "complete" }
        }
        idleUntil { "complete" in background }
        assertEquals(listOf("fail ${ERROR.PARSE_ERROR.code}", "complete"), background)
    }
}
