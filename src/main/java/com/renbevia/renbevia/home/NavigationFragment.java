/*
 * Shows the current user's trips in a RecyclerView, alongside a static options area, an
 * offline-mode switch and a create-trip button. onViewCreated builds the adapter from the user's
 * sorted trips and sets the switch from OfflineModeUtility. After that, the EventBus
 * onEventMainThread handlers keep the list, the visibility of the static options and the switch in
 * step with app state. Creating a trip shows a blocking progress dialog, makes the new trip
 * current and posts TripChangedEvent. Flipping the switch writes straight through to
 * OfflineModeUtility.
 */
package com.renbevia.renbevia.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.BaseFragment;
import com.renbevia.renbevia.core.events.DrawerClosedEvent;
import com.renbevia.renbevia.core.events.OfflineModeChanged;
import com.renbevia.renbevia.core.events.TripChangedEvent;
import com.renbevia.renbevia.core.events.TripsUpdatedEvent;
import com.renbevia.renbevia.core.events.UserUpdatedEvent;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.simpleclasses.AndroidUiDoneCallback;
import com.renbevia.renbevia.core.utilities.simpleclasses.AndroidUiFailCallback;
import com.renbevia.renbevia.core.web.OfflineModeUtility;
import com.renbevia.renbevia.home.events.TripsModeChanged;
import com.renbevia.renbevia.home.navigation.NavigationAdapter;

import de.greenrobot.event.EventBus;

public class NavigationFragment extends BaseFragment {

    @Bind(R.id.fragment_navigation_recyclerview) protected RecyclerView mRecyclerView;
    @Bind(R.id.fragment_navigation_layout_static_options) protected ViewGroup mLayoutStaticOptions;

    @Bind(R.id.fragment_navigation_switch_offlinemode) protected Switch mSwitchOfflineMode;

    /**
     * Stays null until onViewCreated runs, which is why the TripsUpdatedEvent handler checks it
     * before use.
     */
    private NavigationAdapter mAdapter;

    static NavigationFragment newInstance() {
        return new NavigationFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate has returned, so that call still sees the field's previous
        // value.
        this.mLayoutId = R.layout.fragment_navigation;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new NavigationAdapter(mContext);
        // The list starts from the user's sorted trips; later replacements arrive through
        // TripsUpdatedEvent.
        mAdapter.setTrips(User.getCurrentUser().getSortedTrips());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);

        // Check the offline mode.
        mSwitchOfflineMode.setChecked(OfflineModeUtility.isUserOffline());
    }

    public void onEventMainThread(final TripsUpdatedEvent event) {
        if (mAdapter != null) {
            mAdapter.setTrips(event.trips);
        }
    }

    /**
     * Leaves trips mode and returns the list to its first row each time DrawerClosedEvent arrives.
     */
    public void onEventMainThread(final DrawerClosedEvent event) {
        mAdapter.setTripsMode(false);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * The static options show only while trips mode is on; GONE also removes them from layout.
     */
    public void onEventMainThread(final TripsModeChanged event) {
        mLayoutStaticOptions.setVisibility(event.tripsMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws every row so user changes appear; the trip list itself is not replaced.
     */
    public void onEventMainThread(final UserUpdatedEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(final OfflineModeChanged event) {
        // If the state changes, setChecked fires the listener attached by the ViewBinder, which
        // calls checkedOfflineMode and writes the same value back to OfflineModeUtility.
        mSwitchOfflineMode.setChecked(OfflineModeUtility.isUserOffline());
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.fragment_navigation_btn_create_trip) protected void clickedCreateTrip() {
        // The dialog is not cancelable, so it stays on screen until the callback either dismisses
        // it or turns it into an error.
        final SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("Creating New Trip…").setCancelable(false);
        dialog.show();

        User.getCurrentUser().createTrip()
            .then(new AndroidUiDoneCallback<Trip>() {
                @Override
                public void onDone(final Trip trip) {
                    // The trip is reread from the local DAO by its id, so the trip made current is
                    // the stored row rather than the object createTrip delivered.
                    final Trip newTrip = Trip.getDao().queryForId(trip.tripId);
                    Trip.setCurrentTrip(newTrip);

                    EventBus.getDefault().post(new TripChangedEvent(newTrip));

                    dialog.dismissWithAnimation();
                }
            }, new AndroidUiFailCallback<Void>() {
                @Override
                public void onFail(final Void model) {
                    // On failure the same dialog becomes an error alert with a new title; it is
                    // not dismissed here.
                    dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText("Trip creation failed.");
                }
            });
    }

    /**
     * Receives the switch's new state on every change, including the programmatic setChecked calls
     * in onViewCreated and in the OfflineModeChanged handler.
     */
    @OnCheckedChanged(R.id.fragment_navigation_switch_offlinemode) protected void checkedOfflineMode(final boolean isChecked) {
        OfflineModeUtility.setUserOffline(isChecked);
    }
}
