// Stand-in for EasyGcm's client (push service, not served here): issues a registration id itself
// ("gcm-" + a random UUID, kept in the SharedPreferences "easygcm") and hands ids and messages to
// the Application, which implements GcmListener, on the main thread. As GCM's client pattern does,
// an id is handed to the backend first and stored after.
package eu.inloop.easygcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class EasyGcm {

    private static final String PREFS_NAME = "easygcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String SENDER = "stand-in";

    // Registers: reuses the stored id or issues one, hands it to the Application, then stores it.
    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        String registrationId = getRegistrationId(app);
        if (registrationId == null) {
            registrationId = "gcm-" + UUID.randomUUID();
        }
        final String id = registrationId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((GcmListener) app).sendRegistrationIdToBackend(id);
                prefs(app).edit().putString(KEY_REGISTRATION_ID, id).apply();
            }
        });
    }

    // The push service delivering a message.
    public static void deliverMessage(Context context, final Bundle data) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((GcmListener) app).onMessage(SENDER, data);
            }
        });
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, null);
    }

    public static void removeRegistrationId(Context context) {
        prefs(context).edit().remove(KEY_REGISTRATION_ID).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
