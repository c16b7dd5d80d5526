/*
 * Shows the detail screen for one product taken from the launching intent and hosts a details
 * fragment for it in the shop_details container. Results from child activities may close this
 * screen and pass a result back to the caller. While the screen is in front it can start GPS
 * tracking, and it can stop tracking when paused.
 */
package com.android.vending.amazon_billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

public class AmazonProductDetailsActivity extends NavigatorBaseActivity {
    private NaviApp app;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is kept here so that onResume and onPause can reach the GPS
        // provider; it must be set before either of them runs.
        this.app = (NaviApp) getApplication();
        setContentView(R.layout.shop_details);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a ChromiumProductInfo under "google_product", because
        // the extras are read and cast without a check.
        ChromiumProductInfo product = (ChromiumProductInfo) extras.get("google_product");

        AmazonProductDetailsFragment productFragment = AmazonProductDetailsFragment.newInstance(product);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.shop_details, productFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 always closes this screen with result 0, whatever the child returned.
        if (requestCode == 1) {
            setResult(0);
            finish();
            return;
        }
        // For request 6, result 0 (RESULT_CANCELED) keeps the screen open; any other code is
        // passed back unchanged before the screen closes.
        if (requestCode == 6 && resultCode != 0) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking starts only when it is not already running and the kernel is ready, so resuming
        // twice does not start it twice.
        if (!GpsNmeaProvider.tracking && this.app.isKernelReady()) {
            this.app.getGpsProvider().startTracking();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause, tracking stops only if the app reports that tracking should be started and it
        // is currently running.
        if (this.app.shouldStartTracking() && GpsNmeaProvider.tracking) {
            this.app.getGpsProvider().stopTracking();
        }
    }
}
