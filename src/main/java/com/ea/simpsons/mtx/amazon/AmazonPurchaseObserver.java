/*
 * Receives the Amazon in-app purchasing callbacks and turns each one into calls on ResponseHandler
 * and on the shared billing object. Each callback logs the response and hands it to its own
 * AsyncTask, so status mapping and receipt JSON building run in the background while onPostExecute
 * runs back on the UI thread. The billing object is the shared state: tasks read the payload and
 * SKU stored for a request id, clear that pending request, store the user id, and switch billing
 * on or off or flag errors. Product data responses are buffered until the expected count has
 * arrived and are then processed as one batch.
 */
package com.ea.simpsons.mtx.amazon;

import static com.solrorex.android.app.BGActivity.DBGLOGLN;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductDataResponse.RequestStatus;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.solrorex.android.app.BGActivity;
import com.solrorex.android.app.BGActivity.LogLevel;
import com.ea.game.simpsons4_na.SimpsonsApplication;
import com.ea.simpsons.ScorpioJNI;
import com.ea.simpsons.mtx.Consts.ResponseCode;
import com.ea.simpsons.mtx.ResponseHandler;
import com.ea.simpsons.mtx.SkuDetails;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the listener callbacks; the outer fields are read by both the callbacks and the
 * background tasks they start.
 */
public class AmazonPurchaseObserver implements PurchasingListener {

    /**
     * Activity passed to ResponseHandler with every purchase result.
     */
    private Activity baseActivity = null;

    /**
     * Package name used to build the prefix stripped from product SKUs; left empty when the
     * application instance is not available.
     */
    private String mstrPackageName;

    private IABillingAmazon mBilling;

    public String mUserName;

    /**
     * Number of product data responses expected for the current batch; starts at 1 and is reset to
     * 1 after each batch is dispatched.
     */
    private int m_numMtxRequests;

    /**
     * Responses collected so far for the current batch; replaced rather than cleared when a batch
     * is dispatched, so the task owns the old list.
     */
    private ArrayList<ProductDataResponse> m_productData;

    public AmazonPurchaseObserver(
            Context context, IABillingAmazon billing)
    {
        mBilling = billing;
        // The cast throws ClassCastException if the given context is not an Activity.
        baseActivity = (Activity) context;
        m_numMtxRequests = 1;
        m_productData = new ArrayList<ProductDataResponse>();
        if(SimpsonsApplication.getInstance() != null) {
            mstrPackageName = SimpsonsApplication.getInstance().getPackageName();
        }
        else {
            mstrPackageName = "";
        }
    }
    /**
     * Logs the receipt at verbose level after each processed purchase or restored receipt.
     */
    private void printReceipt( Receipt receipt )
    {
        BGActivity.DBGLOGLN(LogLevel.LL_Verbose, String.format("Receipt: ProductType: %s Sku: %s PurchaseDate: %s CancelDate %s",
                    receipt.getProductType(), receipt.getSku(), receipt.getPurchaseDate(), receipt.getCancelDate()));
    }

    /**
     * Handles one purchase result: maps the store status to a ResponseCode and, on success,
     * reports the receipt before reporting the final code.
     */
    private class PurchaseAsyncTask extends AsyncTask< PurchaseResponse, Void, Boolean >
    {
        private String mstrPackageName;

        public PurchaseAsyncTask()
        {
            // Falls back to an empty name when the application instance is not yet available.
            if(SimpsonsApplication.getInstance() != null) {
                mstrPackageName = SimpsonsApplication.getInstance().getPackageName();
            }
            else {
                mstrPackageName = "";
            }
        }

        protected Boolean doInBackground(PurchaseResponse... responses )
        {
            PurchaseResponse response = responses[0];
            boolean bSuccess = true; //result
            // Payload and SKU are read by request id before clearPendingRequest runs, while the
            // request is still registered.
            String strPayload = mBilling.getPayloadForRequest(response.getRequestId());
            String strSku = mBilling.getSKUForRequest(response.getRequestId());
            mBilling.clearPendingRequest(response.getRequestId());
            // Stays RESULT_ERROR for any status the switch does not list.
            ResponseCode purchaseResponseCode = ResponseCode.RESULT_ERROR;

            // SUCCESSFUL and ALREADY_PURCHASED map to RESULT_OK, FAILED to RESULT_USER_CANCELED,
            // and INVALID_SKU and NOT_SUPPORTED to RESULT_ERROR.
            switch( response.getRequestStatus() ) {
                case SUCCESSFUL:
                    // Grant user entitlement
                    Receipt receipt = response.getReceipt();
                    switch( receipt.getProductType() ) {
                        case CONSUMABLE:
                        case ENTITLED:
                            String receiptId2 = receipt.getReceiptId();
                            // Newlines are removed from the receipt id, then JSONObject.quote
                            // escapes and quotes it, while the SKU goes between quotes as is; for
                            // SKU s and receipt id r the text is {"sku": "s", "purchaseToken":
                            // "r"} with CRLF line breaks.
                            String mStringRetrievedId = receiptId2.replaceAll("\n", "");
                            String quotedReceiptId = JSONObject.quote(mStringRetrievedId);
                            String mstrData = "{\r\n" +
                            			" \"sku\": \"" + receipt.getSku() +"\",\r\n"+
                            			"\"purchaseToken\": "+quotedReceiptId+"\r\n"+
                                        "}";
                            // The cleaned receipt id is also passed on its own; the trailing false
                            // is the slot where the restore path passes its silent flag.
                            ResponseHandler.purchaseResponse(baseActivity, mstrData, "", strPayload, mStringRetrievedId, mBilling.getUsername(), 6, false);
                            break;

                        case SUBSCRIPTION:
                            DBGLOGLN(LogLevel.LL_Warn, "AmazonPurchaseObserver: Recieved a successful purchase response for a subscription.  HOW DID WE DO THIS???????");
                            break;
                    }

                    // Runs for every successful response, including the subscription case, so
                    // RESULT_OK is reported even when purchaseResponse was not called.
                    printReceipt( response.getReceipt() );
                    purchaseResponseCode = ResponseCode.RESULT_OK;
                    break;

                case ALREADY_PURCHASED:
                    DBGLOGLN(LogLevel.LL_Warn, "AmazonPurchaseObserver: Product already purchased.");
                    purchaseResponseCode = ResponseCode.RESULT_OK;
                    break;

                case FAILED:
                    DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: Failed purchase for request");
                    purchaseResponseCode = ResponseCode.RESULT_USER_CANCELED;
                    break;

                case INVALID_SKU:
                    DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: Invalid Sku for request ");
                    purchaseResponseCode = ResponseCode.RESULT_ERROR;
                    break;

                case NOT_SUPPORTED:
                    DBGLOGLN(LogLevel.LL_Warn, "AmazonPurchaseObserver: Request for Purchase - API call not supported. Turning off billing.");
                    // Billing is switched off on the shared object in addition to returning
                    // RESULT_ERROR.
                    mBilling.setEnabled( false );
                    purchaseResponseCode = ResponseCode.RESULT_ERROR;
                    break;
            }
            DBGLOGLN(LogLevel.LL_Warn, "AmazonPurchaseObserver: sku: " + strSku + " : payload: " + strPayload );

            // Called for every status, after any purchase details, with the code chosen above.
            ResponseHandler.purchaseResponseReceived(baseActivity, strSku, strPayload, purchaseResponseCode , 6, false );

            return bSuccess;
        }

        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
        }
    }

    /**
     * Records the store user id and reports to ResponseHandler whether in-app billing is
     * supported.
     */
    private class GetUserDataAsyncTask extends AsyncTask<UserDataResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(UserDataResponse... responses)
        {
            Boolean bSuccess = false;
            UserDataResponse response = responses[0];

            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    // Get User ID
                    String userId = response.getUserData().getUserId();
                    // The user id is stored before billing is enabled, so later purchase reports
                    // that read getUsername carry it.
                    mBilling.setUsername(userId);
                    mBilling.setError(false);
                    ResponseHandler.checkBillingSupportedResponse( true, "inapp" );
                    mBilling.setEnabled( true );
                    bSuccess = true;
                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    // FAILED and NOT_SUPPORTED share a case and are split here: only NOT_SUPPORTED
                    // disables billing and reports no support, while FAILED just sets the error
                    // flag and reports nothing.
                    if (response.getRequestStatus() == UserDataResponse.RequestStatus.NOT_SUPPORTED) {
                        DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onUserDataResponse: API Call not supported. Turning off billing.");
                        mBilling.setError(true);
                        mBilling.setEnabled(false);
                        ResponseHandler.checkBillingSupportedResponse(false, "inapp");
                    }
                    else {
                        DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onUserDataResponse: Unable to get user ID.");
                        mBilling.setError(true);
                    }
                    break;
                // Any other status only sets the error flag; billing state and support are left
                // unchanged.
                default:
                    DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onUserDataResponse: Unknown request status.");
                    mBilling.setError(true);
                    break;

            }
            return bSuccess;
        }

    }

    /**
     * Replays stored receipts from a purchase updates request, either for a requested restore
     * (pending payload present) or silently (no payload).
     */
    private class PurchaseUpdatesAsyncTask extends AsyncTask< PurchaseUpdatesResponse, Void, Boolean > {

        protected Boolean doInBackground(PurchaseUpdatesResponse... responses)
        {
            DBGLOGLN(LogLevel.LL_Info, "AmazonPurchaseObserver: PurchaseUpdatesAsyncTask" );

            Boolean bSuccess = false; //result
            PurchaseUpdatesResponse response = responses[0];
            boolean foundSubscription = false;

            // The pending payload is taken and reset to null so a later updates response cannot
            // reuse it; a null payload marks this pass as silent.
            String strPayload = mBilling.getPendingUpdatedPurchasesPayload();
            mBilling.setPendingUpdatedPurchasesPayload(null);
            mBilling.clearPendingRequest(response.getRequestId());
            boolean restoreSilent = (strPayload == null);

            switch( response.getRequestStatus() ) {
                case SUCCESSFUL:
                    for (Receipt receipt : response.getReceipts()) {

                        DBGLOGLN(LogLevel.LL_Info, "AmazonPurchaseObserver: purchaseUpdatesResponse called with receipt " + receipt.getReceiptId() );

                        // Cancelled receipts are skipped entirely and produce no report of any
                        // kind.
                        if (receipt.isCanceled()) {
                            DBGLOGLN(LogLevel.LL_Info, "AmazonPurchaseObserver: purchaseUpdatesResponse receipt is cancelled " + receipt.getReceiptId() );
                            continue;
                        }

                        // In silent mode a consumable breaks out here; with a payload it falls
                        // into the ENTITLED case and is restored the same way. Example: payload
                        // null, receipts [consumable, entitled] means only the entitled one
                        // reaches purchaseResponse.
                        switch (receipt.getProductType()) {
                            case CONSUMABLE:
                                DBGLOGLN(LogLevel.LL_Info, "AmazonPurchaseObserver: purchaseUpdatesResponse trying to restore a consumable " + receipt.getReceiptId() );
                                // a consumable is only restored when a payload was pending; otherwise fall through to the entitled handling
                                if (restoreSilent) {
                                    break;
                                }
                            case ENTITLED:
                                DBGLOGLN(LogLevel.LL_Info, "AmazonPurchaseObserver: purchaseUpdatesResponse trying to restore a entitled item " + receipt.getReceiptId() );
                                String receiptId = receipt.getReceiptId();
                                String mStringRetrievedReceipt = receiptId.replaceAll("\n","");
                                String quotedReceiptId = JSONObject.quote(mStringRetrievedReceipt);
                                String mstrData = "{\r\n" +
                                        " \"sku\": \"" + receipt.getSku() +"\",\r\n"+
                                        "\"purchaseToken\": "+quotedReceiptId+"\r\n"+
                                        "}";
                                // restoreSilent is forwarded as the last argument, where the live
                                // purchase path passes false.
                                ResponseHandler.purchaseResponse(baseActivity, mstrData, "", strPayload, mStringRetrievedReceipt, mBilling.getUsername(), 6, restoreSilent);
                                // Set for any receipt that reaches purchaseResponse; subscriptions
                                // and silently skipped consumables never set it.
                                foundSubscription = true;
                                break;
                            case SUBSCRIPTION:
                                DBGLOGLN(LogLevel.LL_Error, "AmazonPurchaseObserver: Received request to subscription, and we should not see this requset!" );
                                break;
                        }

                        printReceipt( receipt );
                        DBGLOGLN(LogLevel.LL_Warn, "AmazonPurchaseObserver: PurchaseUpdatesResponse sku: " + receipt.getSku() + " : payload: " + strPayload );
                        // Sent with RESULT_OK for every receipt that is not cancelled, including
                        // consumables skipped in silent mode and subscriptions.
                        ResponseHandler.purchaseResponseReceived(baseActivity, receipt.getSku(), strPayload, ResponseCode.RESULT_OK , 6, restoreSilent);
                    }
                    // True only for SUCCESSFUL, even with zero receipts; NOT_SUPPORTED and FAILED
                    // leave it false.
                    bSuccess = true;
                    break;
                case NOT_SUPPORTED:
                    DBGLOGLN(LogLevel.LL_Warn, "AmazonPurchaseObserver: Request for PurchaseUpdates - API call not supported. Turning off billing.");
                    mBilling.setEnabled( false );
                    break;
            }
            // With no payload and nothing passed to purchaseResponse, the native side is told
            // there was nothing to restore; this also runs when the status is not SUCCESSFUL.
            if (!foundSubscription && restoreSilent) {
                ScorpioJNI.SetMTXPopupReasonNothingToRestore();
            }
            return bSuccess;
        }

        /**
         * Runs on the UI thread after doInBackground and reports the overall outcome of the
         * updates request.
         */
        protected void onPostExecute( Boolean result ) {
            super.onPostExecute( result );
            if (result == true) {
                ResponseHandler.requestPurchasedItemsResponseCodeReceived(baseActivity, ResponseCode.RESULT_OK);
            } else {
                ResponseHandler.requestPurchasedItemsResponseCodeReceived(baseActivity, ResponseCode.RESULT_ERROR);
            }
        }
    }

    /**
     * Merges one batch of product data responses into a single SkuDetails array for
     * ResponseHandler.
     */
    private class ProductDataAsyncTask extends AsyncTask<ArrayList<ProductDataResponse>, Void, Void > {
        protected Void doInBackground(ArrayList<ProductDataResponse>... params)
        {
            // Guards against execute() being called with no arguments.
            if( params.length == 0 ) {
                DBGLOGLN(LogLevel.LL_Error, "[ProductDataAsyncTask] Received [ " + params.length + " ] params. Exiting. ");
                return null;
            }
            ArrayList<ProductDataResponse> responses = params[0];
            DBGLOGLN(LogLevel.LL_Debug, "[ProductDataAsyncTask] Received [ " + params[0].size() + " ] elements in the first param");

            int numResponses = responses.size();

            // Ends as the last non-successful status seen, except that NOT_SUPPORTED stops the
            // scan and wins. Example: [SUCCESSFUL, FAILED, SUCCESSFUL] gives FAILED; [FAILED,
            // NOT_SUPPORTED, FAILED] gives NOT_SUPPORTED.
            RequestStatus foundError = RequestStatus.SUCCESSFUL;
            // check the status of every response
            for (int i = 0; i < numResponses; i++) {
                RequestStatus status = responses.get(i).getRequestStatus();
                if (status == RequestStatus.SUCCESSFUL)
                {
                    //no-op
                }
                else {
                    // if anything is not found or failed, we'll mark as an error
                    foundError = status;

                    // if not supported, then we'll break out immediately.
                    if (status == RequestStatus.NOT_SUPPORTED) {
                        break;
                    }
                }
            }
            // parse and return all information to the game
            switch (foundError) {
                case SUCCESSFUL:
                    // The first pass only counts products so the array can be sized exactly.
                    // Example: responses holding 3 and 2 products give numItems 5, filled at
                    // indexes 0 to 4 by productCount.
                    ArrayList<Map<String, Product>> productResponses= new ArrayList<Map<String, Product>>();
                    int numItems = 0;
                    for (int i = 0; i < numResponses; i++) {
                        ProductDataResponse response = responses.get(i);
                        Map<String, Product> productData = response.getProductData();
                        numItems += productData.size();

                        productResponses.add(productData);
                    }

                    DBGLOGLN(LogLevel.LL_Debug, "[ProductDataAsyncTask] Received [ " + numItems + " ] items in [ " + numResponses + " ] responses");

                    // Each occurrence of the package name plus a dot is removed from the SKU, so
                    // under package p the SKU p.coins becomes coins.
                    String skuPrefix = mstrPackageName + ".";
                    SkuDetails[] skuList = new SkuDetails[ numItems ];
                    int productCount = 0;
                    for (int i = 0; i < numResponses; i++)
                    {
                        Map<String, Product> productResponse = productResponses.get(i);
                        for (Map.Entry<String, Product> productData : productResponse.entrySet())
                        {
                            Product data = productData.getValue();
                            SkuDetails details = new SkuDetails();

                            details.mSku = data.getSku().replaceAll( skuPrefix, "");
                            details.mTitle = data.getTitle();
                            details.mType = data.getProductType().toString();
                            details.mPrice = data.getPrice();
                          details.mDescription = data.getDescription();

                          try {
                            // The currency code comes from the device's default locale, not from
                            // the product; Currency.getInstance throws IllegalArgumentException
                            // when the locale's country has no supported currency, and USD is used
                            // then.
                            Locale locale = Locale.getDefault();
                            Currency currency = Currency.getInstance(locale);
                            details.mCurrencyCode = currency.toString();
                          } catch (IllegalArgumentException e) {
                            DBGLOGLN(LogLevel.LL_Error, "Currency Locale not a good code");
                            e.printStackTrace();
                            //If CurencyCode cannot be found, assume US.
                              details.mCurrencyCode = "USD";
                          }

                            // The product's toString() text is stored as mJson and logged.
                            details.mJson = data.toString();
                            DBGLOGLN(LogLevel.LL_Debug, "Purchase Json: " + details.mJson);

                            skuList[ productCount ] = details;
                            productCount++;
                        }
                    }
                    // Entries follow response order, then each map's own iteration order.
                    ResponseHandler.skuDetailRetrievedResponse(true, skuList); //MTX RESPONSE HERE
                    break;
                // FAILED and NOT_SUPPORTED both report failure with a null list; only
                // NOT_SUPPORTED also disables billing.
                case FAILED:
                    DBGLOGLN(LogLevel.LL_Error, "AmazonPurchaseObserver: Failed to retrieve sku information!");
                    ResponseHandler.skuDetailRetrievedResponse(false, null);
                    break;
                case NOT_SUPPORTED:
                    DBGLOGLN(LogLevel.LL_Error, "AmazonPurchaseObserver: Request for sku information - API call not supported. Turning off billing.");
                    mBilling.setEnabled( false );
                    ResponseHandler.skuDetailRetrievedResponse(false, null);
                    break;
            }

            // Clears the batch list this task was given; the observer has already swapped in a new
            // list, so responses for the next batch are not affected.
            responses.clear();
            return null;
        }
    }

    /**
     * Sets how many product data responses make up the next batch; it must be set before those
     * responses arrive, since the count is compared on each arrival.
     */
    public void SetNumMtxRequests( int numRequests )
    {
        m_numMtxRequests = numRequests;
    }

    /**
     * Called once per product data response; buffers it until the batch reaches m_numMtxRequests.
     * Example: with the count set to 3, the third arrival starts the task.
     */
    public void onProductDataResponse(ProductDataResponse response) {
        DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onProductDataResponse() " + "Status[" + response.getRequestStatus() + "] " + "RequestId["+response.getRequestId() + "]");
        DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onProductDataResponse() " + "Response[" + response + "]" );

            m_productData.add( response );

        DBGLOGLN(LogLevel.LL_Debug, "[AmazonPurchaseObserver::onProductDataResponse()] Received response [ " + m_productData.size() + " ] of [ " + m_numMtxRequests + " ]");

        // Collect the responses and only start processing once all expected responses are in.
        if (m_productData.size() == m_numMtxRequests) {
            // kick off the async task
            ProductDataAsyncTask task = new ProductDataAsyncTask();
            // The task receives the list itself, so it must not be cleared here.
            task.execute(m_productData);

            // reset for the next request
            m_numMtxRequests = 1;
            // A fresh list is swapped in rather than clearing, because the task still reads the
            // old one in the background.
            m_productData = new ArrayList<ProductDataResponse>();
        }
    }


    /**
     * Each purchase result is processed in its own task.
     */
    public void onPurchaseResponse(PurchaseResponse response) {
        DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onPurchaseResponse() " + "Status[" + response.getRequestStatus() + "] " + "RequestId[" + response.getRequestId() + "]");
        DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onPurchaseResponse() " + "Response[" + response + "]" );

        PurchaseAsyncTask task = new PurchaseAsyncTask();
        task.execute( response );
    }

    /**
     * Each updates response starts its own task, which consumes whatever payload is pending at the
     * time it runs.
     */
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onPurchaseUpdatesResponse() " + "Status[" + response.getRequestStatus() + "] " + "RequestId[" + response.getRequestId() + "]");
        DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onPurchaseUpdatesResponse() " + "Response[" + response + "]" );

        PurchaseUpdatesAsyncTask task = new PurchaseUpdatesAsyncTask();
        task.execute( response );
    }

    public void onUserDataResponse(UserDataResponse response) {
        // The pending-user flag is cleared here, before the task is started, so it drops whatever
        // the response status turns out to be.
        mBilling.setPendingUserRequest( false );
        DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onUserDataResponse() " + "Status[" + response.getRequestStatus() + "] " + "RequestId[" + response.getRequestId() + "]");
        DBGLOGLN(LogLevel.LL_Verbose, "AmazonPurchaseObserver: onUserDataResponse() " + "Response[" + response + "]" );

        GetUserDataAsyncTask task = new GetUserDataAsyncTask();
        task.execute( response );
    }
 }
