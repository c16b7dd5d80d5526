/*
 * STAND-IN (see BillingHelper): one purchase, with its item type ("inapp" or "subs"), product id,
 * purchase state (0 purchased, 1 canceled, 2 refunded), the purchase JSON and its signature.
 */
package com.android.vending.billing.util;

public class ProductDetails {

    private final String itemType;
    private final String productId;
    private final int purchaseState;
    private final String json;
    private final String signature;

    public ProductDetails(String itemType, String productId, int purchaseState, String json, String signature) {
        this.itemType = itemType;
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.json = json;
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }
}
