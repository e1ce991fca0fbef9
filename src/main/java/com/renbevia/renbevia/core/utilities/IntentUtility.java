/*
 * Builds and starts intents for the app's screens and for outside apps. The five launch methods
 * open SharedWebViewActivity with a screen type; the others open an email app, a URL viewer or an
 * SMS app. A helper starts an intent from a weakly held activity or falls back to the application.
 * The SMS builder only returns its intent, so the caller decides how to start it.
 */
package com.renbevia.renbevia.core.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.web.RenbeviaWebView;
import com.renbevia.renbevia.home.SharedWebViewActivity;

import java.lang.ref.WeakReference;

public class IntentUtility {
    public static void launchInvites(Activity activity, boolean wasTripOverview) {
        launchSharedType(activity, wasTripOverview, SharedWebViewActivity.WebViewType.INVITES);
    }

    public static void launchDiscussion(Activity activity, boolean wasTripOverview) {
        launchSharedType(activity, wasTripOverview, SharedWebViewActivity.WebViewType.DISCUSS);
    }

    public static void launchIdea(Activity activity, boolean wasTripOverview) {
        launchSharedType(activity, wasTripOverview, SharedWebViewActivity.WebViewType.IDEA);
    }

    public static void launchQuestion(Activity activity, boolean wasTripOverview) {
        launchSharedType(activity, wasTripOverview, SharedWebViewActivity.WebViewType.QUESTION);
    }

    public static void launchDiscover(Activity activity, boolean wasTripOverview) {
        launchSharedType(activity, wasTripOverview, SharedWebViewActivity.WebViewType.DISCOVER);
    }

    /**
     * Records the web view's current history position before the new screen opens, then starts
     * SharedWebViewActivity for result under request code 7 with the chosen type in the "type"
     * extra.
     */
    private static void launchSharedType(Activity activity,
                                         boolean wasTripOverview,
                                         SharedWebViewActivity.WebViewType type) {
        RenbeviaWebView.getInstance().pushCurrentHistoryIndex(wasTripOverview);
        Intent intent = new Intent(activity, SharedWebViewActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 7);
    }

    /**
     * The "message/rfc822" type limits the apps offered to ones that send mail; recipients, body,
     * subject and CC come from the parsed mailto link.
     */
    public static void launchEmailIntent(Context context, MailTo mailTo) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // EXTRA_EMAIL must be an array, so the single To value is wrapped.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        // EXTRA_CC takes an array too; the link lists its CC addresses comma separated.
        emailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : mailTo.getCc().split(","));
        emailIntent.setType("message/rfc822");
        context.startActivity(emailIntent);
    }

    public static void launchExternalUrl(Context context, String url) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-activity context start the viewer; when no app can handle the
            // URL, the error is reported and nothing opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch(final ActivityNotFoundException exception) {
            TraveLog.reportException(exception);
        }
    }

    public static void launchIntentWithWeakActivity(WeakReference<Activity> activityHolder, Intent intent) {
        // A request code of -1 means start without expecting a result.
        launchIntentWithWeakActivity(activityHolder, intent, -1);
    }

    public static void launchIntentWithWeakActivity(WeakReference<Activity> activityHolder, Intent intent, int requestCode) {
        //Application context is for backgrounded requests only, foregrounded requests require activity contexts.
        if(activityHolder.get() == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //app context requires a new task
            TraveCation.getApplication().startActivity(intent);
        }
        else {
            if(requestCode == -1)
                activityHolder.get().startActivity(intent);
            else
                activityHolder.get().startActivityForResult(intent, requestCode);
        }
    }

    public static Intent newSmsIntent(Context context, String body, String phoneNumber) {
        return newSmsIntent(context, body, new String[] {phoneNumber});
    }

    /**
     * Recipients are joined with commas and URI-encoded, so {"1","2"} gives "smsto:1%2C2"; null or
     * empty input gives a bare "smsto:" with no recipient.
     */
    public static Intent newSmsIntent(Context context, String body, String[] phoneNumbers) {
        Intent intent;
        Uri uri;

        if(phoneNumbers == null || phoneNumbers.length == 0)
            uri = Uri.parse("smsto:");
        else {
            String recipients = TextUtils.join(",", phoneNumbers);
            uri = Uri.parse("smsto:" + Uri.encode(recipients));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // API 19+ => at least KitKat
            intent = new Intent(Intent.ACTION_SENDTO, uri);
            // From KitKat on, SENDTO is pointed at the user's default SMS app package; older
            // versions use a plain VIEW intent.
            intent.setPackage(Telephony.Sms.getDefaultSmsPackage(context));
        } else {

            // API 4 - 18
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }

        if(body != null)
            intent.putExtra("sms_body", body); // This is the message

        return intent;
    }
}
