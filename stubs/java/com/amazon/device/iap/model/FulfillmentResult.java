// Stand-in for Amazon in-app purchasing's FulfillmentResult (a billing service, not served).
package com.amazon.device.iap.model;

public enum FulfillmentResult
{
    FULFILLED
}
