package com.ea.eadp.pushnotification.forwarding;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.ea.eadp.http.services.HttpService;
import com.ea.eadp.pushnotification.lifecycles.PushLifecycleCallbacks;
import com.ea.eadp.pushnotification.services.AndroidPushService;
import com.ea.eadp.pushnotification.services.IPushService;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Log;
import com.ea.nimble.NimbleApplicationConfiguration;
import com.ea.nimble.Utility;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@link JobIntentService} is responsible for handling push notifications
 * received through Google Cloud Messaging. It will forward the notification to
 * the rest of the application and parse the notification for tracking if
 * specified.
 *
 */
public class GcmIntentService extends JobIntentService {

    /**
     * Created lazily on the first tracked message, then reused for later messages handled by this
     * service instance.
     */
    private static final String LOG_TAG = "GcmIntentService";
    private IPushService pushManager;

    /**
     * The "key" to use when setting Extras on the Intent sent as the
     * "com.ea.eadp.pushnotification.FORWARD_AS_ORDERED_BROADCAST" broadcast. The value for
     * these extra items are set in the push notification payload.
     */
    public interface PushIntentExtraKeys {
        public static final String COLLAPSE_KEY = "collapse_key";
        public static final String ALERT = "alert";
        public static final String PUSH_ID = "pushId";
        public static final String PN_TYPE = "pnType";
        public static final String ENS_EVENTS = "ensEvents";
        public static final String DEEP_LINK_URL = "deepLinkUrl";
    }

    /**
     * Flags for enabling or disabling different types of push notification tracking.
     */
    public interface EnsEventFlags {
        /**
         * CLICK_ENABLED is 1, RECEIVED_ENABLED is 2 and ALL_ENABLED is 3. onHandleMessage compares
         * them with >= and < rather than with bit masks.
         */
        int ALL_DISABLED = 0;
        int CLICK_ENABLED = 1;
        int RECEIVED_ENABLED = 2;
        int ALL_ENABLED = 3;
    }

    /**
     * Every job enqueued through enqueueWork uses this id. JobIntentService expects one id per
     * service class.
     */
    protected static final int JOB_ID = 5566;

    /**
     * Enqueue work for this class at the end of the job queue.
     */
    public static void enqueueWork(final Context context, final String className, final Intent work) {
        // The class is looked up by name. If the name is unknown, the stack trace is printed and
        // the work is dropped.
        try {
            final Class jobService = Class.forName(className);
            enqueueWork(context, jobService, JOB_ID, work);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Create a notification from a push message.
     * </p>
     */
    @SuppressLint("InlinedApi")
    private void postNotification(final Context context, final Bundle extras) {
        final Intent notificationIntent = new Intent("com.ea.eadp.pushnotification.FORWARD_AS_ORDERED_BROADCAST");
        // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12. It lets the broadcast reach the app
        // even while the app is in the stopped state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        notificationIntent.putExtras(extras);
        // Restricts the broadcast to receivers in this app's own package.
        notificationIntent.setPackage(context.getPackageName());

        if (isInForeground()) {
            // app is in foreground
            Utility.sendExplicitBroadcast(notificationIntent);
        } else {
            // Wrap the intent in a pending intent and set a unique ID
            int requestId = 0;
            // Hashing the push id gives each push its own PendingIntent. With FLAG_UPDATE_CURRENT,
            // equal request codes would replace the extras of an earlier notification. Pushes with
            // no pushId all share code 0, so the latest extras win.
            String pushId = extras.getString(PushIntentExtraKeys.PUSH_ID);
            if (pushId != null) {
                requestId = pushId.hashCode();
            }
            PendingIntent pendingNotificationIntent = PendingIntent.getBroadcast(context, requestId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Used unless the configuration defines com.ea.nimble.pushtng.channel.id.
            String notificationChannelId = "nimble_default";
            if (NimbleApplicationConfiguration.configValueExists("com.ea.nimble.pushtng.channel.id")) {
                notificationChannelId = NimbleApplicationConfiguration.getConfigValueAsString("com.ea.nimble.pushtng.channel.id");
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId);
            builder.setContentIntent(pendingNotificationIntent);
            customizeNotification(builder, extras);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String mergeTag = extras.getString(PushIntentExtraKeys.COLLAPSE_KEY);
            // Notifications with the same collapse key share tag and id 0, so each one replaces
            // the last. "do_not_collapse" is matched case-insensitively and falls back to
            // requestId. When there is no pushId that id is 0, so those notifications also replace
            // each other.
            if (mergeTag != null && !mergeTag.equalsIgnoreCase("do_not_collapse")) {
                notificationManager.notify(mergeTag, 0, builder.build());
            } else {
                notificationManager.notify(requestId, builder.build());
            }
        }
    }

    /**
     * <p>Allows for customization of the notification to be displayed.</p>
     * <p>Sets some default values:</p>
     * <ul>
     * <li>Small icon: A resource named "pn_icon" under drawable and placed in drawable-* folder.</li>
     * <li>Title: Overridden to be the application name.</li>
     * <li>Text: Notification text sent by the push notification server.</li>
     * </ul>
     */
    protected void customizeNotification(NotificationCompat.Builder builder, final Bundle extras) {
        String alert = extras.getString(PushIntentExtraKeys.ALERT);

        Resources res = getApplicationContext().getResources();
        String appPackageName = getApplicationContext().getPackageName();

        // If no app_name string exists, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        String appName = getApplicationContext().getResources().getString(
                res.getIdentifier("app_name", "string", appPackageName));

        try {
            int smallIconResId = res.getIdentifier("pn_icon", "drawable", appPackageName);
            builder.setSmallIcon(smallIconResId);
        } catch (Exception e) {
            Log.Helper.LOGE(LOG_TAG, "PN NOT DISPLAYED: Unable to set application icon due to exception: " + e.toString());
        }

        // DEFAULT_VIBRATE is added only when the VIBRATE permission is held.
        int defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        if (getApplicationContext().checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        // Set basic text information
        builder.setContentTitle(appName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                .setContentText(alert)
                .setAutoCancel(true)
                .setDefaults(defaults);
    }

    /**
     * If this method returns false, a Notification will not be displayed.
     * <p>
     * For greater control over when to show a notification, this method can be overriden.
     */
    protected boolean displayNotification(final Bundle extras) {
        // This base implementation shows a notification for every message.
        return true;
    }

    /**
     * The returned service is passed to AndroidPushService. This base class returns null.
     */
    protected HttpService getHttpService() {
        return null;
    }

    /**
     * This method can be replaced if detection of whether the UI is in the foreground is performed differently.
     * @return true if the application is deemed to be in the foreground.
     */
    protected boolean isInForeground() {
        // Reads a static flag kept by PushLifecycleCallbacks.
        return PushLifecycleCallbacks.inForeground;
    }

    /**
     * The processing of GCM messages occurs in here where they will be forwarded to other receivers,
     * have analytics stored and events queued if necessary, and basic notifications displayed.
     * @param intent The intent containing the GCM message.
     */
    protected void onHandleMessage(final Intent intent) {
        final Bundle extras = intent.getExtras();

        // Assumes the extras are non-null. onHandleWork calls this only after extras.isEmpty()
        // returns false.
        Log.Helper.LOGIS(LOG_TAG, "Message received: " + extras.toString());

        // Post to notification bar
        if (displayNotification(extras)) {
            // Post notification of received message
            postNotification(getApplicationContext(), extras);
        }

        // Check to see if we should record analytics information
        int ensEventFlags = EnsEventFlags.ALL_ENABLED;
        // When ensEvents is missing or unparseable, all tracking stays enabled.
        String ensEvents = extras.getString(PushIntentExtraKeys.ENS_EVENTS);
        if (ensEvents != null) {
            try {
                ensEventFlags = Integer.parseInt(ensEvents);
            } catch (NumberFormatException numberFormatException) {
                // Notification sent with ENS events flag, but value could not be parsed as an int.
                // EnsEventFlags.ALL_ENABLED will be used.
                Log.Helper.LOGWS(LOG_TAG, "ensEvents flag found but not parseable as integer");
            }
        }
        // Record analytics if received event tracking is enabled
        if (extras.containsKey(PushIntentExtraKeys.PUSH_ID) && (ensEventFlags >= EnsEventFlags.RECEIVED_ENABLED || ensEventFlags < 0)) {
            if (pushManager == null) {
                pushManager = new AndroidPushService(getApplicationContext(), getHttpService());
            }
            // Sent immediately while the main application runs, otherwise stored through
            // persistTrackingEvent.
            if (ApplicationEnvironment.isMainApplicationRunning()) {
                pushManager.sendTrackingEvent(extras.getString(PushIntentExtraKeys.PUSH_ID),
                        extras.getString(PushIntentExtraKeys.PN_TYPE), "NOTIFICATION_RECEIVED");
            } else {
                pushManager.persistTrackingEvent(extras.getString(PushIntentExtraKeys.PUSH_ID),
                        extras.getString(PushIntentExtraKeys.PN_TYPE), "NOTIFICATION_RECEIVED");
            }
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        final String messageType = gcm.getMessageType(intent);

        // A message with no extras is ignored entirely.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.Helper.LOGIS(LOG_TAG, "Error received: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.Helper.LOGIS(LOG_TAG, "Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Message types other than these three are ignored.
                onHandleMessage(intent);
            }
        }
    }
}
