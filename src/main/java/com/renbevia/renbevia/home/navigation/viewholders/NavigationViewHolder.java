/*
 * Binds one Navigation entry to a row that shows its icon and title. Tapping the row posts a
 * NavigationEvent for that entry on the default EventBus, and the navigation itself is left to the
 * event's subscribers.
 */
package com.renbevia.renbevia.home.navigation.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.renbevia.R;
import com.renbevia.renbevia.home.NavigationEvent;
import com.renbevia.renbevia.home.navigation.enums.Navigation;

import de.greenrobot.event.EventBus;

public class NavigationViewHolder extends RecyclerView.ViewHolder {

    private TextView mTextView;
    private ImageView mImageView;

    public NavigationViewHolder(final View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(R.id.textview);
        mImageView = (ImageView) itemView.findViewById(R.id.imageview);
    }

    public void bind(final Navigation navigation) {
        mImageView.setImageResource(navigation.resource);
        mTextView.setText(navigation.title);
        // A new listener is set on every bind, so a recycled row posts the entry it now shows
        // rather than an earlier one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EventBus.getDefault().post(new NavigationEvent(navigation));
            }
        });
    }

}
