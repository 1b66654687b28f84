// Stand-in for the sign-in service's login result (a sign-in service, not served).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken)
    {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken()
    {
        return accessToken;
    }
}
