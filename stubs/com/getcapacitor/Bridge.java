// Stand-in for Capacitor's Bridge: Capacitor's Android library cannot be built here
// (README.md). It only holds the WebView that BridgeActivity shows.
package com.getcapacitor;

import android.webkit.WebView;

public class Bridge {

    private final WebView webView;

    public Bridge(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
