// Stand-in for the sign-in service's SDK entry (a sign-in service, not served).
package com.facebook;

public final class FacebookSdk
{
    public static String getSdkVersion()
    {
        return "stand-in";
    }
}
