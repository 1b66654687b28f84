/*
 * Checks the Google invite path on SimpsonsActivity. Without Play Services, sendInvite marks the
 * game busy and starts the services' error resolution with request code 3591. Results for codes
 * 3591 and 3590 clear the busy flag; the share-image result does not. GoogleAppInviteHelper only
 * logs when it is given no activity.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleInviteTest
{
    @Test
    public void sendInviteWithoutPlayServicesStartsTheirResolution()
    {
        SimpsonsActivity game = GameHost.launch().get();

        SimpsonsActivity.getInstance().sendInvite("Join me", "Come and play");

        assertTrue(game.isBusyWithGoogleInvites());
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        // The resolution is started with code 3591 and the intent sender GoogleApiAvailability
        // makes for SERVICE_MISSING.
        assertEquals(3591, request.requestCode);
        assertEquals(GoogleApiAvailability.getInstance().getErrorResolutionPendingIntent(game, ConnectionResult.SERVICE_MISSING, 3591).getIntentSender(),
                request.intentSender);
    }

    @Test
    public void resultsOfTheResolutionAndTheInviteClearTheBusyFlag()
    {
        SimpsonsActivity game = GameHost.launch().get();
        ShadowActivity activity = shadowOf(game);

        for (int requestCode : new int[] { 3591, 3590 })
        {
            game.setIsBusyWithGoogleInvites(true);
            activity.callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            assertFalse(game.isBusyWithGoogleInvites());
        }

        game.setIsBusyWithGoogleInvites(true);
        // A share-image result leaves the busy flag set.
        activity.callOnActivityResult(ScorpioJavaUtils.REQUEST_CODE_SHARE_IMAGE, Activity.RESULT_OK, new Intent());
        assertTrue(game.isBusyWithGoogleInvites());
    }

    @Test
    public void withNoActivityItOnlyLogs()
    {
        ShadowLog.clear();
        // With a null activity, exactly one ScorpioJ log line is written, naming the missing
        // activity.
        new GoogleAppInviteHelper().sendInvite(null, "Join me", "Come and play", "com.ea.game.simpsons4_na");
        assertEquals(1, ShadowLog.getLogsForTag("ScorpioJ").size());
        assertTrue(ShadowLog.getLogsForTag("ScorpioJ").get(0).msg.contains("No Simpsons Activity"));
    }
}
