// Stand-in for the Tencent X5 browser engine's com.tencent.smtt.sdk.WebViewClient. It is itself a
// platform android.webkit.WebViewClient: each platform callback it overrides is handed on to the
// same-named callback taking the stand-in WebView, with the platform's request, response, error
// and handler objects wrapped in the stand-in interfaces. The stand-in callbacks' defaults do what
// the platform's do.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;

import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.InputStream;

public class WebViewClient extends android.webkit.WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Does nothing by default: unlike the platform's, it does not also call the four-argument
     * onReceivedError, since the overriding clients pass main-frame errors on to it themselves.
     */
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        request.cancel();
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        handler.cancel();
    }

    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }

    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    // The platform view's callbacks, handed on to the stand-in ones above.

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return shouldOverrideUrlLoading((WebView) view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
        return shouldOverrideUrlLoading((WebView) view, wrap(request));
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        onPageStarted((WebView) view, url, favicon);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        onPageFinished((WebView) view, url);
    }

    @Override
    public void onLoadResource(android.webkit.WebView view, String url) {
        onLoadResource((WebView) view, url);
    }

    @Override
    public void onPageCommitVisible(android.webkit.WebView view, String url) {
        onPageCommitVisible((WebView) view, url);
    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        return unwrap(shouldInterceptRequest((WebView) view, url));
    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
        return unwrap(shouldInterceptRequest((WebView) view, wrap(request)));
    }

    @Override
    public void onTooManyRedirects(android.webkit.WebView view, Message cancelMsg, Message continueMsg) {
        onTooManyRedirects((WebView) view, cancelMsg, continueMsg);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        onReceivedError((WebView) view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request, final android.webkit.WebResourceError error) {
        onReceivedError((WebView) view, wrap(request), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return error.getErrorCode();
            }

            @Override
            public CharSequence getDescription() {
                return error.getDescription();
            }
        });
    }

    @Override
    public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request, final android.webkit.WebResourceResponse errorResponse) {
        onReceivedHttpError((WebView) view, wrap(request), new WebResourceResponse() {
            @Override
            public String getMimeType() {
                return errorResponse.getMimeType();
            }

            @Override
            public String getEncoding() {
                return errorResponse.getEncoding();
            }

            @Override
            public InputStream getData() {
                return errorResponse.getData();
            }
        });
    }

    @Override
    public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
        onFormResubmission((WebView) view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
        doUpdateVisitedHistory((WebView) view, url, isReload);
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
        onReceivedSslError((WebView) view, new SslErrorHandler() {
            @Override
            public void cancel() {
                handler.cancel();
            }
        }, new SslError() {
        });
    }

    @Override
    public void onReceivedClientCertRequest(android.webkit.WebView view, final android.webkit.ClientCertRequest request) {
        onReceivedClientCertRequest((WebView) view, new ClientCertRequest() {
            @Override
            public void cancel() {
                request.cancel();
            }
        });
    }

    @Override
    public void onReceivedHttpAuthRequest(android.webkit.WebView view, final android.webkit.HttpAuthHandler handler, String host, String realm) {
        onReceivedHttpAuthRequest((WebView) view, new HttpAuthHandler() {
            @Override
            public void cancel() {
                handler.cancel();
            }
        }, host, realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
        return shouldOverrideKeyEvent((WebView) view, event);
    }

    @Override
    public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
        onUnhandledKeyEvent((WebView) view, event);
    }

    @Override
    public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
        onScaleChanged((WebView) view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(android.webkit.WebView view, String realm, String account, String args) {
        onReceivedLoginRequest((WebView) view, realm, account, args);
    }

    private static WebResourceRequest wrap(final android.webkit.WebResourceRequest request) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }
        };
    }

    private static android.webkit.WebResourceResponse unwrap(WebResourceResponse response) {
        return response == null ? null
                : new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
    }
}
