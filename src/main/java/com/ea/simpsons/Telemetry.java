/*
 * Writes one info line joining event, step and type with spaces, then, when a tracking component
 * exists, sends the event with a two-entry map of step and type.
 */
package com.ea.simpsons;

import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;
import com.solrorex.android.app.BGActivity;

import java.util.HashMap;

/**
 * Logs a step of the game's start sequence through the tracking component.
 */
public class Telemetry
{
    public static void log(String event, String step, String type)
    {
        BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Info, "Telemetry " + event + " " + step + " " + type);
        ITracking tracking = Tracking.getComponent();
        // Without a tracking component only the log line is written and nothing fails.
        if (tracking != null)
        {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("step", step);
            parameters.put("type", type);
            tracking.logEvent(event, parameters);
        }
    }
}
