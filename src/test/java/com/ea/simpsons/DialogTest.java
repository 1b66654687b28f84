/*
 * Drives the engine's dialog calls on ScorpioJavaUtils. It checks what the shown AlertDialog
 * holds, which button index reaches the engine through EngineJournal, and how dialogType follows
 * the dialog that is up. Button results reach the engine on the GL thread, so press() runs the UI
 * queue and then waits for that thread before the journal is read. Network and mobile-data dialogs
 * are checked against a connectivity state set by hand, and neither replaces a dialog that is
 * already showing.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;

import com.ea.simpsons.stubs.EngineJournal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DialogTest
{
    @Before
    public void launch()
    {
        GameHost.launch();
        // Closes any dialog left from launch so that dialogType starts at 0.
        ScorpioJavaUtils.hideDialog();
        EngineJournal.clear();
    }

    private static AlertDialog shown()
    {
        GameHost.idleUi();
        // The show calls post to the UI thread, so the queue is run before the latest dialog is
        // taken.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) throws InterruptedException
    {
        dialog.getButton(button).performClick();
        GameHost.idleUi();
        // The pressed button reaches the engine from the GL thread; waiting for it lets the
        // journal hold the call.
        GameHost.waitForGlThread();
    }

    @Test
    public void dialogsShowTheirTextsAndReportThePressedButtonOnTheGlThread() throws Exception
    {
        // The title and button arguments are resolved to "Not enough storage" and "OK", while the
        // message is shown as given.
        ScorpioJavaUtils.showDialog("no_storage_title", "Town saved.", "ok");
        AlertDialog dialog = shown();
        assertEquals("Not enough storage", shadowOf(dialog).getTitle().toString());
        assertEquals("Town saved.", shadowOf(dialog).getMessage().toString());
        // A one-button dialog puts its only button in the negative slot.
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(ScorpioJavaUtils.ONE_BUTTON_DIALOG, ScorpioJavaUtils.dialogType);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Pressing it closes the dialog and dialogType returns to 0.
        assertEquals(0, ScorpioJavaUtils.dialogType);

        ScorpioJavaUtils.showDialogTwoButton("Title", "Body", "quit", "ok");
        dialog = shown();
        // "quit" is resolved to "Quit" for the negative button.
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(ScorpioJavaUtils.TWO_BUTTON_DIALOG, ScorpioJavaUtils.dialogType);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        ScorpioJavaUtils.showDialogTwoButtonCancelable("Title", "Body", "No", "Yes");
        press(shown(), DialogInterface.BUTTON_NEGATIVE);

        ScorpioJavaUtils.showDialogThreeButtonCancelable("Title", "Body", "No", "Yes", "Later");
        press(shown(), DialogInterface.BUTTON_NEUTRAL);

        // Negative reports 0, positive 1 and neutral 2, so the four presses above give 0, 1, 0, 2.
        assertEquals(Arrays.asList("alertButtonPressed(0)", "alertButtonPressed(1)", "alertButtonPressed(0)", "alertButtonPressed(2)"),
                EngineJournal.lines());
        assertEquals(0, ScorpioJavaUtils.dialogType);
    }

    @Test
    public void backOnCancelableDialogsReportsCancelAndHideDialogDismisses()
    {
        ScorpioJavaUtils.showDialogTwoButtonCancelable("Title", "Body", "No", "Yes");
        // Back on a cancelable dialog reports 0, the same as the negative button.
        shown().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ScorpioJavaUtils.showDialogThreeButtonCancelable("Title", "Body", "No", "Yes", "Later");
        shown().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("alertButtonPressed(0)", "alertButtonPressed(0)"), EngineJournal.lines());

        // A no-button dialog closes only through hideDialog.
        ScorpioJavaUtils.showDialogNoButton("Title", "Loading");
        AlertDialog dialog = shown();
        assertEquals(ScorpioJavaUtils.NO_BUTTON_DIALOG, ScorpioJavaUtils.dialogType);
        ScorpioJavaUtils.hideDialog();
        assertFalse(dialog.isShowing());
        assertEquals(0, ScorpioJavaUtils.dialogType);
    }

    private static void setConnected(boolean connected)
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Wi-Fi takes the requested state and mobile stays down, so only the connected argument
        // decides connectivity.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, connected, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void networkRetryClosesOnlyOnceConnectedAndSettingsOpensWifi()
    {
        setConnected(false);
        ScorpioJavaUtils.showNetworkUnavailableError("Title", "No network", "Settings", "Retry");
        AlertDialog dialog = shown();
        // Retry while offline leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        setConnected(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, ScorpioJavaUtils.dialogType);

        ScorpioJavaUtils.showNetworkUnavailableError("Title", "No network", "Settings", "Retry");
        // The negative button opens the Wi-Fi settings screen.
        shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.idleUi();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void mobileDataAllowReachesTheEngineAndNeitherReplacesADialogUp()
    {
        // A busy dialog is up; the next two calls must neither replace it nor reach the engine.
        ScorpioJavaUtils.showDialogNoButton("Title", "Busy");
        AlertDialog busy = shown();
        ScorpioJavaUtils.showMobileDataError("Title", "Use mobile data?", "No", "Allow", "Settings");
        ScorpioJavaUtils.showNetworkUnavailableError("Title", "No network", "Settings", "Retry");
        assertSame(busy, shown());
        assertEquals(Collections.emptyList(), EngineJournal.lines());

        ScorpioJavaUtils.hideDialog();
        ScorpioJavaUtils.showMobileDataError("Title", "Use mobile data?", "No", "Allow", "Settings");
        AlertDialog dialog = shown();
        // Allow closes the dialog and calls JNIAllowMobileDataDownload on the engine.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("JNIAllowMobileDataDownload()"), EngineJournal.lines());
    }
}
