// Stand-in for the Yifants purchase SDK (not served here): GoogleDetails, the details of one store
// product (id, type "inapp"/"subs" and the formatted price a test set with GoogleBillingUtil.setPrice).
package com.yifants.sdk.purchase;

public class GoogleDetails {
    private final String productId;
    private final String type;
    private final String formattedPrice;

    GoogleDetails(String productId, String type, String formattedPrice) {
        this.productId = productId;
        this.type = type;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    @Override
    public String toString() {
        return "GoogleDetails{" + productId + ", " + type + ", " + formattedPrice + "}";
    }
}
