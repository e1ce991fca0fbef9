package app.kit.core;

import android.content.Context;

/**
 * A kit that Fabric starts. Fabric sets the context before onStart runs on its executor.
 */
public abstract class Kit {

    Context context;

    public Context getContext() {
        return context;
    }

    protected abstract void onStart();

}
