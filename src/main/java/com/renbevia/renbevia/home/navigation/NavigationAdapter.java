/*
 * Drives the drawer's RecyclerView in one of two modes, and both modes start with a header row. In
 * navigation mode the rows are the header, every Navigation entry, a divider, then every
 * ProfileNavigation entry. In trips mode the rows are the header, the active trips and, only when
 * some exist, a divider and the canceled trips. getItemViewType maps a position to a
 * ListItemViewType, onCreateViewHolder builds the matching holder, and onBindViewHolder repeats
 * the same offsets to pick the data. Tapping the header flips the mode through setTripsMode.
 */
package com.renbevia.renbevia.home.navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.home.events.TripsModeChanged;
import com.renbevia.renbevia.home.navigation.enums.ListItemViewType;
import com.renbevia.renbevia.home.navigation.enums.Navigation;
import com.renbevia.renbevia.home.navigation.enums.ProfileNavigation;
import com.renbevia.renbevia.home.navigation.viewholders.DividerViewHolder;
import com.renbevia.renbevia.home.navigation.viewholders.HeaderViewHolder;
import com.renbevia.renbevia.home.navigation.viewholders.NavigationViewHolder;
import com.renbevia.renbevia.home.navigation.viewholders.SettingViewHolder;
import com.renbevia.renbevia.home.navigation.viewholders.TripViewHolder;
import com.renbevia.renbevia.home.navigation.views.DividerView;
import com.renbevia.renbevia.home.navigation.views.HeaderView;
import com.renbevia.renbevia.home.navigation.views.NavigationView;
import com.renbevia.renbevia.home.navigation.views.TripView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate every row view, and handed to SettingViewHolder, which starts activities and
     * reads resources through it.
     */
    private Context mContext;
    /**
     * Filled only by setTrips; with mCanceledTrips it holds every trip from the last call, split
     * by the canceled flag.
     */
    private final List<Trip> mActiveTrips;
    private final List<Trip> mCanceledTrips;

    /**
     * Starts false, so the list opens in navigation mode; every count, type and index calculation
     * branches on it.
     */
    boolean mTripsMode;

    public NavigationAdapter(final Context context) {
        mContext = context;
        mActiveTrips = new ArrayList<>();
        mCanceledTrips = new ArrayList<>();
    }

    /**
     * Redraws the whole list because the row count and types depend on the mode, then posts the
     * mode even if it did not change.
     */
    public void setTripsMode(final boolean tripsMode) {
        mTripsMode = tripsMode;
        notifyDataSetChanged();
        EventBus.getDefault().post(new TripsModeChanged(tripsMode));
    }

    /**
     * Replaces both lists; trips keep their input order within each list.
     */
    public void setTrips(
            final List<Trip> trips) {
        mActiveTrips.clear();
        mCanceledTrips.clear();
        for (final Trip trip : trips) {
            if (trip.canceled) {
                mCanceledTrips.add(trip);
            } else {
                mActiveTrips.add(trip);
            }
        }
        // Both modes redraw: the header names the current trip, which new trips can set.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Navigation example: 4 Navigation rows + header + divider + 7 ProfileNavigation rows =
        // 13. Trips example: 3 active + header = 4, plus 2 canceled + divider = 7; with no
        // canceled trips the divider is dropped and the count stays 4.
        int itemCount;
        if (mTripsMode) {
            itemCount = mActiveTrips.size()+1;
            if (!mCanceledTrips.isEmpty()) {
                itemCount += mCanceledTrips.size()+1;
            }
        } else {
            itemCount = Navigation.values().length+1+1 + ProfileNavigation.values().length;
        }
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final ListItemViewType listItemViewType = ListItemViewType.getEnumFromValue(viewType);
        RecyclerView.ViewHolder viewHolder = null;

        switch (listItemViewType) {
            case HEADER:
                final HeaderView headerView = HeaderView.createInstance(mContext, parent);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            case NAVIGATION:
                final NavigationView navigationView = NavigationView.createInstance(mContext, parent);
                viewHolder = new NavigationViewHolder(navigationView);
                break;
            case SETTING:
                // Settings rows reuse the navigation row layout but get their own holder, which
                // binds ProfileNavigation entries and handles their taps.
                final NavigationView settingView = NavigationView.createInstance(mContext, parent);
                viewHolder = new SettingViewHolder(settingView);
                break;
            case DIVIDER:
                final DividerView dividerView = DividerView.createInstance(mContext, parent);
                viewHolder = new DividerViewHolder(dividerView);
                break;
            // Both trip kinds share one layout and holder; they differ only in which list
            // onBindViewHolder reads.
            case ACTIVE_TRIP:
                // fall through
            case CANCELED_TRIP:
                final TripView tripView = TripView.createInstance(mContext, parent);
                viewHolder = new TripViewHolder(tripView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        ListItemViewType listItemViewType = ListItemViewType.getEnumFromValue(viewType);

        switch (listItemViewType) {
            case HEADER:
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bind();
                // The listener reads mTripsMode at click time, so a tap always flips whatever mode
                // is current.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        setTripsMode(!mTripsMode);
                    }
                });
                break;
            case NAVIGATION:
                // Row 1 is the first Navigation value, so the enum's declaration order is the row
                // order.
                final Navigation navigation = Navigation.values()[position-1];
                final NavigationViewHolder navigationViewHolder = (NavigationViewHolder) holder;
                navigationViewHolder.bind(navigation);
                break;
            case SETTING:
                // Skips the header, the Navigation rows and the divider: with 4 Navigation values,
                // position 6 gives index 0 (PROFILE) and position 12 gives 6 (LOGOUT).
                final ProfileNavigation profileNavigation = ProfileNavigation.values()[position-1 - Navigation.values().length - 1];
                final SettingViewHolder settingViewHolder = (SettingViewHolder) holder;
                settingViewHolder.bind(profileNavigation, mContext);
                break;
            case ACTIVE_TRIP:
                // fall through
            case CANCELED_TRIP:
                // Active trips start at row 1, and canceled trips follow the header, the active
                // trips and the divider. With 3 active trips, position 5 gives canceled index 0
                // and position 6 gives 1.
                final Trip trip = listItemViewType == ListItemViewType.ACTIVE_TRIP ?
                        mActiveTrips.get(position-1) :
                        mCanceledTrips.get((position-1-1 - mActiveTrips.size()));
                final TripViewHolder tripViewHolder = (TripViewHolder) holder;
                tripViewHolder.bind(trip);
                break;
        }
    }

    @Override
    public long getItemId(final int position) {
        // Ids are row indexes, so an id names a slot, not a particular trip or entry.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Must agree with getItemCount and the offsets in onBindViewHolder; with 3 active trips,
        // rows 1-3 are ACTIVE_TRIP, row 4 is DIVIDER and rows 5 onward are CANCELED_TRIP.
        if (position == 0) {
            return ListItemViewType.HEADER.type;
        }
        if (mTripsMode) {
            if (position <= mActiveTrips.size()) {
                return ListItemViewType.ACTIVE_TRIP.type;
            } else if (position == mActiveTrips.size() + 1) {
                return ListItemViewType.DIVIDER.type;
            }
            return ListItemViewType.CANCELED_TRIP.type;
        } else {
            if (position <= Navigation.values().length) {
                return ListItemViewType.NAVIGATION.type;
            } else if (position == Navigation.values().length+1) {
                return ListItemViewType.DIVIDER.type;
            }
            return ListItemViewType.SETTING.type;
        }
    }



}
