/*
 * updateSize refreshes the width and height; the constructor calls it once and the renderer calls
 * it again on each surface change.
 */
package com.solrorex.android.app;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The size of the screen the game draws on, and the device's name.
 */
public class BGAndroidInfo
{
    public int width;
    public int height;

    private final Activity activity;

    public BGAndroidInfo(Activity activity)
    {
        this.activity = activity;
        updateSize();
    }

    public void updateSize()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so these are the whole display's pixels.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public static String getDeviceName()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
