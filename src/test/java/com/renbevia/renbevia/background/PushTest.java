/*
 * Tests push messages in two parts. First, HomeActivity registers the device's push id with the
 * server and saves the id and the server's endpoint in Prefs. A new id replaces the old
 * registration after a restart, and logout removes the registration and the saved values. Second,
 * a delivered message shows a popup while an activity is in front and a notification otherwise.
 * Both select the message's trip and load its page; an unknown type shows nothing.
 */
package com.renbevia.renbevia.background;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;
import com.renbevia.renbevia.AppTestCase;
import com.renbevia.renbevia.TestApp;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.web.RenbeviaWebView;
import com.renbevia.renbevia.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import eu.inloop.easygcm.EasyGcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * Prefs keys for the id registered with the server and for the endpoint the server answered
     * with.
     */
    private static final String TOKEN = "prefs_push_device_token";
    private static final String ENDPOINT = "prefs_push_sns_endpoint";

    @Test
    public void homeRegistersTheIdReplacesAChangedOneAndSignOutRemovesIt() {
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        storeSignedInUser("Ann Lee", "ann@example.com");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Registration starts from HomeActivity's onCreate and completes later, so the test waits
        // until the endpoint is saved.
        waitFor(() -> Prefs.getString(ENDPOINT, null) != null);
        String first = EasyGcm.getRegistrationId(app);
        assertEquals(first, Prefs.getString(TOKEN, null));
        // The server maps the id to its endpoint; the app keeps the same pair.
        assertEquals(server.pushRegistrations().get(first), Prefs.getString(ENDPOINT, null));

        // A new id from the push service: after a restart, home registers it and drops the old one.
        app.getSharedPreferences("easygcm", Context.MODE_PRIVATE).edit().clear().commit();
        app.restart();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Both conditions are needed: the old id is gone from the server and an endpoint has been
        // saved for the new one.
        waitFor(() -> !server.pushRegistrations().containsKey(first) && Prefs.getString(ENDPOINT, null) != null);
        String second = EasyGcm.getRegistrationId(app);
        assertEquals(second, Prefs.getString(TOKEN, null));
        assertEquals(server.pushRegistrations().get(second), Prefs.getString(ENDPOINT, null));

        // Logout must unregister the id on the server and clear the library's id and both Prefs
        // keys.
        User.logout();
        waitFor(() -> !server.pushRegistrations().containsKey(second));
        assertNull(EasyGcm.getRegistrationId(app));
        assertNull(Prefs.getString(TOKEN, null));
        assertNull(Prefs.getString(ENDPOINT, null));
    }

    /**
     * Builds a message with a type, a text and a JSON data string. For example
     * push("Mention_Push", 5, "discussionUrl") gives data
     * {"tripId":"5","discussionUrl":"trip/5/discussionUrl"}, and the page loaded is the base URL
     * plus that path.
     */
    private static Bundle push(String type, long tripId, String urlKey) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("message", "Ann wrote to you");
        bundle.putString("data", "{\"tripId\":\"" + tripId + "\",\"" + urlKey + "\":\"trip/" + tripId + "/" + urlKey + "\"}");
        return bundle;
    }

    @Test
    public void showsAPopupInFrontElseANotificationAndBothOpenThePushTrip() {
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        storeSignedInUser("Bo Lund", "bo@example.com");
        long rome = server.addTrip("bo@example.com", "Rome", false);
        long oslo = server.addTrip("bo@example.com", "Oslo", false);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits until home has picked a current trip and the server's trips are stored locally.
        waitFor(() -> Trip.getCurrentTrip() != null && Trip.getDao().queryForId(rome) != null);
        long first = Trip.getCurrentTripId();
        // other is whichever trip is not current, so seeing it selected proves the push changed
        // the trip.
        long other = first == rome ? oslo : rome;

        EasyGcm.deliverMessage(app, push("Mention_Push", other, "discussionUrl"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Ann wrote to you", ((TextView) popup.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        // Confirming the popup must select the push's trip and load its discussionUrl path.
        popup.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Runs the main-looper work posted within a second of the click before checking the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(other, Trip.getCurrentTripId());
        assertEquals(server.baseUrl() + "trip/" + other + "/discussionUrl",
                shadowOf(RenbeviaWebView.getInstance()).getLastLoadedUrl());

        // Without an activity in front, a notification whose tap opens HomeActivity with the push.
        home.pause().stop().destroy();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        EasyGcm.deliverMessage(app, push("Question_Push", first, "questionUrl"));
        waitFor(() -> shadowOf(manager).size() == 1);
        // The intent saved in the notification's PendingIntent is the one a tap would send.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // A new HomeActivity gets the push from its intent in onCreate; with no saved state it
        // selects the push's trip and loads the question page.
        Robolectric.buildActivity(HomeActivity.class, tap).setup();
        assertEquals(first, Trip.getCurrentTripId());
        assertEquals(server.baseUrl() + "trip/" + first + "/questionUrl",
                shadowOf(RenbeviaWebView.getInstance()).getLastLoadedUrl());

        // An unknown type does nothing.
        EasyGcm.deliverMessage(app, push("Poll_Push", rome, "pollUrl"));
        waitFor(() -> true);
        // The unknown type added no notification and no new popup.
        assertEquals(1, shadowOf(manager).size());
        assertSame(popup, ShadowDialog.getLatestDialog());
    }
}
