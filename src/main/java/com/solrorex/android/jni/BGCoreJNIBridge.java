package com.solrorex.android.jni;

import com.solrorex.android.app.BGActivity;

public class BGCoreJNIBridge
{
    public static final String ENGINE_LIBRARY = "scorpio";

    /**
     * True once the engine library is loaded; key presses and pauses are dropped before that.
     */
    public static boolean inited = false;

    public static void init()
    {
        inited = BGActivity.loadLib(ENGINE_LIBRARY);
    }

    public static native void key_pressed(int keyCode);

    public static native void pause();
}
