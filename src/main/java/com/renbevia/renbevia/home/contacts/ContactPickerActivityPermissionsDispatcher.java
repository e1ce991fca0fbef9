/*
 * Gates loadContacts behind the read-contacts permission. If the permission is already held,
 * loading runs immediately. Otherwise a request goes out with code 0, and the result handler loads
 * only when that request's results verify as granted.
 */
package com.renbevia.renbevia.home.contacts;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("all")
public final class ContactPickerActivityPermissionsDispatcher {
  private static final int REQUEST_LOADCONTACTS = 0;

  private static final String[] PERMISSION_LOADCONTACTS = new String[] {"android.permission.READ_CONTACTS"};

  private ContactPickerActivityPermissionsDispatcher() {
  }

  public static void loadContactsWithCheck(ContactPickerActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOADCONTACTS)) {
      target.loadContacts();
    } else {
      android.support.v4.app.ActivityCompat.requestPermissions(target, PERMISSION_LOADCONTACTS, REQUEST_LOADCONTACTS);
    }
  }

  /**
   * Other request codes are ignored. A refused request does nothing here, which leaves the
   * activity's own handler to react.
   */
  public static void onRequestPermissionsResult(ContactPickerActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LOADCONTACTS:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.loadContacts();
      }
      break;
      default:
      break;
    }
  }
}
