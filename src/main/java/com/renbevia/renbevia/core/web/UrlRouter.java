package com.renbevia.renbevia.core.web;

import android.app.Activity;
import android.net.MailTo;
import android.net.Uri;

import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.utilities.IntentUtility;
import com.renbevia.renbevia.core.utilities.Util;

import java.util.Locale;

/**
 * Tells which kind of page a url is, so RenbeviaWebView can decide where to show it.
 */
public class UrlRouter {

    public enum RouteType {
        NONE,
        MAILTO,
        EXTERNAL,
        DISCUSSION,
        IDEA,
        QUESTION,
        BLANK,
        INVITES,
        DISCOVER,
        LOGOUT
    }

    static final String BLANK_URL = "about:blank";
    /**
     * The last path segment of the sign-out page, e.g. the base URL followed by "account/logout".
     */
    static final String LOGOUT_SEGMENT = "logout";

    /**
     * Looked for, in this order, in the part of the url after the base URL (path, query and
     * fragment, lower case), e.g. "plan#/trip/42/discussion/7". IDEA is a single idea page, so
     * the "ideas" list does not match it.
     */
    static final String DISCUSSION_PATTERN = "discussion";
    static final String IDEA_PATTERN = "idea/";
    static final String QUESTION_PATTERN = "question";
    static final String INVITES_PATTERN = "invites";
    static final String DISCOVER_PATTERN = "discover";

    /**
     * A mailto url is handled here: the email app is started from the given activity.
     */
    public static RouteType routeType(final Activity activity, final String url) {
        if (url == null) {
            return RouteType.NONE;
        }
        if (url.equals(BLANK_URL)) {
            return RouteType.BLANK;
        }
        if (MailTo.isMailTo(url)) {
            if (activity != null) {
                IntentUtility.launchEmailIntent(activity, MailTo.parse(url));
            }
            return RouteType.MAILTO;
        }

        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return RouteType.NONE;
        }

        final String baseUrl = Constants.getBaseUrl();
        if (!Util.urlInDomain(url, Uri.parse(baseUrl).getHost())) {
            return RouteType.EXTERNAL;
        }
        // Other hosts of the same domain are the site's too, but none of its pages.
        if (!url.startsWith(baseUrl)) {
            return RouteType.NONE;
        }
        if (LOGOUT_SEGMENT.equals(uri.getLastPathSegment())) {
            return RouteType.LOGOUT;
        }

        final String page = url.substring(baseUrl.length()).toLowerCase(Locale.US);
        if (page.contains(DISCUSSION_PATTERN)) {
            return RouteType.DISCUSSION;
        }
        if (page.contains(IDEA_PATTERN)) {
            return RouteType.IDEA;
        }
        if (page.contains(QUESTION_PATTERN)) {
            return RouteType.QUESTION;
        }
        if (page.contains(INVITES_PATTERN)) {
            return RouteType.INVITES;
        }
        if (page.contains(DISCOVER_PATTERN)) {
            return RouteType.DISCOVER;
        }
        return RouteType.NONE;
    }
}
