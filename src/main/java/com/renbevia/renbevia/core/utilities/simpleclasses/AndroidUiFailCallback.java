package com.renbevia.renbevia.core.utilities.simpleclasses;

import org.jdeferred.android.AndroidExecutionScope;
import org.jdeferred.android.AndroidFailCallback;

/**
 * Subclasses supply only onFail; the execution scope is always AndroidExecutionScope.UI.
 */
public abstract class AndroidUiFailCallback<D> implements AndroidFailCallback<D>
{
    @Override
    public AndroidExecutionScope getExecutionScope() {
        return AndroidExecutionScope.UI;
    }

    @Override
    public abstract void onFail(D result);
}
