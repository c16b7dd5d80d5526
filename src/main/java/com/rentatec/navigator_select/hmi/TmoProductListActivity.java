package com.rentatec.navigator_select.hmi;

import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

/**
 * The product list of the trial screen's buy button. The operator's store behind it can't be had,
 * so it offers no product and a purchase can't be made here; Back returns to the trial screen.
 */
public class TmoProductListActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.TXT_TRIAL_BUY);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        TextView text = new TextView(this);
        text.setText(R.string.TXT_NO_PRODUCTS);
        setContentView(text);
    }
}
