// Stand-in for the maker's push service interface (not served).
package com.ea.eadp.pushnotification.services;

public interface IPushService
{
    void sendTrackingEvent(String pushId, String pnType, String eventType);

    void persistTrackingEvent(String pushId, String pnType, String eventType);
}
