// Stand-in for the Amazon in-app purchasing service (a billing service, not served). Nothing is
// paid here: a purchase answers FAILED unless a test's own call has set that SKU paid. Each request
// returns a new RequestId and is answered once the caller's task on the main thread is done, on the
// store's own thread, through the registered listener. The user data is always "stand-in-user";
// product data holds the products a test has given (none otherwise); purchase updates hold the
// receipts of what was paid. Only tests call the hooks at the bottom (setPaid, addProduct,
// failNextProductData, fulfilled, reset).
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class PurchasingService
{
    private static final ExecutorService store = Executors.newSingleThreadExecutor(task ->
    {
        Thread thread = new Thread(task, "purchasing-service");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile PurchasingListener listener;
    private static final Map<String, Product> products = new ConcurrentHashMap<>();
    private static final Map<String, Receipt> paid = new ConcurrentHashMap<>();
    private static final List<String> fulfilled = new CopyOnWriteArrayList<>();
    private static volatile boolean failNextProductData;

    private PurchasingService()
    {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener)
    {
        listener = purchasingListener;
    }

    public static RequestId getUserData()
    {
        return answer(id -> listener.onUserDataResponse(
                new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, new UserData("stand-in-user"))));
    }

    public static RequestId getProductData(Set<String> skus)
    {
        Map<String, Product> found = new HashMap<>();
        for (String sku : skus)
        {
            if (products.containsKey(sku))
            {
                found.put(sku, products.get(sku));
            }
        }
        ProductDataResponse.RequestStatus status = failNextProductData
                ? ProductDataResponse.RequestStatus.FAILED : ProductDataResponse.RequestStatus.SUCCESSFUL;
        failNextProductData = false;
        return answer(id -> listener.onProductDataResponse(new ProductDataResponse(id, status, found)));
    }

    public static RequestId purchase(String sku)
    {
        Receipt receipt = paid.get(sku);
        return answer(id -> listener.onPurchaseResponse(new PurchaseResponse(id, receipt == null
                ? PurchaseResponse.RequestStatus.FAILED : PurchaseResponse.RequestStatus.SUCCESSFUL, receipt)));
    }

    public static RequestId getPurchaseUpdates(boolean reset)
    {
        List<Receipt> receipts = new ArrayList<>(paid.values());
        return answer(id -> listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts)));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result)
    {
        fulfilled.add(receiptId);
    }

    private static RequestId answer(Consumer<RequestId> reply)
    {
        RequestId id = new RequestId();
        new Handler(Looper.getMainLooper()).post(() -> store.execute(() -> reply.accept(id)));
        return id;
    }

    // Test hooks: only tests call these.

    /** The player has paid for sku: its purchase answers SUCCESSFUL with a receipt, "receipt-N". */
    public static void setPaid(String sku)
    {
        paid.put(sku, new Receipt("receipt-" + (paid.size() + 1), sku, ProductType.CONSUMABLE, new Date()));
    }

    /** The store has this product: product data for its SKU answers with it. */
    public static void addProduct(Product product)
    {
        products.put(product.getSku(), product);
    }

    /** The next product-data request answers FAILED. */
    public static void failNextProductData()
    {
        failNextProductData = true;
    }

    /** The receipt ids reported fulfilled, in order. */
    public static List<String> fulfilled()
    {
        return fulfilled;
    }

    /** Back to a store with no products, nothing paid and nothing fulfilled. */
    public static void reset()
    {
        products.clear();
        paid.clear();
        fulfilled.clear();
        failNextProductData = false;
    }
}
