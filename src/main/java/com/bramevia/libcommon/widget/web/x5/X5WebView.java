/*
 * Wraps the X5 WebView so that page loads and reloads run on the main thread and cookies for the
 * app's own server host are written before each loadUrl. It keeps its own X5WebViewClient and
 * X5WebViewChromeClient installed and holds any caller-supplied client as a proxy inside them.
 * Scroll changes go to an optional listener as deltas. An isTop flag records an upward overscroll
 * from the top of the page and is cleared on the next touch down or up. getMainurl reads back the
 * last URL recorded by the installed client.
 */
package com.bramevia.libcommon.widget.web.x5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bramevia.libcommon.extension.LazyExtensionKt;
import com.bramevia.libcommon.net.Api;
import com.bramevia.libcommon.utils.WebViewCookieUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

public class X5WebView extends WebView {
    public static final String WEB_TAG = "x5_web";


    /**
     * Replaced on each setWebViewClient call; init installs one with a null proxy, so this field
     * is set once construction finishes.
     */
    private X5WebViewClient bridgeWebClient;
    private X5WebViewChromeClient bridgeWebChromeClient;

    private X5WebViewScrollChangeListener webViewScrollChangeListener;

    public void setWebViewScrollChangeListener(X5WebViewScrollChangeListener webViewScrollChangeListener) {
        this.webViewScrollChangeListener = webViewScrollChangeListener;
    }


    public X5WebView(Context context) {
        super(context);
        init(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Null until the client has seen a navigation, page start or page finish; another
     * setWebViewClient call starts over with a new client.
     */
    public String getMainurl() {
        return bridgeWebClient.mainurl;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * Passing null installs the bridge clients with no proxy, so they exist even if the caller
     * never supplies its own client.
     */
    private void init(Context context, AttributeSet attrs) {
        initWebViewSettings();
        this.setWebViewClient(null);
        this.setWebChromeClient(null);
        this.getView().setClickable(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();

        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);

        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClientProxy) {
        // The caller's client is never installed directly; the new bridge forwards to it, and the
        // previous bridge and its recorded URL are dropped.
        bridgeWebClient = new X5WebViewClient(this.getContext(), webViewClientProxy);
        super.setWebViewClient(bridgeWebClient);
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClientProxy) {
        bridgeWebChromeClient = new X5WebViewChromeClient(this.getContext(), webChromeClientProxy);
        super.setWebChromeClient(bridgeWebChromeClient);
    }

    /**
     * The script goes to the base loadUrl, so it skips the cookie sync done in this class's
     * loadUrl override.
     */
    public void sendJsToWebview(final String script) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                _evaluateJavascript(script);
            }
        });

    }

    private void _evaluateJavascript(String script) {
        super.loadUrl(script);
    }

    /**
     * The secure cookies belong to the app's own server (Api.SERVICE_URL); pages on other hosts do
     * not get them.
     */
    private void syncCookies(String url) {
        // TextUtils.equals treats two null hosts as equal; a hostless javascript: URL returns here
        // whenever the service URL has a host.
        if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Api.Companion.getSERVICE_URL()).getHost())) return;
        // Read from the user cache with an empty default, then written for this URL as a fixed
        // version cookie followed by the stamp cookie.
        String secureStamp = (String) LazyExtensionKt.getUserCache().get("user_cookie_secure_stamp", "");
        WebViewCookieUtils.synCookies(getContext(), url, "secure_version=2.0");
        WebViewCookieUtils.synCookies(getContext(), url, "secure_stamp=" + secureStamp);
    }

    @Override
    public void loadUrl(final String url) {
        // Cookies are written on the calling thread before the load is run or posted, so they are
        // in place before the request starts.
        syncCookies(url);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                X5WebView.super.loadUrl(url);
            }
        });
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
        syncCookies(url);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                X5WebView.super.loadUrl(url, additionalHttpHeaders);
            }
        });
    }

    @Override
    public void reload() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                X5WebView.super.reload();
            }
        });
    }

    public void reloadUrl(final String url) {
        loadUrl(url);
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * On the main thread the runnable runs at once; from any other thread it is posted, so the
     * caller returns before the work has run.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }


    /**
     * 浏览器会退操作
     *
     * @return 是否已经会退到了顶部 true - 没有退到顶部 false - 已经退到了顶部
     */
    public boolean goWebBack() {
        if ((this).canGoBack()) {
            (this).goBack();
            return true;
        }
        return false;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (webViewScrollChangeListener != null) {
            // Passes deltas, not positions: a move from t=250 to t=300 reports dy=50, and
            // scrolling back up gives a negative value.
            webViewScrollChangeListener.onScrollChanged(l - oldl, t - oldt);
        }
    }

    private boolean isTop = false;

    @Override
    protected boolean overScrollBy(int dx, int dy, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Set only for a downward pull (dy<0) while already at scrollY<=0, e.g. scrollY=0 and
        // dy=-12; it stays set until the next touch down or up.
        if (scrollY <= 0 && !isTop && dy < 0) {
            isTop = true;
        }
        return super.overScrollBy(dx, dy, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both handled actions only reset isTop; every action still reaches the base handler.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTop = false;
                break;
            case MotionEvent.ACTION_UP:
                isTop = false;
                break;
            default:
                return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }


}
