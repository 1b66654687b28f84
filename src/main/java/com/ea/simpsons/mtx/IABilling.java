package com.ea.simpsons.mtx;

import android.app.Activity;
import android.content.Intent;

/**
 * The billing operations the engine calls on the store's billing backend. The int results are
 * Consts.ResponseCode ordinals; the answers reach the engine later through ResponseHandler.
 */
public interface IABilling
{
    int acknowledgePurchase(String strChargedPurchase);

    int acknowledgePurchase(String[] astrChargedPurchases);

    int acknowledgePurchase(String[] astrChargedPurchases, String[] astrChargedPurchasesIds);

    int checkIsBillingSupported(String itemType);

    void destroy();

    void forceConsumeForPurchases();

    int getVersion();

    void handleActivityIntentStarted(int requestCode, int resultCode, Intent data);

    void init(Activity owningActivity);

    boolean isAvailableForPurchase(String strSKU, String itemType);

    boolean isEnabled();

    int requestPurchase(String strSKU, String itemType, String developerPayload);

    int requestPurchasedItems();

    int requestPurchasedItems(String strDeveloperPayload);

    int requestSKUInformation(String[] astrSKUs);
}
