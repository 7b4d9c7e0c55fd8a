// Stand-in for the Tencent X5 browser engine's WebResourceRequest interface: the request a
// WebViewClient callback is told about. The stand-in WebViewClient wraps the platform's
// android.webkit.WebResourceRequest in it.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {

    Uri getUrl();

    boolean isForMainFrame();
}
