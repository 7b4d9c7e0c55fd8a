// Stand-in for the Tencent X5 browser engine's SslError interface: the certificate error passed
// to WebViewClient.onReceivedSslError. The sources only pass it on, so it has no members.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
