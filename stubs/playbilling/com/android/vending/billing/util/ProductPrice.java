/*
 * STAND-IN (see BillingHelper): the store's price text for one product.
 */
package com.android.vending.billing.util;

public class ProductPrice {

    private final String price;

    public ProductPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
