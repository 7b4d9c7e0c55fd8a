/*
 * Tests the networking stack against a local MockWebServer. It covers the app OkHttp client's
 * parameter rewriting and failure answers, the RC4 and caller-cipher encryption paths, the API
 * error interceptor and the LiveData call adapters. The top-level helpers are shared with
 * RequestTest. startServer binds loopback on a free port, startContextProvider creates
 * DFContextPotion from its manifest info, api builds TestApi on a chosen client or cipher, and
 * idleUntil pumps the main looper for work posted from OkHttp threads. setUp starts the provider
 * and a fresh server before each test, and tearDown shuts that server down afterwards, so enqueued
 * replies never carry over between tests.
 */
package com.bramevia.libcommon.net

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.LiveData
import com.bramevia.libcommon.AppGlobal
import com.bramevia.libcommon.R
import com.bramevia.libcommon.constant.DFContextPotion
import com.bramevia.libcommon.net.adapter.LiveDataResponseCallAdapter
import com.bramevia.libcommon.net.adapter.LiveDataResultCallAdapter
import com.bramevia.libcommon.net.converter.EncryptionException
import com.bramevia.libcommon.net.converter.GsonEncryptConverterFactory
import com.bramevia.libcommon.net.interceptor.EncryptInterceptor
import com.bramevia.libcommon.net.interceptor.HandleAPIErrorInterceptor
import com.bramevia.libcommon.net.interceptor.RC4EncryptInterceptor
import com.bramevia.libcommon.utils.Encryption
import com.bramevia.libcommon.utils.GsonUtils
import com.bramevia.libcommon.utils.RC4
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The suspend methods return ApiResponse directly, while plain returns a Call for the LiveData
 * adapters to wrap. Retrofit leaves out a header whose value is null, so a request opts into an
 * encrypting interceptor only when rc4 or encrypt is passed.
 */
interface TestApi {
    @GET("appv3/items")
    suspend fun items(@QueryMap query: Map<String, String>, @Header("X-Encrypt-RC4") rc4: String? = null): ApiResponse<List<String>>

    @FormUrlEncoded
    @POST("appv3/save")
    suspend fun save(@Field("name") name: String): ApiResponse<String>

    @POST("save")
    suspend fun saveJson(@Body body: Map<String, String>, @Header("X-Encrypt") encrypt: String? = null): ApiResponse<String>

    @GET("plain")
    fun plain(): Call<ApiResponse<String>>
}

/** Runs what is posted to the main looper until [done] holds (10 s at most). */
fun idleUntil(done: () -> Boolean) {
    // The deadline uses wall-clock time because the awaited work runs on real OkHttp threads, not
    // on the paused looper.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        shadowOf(Looper.getMainLooper()).idle()
        check(System.currentTimeMillis() < end) { "timed out" }
        // Gives background threads time to post before the looper is drained again.
        Thread.sleep(10)
    }
    // Runs anything posted together with the event that satisfied done.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Port 0 lets the system pick a free port on loopback.
 */
fun startServer() = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

/** Starts DFContextPotion from its manifest entry, as a device does; Robolectric creates no manifest providers. */
fun startContextProvider() {
    val app = RuntimeEnvironment.getApplication()
    // GET_META_DATA makes the info carry the manifest entry's meta-data, which create hands to the
    // provider along with the rest of the info.
    val info = app.packageManager.getProviderInfo(ComponentName(app, DFContextPotion::class.java), PackageManager.GET_META_DATA)
    Robolectric.buildContentProvider(DFContextPotion::class.java).create(info)
}

/** AppGlobal.retrofitBuilder aimed at this server; with an [encryption], built as it is but with that cipher. */
fun MockWebServer.api(client: OkHttpClient? = null, encryption: Encryption? = null): TestApi =
    (if (encryption == null) AppGlobal.retrofitBuilder else Retrofit.Builder().client(AppGlobal.pureOkHttpClient)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonEncryptConverterFactory.create(GsonUtils.gson, encryption)))
        .baseUrl(url("/")).apply { if (client != null) client(client) }.build().create(TestApi::class.java)

@RunWith(RobolectricTestRunner::class)
class HttpStackTest {
    private lateinit var server: MockWebServer
    // Status 1 is the success status: the same reply is checked against API_SUCCESS_CODE below and
    // against 1 in the error-interceptor test.
    private val ok = """{"status":1,"message":"ok","data":["a","b"]}"""

    /** A reversible stand-in cipher, as callers hand one in. */
    private val reverse = object : Encryption {
        // Reversing is its own inverse, so the tests can compute the exact bytes on the wire with
        // reversed().
        override fun encrypt(text: String) = text.reversed()
        override fun decrypt(text: String): String? = text.reversed()
    }

    @Before
    fun setUp() {
        // Runs before any client is used, so code that reaches DFContextPotion's globals, such as
        // toasts and string lookups, finds them set.
        startContextProvider()
        server = startServer()
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun appClientRewritesParametersAndParsesReplies() = runBlocking {
        // The app client differs from the plain one by adding system=1 to query strings and form
        // bodies.
        val api = server.api(AppGlobal.okHttpClient)
        server.enqueue(MockResponse().setBody(ok).setHeader("Content-Type", "application/json"))
        server.enqueue(MockResponse().setBody("""{"status":1,"data":"saved"}"""))

        val list = api.items(mapOf("q" to "a b+c%", "page" to "2"))
        assertEquals(listOf("a", "b"), list.data)
        assertEquals(API_SUCCESS_CODE, list.status)
        val get = server.takeRequest().requestUrl!!
        // The rewrite keeps the existing encoding, so the space, plus and percent decode back to
        // the original value.
        assertEquals("a b+c%", get.queryParameter("q"))
        assertEquals("2", get.queryParameter("page"))
        assertEquals("1", get.queryParameter("system"))

        assertEquals("saved", api.save("张 三%").data)
        val form = server.takeRequest().body.readUtf8().split("&").toSet()
        // Compared as a set because the order of fields is not asserted. system=1 is appended next
        // to Retrofit's encoded name field.
        assertEquals(setOf("name=%E5%BC%A0%20%E4%B8%89%25", "system=1"), form)
    }

    @Test
    fun rc4InterceptorEncryptsRequestsAndDecryptsReplies() = runBlocking {
        val key = "k3y"
        val api = server.api(OkHttpClient.Builder().addInterceptor(RC4EncryptInterceptor(key)).build())
        // The server answers with RC4 ciphertext, which the interceptor decrypts before Gson reads
        // it.
        server.enqueue(MockResponse().setBody(RC4.encry_RC4_string(ok, key)))

        // The header value is prepended to the query before encryption, so decrypting the sent
        // query gives "t=9&a=1&b=2".
        assertEquals(listOf("a", "b"), api.items(mapOf("a" to "1", "b" to "2"), rc4 = "t=9&").data)
        val sent = server.takeRequest().requestUrl!!.query!!
        // The whole query is replaced by lowercase hex.
        assertTrue(sent.matches(Regex("[0-9a-f]+")))
        assertEquals("t=9&a=1&b=2", RC4.decry_RC4(sent, key))

        // without the header nothing is encrypted
        server.enqueue(MockResponse().setBody(ok))
        assertEquals(listOf("a", "b"), api.items(mapOf("a" to "1")).data)
        assertEquals("a=1", server.takeRequest().requestUrl!!.query)
    }

    @Test
    fun encryptInterceptorAndConverterUseTheCallersEncryption() = runBlocking {
        // With the X-Encrypt header, the interceptor runs the JSON body through the cipher and
        // decrypts the reply.
        val viaInterceptor = server.api(OkHttpClient.Builder().addInterceptor(EncryptInterceptor(reverse)).build())
        server.enqueue(MockResponse().setBody("""{"data":"done"}""".reversed()))
        assertEquals("done", viaInterceptor.saveJson(mapOf("a" to "1"), encrypt = "1").data)
        assertEquals("""{"a":"1"}""".reversed(), server.takeRequest().body.readUtf8())

        // On the converter path no header is needed: every body this Retrofit writes or reads goes
        // through the cipher.
        val viaConverter = server.api(encryption = reverse)
        server.enqueue(MockResponse().setBody("""{"data":"done2"}""".reversed()))
        assertEquals("done2", viaConverter.saveJson(mapOf("b" to "2")).data)
        assertEquals("""{"b":"2"}""".reversed(), server.takeRequest().body.readUtf8())

        // a cipher that cannot decrypt fails the call with EncryptionException
        val failing = object : Encryption {
            override fun encrypt(text: String) = text
            override fun decrypt(text: String): String? = null
        }
        val broken = server.api(OkHttpClient.Builder().addInterceptor(EncryptInterceptor(failing)).build())
        server.enqueue(MockResponse().setBody(ok))
        // runCatching captures the exception thrown out of the suspend call, so its type can be
        // checked.
        val error = runCatching { broken.saveJson(mapOf(), encrypt = "1") }.exceptionOrNull()
        assertTrue(error is EncryptionException)
    }

    @Test
    fun proxyExceptionInterceptorAnswersFailedAndOfflineCalls() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val api = server.api(AppGlobal.okHttpClient)
        // With the server gone, the app client answers with an ApiResponse carrying
        // API_INTERNAL_ERROR and the neterror text instead of throwing.
        server.shutdown() // connection refused
        val refused = api.items(emptyMap())
        assertEquals(API_INTERNAL_ERROR, refused.status)
        assertEquals(app.getString(R.string.neterror), refused.message)

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as offline. The call gets the same answer and also shows a
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null)
        val offline = api.items(emptyMap())
        assertEquals(API_INTERNAL_ERROR, offline.status)
        assertEquals(app.getString(R.string.neterror), offline.message)
        // The toast is posted from an OkHttp thread, so the looper is pumped until it appears.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.neterror), ShadowToast.getTextOfLatestToast())

        // an RC4 request answered by the error body fails as EncryptionException, not a crash
        val rc4 = runCatching { api.items(emptyMap(), rc4 = "t=1&") }.exceptionOrNull()
        assertTrue(rc4.toString(), rc4 is EncryptionException)

        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "8888")
        try {
            // Cleared so that idleUntil waits for a new toast rather than matching the earlier
            // neterror one.
            ShadowToast.reset()
            // With the proxy properties set, the same refused call answers the same way but toasts
            // proxy_neterror instead.
            assertEquals(API_INTERNAL_ERROR, api.items(emptyMap()).status)
            idleUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(app.getString(R.string.proxy_neterror), ShadowToast.getTextOfLatestToast())
        } finally {
            // Cleared in finally so later requests in the process are not sent toward the proxy.
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    @Test
    fun handleApiErrorInterceptorTurnsNon200IntoErrorBody() = runBlocking {
        val api = server.api(OkHttpClient.Builder().addInterceptor(HandleAPIErrorInterceptor()).build())
        // A 500 reply with an HTML body is swapped for a JSON error body with status 0 and a
        // message that names the code.
        server.enqueue(MockResponse().setResponseCode(500).setBody("<html>oops</html>"))
        val reply = api.items(emptyMap())
        assertEquals(0, reply.status)
        assertTrue(reply.message!!.contains("500"))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // The toast is the same fixed text followed by the status code.
        assertEquals("服务器异常500", ShadowToast.getTextOfLatestToast())

        server.enqueue(MockResponse().setBody(ok))
        assertEquals(1, api.items(emptyMap()).status)
        // the replaced reply was closed, so its connection carried the next request
        server.takeRequest()
        // sequenceNumber counts requests on one connection, so 1 means the second request reused
        // the first one's connection.
        assertEquals(1, server.takeRequest().sequenceNumber)
    }

    @Test
    fun liveDataAdaptersRequestOnceObservedAndWrapFailures() {
        // With no client given, the calls use the client already set on AppGlobal.retrofitBuilder.
        val api = server.api()
        // The raw ApiResponse class is the response type each adapter parses into.
        val type = ApiResponse::class.java
        server.enqueue(MockResponse().setBody("""{"status":1,"data":"hi"}"""))
        val live: LiveData<ApiResponse<String>> = LiveDataResponseCallAdapter<ApiResponse<String>>(type).adapt(api.plain())
        // Waits briefly and then checks that no request was sent: the adapter only starts the call
        // once the LiveData is observed.
        Thread.sleep(100)
        assertEquals(0, server.requestCount)
        live.observeForever { }
        idleUntil { live.value != null }
        assertEquals("hi", live.value!!.data)

        server.enqueue(MockResponse().setResponseCode(404))
        val notFound = LiveDataResponseCallAdapter<ApiResponse<String>>(type).adapt(api.plain())
        notFound.observeForever { }
        idleUntil { notFound.value != null }
        assertEquals(API_INTERNAL_ERROR, notFound.value!!.status)
        // A 404 becomes API_INTERNAL_ERROR carrying MockWebServer's reason phrase for 4xx codes,
        // "Client Error".
        assertEquals("Client Error", notFound.value!!.message)

        server.enqueue(MockResponse().setResponseCode(503))
        val result = LiveDataResultCallAdapter<ApiResponse<String>>(type).adapt(api.plain())
        result.observeForever { }
        idleUntil { result.value != null }
        // The result adapter keeps the raw Response for a non-2xx code rather than turning it into
        // an error.
        assertEquals(503, result.value!!.response!!.code())

        server.shutdown()
        val failed = LiveDataResultCallAdapter<ApiResponse<String>>(type).adapt(api.plain())
        failed.observeForever { }
        idleUntil { failed.value != null }
        // A transport failure leaves the response null and puts the IOException in error.
        assertNull(failed.value!!.response)
        assertTrue(failed.value!!.error is java.io.IOException)
    }
}
