package app.kit.sdk.core.support.runtime;

import java.util.UUID;

/**
 * A random id that names this run of the application.
 */
public class RuntimeIdentity {

    public final String id;

    private RuntimeIdentity(String id) {
        this.id = id;
    }

    public static RuntimeIdentity create() {
        return new RuntimeIdentity(UUID.randomUUID().toString());
    }


}
