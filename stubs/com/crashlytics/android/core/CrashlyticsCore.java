// Stand-in for Crashlytics' CrashlyticsCore (crash reporting service, not served here): keeps each
// logged exception in a list and writes it to the Android log.
package com.crashlytics.android.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";

    private final List<Throwable> mLoggedExceptions = new ArrayList<>();

    public void logException(Throwable throwable) {
        synchronized (mLoggedExceptions) {
            mLoggedExceptions.add(throwable);
        }
        Log.e(TAG, "Logged exception", throwable);
    }

    public List<Throwable> getLoggedExceptions() {
        synchronized (mLoggedExceptions) {
            return new ArrayList<>(mLoggedExceptions);
        }
    }
}
