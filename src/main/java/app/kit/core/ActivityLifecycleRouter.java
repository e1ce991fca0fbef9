/*
 * Records in the Fabric the activity that was last created, started or resumed. Whichever of these
 * three events fired most recently decides the current activity.
 */
package app.kit.core;

import android.app.Activity;
import android.os.Bundle;

class ActivityLifecycleRouter extends ActivityLifecycleAdapter {

    final Fabric fabric;

    ActivityLifecycleRouter(Fabric fabric) {
        this.fabric = fabric;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        fabric.setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        fabric.setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        fabric.setCurrentActivity(activity);
    }

}
