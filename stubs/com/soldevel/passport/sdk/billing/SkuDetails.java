// Stand-in for a product of the publisher's store SDK.
package com.soldevel.passport.sdk.billing;

public class SkuDetails {
    private final String sku;
    private final String amount;
    private final String cur;
    private final String displayPrice;

    public SkuDetails(String sku, String amount, String cur, String displayPrice) {
        this.sku = sku;
        this.amount = amount;
        this.cur = cur;
        this.displayPrice = displayPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getAmount() {
        return amount;
    }

    public String getCur() {
        return cur;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }
}
