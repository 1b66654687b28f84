// Stand-in for the maker's push service (not served). There is no push server here: a sent
// tracking event is written to the log under the tag "AndroidPushService"; a persisted one is
// appended to the "trackingEvents" list of the app's "eadp_push" preferences.
package com.ea.eadp.pushnotification.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ea.eadp.http.services.HttpService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidPushService implements IPushService
{
    private final Context context;

    public AndroidPushService(Context context, HttpService httpService)
    {
        this.context = context;
    }

    @Override
    public void sendTrackingEvent(String pushId, String pnType, String eventType)
    {
        Log.i("AndroidPushService", eventType + " pushId=" + pushId + " pnType=" + pnType);
    }

    @Override
    public void persistTrackingEvent(String pushId, String pnType, String eventType)
    {
        SharedPreferences preferences = context.getSharedPreferences("eadp_push", Context.MODE_PRIVATE);
        try
        {
            JSONArray events = new JSONArray(preferences.getString("trackingEvents", "[]"));
            events.put(new JSONObject().put("pushId", pushId).put("pnType", pnType).put("eventType", eventType));
            preferences.edit().putString("trackingEvents", events.toString()).apply();
        }
        catch (JSONException e)
        {
            Log.e("AndroidPushService", "tracking event not kept: " + e);
        }
    }
}
