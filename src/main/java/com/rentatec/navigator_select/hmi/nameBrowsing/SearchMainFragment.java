package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.support.v4.app.Fragment;

/**
 * The online search tab of the search screen (root: OnlineSearchFragment); its menu works as the
 * address tab's.
 */
public class SearchMainFragment extends AddressMainFragment {

    @Override
    protected Fragment createRootFragment() {
        return new OnlineSearchFragment();
    }

    @Override
    protected String getRootTag() {
        return "online_search_fragment";
    }
}
