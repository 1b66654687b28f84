// Stand-in for the maker's SDK interface (not served).
package com.ea.nimble.tracking;

import java.util.Map;

public interface ITracking
{
    boolean getEnable();

    void setEnable(boolean enable);

    void logEvent(String type, Map<String, String> parameters);
}
