// Stand-in for the sign-in service's login manager (a sign-in service, not served). Login and
// data-access reauth start the login screen (action com.facebook.LOGIN) for a result on the given
// activity; there is no such screen here, so a run answers it as the screen would, and that answer
// reaches the registered callback only through CallbackManager.onActivityResult. A successful
// answer carries the token: "access_token", and "expires_at" / "data_access_expires_at" in epoch
// ms (never, when absent); that token becomes the current one before the callback hears of it.
// logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager
{
    private static final int REQUEST_CODE = 0xface;
    private static final String LOGIN = "com.facebook.LOGIN";
    private static LoginManager instance;

    private LoginBehavior loginBehavior;

    public static LoginManager getInstance()
    {
        if (instance == null)
        {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior)
    {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, callback, data ->
        {
            AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                    data.getLongExtra("expires_at", Long.MAX_VALUE), data.getLongExtra("data_access_expires_at", Long.MAX_VALUE));
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult(token);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        activity.startActivityForResult(new Intent(LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("login_behavior", String.valueOf(loginBehavior)), REQUEST_CODE);
    }

    public void reauthorizeDataAccess(Activity activity)
    {
        activity.startActivityForResult(new Intent(LOGIN).putExtra("reauthorize", true), REQUEST_CODE);
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
    }
}
