package com.solrorex.android.app;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the game in immersive full screen: the system bars stay hidden until swiped in.
 */
public class BGUIHider
{
    private static BGUIHider instance;

    private final Activity activity;

    private BGUIHider(Activity activity)
    {
        this.activity = activity;
    }

    public static BGUIHider getInstance(Activity activity)
    {
        if (instance == null || instance.activity != activity)
        {
            instance = new BGUIHider(activity);
        }
        return instance;
    }

    public void initImmersionMode()
    {
        setImmersionMode(0);
    }

    /**
     * Mode 0 hides the status and navigation bars; any other mode shows them.
     */
    public void setImmersionMode(int mode)
    {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (mode == 0)
        {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
