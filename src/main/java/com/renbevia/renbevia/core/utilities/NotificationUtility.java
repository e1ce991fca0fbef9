/*
 * Abstract base for local notifications. Each instance takes an id from a counter shared by all
 * instances at construction and keeps it for life, so showNotification and dismissNotification act
 * on the same notification and repeated shows replace it. showNotification sets the large and
 * small icons on the builder, passes it to the subclass's buildNotification, then posts the
 * result. Every show and dismiss first checks canDisplayNotifications, which the subclass decides.
 * postUniqueNotification posts a ready-made notification under an id from that same counter.
 */
package com.renbevia.renbevia.core.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.renbevia.renbevia.R;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class NotificationUtility {
    /**
     * Static counter shared by every instance and by postUniqueNotification.
     */
    private static AtomicInteger mIncrementingId = new AtomicInteger(0);
    public static final String NOTIFICATION_PUSH_NOTIFICATION_KEY = "notification_push_notification_key";
    int mNotificationId;
    private NotificationCompat.Builder mBuilder;
    private Context mContext;
    private NotificationNotifier mNotificationNotifier;
    private Bitmap mNotificationBitmap;

    /**
     * Posts the notification under a new id taken from the shared counter and returns that id.
     */
    public static int postUniqueNotification(final Context context, final Notification notification) {
        NotificationManager notificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
        final int id = mIncrementingId.incrementAndGet();
        notificationManager.notify(id, notification);
        return id;
    }

    protected NotificationUtility(Context context) {
        mContext = context;
        // getAndIncrement returns the value before the increment, so the first instance gets id 0.
        mNotificationId = mIncrementingId.getAndIncrement();
        mNotificationNotifier = new NotificationNotifier(context);
        mBuilder = new NotificationCompat.Builder(mContext); //use compat so the support lib handles differences
    }

    protected abstract boolean canDisplayNotifications();

    /**
     * Decodes the large icon on first use and keeps it for this instance's later shows; subclasses
     * can change the image by overriding getLargeNotificationBitmap.
     */
    protected Bitmap internalGetLargeNotificationBitmap(final Context context) {
        if(mNotificationBitmap == null) {
            mNotificationBitmap = getLargeNotificationBitmap(context);
        }
        return mNotificationBitmap;
    }

    protected Bitmap getLargeNotificationBitmap(final Context context) {
        // Default large icon is the launcher drawable.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    /**
     * Receives the builder with both icons already set and returns the notification to post.
     */
    protected abstract Notification buildNotification(
            NotificationCompat.Builder builder, Context context);
    
    protected int getSmallNotificationResource() {
        return R.drawable.ic_notification_small;
    }

    protected int getNotificationId() {
        return mNotificationId;
    }

    public void dismissNotification() {
        // Cancels only when display is allowed, the same check showNotification makes.
        if (internalCanDisplayNotifications()) {
            mNotificationNotifier.cancel(mNotificationId);
        }
    }

    public void showNotification() {
        // Posts only while the subclass allows display, as dismissNotification cancels.
        if (!internalCanDisplayNotifications()) {
            return;
        }

        //Build it: large icon, then small icon
        mBuilder
                .setLargeIcon(internalGetLargeNotificationBitmap(mContext))
                .setSmallIcon(getSmallNotificationResource());

        Notification notification = buildNotification(mBuilder, mContext);

        //then fire it
        mNotificationNotifier.notify(notification);
    }

    private boolean internalCanDisplayNotifications() {
        // Display needs both the builder and the notifier to exist, and needs the subclass to
        // allow it.
        return mBuilder != null && mNotificationNotifier != null && canDisplayNotifications();
    }

    //====================================================================================
    //  Supporting Classes
    //====================================================================================
    public class NotificationNotifier {
        private NotificationManager mNotificationManager;

        public NotificationNotifier(Context context) {
            mNotificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
        }

        public void notify(Notification notification) {
            // Posts under the enclosing instance's id, since this inner class reads its outer
            // object's mNotificationId.
            mNotificationManager.notify(mNotificationId, notification);
        }
        public void cancel(int id) {
            // Unlike notify, cancel takes the id as an argument.
            mNotificationManager.cancel(id);
        }
    }
}
