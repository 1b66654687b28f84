/*
 * Launches the game through GameHost and checks what a first start leaves behind. The activity
 * becomes the single instance, the engine's init call carries the server and region settings ahead
 * of the create and start lifecycle calls, the GL view sits in the frame layout in immersive
 * sticky mode, and packaged assets are copied to external files. A second test sends a touch into
 * the GL view and reads the resulting engine call from EngineJournal.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ea.simpsons.stubs.EngineJournal;
import com.solrorex.android.app.BGActivity;
import com.solrorex.android.jni.BGCoreJNIBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void launcherOpensGameScreenWithEngineStarted()
    {
        SimpsonsActivity game = GameHost.launch().get();

        assertSame(game, SimpsonsActivity.getInstance());
        assertTrue(BGCoreJNIBridge.inited);
        List<String> journal = EngineJournal.lines();
        String initCall = EngineJournal.calls("init").get(0);
        // The journal writes newlines inside an argument as a backslash and n, hence the doubled
        // backslash; the init argument holds key=value lines.
        assertTrue(initCall, initCall.contains("ServerEnvironment=live\\n") && initCall.contains("Region=na\\n"));
        // Lifecycle entries are compared by position against init, so creating or starting the
        // engine before initialising it fails here.
        int init = journal.indexOf(initCall);
        assertTrue(journal.indexOf("LifecycleOnCreate()") > init);
        assertTrue(journal.indexOf("LifecycleStart(true)") > init);

        assertSame(game.mFrameLayout, BGActivity.glView.getParent());
        assertSame(BGActivity.glView, BGActivity.currentView);
        assertNotEquals(0, game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        File copied = new File(game.getExternalFilesDir(null), "assets/gamedata.txt");
        assertTrue(copied.exists());
        assertEquals(ScorpioJavaUtils.getExternalStoragePath(), game.getExternalFilesDir(null).getAbsolutePath());
    }

    @Test
    public void aTouchOnTheGameViewReachesTheEngine() throws Exception
    {
        GameHost.launch();
        long now = SystemClock.uptimeMillis();
        assertTrue(BGActivity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 340, 0)));
        GameHost.waitForGlThread();
        // The coordinates 120 and 340 reach the engine unchanged, and exactly one touch_event
        // entry is expected once waitForGlThread has returned.
        assertEquals(Collections.singletonList("touch_event(0, 0, 120, 340)"), EngineJournal.calls("touch_event"));
    }
}
