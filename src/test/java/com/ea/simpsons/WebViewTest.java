/*
 * Tests the game's web view dialogs and outbound links under Robolectric: which URL, POST body or
 * HTML each display form loads, the one-time local error page, links that leave the view and links
 * that no app can open. Every display call is followed by idleUi before the dialog is inspected.
 * shownWebView asserts the dialog and its button label and returns its WebView, and nextStarted
 * pops the next intent the application started.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Button;

import com.ea.game.simpsons4_na.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
    @Before
    public void launch()
    {
        GameHost.launch();
        // Intents started during launch are dropped so that nextStarted sees only the ones the
        // test causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static WebView shownWebView(Dialog dialog, String buttonText)
    {
        assertTrue(dialog.isShowing());
        // The label is the text passed as the button argument, so it also shows which call built
        // the dialog.
        assertEquals(buttonText, ((Button) dialog.findViewById(R.id.dialog_button)).getText().toString());
        return GameHost.find(dialog.getWindow().getDecorView(), WebView.class);
    }

    private static Intent nextStarted()
    {
        // Removes the intent from Robolectric's queue: each call gives the next one, and null once
        // none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void uriPostAndSourceFormsLoadWhatTheyAreGiven()
    {
        ScorpioJavaUtils.nativeDisplayWebviewURI("https://example.com/news", "Close");
        GameHost.idleUi();
        assertEquals("https://example.com/news", shadowOf(shownWebView(ScorpioJavaUtils.webViewDialog, "Close")).getLastLoadedUrl());

        ScorpioJavaUtils.displayPostWebviewURI("https://example.com/form", "Done", "user=1");
        GameHost.idleUi();
        WebView posted = shownWebView(ScorpioJavaUtils.webViewDialog, "Done");
        PostingWebViewShadow request = Shadow.extract(posted);
        assertEquals("https://example.com/form", request.postedUrl);
        // The body is held Base64-encoded, so it is decoded before the compare.
        assertEquals("user=1", new String(Base64.decode(request.postedData, Base64.DEFAULT)));

        ScorpioJavaUtils.nativeDisplayWebviewSrc("<p>Hello</p>", "Back", "en");
        GameHost.idleUi();
        // The source forms are found as the latest dialog rather than through webViewDialog.
        WebView source = shownWebView(ShadowDialog.getLatestDialog(), "Back");
        assertEquals("<p>Hello</p>", shadowOf(source).getLastLoadDataWithBaseURL().data);

        // A resource name that resolves to nothing loads the text Resource not found.
        ScorpioJavaUtils.displayWebviewSrc("raw/no_such_page", "Back", "fr");
        GameHost.idleUi();
        assertEquals("Resource not found", shadowOf(shownWebView(ShadowDialog.getLatestDialog(), "Back")).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void localFileLoadsAndAFailedLoadShowsTheLocalErrorPageOnce() throws Exception
    {
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline.html");
        Files.write(page.toPath(), "<p>Offline</p>".getBytes());
        ScorpioJavaUtils.SetLocalErrorRedirect(page.getAbsolutePath());
        ScorpioJavaUtils.displayWebviewURI("https://example.com/news", "Close");
        GameHost.idleUi();
        Dialog first = ScorpioJavaUtils.webViewDialog;
        WebView view = shownWebView(first, "Close");

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The failed load dismisses the first dialog, and a
        // new one loads the local page.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "https://example.com/news");
        GameHost.idleUi();
        assertFalse(first.isShowing());
        WebView local = shownWebView(ScorpioJavaUtils.webViewDialog, "Close");
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(local).getLastLoadedUrl());

        Dialog second = ScorpioJavaUtils.webViewDialog;
        // A second error, now on the local page, does not redirect again, so the same dialog stays
        // showing.
        shadowOf(local).getWebViewClient().onReceivedError(local, -2, "offline", "file://x");
        GameHost.idleUi();
        assertTrue("the redirect is used once", second.isShowing());

        // Asserted with no idle, so closeWebView dismisses the dialog and nulls webViewDialog at
        // once.
        ScorpioJavaUtils.closeWebView();
        assertFalse(second.isShowing());
        assertNull(ScorpioJavaUtils.webViewDialog);
    }

    @Test
    public void aLinkInsideOpensOutsideAndClosesTheView()
    {
        ScorpioJavaUtils.displayWebviewURI("https://example.com/news", "Close");
        GameHost.idleUi();
        Dialog dialog = ScorpioJavaUtils.webViewDialog;
        WebView view = shownWebView(dialog, "Close");
        // true means the view handled the link itself: it starts an intent carrying that URL and
        // dismisses its dialog.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/store"));
        assertFalse(dialog.isShowing());
        assertEquals("https://example.com/store", nextStarted().getDataString());
    }

    @Test
    public void aLinkNoAppOpensIsDroppedAndTheViewStillCloses()
    {
        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent that no registered activity resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Both calls must return without throwing for the test to continue; the second one uses an
        // http link.
        ScorpioJNI.triggerWebView("unknown-scheme://forum");
        ScorpioJNI.triggerWebView("http://www.namcogames.com");

        ScorpioJavaUtils.displayWebviewURI("https://example.com/news", "Close");
        GameHost.idleUi();
        Dialog uriDialog = ScorpioJavaUtils.webViewDialog;
        WebView view = shownWebView(uriDialog, "Close");
        // Each display form drops the unopenable link, yet still returns true and dismisses its
        // dialog.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "unknown-scheme://a"));
        assertFalse(uriDialog.isShowing());

        ScorpioJavaUtils.displayPostWebviewURI("https://example.com/form", "Done", "user=1");
        GameHost.idleUi();
        Dialog postDialog = ScorpioJavaUtils.webViewDialog;
        view = shownWebView(postDialog, "Done");
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "unknown-scheme://b"));
        assertFalse(postDialog.isShowing());

        ScorpioJavaUtils.nativeDisplayWebviewSrc("<a href='x'>x</a>", "Back", "en");
        GameHost.idleUi();
        Dialog srcDialog = ShadowDialog.getLatestDialog();
        view = shownWebView(srcDialog, "Back");
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "unknown-scheme://c"));
        assertFalse(srcDialog.isShowing());
        // None of the links above was recorded as a started activity.
        assertNull(nextStarted());
    }

    @Test
    public void linksOutStartTheViewIntent()
    {
        ScorpioJavaUtils.triggerBrowserWithURL("example.com/help");
        assertEquals("http://example.com/help", nextStarted().getDataString());
        ScorpioJNI.triggerWebView("https://example.com/forum");
        assertEquals("https://example.com/forum", nextStarted().getDataString());
        // With null, the intent opens the market details page for com.ea.game.simpsons4_na.
        ScorpioJNI.goToStore(null);
        GameHost.idleUi();
        assertEquals("market://details?id=com.ea.game.simpsons4_na", nextStarted().getDataString());
        // Given a URL, the intent opens exactly that URL with ACTION_VIEW.
        ScorpioJNI.goToEaStore("market://details?id=other.game");
        GameHost.idleUi();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=other.game", store.getDataString());
    }
}
