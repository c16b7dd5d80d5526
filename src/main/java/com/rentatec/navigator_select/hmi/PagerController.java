package com.rentatec.navigator_select.hmi;

import android.support.v4.view.ViewPager;

/**
 * The pages of a QuickLinkViewPagerActivity, the pager that shows them and the page it returns to.
 */
public class PagerController {

    public TabInfo[] pages = new TabInfo[0];
    public int defaultPage;
    public ViewPager pager;

    public void showDefaultPage() {
        if (pager != null) {
            pager.setCurrentItem(defaultPage, false);
        }
    }
}
