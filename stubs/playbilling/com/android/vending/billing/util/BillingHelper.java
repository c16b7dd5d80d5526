/*
 * STAND-IN for the Google Play in-app billing helper and the Play billing service behind it,
 * neither of which can be had. It answers unpaid: setup succeeds, every inventory is empty (no
 * purchase, no price), and a purchase flow always ends with BILLING_UNAVAILABLE.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BillingHelper {

    /** Response code of the billing service when billing is not available. */
    public static final int BILLING_UNAVAILABLE = 3;

    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        /** 0 purchased, 1 canceled, 2 refunded; any other code gives null. */
        public static PurchaseState fromCode(int code) {
            return code >= 0 && code < values().length ? values()[code] : null;
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(PurchaseData result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryFinished(PurchaseData result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(PurchaseData result, ProductDetails purchase);
    }

    public BillingHelper(Context context, String publicKey) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new PurchaseData(0, "Setup successful."));
    }

    public void queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
            QueryInventoryFinishedListener listener) {
        listener.onQueryFinished(new PurchaseData(0, "Inventory refresh successful."), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnPurchaseFinishedListener listener, String extraData) {
        listener.onPurchaseFinished(new PurchaseData(BILLING_UNAVAILABLE, "Billing unavailable"), null);
    }

    /** No purchase flow is ever pending, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
