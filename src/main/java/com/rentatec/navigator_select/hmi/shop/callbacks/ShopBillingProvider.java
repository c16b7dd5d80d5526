package com.rentatec.navigator_select.hmi.shop.callbacks;

import com.android.vending.billing.util.BillingHelper;

/** Hands the shop's fragments the billing connection that the shop screen has set up. */
public interface ShopBillingProvider {

    BillingHelper getBillingHelper();
}
