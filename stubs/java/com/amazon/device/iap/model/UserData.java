// Stand-in for Amazon in-app purchasing's UserData (a billing service, not served).
package com.amazon.device.iap.model;

public final class UserData
{
    private final String userId;

    public UserData(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }
}
