// Stand-in for Amazon in-app purchasing's ProductType (a billing service, not served).
package com.amazon.device.iap.model;

public enum ProductType
{
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
