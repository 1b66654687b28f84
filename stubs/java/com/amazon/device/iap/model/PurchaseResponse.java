// Stand-in for Amazon in-app purchasing's PurchaseResponse (a billing service, not served).
package com.amazon.device.iap.model;

/**
 * Gives no user data, unlike Amazon's PurchaseResponse, which also has getUserData.
 */
public final class PurchaseResponse
{
    public enum RequestStatus
    {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Receipt data;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt data)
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

    public Receipt getReceipt()
    {
        return data;
    }
}
