// Stand-in for the maker's tracking component (not served). There is no tracking server here:
// while enabled, each event is written to the log under the tag "Tracking".
package com.ea.nimble.tracking;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracking implements ITracking
{
    private static final Tracking component = new Tracking();

    private boolean enabled = true;

    public static ITracking getComponent()
    {
        return component;
    }

    @Override
    public boolean getEnable()
    {
        return enabled;
    }

    @Override
    public void setEnable(boolean enable)
    {
        enabled = enable;
    }

    @Override
    public void logEvent(String type, Map<String, String> parameters)
    {
        if (enabled)
        {
            Log.i("Tracking", type + " " + new TreeMap<String, String>(parameters));
        }
    }
}
