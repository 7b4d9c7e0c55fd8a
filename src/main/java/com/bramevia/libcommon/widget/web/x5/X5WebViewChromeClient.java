/*
 * Chrome client that X5WebView installs in place of any caller-supplied one, keeping the view's
 * context and that caller client in fields.
 */
package com.bramevia.libcommon.widget.web.x5;

import android.content.Context;

import com.tencent.smtt.sdk.WebChromeClient;

public class X5WebViewChromeClient extends com.tencent.smtt.sdk.WebChromeClient {

    private Context mContext;
    private WebChromeClient webChromeClientProxy;

    public X5WebViewChromeClient(Context mContext, WebChromeClient webChromeClientProxy) {
        this.mContext = mContext;
        this.webChromeClientProxy = webChromeClientProxy;
    }
}
