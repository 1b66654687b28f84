/*
 * Follows a push message from the system broadcast to what the user or the game sees. The
 * broadcast makes the receiver queue a job for TSTOPushTNGIntentService, whose handler the tests
 * then invoke directly, doing the system's part of the job. A game in the background gets a
 * notification and one in the foreground gets a forwarded ordered broadcast. A received-tracking
 * event is logged under AndroidPushService once the game has been launched and persisted to shared
 * preferences before that. The last test checks that engine registration asks for the notification
 * permission and toggles local push in the engine.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.ea.eadp.pushnotification.forwarding.GcmIntentService;
import com.ea.game.simpsons4_na.R;
import com.ea.simpsons.stubs.EngineJournal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shadow of the system notification manager, used to read back what the job posted by tag and
     * id.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** A push message as the system delivers it to the app, with its extras as key/value pairs. */
    private Intent push(String... extras)
    {
        // The category and package are set to the app's own so that the app's receiver matches the
        // broadcast.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
        // Extras come in key, value pairs: push("alert", "Hi", "pushId", "p-3") puts alert=Hi and
        // pushId=p-3; an odd count would fail on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2)
        {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private TSTOPushTNGIntentService service()
    {
        return Robolectric.buildService(TSTOPushTNGIntentService.class).create().get();
    }

    /** The system's part of a job: the push job service handles the work. */
    private void runJob(Intent work) throws Exception
    {
        // getDeclaredMethod looks only at GcmIntentService itself, so onHandleWork must be
        // declared there; invoking it on a TSTOPushTNGIntentService still runs that subclass's
        // override if it has one, and setAccessible lets the call through even when the method is
        // not public.
        Method onHandleWork = GcmIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service(), work);
    }

    /** The game launched, then sent to the background. */
    private void gameInBackground()
    {
        // Launching and then pausing and stopping leaves a game activity that exists but is not in
        // the foreground.
        GameHost.launch().pause().stop();
    }

    private List<String> sentEvents()
    {
        // Tracking events that are sent show up as log messages under this tag, in the order they
        // were sent.
        return ShadowLog.getLogsForTag("AndroidPushService").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private String persistedEvents()
    {
        // Events kept for later form a JSON array stored under trackingEvents; when nothing is
        // stored, the default "[]" comes back.
        return app.getSharedPreferences("eadp_push", Context.MODE_PRIVATE).getString("trackingEvents", "[]");
    }

    @Test
    public void pushInBackgroundGoesThroughReceiverAndJobToNotification() throws Exception
    {
        gameInBackground();
        Intent push = push("alert", "Your town misses you", "collapse_key", "daily", "pushId", "p-1", "pnType", "reminder", "ensEvents", "3");

        app.sendBroadcast(push);
        // Idling the main looper delivers the broadcast, after which exactly one pending job is
        // expected, for TSTOPushTNGIntentService.
        GameHost.idleUi();
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(TSTOPushTNGIntentService.class.getName(), jobs.get(0).getService().getClassName());

        // The same intent is handed to the job as its work. The notification is tagged with the
        // collapse key "daily" and given id 0, and ensEvents 3 makes the job log one
        // NOTIFICATION_RECEIVED event carrying the push's id and type.
        runJob(push);
        assertEquals(1, notifications.size());
        Notification shown = notifications.getNotification("daily", 0);
        assertEquals("Town Game", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your town misses you", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_pushnotification_custom, shown.getSmallIcon().getResId());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Arrays.asList("NOTIFICATION_RECEIVED pushId=p-1 pnType=reminder"), sentEvents());
    }

    @Test
    public void notificationWithoutCollapseKeyIsKeyedByPushIdAndUnknownSoundKeepsDefault() throws Exception
    {
        gameInBackground();
        // A collapse key of do_not_collapse does not become a tag: the notification is posted
        // without one, with the pushId's hashCode as its id.
        runJob(push("alert", "Hi", "collapse_key", "do_not_collapse", "pushId", "p-2"));
        assertEquals(1, notifications.size());
        assertEquals("Hi", notifications.getNotification("p-2".hashCode()).extras.getString(Notification.EXTRA_TEXT));

        // A builder with no channel keeps its sound settings (on a channel the channel's apply).
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app);
        // An eamobile-song that names a sound the app lacks leaves the builder's default sound
        // flag on instead of setting a sound URI.
        service().customizeNotification(builder, push("alert", "Hi", "extra", "{\"eamobile-song\":\"no_such_sound\"}").getExtras());
        Notification shown = builder.build();
        assertNull(shown.sound);
        assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
    }

    @Test
    public void pushInForegroundIsForwardedAsBroadcast() throws Exception
    {
        GameHost.launch();

        // In the foreground no notification is posted; the push's extras are rebroadcast to the
        // app's own package with the forwarding action.
        runJob(push("alert", "Hi", "pushId", "p-3"));
        assertEquals(0, notifications.size());
        List<Intent> forwarded = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.ea.eadp.pushnotification.FORWARD_AS_ORDERED_BROADCAST".equals(i.getAction())).collect(Collectors.toList());
        assertEquals(1, forwarded.size());
        assertEquals("Hi", forwarded.get(0).getStringExtra("alert"));
        assertEquals(app.getPackageName(), forwarded.get(0).getPackage());
    }

    @Test
    public void receivedEventFollowsEnsEventsAndIsPersistedWhenGameIsNotRunning() throws Exception
    {
        // The game has not been launched in this test, so the event is persisted rather than
        // logged: ensEvents 1 stores nothing, and ensEvents 3 stores one entry holding only pushId
        // and eventType.
        runJob(push("alert", "Hi", "pushId", "p-4", "ensEvents", "1"));
        runJob(push("alert", "Hi", "pushId", "p-5", "ensEvents", "3"));
        String persisted = "[{\"pushId\":\"p-5\",\"eventType\":\"NOTIFICATION_RECEIVED\"}]";
        assertEquals(persisted, persistedEvents());

        GameHost.launch();
        // Once the game is launched, ensEvents 2 logs the event with its pnType and ensEvents 1
        // logs nothing, while the persisted array is left as it was.
        runJob(push("alert", "Hi", "pushId", "p-6", "pnType", "gift", "ensEvents", "2"));
        runJob(push("alert", "Hi", "pushId", "p-7", "ensEvents", "1"));
        assertEquals(Arrays.asList("NOTIFICATION_RECEIVED pushId=p-6 pnType=gift"), sentEvents());
        assertEquals(persisted, persistedEvents());
    }

    @Test
    public void engineRegistersAndUnregistersForNotifications()
    {
        SimpsonsActivity game = GameHost.launch().get();
        EngineJournal.clear();

        // The request asks for POST_NOTIFICATIONS. The engine then sees SetLocalPushEnabled(true)
        // after the granted answer and false after unregistering, with nothing else in between.
        ScorpioJNI.registerForRemoteNotifications(0);
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));
        game.onRequestPermissionsResult(ScorpioJavaUtils.REQUEST_POST_NOTIFICATIONS, new String[] { Manifest.permission.POST_NOTIFICATIONS }, new int[] { PackageManager.PERMISSION_GRANTED });
        ScorpioJNI.unregisterForRemoteNotifications();
        assertEquals(Arrays.asList("PushNotificationManagerSetLocalPushEnabled(true)", "PushNotificationManagerSetLocalPushEnabled(false)"), EngineJournal.lines());
    }
}
