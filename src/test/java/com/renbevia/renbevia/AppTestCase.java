package com.renbevia.renbevia;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.renbevia.core.models.User;
import com.renbevia.server.RenbeviaServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against one server replacement per test class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTestCase {

    protected static RenbeviaServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = RenbeviaServer.start();
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads and the server work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user of the server, stored as signed in, as a sign-in leaves it; the app then starts again. */
    protected static User storeSignedInUser(String fullName, String email) {
        RenbeviaServer.Account account = server.createAccount(fullName, email, "secret");
        User user = new User();
        user.userId = account.id;
        user.fullName = fullName;
        user.username = email;
        user.token = server.signIn(email);
        user.isLoggedIn = true;
        user.create();
        ((TestApp) org.robolectric.RuntimeEnvironment.getApplication()).restart();
        return User.getCurrentUser();
    }

    /** The texts of the activity's shown text views, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
