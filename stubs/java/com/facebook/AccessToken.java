// Stand-in for the sign-in service's access token (a sign-in service, not served): the token a
// login screen answered with, its expiry and data-access expiry (epoch ms), and the current token,
// kept in memory only. Changing the current token tells every tracking AccessTokenTracker.
package com.facebook;

public final class AccessToken
{
    private static AccessToken current;

    private final String token;
    private final long expiresAt;
    private final long dataAccessExpiresAt;

    public AccessToken(String token, long expiresAt, long dataAccessExpiresAt)
    {
        this.token = token;
        this.expiresAt = expiresAt;
        this.dataAccessExpiresAt = dataAccessExpiresAt;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token)
    {
        AccessToken old = current;
        current = token;
        if (old != token)
        {
            AccessTokenTracker.currentChanged(old, token);
        }
    }

    public String getToken()
    {
        return token;
    }

    public boolean isExpired()
    {
        return System.currentTimeMillis() >= expiresAt;
    }

    public boolean isDataAccessExpired()
    {
        return System.currentTimeMillis() >= dataAccessExpiresAt;
    }
}
