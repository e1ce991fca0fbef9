/*
 * Builds a navigation divider row: createInstance inflates the navigation_divider layout against
 * the parent without attaching it, so the caller must add it. The cast requires that layout's root
 * to be a DividerView.
 */
package com.renbevia.renbevia.home.navigation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renbevia.renbevia.R;

public class DividerView extends RelativeLayout {

    public DividerView(Context context) {
        super(context);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static DividerView createInstance(Context context, ViewGroup parent) {

        DividerView dividerView = (DividerView) LayoutInflater.from(context).inflate(R.layout.navigation_divider, parent, false);

        return dividerView;
    }
}
