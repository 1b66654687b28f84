// Stand-in for the maker's SDK helpers (not served).
package com.ea.nimble;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Utility
{
    public static boolean validString(String text)
    {
        return text != null && !text.trim().isEmpty();
    }

    public static String safeString(String text)
    {
        return text == null ? "" : text;
    }

    /** Sends the broadcast from the application; the intent names its receivers' package. */
    public static void sendExplicitBroadcast(Intent intent)
    {
        ApplicationEnvironment.getComponent().getApplicationContext().sendBroadcast(intent);
    }

    static SharedPreferences preferences()
    {
        return ApplicationEnvironment.getComponent().getApplicationContext().getSharedPreferences("nimble", Context.MODE_PRIVATE);
    }
}
