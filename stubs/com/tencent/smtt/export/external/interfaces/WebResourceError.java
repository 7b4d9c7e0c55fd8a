// Stand-in for the Tencent X5 browser engine's WebResourceError interface: the error a
// WebViewClient callback is told about. The stand-in WebViewClient wraps the platform's
// android.webkit.WebResourceError in it.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {

    int getErrorCode();

    CharSequence getDescription();
}
