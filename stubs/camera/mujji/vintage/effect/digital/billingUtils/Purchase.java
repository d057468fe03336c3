// Stand-in for the in-app billing purchase, written for this project from its callers.
package camera.mujji.vintage.effect.digital.billingUtils;

public class Purchase {

    private final String mSku;
    private final String mOrderId;
    private final int mPurchaseState;

    Purchase(String sku, String orderId, int purchaseState) {
        mSku = sku;
        mOrderId = orderId;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    /** 0 = purchased. */
    public int getPurchaseState() {
        return mPurchaseState;
    }
}
