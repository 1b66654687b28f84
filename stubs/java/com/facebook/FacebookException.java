// Stand-in for the sign-in service's error (a sign-in service, not served).
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
