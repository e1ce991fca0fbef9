package com.renbevia.renbevia;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.database.DatabaseManager;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.web.DownloadingWebView;
import com.renbevia.renbevia.core.web.RenbeviaHttpClient;
import com.renbevia.renbevia.core.web.RenbeviaWebView;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app as a new process starts it. Robolectric keeps one class loader for a whole test class, so
 * the statics a process would start without are cleared first; and the host's network infos get the
 * type names a device gives them.
 */
public class TestApp extends TraveCation {

    @Override
    public void onCreate() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        restart();
    }

    /** Runs the application's start again, as after the process was killed and started anew. */
    public void restart() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(DatabaseManager.class, "mDaos").clear();
        User.setCurrentUser(null);
        Trip.setCurrentTrip(null);
        ReflectionHelpers.setStaticField(RenbeviaWebView.class, "instance", null);
        ReflectionHelpers.setStaticField(RenbeviaHttpClient.class, "instance", null);
        ReflectionHelpers.<android.support.v4.util.LongSparseArray<?>>getStaticField(DownloadingWebView.class, "mDownloadingInstances").clear();
        super.onCreate();
    }
}
