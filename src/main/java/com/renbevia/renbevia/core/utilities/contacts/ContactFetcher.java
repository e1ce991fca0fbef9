/*
 * Queries the contacts provider for every contact's id and display name, then runs two more
 * queries, for email rows and for phone rows, attaching each row to its contact by contact id.
 * Contacts stay in a map keyed by id while details are added, and the values are returned sorted
 * by name, ignoring case.
 */
package com.renbevia.renbevia.core.utilities.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device's contacts with their emails and numbers. Needs READ_CONTACTS.
 */
public class ContactFetcher {

  private final Context mContext;

  public ContactFetcher(Context context) {
    mContext = context;
  }

  /**
   * Every contact, in alphabetical order, so that names with the same first letter are together.
   */
  public ArrayList<Contact> fetchAll() {
    ContentResolver resolver = mContext.getContentResolver();
    // Keyed by contact id so detail rows can find their contact; a repeated id keeps only the last
    // row.
    Map<String, Contact> contacts = new LinkedHashMap<>();

    Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
        new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
        null, null, null);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          // Indexes follow the projection: 0 is _ID, 1 is DISPLAY_NAME.
          String id = cursor.getString(0);
          contacts.put(id, new Contact(id, cursor.getString(1)));
        }
      } finally {
        cursor.close();
      }
    }

    // With no contacts every detail row would be dropped anyway, so both queries are skipped.
    if (!contacts.isEmpty()) {
      addDetails(resolver, contacts, true);
      addDetails(resolver, contacts, false);
    }

    ArrayList<Contact> result = new ArrayList<>(contacts.values());
    Collections.sort(result, new Comparator<Contact>() {
      @Override
      public int compare(Contact contact1, Contact contact2) {
        // The picker starts a section whenever the first letter changes.
        return String.valueOf(contact1.name).compareToIgnoreCase(String.valueOf(contact2.name));
      }
    });
    return result;
  }

  /**
   * Adds each contact's emails, or its numbers, with their type labels (both tables name their
   * columns alike).
   */
  private void addDetails(ContentResolver resolver, Map<String, Contact> contacts, boolean emails) {
    Resources resources = mContext.getResources();
    Cursor cursor = resolver.query(emails ? Email.CONTENT_URI : Phone.CONTENT_URI,
        new String[]{Email.CONTACT_ID, emails ? Email.ADDRESS : Phone.NUMBER, Email.TYPE, Email.LABEL},
        null, null, null);
    if (cursor == null) {
      return;
    }
    try {
      while (cursor.moveToNext()) {
        // Rows whose contact was not in the first query, and rows without an address or number,
        // are skipped.
        Contact contact = contacts.get(cursor.getString(0));
        if (contact != null && cursor.getString(1) != null) {
          if (emails) {
            // getTypeLabel gives the standard label for the type, or the custom label from column
            // 3 when the type is custom.
            contact.addEmail(cursor.getString(1), Email.getTypeLabel(resources, cursor.getInt(2), cursor.getString(3)).toString());
          } else {
            contact.addNumber(cursor.getString(1), Phone.getTypeLabel(resources, cursor.getInt(2), cursor.getString(3)).toString());
          }
        }
      }
    } finally {
      cursor.close();
    }
  }
}
