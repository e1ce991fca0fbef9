/*
 * Tests TraveLog in three areas: lines it writes to files in the app's "logs" directory, uploads
 * of those files through the LogUploader service, and exceptions it reports to the Crashlytics
 * kit. The last test also checks that TraveCation tracks the activity in front. The helpers read
 * every log file, and logged looks for a text with a space on each side. That padding matches the
 * message field, which sits between the timestamp and "App=" in each line.
 */
package com.renbevia.renbevia.background;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.common.io.Files;
import com.renbevia.renbevia.AppTestCase;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.LogUploader;
import com.renbevia.renbevia.core.utilities.TraveLog;
import com.renbevia.renbevia.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.kit.core.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogTest extends AppTestCase {

    /**
     * getDir creates the directory if it does not exist yet, so listFiles below runs on an
     * existing directory.
     */
    private static File logs() {
        return RuntimeEnvironment.getApplication().getDir("logs", Context.MODE_PRIVATE);
    }

    /** The lines of every log file. */
    private static List<String> loggedLines() {
        List<String> lines = new ArrayList<>();
        for (File file : logs().listFiles()) {
            try {
                lines.addAll(Files.readLines(file, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return lines;
    }

    private static boolean logged(String text) {
        // The spaces make the match cover the whole message: " third " matches "...:05.123 third
        // App=..." but not a line whose message is "thirdly".
        return loggedLines().stream().anyMatch(line -> line.contains(" " + text + " "));
    }

    @Test
    public void writesLinesWithTheirAttributesInOrder() {
        User user = storeSignedInUser("Ann Lee", "ann@example.com");
        TraveLog.i("first");
        TraveLog.w("second");
        TraveLog.e("third");
        // The test waits for the last of the three lines before it counts files or reads any
        // lines.
        waitFor(() -> logged("third"));
        File[] files = logs().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("LOG_.*\\.log"));
        List<String> mine = new ArrayList<>();
        for (String line : loggedLines()) {
            // Only lines whose Method attribute names this test are kept, so lines written by
            // anything else during the app's start don't change the count.
            if (line.contains("Method=writesLinesWithTheirAttributesInOrder,")) {
                mine.add(line);
            }
        }
        assertEquals(3, mine.size());
        // A line is the level in brackets, month-day and time to the millisecond, the message,
        // then App, Class, Method, the thread id, and Attributes. Attributes hold the user's id,
        // Trip=0 with no trip selected after the restart, the device as two parts joined by an
        // underscore, and the app and OS versions.
        assertTrue(mine.get(0), mine.get(0).matches("\\[INFO\\] \\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} first App=Android,"
                + "Class=LogTest,Method=writesLinesWithTheirAttributesInOrder,Thread=\\d+,Attributes=\\[User=" + user.userId
                + ",Trip=0,Device=.+_.+,AppVersion=1\\.0\\.12,OsVersion=.+\\]"));
        // w and e write WARN and ERROR as the level, with the same layout after it.
        assertTrue(mine.get(1), mine.get(1).startsWith("[WARN] ") && mine.get(1).contains(" second App=Android,"));
        assertTrue(mine.get(2), mine.get(2).startsWith("[ERROR] ") && mine.get(2).contains(" third App=Android,"));
    }

    /** Runs the LogUploader service for each intent the app started. */
    private static void runUploads() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each service start the app made must target LogUploader; handleIntent then runs its work
        // on the test thread, one intent after another, until none are left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(LogUploader.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildIntentService(LogUploader.class, intent).create().handleIntent();
        }
    }

    /** Asks for an upload, then waits until the log thread has handled it. */
    private static void upload() {
        // The mark is written after the upload request; once the mark shows in a file, the log
        // thread has already handled the request.
        TraveLog.uploadLogFiles();
        String mark = "mark" + System.nanoTime();
        TraveLog.i(mark);
        waitFor(() -> logged(mark));
    }

    @Test
    public void uploadsEachLogFileAndDeletesItSkippingEmptyFilesAndRejectedTokens() throws IOException {
        User user = storeSignedInUser("Bo Lund", "bo@example.com");
        TraveLog.i("for the server");
        waitFor(() -> logged("for the server"));
        // An empty log file joins the written one, so the upload covers both kinds.
        File empty = new File(logs(), "LOG_empty.log");
        assertTrue(empty.createNewFile());
        File[] before = logs().listFiles();
        upload();
        runUploads();
        // Every file that existed before the upload is gone afterwards, the empty one included.
        for (File file : before) {
            assertFalse(file.getName(), file.exists());
        }
        // The server keeps the uploaded lines under the user's email.
        assertTrue(server.logLines("bo@example.com").stream().anyMatch(line -> line.contains(" for the server ")));

        // No user: nothing is sent.
        User.setCurrentUser(null);
        // With no current user, asking for an upload starts no service.
        upload();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A rejected token keeps the file; later uploads with that token are skipped, even of an
        // empty file, which would otherwise be deleted.
        User.setCurrentUser(user);
        server.revokeToken(user.token);
        TraveLog.i("rejected");
        waitFor(() -> logged("rejected"));
        upload();
        runUploads();
        assertTrue(logged("rejected"));
        // The first upload deleted the empty file, so createNewFile makes it again and returns
        // true.
        assertTrue(empty.createNewFile());
        upload();
        runUploads();
        assertTrue(empty.exists());
        assertTrue(logged("rejected"));
        // The line written under the revoked token never reached the server.
        assertFalse(server.logLines("bo@example.com").stream().anyMatch(line -> line.contains(" rejected ")));
    }

    @Test
    public void reportsExceptionsToTheCrashKitAndFollowsTheCurrentActivity() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        // The kit was set up with the application as its context.
        assertSame(RuntimeEnvironment.getApplication(), kit.getContext());
        RuntimeException failure = new RuntimeException("boom");
        TraveLog.reportException(failure);
        assertTrue(kit.core.getLoggedExceptions().contains(failure));

        storeSignedInUser("Cy Moss", "cy@example.com");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // After setup, TraveCation reports the resumed HomeActivity as the one in front; after
        // pause and stop it reports no active activity.
        assertSame(home.get(), TraveCation.getCurrentActivity());
        assertTrue(TraveCation.isActivityActive());
        home.pause().stop();
        assertFalse(TraveCation.isActivityActive());
    }
}
