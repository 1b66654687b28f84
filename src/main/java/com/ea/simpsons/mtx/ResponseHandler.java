package com.ea.simpsons.mtx;

import android.content.Context;

import com.ea.simpsons.ScorpioJNI;
import com.ea.simpsons.mtx.Consts.ResponseCode;

/**
 * Hands the billing answers to the engine: each one through ScorpioJNI.PlaystoreAnswer(requestOK,
 * prodID, orderID, orderText, signature, extraData, responseCode, errType), the product details
 * through ScorpioJNI.PlaystoreGotSkuDetails. errType carries whether a restore is silent.
 */
public class ResponseHandler
{
    /**
     * Whether billing is supported, as RESULT_OK or RESULT_BILLING_UNAVAILABLE; the item type goes
     * as extra data.
     */
    public static void checkBillingSupportedResponse(boolean supported, String itemType)
    {
        ResponseCode code = supported ? ResponseCode.RESULT_OK : ResponseCode.RESULT_BILLING_UNAVAILABLE;
        ScorpioJNI.PlaystoreAnswer(supported, null, null, null, null, itemType, code.ordinal(), false);
    }

    /**
     * A bought or restored item: its signed data (which names the product) and signature, its
     * order id, the payload, and the store's user id in the product id's place; source takes the
     * response code's place.
     */
    public static void purchaseResponse(Context context, String signedData, String signature, String payload,
            String orderId, String userId, int source, boolean silent)
    {
        ScorpioJNI.PlaystoreAnswer(true, userId, orderId, signedData, signature, payload, source, silent);
    }

    /**
     * The outcome of a purchase request, or of one restored item, for the product sku. The
     * response code takes source's place, so source is not passed on.
     */
    public static void purchaseResponseReceived(Context context, String sku, String payload, ResponseCode code,
            int source, boolean silent)
    {
        ScorpioJNI.PlaystoreAnswer(code == ResponseCode.RESULT_OK, sku, null, null, null, payload, code.ordinal(), silent);
    }

    /**
     * The outcome of a request for the purchased items.
     */
    public static void requestPurchasedItemsResponseCodeReceived(Context context, ResponseCode code)
    {
        ScorpioJNI.PlaystoreAnswer(code == ResponseCode.RESULT_OK, null, null, null, null, null, code.ordinal(), false);
    }

    /**
     * The product details, or false and null when they could not be had.
     */
    public static void skuDetailRetrievedResponse(boolean success, SkuDetails[] details)
    {
        ScorpioJNI.PlaystoreGotSkuDetails(success, details);
    }
}
