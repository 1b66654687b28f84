package com.solrorex.android.jni;

/**
 * The game's side of the activity: BGActivity hands its events to the implementation set with
 * BGActivity.setGameJNI.
 */
public interface BGCoreGameJNI
{
    void setText(String text);

    void updatePickerSelection(int selection);

    void onLowMemory();

    void onPause();

    void onApplicationPause();

    void onStop();

    void onWindowFocusChanged(boolean hasFocus);
}
