// Stand-in for the maker's SDK component (not served): the application's name, id and context,
// and whether its main application (an activity of the app) is running.
package com.ea.nimble;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class ApplicationEnvironment
{
    private static ApplicationEnvironment component;

    private final Application application;

    private int activities;

    private ApplicationEnvironment(Application application)
    {
        this.application = application;
    }

    /** Called by the application at start; the components read its context from here. */
    public static void initialize(Application application)
    {
        component = new ApplicationEnvironment(application);
        application.registerActivityLifecycleCallbacks(component.new ActivityCounter());
    }

    /** True while an activity of the application is created and not yet destroyed. */
    public static boolean isMainApplicationRunning()
    {
        return component != null && component.activities > 0;
    }

    public static ApplicationEnvironment getComponent()
    {
        return component;
    }

    public Context getApplicationContext()
    {
        return application;
    }

    public String getApplicationName()
    {
        return application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
    }

    public String getApplicationBundleId()
    {
        return application.getPackageName();
    }

    public boolean isLimitAdTrackingEnabled()
    {
        return AdvertisingIdClient.getAdvertisingIdInfo(application).isLimitAdTrackingEnabled();
    }

    private class ActivityCounter implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            activities++;
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            activities--;
        }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    }
}
