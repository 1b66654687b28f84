/*
 * Checks crash reporting on a launched game screen. AppCenterJava.Initialize clears old .clog
 * files from the crash-log folder, opens a new session log, starts AppCenter and asks the engine
 * once for its native crash listener. CrashlyticsJava passes calls to the log only once it is
 * initialized. Each test starts from launch(). initialize() captures what Initialize prints and
 * checks the journal, so tests call it before they read session logs. Manifest meta-data and the
 * usage-sharing preference decide which reporters start.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ea.game.simpsons4_na.SimpsonsApplication;
import com.ea.simpsons.stubs.EngineJournal;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest
{
    /**
     * The game screen from launch(); its files dir and package manager are used by the helpers.
     */
    private SimpsonsActivity game;
    /**
     * The crash-log folder under the app's files dir. Initialize gets its path with a trailing
     * slash, and every test reads .clog files from here.
     */
    private File folder;

    @Before
    public void launch()
    {
        // The host's part: Android's runtime always has a default handler, which AppCenter's crash
        // handler hands uncaught exceptions on to; with none it would end the JVM.
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
        {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        game = GameHost.launch().get();
        folder = new File(game.getFilesDir(), "crashlogs");
        // Created here so that oldLog can write into it before Initialize runs.
        folder.mkdirs();
        // Emptied so that the journal holds only the test's own calls; initialize() counts
        // setupNativeCrashesListener in it.
        EngineJournal.clear();
    }

    /** The engine's AppCenterJava.Initialize on the crash-log folder; returns what it printed. */
    private String initialize(boolean started)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // An autoflushing stream into a buffer catches everything Initialize prints. The finally
        // block puts System.out back even when the assertion fails, so later output still reaches
        // the console.
        System.setOut(new PrintStream(printed, true));
        try
        {
            assertEquals(started, AppCenterJava.Initialize(folder.getPath() + "/"));
        }
        finally
        {
            System.setOut(out);
        }
        // Runs what Initialize posted to the UI thread. After that the engine must have had
        // setupNativeCrashesListener exactly once when started, and never when not.
        GameHost.idleUi();
        assertEquals(started ? 1 : 0, EngineJournal.calls("setupNativeCrashesListener").size());
        // Emptied again so a second initialize() in the same test counts from zero.
        EngineJournal.clear();
        return printed.toString();
    }

    private File oldLog(String name, long modified) throws Exception
    {
        File log = new File(folder, name + ".clog");
        Files.write(log.toPath(), (name + "\n").getBytes());
        // The modification time is the age Initialize compares. The first test gives 1,000,000 ms
        // to the oldest log and 2,000,000 ms to the previous one.
        log.setLastModified(modified);
        return log;
    }

    private File sessionLog(File... others)
    {
        // Lists the .clog files other than those given. Exactly one must be left, the session log
        // Initialize created.
        File[] logs = folder.listFiles((dir, name) -> name.endsWith(".clog") && !Arrays.asList(others).contains(new File(dir, name)));
        assertEquals(1, logs.length);
        return logs[0];
    }

    /** The app's meta-data as the package manager gives it, read again into the manifest settings. */
    private void setMetaData(String key, String value)
    {
        // Edits the installed package's meta-data in place, then clears the cached manifest
        // settings so that GetManifestData reads them again.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.putString(key, value);
        SimpsonsApplication.manifestSettings = null;
        SimpsonsApplication.GetManifestData(game);
    }

    @Test
    public void initializeKeepsTheNewestOldLogAndStartsAppCenter() throws Exception
    {
        File oldest = oldLog("2020-01-01-00-00-00", 1_000_000L);
        File previous = oldLog("2021-01-01-00-00-00", 2_000_000L);

        // With the default meta-data the printed line names region na and environment live.
        String printed = initialize(true);

        assertTrue(printed, printed.contains("AppCenter initialize is [ true, true ] for region [ na ] in environment [ live ]"));
        assertTrue(AppCenter.isConfigured());
        // Of the two old logs only the newer one, modified at 2,000,000, is kept.
        assertFalse(oldest.exists());
        assertTrue(previous.exists());
        File session = sessionLog(previous);
        // The session log is named by six numeric fields joined by dashes, like the old logs'
        // names here.
        assertTrue(session.getName(), session.getName().matches("\\d{4}(-\\d\\d){5}\\.clog"));

        AppCenterJava.Log("first");
        AppCenterJava.Log("second");
        // Each Log call appends its text plus a newline to the session log.
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(session.toPath())));

        // The listener's attachment is the previous run's log, with its name and contents, not the
        // current session's.
        ErrorAttachmentLog attachment = new AppCenterJava().new AppCenterListener().getErrorAttachments(null).iterator().next();
        assertEquals(previous.getName(), attachment.getFileName());
        assertEquals("2021-01-01-00-00-00\n", new String(attachment.getData()));
    }

    @Test
    public void unknownRegionStartsNothingAndUnknownEnvironmentFallsBackToInt() throws Exception
    {
        setMetaData("Region", "eu");
        // There is no app secret for region eu, so Initialize returns false and no crash listener
        // is set.
        String printed = initialize(false);
        assertTrue(printed, printed.contains("Failed to find app secret for region [ eu ] in environment [ live ]"));
        AppCenterJava.Log("dropped");
        // The session log still exists after the failed start, but Log writes nothing to it.
        assertEquals(0, sessionLog().length());

        setMetaData("Region", "row");
        // The environment qa is unknown; the printed line shows int used in its place.
        setMetaData("ServerEnvironment", "qa");
        printed = initialize(true);
        assertTrue(printed, printed.contains("for region [ row ] in environment [ int ]"));
    }

    @Test
    public void usageSharingOffKeepsBothReportersOff()
    {
        // A usage_sharing value of "f" keeps both AppCenter and Crashlytics from starting.
        ScorpioJavaUtils.setSharedPreference("usage_sharing", "f");

        initialize(false);
        CrashlyticsJava.Initialize();

        assertFalse(CrashlyticsJava.initialized);
        AppCenterJava.Log("dropped");
        CrashlyticsJava.LogHandledException(new Exception("dropped"));
        assertEquals(0, sessionLog().length());
        assertTrue(ShadowLog.getLogsForTag("Fabric").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }

    @Test
    public void logPast7MbKeepsOnlyItsLast4096Bytes() throws Exception
    {
        initialize(true);
        File session = sessionLog();
        // 7 MiB of repeating a..z, written as the session log so that the next Log passes the size
        // limit.
        byte[] big = new byte[7 * 1024 * 1024];
        for (int i = 0; i < big.length; i++)
        {
            big[i] = (byte) ('a' + i % 26);
        }
        Files.write(session.toPath(), big);

        AppCenterJava.Log("next");

        byte[] kept = Files.readAllBytes(session.toPath());
        // After one Log the file holds the last 4096 old bytes and then "next\n", 4101 bytes in
        // all.
        assertArrayEquals(Arrays.copyOfRange(big, big.length - 4096, big.length), Arrays.copyOf(kept, 4096));
        assertEquals("next\n", new String(kept, 4096, kept.length - 4096));
    }

    @Test
    public void crashlyticsIsReachedOnlyOnceInitialized()
    {
        // Before Initialize every call is dropped; even CrashTest throws nothing and nothing is
        // logged.
        CrashlyticsJava.Log("early");
        CrashlyticsJava.SetKey("early", 1);
        CrashlyticsJava.SetUserID("early");
        CrashlyticsJava.LogHandledException(new Exception("early"));
        CrashlyticsJava.CrashTest();
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());

        CrashlyticsJava.Initialize();
        // Initialize logs its kits under the Fabric tag.
        assertEquals("Initialized with kits [Crashlytics, CrashlyticsNdk], debuggable false", ShadowLog.getLogsForTag("Fabric").get(0).msg);

        CrashlyticsJava.Log("line");
        CrashlyticsJava.SetKey("s", "v");
        CrashlyticsJava.SetKey("i", 2);
        CrashlyticsJava.SetKey("f", 1.5f);
        CrashlyticsJava.SetKey("b", true);
        CrashlyticsJava.SetUserID("id");
        CrashlyticsJava.SetUserMail("mail");
        CrashlyticsJava.SetUserName("name");
        Exception handled = new Exception("handled");
        CrashlyticsJava.LogHandledException(handled);

        ShadowLog.LogItem report = ShadowLog.getLogsForTag("Crashlytics").get(0);
        assertSame(handled, report.throwable);
        // The report gathers the user id, mail and name, the keys sorted by name and the log
        // lines, with the thrown exception attached.
        assertEquals("Handled exception; user id, mail, name; keys {b=true, f=1.5, i=2, s=v}; log [line]", report.msg);
        // Once initialized, CrashTest throws a RuntimeException.
        assertThrows(RuntimeException.class, CrashlyticsJava::CrashTest);
    }
}
