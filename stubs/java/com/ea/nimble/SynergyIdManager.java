// Stand-in for the maker's SDK component (not served). It keeps the player's Synergy id in the
// app's preferences: an anonymous id made on this device until a login names another, and the
// anonymous one again after a logout.
package com.ea.nimble;

import java.util.UUID;

public class SynergyIdManager implements ISynergyIdManager
{
    private static final SynergyIdManager component = new SynergyIdManager();

    public static ISynergyIdManager getComponent()
    {
        return component;
    }

    @Override
    public String getAnonymousSynergyId()
    {
        String id = Utility.preferences().getString("anonymousSynergyId", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            Utility.preferences().edit().putString("anonymousSynergyId", id).apply();
        }
        return id;
    }

    @Override
    public String getSynergyId()
    {
        return Utility.preferences().getString("synergyId", getAnonymousSynergyId());
    }

    @Override
    public SynergyIdManagerError login(String synergyId, String authenticator)
    {
        if (!Utility.validString(synergyId) || !Utility.validString(authenticator))
        {
            return new SynergyIdManagerError("login needs an id and an authenticator");
        }
        Utility.preferences().edit().putString("synergyId", synergyId).apply();
        return null;
    }

    @Override
    public SynergyIdManagerError logout(String authenticator)
    {
        Utility.preferences().edit().remove("synergyId").apply();
        return null;
    }
}
