/*
 * Builds the navigation header: createInstance inflates navigation_header with the parent's layout
 * params but leaves it unattached for the caller to add. The cast needs that layout's root to be a
 * HeaderView.
 */
package com.renbevia.renbevia.home.navigation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renbevia.renbevia.R;

public class HeaderView extends RelativeLayout {

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static HeaderView createInstance(Context context, ViewGroup parent) {

        HeaderView headerView = (HeaderView) LayoutInflater.from(context).inflate(R.layout.navigation_header, parent, false);

        return headerView;
    }
}
