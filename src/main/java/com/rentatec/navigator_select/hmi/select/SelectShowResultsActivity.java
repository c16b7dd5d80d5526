package com.rentatec.navigator_select.hmi.select;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.TmoProductListActivity;

/**
 * The shop of the Select editions (drawer "Shop"): the server's catalog, as the trial screen's
 * product list shows it.
 */
public class SelectShowResultsActivity extends TmoProductListActivity {

    @Override
    protected int getTitleId() {
        return R.string.TXT_SHOP_TITLE;
    }
}
