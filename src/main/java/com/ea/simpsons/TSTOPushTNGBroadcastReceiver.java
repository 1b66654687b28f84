package com.ea.simpsons;

import com.ea.nimble.pushtng.NimblePushTNGBroadcastReceiver;

/**
 * This is a broadcast receiver with the default behavior needed to plug into Push TNG.
 * 
 * It routes push messages to {@link TSTOPushTNGIntentService}.
 *
 */
public class TSTOPushTNGBroadcastReceiver extends NimblePushTNGBroadcastReceiver {

    @Override
    protected String getIntentServiceName() {
        // Returns the fully qualified name of the service that push messages are routed to.
        return TSTOPushTNGIntentService.class.getName();
    }
}
