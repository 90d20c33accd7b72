/*
 * Capacitor activity that hides the bridge WebView's overscroll effect and vertical scrollbar, and
 * reloads the page when internet comes back after being lost. The first onStart with a WebView
 * registers one network callback, and onDestroy unregisters it. The wasOffline flag is shared
 * between setup and the callback: setup sets it from the current state, onLost sets it, and
 * onAvailable clears it. The reload is posted to the UI thread because WebView calls must run
 * there.
 */
package com.welberio.whatsappcrm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    private static final String TAG = "MainActivity";
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * True while the last known state had no internet; only an available network arriving while it
     * is true triggers a reload.
     */
    private boolean wasOffline = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // If the WebView is not ready yet, setup is skipped and networkCallback stays null, so a
        // later onStart tries again.
        WebView webView = getBridge().getWebView();
        if (webView != null) {
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webView.setVerticalScrollBarEnabled(false);
            setupNetworkListener(webView);
        }
    }

    private void setupNetworkListener(WebView webView) {
        // onStart runs on every return to the foreground; register the callback only once
        if (networkCallback != null) return;
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returning here leaves networkCallback null, so the next onStart retries the whole
            // setup.
            if (connectivityManager == null) return;

            // Check initial state
            wasOffline = !isNetworkConnected();

            // Only networks that offer internet reach onAvailable and onLost.
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Log.d(TAG, "Network became available. Was offline: " + wasOffline);
                    // Example: the app starts offline, so wasOffline is true; Wi-Fi connects and
                    // the page reloads once; a second network arriving then sees false and does
                    // nothing.
                    if (wasOffline) {
                        wasOffline = false;
                        runOnUiThread(() -> {
                            if (webView != null) {
                                Log.d(TAG, "Reloading WebView after network reconnect...");
                                webView.reload();
                            }
                        });
                    }
                }

                @Override
                public void onLost(Network network) {
                    Log.d(TAG, "Network connection lost.");
                    // Losing the last network marks offline, so the next available network reloads
                    // the page once; another network that still serves keeps the app online.
                    if (!isNetworkConnected()) wasOffline = true;
                }
            };

            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        } catch (Exception e) {
            Log.e(TAG, "Error setting up network listener", e);
        }
    }

    /**
     * Gives true only when the default network exists and reports the internet capability; a
     * missing network, missing capabilities or any exception counts as offline.
     */
    private boolean isNetworkConnected() {
        if (connectivityManager == null) return false;
        try {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) return false;
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failures here are logged and not rethrown, so teardown still completes.
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering network callback", e);
            }
        }
    }
}
