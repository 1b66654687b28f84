/*
 * Checks that ScorpioFiksu forwards each call to the FiksuTrackingManager, observed through its
 * log tag, and initialises it on first use when the manifest does not mark a debug build. Once
 * DebugEnabled is true, it makes no calls at all. Because that setting is cached in statics, the
 * test clears the caches after changing the package meta-data, and again in finally so the next
 * test reads the manifest afresh.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ea.game.simpsons4_na.SimpsonsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ScorpioFiksuTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> fiksuCalls()
    {
        return ShadowLog.getLogsForTag("FiksuTrackingManager").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** Forgets the settings read so far, so that the manifest's meta-data is read again. */
    private static void forgetManifestSettings() throws Exception
    {
        // Both caches must be cleared. mbIsDebugBuild is a static reference-typed field, and
        // nulling it makes the next check read the settings again.
        SimpsonsApplication.manifestSettings = null;
        Field debugBuild = ScorpioJavaUtils.class.getDeclaredField("mbIsDebugBuild");
        debugBuild.setAccessible(true);
        debugBuild.set(null, null);
    }

    @Test
    public void fiksuIsCalledOnlyOutsideDebugBuilds() throws Exception
    {
        // No initialize call is made beforehand, yet initialize is logged ahead of the uploads, so
        // the first upload initialises on its own.
        ScorpioFiksu.uploadPurchaseEvent(app, 1.99, "USD");
        ScorpioFiksu.uploadRegistrationEvent(app);
        assertEquals(Arrays.asList("initialize", "uploadPurchaseEvent 1.99 USD", "uploadRegistrationEvent"), fiksuCalls());

        // The package's meta-data is the manifest's again in the next test; the settings read from it are kept in statics.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("DebugEnabled", "true");
        forgetManifestSettings();
        try
        {
            // The log is cleared so that only calls made while debug is on are counted; none of
            // the four, initialize included, may reach the tracker.
            ShadowLog.clear();
            ScorpioFiksu.initialize(app);
            ScorpioFiksu.c2dMessageReceived(app);
            ScorpioFiksu.uploadPurchaseEvent(app, 1.99, "USD");
            ScorpioFiksu.uploadRegistrationEvent(app);
            assertTrue(fiksuCalls().isEmpty());
        }
        finally
        {
            forgetManifestSettings();
        }
    }
}
