package com.solrorex.android.app;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.ea.simpsons.ScorpioJNI;
import com.solrorex.android.jni.BGCoreJNIBridge;

/**
 * The game's drawing surface. Touches go to the engine on the GL thread once it is loaded, and are
 * dropped while a video that can't be skipped plays.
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
        if (BGCoreJNIBridge.inited)
        {
            final int index = event.getActionIndex();
            final int action = event.getActionMasked();
            final int pointerId = event.getPointerId(index);
            final float x = event.getX(index);
            final float y = event.getY(index);
            queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    BGCoreJNIBridge.touch_event(action, pointerId, x, y);
                }
            });
            return true;
        }
        return super.onTouchEvent(event);
    }
}
