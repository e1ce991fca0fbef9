package com.renbevia.renbevia.core.utilities.simpleclasses;

import e.a.a.g;
import e.a.a.h;

/**
 * Subclasses supply only onDone; the execution scope is always h.UI.
 */
public abstract class AndroidUiDoneCallback<D> implements g<D>
{
    @Override
    public h getExecutionScope() {
        return h.UI;
    }

    @Override
    public abstract void onDone(D result);
}
