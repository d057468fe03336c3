// Stand-in for the in-app billing inventory, written for this project from its callers.
package camera.mujji.vintage.effect.digital.billingUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** No store is reached, so no product details are known. */
    public SkuDetails getSkuDetails(String sku) {
        // Always null here; the real inventory returns queried product details.
        return null;
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
