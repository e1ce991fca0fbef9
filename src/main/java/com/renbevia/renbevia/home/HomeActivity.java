package com.renbevia.renbevia.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.BaseActivity;
import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.events.DrawerClosedEvent;
import com.renbevia.renbevia.core.events.TripChangedEvent;
import com.renbevia.renbevia.core.events.TripsUpdatedEvent;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.NotificationUtility;
import com.renbevia.renbevia.core.utilities.pushnotifications.PushNotification;
import com.renbevia.renbevia.core.utilities.pushnotifications.PushNotificationUtility;
import com.renbevia.renbevia.core.web.DownloadingWebView;
import com.renbevia.renbevia.core.web.OfflineModeUtility;
import com.renbevia.renbevia.core.web.RenbeviaWebView;
import com.renbevia.renbevia.home.navigation.enums.Navigation;
import com.renbevia.renbevia.login.LoginActivity;

import de.greenrobot.event.EventBus;

import com.michaelevans.aftermath.Aftermath;

import java.util.List;

/**
 * The main screen: the shared RenbeviaWebView showing the current trip, with the NavigationFragment
 * in a drawer. Without a signed-in user it hands over to the sign-in screen.
 */
public class HomeActivity extends BaseActivity {

    private static final String ACCOUNT_PATH = "account/";

    private DrawerLayout mDrawerLayout;
    private FrameLayout mLayoutWebViewContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mLayoutId = R.layout.activity_home;

        super.onCreate(savedInstanceState);

        final User user = User.getCurrentUser();
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // The push registration is sent with the user's token, so it waits for a signed-in user.
        eu.inloop.easygcm.EasyGcm.init(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_home_drawer_layout);
        mLayoutWebViewContainer = (FrameLayout) findViewById(R.id.activity_home_layout_webview_container);

        // The trip viewed last, else the first of the sorted trips; none for a user without trips.
        Trip trip = null;
        if (user.recentlyViewedTripId != 0) {
            trip = Trip.getDao().queryForId(user.recentlyViewedTripId);
        }
        if (trip == null) {
            final List<Trip> trips = user.getSortedTrips();
            if (!trips.isEmpty()) {
                trip = trips.get(0);
            }
        }
        Trip.setCurrentTrip(trip);

        final RenbeviaWebView webView = RenbeviaWebView.getInstance();
        webView.addToViewGroup(this, mLayoutWebViewContainer);

        // A recreated activity keeps the page the shared view already shows.
        if (savedInstanceState == null || webView.getUrl() == null) {
            final PushNotification notification = getPushNotification(getIntent());
            if (notification != null) {
                loadPushNotificationPage(notification);
            } else if (trip != null) {
                webView.loadTrip(trip);
            }
        }

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_home_layout_navigation, NavigationFragment.newInstance())
                    .commit();
        }

        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(final View drawerView) {
                EventBus.getDefault().post(new DrawerClosedEvent());
            }
        });

        user.updateUser();
        user.updateTrips();
    }

    private static PushNotification getPushNotification(final Intent intent) {
        return intent != null ? (PushNotification) intent.getSerializableExtra(NotificationUtility.NOTIFICATION_PUSH_NOTIFICATION_KEY) : null;
    }

    /**
     * Selects the notification's trip and opens the page its type names, as the in-app popup
     * does.
     */
    private void loadPushNotificationPage(final PushNotification notification) {
        final String urlKey;
        switch (notification.type) {
            case MENTION:
            case COMMENT:
                urlKey = "discussionUrl";
                break;
            case QUESTION:
                urlKey = "questionUrl";
                break;
            case PAYMENT_REQUEST:
            case PAYMENT_RECEIVED:
            case CASH_PAYMENT:
                urlKey = "tripExpensesUrl";
                break;
            default:
                return;
        }

        PushNotificationUtility.setTripFromPushNotification(notification);
        RenbeviaWebView.getInstance().loadUrl(Constants.getBaseUrl() + notification.data.get(urlKey));
    }

    public void onEventMainThread(final TripChangedEvent event) {
        RenbeviaWebView.getInstance().loadTrip(event.trip);

        final User user = User.getCurrentUser();
        if (user != null) {
            user.recentlyViewedTripId = event.trip.tripId;
            user.updateAsync();
        }

        mDrawerLayout.closeDrawers();
    }

    /**
     * A trip page is the trip's route plus the page, e.g. "plan#/trip/42/ideas". ITINERARY has no
     * page of its own: it is the trip's route itself, "plan#/trip/42", as loadTrip opens it.
     */
    public void onEventMainThread(final NavigationEvent event) {
        final Trip trip = Trip.getCurrentTrip();
        if (trip != null) {
            if (event.navigation == Navigation.ITINERARY) {
                RenbeviaWebView.getInstance().loadTrip(trip);
            } else {
                RenbeviaWebView.getInstance().loadUrl(Constants.getBaseUrl() + "plan#/trip/" + trip.tripId + "/" + event.navigation.url);
            }
        }

        mDrawerLayout.closeDrawers();
    }

    /**
     * Account pages live under "account/", e.g. "account/profile", beside "account/logout".
     */
    public void onEventMainThread(final ProfileNavigationEvent event) {
        RenbeviaWebView.getInstance().loadUrl(Constants.getBaseUrl() + ACCOUNT_PATH + event.navigation.url);

        mDrawerLayout.closeDrawers();
    }

    /**
     * While online, each trip that is not canceled is downloaded again, so it stays available
     * offline. A user who had no trip yet gets the first one shown.
     */
    public void onEventMainThread(final TripsUpdatedEvent event) {
        if (Trip.getCurrentTrip() == null && !event.trips.isEmpty()) {
            Trip.setCurrentTrip(event.trips.get(0));
            RenbeviaWebView.getInstance().loadTrip(event.trips.get(0));
        }

        if (!OfflineModeUtility.isOffline()) {
            for (final Trip trip : event.trips) {
                if (!trip.canceled) {
                    DownloadingWebView.startDownloading(trip);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Dispatches to the handlers by request code (HomeActivity$$Aftermath) before the base
        // class sees the result.
        Aftermath.onActivityResult(this, requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Dispatched for request code 7.
    protected void onSharedActivityReturned(final int resultCode, final Intent data) {
        // The child handed the shared view back, so its history entry is dropped and the view is
        // re-attached here.
        if (resultCode == 8) {
            RenbeviaWebView.getInstance().popLastHistoryIndex();
            RenbeviaWebView.getInstance().addToViewGroup(this, mLayoutWebViewContainer);
        }
    }

    @Override
    public void onBackPressed() {
        final RenbeviaWebView webView = RenbeviaWebView.getInstance();
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
