/*
 * Builds the navigation panel: createInstance inflates the navigation layout against the parent
 * without attaching it, so adding it is up to the caller. The cast needs the layout's root to be a
 * NavigationView.
 */
package com.renbevia.renbevia.home.navigation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renbevia.renbevia.R;

public class NavigationView extends LinearLayout {

    public NavigationView(Context context) {
        super(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static NavigationView createInstance(Context context, ViewGroup parent) {

        NavigationView navigationView = (NavigationView) LayoutInflater.from(context).inflate(R.layout.navigation, parent, false);

        return navigationView;
    }
}
