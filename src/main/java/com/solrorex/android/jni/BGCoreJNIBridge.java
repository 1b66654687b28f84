package com.solrorex.android.jni;

import com.solrorex.android.app.BGActivity;

public class BGCoreJNIBridge
{
    public static final String ENGINE_LIBRARY = "scorpio";

    /**
     * True once the engine library is loaded; key presses, touches and pauses are dropped before that.
     */
    public static boolean inited = false;

    public static void init()
    {
        inited = BGActivity.loadLib(ENGINE_LIBRARY);
    }

    public static native void key_pressed(int keyCode);

    /** One touch: the masked action, the acting pointer's id and its position on the game view. */
    public static native void touch_event(int action, int pointerId, float x, float y);

    public static native void pause();
}
