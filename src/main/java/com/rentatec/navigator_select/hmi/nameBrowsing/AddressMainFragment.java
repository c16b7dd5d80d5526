package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.provider.NaviContract;

/**
 * The address tab of the search screen (root: CityInputFragment). "Delete all" clears the
 * recent destinations; the tab lists no single entries to delete.
 */
public class AddressMainFragment extends TabMainFragment implements DeleteActionHandler {

    @Override
    protected Fragment createRootFragment() {
        return new CityInputFragment();
    }

    @Override
    protected String getRootTag() {
        return "city_input_fragment";
    }

    public boolean showDeleteSingle() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete_all) {
            getActivity().getContentResolver().delete(NaviContract.Recents.CONTENT_URI, null, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
