package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.os.Bundle;
import android.view.View;

/**
 * The search tab that the main screen's quick search also opens with its text (arguments
 * "started_from_super_fast", "super_fast_input"), which is searched at once. The server's local
 * search is not joined here; the text is searched in the maps as in the address search.
 */
public class OnlineSearchFragment extends CityInputFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (savedInstanceState == null && args != null && args.getBoolean("started_from_super_fast")) {
            input.setText(args.getString("super_fast_input"));
            onSearchKey(input.getText().toString());
        }
    }
}
