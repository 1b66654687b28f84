package com.ea.simpsons;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ea.simpsons.stubs.EngineJournal;
import com.solrorex.android.app.BGActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a launch: a device with mounted external storage and the Play Store, the
 * launcher started, and the game screen it opens.
 */
public final class GameHost
{
    private GameHost() { }

    public static ActivityController<SimpsonsActivity> launch()
    {
        EngineJournal.clear();
        setStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
        ActivityController<SimpsonsSplashScreen> splash = Robolectric.buildActivity(SimpsonsSplashScreen.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the launcher opens the game screen", next);
        ActivityController<SimpsonsActivity> game = Robolectric.buildActivity(SimpsonsActivity.class, next).setup();
        splash.destroy();
        idleUi();
        return game;
    }

    /** Sets the state of the app's external storage as the device reports it. */
    public static void setStorageState(String state)
    {
        ShadowEnvironment.setExternalStorageState(state);
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), state);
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

    /** The first view of the given type in the tree under root, or null. */
    public static <T extends View> T find(View root, Class<T> type)
    {
        if (type.isInstance(root))
        {
            return type.cast(root);
        }
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs what is posted to the UI thread. */
    public static void idleUi()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
