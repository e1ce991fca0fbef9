package com.renbevia.renbevia.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renbevia.renbevia.AppTestCase;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.web.CacheableWebView;
import com.renbevia.renbevia.core.web.RenbeviaWebView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ann, signed in on the server replacement with several trips, and the home screen with its drawer. */
@Config(qualifiers = "h900dp")
public abstract class HomeTestCase extends AppTestCase {

    static int users;
    String email = "ann" + users++ + "@example.com";
    ActivityController<HomeActivity> controller;
    HomeActivity home;
    DrawerLayout drawer;
    RecyclerView list;
    long rome, oslo, paris;

    /** Ann with Rome (kept offline), Oslo (canceled) and Paris, as a sign-in leaves her: trips fetched. */
    void signIn() throws Exception {
        storeSignedInUser("Ann Lee", email);
        rome = server.addTrip(email, "Rome", false);
        Thread.sleep(5);
        oslo = server.addTrip(email, "Oslo", true);
        Thread.sleep(5);
        paris = server.addTrip(email, "Paris", false);
        new File(CacheableWebView.getCachePathForTrip(rome).toString()).mkdirs();
        boolean[] fetched = {false};
        User.getCurrentUser().updateTrips().done(r -> fetched[0] = true);
        waitFor(() -> fetched[0]);
    }

    /** Signs in, starts the app from its launcher and opens the drawer. */
    void launch() throws Exception {
        signIn();
        openHome();
    }

    void openHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        drawer = home.findViewById(R.id.activity_home_drawer_layout);
        list = home.findViewById(R.id.fragment_navigation_recyclerview);
        drawer.openDrawer(GravityCompat.START, false);
        frames();
    }

    /** Closes the screen, as leaving it does, so that its handlers hear no later test's events. */
    @After
    public void closeHome() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Lets frames pass, drawing the screen (layout, the drawer's slide). */
    void frames() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        }
    }

    /** The shown texts of each row of the drawer's list, joined by "|". */
    List<String> rows() {
        frames();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("|", texts(list.getChildAt(i))));
        }
        return rows;
    }

    View row(String start) {
        List<String> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(start)) return list.getChildAt(i);
        }
        throw new AssertionError(start + " not in " + rows);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    String loaded() {
        return shadowOf(RenbeviaWebView.getInstance()).getLastLoadedUrl().replace(server.baseUrl(), "");
    }

    static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }
}
