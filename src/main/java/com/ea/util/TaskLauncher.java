package com.ea.util;

import android.os.Handler;
import android.os.Looper;

import com.solrorex.android.app.BGActivity;

/**
 * Runs work on the UI thread or on the game view's GL thread.
 */
public class TaskLauncher
{
    public static void runOnUiThread(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void runOnGlThread(Runnable task)
    {
        BGActivity.glView.queueEvent(task);
    }
}
