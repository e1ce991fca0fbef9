/*
 * Displays the shared RenbeviaWebView under a title taken from the WebViewType in the "type"
 * extra. The web view is hidden at first. About 200 ms after onCreate a loading dialog appears,
 * and one second later the dialog is dismissed and the web view fades in. Leaving by back or by
 * the home button sets result code 8. Contact-picker results for request codes 9 and 10 become an
 * SMS invite intent or a JavaScript callback reply.
 */
package com.renbevia.renbevia.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.Bind;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.BaseActivity;
import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.utilities.IntentUtility;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.contacts.ContactListItem;
import com.renbevia.renbevia.core.web.RenbeviaJavascriptCallback;
import com.renbevia.renbevia.core.web.RenbeviaWebView;

import com.michaelevans.aftermath.Aftermath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the one shared RenbeviaWebView instance. It is moved into this container on creation and
 * again when a child activity returns.
 */
public class SharedWebViewActivity extends BaseActivity  {
    @Bind(R.id.activity_shared_web_view_layout_webview_container) protected FrameLayout mLayoutWebViewContainer;

    public enum WebViewType {
        /**
         * HOME reads its title from the app_name resource when the enum is first initialised, so
         * TraveCation.getApplication() must already return the application by then.
         */
        HOME(TraveCation.getApplication().getResources().getString(R.string.app_name)), IDEA("Idea"), QUESTION("Question"), DISCUSS("Discussion"), INVITES("Invites"), DISCOVER("Search");

        public String title;

        private WebViewType(final String title) {
            this.title = title;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate; mLayoutWebViewContainer is used right after that call
        // returns, so the view must be bound by then.
        mLayoutId = R.layout.activity_shared_web_view;

        super.onCreate(savedInstanceState);

        // Prepare the web view.
        RenbeviaWebView.getInstance().addToViewGroup(this, mLayoutWebViewContainer);

        // The "type" extra is required: without it type is null, and reading type.title below
        // throws a NullPointerException.
        final WebViewType type = (WebViewType) getIntent().getSerializableExtra("type");

        // Set title
        getSupportActionBar().setTitle(type.title);

        // Alpha 0 hides the page until the FadeIn animation later raises it again.
        RenbeviaWebView.getInstance().setAlpha(0f);

        // Timeline example: the dialog appears about 200 ms after onCreate, and dismissal and
        // fade-in follow at about 1,200 ms.
        ThreadManager.delayOnMainThread(new Runnable() {
            @Override
            public void run() {

                final SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
                dialog.setTitleText("Loading " + type.title);
                dialog.setCancelable(false);
                // Left unshown once the user has left the screen; the fade-in still plays.
                if (!isFinishing()) {
                    dialog.show();
                }

                ThreadManager.delayOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guards the case where the dialog was never shown because the activity
                        // was already finishing.
                        if (dialog.isShowing()) {
                            dialog.dismissWithAnimation();
                        }

                        YoYo.with(Techniques.FadeIn).playOn(RenbeviaWebView.getInstance());
                    }
                }, 1_000);
            }
        }, 200);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Result 8 is the value onSharedActivityReturned looks for, so a parent of this
                // type that started this activity with request code 7 takes the web view back.
                setResult(8);
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    protected void onActivityResult(final int requestCode, final  int resultCode, final Intent data) {
        // Aftermath calls the handlers matching the request code before the superclass handling
        // runs.
        Aftermath.onActivityResult(this, requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Dispatched for request code 7.
    protected void onSharedActivityReturned(final int resultCode, final Intent data) {
        // Only result 8 acts: the last history index is popped first, then the web view is moved
        // back into this container. Any other result changes nothing.
        if (resultCode == 8) {
            RenbeviaWebView.getInstance().popLastHistoryIndex();
            RenbeviaWebView.getInstance().addToViewGroup(this, mLayoutWebViewContainer);
        }
    }

    // Dispatched for request code 10.
    protected static void onEmailContactsSelected(final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            // On success both extras must be present: contacts as a serialized ArrayList of
            // ContactListItem, and callback as a serialized RenbeviaJavascriptCallback.
            final ArrayList<ContactListItem> contacts = (ArrayList<ContactListItem>) data.getSerializableExtra("contacts");
            final RenbeviaJavascriptCallback callback = (RenbeviaJavascriptCallback) data.getSerializableExtra("callback");

            // Each contact becomes a two-key map holding name and email. For example, three picked
            // contacts yield a list of three maps sent in one sendResponse call.
            final List<Map<String, String>> returnedContacts = new ArrayList<Map<String, String>>(contacts.size());

            for (final ContactListItem contact : contacts) {
                final Map<String, String> returnedContact = new HashMap<String, String>(2);
                returnedContact.put("name", contact.contact.name);
                // Only each contact's first email is used, so every selected contact needs at
                // least one email address.
                returnedContact.put("email", contact.contact.emails.get(0).address);

                returnedContacts.add(returnedContact);
            }

            callback.sendResponse(returnedContacts);
        }
    }

    // Dispatched for request code 9.
    protected static void onSmsContactsSelected(final Activity activity, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            final ArrayList<ContactListItem> contacts = (ArrayList<ContactListItem>) data.getSerializableExtra("contacts");

            // One slot per contact, in the picker's order, filled from each contact's first phone
            // number.
            final String[] numbers = new String[contacts.size()];

            for (int i = 0; i < contacts.size(); i++) {
                numbers[i] = contacts.get(i).contact.numbers.get(0).number;
            }

            // Built as base URL + "trips/" + trip id + "/join/" + open invite code. For example,
            // id 42 with code abc gives base + "trips/42/join/abc". A current trip must be set.
            final String joinUrl = Constants.getBaseUrl() + "trips/" + Trip.getCurrentTrip().tripId + "/join/"+Trip.getCurrentTrip().openInviteCode;
            final String smsSenderText = "Here's a link to the trip we're planning. Hit the 'join this trip' button to see all the details - ";

            // The method is static, so the SMS intent is started from the activity passed in by
            // the dispatcher.
            activity.startActivity(IntentUtility.newSmsIntent(activity, smsSenderText + joinUrl, numbers));
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so that code 8 is delivered to the caller
        // when the activity finishes.
        setResult(8);
        super.onBackPressed();
    }
}
