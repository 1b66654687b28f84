package com.ea.simpsons;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ea.simpsons.stubs.EngineJournal;
import com.solrorex.android.app.BGActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a launch: a device with mounted external storage, the launcher started, and
 * the game screen it opens.
 */
public final class GameHost
{
    private GameHost() { }

    public static ActivityController<SimpsonsActivity> launch()
    {
        EngineJournal.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        ActivityController<SimpsonsSplashScreen> splash = Robolectric.buildActivity(SimpsonsSplashScreen.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the launcher opens the game screen", next);
        ActivityController<SimpsonsActivity> game = Robolectric.buildActivity(SimpsonsActivity.class, next).setup();
        splash.destroy();
        idleUi();
        return game;
    }

    /** Waits until the game view's GL thread has run everything queued so far. */
    public static void waitForGlThread() throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch(1);
        BGActivity.glView.queueEvent(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS))
        {
            throw new AssertionError("GL thread did not run");
        }
    }

    /** Runs what is posted to the UI thread. */
    public static void idleUi()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
