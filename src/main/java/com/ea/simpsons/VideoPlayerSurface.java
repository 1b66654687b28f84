package com.ea.simpsons;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * The surface a video plays on; a touch on it is handed to the callback.
 */
public class VideoPlayerSurface extends SurfaceView
{
    public interface VideoPlayerSurfaceCallback
    {
        void onTouchEvent();
    }

    private VideoPlayerSurfaceCallback callback;

    public VideoPlayerSurface(Context context)
    {
        super(context);
    }

    public void setCallback(VideoPlayerSurfaceCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP && callback != null)
        {
            callback.onTouchEvent();
        }
        return true;
    }
}
