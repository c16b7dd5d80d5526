/*
 * STAND-IN (see BillingHelper): the purchases and prices that a billing query found.
 */
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, ProductPrice> prices = new HashMap<String, ProductPrice>();
    private final Map<String, ProductDetails> purchases = new HashMap<String, ProductDetails>();

    public ProductPrice getSkuDetails(String sku) {
        return prices.get(sku);
    }

    public ProductDetails getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<ProductDetails> getAllDetails() {
        return new ArrayList<ProductDetails>(purchases.values());
    }
}
