/*
 * Static helpers used across the app: null-to-empty strings, random alphanumeric strings,
 * minutes:seconds formatting, counting checked ListView rows, host-in-domain checks, toasts posted
 * to the UI thread, stack dumps through TraveLog, quiet stream closing, guarded dialog dismissal
 * and bundle merging. Methods keep no state apart from the shared Random.
 */
package com.renbevia.renbevia.core.utilities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.renbevia.renbevia.core.TraveCation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class Util {

    /**
     * 62 characters: digits, then upper-case and lower-case letters.
     */
    private static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static Random rnd = new Random();

    public static String valueOrEmpty(String string) {
        if (string == null) {
            string = "";
        }
        return string;
    }

    /**
     * A length of 0 gives an empty string; a negative length makes the StringBuilder constructor
     * throw NegativeArraySizeException.
     */
    public static String randomString(final int len) {
        final StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        }
        return sb.toString();
    }

    /**
     * Minutes are not folded into hours: 125000 ms gives min 2, sec 125 - 120 = 5, so "02:05",
     * while 3725000 ms gives "62:05".
     */
    public static String getHumanReadableDuration(final long durationInMilliseconds) {
        final long min = durationInMilliseconds / 1000 / 60;
        final long sec = (durationInMilliseconds / 1000) - (60 * min);
        final StringBuilder s = new StringBuilder();
        s.append(min < 10 ? "0" : "").append(min).append(":").append(sec < 10 ? "0" : "").append(sec);
        return s.toString();
    }

    public static int getCheckedItemCount(final ListView view) {
        int count = 0;
        // Walks every adapter position, so the cost grows with the list size, not with the number
        // of checked rows.
        for (int x = 0; x < view.getCount(); x++) {
            if (view.isItemChecked(x)) {
                count++;
            }
        }
        return count;
    }

    public static boolean urlInDomain(final String urlString, final String domain) {
        final String host = (urlString != null) ? Uri.parse(urlString).getHost() : null;
        if ((host == null) || (domain == null)) {
            return false;
        }
        final String hostLower = host.toLowerCase();
        final String domainLower = domain.toLowerCase();
        return hostLower.equals(domainLower)
                || hostLower.endsWith(domainLower.startsWith(".") ? domainLower : "." + domainLower);
    }

    /**
     * Posts to the UI thread so any thread may call it; the application context keeps the toast
     * independent of any activity.
     */
    public static void toast(final String message, final int length) {
        ThreadManager.runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TraveCation.getApplication(), message, length).show();
            }
        });
    }

    /**
     * The string resource is resolved on the caller's thread before posting.
     */
    public static void toast(final int messageId, final int length) {
        toast(TraveCation.getApplication().getResources().getString(messageId), length);
    }

    public static void toast(final String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void toast(final int messageId) {
        toast(TraveCation.getApplication().getResources().getString(messageId), Toast.LENGTH_SHORT);
    }

    public static void printCurrentStackTrace() {
        // Starts at index 3 to skip the first three frames of the captured trace.
        printCurrentStackTrace(3, Integer.MAX_VALUE);
    }

    public static void printCurrentStackTrace(final int startIndex) {
        printCurrentStackTrace(startIndex, Integer.MAX_VALUE);
    }

    public static void printCurrentStackTrace(final int startIndex, final int count) {
        final StackTraceElement traces[] = Thread.currentThread().getStackTrace();
        // count acts as an end index, not a frame count: startIndex 3 with count 5 prints only
        // frames 3 and 4.
        final int end = Math.min(count, traces.length);
        for (int index = startIndex; index < end; index++) {
            TraveLog.w("StackTrace " + Thread.currentThread().getId(), traces[index].toString());
        }
    }

    public static void warnIfOnMainThread(final String tag, final boolean isOnUi) {
    }

    /**
     * A null stream throws NullPointerException; only IOException from close is swallowed.
     */
    public static void closeQuietly(final InputStream stream) {
        try {
            stream.close();
        } catch (final IOException e) {
            // do nothing
        }
    }

    public static void closeQuietly(final OutputStream stream) {
        try {
            stream.close();
        } catch (final IOException e) {
            // do nothing
        }
    }

    public static void safelyDismissDialog(final ProgressDialog dialog) {
        // Dismisses only a non-null dialog that is still showing.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Bundles are applied in argument order, so a later bundle's value wins on duplicate keys;
     * null bundles are skipped and no arguments yield an empty bundle.
     */
    public static Bundle mergeBundles(final Bundle... input) {
        final Bundle output = new Bundle();
        if (input != null) {
            for (final Bundle element : input) {
                if (element != null) {
                    output.putAll(element);
                }
            }
        }
        return output;
    }
}
