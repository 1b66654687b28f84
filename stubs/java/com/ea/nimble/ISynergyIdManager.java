// Stand-in for the maker's SDK interface (not served).
package com.ea.nimble;

public interface ISynergyIdManager
{
    String getSynergyId();

    String getAnonymousSynergyId();

    SynergyIdManagerError login(String synergyId, String authenticator);

    SynergyIdManagerError logout(String authenticator);
}
