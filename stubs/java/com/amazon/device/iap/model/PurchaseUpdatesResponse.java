// Stand-in for Amazon in-app purchasing's PurchaseUpdatesResponse (a billing service, not served).
package com.amazon.device.iap.model;

import java.util.List;

/**
 * Lacks Amazon's getUserData and hasMore; there is no further page of receipts.
 */
public final class PurchaseUpdatesResponse
{
    public enum RequestStatus
    {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final List<Receipt> data;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, List<Receipt> data)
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

    public List<Receipt> getReceipts()
    {
        return data;
    }
}
