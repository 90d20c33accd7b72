// Stand-in for Capacitor's BridgeActivity: Capacitor's Android library cannot be built here
// (README.md). It shows the app's bundled web page in one WebView, held by a Bridge.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BridgeActivity extends Activity {

    private Bridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        bridge = new Bridge(webView);
        webView.loadUrl("file:///android_asset/public/index.html");
    }

    public Bridge getBridge() {
        return bridge;
    }
}
