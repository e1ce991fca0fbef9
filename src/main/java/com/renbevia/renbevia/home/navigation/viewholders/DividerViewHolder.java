/*
 * Holds a divider row; it has no bind method, since the row draws nothing from data.
 */
package com.renbevia.renbevia.home.navigation.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerViewHolder extends RecyclerView.ViewHolder {

    public DividerViewHolder(final View itemView) {
        super(itemView);
    }

}
