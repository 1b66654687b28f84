// Stand-in for Amazon in-app purchasing's ProductDataResponse (a billing service, not served).
package com.amazon.device.iap.model;

import java.util.Map;

/**
 * Lacks Amazon's getUnavailableSkus; an unknown SKU shows only as absent here.
 */
public final class ProductDataResponse
{
    public enum RequestStatus
    {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> data;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Map<String, Product> data)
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

    public Map<String, Product> getProductData()
    {
        return data;
    }
}
