// Stand-in for Amazon in-app purchasing's UserDataResponse (a billing service, not served).
package com.amazon.device.iap.model;

public final class UserDataResponse
{
    public enum RequestStatus
    {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData data;

    public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData data)
    {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.data = data;
    }

    public RequestId getRequestId()
    {
        return requestId;
    }

    public RequestStatus getRequestStatus()
    {
        return requestStatus;
    }

    public UserData getUserData()
    {
        return data;
    }
}
