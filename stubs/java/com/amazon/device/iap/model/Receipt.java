// Stand-in for Amazon in-app purchasing's Receipt (a billing service, not served): never canceled here.
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt
{
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate)
    {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId()
    {
        return receiptId;
    }

    public String getSku()
    {
        return sku;
    }

    public ProductType getProductType()
    {
        return productType;
    }

    public Date getPurchaseDate()
    {
        return purchaseDate;
    }

    /**
     * Always null here, while the Amazon receipt gives the cancel date of a canceled purchase.
     */
    public Date getCancelDate()
    {
        return null;
    }

    public boolean isCanceled()
    {
        return false;
    }
}
