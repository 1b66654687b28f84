// Stand-in for the maker's SDK component (not served): the application's name, id and context.
package com.ea.nimble;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class ApplicationEnvironment
{
    private static ApplicationEnvironment component;

    private final Application application;

    private ApplicationEnvironment(Application application)
    {
        this.application = application;
    }

    /** Called by the application at start; the components read its context from here. */
    public static void initialize(Application application)
    {
        component = new ApplicationEnvironment(application);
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
}
