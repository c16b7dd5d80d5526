package com.rentatec.navigator_select.hmi.foursquare;

import android.support.v4.app.ListFragment;

/**
 * Holds the base of the social networks' place lists, which the Foursquare tabs show.
 */
public class SocialFragmentActivity {

    /** A list of places that searches again when the user's search text changes. */
    public abstract static class SocialSearchListFragment extends ListFragment {

        public abstract void onSearchTextChanged(String text);
    }
}
