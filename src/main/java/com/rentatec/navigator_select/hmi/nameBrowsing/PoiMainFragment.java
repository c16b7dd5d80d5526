package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.rentatec.navigator_select.hmi.EditDirectAccessActivity;

/**
 * The POI tab of the search screen (root: PoiFragment). Besides the address tab's menu it offers
 * editing the direct-access POI categories (menu item 0).
 */
public class PoiMainFragment extends AddressMainFragment {

    @Override
    protected Fragment createRootFragment() {
        return new PoiFragment();
    }

    @Override
    protected String getRootTag() {
        return "poi_fragment";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            startActivity(new Intent(getActivity(), EditDirectAccessActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
