/*
 * Robolectric tests that launch the game activity and drive its billing against a controllable
 * PurchasingService, checking both the codes returned at once and the engine calls that
 * EngineJournal records as text. The store answers on its own thread, so each test enables
 * billing, clears the journal and waits with await, which pumps the UI thread until enough calls
 * of a name appear or ten seconds pass. Expected strings give the engine call's arguments in
 * order, nulls and empty strings included.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.ea.simpsons.mtx.IABilling;
import com.ea.simpsons.mtx.amazon.IABillingAmazon;
import com.ea.simpsons.stubs.EngineJournal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest
{
    /**
     * The engine uses short skus such as "donuts" while the store knows them with this prefix;
     * restored answers carry the prefixed form.
     */
    private static final String PKG = "com.ea.game.simpsons4_na.";
    /**
     * Consts.ResponseCode ordinals as the engine receives them.
     */
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3;

    private IABilling billing;

    @Before
    public void launch()
    {
        // Store state is reset before the activity is launched, because the activity's onCreate
        // creates the billing.
        PurchasingService.reset();
        GameHost.launch();
        billing = SimpsonsActivity.getInstance().getBilling();
    }

    /** The store answers on its own thread: runs the UI thread until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            // The failure message includes the journal so a missing answer shows what did arrive.
            assertTrue("no answer in time: " + EngineJournal.lines(), System.currentTimeMillis() < end);
            GameHost.idleUi();
            Thread.sleep(2);
        }
    }

    private static List<String> await(String name, int count) throws InterruptedException
    {
        // Returns every call of that name so far, which can be more than count.
        await(() -> EngineJournal.calls(name).size() >= count);
        return EngineJournal.calls(name);
    }

    private void enableBilling() throws InterruptedException
    {
        EngineJournal.clear();
        assertEquals(OK, billing.checkIsBillingSupported("inapp"));
        // The code comes back at once, while the answer and isEnabled turning true arrive later
        // from the store's thread.
        assertEquals(Arrays.asList("PlaystoreAnswer(true, null, null, null, null, inapp, 0, false)"), await("PlaystoreAnswer", 1));
        await(billing::isEnabled);
        EngineJournal.clear();
    }

    /** A purchase's signed data, as the engine journal writes it. */
    private static String receiptJson(String sku, String receiptId)
    {
        // The doubled backslashes put literal \r\n text, not line breaks, into the expected
        // string.
        return "{\\r\\n \"sku\": \"" + PKG + sku + "\",\\r\\n\"purchaseToken\": \"" + receiptId + "\"\\r\\n}";
    }

    @Test
    public void billingCheckEnablesPurchasesThatReachTheEngine() throws Exception
    {
        enableBilling();

        assertEquals(OK, billing.requestPurchase("donuts", "inapp", "unpaid"));
        // An unpaid product returns OK at once, and the answer then reports failure with
        // USER_CANCELED, code 1.
        assertEquals(Arrays.asList("PlaystoreAnswer(false, donuts, null, null, null, unpaid, " + USER_CANCELED + ", false)"),
                await("PlaystoreAnswer", 1));

        EngineJournal.clear();
        PurchasingService.setPaid(PKG + "donuts");
        assertEquals(OK, billing.requestPurchase("donuts", "inapp", "paid"));
        // A paid purchase yields two answers: the record, with the store's user id in the product
        // place, the receipt as order id, an empty signature and the source 6 in the code place,
        // then the result with code 0.
        assertEquals(Arrays.asList(
                "PlaystoreAnswer(true, stand-in-user, receipt-1, " + receiptJson("donuts", "receipt-1") + ", , paid, 6, false)",
                "PlaystoreAnswer(true, donuts, null, null, null, paid, 0, false)"), await("PlaystoreAnswer", 2));
    }

    @Test
    public void productDetailsReachTheEngineOnceAllAnswersAreIn() throws Exception
    {
        // 250 products must come back in a single engine call holding all of them, however the
        // store splits its answers.
        String[] skus = new String[250];
        for (int i = 0; i < skus.length; i++)
        {
            skus[i] = "item" + i;
            PurchasingService.addProduct(new Product(PKG + skus[i], ProductType.CONSUMABLE, "Item " + i, "An item", "$0.99"));
        }
        enableBilling();

        assertEquals(OK, billing.requestSKUInformation(skus));
        String call = await("PlaystoreGotSkuDetails", 1).get(0);
        assertTrue(call, call.startsWith("PlaystoreGotSkuDetails(true, [") && call.endsWith("])"));
        // Strips the text between "[" and the closing "])" and splits it on "; "; the first word
        // of each SkuDetails text is its sku.
        String[] handed = call.substring(call.indexOf('[') + 1, call.length() - 2).split("; ");
        Set<String> handedSkus = new HashSet<>();
        for (String details : handed)
        {
            handedSkus.add(details.split(" ")[0]);
        }
        assertEquals(skus.length, handed.length);
        // Equal count and equal set together mean no sku is missing or handed twice.
        assertEquals(new HashSet<>(Arrays.asList(skus)), handedSkus);

        PurchasingService.failNextProductData();
        assertEquals(OK, billing.requestSKUInformation(skus));
        List<String> calls = await("PlaystoreGotSkuDetails", 2);
        assertEquals("PlaystoreGotSkuDetails(false, null)", calls.get(1));
        // A failed lookup produces exactly one false, null call and nothing more.
        assertEquals(2, calls.size());
    }

    @Test
    public void restoresReportTheReceiptsAndAcknowledgingFulfilsThem() throws Exception
    {
        enableBilling();
        assertEquals(OK, billing.requestPurchasedItems());
        await("PlaystoreAnswer", 1);
        // With nothing bought, the engine is told there is nothing to restore before the final OK
        // answer.
        assertEquals(Arrays.asList("SetMTXPopupReasonNothingToRestore()", "PlaystoreAnswer(true, null, null, null, null, null, 0, false)"),
                EngineJournal.lines());

        EngineJournal.clear();
        PurchasingService.setPaid(PKG + "donuts");
        PurchasingService.setPaid(PKG + "gems");
        assertEquals(OK, billing.requestPurchasedItems("restore"));
        // Two answers per restored item plus one final answer make five; the order between items
        // is not fixed, hence containsAll, but the completion answer is last.
        List<String> answers = await("PlaystoreAnswer", 5);
        assertTrue(answers.toString(), answers.containsAll(Arrays.asList(
                "PlaystoreAnswer(true, stand-in-user, receipt-1, " + receiptJson("donuts", "receipt-1") + ", , restore, 6, false)",
                "PlaystoreAnswer(true, " + PKG + "donuts, null, null, null, restore, 0, false)",
                "PlaystoreAnswer(true, stand-in-user, receipt-2, " + receiptJson("gems", "receipt-2") + ", , restore, 6, false)",
                "PlaystoreAnswer(true, " + PKG + "gems, null, null, null, restore, 0, false)")));
        assertEquals("PlaystoreAnswer(true, null, null, null, null, null, 0, false)", answers.get(4));

        assertEquals(OK, billing.acknowledgePurchase(new String[] { "receipt-1", "receipt-2" }));
        // Acknowledging by receipt id fulfils both receipts, in the order given.
        assertEquals(Arrays.asList("receipt-1", "receipt-2"), PurchasingService.fulfilled());
    }

    @Test
    public void requestsWhileDisabledOrWaitingForTheUserAreRefused() throws Exception
    {
        EngineJournal.clear();
        // Before billing is enabled each request returns BILLING_UNAVAILABLE at once; only the
        // details request also answers the engine.
        assertEquals(BILLING_UNAVAILABLE, billing.requestPurchase("donuts", "inapp", "p"));
        assertEquals(BILLING_UNAVAILABLE, billing.requestPurchasedItems());
        assertEquals(BILLING_UNAVAILABLE, billing.requestPurchasedItems("p"));
        assertEquals(BILLING_UNAVAILABLE, billing.requestSKUInformation(new String[] { "donuts" }));
        assertEquals(Arrays.asList("PlaystoreGotSkuDetails(false, null)"), EngineJournal.lines());

        enableBilling();
        ((IABillingAmazon) billing).setPendingUserRequest(true);
        assertEquals(BILLING_UNAVAILABLE, billing.requestPurchase("donuts", "inapp", "p"));
        assertEquals(BILLING_UNAVAILABLE, billing.requestSKUInformation(new String[] { "donuts" }));
        assertEquals(Arrays.asList("PlaystoreGotSkuDetails(false, null)"), EngineJournal.lines());
    }
}
