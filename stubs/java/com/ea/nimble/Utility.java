// Stand-in for the maker's SDK helpers (not served).
package com.ea.nimble;

import android.content.Context;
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

    static SharedPreferences preferences()
    {
        return ApplicationEnvironment.getComponent().getApplicationContext().getSharedPreferences("nimble", Context.MODE_PRIVATE);
    }
}
