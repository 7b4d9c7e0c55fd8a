// Stand-in for the Tencent X5 browser engine's WebResourceResponse interface: a response a
// WebViewClient is given (an HTTP error) or returns (an intercepted request). The stand-in
// WebViewClient turns it into the platform's android.webkit.WebResourceResponse and back.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public interface WebResourceResponse {

    String getMimeType();

    String getEncoding();

    InputStream getData();
}
