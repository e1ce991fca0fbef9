package com.renbevia.renbevia.core.utilities.simpleclasses;

import android.text.TextWatcher;

/**
 * A TextWatcher for listeners that only care about the finished edit.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
