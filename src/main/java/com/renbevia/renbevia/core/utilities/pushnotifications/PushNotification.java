/*
 * Builds a push model from a message Bundle: the message text, a data map decoded with Gson from a
 * JSON string, and a PushType resolved from the type string the server sent.
 */
package com.renbevia.renbevia.core.utilities.pushnotifications;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class PushNotification implements Serializable {
    public PushType type;
    public HashMap<String, String> data;
    public String message;

    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_TYPE = "type";

    public PushNotification(){}

    public PushNotification(Bundle bundle) {
        this.message = bundle.getString(EXTRA_MESSAGE);

        Type itemsMapType = new TypeToken<HashMap<String, String>>(){}.getType();
        // When the data extra is absent, Gson returns null for a null string, so data stays null.
        this.data = new Gson().fromJson(bundle.getString(EXTRA_DATA), itemsMapType);

        String typeString = bundle.getString(EXTRA_TYPE);

        if (typeString != null) {
            // Matches by serverName; UNSUPPORTED's serverName is null and equals never matches
            // null, so unknown types fall back to UNSUPPORTED below.
            for (PushType tempType : PushType.values()) {
                if (typeString.equals(tempType.serverName)) {
                    this.type = tempType;
                    break;
                }
            }

            if (this.type == null) {
                this.type = PushType.UNSUPPORTED;
            }
        } else {
            this.type = PushType.UNSUPPORTED;
        }
    }
}
