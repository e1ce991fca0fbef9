/*
 * Application class whose onCreate sets up preferences, the database, Fabric and offline mode,
 * then restores the logged-in user. A started-activity counter and Fabric's current activity
 * together let isActivityActive tell whether a dialog can be shown. GCM messages and registration
 * ids are passed on to PushNotificationUtility.
 */
package com.renbevia.renbevia.core;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import app.kit.core.ActivityLifecycleAdapter;
import app.kit.core.Fabric;
import app.kit.core.FabricBuilder;

import com.crashlytics.android.Crashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.renbevia.renbevia.core.database.DatabaseManager;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.pushnotifications.PushNotificationUtility;
import com.renbevia.renbevia.core.web.OfflineModeUtility;

import eu.inloop.easygcm.GcmListener;

import java.util.List;

public class TraveCation extends Application implements GcmListener {

    private static TraveCation mInstance;

    private Fabric mFabric;
    // Activities between onStart and onStop; above zero while the app is in front.
    private int mStartedActivities;

    public static TraveCation getApplication() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps so code they reach through getApplication, such as
        // Constants.getBaseUrl, finds the instance; until then getApplication returns null.
        mInstance = this;

        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        // Must run before restoreLoggedInUser, which queries the User DAO.
        DatabaseManager.init();

        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                // A new activity starts before the old one stops, so moving from one screen to the
                // next goes 1, 2, 1 rather than through 0.
                mStartedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
            }
        });
        // Fabric starts the Crashlytics kit and follows the current activity.
        mFabric = Fabric.with(new FabricBuilder(this).withKits(new Crashlytics()).build());

        // Registers with NetworkListenerUtility and reads the stored offline choice.
        OfflineModeUtility.getInstance();

        restoreLoggedInUser();
    }

    private void restoreLoggedInUser() {
        // If several rows are marked logged in, the first one returned becomes the current user;
        // with none, no current user is set.
        List<User> users = User.getDao().queryForEq(User.Columns.IS_LOGGED_IN, true);
        if (!users.isEmpty()) {
            User.setCurrentUser(users.get(0));
        }
    }

    public static Activity getCurrentActivity() {
        TraveCation application = mInstance;
        return application == null || application.mFabric == null
                ? null
                : application.mFabric.getCurrentActivity();
    }

    public static Class getCurrentActivityClass() {
        Activity activity = getCurrentActivity();
        return activity == null ? null : activity.getClass();
    }

    /**
     * True while the app is in front with a current activity that can still show a dialog.
     */
    public static boolean isActivityActive() {
        Activity activity = getCurrentActivity();
        // A non-null activity means mInstance was set, so mInstance is never dereferenced while
        // null.
        if (activity == null || activity.isFinishing() || mInstance.mStartedActivities <= 0) {
            return false;
        }
        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    @Override
    public void onMessage(String from, final Bundle data) {
        // Handles the message on the main thread whichever thread delivered it: at once if already
        // there, otherwise posted.
        ThreadManager.runOnUi(new Runnable() {
            @Override
            public void run() {
                PushNotificationUtility.processNotification(data);
            }
        });
    }

    @Override
    public void sendRegistrationIdToBackend(String registrationId) {
        PushNotificationUtility.registerDeviceTokenWithRenbevia(registrationId);
    }
}
