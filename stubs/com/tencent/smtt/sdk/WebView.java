// Stand-in for the Tencent X5 browser engine's com.tencent.smtt.sdk.WebView. The X5 engine is not
// rebuilt: this is the platform android.webkit.WebView, so pages load in the host's own engine.
// It takes the stand-in WebViewClient and WebChromeClient (both platform clients themselves) and
// returns the stand-in WebSettings over the platform view's settings.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WebView extends android.webkit.WebView {

    private WebSettings settings;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The view that shows the page: this one. */
    public View getView() {
        return this;
    }

    @Override
    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(super.getSettings());
        }
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
        super.setWebViewClient(client);
    }

    @Override
    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * Measured with an UNSPECIFIED height (as for a capture of the whole page), the view reports
     * the page's content height. Where the engine reports none (an engine that lays out no page,
     * such as a test host's), it reports the height it was laid out at, or the screen's height
     * before it has been laid out, so that the page still has an area to be drawn into.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED || getMeasuredHeight() > 0) {
            return;
        }
        int height = (int) (getContentHeight() * getScale());
        if (height <= 0) {
            height = getHeight();
        }
        if (height <= 0) {
            height = getResources().getDisplayMetrics().heightPixels;
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
