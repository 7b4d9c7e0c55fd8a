// Stand-in for the Tencent X5 browser engine's ClientCertRequest interface, wrapping the
// platform's android.webkit.ClientCertRequest. cancel() is what a WebViewClient that does not
// answer the request does with it.
package com.tencent.smtt.export.external.interfaces;

public interface ClientCertRequest {

    void cancel();
}
