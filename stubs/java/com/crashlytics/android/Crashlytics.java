// Stand-in for Crashlytics, the crash reporting kit of Fabric (not served). The kit Fabric started
// keeps the log lines, keys and user handed to it, and reports each handled exception with them to
// the log under the tag "Crashlytics". Before Fabric has started it, every call throws
// IllegalStateException.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Crashlytics
{
    private final List<String> lines = new ArrayList<>();
    private final Map<String, Object> keys = new TreeMap<>();
    private String userId;
    private String userEmail;
    private String userName;

    private static Crashlytics kit()
    {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit == null)
        {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) first");
        }
        return kit;
    }

    public static synchronized void log(String msg)
    {
        kit().lines.add(msg);
    }

    public static synchronized void logException(Throwable throwable)
    {
        Crashlytics kit = kit();
        Log.w("Crashlytics", "Handled exception; user " + kit.userId + ", " + kit.userEmail + ", " + kit.userName
                + "; keys " + kit.keys + "; log " + kit.lines, throwable);
    }

    public static synchronized void setString(String key, String value)
    {
        kit().keys.put(key, value);
    }

    public static synchronized void setInt(String key, int value)
    {
        kit().keys.put(key, value);
    }

    public static synchronized void setFloat(String key, float value)
    {
        kit().keys.put(key, value);
    }

    public static synchronized void setBool(String key, boolean value)
    {
        kit().keys.put(key, value);
    }

    public static synchronized void setUserIdentifier(String id)
    {
        kit().userId = id;
    }

    public static synchronized void setUserEmail(String email)
    {
        kit().userEmail = email;
    }

    public static synchronized void setUserName(String name)
    {
        kit().userName = name;
    }
}
