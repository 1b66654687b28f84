// Stand-in for the Fiksu ad-tracking SDK (an ad service, not served): each call is written to the
// log under the tag "FiksuTrackingManager" and goes nowhere else.
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class FiksuTrackingManager
{
    private static final String TAG = "FiksuTrackingManager";

    public static void initialize(Application app)
    {
        Log.i(TAG, "initialize");
    }

    public static void c2dMessageReceived(Context context)
    {
        Log.i(TAG, "c2dMessageReceived");
    }

    public static void uploadPurchaseEvent(Context context, String username, double price, String currency)
    {
        Log.i(TAG, "uploadPurchaseEvent " + price + " " + currency);
    }

    public static void uploadRegistrationEvent(Context context, String username)
    {
        Log.i(TAG, "uploadRegistrationEvent");
    }
}
