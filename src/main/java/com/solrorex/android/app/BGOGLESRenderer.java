package com.solrorex.android.app;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the game's frames on the GL thread.
 */
public class BGOGLESRenderer implements GLSurfaceView.Renderer
{
    public static boolean surfaceCreated = false;
    public static boolean isPaused = false;

    /**
     * Frames to wait after a resume from a stop before the game draws again.
     */
    public static int resumeTimer = 0;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        surfaceCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        BGActivity.info.updateSize();
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        if (resumeTimer > 0)
        {
            resumeTimer--;
        }
    }
}
