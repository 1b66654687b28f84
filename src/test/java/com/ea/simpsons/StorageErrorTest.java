/*
 * Drives the splash launcher's storage checks. Each storage error code shows a dialog with a fixed
 * title and message, and storage states from Environment map onto those dialogs. The
 * removed-storage dialog either goes on to SimpsonsActivity or quits. assertShown reads the latest
 * alert dialog, so each check must directly follow the call that showed it. setStorageState is
 * called before startLauncher because the check runs during launcher setup.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.ea.game.simpsons4_na.R;
import com.solrorex.android.app.BGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StorageErrorTest
{
    private final Context app = RuntimeEnvironment.getApplication();

    private SimpsonsSplashScreen startLauncher()
    {
        // setup() runs create, start and resume, and any storage dialog appears during these.
        return Robolectric.buildActivity(SimpsonsSplashScreen.class).setup().get();
    }

    private void assertShown(int title, int message)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void eachCodeShowsItsTitleAndMessage()
    {
        SimpsonsSplashScreen splash = startLauncher();

        // Each row holds a code, a title and a message. Codes 4, 8 and 16 share the invalid-media
        // title, while 1 and 3 share the no-storage title with different messages.
        int[][] cases = {
            { 1, R.string.no_storage_title, R.string.no_storage_run },
            { 4, R.string.no_storage_invalid_media_title, R.string.no_storage_media_invalid },
            { 8, R.string.no_storage_invalid_media_title, R.string.no_storage_media_readonly },
            { 16, R.string.no_storage_invalid_media_title, R.string.no_storage_removed },
            { 3, R.string.no_storage_title, R.string.no_storage_install },
        };
        for (int[] c : cases)
        {
            ScorpioJavaUtils.displayStorageError(splash, c[0]);
            assertShown(c[1], c[2]);
            // Only code 16, removed storage, shows a visible retry button and sets dialogType to
            // TWO_BUTTON_DIALOG; every other code gives a one-button dialog.
            boolean retry = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE;
            assertEquals(c[0] == 16, retry);
            assertEquals(c[0] == 16 ? ScorpioJavaUtils.TWO_BUTTON_DIALOG : ScorpioJavaUtils.ONE_BUTTON_DIALOG, ScorpioJavaUtils.dialogType);
        }
    }

    @Test
    public void storageCheckReportsWhatIsWrong()
    {
        GameHost.setStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        startLauncher();
        assertShown(R.string.no_storage_invalid_media_title, R.string.no_storage_media_readonly);

        GameHost.setStorageState(Environment.MEDIA_UNMOUNTABLE);
        SimpsonsSplashScreen splash = startLauncher();
        assertShown(R.string.no_storage_invalid_media_title, R.string.no_storage_media_invalid);

        GameHost.setStorageState(Environment.MEDIA_MOUNTED);
        // A required size of Long.MAX_VALUE exceeds the free space here, so doCopySetup reports
        // STORAGE_NOT_ENOUGH_SPACE even with mounted media.
        app.getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE).edit().putLong("REQUIRED_STORAGE", Long.MAX_VALUE).commit();
        assertEquals(SimpsonsActivity.STORAGE_NOT_ENOUGH_SPACE, SimpsonsActivity.doCopySetup(splash));
    }

    @Test
    public void removedStorageRetriesOnOkAndGoesOnToTheGame()
    {
        GameHost.setStorageState(Environment.MEDIA_MOUNTED);
        // A saved STORAGE path that does not exist counts as removed storage even though the media
        // state is mounted, and no activity starts until the user answers.
        app.getSharedPreferences(SimpsonsSplashScreen.class.getName(), Context.MODE_PRIVATE).edit().putString("STORAGE", "/storage/gone").commit();
        SimpsonsSplashScreen splash = startLauncher();
        assertShown(R.string.no_storage_invalid_media_title, R.string.no_storage_removed);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // After OK, the launcher starts SimpsonsActivity and finishes itself.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idleUi();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SimpsonsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void quitFinishesTheLauncher()
    {
        GameHost.setStorageState(Environment.MEDIA_REMOVED);
        SimpsonsSplashScreen splash = startLauncher();
        assertShown(R.string.no_storage_invalid_media_title, R.string.no_storage_removed);
        assertFalse(splash.isFinishing());

        // Quit finishes the launcher and resets dialogType to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.idleUi();

        assertTrue(splash.isFinishing());
        assertEquals(0, ScorpioJavaUtils.dialogType);
    }
}
