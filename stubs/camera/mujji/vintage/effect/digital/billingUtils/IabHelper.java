// Stand-in for the in-app billing helper, written for this project from its callers.
package camera.mujji.vintage.effect.digital.billingUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** No store is reached: unpaid unless a test called grantPurchaseForTest. Listeners run synchronously. */
public class IabHelper {

    private static final int BILLING_UNAVAILABLE = 3;

    private static final Map<String, Purchase> sOwned = new ConcurrentHashMap<String, Purchase>();

    public boolean mSetupDone = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test-only: the store then owns a purchase of sku. */
    public static void grantPurchaseForTest(String sku) {
        sOwned.put(sku, new Purchase(sku, "test." + sku, 0));
    }

    /** Test-only: the store owns nothing again. */
    public static void revokePurchasesForTest() {
        sOwned.clear();
    }

    /**
     * Succeeds at once and calls back before returning; the sample helper binds to the billing
     * service first and may report failure.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flows end at once, so no result is ever awaited.
        return false;
    }

    public void flagEndAsync() {
        // Every operation has ended before its call returns, so none is left open.
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inv = new Inventory();
        for (Purchase p : sOwned.values()) {
            inv.addPurchase(p);
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
    }

    /**
     * Calls back at once with the granted purchase or a failure, where the sample helper shows the
     * store's purchase screen.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        Purchase purchase = sOwned.get(sku);
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable, " + sku + " not bought."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        }
    }
}
