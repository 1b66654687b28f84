/*
 * Checks three device services the engine drives. Audio focus goes through ScorpioJavaUtils, the
 * keep-screen-on window flag through ScorpioJNI.SetSleepEnabled, and telemetry events through
 * ScorpioJNI while Nimble tracking is on. Each test launches the game with GameHost and runs
 * posted UI work with idleUi before reading window state.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.WindowManager;

import com.ea.nimble.tracking.Tracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest
{
    @Test
    public void audioFocusIsTakenWhenFreeAndOtherMusicSeenAfterALoss()
    {
        SimpsonsActivity game = GameHost.launch().get();
        assertFalse(ScorpioJavaUtils.isOtherMusicPlaying());
        // No other app holds focus at launch, so the request succeeds.
        assertTrue(ScorpioJavaUtils.getAudioFocus());

        // The listener the game gave with its last focus request, called here by hand.
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // After a loss, other music counts as playing until focus is gained again.
        assertTrue("just lost: another app plays", ScorpioJavaUtils.isOtherMusicPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(ScorpioJavaUtils.isOtherMusicPlaying());
    }

    @Test
    public void sleepSettingTogglesKeepScreenOnUnlessPaused()
    {
        ActivityController<SimpsonsActivity> controller = GameHost.launch();
        SimpsonsActivity game = controller.get();
        ScorpioJNI.SetSleepEnabled(false);
        // The flag change is posted to the UI thread, so it is run before the window is read.
        GameHost.idleUi();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ScorpioJNI.SetSleepEnabled(true);
        GameHost.idleUi();
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Once paused, turning sleep off no longer sets keep-screen-on.
        controller.pause();
        ScorpioJNI.SetSleepEnabled(false);
        GameHost.idleUi();
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void telemetryEventsAreLoggedWithTheKeysGivenWhileTrackingIsOn()
    {
        GameHost.launch();
        // Clears the launch's logs so that only the events sent here are counted.
        ShadowLog.clear();
        ScorpioJNI.sendSynergyTelemetryEvent(7, 1, "gold", 2, null, 3, "level", "extra");
        ScorpioJNI.setNimbleTrackingEnabled(false);
        assertFalse(Tracking.getComponent().getEnable());
        // Sent while tracking is off, so it is not logged; only the first event appears.
        ScorpioJNI.sendSynergyTelemetryEvent(8, 1, "ignored", 0, null, 0, null, null);
        ScorpioJNI.setNimbleTrackingEnabled(true);

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Tracking");
        assertEquals(1, events.size());
        // The second pair, type 2 with a null value, is left out, and the last value is logged
        // under key 04.
        assertEquals("SYNERGYTRACKING::CUSTOM {eventType=7, keyType01=1, keyType03=3, keyType04=15, keyValue01=gold, keyValue03=level, keyValue04=extra}",
                events.get(0).msg);
    }
}
