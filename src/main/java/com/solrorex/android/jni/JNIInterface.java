package com.solrorex.android.jni;

import com.solrorex.android.app.BGActivity;

/**
 * Ties the native side to the activity that created it.
 */
public class JNIInterface
{
    private final BGActivity activity;

    public JNIInterface(BGActivity activity)
    {
        this.activity = activity;
    }
}
