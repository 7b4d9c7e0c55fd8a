package com.bramevia.libcommon.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.CookieManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bramevia.libcommon.R
import com.bramevia.libcommon.cache.CacheKey
import com.bramevia.libcommon.extension.dp2px
import com.bramevia.libcommon.extension.userCache
import com.bramevia.libcommon.net.Api
import com.bramevia.libcommon.widget.qmuirefresh.CommonRefreshView
import com.bramevia.libcommon.widget.qmuirefresh.main.MainPageRefreshView
import com.bramevia.libcommon.widget.qmuirefresh.main.QMUIFollowRefreshMainOffsetCalculator
import com.bramevia.libcommon.widget.statusbar.StatusBarHelper
import com.bramevia.libcommon.widget.web.x5.X5WebView
import com.bramevia.libcommon.widget.web.x5.X5WebViewScrollChangeListener
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** L9: the library's widgets on a screen. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @Test
    fun widgetsOnAScreen() {
        // X5WebView: each load of the app's own server sends the secure cookies (stamp from userCache),
        // other hosts get none; mixed scripts stay blocked; scrolling reports deltas
        userCache.put(CacheKey.USER_COOKIE_SECURE, "s-1")
        val web = X5WebView(activity)
        val inner = web.view as android.webkit.WebView
        web.loadUrl("${Api.SERVICE_URL}page")
        assertEquals("${Api.SERVICE_URL}page", shadowOf(inner).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie("${Api.SERVICE_URL}page")
        assertTrue(cookies, cookies.contains("secure_version=2.0") && cookies.contains("secure_stamp=s-1"))
        web.loadUrl("https://m.example.org/page")
        assertEquals("https://m.example.org/page", shadowOf(inner).lastLoadedUrl)
        assertNull(CookieManager.getInstance().getCookie("https://m.example.org/page"))
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, inner.settings.mixedContentMode)
        val moves = mutableListOf<Pair<Int, Int>>()
        web.setWebViewScrollChangeListener(object : X5WebViewScrollChangeListener {
            override fun onScrollChanged(dx: Int, dy: Int) { moves += dx to dy }
        })
        web.scrollTo(0, 120)
        web.scrollTo(5, 100)
        assertEquals(listOf(0 to 120, 5 to -20), moves)

        // TextDrawable sizes its drawables (20dp unless set) and TextViewDiy makes a clickable span
        val text = TextDrawable(activity)
        text.setDrawableLeft(R.drawable.image_place_holder)
        assertEquals(Rect(0, 0, activity.dp2px(20f), activity.dp2px(20f)), text.compoundDrawables[0].bounds)
        var clicked = false
        TextViewDiy.setSpan(activity, text, "同意《协议》", true, -1, 2, -1, 0) { clicked = true }
        val spanned = text.text as Spanned
        val span = spanned.getSpans(0, 6, ClickableSpan::class.java).single()
        assertEquals(2 to 6, spanned.getSpanStart(span) to spanned.getSpanEnd(span)) // end -1: to the end
        span.onClick(text)
        assertTrue(clicked)

        // load-more footer shows one state at a time
        val footer = RecyclerViewLoadMoreView()
        val holder = BaseViewHolder(footer.getRootView(FrameLayout(activity)))
        footer.convert(holder, 0, LoadMoreStatus.Fail)
        assertEquals(View.VISIBLE, holder.getView<View>(R.id.recycler_fail).visibility)
        assertEquals(View.GONE, holder.getView<View>(R.id.recycler_loading).visibility)
        footer.convert(holder, 0, LoadMoreStatus.End)
        assertEquals(View.VISIBLE, holder.getView<View>(R.id.recycler_end).visibility)

        // pull-refresh layouts hosting the refresh views: dragging scrubs the animation, refreshing plays it
        val box = LinearLayout(activity)
        activity.setContentView(box)
        activity.window.decorView.viewRootImpl.dispatchAppVisibility(true) // Robolectric keeps the window GONE
        for (refresh in listOf(CommonRefreshView(activity), MainPageRefreshView(activity))) {
            val layout = object : QMUIPullRefreshLayout(activity) { override fun createRefreshView(): View = refresh }
            layout.setRefreshOffsetCalculator(QMUIFollowRefreshMainOffsetCalculator())
            layout.addView(TextView(activity))
            box.addView(layout, LinearLayout.LayoutParams(400, 400))
            var rounds = 0
            do { // lays the layout out and waits for the animation file to load
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20)
            } while (refresh.composition == null && rounds++ < 200)
            refresh.onPull(50, 100, 0)
            assertEquals(0.2f, refresh.progress, 0.02f)
            refresh.onPull(100, 100, 25)
            assertEquals(0.5f, refresh.progress, 0.02f)
            layout.setToRefreshDirectly(0, false)
            assertTrue(layout.isRefreshing && refresh.isAnimating)
            val playing = refresh.progress
            refresh.onPull(10, 100, 0) // ignored while refreshing
            assertEquals(playing, refresh.progress, 0.001f)
            layout.finishRefresh()
            assertFalse(refresh.isAnimating)
        }
    }

    @Test
    fun x5ClientRoutesUrlsAndHandsOnToTheAppClient() {
        val web = X5WebView(activity)
        val own = WebResourceResponse("image/png", "UTF-8", null)
        val seen = mutableListOf<String>()
        web.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String) = seen.add("override $url")
            override fun onPageFinished(view: WebView, url: String) { seen += "finished $url" }
            override fun shouldInterceptRequest(view: WebView, url: String) = if (url.endsWith(".png")) own else null
        })
        val client = web.webViewClient
        val inner = shadowOf(web.view as android.webkit.WebView)
        val site = "https://m.example.org"

        // target=_blank links come back as newtab: and open in this view; the rest is the app client's call
        assertTrue(client.shouldOverrideUrlLoading(web, "newtab:$site/b"))
        assertEquals("$site/b", inner.lastLoadedUrl)
        assertTrue(client.shouldOverrideUrlLoading(web, "$site/c"))
        assertEquals("$site/c", web.mainurl)
        // page finished: the link script runs (no cookie for a javascript: url), then the app client
        client.onPageFinished(web, "$site/d")
        assertTrue(inner.lastLoadedUrl.startsWith("javascript:"))
        assertEquals(listOf("override $site/c", "finished $site/d"), seen)
        // the app client's own response for a request is the one the page gets
        assertSame(own, client.shouldInterceptRequest(web, "$site/e.png"))
        assertNull(client.shouldInterceptRequest(web, "$site/e.js"))
    }

    @Test
    fun drawingAndOffsetRules() {
        // image span centred on the text: y=100, ascent -30, descent 10, drawable 20 high -> 80
        val shifts = mutableListOf<Float>()
        val canvas = object : Canvas() {
            override fun translate(dx: Float, dy: Float) { shifts += dx; shifts += dy }
        }
        val paint = object : Paint() {
            override fun getFontMetricsInt() = FontMetricsInt().apply { ascent = -30; descent = 10 }
        }
        CenteredImageSpan(ColorDrawable().apply { setBounds(0, 0, 20, 20) }).draw(canvas, "a b", 1, 2, 12f, 0, 100, 120, paint)
        assertEquals(listOf(12f, 80f), shifts)

        assertEquals(115, QMUIFollowRefreshMainOffsetCalculator().calculateRefreshOffset(0, 0, 50, 200, 0, 120))
        assertEquals(0xFFA0A0A0.toInt(), StatusBarHelper.calculateStatusBarColor(0x00C8C8C8, 51))

        // TextViewDiy: a range outside the text leaves the view as it was
        val view = TextView(activity).apply { text = "old" }
        TextViewDiy.setSpan(activity, view, "abc", false, -1, 5, 9, 14, null)
        assertEquals("old", view.text.toString())
    }
}
