/*
 * Adapts the platform's activity lifecycle callbacks to an ActivityLifecycleAdapter. Each of the
 * seven callbacks passes its activity, and its bundle where there is one, straight to the
 * delegate, adding nothing and filtering nothing. The delegate is fixed at construction, so a
 * different behaviour needs a different forwarder.
 */
package app.kit.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleForwarder implements Application.ActivityLifecycleCallbacks {

    final ActivityLifecycleAdapter delegate;
    final ActivityLifecycleOwner owner;

    ActivityLifecycleForwarder(ActivityLifecycleOwner owner, ActivityLifecycleAdapter delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Once the forwarder is registered, this runs for each activity in the application. The
        // saved-state bundle is null on a fresh start and is passed on unchanged.
        delegate.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        delegate.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        delegate.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        delegate.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        delegate.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        delegate.onActivitySaveInstanceState(activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        delegate.onActivityDestroyed(activity);
    }

}
