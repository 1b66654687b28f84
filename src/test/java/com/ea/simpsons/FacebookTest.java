/*
 * Drives the engine's Facebook calls on AndroidFacebookManager against the running game screen and
 * checks the completion callbacks recorded in EngineJournal. Login, reauthorization and
 * game-request screens are started for a result and answered through answer(), which passes the
 * result to the activity and runs the UI queue. Graph calls are answered ahead of time with
 * GraphRequest.answerNext. Each test starts logged out with an empty journal; logIn() gives a
 * token that never expires and then empties the journal.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ea.simpsons.facebook.AndroidFacebookManager;
import com.ea.simpsons.stubs.EngineJournal;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/**
 * The engine's Facebook calls on the running game screen. The sign-in stand-in's login and request
 * screens are answered here as they would answer, through the activity's result.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
    /**
     * A result carrying an error extra, used as the failed answer for login and game requests.
     */
    private static final Intent ERROR = new Intent().putExtra("error", "refused");

    private ActivityController<SimpsonsActivity> controller;
    private SimpsonsActivity game;

    @Before
    public void launchLoggedOut()
    {
        controller = GameHost.launch();
        game = controller.get();
        // Drops the screens started during launch so that answer() reads the one the test opens.
        shadowOf(game).clearNextStartedActivities();
        // Every test starts with no token. The UI queue runs before the journal is emptied, so
        // work posted by the logout is cleared too.
        LoginManager.getInstance().logOut();
        GameHost.idleUi();
        EngineJournal.clear();
    }

    @After
    public void close()
    {
        // Ends the activity's lifecycle after each test.
        controller.pause().stop().destroy();
    }

    /** Answers the screen the game started last, as that screen would. */
    private void answer(int resultCode, Intent data)
    {
        // Needs a screen started for a result; with none, the lookup returns null and reading its
        // intent throws.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, data);
        GameHost.idleUi();
    }

    private static Intent token(long expiresAt)
    {
        // Token "tok". Long.MAX_VALUE is used for a token that never expires, and 1 for one
        // already past.
        return new Intent().putExtra("access_token", "tok").putExtra("expires_at", expiresAt);
    }

    private void logIn()
    {
        AndroidFacebookManager.iLogin();
        answer(Activity.RESULT_OK, token(Long.MAX_VALUE));
        EngineJournal.clear();
    }

    @Test
    public void loginAnsweredWithTokenLogsIn()
    {
        AndroidFacebookManager.iLogin();
        answer(Activity.RESULT_OK, token(Long.MAX_VALUE));

        assertEquals(Arrays.asList("FacebookManagerLoginComplete(true)"), EngineJournal.lines());
        assertTrue(AndroidFacebookManager.iIsLoggedIn());
        assertEquals("tok", AndroidFacebookManager.iGetAccessToken());
    }

    @Test
    public void loginCancelledOrFailedCompletesFalse()
    {
        AndroidFacebookManager.iLogin();
        // A cancel and an error answer each complete the login with false.
        answer(Activity.RESULT_CANCELED, null);
        AndroidFacebookManager.iLogin();
        answer(Activity.RESULT_OK, ERROR);

        assertEquals(Arrays.asList("FacebookManagerLoginComplete(false)", "FacebookManagerLoginComplete(false)"), EngineJournal.lines());
        assertFalse(AndroidFacebookManager.iIsLoggedIn());
    }

    @Test
    public void logoutAndExpiredTokenCompleteLogoutThroughTheTracker()
    {
        logIn();
        AndroidFacebookManager.iLogout();
        GameHost.idleUi();
        assertTrue(EngineJournal.lines().contains("FacebookManagerLogoutComplete()"));
        assertFalse(AndroidFacebookManager.iIsLoggedIn());

        EngineJournal.clear();
        AndroidFacebookManager.iLogin();
        // A token expiring at 1 is already expired, so this login ends in a logout through the
        // tracker and an empty token.
        answer(Activity.RESULT_OK, token(1));
        assertTrue(EngineJournal.lines().contains("FacebookManagerLogoutComplete()"));
        assertEquals("", AndroidFacebookManager.iGetAccessToken());
    }

    @Test
    public void reauthRenewsTheTokenAndReachesReauthorizeComplete()
    {
        AndroidFacebookManager.iLogin();
        // A data_access_expires_at of 1 marks data access as expired while the token itself stays
        // valid.
        answer(Activity.RESULT_OK, token(Long.MAX_VALUE).putExtra("data_access_expires_at", 1L));
        assertTrue(AndroidFacebookManager.iIsDataAccessExpired());
        EngineJournal.clear();

        AndroidFacebookManager.iReauthorizeDataAccess();
        // An answer with only a new token renews it and clears the data-access expiry.
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "fresh"));
        assertFalse(AndroidFacebookManager.iIsDataAccessExpired());
        assertEquals("fresh", AndroidFacebookManager.iGetAccessToken());
        AndroidFacebookManager.iReauthorizeDataAccess();
        answer(Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("FacebookManagerReauthorizeDataAccessComplete(true)",
                "FacebookManagerReauthorizeDataAccessComplete(false)"), EngineJournal.lines());
    }

    @Test
    public void userDetailsFromAnswerOrFalse() throws Exception
    {
        logIn();
        // A full answer completes true with the id, name, first name and picture url.
        GraphRequest.answerNext("/me", new JSONObject(
                "{\"id\":\"7\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"http://p/7\"}}}"));
        AndroidFacebookManager.iPopulateUserDetails();
        GameHost.idleUi();
        // This second call has no prepared answer, so it completes false with empty fields.
        AndroidFacebookManager.iPopulateUserDetails();
        GameHost.idleUi();
        // An answer without first_name also completes false.
        GraphRequest.answerNext("/me", new JSONObject("{\"id\":\"7\",\"name\":\"Ann Lee\",\"picture\":{\"data\":{\"url\":\"u\"}}}"));
        AndroidFacebookManager.iPopulateUserDetails();
        GameHost.idleUi();

        String failed = "FacebookManagerPopulateUserDetailsComplete(false, , , , )";
        assertEquals(Arrays.asList("FacebookManagerPopulateUserDetailsComplete(true, 7, Ann Lee, Ann, http://p/7)", failed, failed),
                EngineJournal.lines());
    }

    @Test
    public void friendsSkipAMalformedEntryAndCompleteTrue() throws Exception
    {
        logIn();
        // The entry without a name is skipped. The others are added with an empty fourth field,
        // and installed is false where it is missing.
        GraphRequest.answerNext("/me/friends", new JSONObject("{\"data\":[{\"id\":\"1\",\"name\":\"Bo\",\"installed\":true},"
                + "{\"id\":\"2\",\"picture\":{}},{\"id\":\"3\",\"name\":\"Cy Do\",\"first_name\":\"Cy\"}]}"));
        AndroidFacebookManager.iPopulateFriendDetails();
        GameHost.idleUi();

        assertEquals(Arrays.asList("FacebookManagerPopulateFriendDetailsAddFriend(1, Bo, Bo, , true)",
                "FacebookManagerPopulateFriendDetailsAddFriend(3, Cy Do, Cy, , false)",
                "FacebookManagerPopulateFriendDetailsComplete(true)"), EngineJournal.lines());
    }

    @Test
    public void gameRequestSuccessAndCancelCompleteTrueErrorFalse()
    {
        logIn();
        AndroidFacebookManager.iSendRequest("9", "Come", "Play");
        // peek leaves the request in place for answer() to take.
        Intent screen = shadowOf(game).peekNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("Come", "Play", "9"), Arrays.asList(screen.getStringExtra("title"),
                screen.getStringExtra("message"), screen.getStringExtra("to")));
        answer(Activity.RESULT_OK, new Intent());
        // A null recipient is accepted, and a cancelled request still completes true.
        AndroidFacebookManager.iSendRequest(null, "Come", "Play");
        answer(Activity.RESULT_CANCELED, null);
        AndroidFacebookManager.iSendRequest("9", "Come", "Play");
        answer(Activity.RESULT_OK, ERROR);

        assertEquals(Arrays.asList("FacebookManagerSendRequestComplete(true)", "FacebookManagerSendRequestComplete(true)",
                "FacebookManagerSendRequestComplete(false)"), EngineJournal.lines());
    }

    @Test
    public void notLoggedInDetailAndRequestCallsDoNothing()
    {
        AndroidFacebookManager.iPopulateUserDetails();
        AndroidFacebookManager.iPopulateFriendDetails();
        AndroidFacebookManager.iSendRequest("9", "Come", "Play");
        GameHost.idleUi();

        assertEquals(Collections.emptyList(), EngineJournal.lines());
        // Logged out, none of the calls reports back or starts a screen.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
