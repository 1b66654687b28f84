// Stand-in for the maker's push lifecycle tracker (not served): an activity of the app is in the
// foreground from its resume to its pause.
package com.ea.eadp.pushnotification.lifecycles;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class PushLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
    public static boolean inForeground;

    @Override
    public void onActivityResumed(Activity activity)
    {
        inForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        inForeground = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
