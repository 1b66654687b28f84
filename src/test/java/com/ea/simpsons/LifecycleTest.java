/*
 * Drives SimpsonsActivity through pause, resume, focus changes, memory warnings, the back key and
 * teardown, and compares the exact order of engine calls recorded in EngineJournal.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;

import android.content.ComponentCallbacks2;
import android.view.KeyEvent;

import com.ea.simpsons.stubs.EngineJournal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
    @Test
    public void lifecycleAndKeysReachTheEngineInOrder() throws Exception
    {
        ActivityController<SimpsonsActivity> controller = GameHost.launch();
        SimpsonsActivity game = controller.get();

        EngineJournal.clear();
        controller.pause();
        // A pause alone yields four entries, LifecycleStop among them, so the stop is reported to
        // the engine from the pause path.
        assertEquals(Arrays.asList("LifecyclePause()", "pause()", "LifecycleApplicationPause()", "LifecycleStop()"), EngineJournal.lines());

        EngineJournal.clear();
        controller.resume();
        game.onWindowFocusChanged(false);
        game.onWindowFocusChanged(true);
        GameHost.waitForGlThread();
        game.onLowMemory();
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Stopping after this pause adds no entry of its own, since only LifecycleDestroy follows
        // the pause entries; both onLowMemory and a running-low trim map to LifecycleOnLowMemory,
        // and the back key arrives as its key code, 4.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("LifecycleResume(true)", "LifecycleOnWindowFocusLost()", "LifecycleOnWindowFocusGained()",
                "LifecycleOnLowMemory()", "LifecycleOnLowMemory()", "key_pressed(4)",
                "LifecyclePause()", "pause()", "LifecycleApplicationPause()", "LifecycleStop()", "LifecycleDestroy()"), EngineJournal.lines());
    }
}
