package app.kit.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import app.kit.sdk.core.support.info.KitsInfo;
import app.kit.sdk.core.support.runtime.RuntimeIdentity;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the application's kits, starts them, and follows the activity in front.
 */
public class Fabric implements ActivityLifecycleOwner {

    static volatile Fabric singleton;

    final Context context;
    final Map<Class<? extends Kit>, Kit> kits;
    final RuntimeIdentity identity;
    final Handler mainHandler;
    final PriorityExecutor executor;
    final boolean debuggable;
    final InitializationStrategy<Fabric> initStrategy;
    final KitsInfo kitsInfo;

    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    Fabric(Context context, Map<Class<? extends Kit>, Kit> kits, RuntimeIdentity identity,
           Handler mainHandler, PriorityExecutor executor, boolean debuggable,
           InitializationStrategy<Fabric> initStrategy, KitsInfo kitsInfo) {
        this.context = context;
        this.kits = kits;
        this.identity = identity;
        this.mainHandler = mainHandler;
        this.executor = executor;
        this.debuggable = debuggable;
        this.initStrategy = initStrategy;
        this.kitsInfo = kitsInfo;
    }

    /**
     * Keeps the given instance and starts its kits. An instance built for another Application
     * object replaces the kept one, because its lifecycle callbacks went with that application.
     */
    public static Fabric with(Fabric fabric) {
        synchronized (Fabric.class) {
            if (singleton == null || singleton.context != fabric.context) {
                singleton = fabric;
                fabric.init();
            }
            return singleton;
        }
    }

    /**
     * The started kit of the given class, or null before Fabric is set up or when no such kit
     * was given.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        Fabric fabric = singleton;
        return fabric == null ? null : kitClass.cast(fabric.kits.get(kitClass));
    }

    static Map<Class<? extends Kit>, Kit> mapKits(Collection<? extends Kit> kits) {
        Map<Class<? extends Kit>, Kit> map = new LinkedHashMap<Class<? extends Kit>, Kit>(kits.size());
        for (Kit kit : kits) {
            map.put(kit.getClass(), kit);
        }
        return map;
    }

    private void init() {
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(
                    new ActivityLifecycleForwarder(this, new ActivityLifecycleRouter(this)));
        }
        initStrategy.initialize(this);
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    Fabric setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
        return this;
    }

}
