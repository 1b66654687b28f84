// Stand-in for Amazon in-app purchasing's RequestId (a billing service, not served): one per request.
package com.amazon.device.iap.model;

public final class RequestId
{
}
