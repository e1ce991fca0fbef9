package app.kit.sdk.core.support.info;

import android.content.Context;

import app.kit.core.Kit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * What the application hands to Fabric: its package, its key and the kits it runs.
 */
public class KitsInfo {

    public final Context context;
    public final String appPackageName;
    public final String apiKey;
    public final List<Kit> kits;

    public KitsInfo(Context context, String appPackageName, String apiKey, Collection<Kit> kits) {
        this.context = context;
        this.appPackageName = appPackageName;
        this.apiKey = apiKey;
        this.kits = Collections.unmodifiableList(new ArrayList<Kit>(kits));
    }


}
