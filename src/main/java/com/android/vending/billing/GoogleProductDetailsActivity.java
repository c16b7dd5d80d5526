/*
 * Hosts a ProductBuyFragment for the product in the launching intent and runs an in-app purchase
 * when that fragment reports a buy click. onCreate sets up a BillingHelper with the app's public
 * key. onBuyClicked then launches the purchase flow with request code 10011, and onActivityResult
 * hands results for that code back to the helper, whose outcome arrives in purchaseListener. Other
 * request codes close the screen as the Amazon details activity does, and GPS tracking follows the
 * same resume and pause rules.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.android.vending.billing.util.BillingHelper;
import com.android.vending.billing.util.ProductDetails;
import com.android.vending.billing.util.PurchaseData;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

public class GoogleProductDetailsActivity extends NavigatorBaseActivity implements ProductBuyFragment.OnBuyClickedListener {

    private NaviApp app;

    BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (NaviApp) getApplication();
        setContentView(R.layout.shop_details);
        Bundle extras = getIntent().getExtras();
        ChromiumProductInfo product = (ChromiumProductInfo) extras.get("google_product");
        ProductBuyFragment productFragment = new ProductBuyFragment(product);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.shop_details, productFragment);
        fragmentTransaction.commit();
        billingHelper = new BillingHelper(this, NaviApp.publicKey());
        // Setup runs with a callback, and the result is only checked there; a buy click can arrive
        // before setup has finished.
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(PurchaseData result) {
                if (billingHelper != null && !result.isSuccess()) {
                    // setup failed; nothing is done here
                }
            }
        });
    }

    /**
     * This listener goes with every purchase flow launch and is the only place where the outcome
     * is acted on.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(PurchaseData result, ProductDetails purchase) {
            Log.d("", "Purchase finished: " + result + ", purchase: " + purchase);
            // Response codes -1008, 3 and 4 show a not-supported confirm dialog with id 1. Other
            // nonzero codes are only logged.
            int responseCode = result.getResponse();
            Log.d("", "Billing V3 - GoogleProductDetailsActivity OnIabPurchaseFinishedListener Result :" + responseCode);
            // these response codes mean that billing cannot be used for this purchase
            if (responseCode == -1008
                    || responseCode == 3
                    || responseCode == 4) {
                NaviApp.startConfirmById(GoogleProductDetailsActivity.this, R.string.TXT_BILLING_NOT_SUPPORTED, R.string.TXT_BTN_OK, 1);
            } else if (responseCode == 0) {
                // Only response 0 passes both the result and the purchase details on to the
                // BillingManager singleton.
                BillingManager.getInstance().dispatchData(result, purchase);
            }
        }
    };

    @Override
    public void onBuyClicked(String mProductId, String orderId) {
        try {
            // Request code 10011 must match the check in onActivityResult, or the helper never
            // gets the result.
            billingHelper.launchPurchaseFlow(this, mProductId, orderId, 10011,
                    purchaseListener, "");
        } catch (IllegalStateException e) {
            // An IllegalStateException from the helper is logged and swallowed, so the user sees
            // nothing and the screen stays open.
            Log.d("", "GoogleProductDetailsActivity onBuyClicked exception : " + e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 always closes the screen with result 0.
        if (requestCode == 1) {
            setResult(0);
            finish();
            return;
        }
        // For request 6, a nonzero result is passed back and closes the screen; result 0 keeps it
        // open.
        if (requestCode == 6) {
            if (resultCode != 0) {
                setResult(resultCode);
                finish();
            }
        } else if (requestCode == 10011) {
            // Only the purchase request code is forwarded to the helper; any other code is
            // ignored.
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking starts only if it is off and the kernel is ready.
        if (!GpsNmeaProvider.tracking && this.app.isKernelReady()) {
            this.app.getGpsProvider().startTracking();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tracking stops only when the app says it should start tracking and it is currently
        // running.
        if (this.app.shouldStartTracking() && GpsNmeaProvider.tracking) {
            this.app.getGpsProvider().stopTracking();
        }
    }

}
