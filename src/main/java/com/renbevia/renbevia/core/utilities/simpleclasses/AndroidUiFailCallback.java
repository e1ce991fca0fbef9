package com.renbevia.renbevia.core.utilities.simpleclasses;

import e.a.a.h;
import e.a.a.j;

/**
 * Subclasses supply only onFail; the execution scope is always h.UI.
 */
public abstract class AndroidUiFailCallback<D> implements j<D>
{
    @Override
    public h getExecutionScope() {
        return h.UI;
    }

    @Override
    public abstract void onFail(D result);
}
