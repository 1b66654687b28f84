/*
 * Connects the game's IABilling interface to Amazon's PurchasingService. init creates a table of
 * pending requests and an AmazonPurchaseObserver and registers that observer with the service.
 * Purchase, purchase-update and product-data calls are asynchronous, so each returned RequestId is
 * stored with the SKUs and payload it was sent with, letting later lookups by id recover them
 * until clearPendingRequest drops the entry. The enabled, error, pending-user and username state
 * is changed through the public setters, and that state decides whether purchase and SKU requests
 * are sent or refused with RESULT_BILLING_UNAVAILABLE.
 */
package com.ea.simpsons.mtx.amazon;

import static com.solrorex.android.app.BGActivity.LogLevel.LL_Verbose;
import static com.solrorex.android.app.BGActivity.LogLevel.LL_Warn;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;
import com.solrorex.android.app.BGActivity;
import com.ea.game.simpsons4_na.SimpsonsApplication;
import com.ea.simpsons.mtx.Consts;
import com.ea.simpsons.mtx.IABilling;
import com.ea.simpsons.mtx.ResponseHandler;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class IABillingAmazon implements IABilling 
{
  /**
   * Maps each outstanding request to the strings it was issued with. Purchases store {prefixed
   * SKU, developer payload}, payload-tagged update requests store {"", payload}, plain update
   * requests store an empty array, and product-data requests store their prefixed SKU set.
   * Hashtable rejects null keys, and this field is null after destroy, so init must run before any
   * method that reads it.
   */
  private Hashtable<RequestId, String[]>  pendingRequests;
  /**
   * Prefix joined with "." to every SKU sent to Amazon and stripped from SKUs read back; it is
   * empty when no application instance exists at init.
   */
  private String                          mstrPackageName;
  /**
   * Empty until setUsername stores a value; checkIsBillingSupported reads an empty name as "no
   * user data yet".
   */
  private String                          mUserName;
  private AmazonPurchaseObserver          mListener;

  private boolean                         mbEnabled;
  private boolean                         mbHadError;
  /**
   * Set by each getUserName call and cleared only through setPendingUserRequest(false). While it
   * is set, purchases and SKU queries are refused.
   */
  private boolean                         mbPendingUserRequest;
  /**
   * Non-null while a payload-tagged purchase-update request is outstanding. It blocks a second
   * such request until setPendingUpdatedPurchasesPayload clears it.
   */
  private String                          m_strPendingUpdatedPurchasesPayload;

  /**
   * The pending flag is raised before getUserData is sent. The answer goes to the registered
   * listener and is not returned here.
   */
  private void getUserName()
  {
    BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: getUserName(): asking for user data");
    setPendingUserRequest(true);
    PurchasingService.getUserData();
  }

  public IABillingAmazon()
  {
  
  }

  /**
   * This overload and the two-array one only report success; only the single-array overload
   * notifies Amazon.
   */
  public int acknowledgePurchase(String strChargedPurchase)
  {
    return Consts.ResponseCode.RESULT_OK.ordinal();
  }

  public int acknowledgePurchase(String[] astrChargedPurchases)
  {
    BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: acknowledgePurchase()");

    for(String strChargedPurchase : astrChargedPurchases)
    {
      BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: acknowledgePurchase() notify fullfillment [" + strChargedPurchase + "]");
      try
      {
        // Each receipt is notified on its own and a failure is only logged, so one bad id doesn't
        // stop the rest and the method still returns RESULT_OK.
        PurchasingService.notifyFulfillment(strChargedPurchase, FulfillmentResult.FULFILLED);
      }
      catch(Exception e)
      {
        BGActivity.DBGLOGLN(LL_Warn, "AmazonBilling: acknowledgePurchase() failed to consume receipt Id [" + strChargedPurchase + "]");
      }
    }

    return Consts.ResponseCode.RESULT_OK.ordinal();
  }

  public int acknowledgePurchase(String[] astrChargedPurchases, String[] astrChargedPurchasesIds)
  {
    return Consts.ResponseCode.RESULT_OK.ordinal();
  }
  
  /**
   * With a listener, the result is RESULT_DEVELOPER_ERROR in the error state or while a user
   * request is pending with no name. It is RESULT_OK when a pending request already has a name, or
   * when nothing is pending. Without a listener, before init or after destroy, it is always
   * RESULT_DEVELOPER_ERROR.
   */
  public int checkIsBillingSupported(String itemType)
  {
    if(mListener != null)
    {
      // register the listener again before every billing check
      BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: checkIsBillingSupported():  Listener already exists, but I'm registering it again so I can check for billing");
      // Registers with BGActivity.activity on every check, whereas init registered with the owning
      // activity's application context.
      PurchasingService.registerListener(BGActivity.activity, mListener);
      
      // if we have already reported an error, then report that check failed, and let the user try again
      if(mbHadError)
      {
        BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: checkIsBillingSupported():  BillingSystem is in Error state. Try to retrieve the Amazon Username");
        
        // start the process of trying to get the user data
        getUserName();

        return Consts.ResponseCode.RESULT_DEVELOPER_ERROR.ordinal();
      }
      
      // if we are pending a user request then report error if we still don't have a user name
      // otherwise assume all is fine even though we don't know if all request succeed or not
      if(mbPendingUserRequest)
      {
        // An empty name means the earlier user-data request has not produced a name yet, so
        // another is sent and this check fails.
        if (mUserName.equals(""))
        {
          BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: checkIsBillingSupported():  We are pending a username request so report an error and try again");
          
          getUserName();
          return Consts.ResponseCode.RESULT_DEVELOPER_ERROR.ordinal();
        }
        else
        {
          BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: checkIsBillingSupported():  We are pending a username request but we already have one (" + mUserName + "), so we won't report as an error before trying again");
          
          getUserName();
          return Consts.ResponseCode.RESULT_OK.ordinal();
        }
      }
      else
      {
        // if we haven't set user data, then start the process of trying to get the user data
        if (mUserName.equals(""))
        {
          BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: checkIsBillingSupported():  We require an Amazon username to determine if we can use the billing system");

          getUserName();
        }

        return Consts.ResponseCode.RESULT_OK.ordinal();
      }
    }
    else
    {
      BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: checkIsBillingSupported():  Missing PurchaseListener object, making it impossible to determine if billing is supported");        
    }

    return Consts.ResponseCode.RESULT_DEVELOPER_ERROR.ordinal();
  }
  
  /**
   * Removing an id that isn't present does nothing.
   */
  public void clearPendingRequest(RequestId amazonRequestId)
  {
    pendingRequests.remove(amazonRequestId);
  };

  /**
   * Drops the listener and the request table but keeps mbHadError, the username and the pending
   * payload. Until init runs again, checkIsBillingSupported returns RESULT_DEVELOPER_ERROR.
   */
  public void destroy()
  {
    mbEnabled = false;
    mListener = null;

    pendingRequests = null;
    mbPendingUserRequest = false;

    BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: Destroyed amazon billing");
  }

  public void forceConsumeForPurchases()
  {

  }

  public String[] getInformationForRequest(String amazonRequestId)
  {
    if(pendingRequests.containsKey(amazonRequestId))
    {
      return pendingRequests.get(amazonRequestId);
    }
    else return null;
  }

  /**
   * Returns element 1 when the entry has at least two strings; for purchase and payload-tagged
   * update entries that is the developer payload. Unknown ids and empty entries give "".
   */
  public String getPayloadForRequest(RequestId amazonRequestId)
  {
    if(pendingRequests.containsKey(amazonRequestId))
    {
      if(pendingRequests.get(amazonRequestId).length>1)
      {
        return pendingRequests.get(amazonRequestId)[1];
      }
    }
    return "";
  }

  public String getPendingUpdatedPurchasesPayload()
  {
    return m_strPendingUpdatedPurchasesPayload;
  }

  public String getSKUForRequest(RequestId amazonRequestId)
  {
    String[] informations = pendingRequests.get(amazonRequestId);
    
    if(informations == null || informations.length <= 0)
    {
      return "";
    }
    
    String strSKU = informations[0];
    
    if(strSKU.length() <= 0)
    {
      return "";
    }
    
    // Strips the package prefix, e.g. package "com.x.app" and stored SKU "com.x.app.donuts" give
    // "donuts".
    return strSKU.replaceAll(mstrPackageName + ".", "");
  }
  
  public String getUsername()
  {
    return mUserName;
  }

  public int getVersion()
  {
    return 3;
  }

  public void handleActivityIntentStarted(int requestCode, int resultCode, Intent data)
  {

  }

  /**
   * Resets all request state and builds a fresh table and observer, so calling it again discards
   * every pending entry.
   */
  public void init(Activity owningActivity)
  {
    pendingRequests = new Hashtable<RequestId, String[]>();
    mListener = new AmazonPurchaseObserver(owningActivity, this);
    mbEnabled = false;
    mbHadError = false;
    mbPendingUserRequest = false;

    m_strPendingUpdatedPurchasesPayload = null;

    if(SimpsonsApplication.getInstance() != null)
    {
      mstrPackageName = SimpsonsApplication.getInstance().getPackageName();
    }
    else
    {
      mstrPackageName = "";
    }
      
    BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: Initialized amazon billing for " + mstrPackageName);

    mUserName = "";

    PurchasingService.registerListener(owningActivity.getApplicationContext(), mListener);
  }

  public boolean isAvailableForPurchase(String strSKU, String itemType)
  {
    return false;
  }

  public boolean isEnabled()
  {
    return mbEnabled;
  }

  public int requestPurchase(String strSKU, String itemType, String developerPayload)
  {
    // Refused while disabled or while user data is still pending, so no purchase starts before the
    // user is known.
    if(!mbEnabled || mbPendingUserRequest)
    {
      BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: requestPurchase(): billing is unavailable");
      return Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal();
    }

    BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: requestPurchase()");
    
    // "donuts" becomes "com.x.app.donuts" for package "com.x.app"; getSKUForRequest reverses this.
    strSKU = mstrPackageName + "." + strSKU;
    
    RequestId purchaseRequestId = PurchasingService.purchase(strSKU);
    // The entry can only be stored after purchase() returns its id, and it keeps the prefixed SKU.
    pendingRequests.put(purchaseRequestId, new String[]{strSKU,developerPayload});
    
    return Consts.ResponseCode.RESULT_OK.ordinal();
  }

  public int requestPurchasedItems()
  {
    if(!mbEnabled)
    {
      BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: requestPurchasedItems(): billing is unavailable");
      return Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal();
    }

    BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: requestPurchasedItems()");
    
    RequestId requestId = PurchasingService.getPurchaseUpdates(true);
    // An empty entry makes getSKUForRequest and getPayloadForRequest both return "" for this
    // request.
    pendingRequests.put(requestId, new String[]{});

    return Consts.ResponseCode.RESULT_OK.ordinal();
  }

  public int requestPurchasedItems(String strDeveloperPayload)
  {
    // Only one payload-tagged update may be outstanding at a time.
    if(!mbEnabled || m_strPendingUpdatedPurchasesPayload != null)
    {
      BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: requestPurchasedItems(String payload): billing is unavailable");
      return Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal();
    }

    BGActivity.DBGLOGLN(LL_Verbose, "AmazonBilling: requestPurchasedItems(String payload)");
    
    RequestId requestId = PurchasingService.getPurchaseUpdates(true);
    // The "" in slot 0 puts the payload at index 1, the same place as in purchase entries.
    pendingRequests.put(requestId, new String[]{"",strDeveloperPayload});

    m_strPendingUpdatedPurchasesPayload = strDeveloperPayload;

    return Consts.ResponseCode.RESULT_OK.ordinal();
  }

  public int requestSKUInformation(String[] astrSKUs)
  {
    String strPackageAndSku;
    Set<String> skus;
    
    BGActivity.DBGPRINTLN("AmazonBilling: requestSKUInformation(): mbenabled and mbpendinguserequest are: " + Boolean.toString(mbEnabled) + " and " + Boolean.toString(mbPendingUserRequest));

    if(!mbEnabled || mbPendingUserRequest)
    {
      // A refusal is reported both through the SKU-detail callback and through the return code.
      ResponseHandler.skuDetailRetrievedResponse(false, null);
      return Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal();
    }

    String strPrefix = mstrPackageName + ".";

    int numRequests = 0;
    int maxItemsPerRequest = 100;
    int numItemsInThisRequest = 0;
    int itemOffset = 0;
    int remaining = astrSKUs.length; 

    // the items are requested in chunks of at most 100
    if(astrSKUs.length%maxItemsPerRequest != 0)
    {
      numRequests = (astrSKUs.length/maxItemsPerRequest)+1;
    }
    else
    {
      numRequests = astrSKUs.length/maxItemsPerRequest;
    }

    // The chunk count reaches the listener before any product-data request is sent.
    mListener.SetNumMtxRequests(numRequests);

    for(int i = 0; i < numRequests; ++i)
    {
      if (remaining <= maxItemsPerRequest)
          numItemsInThisRequest = remaining;
      else
          numItemsInThisRequest = maxItemsPerRequest;
      
      // As a set, the chunk collapses duplicate SKUs, so the stored array can be shorter than
      // numItemsInThisRequest.
      skus = new HashSet<String>(numItemsInThisRequest);
      
      for (int ii = 0; ii < numItemsInThisRequest; ++ii) 
      {
          strPackageAndSku = strPrefix + astrSKUs[ii + itemOffset];

          BGActivity.DBGPRINTLN("AmazonBilling: requestSKUInformation(): strPackageAndSku is: " + strPackageAndSku);
          skus.add(strPackageAndSku);
      }

      RequestId requestId = PurchasingService.getProductData(skus);
      pendingRequests.put(requestId, skus.toArray(new String[skus.size()]));

      // Advancing the offset by the chunk size makes the next chunk start at the first SKU not yet
      // sent, e.g. at index 100 for the second chunk.
      remaining -= numItemsInThisRequest;
      itemOffset += numItemsInThisRequest;
    }

    return Consts.ResponseCode.RESULT_OK.ordinal();
  }

  public void setEnabled(boolean mbEnabled) 
  {
      this.mbEnabled = mbEnabled;
  }

  public void setError(boolean mbHadError) 
  {
      this.mbHadError = mbHadError;
  }

  public void setPendingUpdatedPurchasesPayload(String m_strPendingUpdatedPurchasesPayload)
  {
    this.m_strPendingUpdatedPurchasesPayload = m_strPendingUpdatedPurchasesPayload;
  }

  public void setPendingUserRequest(boolean mbPendingUserRequest) 
  {
      this.mbPendingUserRequest = mbPendingUserRequest;
  }

  public void setUsername(String mUserName) 
  {
      this.mUserName = mUserName;
  }
}
