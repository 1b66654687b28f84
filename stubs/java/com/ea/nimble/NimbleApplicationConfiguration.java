// Stand-in for the maker's SDK configuration (not served): the values are the application's
// manifest meta-data.
package com.ea.nimble;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NimbleApplicationConfiguration
{
    public static boolean configValueExists(String key)
    {
        return metaData().containsKey(key);
    }

    public static String getConfigValueAsString(String key)
    {
        Object value = metaData().get(key);
        return value == null ? null : value.toString();
    }

    private static Bundle metaData()
    {
        Context context = ApplicationEnvironment.getComponent().getApplicationContext();
        try
        {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return data == null ? Bundle.EMPTY : data;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return Bundle.EMPTY;
        }
    }
}
