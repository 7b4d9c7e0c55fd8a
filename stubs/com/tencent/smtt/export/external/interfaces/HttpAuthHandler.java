// Stand-in for the Tencent X5 browser engine's HttpAuthHandler interface, wrapping the platform's
// android.webkit.HttpAuthHandler. cancel() is what a WebViewClient that does not answer the
// request does with it.
package com.tencent.smtt.export.external.interfaces;

public interface HttpAuthHandler {

    void cancel();
}
