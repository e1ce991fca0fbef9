/*
 * Registers this device's push token with the Renbevia server and turns incoming push Bundles into
 * an in-app dialog or a system notification. The token and the endpoint the server returns are
 * kept in Prefs. processNotification parses the Bundle into a PushNotification and dispatches by
 * type. Each handler shows a dialog over the current activity when one is active, and its View
 * button selects the trip named by tripId and loads a URL from the data map into the shared web
 * view. When no activity is active, the handler posts a notification that opens HomeActivity with
 * the push attached.
 */
package com.renbevia.renbevia.core.utilities.pushnotifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pixplicity.easyprefs.library.Prefs;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.models.ApiResponses.DeviceRegistrationResponse;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.NotificationUtility;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.TraveLog;
import com.renbevia.renbevia.core.web.RenbeviaHttpClient;
import com.renbevia.renbevia.core.web.RenbeviaResponse;
import com.renbevia.renbevia.core.web.RenbeviaWebView;
import com.renbevia.renbevia.home.HomeActivity;

import eu.inloop.easygcm.EasyGcm;

public class PushNotificationUtility {

  /**
   * Prefs key for the last token sent for registration; compared with each new token to detect a
   * change.
   */
  private static final String SHARED_PREF_PUSH_TOKEN = "prefs_push_device_token";
  /**
   * Prefs key for the endpoint ARN that the server returned on registration.
   */
  private static final String SHARED_PREF_PUSH_ENDPOINT = "prefs_push_sns_endpoint";
  /**
   * Intent extra key under which the serialized PushNotification is handed to HomeActivity.
   */
  private static final String NOTIFICATION_PUSH_NOTIFICATION_KEY = "notification_push_notification_key";
  // The last push notification's request code; pushes are presented on the main thread.
  private static int mRequestCode;

  /**
   * deviceToken must be non-null because equals is called on it. The old registration is removed
   * only when the token changed and an old token or endpoint was stored. addDeviceToken then sends
   * the token in every case, including an unchanged one.
   */
  public static void registerDeviceTokenWithRenbevia(String deviceToken) {

    String oldDeviceToken = Prefs.getString(SHARED_PREF_PUSH_TOKEN, null);
    String endpointArn = Prefs.getString(SHARED_PREF_PUSH_ENDPOINT, null);

    if (deviceToken.equals(oldDeviceToken)) {
      TraveLog.v("DeviceToken didn't change.");
    } else {
      if (!TextUtils.isEmpty(oldDeviceToken) || !TextUtils.isEmpty(endpointArn)) {
        // Must run before addDeviceToken, because removeDeviceToken deletes both Prefs keys and
        // would otherwise erase the newly stored token; oldDeviceToken may be null when only the
        // endpoint was stored.
        removeDeviceToken(oldDeviceToken);
      }
    }
    addDeviceToken(deviceToken);
  }

  /**
   * Null or blank tokens are ignored. The token is saved at once, while registration runs on a
   * background thread, and the endpoint is saved only after a response with a body arrives.
   */
  private static void addDeviceToken(final String deviceToken) {

    if (deviceToken == null || deviceToken.trim().length() == 0) {
      return;
    }

    Prefs.putString(SHARED_PREF_PUSH_TOKEN, deviceToken);

    ThreadManager.runInBackground(new Runnable() {
      @Override
      public void run() {
        RenbeviaResponse<DeviceRegistrationResponse> renbeviaResponse = null;
        int retryCount = 0;

        // Try up to 5 times until the server returns a registration
        while (retryCount < 5 && (renbeviaResponse == null || renbeviaResponse.response == null)) {
          // Attempts follow each other with no delay; a response with a null body counts as a
          // failure, so failures on tries 1 and 2 and a success on try 3 end the loop at
          // retryCount 3.
          renbeviaResponse = RenbeviaHttpClient.registerForPushNotifications(deviceToken).makeSyncRequest();
          retryCount++;
        }

        // After five failures the endpoint pref keeps its old value, but the token pref stays set,
        // so a later call with the same token skips the unregister step.
        if (renbeviaResponse != null && renbeviaResponse.response != null) {
          Prefs.putString(SHARED_PREF_PUSH_ENDPOINT, renbeviaResponse.response.endpointArn);
          TraveLog.i("[PushNotification] RegisteredAs=" + renbeviaResponse.response.endpointArn);
        } else {
          TraveLog.i("[PushNotifications] FailedToRegisterGCM");
        }

      }
    });

  }


  /**
   * Sends the unregister request without waiting for a reply. It then clears the locally stored
   * GCM registration and both Prefs keys.
   */
  public static void removeDeviceToken(String registrationId) {
    RenbeviaHttpClient.unregisterForPushNotifications(registrationId).makeAsyncRequest();
    EasyGcm.removeRegistrationId(TraveCation.getApplication());
    Prefs.remove(SHARED_PREF_PUSH_TOKEN);
    Prefs.remove(SHARED_PREF_PUSH_ENDPOINT);
  }

  /**
   * Searches the localDb for the tripId from the {@link PushNotification}
   *
   * @param notification the notification from which to look for the tripId
   * @return <b>true</b> if the trip was found and the {@link Trip#getCurrentTrip()} has been set, <b>false otherwise</b>
   */
  public static boolean setTripFromPushNotification(final PushNotification notification) {
    // Throws if data is null or tripId is missing or not numeric, because Long.parseLong rejects
    // null and non-digit text.
    Long recentlyViewedTripId = Long.parseLong(notification.data.get("tripId"));
    Trip localTrip = Trip.getDao().queryForId(recentlyViewedTripId);
    if (localTrip == null) {
      return false;
    } else {
      Trip.setCurrentTrip(localTrip);
      // On a hit the trip also becomes the user's recently viewed trip, which is saved
      // asynchronously.
      User.getCurrentUser().recentlyViewedTripId = recentlyViewedTripId;
      User.getCurrentUser().updateAsync();
    }
    return true;
  }

  /**
   * Works on the application context, not an activity. Pushes of type UNSUPPORTED stop here.
   * COMMENT shares the mention handler, so it opens discussionUrl too.
   */
  public static void processNotification(Bundle bundle) {
    final Context context = TraveCation.getApplication();
    final PushNotification notification = new PushNotification(bundle);

    if (notification.type == PushType.UNSUPPORTED) {
      return;
    }

    switch (notification.type) {
      case MENTION:
        processMentionNotification(notification, context);
        break;

      case QUESTION:
        processQuestionNotification(notification, context);
        break;


      case PAYMENT_REQUEST:
        processPaymentRequestNotification(notification, context);
        break;

      case PAYMENT_RECEIVED:
        processPaymentReceivedNotification(notification, context);
        break;


      case CASH_PAYMENT:
        processCashPaymentNotification(notification, context);
        break;

      case COMMENT:
        processMentionNotification(notification, context);
        break;
    }

  }

  /**
   * On confirm, loads discussionUrl from the data map, appended to the base URL.
   */
  private static void processMentionNotification(final PushNotification notification, Context context) {
    if (TraveCation.isActivityActive()) {
      presentPushPopup(context, notification, new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sDialog) {
          // The boolean result is ignored in every handler, so the URL still loads when the trip
          // is not in the local database.
          PushNotificationUtility.setTripFromPushNotification(notification);
          RenbeviaWebView.getInstance().resetAndLoadUrl(Constants.getBaseUrl() + notification.data.get("discussionUrl"));
          sDialog.dismissWithAnimation();
        }
      });
    } else {
      presentPushNotification(notification, context);
    }

  }

  /**
   * Same flow as mentions, but confirm loads questionUrl.
   */
  private static void processQuestionNotification(final PushNotification notification, Context context) {
    if (TraveCation.isActivityActive()) {
      presentPushPopup(context, notification, new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sDialog) {
          PushNotificationUtility.setTripFromPushNotification(notification);
          RenbeviaWebView.getInstance().resetAndLoadUrl(Constants.getBaseUrl() + notification.data.get("questionUrl"));
          sDialog.dismissWithAnimation();
        }
      });
    } else {
      presentPushNotification(notification, context);
    }

  }

  /**
   * Same flow, but confirm loads tripExpensesUrl; the payment-received and cash-payment handlers
   * below do the same.
   */
  private static void processPaymentRequestNotification(final PushNotification notification, Context context) {
    if (TraveCation.isActivityActive()) {
      presentPushPopup(context, notification, new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sDialog) {
          PushNotificationUtility.setTripFromPushNotification(notification);
          RenbeviaWebView.getInstance().resetAndLoadUrl(Constants.getBaseUrl() + notification.data.get("tripExpensesUrl"));
          sDialog.dismissWithAnimation();
        }
      });
    } else {
      presentPushNotification(notification, context);
    }

  }

  private static void processPaymentReceivedNotification(final PushNotification notification, Context context) {
    if (TraveCation.isActivityActive()) {
      presentPushPopup(context, notification, new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sDialog) {
          PushNotificationUtility.setTripFromPushNotification(notification);
          RenbeviaWebView.getInstance().resetAndLoadUrl(Constants.getBaseUrl() + notification.data.get("tripExpensesUrl"));
          sDialog.dismissWithAnimation();
        }
      });
    } else {
      presentPushNotification(notification, context);
    }

  }

  private static void processCashPaymentNotification(final PushNotification notification, Context context) {
    if (TraveCation.isActivityActive()) {
      presentPushPopup(context, notification, new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sDialog) {
          PushNotificationUtility.setTripFromPushNotification(notification);
          RenbeviaWebView.getInstance().resetAndLoadUrl(Constants.getBaseUrl() + notification.data.get("tripExpensesUrl"));
          sDialog.dismissWithAnimation();
        }
      });
    } else {
      presentPushNotification(notification, context);
    }

  }

  /**
   * Builds the dialog on the current activity, so that activity must be non-null, while the title
   * string comes from the given context. Only the View button gets a listener here.
   */
  private static void presentPushPopup(Context context, PushNotification notification, SweetAlertDialog.OnSweetClickListener okListener) {
    new SweetAlertDialog(TraveCation.getCurrentActivity(), SweetAlertDialog.NORMAL_TYPE)
        .setTitleText(context.getResources().getString(R.string.push_notification_title))
        .setContentText(notification.message)
        .setConfirmText("View")
        .setCancelText("Ignore")
        .setConfirmClickListener(okListener)
        .show();
  }

  /**
   * The intent carries the whole serializable PushNotification under
   * NOTIFICATION_PUSH_NOTIFICATION_KEY.
   */
  private static void presentPushNotification(PushNotification notification, Context context) {
    Intent notificationIntent = new Intent(context, HomeActivity.class);
    notificationIntent.putExtra(NOTIFICATION_PUSH_NOTIFICATION_KEY, notification);
    // Each push gets its own request code, so its PendingIntent keeps its own extras and a newer
    // push does not replace those of an earlier one still pending.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, ++mRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


    // Big-text style shows the full message when the notification is expanded. The lights blink
    // 2000 ms on and 2000 ms off in the header-bar colour, and auto-cancel removes the
    // notification once it is tapped.
    Notification note = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_notification_small)
        .setContentTitle(context.getResources().getString(R.string.push_notification_title))
        .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message))
        .setContentText(notification.message)
        .setLights(context.getResources().getColor(R.color.renbevia_default_header_bar), 2000, 2000)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true).build();

    NotificationUtility.postUniqueNotification(context, note);
  }
}
