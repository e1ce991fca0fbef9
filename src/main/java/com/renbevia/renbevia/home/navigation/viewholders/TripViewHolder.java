/*
 * Binds one trip row of a RecyclerView list: it highlights the row when it is the current trip,
 * loads the trip photo, and shows a last-synced line and a download icon for trips kept offline.
 * It dims trips that cannot be opened while the app is in offline mode. A tap either makes the
 * trip current and posts a TripChangedEvent on the default EventBus, or, when offline mode is on
 * and the trip is not synced, shows a dialog instead.
 */
package com.renbevia.renbevia.home.navigation.viewholders;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.events.TripChangedEvent;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.web.NetworkListenerUtility;
import com.renbevia.renbevia.core.web.OfflineModeUtility;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TripViewHolder extends RecyclerView.ViewHolder {

    private TextView mTextViewTripName;
    private TextView mTextViewUpdated;
    private ImageView mImageViewTrip;
    private ImageView mImageViewDownloaded;
    private View mViewBackground;

    /**
     * One formatter is shared by every holder. It is created by the first constructor call, using
     * the default locale at that moment. It renders a time as month/day/year, the literal word at,
     * then a 12-hour time with an AM/PM marker.
     */
    private static SimpleDateFormat mDateFormatter;

    public TripViewHolder(View itemView) {
        super(itemView);

        if (mDateFormatter == null)
            mDateFormatter = new SimpleDateFormat("M/d/yyyy 'at' h:mma", Locale.getDefault());

        mTextViewTripName = (TextView) itemView.findViewById(R.id.text_view_name);
        mTextViewUpdated = (TextView) itemView.findViewById(R.id.text_view_online);
        mImageViewTrip = ((ImageView) itemView.findViewById(R.id.image_view_trip));
        mImageViewDownloaded = ((ImageView) itemView.findViewById(R.id.image_view_downloaded));
        mViewBackground = itemView.findViewById(R.id.view_background);
    }

    public void bind(final Trip trip) {
        
        // With a null trip the views keep whatever an earlier bind set, since holders are
        // recycled.
        if (trip == null) return;

        // Current Trip
        final boolean offline;
        // The current trip is found by comparing tripId values. Both branches set every colour,
        // alpha and background, so a recycled row never keeps the other style.
        if (trip.tripId == Trip.getCurrentTrip().tripId) {

            int primaryColour = itemView.getContext().getResources().getColor(R.color.primary_colour);

            mTextViewTripName.setTextColor(primaryColour);
            mTextViewTripName.setAlpha(1f);
            mTextViewUpdated.setTextColor(primaryColour);
            mTextViewUpdated.setAlpha(1f);

            mViewBackground.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.grey_lightish));
        } else {
            mTextViewTripName.setTextColor(Color.BLACK);
            mTextViewTripName.setAlpha(.87f);
            mTextViewUpdated.setTextColor(Color.BLACK);
            mTextViewUpdated.setAlpha(.87f);
            mViewBackground.setBackground(null);
        }

        // Set trip photo
        Glide.with(mImageViewTrip.getContext()).load(trip.getTripPhotoUrl()).asBitmap().centerCrop().into(mImageViewTrip);

        // Set trip name
        mTextViewTripName.setText(trip.name);

        // Set last synced
        offline = trip.isOffline();
        if (offline) {
            String lastSynced = mDateFormatter.format(trip.getLastSyncDate());
            mTextViewUpdated.setText("Last Synced on " + lastSynced);
            mTextViewUpdated.setVisibility(View.VISIBLE);
            mImageViewDownloaded.setVisibility(View.VISIBLE);
        } else {
            mTextViewUpdated.setVisibility(View.GONE);
            mImageViewDownloaded.setVisibility(View.GONE);
        }

        // The row drops to 0.3 only when the app is in offline mode and this trip is not synced. A
        // synced trip, or any trip while online, stays fully opaque.
        float alpha;
        if (offline || !OfflineModeUtility.isOffline()) {
            alpha = 1f;
        } else {
            alpha = 0.3f;
        }
        mImageViewTrip.setAlpha(alpha);
        // This overwrites the name alpha set above, so the name ends at 1 or 0.3 while the updated
        // line keeps 1 or 0.87.
        mTextViewTripName.setAlpha(alpha);

        // Tap handler
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This combines the offline flag captured at bind time with the offline mode read
                // at tap time. Each bind replaces the previous listener.
                if (OfflineModeUtility.isOffline() && !offline) {
                    final SweetAlertDialog dialog = new SweetAlertDialog(itemView.getContext(), SweetAlertDialog.NORMAL_TYPE);
                    dialog.setTitleText("This trip is not synced…");
                    // With a connection, the user may leave offline mode. Confirming only switches
                    // the mode and closes the dialog, so the trip opens on a later tap.
                    if (NetworkListenerUtility.hasInternet()) {
                        dialog.setContentText("Want to go online to try viewing the trip?");
                        dialog.setConfirmText("Go Online");
                        dialog.setCancelText("Stay Offline");
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                OfflineModeUtility.setUserOffline(false);
                                dialog.dismissWithAnimation();
                            }
                        });
                    } else {
                        dialog.setContentText("You can sync it next time you have an Internet connection.");
                        dialog.setConfirmText("OK");
                    }
                    dialog.show();
                } else {
                    // The current trip is stored before the event is posted, so it is already set
                    // when the event goes out.
                    Trip.setCurrentTrip(trip);
                    EventBus.getDefault().post(new TripChangedEvent(trip));
                }
            }
        });
    }
}
