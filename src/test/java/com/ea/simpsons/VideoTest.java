/*
 * Exercises full-screen video playback under Robolectric and checks the engine calls recorded in
 * EngineJournal. Each test starts with launch, which writes a small intro.mp4 and keeps the newest
 * MediaPlayer in player. play then shows the video and fires the fake surface's created callbacks
 * by hand. The tests cover touch blocking, skipping, suspend and resume, stopping with and without
 * keeping the stored video, resumption after a relaunch, a missing file and a file the player
 * can't open.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ea.simpsons.stubs.EngineJournal;
import com.solrorex.android.app.BGActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoTest
{
    /**
     * The activity of the current launch; it is reassigned after the relaunch so that views are
     * looked up in the new window.
     */
    private SimpsonsActivity game;
    private String video;
    /**
     * The newest MediaPlayer, set by the create listener, so after a second play it holds the
     * second video's player.
     */
    private MediaPlayer player;

    @Before
    public void launch() throws Exception
    {
        game = GameHost.launch().get();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "intro.mp4");
        // Four bytes are enough for the file to exist; the player's view of it comes from the
        // media info provider, not from these bytes.
        Files.write(file.toPath(), new byte[] { 0, 0, 0, 24 });
        video = file.getAbsolutePath();
        // Every source gets a duration of 5000 ms and no preparation delay; the open-failure test
        // swaps in a provider that gives null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // Emptied so that each test's exact-list assertions see only the calls that the test
        // itself causes.
        EngineJournal.clear();
    }

    /** Plays the video as the device would: the surface is created once the view is shown. */
    private VideoPlayerSurface play(int flags)
    {
        ScorpioJavaUtils.displayVideo(video, flags);
        // Runs the queued UI work so that the VideoPlayerSurface is in the decor view before find
        // looks for it.
        GameHost.idleUi();
        VideoPlayerSurface surface = GameHost.find(game.getWindow().getDecorView(), VideoPlayerSurface.class);
        SurfaceHolder holder = surface.getHolder();
        // The fake holder never calls its callbacks, so each registered one gets surfaceCreated
        // here, as a device would once the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
        {
            callback.surfaceCreated(holder);
        }
        GameHost.idleUi();
        return surface;
    }

    private static MotionEvent touch(int action)
    {
        // The down time and event time are both now, at (10, 10), with no meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    /** Touches the game view and tells whether the touch reached the engine. */
    private static boolean touchReachesEngine() throws InterruptedException
    {
        EngineJournal.clear();
        BGActivity.glView.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // Waits for the GL thread before the journal is read, so a touch passed on by the view has
        // had time to be recorded.
        GameHost.waitForGlThread();
        return !EngineJournal.calls("touch_event").isEmpty();
    }

    @Test
    public void videoPlaysOnTheSurfaceBlockingTouchAndReportsVisibleAndComplete() throws Exception
    {
        VideoPlayerSurface surface = play(0);
        assertTrue(ScorpioJavaUtils.IsVideoStoredForResuming());
        assertTrue(ScorpioJavaUtils.isPlayingVideo());
        assertTrue(player.isPlaying());
        // true means the game view consumed the event; the exact journal list at the end shows
        // that it never reached the engine.
        assertTrue("the game view drops touches", BGActivity.glView.onTouchEvent(touch(MotionEvent.ACTION_DOWN)));
        GameHost.waitForGlThread();
        surface.onTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue("a touch doesn't skip it", ScorpioJavaUtils.isPlayingVideo());

        shadowOf(player).invokeCompletionListener();
        assertNull(GameHost.find(game.getWindow().getDecorView(), VideoPlayerSurface.class));
        assertFalse(ScorpioJNI.touchDisabled);
        assertFalse(ScorpioJavaUtils.IsVideoStoredForResuming());
        assertEquals(Arrays.asList("videoVisibleCallback()", "videoCompleteCallback(true)"), EngineJournal.lines());
    }

    @Test
    public void aTouchSkipsASkippableVideo()
    {
        // A skippable video leaves engine touch enabled while it plays, and an up event on the
        // surface ends it.
        VideoPlayerSurface surface = play(ScorpioJavaUtils.VIDEO_SKIPPABLE);
        assertFalse(ScorpioJNI.touchDisabled);
        surface.onTouchEvent(touch(MotionEvent.ACTION_UP));
        GameHost.idleUi();
        assertFalse(ScorpioJavaUtils.isPlayingVideo());
        assertFalse(ScorpioJavaUtils.IsVideoStoredForResuming());
        assertEquals(Arrays.asList("videoVisibleCallback()", "videoCompleteCallback(true)"), EngineJournal.lines());
    }

    @Test
    public void suspendResumeStopAndResumeAfterARestart() throws Exception
    {
        play(0);
        MediaPlayer first = player;
        // Suspend and resume pause and then restart the same player object that was captured in
        // first.
        ScorpioJavaUtils.suspendVideo();
        GameHost.idleUi();
        assertFalse(first.isPlaying());
        ScorpioJavaUtils.resumeVideo();
        GameHost.idleUi();
        assertTrue(first.isPlaying());

        // Stopping with false reports completion with false but keeps the video stored for a later
        // resume.
        ScorpioJavaUtils.stopVideoIfPlaying(false);
        GameHost.idleUi();
        assertFalse(ScorpioJavaUtils.isPlayingVideo());
        assertTrue("a video that can't be skipped stays stored", ScorpioJavaUtils.IsVideoStoredForResuming());
        assertEquals(Arrays.asList("videoVisibleCallback()", "videoCompleteCallback(false)"), EngineJournal.lines());
        assertTrue("touch is freed", touchReachesEngine());

        GameHost.launch();
        game = SimpsonsActivity.getInstance();
        EngineJournal.clear();
        // surfaceCreated is not driven here, and the journal expects no visible callback, only the
        // completion.
        ScorpioJavaUtils.resumePreviousVideo();
        GameHost.idleUi();
        assertNotNull(GameHost.find(game.getWindow().getDecorView(), VideoPlayerSurface.class));
        ScorpioJavaUtils.stopVideoIfPlaying(true);
        ScorpioJavaUtils.clearPreviousVideo();
        GameHost.idleUi();
        assertFalse(ScorpioJavaUtils.IsVideoStoredForResuming());
        assertEquals(Collections.singletonList("videoCompleteCallback(true)"), EngineJournal.lines());
    }

    @Test
    public void aMissingFileReportsCompleteAtOnceAndFreesTouch() throws Exception
    {
        // The path names no file: completion with true is expected after one idle, and no surface
        // is driven.
        ScorpioJavaUtils.displayVideo(video + ".missing", 0);
        GameHost.idleUi();
        assertEquals(Collections.singletonList("videoCompleteCallback(true)"), EngineJournal.lines());
        assertTrue(touchReachesEngine());
    }

    @Test
    public void aFileThePlayerCantOpenEndsOnceAndTheNextVideoPlays() throws Exception
    {
        // With no media info the player can't open the file. play still dereferences the surface
        // it finds, so the view is shown, yet exactly one completion and no visible callback are
        // expected.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        play(0);
        assertEquals(Collections.singletonList("videoCompleteCallback(true)"), EngineJournal.lines());
        assertFalse(ScorpioJavaUtils.isPlayingVideo());
        assertTrue(touchReachesEngine());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        play(0);
        assertNotNull(GameHost.find(game.getWindow().getDecorView(), VideoPlayerSurface.class));
        assertTrue(player.isPlaying());
        shadowOf(player).invokeCompletionListener();
    }
}
