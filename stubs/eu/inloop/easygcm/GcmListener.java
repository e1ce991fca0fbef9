// Stand-in for EasyGcm's GcmListener (push service, not served here): what the Application
// implements to be handed its registration id and incoming messages by the stand-in EasyGcm.
package eu.inloop.easygcm;

import android.os.Bundle;

public interface GcmListener {

    void onMessage(String from, Bundle data);

    void sendRegistrationIdToBackend(String registrationId);
}
