// Stand-in for Amazon in-app purchasing's Product (a billing service, not served): its text is its JSON.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only SKU, type, title, description and price; Amazon's Product also has a small icon URL.
 * toString gives them as JSON.
 */
public final class Product
{
    private final String sku;
    private final ProductType productType;
    private final String title;
    private final String description;
    private final String price;

    public Product(String sku, ProductType productType, String title, String description, String price)
    {
        this.sku = sku;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku()
    {
        return sku;
    }

    public ProductType getProductType()
    {
        return productType;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getPrice()
    {
        return price;
    }

    @Override
    public String toString()
    {
        try
        {
            return new JSONObject().put("sku", sku).put("productType", productType).put("title", title)
                    .put("description", description).put("price", price).toString();
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
