/*
 * Lets game code ask for connectivity through BGActivity's check.
 */
package com.ea.simpsons;

import com.solrorex.android.app.BGActivity;

public class NetworkStatus
{
    public static boolean HasInternetAccess()
    {
        return BGActivity.isConnectivityOn();
    }
}
