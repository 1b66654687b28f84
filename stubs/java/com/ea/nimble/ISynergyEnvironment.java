// Stand-in for the maker's SDK interface (not served).
package com.ea.nimble;

public interface ISynergyEnvironment
{
    String getEADeviceId();

    boolean isDataAvailable();
}
