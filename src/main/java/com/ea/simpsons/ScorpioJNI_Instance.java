/*
 * Each method only forwards its event to one static ScorpioJNI call, so any ordering of these
 * events comes from the activity that calls them.
 */
package com.ea.simpsons;

import com.solrorex.android.jni.BGCoreGameJNI;

/**
 * Hands BGActivity's events to the engine through the ScorpioJNI natives of the same name.
 */
public class ScorpioJNI_Instance implements BGCoreGameJNI
{
    @Override
    public void setText(String text)
    {
        ScorpioJNI.setText(text);
    }

    @Override
    public void updatePickerSelection(int selection)
    {
        ScorpioJNI.updatePickerSelection(selection);
    }

    @Override
    public void onLowMemory()
    {
        ScorpioJNI.LifecycleOnLowMemory();
    }

    @Override
    public void onPause()
    {
        ScorpioJNI.LifecyclePause();
    }

    @Override
    public void onApplicationPause()
    {
        ScorpioJNI.LifecycleApplicationPause();
    }

    @Override
    public void onStop()
    {
        ScorpioJNI.LifecycleStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The flag itself never reaches the engine: it picks between two separate calls for focus
        // gained and focus lost.
        if (hasFocus)
        {
            ScorpioJNI.LifecycleOnWindowFocusGained();
        }
        else
        {
            ScorpioJNI.LifecycleOnWindowFocusLost();
        }
    }
}
