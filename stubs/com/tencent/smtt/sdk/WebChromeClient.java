// Stand-in for the Tencent X5 browser engine's com.tencent.smtt.sdk.WebChromeClient. It is itself
// a platform android.webkit.WebChromeClient, so the platform view's chrome callbacks reach it with
// the platform's defaults; the sources override none of them.
package com.tencent.smtt.sdk;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
