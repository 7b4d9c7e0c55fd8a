// Stand-in for the Tencent X5 browser engine's SslErrorHandler interface, wrapping the platform's
// android.webkit.SslErrorHandler. cancel() is what a WebViewClient that does not handle the error
// does with it.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

    void cancel();
}
