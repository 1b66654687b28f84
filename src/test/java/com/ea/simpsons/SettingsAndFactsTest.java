/*
 * Launches the game before each test and checks that ScorpioJavaUtils and ScorpioJNI read back
 * what they store and report device facts from the platform sources behind them. The tests cover
 * preference round trips, default audio levels, the required-space restart flag and storage paths,
 * id digests and device values, locale-sensitive string and date formatting, and the rules for
 * overriding the synergy id.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ea.nimble.SynergyIdManager;
import com.solrorex.android.app.BGActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndFactsTest
{
    private SimpsonsActivity game;

    @Before
    public void launch()
    {
        game = GameHost.launch().get();
    }

    @Test
    public void settingsAreReadBackByTheirGetters()
    {
        ScorpioJavaUtils.setSharedPreference("town", "Shelbyville");
        assertEquals("Shelbyville", ScorpioJavaUtils.getSharedPreference("town"));
        ScorpioJavaUtils.removeSharedPreference("town");
        // A removed key reads back as an empty string, not null.
        assertEquals("", ScorpioJavaUtils.getSharedPreference("town"));

        // Each level also sets its on/off flag: 0.5 turns music on with its slider at 0.5, while 0
        // turns effects off with their slider at 0.
        ScorpioJavaUtils.setAppDefaultLevels(0.5f, 0f);
        assertTrue(ScorpioJavaUtils.getBooleanPreference("play_music"));
        assertEquals(0.5f, ScorpioJavaUtils.getFloatPreference("slider_music"), 0f);
        assertFalse(ScorpioJavaUtils.getBooleanPreference("play_sfx"));
        assertEquals(0f, ScorpioJavaUtils.getFloatPreference("slider_sfx"), 0f);

        ScorpioJavaUtils.setUsageSharing(false);
        assertFalse(ScorpioJavaUtils.getUsageSharing());
        ScorpioJavaUtils.setQuestCompleteTimesShown(3);
        assertEquals(3, ScorpioJavaUtils.getIntPreference("quest_complete_shown"));
        ScorpioJavaUtils.setPromptDonutRush(true);
        assertTrue(ScorpioJavaUtils.getPromptDonutRush());
        ScorpioJavaUtils.setDidRequestPostNotifications(true);
        assertTrue(ScorpioJavaUtils.getDidRequestPostNotifications());

        // The return value says whether the language differs from the stored one. The nanoTime
        // suffix makes the first value new, and repeating "de" right after storing it returns
        // false.
        assertTrue(ScorpioJavaUtils.setHasLanguageChanged("fr-" + System.nanoTime()));
        ScorpioJavaUtils.setHasLanguageChanged("de");
        assertFalse(ScorpioJavaUtils.setHasLanguageChanged("de"));

        // A non-zero requirement raises mbForceRestart and saves the size under REQUIRED_STORAGE
        // in the preferences named after BGActivity; setting 0 lowers the flag but leaves the
        // saved 4096 in place.
        ScorpioJavaUtils.setRequiredDiskSpace(4096);
        assertTrue(SimpsonsActivity.mbForceRestart);
        ScorpioJavaUtils.setRequiredDiskSpace(0);
        assertFalse(SimpsonsActivity.mbForceRestart);
        assertEquals(4096, game.getSharedPreferences(BGActivity.class.getName(), Context.MODE_PRIVATE).getLong("REQUIRED_STORAGE", 0));

        // Storage index 0 maps to the app's primary external files directory.
        ScorpioJavaUtils.setStorageIndex(game, 0);
        assertEquals(0, ScorpioJavaUtils.getAndSaveStorageIndex(game));
        assertEquals(game.getExternalFilesDir(null).getAbsolutePath(), ScorpioJavaUtils.getExternalStoragePath());
    }

    @Test
    public void deviceAndIdentityFactsComeFromTheirSources() throws Exception
    {
        String androidId = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(androidId, ScorpioJavaUtils.getDeviceID());
        // The unique id is the SHA-256 digest of the Android id, in the same upper-case hex form
        // as the standard digest of abc checked below; an empty input or an unknown algorithm name
        // yields null rather than an exception.
        assertEquals(ScorpioJavaUtils.getDigest(androidId, "SHA-256"), ScorpioJavaUtils.getUniqueDeviceID());
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", ScorpioJavaUtils.getDigest("abc", "SHA-256"));
        assertNull(ScorpioJavaUtils.getDigest("", "SHA-256"));
        assertNull(ScorpioJavaUtils.getDigest("abc", "NO-SUCH-HASH"));

        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ca");
        assertEquals("ca", ScorpioJavaUtils.getTelephonyCountryCode());
        assertEquals(game.getResources().getDisplayMetrics().densityDpi, ScorpioJavaUtils.getDeviceDPIThreshold());
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The reported level is the music stream volume divided by its maximum; with a maximum of
        // 15, a volume of 3 gives 0.2.
        assertEquals(3f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), ScorpioJNI.getSystemAudioLevel(), 0.0001f);

        assertFalse(ScorpioJavaUtils.isDebugBuild());
        assertFalse(ScorpioJavaUtils.isDebugReady());
        assertFalse(ScorpioJavaUtils.saveLogToDisk());
        assertEquals("com.ea.game.simpsons4_na", ScorpioJNI.getPackageName());
        assertEquals("com.ea.game.simpsons4_na", ScorpioJNI.getEnvironmentBundleId());
        assertEquals(game.getString(com.ea.game.simpsons4_na.R.string.app_name), ScorpioJNI.getSynergyAppName());
        assertEquals("00000000-0000-0000-0000-000000000000", ScorpioJNI.getCurrentAdvertisingId());
        assertTrue(ScorpioJNI.getLimitAdTracking());
        assertEquals("", ScorpioJNI.getFacebookAttributionId());
        assertEquals(ScorpioJNI.getCurrentEADeviceId(), ScorpioJNI.getCurrentEADeviceId());
        assertFalse(ScorpioJNI.getIsNimbleSynergyDataAvailable());
        assertEquals(ScorpioJNI.GetStartTime(), ScorpioJNI.GetStartTime());
        assertTrue(ScorpioJNI.GetUptime() >= 0);

        game.getPackageManager().getPackageInfo(game.getPackageName(), 0);
        // 86400000 ms is exactly one day after the epoch, and the install time comes back as
        // year-month-day-hours:minutes:seconds.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).firstInstallTime = 86400000L;
        assertEquals("1970-01-02-00:00:00", ScorpioJavaUtils.getDateClientWasInstalled());

        // With this device model set, disableDisplayThrottle leaves mbDisplayThrottle on after
        // enableDisplayThrottle.
        ShadowBuild.setModel("Kindle Fire");
        ScorpioJavaUtils.enableDisplayThrottle();
        ScorpioJavaUtils.disableDisplayThrottle();
        assertTrue("a first Kindle keeps its throttle", ScorpioJavaUtils.mbDisplayThrottle);
        // Upper-casing follows the given language: in Turkish the dotted i becomes the dotted
        // capital İ rather than a plain I. make_title on "x" comes back empty.
        assertEquals("İSTANBUL", ScorpioJavaUtils.modifyStringForLocale("make_upper", "tr", "istanbul"));
        assertEquals("", ScorpioJavaUtils.modifyStringForLocale("make_title", "en", "x"));
    }

    @Test
    public void synergyOverrideLogsInAValidIdAndOutOtherwise()
    {
        // An empty or blank override clears any override, so the current id falls back to the
        // anonymous one; a non-blank override replaces it, and a later override replaces an
        // earlier one.
        String anonymous = SynergyIdManager.getComponent().getAnonymousSynergyId();
        ScorpioJNI.updateNimbleSynergyUIDOverride("");
        assertEquals(anonymous, ScorpioJNI.getCurrentSynergyId());
        assertEquals("", ScorpioJNI.getOverrideSynergyId());

        ScorpioJNI.updateNimbleSynergyUIDOverride("1001");
        assertEquals("1001", ScorpioJNI.getOverrideSynergyId());
        ScorpioJNI.updateNimbleSynergyUIDOverride("1002");
        assertEquals("1002", ScorpioJNI.getCurrentSynergyId());

        ScorpioJNI.updateNimbleSynergyUIDOverride("   ");
        assertEquals(anonymous, ScorpioJNI.getCurrentSynergyId());
    }

    @Test
    public void gmtDatesParseAndFormatInTheGivenLocale()
    {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to GMT so that the formatted hour matches the input's hour. It
        // is restored in finally because the default is shared by the whole JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try
        {
            assertEquals("14:30", ScorpioJavaUtils.getLocalTime("de", "2024-03-05-14:30:00"));
            assertEquals("5 mars", ScorpioJavaUtils.getLocalDate("fr", "2024-03-05-14:30:00"));
            assertTrue(ScorpioJavaUtils.getLocalDateTime("en", "2024-03-05-14:30:00").startsWith("March 5, 2024"));
            // Text that does not parse formats as an empty string, while null formats the current
            // time.
            assertEquals("", ScorpioJavaUtils.getLocalDate("en", "yesterday"));
            assertEquals(ScorpioJavaUtils.getLocalTime("de", null), new java.text.SimpleDateFormat("HH:mm", Locale.GERMAN).format(new java.util.Date()));
            assertTrue(ScorpioJavaUtils.getGMTTime().length() > 0);
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
    }
}
