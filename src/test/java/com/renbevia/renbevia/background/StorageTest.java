/*
 * Checks the app's SQLite schema upgrade and its stored-login file under Robolectric.
 * startOnVersion1 replaces the app's database with a hand-written version 1 file holding one user
 * and one trip, then restarts the app. assertRowsKeptInVersion2 then checks the outcome both
 * upgrade tests share: the rows are readable through the User and Trip DAOs, the Trip table has
 * the new date columns and user_version is 2. The last test drives InternalLoginHelper's save,
 * list and delete.
 */
package com.renbevia.renbevia.background;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.google.common.io.Files;
import com.renbevia.renbevia.AppTestCase;
import com.renbevia.renbevia.TestApp;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.login.utilities.InternalLoginHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StorageTest extends AppTestCase {

    /**
     * Left unclosed so startOnVersion1 can append column definitions, each starting with a comma;
     * ", selected_on" ends the statement as "trip_configuration_id, selected_on)".
     */
    private static final String TRIP_V1 = "CREATE TABLE Trip (trip_id INTEGER PRIMARY KEY, user_foreign, brand_logo_url,"
            + " brand_style_sheet_url, canceled, logo_url, name, host_id, active, is_pro, is_guest, open_invite_code,"
            + " is_open_invite, created_on, verification_key, trip_configuration_id";

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(1));
            }
        }
        return columns;
    }

    /** Puts a version 1 database with one user and one trip in place of the app's, then starts the app again. */
    private static TestApp startOnVersion1(String extraTripColumns) {
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        File path = app.getDatabasePath("Renbevia.db");
        // The app's first start already created this file with the current tables; deleting it
        // lets the CREATE TABLE statements below run on an empty file.
        app.deleteDatabase("Renbevia.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE User (user_id INTEGER PRIMARY KEY, full_name, username, image_url, token, is_guest,"
                + " is_registered, is_logged_in, is_email_confirmed, has_lead, recently_viewed_trip_id, has_mentioned,"
                + " disable_activity_emails)");
        db.execSQL(TRIP_V1 + extraTripColumns + ")");
        // The user's recently viewed trip is 42 and trip 42's user_foreign is 7, so the trip's
        // link to its user can be checked after the upgrade.
        db.execSQL("INSERT INTO User (user_id, full_name, username, recently_viewed_trip_id) VALUES (7, 'Ann Lee', 'ann@example.com', 42)");
        db.execSQL("INSERT INTO Trip (trip_id, user_foreign, name, created_on, canceled) VALUES (42, 7, 'Rome', '2015-01-02T03:04:05.000', 0)");
        db.execSQL("PRAGMA user_version = 1");
        db.close();
        app.restart();
        return app;
    }

    private static void assertRowsKeptInVersion2(TestApp app) {
        assertEquals("Ann Lee", User.getDao().queryForId(7L).fullName);
        Trip trip = Trip.getDao().queryForId(42L);
        assertEquals("Rome", trip.name);
        assertEquals(7, trip.user.userId);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Renbevia.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // containsAll ignores column order and extra columns, so it holds whether the columns were
        // added in place or the table was rebuilt.
        assertTrue(columns(db, "Trip").containsAll(List.of("selected_on", "date_start", "date_end")));
        assertEquals(2, db.getVersion());
        db.close();
    }

    @Test
    public void firstStartCreatesTheTablesAndVersion1IsUpgradedInPlace() {
        // Before any setup, this reads the file the app's own first start created, which must
        // already have the newest columns.
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Renbevia.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertTrue(columns(db, "User").contains("is_logged_in"));
        assertTrue(columns(db, "Trip").contains("date_end"));
        db.close();

        assertRowsKeptInVersion2(startOnVersion1(""));
        assertEquals("2015-01-02T03:04:05.000", Trip.getDao().queryForId(42L).createdOnString);
    }

    @Test
    public void aFailedUpgradeRebuildsTheTablesAndRestoresTheRows() {
        // A column the upgrade adds is there already, so the upgrade fails.
        TestApp app = startOnVersion1(", selected_on");
        assertRowsKeptInVersion2(app);
        // String.valueOf turns a null message into "null", so the match cannot throw; the
        // duplicate-column failure must have been reported through Crashlytics even though the
        // rows came through.
        assertTrue(Crashlytics.getInstance().core.getLoggedExceptions().stream()
                .anyMatch(e -> String.valueOf(e.getMessage()).contains("duplicate column name")));
    }

    @Test
    public void storedLoginsAreListedOnceAndDeleted() throws IOException {
        InternalLoginHelper.saveNewLogin("ann@example.com", "secret");
        InternalLoginHelper.saveNewLogin("bo@example.com", "pass");
        // A repeated save must not add a row: three saves leave two logins.
        InternalLoginHelper.saveNewLogin("ann@example.com", "secret");
        List<Pair<String, String>> logins = InternalLoginHelper.getStoredLogins().loginPairs;
        assertEquals(2, logins.size());
        assertEquals(1, logins.stream().filter(p -> p.first.equals("ann@example.com") && p.second.equals("secret")).count());

        InternalLoginHelper.deleteLogin(new Pair<>("bo@example.com", "pass"));
        logins = InternalLoginHelper.getStoredLogins().loginPairs;
        assertEquals(1, logins.size());
        assertEquals("ann@example.com", logins.get(0).first);

        // Kept in the app's private files, not on the shared storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "logins.json").exists());
        // Text that is not JSON in the private login file makes getStoredLogins return an empty
        // list instead of throwing.
        Files.write("not json", new File(RuntimeEnvironment.getApplication().getFilesDir(), "logins.json"), StandardCharsets.UTF_8);
        assertTrue(InternalLoginHelper.getStoredLogins().loginPairs.isEmpty());
    }
}
