// Stand-in for the maker's SDK component (not served). There is no Synergy server here: its data
// is never available, and the device id is made on this device and kept in its preferences.
package com.ea.nimble;

import android.content.SharedPreferences;

import java.util.UUID;

public class SynergyEnvironment implements ISynergyEnvironment
{
    private static final SynergyEnvironment component = new SynergyEnvironment();

    public static ISynergyEnvironment getComponent()
    {
        return component;
    }

    @Override
    public String getEADeviceId()
    {
        SharedPreferences prefs = Utility.preferences();
        String id = prefs.getString("eaDeviceId", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("eaDeviceId", id).apply();
        }
        return id;
    }

    @Override
    public boolean isDataAvailable()
    {
        return false;
    }
}
