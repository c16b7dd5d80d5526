package com.rentatec.navigator_select.hmi.shopFragments;

import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * Base of the two-pane store screens (Google Play and Amazon): a product list (ShopListFragment)
 * beside, or in front of, the details of the chosen product.
 */
public abstract class ShopActivity extends NavigatorBaseActivity {

    /** List row of the chosen product; -1 until one is chosen. */
    protected int selectedPosition = -1;
}
