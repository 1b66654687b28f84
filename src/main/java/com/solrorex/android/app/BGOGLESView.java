package com.solrorex.android.app;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.ea.simpsons.ScorpioJNI;

/**
 * The game's drawing surface. Touches are dropped while a video that can't be skipped plays.
 */
public class BGOGLESView extends GLSurfaceView
{
    public BGOGLESView(Context context)
    {
        super(context);
        setEGLContextClientVersion(2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (ScorpioJNI.touchDisabled)
        {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
