package com.rentatec.navigator_select.hmi.select;

import android.os.Bundle;

import com.rentatec.navigator_select.hmi.ActivationInputActivity;

/**
 * The code entry of the shop's bonus features: the promo code from the marketing material is
 * checked like an activation code. Once it is accepted the app is marked as promo-code activated
 * (which the shop lists show) and the screen closes with RESULT_OK.
 */
public class MarketingInputActivity extends ActivationInputActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("show_promo", true);
        super.onCreate(savedInstanceState);
    }
}
