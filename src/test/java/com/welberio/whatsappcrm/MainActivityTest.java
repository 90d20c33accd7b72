/*
 * Robolectric tests of MainActivity. They check that launching the app shows the bundled web page
 * in a WebView with over-scroll and the vertical scroll bar turned off. They also check that the
 * page reloads only when connectivity comes back after a real outage. The tests simulate networks
 * appearing and disappearing by calling the activity's registered network callback directly
 * through the shadow connectivity manager, then count reloads on the WebView's shadow.
 */
package com.welberio.whatsappcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
    /**
     * Shadow of the system ConnectivityManager, used to fake network state and to reach the
     * callbacks the activity registered.
     */
    private final ShadowConnectivityManager network = shadowOf(cm);

    @Test
    public void launcherStartsTheWebApp() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView webView = activity.getBridge().getWebView();
        // The WebView must be the first child of the activity's content root, not wrapped in
        // another layout.
        assertSame(webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("file:///android_asset/public/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
        assertFalse(webView.isVerticalScrollBarEnabled());
    }

    @Test
    public void startedOnlineReloadsOnceAfterAnOutage() {
        Network wifi = online();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // The device was online at startup, so this first notification is not a recovery and must
        // not reload.
        callback().onAvailable(wifi);
        assertEquals(0, reloads(app));
        // Clearing the active network info makes the device look offline before onLost. The two
        // onAvailable calls after it must give a single reload, not two.
        network.setActiveNetworkInfo(null);
        callback().onLost(wifi);
        callback().onAvailable(wifi);
        callback().onAvailable(wifi);
        assertEquals(1, reloads(app));
    }

    @Test
    public void losingOneOfTwoNetworksIsNoOutage() {
        Network wifi = online();
        // A second network with id 2. Losing it while wifi stays up must not count as an outage.
        Network mobile = ShadowNetwork.newInstance(2);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        callback().onAvailable(wifi);
        callback().onAvailable(mobile);
        callback().onLost(mobile);
        callback().onAvailable(mobile);
        assertEquals(0, reloads(app));
    }

    @Test
    public void startedOfflineReloadsOnFirstNetwork() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // online() is not called here, so the active network has no INTERNET capability and the
        // app starts offline.
        callback().onAvailable(cm.getActiveNetwork());
        assertEquals(1, reloads(app));
    }

    @Test
    public void callbackIsRegisteredOnceAndUnregisteredOnDestroy() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // A full pause-to-resume cycle must not register a second callback.
        app.pause().stop().restart().start().resume();
        assertEquals(1, network.getNetworkCallbacks().size());
        app.pause().stop().destroy();
        assertTrue(network.getNetworkCallbacks().isEmpty());
    }

    /**
     * Must run before setup() so the activity sees an internet-capable active network when it
     * starts.
     */
    private Network online() {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        network.setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return cm.getActiveNetwork();
    }

    private ConnectivityManager.NetworkCallback callback() {
        // Takes the first registered callback, which assumes exactly one is registered, as
        // callbackIsRegisteredOnceAndUnregisteredOnDestroy checks.
        return network.getNetworkCallbacks().iterator().next();
    }

    private int reloads(ActivityController<MainActivity> app) {
        // Counts the WebView.reload() calls that Robolectric's shadow records.
        return shadowOf(app.get().getBridge().getWebView()).getReloadInvocations();
    }
}
