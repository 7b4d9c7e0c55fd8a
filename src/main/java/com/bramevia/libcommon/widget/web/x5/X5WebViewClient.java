/*
 * The WebViewClient that X5WebView installs. It records the current URL in mainurl and handles
 * zhw:, intent: and newtab: URLs itself. Every other callback goes first to the optional caller
 * proxy and then to the base implementation. Network images are blocked from page start until page
 * finish. On finish, it injects a script that rewrites target="_blank" links to the newtab:
 * prefix. Taps on those links then come back through handleUrlLoading and load in the same view.
 */
package com.bramevia.libcommon.widget.web.x5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebViewClient extends com.tencent.smtt.sdk.WebViewClient {

    private Context mContext;
    /**
     * Written by handleUrlLoading, onPageStarted and onPageFinished; X5WebView.getMainurl reads
     * it.
     */
    public String mainurl;
    private WebViewClient webViewClientProxy;

    public X5WebViewClient(Context mContext, WebViewClient webViewClientProxy) {
        this.mContext = mContext;
        this.webViewClientProxy = webViewClientProxy;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return handleUrlLoading(webView, webResourceRequest.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return handleUrlLoading(webView, url);
    }

    /**
     * Returning true stops the view from loading the URL itself; the scheme checks run before the
     * proxy is asked, so the proxy never sees zhw:, intent: or newtab: URLs.
     */
    private boolean handleUrlLoading(WebView webview, String url) {


        this.mainurl = url;
        Log.d(X5WebView.WEB_TAG, url);
        try {
            // Returns true even when no activity resolves the intent, so a zhw: URL is never
            // loaded as a page.
            if (url.startsWith("zhw://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            if (url.startsWith("intent:")) {
                try {
                    // Clearing the component and selector and adding BROWSABLE limits delivery to
                    // activities that accept browsable intents rather than one the URL names.
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Needed to start an activity from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // 无法解析或没有可处理的应用时忽略，也不交给网页加载
                    e.printStackTrace();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 由 onPageFinished 注入的脚本把 target="_blank" 链接加上 newtab: 前缀
        if (url.startsWith("newtab:")) {
            // String.replace removes every occurrence, e.g. newtab:X becomes X; the call goes
            // through X5WebView.loadUrl, so the cookie sync applies.
            webview.loadUrl(url.replace("newtab:", ""));
            return true;
        }
        // With no proxy, false lets the view load the URL normally.
        return webViewClientProxy != null ? webViewClientProxy.shouldOverrideUrlLoading(webview, url) : false;
    }

    /**
     * 页面开始加载
     */
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        this.mainurl = url;
        if (webViewClientProxy != null) {
            webViewClientProxy.onPageStarted(webView, url, bitmap);
        }
        super.onPageStarted(webView, url, bitmap);
        // Runs after the proxy and base calls; onPageFinished clears the flag.
        webView.getSettings().setBlockNetworkImage(true);
    }

    /**
     * 页面加载完成
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        // 将 target="_blank" 的链接改为 newtab: 前缀并在当前页打开
        webView.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.href = 'newtab:'+link.href;link.setAttribute('target','_self');}}}");
        // Recorded after the link-rewriting script has been handed to loadUrl.
        this.mainurl = url;
        if (webViewClientProxy != null) {
            webViewClientProxy.onPageFinished(webView, url);
        }
        super.onPageFinished(webView, url);
        // Lifts the image block set in onPageStarted.
        webView.getSettings().setBlockNetworkImage(false);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onLoadResource(webView, url);
        }
        super.onLoadResource(webView, url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(WebView webView, String url) {
        // The proxy is only called on API M or later; the base call always runs.
        if (webViewClientProxy != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webViewClientProxy.onPageCommitVisible(webView, url);
        }
        super.onPageCommitVisible(webView, url);
    }

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Only the URL string reaches the string overload, so the request's headers and method are
        // not passed on.
        return shouldInterceptRequest(webView, webResourceRequest.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // The proxy's response, including null, is returned as is, and the base implementation is
        // not asked.
        if (webViewClientProxy != null) {
            return webViewClientProxy.shouldInterceptRequest(webView, url);
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onTooManyRedirects(webView, cancelMsg, continueMsg);
        }
        super.onTooManyRedirects(webView, cancelMsg, continueMsg);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Only main-frame errors with both request and error present go to the four-argument
        // overload; sub-resource errors just reach the base call.
        if (null != webResourceRequest && webResourceRequest.isForMainFrame() && null != webResourceError) {
            String desc;
            // An empty or null description becomes "" so that toString is never called on null.
            if (android.text.TextUtils.isEmpty(webResourceError.getDescription())) {
                desc = "";
            } else {
                desc = webResourceError.getDescription().toString();
            }
            // The four-argument overload forwards to the proxy and base, so the proxy learns of
            // main-frame errors through that older callback.
            onReceivedError(webView, webResourceError.getErrorCode(), desc, webResourceRequest.getUrl().toString());
        }
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onReceivedError(webView, errorCode, description, failingUrl);
        }
        super.onReceivedError(webView, errorCode, description, failingUrl);


    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onFormResubmission(webView, dontResend, resend);
        }
        super.onFormResubmission(webView, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        if (webViewClientProxy != null) {
            webViewClientProxy.doUpdateVisitedHistory(webView, url, isReload);
        }
        super.doUpdateVisitedHistory(webView, url, isReload);
    }

    /**
     * The proxy receives the same handler before the base implementation does.
     */
    @Override
    public void onReceivedSslError(WebView webView, com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler, com.tencent.smtt.export.external.interfaces.SslError sslError) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView webView, com.tencent.smtt.export.external.interfaces.ClientCertRequest clientCertRequest) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onReceivedClientCertRequest(webView, clientCertRequest);
        }
        super.onReceivedClientCertRequest(webView, clientCertRequest);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, com.tencent.smtt.export.external.interfaces.HttpAuthHandler httpAuthHandler, String host, String realm) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
        }
        super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent event) {
        // When a proxy exists its answer is returned and the base implementation is skipped.
        if (webViewClientProxy != null) {
            return webViewClientProxy.shouldOverrideKeyEvent(webView, event);
        }
        return super.shouldOverrideKeyEvent(webView, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onUnhandledKeyEvent(webView, keyEvent);
        }
        super.onUnhandledKeyEvent(webView, keyEvent);
    }

    /**
     * Same pattern as the callbacks above: the proxy first, if set, then the base implementation.
     */
    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onScaleChanged(webView, oldScale, newScale);
        }
        super.onScaleChanged(webView, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
        if (webViewClientProxy != null) {
            webViewClientProxy.onReceivedLoginRequest(webView, realm, account, args);
        }
        super.onReceivedLoginRequest(webView, realm, account, args);
    }
}
