// Stand-in for the in-app billing product details, written for this project from its callers.
package camera.mujji.vintage.effect.digital.billingUtils;

public class SkuDetails {

    private final String mPrice;
    private final long mPriceAmountMicros;

    public SkuDetails(String price, long priceAmountMicros) {
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
