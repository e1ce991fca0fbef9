/*
 * Tests the contact picker that the home screen's page opens through the JavaScript bridge, and
 * what the picked contacts turn into: a reply to the page for email, or an SMS intent for text
 * messages. A fake ContentProvider registered under the contacts authority answers the picker's
 * queries from a fixed table. ask registers that provider, grants READ_CONTACTS, sends the bridge
 * event and returns the intent started for a result; the test builds the picker from it, reads the
 * listed rows, then pick taps names, submits and hands the picker's result to HomeActivity.
 * startHome, bridge, sentToPage and email come from WebViewTest through the static import.
 */
package com.renbevia.renbevia.web;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevia.renbevia.AppTestCase;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.home.HomeActivity;
import com.renbevia.renbevia.home.contacts.ContactPickerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.renbevia.renbevia.web.WebViewTest.*;

public class ContactPickerTest extends AppTestCase {

    /** The device's contacts, answering ContactFetcher's queries (id and name; id, value, type, label) from rows of {id, name, kind, value}. */
    public static class Contacts extends ContentProvider {
        /**
         * Contact 2 has two emails, contact 3 both an email and a phone, contacts 1 and 4 only
         * phones, so the email and SMS pickers list different subsets.
         */
        static final String[][] ROWS = {{"1", "Carl Dunn", "phones", "555-0101"}, {"2", "Ann Lee", "emails", "ann@work.example"},
                {"2", "Ann Lee", "emails", "ann@home.example"}, {"3", "Bea Cole", "emails", "bea@example.com"},
                {"3", "Bea Cole", "phones", "555-0102"}, {"4", "Alan Poe", "phones", "555-0103"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the ones asked for, so the rows added below must
            // match that projection's length.
            MatrixCursor cursor = new MatrixCursor(projection);
            Set<String> contacts = new HashSet<>();
            for (String[] row : ROWS) {
                // For the contacts path, HashSet.add is false for an id already seen, giving one
                // row per contact; for /data/<kind>, every row of that kind matches, e.g.
                // /data/emails yields rows for contacts 2, 2 and 3.
                if (uri.getPath().equals("/contacts") ? contacts.add(row[0]) : uri.getPath().equals("/data/" + row[2])) {
                    // A two-column projection gets id and name; any other gets id, value, type 1
                    // and a null label.
                    cursor.addRow(projection.length == 2 ? new Object[] {row[0], row[1]} : new Object[] {row[0], row[3], 1, null});
                }
            }
            return cursor;
        }

        /**
         * The rest of the provider contract is stubbed: nothing is inserted, deleted or updated.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The page asks the bridge for a picker (request 9 or 10); it gets the contacts permission. */
    static ShadowActivity.IntentForResult ask(HomeActivity home, String event, int request) throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the picker's content resolver
        // queries to the fake provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The event name is a fixed prefix plus "Email" or "SMS"; the callback id cb-7 comes back
        // as the reply's responseId.
        bridge("sendEvent", "{\"data\":\"NotifBridgeImportNativeContacts" + event + "\",\"callbackId\":\"cb-7\"}");
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // The email picker is started with request code 10 and the SMS picker with 9.
        assertEquals(request, asked.requestCode);
        assertEquals(ContactPickerActivity.class.getName(), asked.intent.getComponent().getClassName());
        return asked;
    }

    /** The rows shown after the next frame. */
    static List<String> rows(Activity picker) {
        // Advances the main looper 100 ms so the list has laid out, or refiltered after the search
        // text changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Section headers are children too, and their name view holds the letter, so the result
        // mixes letters and names.
        ViewGroup list = picker.findViewById(R.id.row_view_upcoming_trips_contacts_picker);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.view_upcoming_trips_item_user_details_name)).getText().toString());
        }
        return rows;
    }

    /** Taps the names, submits, and hands the picker's result back to the home screen. */
    static void pick(HomeActivity home, ShadowActivity.IntentForResult asked, ContactPickerActivity picker, String... names) {
        for (String name : names) {
            ((ViewGroup) picker.findViewById(R.id.row_view_upcoming_trips_contacts_picker)).getChildAt(rows(picker).indexOf(name)).performClick();
        }
        // The title counts the selection, e.g. two names give "2 Contacts Selected".
        assertEquals(names.length + " Contacts Selected", picker.getSupportActionBar().getTitle());
        assertTrue(picker.findViewById(R.id.button_view_upcoming_trips_contacts_picker_submit).performClick());
        rows(picker); // the next frame, after which the click debouncer takes clicks again
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result intent to the home screen, as the system does when the
        // picker returns.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void emailContactsAreListedFilteredAndSentToThePage() throws Exception {
        HomeActivity home = startHome();
        ShadowActivity.IntentForResult asked = ask(home, "Email", 10);
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, asked.intent).setup().get();
        // Only contacts with an email are listed: Ann once despite two addresses, and Bea; Carl
        // and Alan have only phones.
        assertEquals(Arrays.asList("A", "Ann Lee", "B", "Bea Cole"), rows(picker));
        EditText search = picker.findViewById(R.id.edittext_view_upcoming_trips_contacts_picker);
        // The filter ignores case: "BEA" keeps Bea Cole and her header.
        search.setText("BEA");
        assertEquals(Arrays.asList("B", "Bea Cole"), rows(picker));
        // Clearing the filter makes both names tappable again for pick.
        search.setText("");

        pick(home, asked, picker, "Bea Cole", "Ann Lee");
        JSONObject sent = sentToPage();
        assertEquals("cb-7", sent.getString("responseId"));
        // Entries follow tapping order, Bea then Ann, and Ann's is the first email row the
        // provider returns.
        assertEquals(new JSONObject("{'r':[{'name':'Bea Cole','email':'bea@example.com'},{'name':'Ann Lee','email':'ann@work.example'}]}")
                .getJSONArray("r").toString(), sent.getJSONArray("responseData").toString());
    }

    @Test
    public void smsContactsOpenTheSmsAppWithTheJoinLink() throws Exception {
        HomeActivity home = startHome();
        ShadowActivity.IntentForResult asked = ask(home, "SMS", 9);
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, asked.intent).setup().get();
        // Only contacts with a phone are listed, sorted by name under one header letter each.
        assertEquals(Arrays.asList("A", "Alan Poe", "B", "Bea Cole", "C", "Carl Dunn"), rows(picker));

        ViewGroup scroller = picker.findViewById(R.id.view_fast_scroller_contacts_picker);
        TextView bubble = (TextView) scroller.getChildAt(0);
        float handleX = scroller.getChildAt(1).getX() + 1; // a drag on the handle, halfway down
        // A down event at half the scroller's height, on the handle's x, must be consumed and show
        // the section bubble.
        assertTrue(scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, handleX, scroller.getHeight() / 2f, 0)));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("B", bubble.getText().toString()); // row 3 of 6, Bea Cole

        pick(home, asked, picker, "Carl Dunn", "Bea Cole");
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Numbers are comma-joined in tapping order: Carl's 555-0101, then Bea's 555-0102.
        assertEquals("555-0101,555-0102", sms.getData().getSchemeSpecificPart());
        // The SMS body ends with the join link built from the base URL, the first trip's id and
        // its open invite code.
        assertTrue(sms.getStringExtra("sms_body").endsWith(server.baseUrl() + "trips/" + server.trips(email).get(0).id
                + "/join/" + server.trips(email).get(0).openInviteCode));
    }

    @Test
    public void withoutPermissionThePickerAsksAndARefusalClosesIt() {
        // Built without a result intent and without the permission granted, so the picker requests
        // READ_CONTACTS itself.
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1}); // denied
        assertTrue(picker.isFinishing());
    }
}
