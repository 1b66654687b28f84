/*
 * Runs once per process before any activity: onCreate records itself as the static instance, reads
 * the manifest meta-data, wraps it in ManifestData and then initializes the startup components.
 * ManifestData gives each setting a default, so a missing key reads as "live", "na" or false,
 * never null. GetManifestData works with any Context before onCreate by building the settings
 * lazily, and onCreate then replaces them.
 */
package com.ea.game.simpsons4_na;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ea.eadp.pushnotification.lifecycles.PushLifecycleCallbacks;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.simpsons.AppCenterJava;
import com.ea.simpsons.CrashlyticsJava;
import com.ea.simpsons.ScorpioFiksu;

public class SimpsonsApplication extends Application
{
    /**
     * Null until onCreate runs.
     */
    private static SimpsonsApplication instance = null;

    /**
     * The settings read from the application's manifest meta-data at start.
     */
    public static ManifestData manifestSettings = null;

    /**
     * Starts empty so getMetaData never returns null before onCreate.
     */
    private Bundle metaData = new Bundle();

    public static SimpsonsApplication getInstance()
    {
        return instance;
    }

    public Bundle getMetaData()
    {
        return metaData;
    }

    public static ManifestData GetManifestData(Context ctx)
    {
        if (manifestSettings == null)
        {
            manifestSettings = new ManifestData(readMetaData(ctx));
        }
        return manifestSettings;
    }

    private static Bundle readMetaData(Context ctx)
    {
        try
        {
            Bundle data = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (data != null)
            {
                return data;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        // An unknown package or a manifest without meta-data yields an empty Bundle, so
        // ManifestData never reads from null.
        return new Bundle();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        metaData = readMetaData(this);
        // Built unconditionally, replacing any settings GetManifestData made earlier.
        manifestSettings = new ManifestData(metaData);
        ApplicationEnvironment.initialize(this);
        CrashlyticsJava.Reset(this);
        AppCenterJava.Reset(this);
        registerActivityLifecycleCallbacks(new PushLifecycleCallbacks());
        ScorpioFiksu.initialize(this);
    }

    /**
     * The server environment, region, logging and debug settings of the manifest meta-data.
     */
    public static class ManifestData
    {
        private final Bundle data;

        ManifestData(Bundle data)
        {
            this.data = data;
        }

        private String get(String key, String fallback)
        {
            Object value = data.get(key);
            // Any stored type becomes text, so a manifest boolean true reads as "true".
            return value == null ? fallback : value.toString();
        }

        private boolean flag(String key)
        {
            // parseBoolean ignores case: "TRUE" is true, while "yes" or "1" is false.
            return Boolean.parseBoolean(get(key, "false"));
        }

        public String getServerEnvironment() { return get("ServerEnvironment", "live"); }

        public String getRegion() { return get("Region", "na"); }

        public boolean getSaveLogToDisk() { return flag("SaveLogToDisk"); }

        public boolean getDebugEnabled() { return flag("DebugEnabled"); }

        public boolean getHasDebugEnabled() { return flag("HasDebugEnabled"); }
    }
}
