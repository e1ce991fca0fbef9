// Stand-in for Crashlytics (crash reporting service, not served here): a Kit of app.kit.core whose
// core keeps reported exceptions locally instead of sending them anywhere.
package com.crashlytics.android;

import android.util.Log;

import app.kit.core.Fabric;
import app.kit.core.Kit;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics sFallback = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    // The kit Fabric runs, or a process-wide one before Fabric is set up; never null.
    public static Crashlytics getInstance() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        return kit != null ? kit : sFallback;
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "Crash reporting started (kept locally)");
    }
}
