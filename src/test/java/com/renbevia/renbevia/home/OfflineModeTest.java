/*
 * Drives OfflineModeUtility's three modes through the drawer's offline switch and simulated
 * network changes. After each step assertMode checks the mode, the user-offline flag and the
 * shared web view's cache mode. network sets every NetworkInfo's status and then broadcasts
 * CONNECTIVITY_ACTION for the app's listener.
 */
package com.renbevia.renbevia.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebSettings;

import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.web.OfflineModeUtility;
import com.renbevia.renbevia.core.web.RenbeviaWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.renbevia.renbevia.core.web.OfflineModeUtility.OfflineMode.NETWORK_OFFLINE;
import static com.renbevia.renbevia.core.web.OfflineModeUtility.OfflineMode.ONLINE;
import static com.renbevia.renbevia.core.web.OfflineModeUtility.OfflineMode.USER_OFFLINE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline mode. The app's network listener is registered on the first application of the JVM,
 * so this class holds one test only (surefire forks a JVM per test class).
 */
public class OfflineModeTest extends HomeTestCase {

    @Test
    public void switchAndNetworkChangesSetTheMode() throws Exception {
        launch();
        list.getChildAt(0).performClick();
        // The mode settles after launch, so the switch is first pressed from a known ONLINE state.
        waitFor(() -> OfflineModeUtility.getOfflineMode() == ONLINE);
        View offline = home.findViewById(R.id.fragment_navigation_switch_offlinemode);
        offline.performClick();
        assertMode(USER_OFFLINE, true, WebSettings.LOAD_CACHE_ONLY);
        // Paris, with no cached copy, dims to 0.3 while cached Rome stays fully shown.
        assertEquals(0.3f, alpha("Paris"), 0);
        assertEquals(1f, alpha("Rome"), 0);

        network(false);
        // Losing the network while the user has chosen offline keeps USER_OFFLINE.
        assertMode(USER_OFFLINE, true, WebSettings.LOAD_CACHE_ONLY);
        offline.performClick();
        // Turning the switch off with no network gives NETWORK_OFFLINE, still loading from cache
        // only.
        assertMode(NETWORK_OFFLINE, false, WebSettings.LOAD_CACHE_ONLY);
        row("Paris").performClick();
        // Offline by network, the unsynced dialog offers only OK, with no way to go online.
        assertEquals("This trip is not synced\u2026", dialog().getTitleText());
        assertEquals("OK", dialog().getConfirmText());
        assertFalse(dialog().isShowCancelButton());

        network(true);
        // The network's return alone brings ONLINE and default loading, and undims Paris.
        assertMode(ONLINE, false, WebSettings.LOAD_DEFAULT);
        assertEquals(1f, alpha("Paris"), 0);
        network(false);
        assertMode(NETWORK_OFFLINE, false, WebSettings.LOAD_CACHE_ONLY);
    }

    float alpha(String row) {
        return row(row).findViewById(R.id.text_view_name).getAlpha();
    }

    void assertMode(OfflineModeUtility.OfflineMode mode, boolean userOffline, int cacheMode) {
        // Runs queued work and frames so the broadcast's or the click's effects have landed before
        // reading.
        frames();
        assertEquals(mode, OfflineModeUtility.getOfflineMode());
        assertEquals(userOffline, OfflineModeUtility.isUserOffline());
        assertEquals(cacheMode, RenbeviaWebView.getInstance().getSettings().getCacheMode());
    }

    /** The device's networks go up or down, and the system says so. */
    static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
