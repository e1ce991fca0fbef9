/*
 * Builds a trip row: createInstance inflates navigation_trip against the parent without attaching
 * it, leaving the add to the caller. The cast needs that layout's root to be a TripView.
 */
package com.renbevia.renbevia.home.navigation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renbevia.renbevia.R;

public class TripView extends RelativeLayout {

    public TripView(Context context) {
        super(context);
    }

    public TripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static TripView createInstance(Context context, ViewGroup parent) {

        TripView tripView = (TripView) LayoutInflater.from(context).inflate(R.layout.navigation_trip, parent, false);

        return tripView;
    }
}
