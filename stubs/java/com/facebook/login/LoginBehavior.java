// Stand-in for the sign-in service's login behaviours (a sign-in service, not served).
package com.facebook.login;

public enum LoginBehavior
{
    WEB_ONLY
}
