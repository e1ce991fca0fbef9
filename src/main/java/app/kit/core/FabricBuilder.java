/*
 * Collects the settings for a Fabric, and in build() fills each unset setting with a default
 * before constructing it. The defaults are a fresh runtime identity, a handler on the main looper,
 * a priority executor, the context's package name and the default initialization strategy. The
 * kits are mapped by class and also described in a KitsInfo that is passed alongside.
 */
package app.kit.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.kit.sdk.core.support.info.KitsInfo;
import app.kit.sdk.core.support.runtime.RuntimeIdentity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FabricBuilder {

    private final Context context;

    private Kit[] kits;
    private PriorityExecutor executor;
    private boolean debuggable;
    private Handler mainHandler;
    private String appPackageName;
    private RuntimeIdentity identity;
    private InitializationStrategy<Fabric> initStrategy;
    private String apiKey;

    public FabricBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        // Keeps the application context rather than the one passed in, so a builder created from
        // an activity does not hold on to that activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Provide the Kits that should be included in Fabric.
     */
    public FabricBuilder withKits(Kit ... kits) {
        // Kits can be given only once. Calling withKits() with no arguments still stores an empty
        // array, so a later call throws too.
        if (this.kits != null) {
            throw new IllegalStateException("Kits already set.");
        }

        this.kits = kits;

        return this;
    }

    public Fabric build() {
        // Defaults are written back into the fields, so a second build() reuses the same identity,
        // handler and executor.
        if (identity == null) {
            identity = RuntimeIdentity.create();
        }

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        if (executor == null) {
            if (debuggable) {
                executor = new DefaultPriorityExecutor(3);
            } else {
                executor = new DefaultPriorityExecutor();
            }
        }

        if (appPackageName == null) {
            appPackageName = context.getPackageName();
        }

        if (initStrategy == null) {
            initStrategy = InitializationStrategy.DEFAULT;
        }

        Map<Class<? extends Kit>, Kit> kits;
        if (this.kits == null) {
            kits = new HashMap<Class<? extends Kit>, Kit>();
        } else {
            kits = Fabric.mapKits(Arrays.asList(this.kits));
        }

        KitsInfo kitsInfo = new KitsInfo(context, appPackageName, apiKey, kits.values());

        return new Fabric(context, kits, identity, mainHandler, executor, 
                debuggable, initStrategy, kitsInfo);
    }

}
