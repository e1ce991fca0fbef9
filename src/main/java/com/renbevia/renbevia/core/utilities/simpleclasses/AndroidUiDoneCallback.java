package com.renbevia.renbevia.core.utilities.simpleclasses;

import org.jdeferred.android.AndroidDoneCallback;
import org.jdeferred.android.AndroidExecutionScope;

/**
 * Subclasses supply only onDone; the execution scope is always AndroidExecutionScope.UI.
 */
public abstract class AndroidUiDoneCallback<D> implements AndroidDoneCallback<D>
{
    @Override
    public AndroidExecutionScope getExecutionScope() {
        return AndroidExecutionScope.UI;
    }

    @Override
    public abstract void onDone(D result);
}
