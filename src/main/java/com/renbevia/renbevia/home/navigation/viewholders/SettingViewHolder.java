/*
 * Binds one ProfileNavigation entry to a row and carries out the chosen action on tap. PROFILE,
 * PASSWORD, WALLET and EMAIL are forwarded as a ProfileNavigationEvent on the default EventBus,
 * and HELP opens a web view on the contact page. FEEDBACK opens an email chooser filled in with
 * device details, and LOGOUT finishes open activities, opens the login screen and signs the user
 * out. The click listener keeps the context passed to bind and uses it for every intent and
 * resource lookup.
 */
package com.renbevia.renbevia.home.navigation.viewholders;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.MoreObjects;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.events.FinishActivitiesEvent;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.Util;
import com.renbevia.renbevia.home.NewWebViewActivity;
import com.renbevia.renbevia.home.ProfileNavigationEvent;
import com.renbevia.renbevia.home.navigation.enums.ProfileNavigation;
import com.renbevia.renbevia.login.LoginActivity;

import de.greenrobot.event.EventBus;

public class SettingViewHolder extends RecyclerView.ViewHolder {

    /**
     * Template for the feedback email; doSetting replaces each {{...}} placeholder by plain string
     * replacement before sending.
     */
    public static final String EMAIL_BODY = "Device Info (this stuff will help us help you!)\n"
            + "User: {{User}}\n"
            + "Device: {{Device}}\n"
            + "Android Version: {{AndroidVersion}}\n"
            + "App Version: {{AppVersion}}\n"
            + "Your issue or feedback:\n"
            + "--\n";

    private TextView mTextView;
    private ImageView mImageView;

    public SettingViewHolder(final View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(R.id.textview);
        mImageView = (ImageView) itemView.findViewById(R.id.imageview);
    }

    public void bind(final ProfileNavigation navigation, final Context context) {
        mImageView.setImageResource(navigation.resource);
        mTextView.setText(navigation.title);
        // Replaced on every bind so that the listener acts on the entry the recycled row now
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                doSetting(navigation, context);
            }
        });
    }

    final void doSetting(final ProfileNavigation profileNavigation, final Context context) {
        switch (profileNavigation) {
            case PROFILE:
                // fall through
            case PASSWORD:
                // fall through
            case WALLET:
                // fall through
            case EMAIL:
                EventBus.getDefault().post(new ProfileNavigationEvent(profileNavigation));
                break;
            case HELP:
                final Intent intent = new Intent(context, NewWebViewActivity.class);
                // The page address is the configured base url with contact appended, not the
                // entry's url field.
                intent.putExtra("url", Constants.getBaseUrl()+"contact");
                intent.putExtra("title", "Get Help or Give Feedback");
                context.startActivity(intent);
                break;
            case FEEDBACK:
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                String[] emails = {context.getResources().getString(R.string.contact_email)};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.title) + " Android Feedback");
                // A null username shows as Unknown, and the device is the manufacturer and model
                // joined by a dash.
                emailIntent.putExtra(Intent.EXTRA_TEXT, EMAIL_BODY.replace("{{User}}", MoreObjects.firstNonNull(User.getCurrentUser().username, "Unknown"))
                        .replace("{{Device}}", (Build.MANUFACTURER + " - " + Build.MODEL))
                        .replace("{{AndroidVersion}}", Build.VERSION.RELEASE)
                        .replace("{{AppVersion}}", "1.0.12"));
                // When no app can send the message, the resulting ActivityNotFoundException
                // becomes a short toast instead of a crash.
                try {
                    context.startActivity(Intent.createChooser(emailIntent, "Send mail\u2026"));
                } catch (final ActivityNotFoundException ignored) {
                    Util.toast("There are no email clients installed.", Toast.LENGTH_SHORT);
                }
                break;
            case LOGOUT:
                // The steps run in this order: open activities are told to finish, the login
                // screen is started, and then the current user is logged out.
                EventBus.getDefault().post(new FinishActivitiesEvent());
                context.startActivity(new Intent(context, LoginActivity.class));
                User.logout();
                break;
        }
    }

}
