package app.kit.core;

import android.app.Activity;

/**
 * Follows the application's activities on behalf of a lifecycle forwarder.
 */
public interface ActivityLifecycleOwner {

    Activity getCurrentActivity();

}
