// Stand-in for the error of a Graph response (a sign-in service, not served).
package com.facebook;

public final class FacebookRequestError
{
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
