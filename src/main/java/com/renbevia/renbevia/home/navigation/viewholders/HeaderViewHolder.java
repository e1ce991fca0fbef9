/*
 * Shows the current user's name and photo and the current trip's name in the drawer header. The
 * views are looked up once in the constructor. bind reads the User and Trip state fresh on each
 * call, so any adapter redraw picks up a changed user or trip.
 */
package com.renbevia.renbevia.home.navigation.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView mTextViewUserName;
    private TextView mTextViewTripName;
    private ImageView mImageViewProfileImage;

    public HeaderViewHolder(final View itemView) {
        super(itemView);

        mTextViewUserName = (TextView) itemView.findViewById(R.id.textview_user_name);
        mTextViewTripName = (TextView) itemView.findViewById(R.id.textview_trip_name);
        mImageViewProfileImage = (ImageView) itemView.findViewById(R.id.imageview_profile_image);
    }

    public void bind() {
        mTextViewUserName.setText(User.getCurrentUser().fullName);
        // With no current trip, the trip name is cleared, so a recycled view keeps no earlier name.
        if (Trip.getCurrentTrip()!=null) {
            mTextViewTripName.setText(Trip.getCurrentTrip().name);
        } else {
            mTextViewTripName.setText(null);
        }
        // Glide loads the profile image from the user's image url as a bitmap, center-cropped to
        // fill the ImageView.
        Glide.with(mImageViewProfileImage.getContext())
                .load(User.getCurrentUser().imageUrl)
                .asBitmap()
                .centerCrop()
                .into(mImageViewProfileImage);
    }

}
